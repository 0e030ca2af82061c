/*
 * Shows a web page in its own application window that enters from off screen at the left. create
 * builds the WebView, frame and layout parameters, adds the window, then posts the page load and
 * message 2 to FloatWebHandler, which runs on the main looper. That handler is built with a
 * reference to this object, and the package-private animation fields are left for it to use. When
 * the page calls close, the callback queues message 1 and a dismiss task. dismiss removes the
 * window, destroys the WebView and notifies the close listener and then the IM listener.
 */
package com.zalbezo.gp.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.listener.OnCloseListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.utils.ScreenUtil;

/**
 * A window with the server's "tv" page that slides in from the left edge (FloatWebHandler's
 * steps). The page closes it through the "eyou" script interface (FloatWebLayoutCallback.close).
 */
public class FloatWebLayout {

    /**
     * Checked by FloatWebLayoutCallback.close: while it is true, further close calls from the page
     * queue nothing.
     */
    boolean hideRequested;

    int stepIndex;

    int totalSteps;

    boolean animationEnded;

    /**
     * Steps per duration unit of distance: totalSteps = stepBase * 2 * |slideDistance| / duration.
     */
    float stepBase = 10f;

    /**
     * The distance slid, from startX to startX - slideDistance.
     */
    float slideDistance;

    float duration = 500f;

    WindowManager.LayoutParams layoutParams;

    int startX;

    WindowManager windowManager;

    View rootView;

    Handler handler;

    CustomWebView webView;

    private final OnIMCallListener onIMCallListener;

    private OnCloseListener onCloseListener;

    @SuppressLint("SetJavaScriptEnabled")
    private FloatWebLayout(Activity activity, OnIMCallListener onIMCallListener) {
        this.onIMCallListener = onIMCallListener;
        // The handler runs on the main looper, so work posted from the script interface's
        // background thread reaches the window on the UI thread.
        handler = new FloatWebHandler(this, Looper.getMainLooper());
        windowManager = activity.getWindowManager();
        webView = new CustomWebView(activity);
        // JavaScript has to be enabled for the page to call the "eyou" interface registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links the page opens load inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FloatWebChromeClient(this));
        webView.addJavascriptInterface(new FloatWebLayoutCallback(this), "eyou");
        // The WebView sits in a FrameLayout, and that frame is the view added to and removed from
        // the window manager.
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = frame;

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach what lies behind it.
        // FLAG_LAYOUT_NO_LIMITS lets x go negative, off screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // In landscape the window is half the screen width, so a 1920 px screen gives 960. In
        // portrait it is the full width.
        layoutParams.width = ScreenUtil.isLandscape(activity) ? screenWidth / 2 : screenWidth;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Starts just off the left edge and slides right until x is 0.
        startX = -layoutParams.width;
        // slideDistance equals the negative startX, so startX - slideDistance is 0. With a 960 px
        // window the slide runs from -960 to 0.
        slideDistance = startX;
        layoutParams.x = startX;
    }

    public static FloatWebLayout create(Activity activity, String serverId, String roleId, String sdkUid, OnIMCallListener onIMCallListener) {
        FloatWebLayout layout = new FloatWebLayout(activity, onIMCallListener);
        String url = GiftDialog.pageUrl(activity, "tv", serverId, roleId, sdkUid, "");
        // The window is added before the load task and message 2 are posted, so it already exists
        // when they run on the main looper.
        layout.windowManager.addView(layout.rootView, layout.layoutParams);
        layout.handler.post(new FloatWebLoadTask(layout, url));
        layout.handler.sendEmptyMessage(2);
        return layout;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Removes the window and tells both listeners.
     */
    public void dismiss() {
        // All pending callbacks and messages are cleared first, so queued slide steps or load
        // tasks do not touch the window after it is removed.
        handler.removeCallbacksAndMessages(null);
        // removeView throws if the view is no longer attached. The exception is only printed, so
        // the WebView is still destroyed and the listeners are still told.
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.destroy();
        // Each listener is optional and is called only when set, the close listener before the IM
        // listener.
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        if (onIMCallListener != null) {
            onIMCallListener.onClose();
        }
    }

    /**
     * The page's script interface; its calls come on a background thread.
     */
    public static class FloatWebLayoutCallback {

        final FloatWebLayout layout;

        FloatWebLayoutCallback(FloatWebLayout floatWebLayout) {
            layout = floatWebLayout;
        }

        @JavascriptInterface
        public void close() {
            // This runs on the JavaScript thread, so it only queues message 1 and a dismiss task
            // on the main-looper handler, and the window work happens on the UI thread.
            if (!layout.hideRequested) {
                layout.handler.sendEmptyMessage(1);
                layout.handler.post(new FloatWebDismissTask(this));
            }
        }
    }
}
