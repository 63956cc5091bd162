package com.valmezo.baseservice;

import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.callback.ImSpecialCallback;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;

/**
 * Facade over SipService for the call manager and the call screens. It keeps CallStatus up to
 * date from the engine's events and hands every event on to the registered callback.
 */
public class CallService {

	private static CallService instance = null;
	private static ICallServiceCallback callback = null;
	private static ImSpecialCallback imCallback = null;

	public static synchronized CallService instance() {
		if (instance == null) {
			instance = new CallService();
		}
		return instance;
	}

	/**
	 * 4097 incoming -> 2, 4098/4104 outgoing -> 3, 4101 connected -> 4, 4103 ended -> 1 (mute off).
	 * Short messages go to the IM callback: 8202 arrived (data is the message), 8205/8206 sent or
	 * not (reason is the sequence id from sendShortMsg).
	 */
	static void sendMessage(int event_id, int reason, String data) {
		switch (event_id) {
		case 4097:
			CallStatus.setStatus(2);
			break;
		case 4098:
		case 4104:
			CallStatus.setStatus(3);
			break;
		case 4101:
			CallStatus.setStatus(4);
			break;
		case 4103:
			CallStatus.setStatus(1);
			CallStatus.setMuteStatus(false);
			break;
		case 8202:
			if (imCallback != null) {
				imCallback.onSipNewMessageArrive(reason, data);
			}
			break;
		case 8205:
		case 8206:
			if (imCallback != null) {
				imCallback.onSipSendMesssageReceipt(reason, event_id == 8205 ? 0 : -1);
			}
			break;
		default:
			break;
		}
		if (callback != null) {
			callback.handleEvent(event_id, reason, data);
		}
	}

	static void sendPresence(PresenceParam[] p) {
		if (callback != null) {
			callback.handlePresence(p);
		}
	}

	public static boolean isMute() {
		return CallStatus.getMuteStatus();
	}

	public boolean initSip() {
		return SipService.instance().initSip();
	}

	public boolean unInitSip() {
		return SipService.instance().unInitSip();
	}

	public void setCallServiceCallback(ICallServiceCallback cb) {
		callback = cb;
	}

	public void setImSpecialCallback(ImSpecialCallback cb) {
		imCallback = cb;
	}

	public void enableSaveLogToFile(boolean enabled) {
		SipService.instance().enableSaveLogToFile(enabled);
	}

	public boolean startSip(int devType, int netType, int os, int usrType, String mainRcIp, int mainRcPort,
			String backRcIp, int backRcPort, NegoInfoParam nego) {
		return SipService.instance().start(devType, netType, os, usrType, mainRcIp, mainRcPort, backRcIp,
				backRcPort, nego);
	}

	public boolean stopSip() {
		return SipService.instance().stop();
	}

	public int register(String usrId, String token, BootStrapInfo[] bs, boolean isForce, boolean isNetChg,
			int presenceStatus, boolean isSubscribe, String extraInfoJson) {
		return SipService.instance().register(usrId, token, bs, isForce, isNetChg, presenceStatus, isSubscribe,
				extraInfoJson);
	}

	public int unregister() {
		return SipService.instance().unregister();
	}

	public int setUniqueId(String id) {
		return SipService.instance().setUniqueId(id);
	}

	public long makeCall(String number, int mediaType) {
		SipService.isMakeCallStart = true;
		return SipService.instance().makeCall(number, mediaType);
	}

	public int answerCall() {
		return SipService.instance().answerCall();
	}

	public int hangupCall() {
		return SipService.instance().hangupCall();
	}

	public int hangupCall2() {
		return SipService.instance().hangupCall2();
	}

	public int rejectCall() {
		return SipService.instance().rejectCall();
	}

	public int acceptUpdate() {
		return SipService.instance().acceptUpdate();
	}

	public int rejectUpdate() {
		return SipService.instance().rejectUpdate();
	}

	public void makeMute(boolean mute) {
		SipService.instance().setMute(mute);
	}

	public int setCallerNickNime(String nick) {
		return SipService.instance().setCallerNickNime(nick);
	}

	public int sendShortMsg(String dst, String msg) {
		return SipService.instance().sendShortMsg(dst, msg);
	}

	public void setAudioCodec(int codec) {
		SipService.instance().setAudioCodec(codec);
	}

	public void setVedioCodec(int codec) {
		SipService.instance().setVedioCodec(codec);
	}

	public void setKeepAlive(boolean keepAlive) {
		SipService.instance().setKeepAlive(keepAlive);
	}

	public void setTransportType(int type) {
		SipService.instance().setTransportType(type);
	}

	public void enableUseVAD(boolean enabled) {
		SipService.instance().enableUseVAD(enabled);
	}

	public void enableDenoise(boolean enabled) {
		SipService.instance().enableDenoise(enabled);
	}

	public void enableAEC(boolean enabled) {
		SipService.instance().enableAEC(enabled);
	}

	public void setCallVolume(int volume) {
		SipService.instance().setCallVolume(volume);
	}

	public void setLocalDeviceName(String name) {
		SipService.instance().setLocalDeviceName(name);
	}

	public void setUpLoadBwStep(int step) {
		SipService.instance().setUpLoadBwStep(step);
	}

	public int getUpLoadBwStep() {
		return SipService.instance().getUpLoadBwStep();
	}

	public void setSpeexQuality(int quality) {
		SipService.instance().setSpeexQuality(quality);
	}

	public void setCurCamCapability(int capability) {
		SipService.instance().setCurCamCapability(capability);
	}

	public void setEchoTail(int tail) {
		SipService.instance().setEchoTail(tail);
	}
}
