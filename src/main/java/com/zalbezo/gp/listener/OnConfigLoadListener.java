/*
 * A single callback that receives a link string once the config has loaded.
 */
package com.zalbezo.gp.listener;

public interface OnConfigLoadListener {
    void onConfigLoaded(String link);
}
