package com.jaltanix.safety.util;

/**
 * Result of one request sent by HttpRequest; both methods run on the main thread.
 */
public interface HttpResponseHandler {

	/** The server answered; response is the reply body. */
	void onSuccess(String response);

	/** The request did not reach the server or got no answer. */
	void onFailure();
}
