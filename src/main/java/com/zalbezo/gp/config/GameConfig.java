/*
 * Holds the SDK's settings as one shared instance, read from the app's assets on first use.
 * getInstance builds it under the class lock, and the constructor loads the file right away. Any
 * key that is missing, or a file that cannot be read, leaves "" for each field except storeType,
 * which becomes "google". ConfigManager builds its request URLs from getBaseUrl().
 */
package com.zalbezo.gp.config;

import android.content.Context;

import com.zalbezo.gp.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from assets/eyou_config.properties (keys are the field names).
 */
public class GameConfig {
    private static GameConfig instance = null;
    /**
     * The application context is kept, so the shared instance does not hold on to the activity it
     * was first asked with.
     */
    private final Context context;
    public String appId, appKey, gameId, coin, currency, publicKey, clientSecret, storeType;
    public String orderUrlPath, googleVerifyPath, googleClientHost, googleTalkHost;
    private String baseUrl;
    private boolean loaded;

    private GameConfig(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static GameConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * The settings ship with the app and do not change while it runs: the file is read once.
     */
    public void load() {
        if (loaded) {
            return;
        }
        // The flag is set before reading the file, so a failed read is not tried again. The fields
        // then keep their defaults.
        loaded = true;
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("eyou_config.properties")) {
            p.load(in);
        } catch (IOException e) {
            LogUtil.e("eyou_config.properties: " + e);
        }
        appId = p.getProperty("appId", "");
        appKey = p.getProperty("appKey", "");
        gameId = p.getProperty("gameId", "");
        coin = p.getProperty("coin", "");
        currency = p.getProperty("currency", "");
        publicKey = p.getProperty("publicKey", "");
        clientSecret = p.getProperty("clientSecret", "");
        storeType = p.getProperty("storeType", "google");
        baseUrl = p.getProperty("baseUrl", "");
        orderUrlPath = p.getProperty("orderUrlPath", "");
        googleVerifyPath = p.getProperty("googleVerifyPath", "");
        googleClientHost = p.getProperty("googleClientHost", "");
        googleTalkHost = p.getProperty("googleTalkHost", "");
    }

    /**
     * The server's address, ending with "/"; paths such as "sdk/config" are appended to it.
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
