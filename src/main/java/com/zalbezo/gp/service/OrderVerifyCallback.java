/*
 * Interprets the server reply to the verify request sent by AddressCheckThread. It reads the JSON
 * status field and sends that thread's purchase to the PayManager handler.
 */
package com.zalbezo.gp.service;

import android.os.Message;

import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class OrderVerifyCallback implements HttpCallback {
    final AddressCheckThread task;

    OrderVerifyCallback(AddressCheckThread task) {
        this.task = task;
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            // Any other status sends no message; a body that is not JSON sends message 2.
            if ("0".equals(status)) {
                LogUtil.i("验证谷歌订单错误");
                Message msg = task.service.handler.obtainMessage();
                msg.obj = task.purchase;
                msg.what = task.service.MSG_RECONSUME;
                task.service.handler.sendMessage(msg);
            } else if ("1".equals(status)) {
                LogUtil.i("验证谷歌订单正确");
                Message msg = task.service.handler.obtainMessage();
                msg.obj = task.purchase;
                msg.what = task.service.MSG_REISSUE;
                task.service.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            task.service.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Transport failures send the bare message 2, as a JSON parse failure does above.
        task.service.handler.sendEmptyMessage(2);
    }
}
