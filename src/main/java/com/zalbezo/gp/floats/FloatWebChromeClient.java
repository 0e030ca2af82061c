/*
 * WebChromeClient for the web layout's WebView; it keeps a reference to that layout and leaves
 * progress changes to the default behaviour.
 */
package com.zalbezo.gp.floats;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FloatWebChromeClient extends WebChromeClient {

    final FloatWebLayout webLayout;

    FloatWebChromeClient(FloatWebLayout floatWebLayout) {
        webLayout = floatWebLayout;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
    }

}
