/*
 * Runnable that loads its stored URL into the web layout's WebView when run, so the load can be
 * queued as a task.
 */
package com.zalbezo.gp.floats;

class FloatWebLoadTask implements Runnable {

    final FloatWebLayout webLayout;

    final String url;

    FloatWebLoadTask(FloatWebLayout floatWebLayout, String url) {
        webLayout = floatWebLayout;
        this.url = url;
    }

    @Override
    public void run() {
        webLayout.webView.loadUrl(url);
    }

}
