/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Each
 * call looks it up again, and a missing service or no active network counts as not connected.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Being connected is not enough: the active network must also be of the Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return 移动网络时为 TelephonyManager.NETWORK_TYPE_*，其他情况为 -1
     */
    public static int checkNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Does not check isConnected, so an active mobile network reports its subtype even while
        // it is not connected; Wi-Fi or no network gives -1.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtype();
        }
        return -1;
    }
}
