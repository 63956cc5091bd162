/*
 * Formats bytes as hex text for log lines.
 */
package com.valmezo.udp;

/**
 * Byte helpers for the socket log lines.
 */
public class ByteUtilities {

    /**
     * The bytes as upper-case hex pairs joined by separator, e.g. "01 0A FF".
     */
    public static String asHex(byte[] buf, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string, and no separator goes before the first pair.
        for (int i = 0; i < buf.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Masking with 0xFF keeps negative bytes to two digits: -1 prints FF, not FFFFFFFF.
            sb.append(String.format("%02X", buf[i] & 0xFF));
        }
        return sb.toString();
    }
}
