/*
 * Robolectric tests of MainActivity as the launcher. The web app at URL loads with JavaScript and
 * geolocation on, location permissions are requested, and a known OneSignal user id is added as a
 * query parameter. The WebViewClient keeps same-host links and hands other links to ACTION_VIEW,
 * and the WebChromeClient grants geolocation only to the app's origin. The OneSignal handlers and
 * Tools.alert are checked as the user sees them.
 */
package com.velvoza.altytud;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.*;
import com.onesignal.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String URL = "https://www.example.com/";

    /** Starts the launcher activity that the manifest names. */
    static MainActivity start() {
        // Resolving the package's launch intent checks the manifest as well as the class, so the
        // assertion fails if another activity is the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvoza.altytud");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static ShadowWebView webView(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.mywebview));
    }

    @Test
    public void startLoadsTheWebAppWithJavaScriptAndGeolocation() {
        MainActivity activity = start();
        RoboWebSettings settings = (RoboWebSettings) ((WebView) activity.findViewById(R.id.mywebview)).getSettings();
        assertEquals(URL, webView(activity).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled() && settings.getGeolocationEnabled());
        assertEquals(List.of(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void knownUserIdGoesInTheUrl() {
        // Deep stubs let the chained getSubscriptionStatus().getUserId() call be stubbed in one
        // step.
        OSPermissionSubscriptionState state = mock(OSPermissionSubscriptionState.class, RETURNS_DEEP_STUBS);
        when(state.getSubscriptionStatus().getUserId()).thenReturn("id-1");
        // CALLS_REAL_METHODS keeps every other OneSignal static real, and the static mock lasts
        // only inside this try block.
        try (MockedStatic<OneSignal> oneSignal = mockStatic(OneSignal.class, CALLS_REAL_METHODS)) {
            oneSignal.when(OneSignal::getPermissionSubscriptionState).thenReturn(state);
            assertEquals(URL + "?os_user_id=id-1", webView(start()).getLastLoadedUrl());
        }
    }

    @Test
    public void linksOfOtherHostsOpenInAnotherApp() {
        MainActivity activity = start();
        // A link on the web app's own host returns false, so the WebView keeps it.
        assertFalse(webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, URL + "page"));
        // A subdomain of the app host still counts as another host, and a mailto link has no host,
        // so both must be handed off.
        for (String link : new String[]{"https://sub.www.example.com/", "mailto:a@b.c"}) {
            assertTrue(webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, link));
            Intent intent;
            // Intents without data that the activity started earlier are skipped until the link's
            // ACTION_VIEW is reached.
            do intent = shadowOf(activity).getNextStartedActivity(); while (intent.getData() == null);
            assertEquals(Intent.ACTION_VIEW + " " + link, intent.getAction() + " " + intent.getDataString());
        }
        // With checkActivities on, starting an intent that no app handles throws, yet the client
        // must still return true for a scheme no app opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, "no-app:x"));
    }

    @Test
    public void geolocationIsGrantedToTheWebAppsOriginOnlyWithoutRetaining() {
        List<Object> granted = new ArrayList<>();
        WebChromeClient client = webView(start()).getWebChromeClient();
        // The app's URL gets allow true, any other origin gets allow false, and retain is false
        // for both, as the expected list of triples shows.
        for (String asking : new String[]{URL, "https://a.b"})
            client.onGeolocationPermissionsShowPrompt(asking, (origin, allow, retain) -> granted.addAll(List.of(origin, allow, retain)));
        assertEquals(List.of(URL, true, false, "https://a.b", false, false), granted);
    }

    @Test
    public void theSdksOwnSubscriptionChangeReachesTheHandler() {
        start();
        // Uses the real SDK, then idles the main looper so that callbacks queued on it run before
        // the log is read.
        OneSignal.setSubscription(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Debug").stream().anyMatch(log -> log.msg.startsWith("onOSPermissionChanged: ")));
    }

    @Test
    public void onlyANewSubscriptionShowsTheDialogAndKeepsTheUserId() {
        MainActivity activity = start();
        // Going from subscribed to subscribed is not a new subscription: no dialog appears and
        // oneSignalUserId keeps its empty value.
        activity.onOSSubscriptionChanged(changes(true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", activity.oneSignalUserId);
        // Going from unsubscribed to subscribed shows the message and stores the new user id.
        activity.onOSSubscriptionChanged(changes(false));
        assertEquals("You've successfully subscribed to push notifications!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("id-2", activity.oneSignalUserId);
    }

    /**
     * Builds a change that always ends subscribed with user id id-2, so only the previous state
     * varies.
     */
    static OSSubscriptionStateChanges changes(boolean wasSubscribed) {
        OSSubscriptionStateChanges changes = mock(OSSubscriptionStateChanges.class, RETURNS_DEEP_STUBS);
        when(changes.getFrom().getSubscribed()).thenReturn(wasSubscribed);
        when(changes.getTo().getSubscribed()).thenReturn(true);
        when(changes.getTo().getUserId()).thenReturn("id-2");
        return changes;
    }

    @Test
    public void alertHasTheAppNameAsTitleAndAnOkButtonThatDismisses() {
        Tools.alert(start(), "message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joining the title, message and neutral button text lets one assertion check all three:
        // the app name Altytud, the message and Ok.
        assertEquals("Altytud message Ok", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()
                + " " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Dismissal goes through the looper, so it is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
