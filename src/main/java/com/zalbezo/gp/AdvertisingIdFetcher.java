/*
 * Runnable that looks up the device's Google advertising ID through Play services and saves it
 * with SpUtil under the key "advertId". Each lookup failure is printed and stores nothing, so
 * anything reading that key must handle it being absent.
 */
package com.zalbezo.gp;

import android.content.Context;

import com.zalbezo.gp.utils.SpUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

// 获取广告ID
class AdvertisingIdFetcher implements Runnable {
    final EyouSDK sdk;
    final Context context;

    AdvertisingIdFetcher(EyouSDK sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void run() {
        AdvertisingIdClient.Info idInfo;
        String advertId = null;
        try {
            // getAdvertisingIdInfo blocks and throws if called on the main thread, so this
            // runnable must run on a worker thread; any exception leaves idInfo null and nothing
            // is stored.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context.getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            idInfo = null;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            idInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
            idInfo = null;
        }
        if (idInfo != null) {
            try {
                advertId = idInfo.getId();
                // Appending "" turns a null ID into the text "null" rather than passing null to
                // the store.
                SpUtil.put(this.context.getApplicationContext(), "advertId", advertId + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
