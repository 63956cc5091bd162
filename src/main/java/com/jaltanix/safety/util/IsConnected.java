package com.jaltanix.safety.util;

import android.content.Context;

import com.galnefen.butelconnect.utils.NetWorkUtil;

public class IsConnected {

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isNetworkConnected(Context context) {
		return NetWorkUtil.isNetworkConnected(context);
	}
}
