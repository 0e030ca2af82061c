/*
 * Runnable that MyService runs on a new thread at each start; it only writes a debug log line.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.utils.LogUtil;

class  ServiceLogTask implements  Runnable{
    final MyService service;
    ServiceLogTask(MyService service){
        this.service = service;
    }

    @Override
    public void run() {
        LogUtil.d("11111");
    }
}
