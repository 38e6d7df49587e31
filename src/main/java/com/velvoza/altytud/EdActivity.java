/*
 * Base activity that polls connectivity and tracks OneSignal push subscription. onCreate starts a
 * Timer that runs CheckConnexionTimerTask at a fixed rate, and that task switches between
 * WaitActivity and MainActivity. onStop cancels the timer and onRestart starts a fresh one.
 * onCreate also initialises OneSignal; when a change turns the subscription on, the user id is
 * stored in oneSignalUserId, which subclasses read.
 */
package com.velvoza.altytud;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Any Activity must inherit to this.
 */

public abstract class EdActivity extends AppCompatActivity implements OSSubscriptionObserver {

    protected Timer timerCheckInternet;

    /**
     * Stays empty until a user id is known; MainActivity adds it to the URL only when it is
     * non-empty.
     */
    protected String oneSignalUserId = "";

    /**
     * OneSignal looks the handler up on the observer's own class and holds it weakly: this field
     * keeps the observer that hands changes to onOSSubscriptionChanged.
     */
    private final OSSubscriptionObserver subscriptionObserver = this::onOSSubscriptionChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startConnectionChecker();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        OneSignal.addSubscriptionObserver(subscriptionObserver);

    }

    @Override
    protected void onStop() {
        stopConnectionChecker();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startConnectionChecker();
    }

    protected void startConnectionChecker() {

        TimerTask task = new CheckConnexionTimerTask(this);

        int period = this.getResources().getInteger(R.integer.period_check_connexion);

        // A cancelled Timer cannot be scheduled again, so every start, including the one after
        // onRestart, creates a new Timer.
        timerCheckInternet = new Timer();
        // A delay of 0 runs the first check at once, then once every period milliseconds.
        timerCheckInternet.scheduleAtFixedRate(task, 0, period);
    }

    protected void stopConnectionChecker() {

        Tools.stopTimer(timerCheckInternet);

    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Acts only on a change from unsubscribed to subscribed; every other change is just
        // logged.
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {

            new AlertDialog.Builder(this)
                    .setMessage("You've successfully subscribed to push notifications!")
                    .show();
            oneSignalUserId = stateChanges.getTo().getUserId();

        }
        Log.d("Debug", "onOSPermissionChanged: " + stateChanges);
    }

}
