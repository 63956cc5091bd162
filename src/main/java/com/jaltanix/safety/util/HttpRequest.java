package com.jaltanix.safety.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request's JSON text to Constants.SERVER_URL on a thread of its own and hands the reply
 * to the callback on the main thread.
 */
public class HttpRequest {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void sendRequest(final String json, final HttpResponseHandler callback) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_URL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(json.getBytes("UTF-8"));
					os.close();
					if (conn.getResponseCode() / 100 == 2) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = is.read(buf)) != -1) {
							body.write(buf, 0, n);
						}
						is.close();
						response = body.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.e("HttpRequest", "request failed", e);
				}
				final String reply = response;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (reply != null) {
							callback.onSuccess(reply);
						} else {
							callback.onFailure();
						}
					}
				});
			}
		}.start();
	}
}
