package com.jaltanix.safety.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	/**
	 * Opens cls; the calling screen stays open.
	 */
	public static void goNextPage(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Opens cls with value as the String extra key.
	 */
	public static void goNextPage(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}
}
