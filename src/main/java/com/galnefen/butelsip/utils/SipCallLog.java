/*
 * Logs call events under one tag, each line led by the SIP session id in brackets: d("7", "ring")
 * gives "[7] ring", and a null id shows as [null].
 */
package com.galnefen.butelsip.utils;

import android.util.Log;

/**
 * 呼叫服务日志，每行带 SIP 会话 id
 */
public class SipCallLog {

    private static final String TAG = "SipCall";

    public static void begin(String sipId, String msg) {
        Log.d(TAG, "[" + sipId + "] begin " + msg);
    }

    public static void end(String sipId, String msg) {
        Log.d(TAG, "[" + sipId + "] end " + msg);
    }

    public static void d(String sipId, String msg) {
        Log.d(TAG, "[" + sipId + "] " + msg);
    }

    public static void e(String sipId, String msg, Throwable t) {
        Log.e(TAG, "[" + sipId + "] " + msg, t);
    }
}
