/*
 * Loader screen shown while offline. It displays a bundled HTML page, and the inherited connection
 * checker switches to MainActivity once the connexion returns.
 */
package com.velvoza.altytud;

import android.os.Bundle;
import android.webkit.WebView;

public class WaitActivity extends EdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        // Local loader page shown while there is no connexion
        WebView loaderWebview = findViewById(R.id.loaderWebview);
        loaderWebview.loadUrl("file:///android_asset/loader.html");
    }
}
