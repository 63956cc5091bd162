/*
 * One static int shared by every caller; it starts at 0 and setStatus stores any value unchecked.
 */
package com.valmezo.baseservice;

/**
 * State of the desk-phone base: 0 pad offline, 1 idle, 2 handset lifted, 4 hands-free on.
 */
public class PhoneStatus {

	private static int status = 0;

	public static int getStatus() {
		return status;
	}

	public static void setStatus(int value) {
		status = value;
	}
}
