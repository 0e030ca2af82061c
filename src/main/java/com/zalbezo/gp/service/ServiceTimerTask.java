package com.zalbezo.gp.service;

import java.util.TimerTask;

/**
 * Runs one order pass with the service's newest extras, on the main thread of PayManager's handler.
 */
class ServiceTimerTask extends TimerTask {
    final EYOUService service;

    ServiceTimerTask(EYOUService service) {
        this.service = service;
    }

    @Override
    public void run() {
        final String uid = service.uid;
        final String lnid = service.lnid;
        final String serverId = service.serverId;
        final String cText = service.cText;
        service.helper.handler.post(new Runnable() {
            @Override
            public void run() {
                service.helper.checkOrders(uid, lnid, serverId, cText);
            }
        });
    }
}
