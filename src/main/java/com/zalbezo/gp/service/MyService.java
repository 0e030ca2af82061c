/*
 * Sticky Android service whose only work on each start is a new thread running ServiceLogTask. It
 * does not support binding, and on destroy it removes floatView from the window manager if the
 * view is attached.
 */
package com.zalbezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.zalbezo.gp.utils.LogUtil;

public class MyService extends Service implements View.OnClickListener {
    private WindowManager windowManager;
    private MyView floatView;
    private boolean visible = true;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("MYservice");

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new ServiceLogTask(this)).start();
        // START_STICKY asks Android to recreate the service after it is killed, and the restart
        // calls onStartCommand again, which starts another log thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null && floatView.getParent() != null)
            windowManager.removeView(floatView);
    }

}
