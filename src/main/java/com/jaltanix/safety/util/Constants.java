package com.jaltanix.safety.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

	/**
	 * Where every request is posted. A setting: it points at a server on this machine.
	 */
	public static String SERVER_URL = "http://127.0.0.1:18765/safety";

	/** respcode of a reply that succeeded */
	public static final String RESP_CODE_SUCCESS = "0000";

	/** Time part of a seqno, e.g. "20240501083000" */
	public static final DateFormat SEQ_NO_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
