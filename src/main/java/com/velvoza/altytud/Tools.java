/*
 * Static UI and timer helpers: alert shows a dialog whose single neutral "Ok" button dismisses it,
 * the two-argument form titles it with the app name, and stopTimer cancels the given timer.
 */
package com.velvoza.altytud;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Timer;

public class Tools {

    public static void alert(Context context, String message, String title) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                (dialog, which) -> dialog.dismiss());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.show();
    }

    public static void alert(Context context, String message) {
        alert(context, message, context.getString(R.string.app_name));
    }

    public static void stopTimer(Timer timer) {
        timer.cancel();
    }

}
