package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's PushManager (not served by any registry). It binds to no push
 * service: startWork only logs the call, so no push user id is ever delivered.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork: type " + loginType + ", api key " + apiKey);
    }
}
