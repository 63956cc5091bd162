/*
 * Writes SDK debug, error and event lines to logcat under one fixed tag; begin and end put the
 * calling class and method, taken from the stack, in front of the message.
 */
package com.galnefen.butelconnect.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {

    private static final String TAG = "GalnefenConnect";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    // 方法开始，方法名取自调用栈
    public static void begin(String msg) {
        Log.d(TAG, caller() + " begin " + msg);
    }

    // 方法结束
    public static void end(String msg) {
        Log.d(TAG, caller() + " end " + msg);
    }

    // 统计事件
    public static void saveEventToFile(String event) {
        // Writes only to the log at info level; nothing is written to a file here.
        Log.i(TAG, "event " + event);
    }

    private static String caller() {
        // Index 0 is caller(), 1 is begin or end, and 2 is the method that called them, so this
        // gives the right name only when called directly from begin or end.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        String className = element.getClassName();
        // Keeps the simple class name: method bar of com.x.Foo gives Foo.bar, and an anonymous
        // class shows as Foo$1; a name with no dot is kept whole.
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }
}
