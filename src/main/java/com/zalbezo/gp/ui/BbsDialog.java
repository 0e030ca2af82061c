package com.zalbezo.gp.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import java.util.Calendar;

/**
 * The notice page. Its "not today" close stores "dayClosetime", the start of the next day in
 * milliseconds, and EyouSDK opens it again only after that time.
 */
public class BbsDialog implements View.OnClickListener {

    private final GiftDialog webDialog;

    public BbsDialog(Activity activity, String serverId, String roleId, String sdkUid, String type, String ctext) {
        webDialog = new GiftDialog(activity, GiftDialog.pageUrl(activity, "bbs", serverId, roleId, sdkUid, ctext)
                + "&type=" + Uri.encode(type), null);
        View notToday = webDialog.dialog.findViewById(MResource.getIdByName(activity, "id", "tv_not_today"));
        notToday.setVisibility(View.VISIBLE);
        notToday.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SpUtil.put(webDialog.activity, "dayClosetime", calendar.getTimeInMillis());
        webDialog.dialog.dismiss();
    }
}
