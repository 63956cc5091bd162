/*
 * Carries one row of the sent-notices table and turns it back into an ImMessage for resending. The
 * row keeps its receivers as a single ';'-joined String, while ImMessage keeps them as an array.
 * parseImMessage copies only the message content across. The row-level fields hostId, token,
 * status and id stay behind.
 */
package com.cyleTro.bean;

/**
 * 发件表 s_notices 的一行；receivers 为以 ; 连接的接收者
 */
public class IMSendBean {
	private String id;
	private String hostId;
	private int status;
	private String token;
	private String isshortmsg;
	private String msghead;
	private String sender;
	private String msgId;
	private String receivers;
	private String title;
	private String app;
	private String type;
	private String body;
	private String exinfo;

	public IMSendBean() {
	}

	/**
	 * The parameters follow field order and are mostly positional Strings, so callers can easily
	 * swap two arguments without a compile error.
	 */
	public IMSendBean(String id, String hostId, int status, String token, String isshortmsg, String msghead, String sender, String msgId, String receivers, String title, String app, String type, String body, String exinfo) {
		this.id = id;
		this.hostId = hostId;
		this.status = status;
		this.token = token;
		this.isshortmsg = isshortmsg;
		this.msghead = msghead;
		this.sender = sender;
		this.msgId = msgId;
		this.receivers = receivers;
		this.title = title;
		this.app = app;
		this.type = type;
		this.body = body;
		this.exinfo = exinfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsshortmsg() {
		return isshortmsg;
	}

	public void setIsshortmsg(String isshortmsg) {
		this.isshortmsg = isshortmsg;
	}

	public String getMsghead() {
		return msghead;
	}

	public void setMsghead(String msghead) {
		this.msghead = msghead;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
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

	public String getExinfo() {
		return exinfo;
	}

	public void setExinfo(String exinfo) {
		this.exinfo = exinfo;
	}

	/**
	 * 还原为经服务器重发的消息
	 */
	public ImMessage parseImMessage(IMSendBean bean) {
		ImMessage im = new ImMessage();
		im.setMsgId(bean.getMsgId());
		im.setSender(bean.getSender());
		im.setReceivers(bean.getReceivers().split(";"));
		im.setTitle(bean.getTitle());
		im.setApp(bean.getApp());
		im.setType(bean.getType());
		im.setBody(bean.getBody());
		im.setExtendedInfo(bean.getExinfo());
		im.setIsShortMsg(bean.getIsshortmsg());
		im.setMsgHead(bean.getMsghead());
		return im;
	}
}
