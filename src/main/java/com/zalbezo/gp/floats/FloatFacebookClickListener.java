package com.zalbezo.gp.floats;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalbezo.gp.utils.SpUtil;

/**
 * Opens the Facebook page link ("fblink" of the loaded config) in a browser.
 */
class FloatFacebookClickListener implements View.OnClickListener {

    final FloatLayout layout;

    FloatFacebookClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        String link = (String) SpUtil.get(layout.activity, "fblink", "");
        layout.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        layout.onMenuClick(view);
    }
}
