package com.velvoza.altytud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String URL = "https://www.example.com/";

    /** Starts the launcher activity that the manifest names. */
    static MainActivity start() {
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
    public void linksOfOtherHostsOpenInAnotherApp() {
        MainActivity activity = start();
        assertFalse(webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, URL + "page"));
        for (String link : new String[]{"https://sub.www.example.com/", "mailto:a@b.c"}) {
            assertTrue(webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, link));
            Intent intent;
            do intent = shadowOf(activity).getNextStartedActivity(); while (intent.getData() == null);
            assertEquals(Intent.ACTION_VIEW + " " + link, intent.getAction() + " " + intent.getDataString());
        }
    }

    @Test
    public void geolocationIsGrantedToTheOriginWithoutRetaining() {
        List<Object> granted = new ArrayList<>();
        webView(start()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.b",
                (origin, allow, retain) -> granted.addAll(List.of(origin, allow, retain)));
        assertEquals(List.of("https://a.b", true, false), granted);
    }

    @Test
    public void alertHasTheAppNameAsTitleAndAnOkButtonThatDismisses() {
        Tools.alert(start(), "message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Altytud message Ok", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()
                + " " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
