package com.jaltanix.safety.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * The current time as shown in the call history, e.g. "2024-05-01 08:30".
	 */
	public static String getCurrrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}
}
