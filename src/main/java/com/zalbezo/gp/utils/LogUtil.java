package com.zalbezo.gp.utils;

import android.util.Log;

/**
 * Every message goes out under the single tag LogVersion, and only while isDebug is true.
 */
public class LogUtil {
    public static final String LogVersion = "EYOULOG_V4.4.0";

    /**
     * 设置为true 开启日志
     * 设置为false 关闭日志
     * 默认为true
     */
    private static boolean isDebug = true;

    /**
     * 将日志以 info方式打印出来
     *
     * @param log 需要打印的日志内容
     */
    public static void i(String log) {
        if (isDebug) {
            Log.i(LogVersion,  log);
        }
    }
    /**
     * 将日志以 error方式打印出来
     *
     * @param log 需要打印的日志内容
     */
    public static void e(String log) {
        if (isDebug) {
            Log.e(LogVersion,   log);
        }
    }
    /**
     * 将日志以 verbose方式打印出来
     *
     * @param log 需要打印的日志内容
     */
    public static void v(String log) {
        if (isDebug) {

            Log.v(LogVersion, log);
        }
    }

    /**
     * 将日志以 debug方式打印出来
     *
     * @param log 需要打印的日志内容
     */
    public static void d(String log) {
        if (isDebug) {
            Log.d(LogVersion,  log);
        }
    }
    /**
     * 将日志以 warn方式打印出来
     *
     * @param log 需要打印的日志内容
     */
    public static void w(String log) {
        if (isDebug) {
            Log.w(LogVersion,   log);
        }
    }
}
