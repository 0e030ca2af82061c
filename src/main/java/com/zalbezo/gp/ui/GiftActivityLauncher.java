package com.zalbezo.gp.ui;

import android.app.Activity;

/**
 * Opens the recharge page of the SDK's server for the role's ids.
 */
public class GiftActivityLauncher {

    public static void start(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        new GiftDialog(activity, GiftDialog.pageUrl(activity, "pay", serverId, roleId, sdkUid, ctext), null);
    }
}
