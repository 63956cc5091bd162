/*
 * Gives a device identifier that is never null or empty.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备信息
 */
public class AndroidUtil {

    /**
     * @return ANDROID_ID，取不到时为设备型号，不为 null
     */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback joins manufacturer and model with no separator, so all devices of one model
        // share the same value.
        return TextUtils.isEmpty(id) ? Build.MANUFACTURER + Build.MODEL : id;
    }
}
