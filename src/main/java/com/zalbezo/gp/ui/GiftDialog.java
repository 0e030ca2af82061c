/*
 * Shows a server page in a full-screen WebView dialog. The gift constructors build their URL with
 * pageUrl, and every constructor ends in the url constructor, which shows the dialog. The close
 * text and any other dismissal both run onDismiss, which destroys the WebView and then calls the
 * optional OnCloseListener. BbsDialog and GiftActivityLauncher reuse this dialog with their own
 * pages.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.listener.OnCloseListener;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * Full-screen dialog showing a page of the SDK's server in a WebView. Constructing it shows it.
 */
public class GiftDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    Activity activity;
    Dialog dialog;
    WebView webView;
    private OnCloseListener onCloseListener;

    /**
     * The gift page for the role's ids.
     */
    public GiftDialog(Activity activity, String serverId, String roleId, String sdkUid) {
        // ctext defaults to the empty string, so the URL ends in "&ctext=".
        this(activity, serverId, roleId, sdkUid, "");
    }

    public GiftDialog(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        this(activity, pageUrl(activity, "gift", serverId, roleId, sdkUid, ctext), null);
    }

    /**
     * Shows url; onClose (may be null) is called when the dialog goes away.
     */
    public GiftDialog(Activity activity, String url, OnCloseListener onClose) {
        this.activity = activity;
        onCloseListener = onClose;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_web_layout"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_web_close")).setOnClickListener(this);
        dialog.setOnDismissListener(this);
        webView = dialog.findViewById(MResource.getIdByName(activity, "id", "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the dialog, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        LogUtil.d("web page " + url);
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * getBaseUrl() + page + "?serverid=..&roleid=..&sdkuid=..&ctext=..".
     */
    public static String pageUrl(Context context, String page, String serverId, String roleId, String sdkUid, String ctext) {
        // Each value is passed through Uri.encode. For example, page "gift", serverId "1" and
        // roleId "a b" give "gift?serverid=1&roleid=a%20b&sdkuid=…".
        return GameConfig.getInstance(context).getBaseUrl() + page + "?serverid=" + Uri.encode(serverId)
                + "&roleid=" + Uri.encode(roleId) + "&sdkuid=" + Uri.encode(sdkUid) + "&ctext=" + Uri.encode(ctext);
    }

    @Override
    public void onClick(View v) {
        // Dismissing goes through onDismiss, so the close button and any other dismissal share the
        // same cleanup.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The WebView is destroyed on every dismissal, so a dismissed GiftDialog should not be
        // shown again; open a new one instead.
        webView.destroy();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
