/*
 * Background thread that resolves the two host names held by PayManager before any server
 * verification. If either resolves to a loopback address, it sends the purchase to the handler as
 * MSG_RECONSUME; otherwise it posts the params to the server's verify path, and
 * OrderVerifyCallback handles the reply.
 */
package com.zalbezo.gp.service;

import android.os.Message;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.Purchase;

import java.net.InetAddress;
import java.util.HashMap;

class AddressCheckThread extends Thread {

    final Purchase purchase;
    final HashMap params;
    final PayManager service;

    AddressCheckThread(PayManager service, Purchase purchase, HashMap params) {
        this.service = service;
        this.purchase = purchase;
        this.params = params;
    }

    @Override
    public void run() {
        super.run();
        try {
            InetAddress googleClient = InetAddress.getByName(service.googleClientHost);
            InetAddress googleTalk = InetAddress.getByName(service.googleTalkHost);

            String ip1 = googleClient.getHostAddress();
            String ip2 = googleTalk.getHostAddress();
            // An address beginning with 127 is loopback, meaning the name resolved to the device
            // itself. Either host doing so routes the purchase to MSG_RECONSUME and skips the
            // server request.
            if (ip1.startsWith("127") || ip2.startsWith("127")) {
                LogUtil.i("验证谷歌地址错误 ip1: " + ip1 + " ip2: " + ip2);
                Message msg = service.handler.obtainMessage();
                msg.obj = purchase;
                msg.what = service.MSG_RECONSUME;
                service.handler.sendMessage(msg);
            } else {
                LogUtil.i("验证谷歌地址正确");
                HttpUtil.sendRequest(GameConfig.getInstance(service.appContext).getBaseUrl() + GameConfig.getInstance(service.appContext).googleVerifyPath,
                        params, new OrderVerifyCallback(this));
            }
        } catch (Exception e) {
            // Any failure, including a name that cannot be resolved, sends the bare message 2 with
            // no purchase attached.
            service.handler.sendEmptyMessage(2);
            e.printStackTrace();
        }

    }
}
