/*
 * Holds one row of the received-notices table as a plain mutable bean: code fills it through the
 * no-argument constructor and setters and reads it back through getters. No field is validated or
 * derived from another.
 */
package com.cyleTro.bean;

/**
 * 收件表 r_notices 的一行
 */
public class IMReceivedBean {
	private String id;
	private String msgId;
	/**
	 * Kept apart from sendTime, so the local receive time and the sender's send time can differ.
	 * The shown code sets no unit for either long.
	 */
	private long receivedTime;
	private String app;
	private String receiver;
	private long sendTime;
	private String sender;
	private String title;
	private String type;
	private String body;
	/**
	 * status, isNew and isRead are plain ints with no range check; only the code that writes them
	 * gives each value its meaning.
	 */
	private int status;
	private int isNew;
	private int isRead;
	/**
	 * The id of a reply tied to a failure, stored as text; the code here neither sets nor checks
	 * it.
	 */
	private String failReplyId;
	private String threadsId;
	private String extInfo;

	/**
	 * Every String field stays null and every numeric field stays 0 until a setter runs, so
	 * readers must expect null strings and zero times.
	 */
	public IMReceivedBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getFailReplyId() {
		return failReplyId;
	}

	public void setFailReplyId(String failReplyId) {
		this.failReplyId = failReplyId;
	}

	public String getThreadsId() {
		return threadsId;
	}

	public void setThreadsId(String threadsId) {
		this.threadsId = threadsId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
}
