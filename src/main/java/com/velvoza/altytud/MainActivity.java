package com.velvoza.altytud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.onesignal.OneSignal;

/**
 * The central Activity with webview.
 */
public class MainActivity extends EdActivity {

    // Webview
    private WebView myWebView;
    private WebSettings myWebSettings;
    private String allowed_host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //// Request for GPS location access
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

        String url = this.getString(R.string.webview_url);
        // Links stay in the WebView only when their host equals this one exactly; subdomains open
        // outside.
        this.allowed_host = Uri.parse(url).getHost();


        ////// Webview
        myWebView = findViewById(R.id.mywebview);

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location only to an origin of the web app's host, without retaining the
                // choice (false), so the page is asked again on later requests.
                callback.invoke(origin, allowed_host.equals(Uri.parse(origin).getHost()), false);
            }
        });

        myWebSettings = myWebView.getSettings();
        myWebSettings.setJavaScriptEnabled(true);

        myWebSettings.setGeolocationEnabled(true);

        // Open link in the app instead open web browser
        myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                // If link leads to a external URL : opens in a web browser
                String host = Uri.parse(urlNewString).getHost();
                // Links without a host, such as mailto: or tel:, give null and are also handed to
                // another app.
                if(host == null || !host.equals(allowed_host)) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the link: it is not opened.
                    }
                    return true;
                }

                // Else : no delegation, opens link in webview
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }


        });

        // The id OneSignal already holds takes precedence; otherwise the value from
        // onOSSubscriptionChanged or the empty default is kept.
        if(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId()!=null)
            oneSignalUserId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        if(!oneSignalUserId.equals(""))
            url=url+"?os_user_id="+oneSignalUserId;

        myWebView.loadUrl(url);
    }

}
