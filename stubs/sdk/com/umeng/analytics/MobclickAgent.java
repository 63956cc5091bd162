package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK (not served by any registry). It keeps no online
 * parameters, so every parameter reads as empty, and reported errors only go to the log.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * Does nothing here, whereas the real SDK fetches the online parameters from its server.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, error);
    }
}
