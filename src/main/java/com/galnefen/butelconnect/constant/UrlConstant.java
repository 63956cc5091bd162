/*
 * Reads service addresses from the locally saved settings.
 */
package com.galnefen.butelconnect.constant;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;

/**
 * 服务地址
 */
public class UrlConstant {
    /** 请求超时（毫秒） */
    public static int timeoutSocket = 10 * 1000;

    /**
     * @return NPS 下发并保存的完整服务地址
     */
    public static String getCommUrl(DaoPreference.PrefType key) {
        // Returns "" when NPS has never saved this key, so callers must treat an empty string as
        // no address yet.
        return ConnectManager.getPreference().getKeyValue(key, "");
    }
}
