/*
 * Robolectric tests of the hand-off between MainActivity and WaitActivity through the connectivity
 * probe. With nothing listening on the probed port, MainActivity gives way to the loader; once a
 * loopback ServerSocket listens there, the loader starts MainActivity. Stopping WaitActivity must
 * cancel its timerCheckInternet, and restarting it must resume the checks.
 */
package com.velvoza.altytud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import java.net.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The surefire argLine points the probe at 127.0.0.1 and a port where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {

    @Test
    public void lostConnexionStartsTheLoader() throws Exception {
        assertEquals(WaitActivity.class.getName(), nextStarted(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void connexionBackStartsTheMainActivity() throws Exception {
        // Listening on the probed port lets the next check connect, and closing the socket at the
        // end of the block leaves the port dead for the other tests.
        try (ServerSocket server = server()) {
            assertEquals(MainActivity.class.getName(), nextStarted(Robolectric.setupActivity(WaitActivity.class)));
        }
    }

    @Test
    public void stopEndsTheChecksAndRestartStartsThemAgain() throws Exception {
        ActivityController<WaitActivity> controller = Robolectric.buildActivity(WaitActivity.class).setup();
        Timer timer = controller.get().timerCheckInternet;
        controller.stop();
        // A cancelled Timer rejects new tasks with IllegalStateException, so this shows that stop
        // cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        try (ServerSocket server = server()) {
            assertEquals(MainActivity.class.getName(), nextStarted(controller.restart().get()));
        }
    }

    @Test
    public void loaderShowsTheLocalPage() throws Exception {
        WaitActivity activity = Robolectric.setupActivity(WaitActivity.class);
        assertEquals("file:///android_asset/loader.html",
                shadowOf((WebView) activity.findViewById(R.id.loaderWebview)).getLastLoadedUrl());
        activity.getAssets().open("loader.html").close();
    }

    static ServerSocket server() throws Exception {
        // The port comes from the same check_connexion.port property the probe reads, and a
        // backlog of 1 on loopback is enough for a single probe.
        return new ServerSocket(Integer.getInteger("check_connexion.port"), 1, InetAddress.getLoopbackAddress());
    }

    /** The class of the next activity started, past the location-permission request, if the activity finishes. */
    static String nextStarted(Activity activity) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, because the result may arrive after
        // setup returns.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(50);
        Intent intent;
        // Intents without a component are skipped, so a request started first does not hide the
        // activity launch.
        do intent = shadowOf(activity).getNextStartedActivity(); while (intent != null && intent.getComponent() == null);
        return intent == null || !activity.isFinishing() ? null : intent.getComponent().getClassName();
    }
}
