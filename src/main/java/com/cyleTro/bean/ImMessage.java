/*
 * Holds one IM message in memory, both for sending and after receiving. It is a plain bean with
 * setters and getters and no validation. The row classes convert to it, for example
 * IMSendBean.parseImMessage.
 */
package com.cyleTro.bean;

/**
 * IM 消息：发送给 MessageManager 的消息和收到的消息
 */
public class ImMessage {
	private String msgId;
	private String sender;
	/**
	 * setReceivers stores the caller's array reference and getReceivers returns that same
	 * reference, so changes made through either side show up in this message.
	 */
	private String[] receivers;
	private String title;
	private String app;
	private String type;
	private String body;
	private String extendedInfo;
	/**
	 * Both of these stay Strings as they come from the row, not booleans or structured headers.
	 */
	private String isShortMsg;
	private String msgHead;

	public ImMessage() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String[] getReceivers() {
		return receivers;
	}

	public void setReceivers(String[] receivers) {
		this.receivers = receivers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(String extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public String getIsShortMsg() {
		return isShortMsg;
	}

	public void setIsShortMsg(String isShortMsg) {
		this.isShortMsg = isShortMsg;
	}

	public String getMsgHead() {
		return msgHead;
	}

	public void setMsgHead(String msgHead) {
		this.msgHead = msgHead;
	}
}
