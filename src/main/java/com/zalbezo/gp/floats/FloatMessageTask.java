/*
 * Runnable that sends message 2 to the web layout's handler, which triggers the next slide step in
 * FloatWebHandler.
 */
package com.zalbezo.gp.floats;

class FloatMessageTask implements Runnable {

    final FloatWebHandler handler;

    FloatMessageTask(FloatWebHandler floatWebHandler) {
        handler = floatWebHandler;
    }

    @Override
    public void run() {
        handler.webLayout.handler.sendEmptyMessage(2);
    }

}
