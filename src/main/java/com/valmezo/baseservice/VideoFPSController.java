/*
 * isPush always answers true, so every camera frame is passed on.
 */
package com.valmezo.baseservice;

/**
 * Decides which camera frames go to the engine; the camera already runs at the configured rate.
 */
public class VideoFPSController {

	public static boolean isPush() {
		return true;
	}
}
