/*
 * Formats a millisecond epoch time with the given SimpleDateFormat pattern, using the default time
 * zone and locale.
 */
package com.galnefen.butelconnect.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class DateUtil {

    public static String getDateTimeByFormatAndMs(long ms, String pattern) {
        // A new formatter is made on every call, so no formatter is ever shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
