/*
 * Counts finished consume operations on PayManager and disposes it after the last owned purchase,
 * whether each consume succeeded or failed.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.ConsumeResult;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.Purchase;

class ConsumeFinishedListener implements BillingHelper.ConsumeFinishedListener {
    final PayManager service;

    ConsumeFinishedListener(PayManager service) {
        this.service = service;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, ConsumeResult result) {
        LogUtil.i("PayListener 消费结果： " + result.getMessage());
        if (result.isSuccess()) {
            LogUtil.i("PayListener 消费成功");
        } else {
            LogUtil.i("PayListener 消费失败");
        }
        // The count is compared with the ownedPurchases size by equality. With three owned
        // purchases, for example, dispose runs on the third callback.
        service.consumedCount++;
        if (service.consumedCount == service.ownedPurchases.size()) {
            service.dispose();
            LogUtil.v("PayListener mHelper.dispose()");
        }
    }
}
