/*
 * Config-load callback that, once configuration has loaded, starts ConfigManager's load with its
 * stored context and a pay status callback; the link argument is ignored.
 */
package com.zalbezo.gp;

import android.content.Context;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.listener.OnConfigLoadListener;

class ConfigLoadCallback implements OnConfigLoadListener {
    final EyouSDK sdk;
    final Context context;

    ConfigLoadCallback(EyouSDK sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void onConfigLoaded(String link) {
        ConfigManager.getInstance().load(context, new PayListenerAdapter(this));
    }
}
