package com.zalbezo.gp.ui;

import android.app.Activity;

/**
 * The server's "tv" page for the role, in a GiftDialog.
 */
public class TvDialog {

    public static void show(Activity activity, String serverId, String roleId, String sdkUid, String cText) {
        new GiftDialog(activity, GiftDialog.pageUrl(activity, "tv", serverId, roleId, sdkUid, cText), null);
    }
}
