package com.velvoza.altytud;

import android.app.Activity;
import android.content.Intent;

import java.util.TimerTask;

/**
 * Scheduled by EdActivity; run executes on the Timer's background thread, once per period.
 */
public class CheckConnexionTimerTask extends TimerTask  {

    private Activity currentActivity;

    public CheckConnexionTimerTask(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void run() {

        // getClass().toString() gives "class com.velvoza.altytud.WaitActivity", so contains()
        // matches on the simple name; renaming either activity stops the switch.
        String currentClassName = this.currentActivity.getClass().toString();

        new CheckConnexion(hasConnexion -> {

            // Connexion is back while the loader is shown: go to the main activity
            if (hasConnexion && currentClassName.contains("WaitActivity")) {
                Intent intent = new Intent(this.currentActivity, MainActivity.class);
                currentActivity.startActivity(intent);
                currentActivity.finish();

                // Connexion is lost while the main activity is shown: go to the loader
            } else if (!hasConnexion && currentClassName.contains("MainActivity")) {
                Intent intent = new Intent(this.currentActivity, WaitActivity.class);
                currentActivity.startActivity(intent);
                currentActivity.finish();
            }
        });

    }
}
