/*
 * Callbacks for incoming SIP messages and receipts for sent ones.
 */
package com.valmezo.callback;

public interface ImSpecialCallback {
	
	void onSipNewMessageArrive(int source, String content);
	
	void onSipSendMesssageReceipt(int id, int ackType);

}
