/*
 * Android service that takes user identifiers from its start intent and runs ServiceTimerTask on a
 * Timer, at once and then every ten minutes. Each valid start cancels the running timer and builds
 * a new one, so repeated starts keep a single schedule, and onDestroy cancels it. A PayManager is
 * created in onCreate with this service as its context.
 */
package com.zalbezo.gp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalbezo.gp.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class EYOUService extends Service {

    private Context context;
    private Timer timer;
    private TimerTask timerTask;

    PayManager helper;
    String uid;
    String lnid;
    String serverId;
    String cText;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        helper = new PayManager(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which Android passes when it restarts a sticky service, leaves any
        // existing timer untouched.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            uid = intent.getStringExtra("uid");
            lnid = intent.getStringExtra("lnid");
            serverId = intent.getStringExtra("serverid");
            cText = intent.getStringExtra("cText");

            // Both uid and lnid are required; serverid and cText may be null. If either required
            // value is missing, the fields above are already overwritten but the old timer keeps
            // running.
            if (uid == null || lnid == null) {
                return super.onStartCommand(intent, flags, startId);
            }

            // Cancelling the old task and timer before creating new ones keeps one schedule per
            // service.
            if (timer != null && timerTask != null) {
                timerTask.cancel();
                timer.cancel();
                timer = null;
                timerTask = null;
            }

            if (timer == null) {
                LogUtil.i("创建timer");
                timer = new Timer();
                timerTask = new ServiceTimerTask(this);
                // A period of 10 * 60 * 1000 ms is ten minutes, with no initial delay.
                timer.schedule(timerTask, 0, 10 * 60 * 1000);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.v("service onDestroy");

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

}
