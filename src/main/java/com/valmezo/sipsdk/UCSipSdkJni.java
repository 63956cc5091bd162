/*
 * Java bridge to a native SIP SDK. A static initializer loads the ffmpeg, RDx264 and qnUCSipSdk
 * libraries and calls InitJni. After that, the static native methods set properties, start and
 * stop the stack, register, run calls and conferences, handle presence and messages, and push
 * media frames. The few plain Java methods forward call events, log lines and presence updates to
 * SipService; for events and presence they first write debug lines through ManageLog.
 */
package com.valmezo.sipsdk;

import android.view.Surface;

import com.valmezo.baseservice.ManageLog;
import com.valmezo.baseservice.SipService;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.BreakPadParam;
import com.valmezo.voipsdk.paramdef.HostClientParam;
import com.valmezo.voipsdk.paramdef.IPerfParam;
import com.valmezo.voipsdk.paramdef.LogCfgParam;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;
import com.valmezo.voipsdk.paramdef.RelayClientParam;
import com.valmezo.voipsdk.paramdef.RouterClientParam;
import com.valmezo.voipsdk.paramdef.UpLoadBand;
import com.valmezo.voipsdk.paramdef.sessionID;

public class UCSipSdkJni {
	private final static String TAG = "SDK-JAVA-UC-SIP-JNI";
	
	/**
	 * Native setup, run once from the static block after all three libraries are loaded.
	 */
	public static final native void InitJni();

	/**
	 * Properties are keyed by int; integer and string values go through separate entry points.
	 */
	public static final native void SetExtIntProperty(int property, int value);

	public static final native void SetExtStrProperty(int property, String value);

	public static final native boolean InitSip();

	/**
	 * Takes all seven parameter objects in one call and reports only a boolean.
	 */
	public static final native boolean Start(BreakPadParam breaktpadParam, LogCfgParam logCfgParam,
			HostClientParam hostClientParam, IPerfParam iperfParam, RelayClientParam relayClientParam,
			RouterClientParam routeClientParam, NegoInfoParam negoInfoParam);

	public static final native boolean UnInitSip();

	public static final native boolean Stop();

	/**
	 * Returns an int status from the native side, unlike the boolean results of the lifecycle
	 * calls above.
	 */
	public static final native int Register(String user, String pwd, BootStrapInfo[] arrBootInfo, boolean bUseTLS,
			int cPort, boolean bAutoFresh, String strAddrSpace);

	public static final native int UnRegister();

	public static final native int SetOfflineInfo(String info, String xuid, int ext);

	/**
	 * Returns a long, the same type that every call-control method below takes as sessionHandle.
	 */
	public static final native long MakeCall(int mediaType, String callee);

	public static final native int AcceptUpdate(long sessionHandle);

	public static final native int RejectUpdate(long sessionHandle);

	public static final native int UpdateMedia(long sessionHandle, int mediaType);

	public static final native int AnswerCall(long sessionHandle);

	public static final native int RejectCall(long sessionHandle);

	public static final native int HoldCall(long sessionHandle);

	public static final native int ResumeCall(long sessionHandle);

	public static final native int HangupCall(long sessionHandle, int reason);
	
	public static final native int ForbiddenCall(long sessionHandle);

	public static final native void InitVcoreSdk(Surface surface);

	public static final native void UninitVcoreSdk();

	public static final native void ReportBoth(int num, String listInfo);

	public static final native int GetSessionId(sessionID sessionID);

	public static final native String GetVoipClientVersionInfo();

	public static final native String GetUCSipSDKVersionInfo();

	public static final native void SetFecRatio(int audioRatio, int videoRatio, int dataRatio);

	/**
	 * CreateConf and JoinConf also return a long, matching the sessionHandle taken by LeaveConf,
	 * CloseConf and the member methods.
	 */
	public static final native long CreateConf(String info, int protocal, int num, int mediaType);

	public static final native long JoinConf(String info, int cmd);

	public static final native int LeaveConf(long sessionHandle);

	public static final native int CloseConf(long sessionHandle);

	public static final native int CallConfMember(long sessionHandle, String[] memberInfo, int mediaType);

	public static final native int HangupConfMember(long sessionHandle, String memberId);

	public static final native int SubscribeConf(long sessionHandle, int type);

	public static final native int RejectConf(long sessionHandle);

	public static final native int SendDtmf(long sessionHandle, String dtmf);

	public static final native void ForceDetectUpLoad(int sendFailCount, UpLoadBand maxband, boolean bForceDetect);

	public static final native void SetUpLoadBwStep(int upLoadBandStep);

	public static final native int GetUpLoadBwStep();

	/**
	 * Contact lists are passed as String arrays of user ids.
	 */
	public static final native int AsyncSubscribeContact(String[] userId);

	public static final native int AsyncUnSubscribeContact(String[] userId);

	public static final native int AsyncUnSubscribeList();

	public static final native int AsyncPullContatctsStatus(String[] userId);

	public static final native int AsyncPublishPresence(int status);

	public static final native int SetUniqueId(String strUniqueId, int eFlag);

	public static final native int NotifyOnlineStatus(String strUniqueId, int eFlag);

	public static final native int SetCallerNickName(String strNickName, int eFlag);

	public static final native int ReportCallInfo2RC(String strNickName);

	public static final native int ReportClientLog2Host(String strNickName);

	public static final native int AsynSubscribeContactList();

	public static final native int AsyncSendRawMessage(String recver, String message, int type);
	
	public static final native int AsyncSendSpecialMessage(String recver, int type, String filename, int place);

	/**
	 * Frame data is handed over as raw byte arrays; PushFrame targets one session, while
	 * PushFramef4Picture targets a receiver and takes width, height and type.
	 */
	public static final native void PushFrame(long sessionhandle, byte[] buf);

	public static final native void PushFramef4Picture(String recver, byte[] buf, int width, int height, int type);

	public static final native void PushFrame4Debug(byte[] buf);

	public static final native void PushFrame4Stop();

	public static final native int UpdateLocalCamera(int device);

	/**
	 * Logs the event id with its name from SipConstant.transCallEvtId2Str before forwarding, so
	 * the log line appears even if SipService fails.
	 */
	public static void sendMessage(long session, int eventid, int reason, String data) {
		ManageLog.D(TAG, "sendMessage["+eventid+":"+SipConstant.transCallEvtId2Str(eventid)+" "+reason+" "+data+" ]");
		SipService.sendMessage(session, eventid, reason, data);
	}

	public static void logDebug(String log) {
		SipService.logDebug(log);
	}

	public static void logInfo(String log) {
		SipService.logInfo(log);
	}

	public static void logWarn(String log) {
		SipService.logWarn(log);
	}

	public static void logError(String log) {
		SipService.logError(log);
	}

	public static void sendPresence(PresenceParam[] presence) {
		// Each entry is logged before the whole array is forwarded; a null array fails at
		// presence.length and a null element fails at getUserId, before SipService sees anything.
		for(int i = 0 ;i<presence.length; i++){
			ManageLog.D(TAG, "sendPresence["+i+"]["+presence[i].getUserId()+" "+presence[i].getStatus() +" "+presence[i].getExtInfo()+"]");
		}
		SipService.sendPresence(presence);
	}

	static {
		// Dependencies load before qnUCSipSdk, and the native InitJni runs only after all three
		// are loaded; a failed load throws during class initialization, so the class cannot be
		// used afterward.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("RDx264");
		System.loadLibrary("qnUCSipSdk");

		InitJni();
	}
}
