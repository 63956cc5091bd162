/*
 * Wraps the native SIP/VoIP library in UCSipSdkJni behind one shared SipService instance: start()
 * builds the network and log parameter objects, register() decides whether to register or report
 * an address change, and the call, conference and property methods all act on the single
 * curCallHandle or forward numbered properties. Native events come in through the static
 * sendMessage(), are queued on sipHandler, and are handled one at a time in _sendMessage(), which
 * updates registration, call and camera state before handleSipEvent() passes them on to
 * CallService. Local video runs from startCameraPreview() to the surface callback, then
 * startCamera_(), then CameraPreviewCallback, then pushFrame() into the native encoder.
 * onPSEventtNotify() maps handset events to answer or hang-up actions based on CallStatus and
 * PhoneStatus. Most static paths call getService(), so instance() must have run first.
 */
package com.valmezo.baseservice;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galnefen.butelconnect.utils.LogUtil;
import com.valmezo.callback.IPhoneStatusNotifyCallback;
import com.valmezo.pstnsdk.ComConstant;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.sipsdk.ISipClient;
import com.valmezo.sipsdk.SipConstant;
import com.valmezo.sipsdk.UCSipSdkJni;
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

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

public class SipService implements IPhoneStatusNotifyCallback {
	public static final String LOG_TIME_FORMAT = "yyyy.MM.dd.HH-mm-ss";
	private static final String TAG = "SDK-JAVA-SIPS";
	private static final String sdkVersion = "Unified V3.0.1.0 ";
	private static int curSessionId = 0;
	private static boolean isRtpTest = false;		
	private static SipService ss = null;
	private static int localHostPort = 0; 
	/**
	 * Address recorded by start() just before the native Start call. register() and
	 * isIpAddressChanged() compare the current address with it. Only start() updates it.
	 */
	private static String lastLocalIp = null;
	private static int localIperfPort = 9996; 
	private static int localRoutPort = 0; 
	private static SipService instance = null;
	/**
	 * Prefix added to the "[videoerror]" and "[ortp]" reports sent through reportCustomInfo.
	 * handleSipEvent resets it to null on event 4103.
	 */
	private static  String callIDandSessionId = null;
	/**
	 * Moves from 1 to 6 on event 4101 and is set to 15 on event 4103 in _sendMessage.
	 */
	private static int QnphoneCallState = 0; 
	private static String m_userID = null;		
	/**
	 * Read by unregister(), hangupCall2() and onPSEventtNotify() to decide whether to hang up.
	 * Events 4101 and 4104 clear it, and so does event 4103 in handleSipEvent.
	 */
	public static boolean isMakeCallStart = false;	
	/**
	 * takePicture() and onPreviewFrame() hand off a one-shot snapshot request through these three
	 * static fields. The next preview frame consumes the request and clears the start flag and the
	 * path.
	 */
	public static String takePicturePath = null;
	public static int takePictureQuality = 99; 
	public static boolean takePictureStart = false; 
	/**
	 * Set by register() when it sees an address change and cleared only by event 1025. While it is
	 * true, register() will not answer a same-address call with a local 2049 event.
	 */
	private static boolean isNetChanged = false; 
	private static boolean isDHNControlGetLogSucess = true; 
	/**
	 * While true, pushFrame() sends no frames and surfaceCreated() opens no camera. setVideoMute()
	 * changes it, tryRestartCamera(0) sets it, and event 4103 resets it to false.
	 */
	private static boolean isVideoMute = false;
	/**
	 * When it is 1, setCameraSizeByFormat() picks 16:9 heights for formats 16 and 4 and for the
	 * fallback size. Set through enableCameraFormat_16_9().
	 */
	public static int camera_format_16_9 = 0;	

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards.
	 * getService() returns null until this has run once.
	 */
	public static SipService instance() {
		if (ss == null) {
			ss = new SipService();
		}
		return ss;
	}

	public static SipService getService() {
		return ss;
	}
	private static final int SIP_MESSAGE = 1;
	private static final int INITED_VCORE = 1;
	private static final int STARTED_PREVIEW = 2;
	private static final int SHORT_MSG_ID = 1000;
	private static final int upload_detect_bw = 2048;
	/**
	 * A Handler built with the no-argument constructor is bound to the Looper of the thread that
	 * loads this class. Every event posted by sendMessage() is therefore handled on that thread,
	 * in posting order, not on the thread that called sendMessage().
	 */
	private static Handler sipHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SIP_MESSAGE) {
				SipEventInfo e = (SipEventInfo)msg.obj;
				
				_sendMessage(e.call_session_handle, e.event_id, e.reason, e.data);
			}
		};
	};


	/**
	 * The local sdkVersion hides the static field of the same name. The static field is still what
	 * start() passes into the crash-report parameters.
	 */
	public String getSDKVersion() {
		String sipSdkVersion = UCSipSdkJni.GetUCSipSDKVersionInfo();
		String voipSdkVersion = "voip_sdk=" + UCSipSdkJni.GetVoipClientVersionInfo();
		String sdkVersion = sipSdkVersion + " " + voipSdkVersion;
		ManageLog.E(TAG, "sdkVersion: " + sdkVersion);
		return sdkVersion;

	}

	public static String getLastLocalIp() {
		return lastLocalIp;
	}
	public boolean initSip() {

			return UCSipSdkJni.InitSip();

	}

	public boolean unInitSip() {

			return UCSipSdkJni.UnInitSip();

	}
	private BreakPadParam bpParam = null;
	private LogCfgParam logParam = null;
	private HostClientParam hcParam = null;
	private IPerfParam	iperfParam = null;
	private RelayClientParam relayParam = null;
	private RouterClientParam routerParam = null;
	/**
	 * Returns false at once while isRegisted is true, and also when no IPv4 address is found; in
	 * that second case event 8201 goes straight to CallService. Otherwise it fills the six
	 * parameter objects, records lastLocalIp and calls the native Start. Property 40 is set
	 * whatever Start returns. Both rotations are reset to 0 only when Start succeeds.
	 */
	public	   boolean start(int devType,int netType,int os ,int usrType,String mainRCIp,int mainRcPort
			,String backRcIp,int backRcPort,NegoInfoParam nego_param){
		if (isRegisted) {
			ManageLog.E(TAG, "user is registed,no need start!!!");
			return false;
		}
		// Picks a random relay port from 10600 to 10999. For example, a random value of 123456
		// gives 123456 % 400 = 256, so the port is 10856.
		int localRelayPort = getRtpPort(10600, 400); 
		logParam		= new LogCfgParam();
		bpParam 	= new BreakPadParam();
		hcParam		= new HostClientParam();
		iperfParam	= new IPerfParam();	
		relayParam  = new RelayClientParam();	
		routerParam = new RouterClientParam();	
		// Each length is taken from the same literal or field as its string, so the string and its
		// length passed to the native side stay equal when either is edited.
		bpParam.setSzIp("203.0.113.10").setnIpLength("203.0.113.10".length()).setnPort(8001)
			   .setSzPath("/sdcard/Log/").setnPathLength("/sdcard/Log/".length())
			   .setSzProgram("libqnUCSdk.so").setnProgramLength("libqnUCSdk.so".length())
			   .setSzVer(sdkVersion).setnVerLength(sdkVersion.length())
			   .setbDelete(false);
		logParam.setnLevel(9).setnFileSize(10 * 1024).setnRollVolumes(10)
				.setszLogPath("/mnt/sdcard/Log/SdkLog/").setszLogPrefix("UCSdk");
		// handleSipEvent is called directly here, not through sipHandler, so CallService gets 8201
		// synchronously and _sendMessage never sees it.
		if (getLocalIpAddress() == null) {
			getService().handleSipEvent(8201,0,"");
			return false;
		}
		hcParam.setHcLocalUdpIP(getLocalIpAddress()).setHcLocalUdpPort(localHostPort)
			   .setHcLocalTcpIP(getLocalIpAddress()).setHcLocalTcpPort(0);
		// Intervals are given as 20*60 = 1200 and 1*60 = 60 in whatever unit the native side uses.
		// The detect port is the static localIperfPort, 9996.
		iperfParam.setDetectBandWidth(2).setDetectBuffLenth(500).setDetectTimeLenth(20)
				  .setDetectRelayListInterval(20*60).setDetectShortRelayInterval(20*60)
				  .setGetRelayListInterval(1*60).setGetShortRelayInterval(1*60)
				  .setDetectLocalUdpPort(localIperfPort);
		relayParam.setChannelKeepAliveTimeout(30).setShortLinkKeepAliveTimeout(30)
				  .setRelayClientUdpPort(localRelayPort);
		routerParam.setDeviceType(devType).setNetType(netType).setOsType(os)
				   .setRouterType(0).setUserType(usrType).setMainRouterCenterIP(mainRCIp)
				   .setMainRouterCenterPort(mainRcPort).setBackupRouterCenterIP(backRcIp)
				   .setBackupRouterCenterPort(backRcPort).setRouterID("88888888")
				   .setRouteClientUdpPort(localRoutPort);
		ManageLog.D(TAG, "start-----------------------------------------------------------");
		ManageLog.D(TAG, "bpParam["+bpParam.getSzIp()+" "+bpParam.getnIpLength()+" "+bpParam.getnPort()+" "+bpParam.getSzPath()+" "+bpParam.getnPathLength()+" "+bpParam.getSzProgram()+" "
				+bpParam.getnProgramLength()+" "+bpParam.getSzVer()+" "+bpParam.getnVerLength()+" "+bpParam.isbDelete()+"]");
		ManageLog.D(TAG, "logParam["+logParam.getnLevel()+" "+logParam.getnFileSize()+" "+logParam.getnRollVolumes()+" "+logParam.getszLogPrefix()+" "+logParam.getszLogPath()+"]");
		ManageLog.D(TAG, "hcParam["+hcParam.getHcLocalUdpIP()+" "+hcParam.getHcLocalUdpPort()+"]");
		ManageLog.D(TAG, "iperfParam["+iperfParam.getDetectBandWidth()+" "+iperfParam.getDetectBuffLenth()+" "+iperfParam.getDetectTimeLenth()+" "+iperfParam.getDetectRelayListInterval()+" "
				+iperfParam.getDetectShortRelayInterval()+" "+iperfParam.getGetRelayListInterval()+" "+iperfParam.getGetShortRelayInterval()+" "+iperfParam.getDetectLocalUdpPort()+" ]");
		ManageLog.D(TAG, "relayParam["+relayParam.getChannelKeepAliveTimeout()+" "+relayParam.getShortLinkKeepAliveTimeout()+" "+relayParam.getRelayClientUdpPort()+"]");
		ManageLog.D(TAG, "routerParam["+routerParam.getDeviceType()+" "+routerParam.getNetType()+" "+routerParam.getOsType()+" "+routerParam.getRouterType()+" "
				+routerParam.getUserType()+" "+routerParam.getRouterID()+" "+routerParam.getMainRouterCenterIP()+" "+routerParam.getMainRouterCenterPort()+" "
				+routerParam.getBackupRouterCenterIP()+" "+routerParam.getBackupRouterCenterPort()+" "+routerParam.getRouteClientUdpPort()+"]");
		
		ManageLog.D(TAG, "TransParam["+nego_param.getCamera_size()+" "+nego_param.getDev_enc_size_max()+" "+nego_param.getDev_enc_fr_max()+" "+nego_param.getDev_enc_bitrate_max()+" "
				+nego_param.getScreen_size()+" "+nego_param.getDev_dec_size_max()+" "+nego_param.getDev_dec_fr_max()+" "+nego_param.getDev_dec_bitrate_max()+" "+nego_param.getDev_type()+" "
				+nego_param.getNet_type()+"]");
		
		// Recorded before Start so that a later register() can tell whether the address has
		// changed since this start.
		lastLocalIp = getLocalIpAddress();
		boolean bRet = UCSipSdkJni.Start(bpParam, logParam, hcParam, iperfParam, relayParam, routerParam,nego_param);
		
		// Build.VERSION.SDK is a string, so Integer.valueOf parses it into the int sent as
		// property 40.
		setExtIntProperty(40, Integer.valueOf(Build.VERSION.SDK));
		if (bRet) {
			setLocalRotate(0);
			setLocalUIRotate(0);
		}
		return bRet;
	}

	public boolean stop() {

			return UCSipSdkJni.Stop();

	}

	public boolean isRegisted = false;
	private ISipClient appClientCb = null;
	private long curCallHandle = -1L;
	/**
	 * Throws NullPointerException if bsInfo is null, because the loop below reads its length. The
	 * return value is -4 when no address is found or an address change is detected, 0 when a
	 * same-address register is answered locally, and otherwise whatever the native Register
	 * returns.
	 */
	public int register(String usrId, String accessToken,
			BootStrapInfo[] bsInfo, boolean isforce,
			boolean isNetChg, int presenceStatus, boolean isSubscribe, String extraInfoJson) {
		ManageLog.D(TAG, "register[" +usrId+" "+isforce+" "+isNetChg+" "+presenceStatus+" "+isSubscribe+" "+extraInfoJson+"]");
		for(int i=0;i<bsInfo.length; i++) {
			String portStr = "";
			for (int j = 0; j<bsInfo[i].getszBootStrap_Port().length; j++) {
				portStr += bsInfo[i].getszBootStrap_Port()[j] + " ";
			}
			ManageLog.D(TAG, "register-bsInfo["+ i + "]=[" + bsInfo[i].getszBootStrap_Ip() + ":" + portStr + "]"); 
		}
		m_userID = usrId;
		String tmpLocalIp = getLocalIpAddress();
		ManageLog.D(TAG, "LocalIp=" + tmpLocalIp + ", LastLocalIp=" + lastLocalIp); 
		int ret;
		if (!isNetChg && (tmpLocalIp == null || tmpLocalIp.equals("") || tmpLocalIp.equals("0.0.0.0") || tmpLocalIp.equals(lastLocalIp))) {
			if (tmpLocalIp == null) {
				getService().handleSipEvent(2050,2998,""); 
				ret = -4;
			} else if (!isNetChanged && tmpLocalIp.equals(lastLocalIp) && getService().isRegisted) {
				getService().handleSipEvent(2049,0,""); 
				ret = 0;
			} else {
				ret = UCSipSdkJni.Register(usrId, accessToken, bsInfo, isforce , presenceStatus, isSubscribe, extraInfoJson);
			}
		} else {
			// lastLocalIp is not updated here, so every later register() with the new address
			// lands in this branch again until start() records it. Any current call is hung up
			// with reason 6103 before event 2050 with reason 2999 is reported.
			isNetChanged = true;
			ManageLog.D(TAG, "net change...........");
			if (curCallHandle != -1L) {
				UCSipSdkJni.HangupCall(curCallHandle, 6103);
			}
			getService().handleSipEvent(2050,2999,""); 
			ret = -4;
		}
		return ret;
	}
	
	/**
	 * Hangs up first if an outgoing call is flagged or a handle is held. isRegisted is cleared
	 * locally before the native UnRegister, whatever that returns.
	 */
	public int unregister() {
		if (isMakeCallStart || curCallHandle != -1L) {
			hangupCall();
		}
		isRegisted = false;
		return UCSipSdkJni.UnRegister();
	}
	/**
	 * curCallHandle works as a single slot: -1 is free, 0 is reserved by a makeCall in progress,
	 * and a positive value is a live handle. When the slot is taken, the existing call is hung up
	 * and a 4103 event for it is run synchronously through _sendMessage, which frees the slot.
	 * This call then returns -1 without dialling, so the caller has to call again.
	 */
	public long makeCall(String destNumber, int mediaType) {
		long ret = -1L;
		// The same lock as the incoming-call case in _sendMessage, which also takes the slot.
		synchronized (SipService.class) {
			
			if (curCallHandle != -1L) {
				UCSipSdkJni.HangupCall(curCallHandle, 0);
				_sendMessage(curCallHandle, 4103, 0x0, "");
				return ret;
			}
			curCallHandle = 0L;
		}
		// The native MakeCall runs outside the lock. Meanwhile the value 0 reserved above is what
		// makes an incoming 4097 event reject its call. Only a positive result counts as a placed
		// call.
		ret = UCSipSdkJni.MakeCall(mediaType, destNumber);
		if (ret > 0L) {
			curCallHandle = ret;
			ManageLog.D(TAG, "new call " + curCallHandle + "outbound.");
		} else {
			// No call was placed, so the reserved slot is freed again.
			curCallHandle = -1L;
		}
		return ret;
	}
	
	/**
	 * Returns -1 without calling native code when CallStatus is 4. Otherwise it answers
	 * curCallHandle, which is -1 if no call has been recorded.
	 */
	public int answerCall() {
		ManageLog.D(TAG, "answerCall()");
		if (CallStatus.getStatus() == 4){
			ManageLog.E(TAG,"answerCall(),Call is connected,error");
			return -1;
		}
		return UCSipSdkJni.AnswerCall(curCallHandle);
	}

	/**
	 * The slot is freed before the native call, so it is empty whatever ForbiddenCall returns.
	 * With no call (-1), that -1 is returned and no native code runs.
	 */
	public int forbiddenCall() {
 		long curCallHandle_tmp = curCallHandle;
		curCallHandle = -1L;
		int ret = 0;
		if (curCallHandle_tmp < 0) {
			ret = (int) curCallHandle_tmp;
		} else {
			ret = UCSipSdkJni.ForbiddenCall(curCallHandle_tmp);
		}
		return ret;
	}

	public int rejectCall(long callHandle_) {
		// Clears the current handle only when it is the one rejected, so rejecting a second call
		// leaves the live call's handle alone.
		if (callHandle_ == curCallHandle) {
			curCallHandle = -1L;
		}
		return UCSipSdkJni.RejectCall(callHandle_);
	}

	/**
	 * Does not free curCallHandle. The slot is cleared only when the matching 4103 event reaches
	 * _sendMessage. With no call, it returns -1 without calling native code.
	 */
	public int hangupCall() {
		ManageLog.D(TAG, "hangupCall()");
		int ret = 0;
		if (curCallHandle < 0) {
			ManageLog.D(TAG, "hangupCall() curCallHandle="+curCallHandle);
			ret = (int) curCallHandle;
		} else {
			ret = UCSipSdkJni.HangupCall(curCallHandle, 0);
		}
		return ret;
	}
	
	/**
	 * Same as hangupCall() but passes reason 1, and first blocks the calling thread in
	 * ComConstant.Sleep(500) while an outgoing call is flagged.
	 */
	public int hangupCall2() {
		if (isMakeCallStart) {
			
			ComConstant.Sleep(500);
		}
		int ret = 0;
		if (curCallHandle < 0) {
			ManageLog.D(TAG, "hangupCall() curCallHandle="+curCallHandle);
			ret = (int) curCallHandle;
		} else {
			ret = UCSipSdkJni.HangupCall(curCallHandle, 1);
		}
		return ret;
	}
	
	/**
	 * This and the wrappers below pass curCallHandle as it is, so with no call the native side
	 * receives -1.
	 */
	public int updateMedia(int mediaType) {
		return UCSipSdkJni.UpdateMedia(curCallHandle, mediaType);
	}

	public int acceptUpdate() {
		return UCSipSdkJni.AcceptUpdate(curCallHandle);	
	}

	public int rejectUpdate() {
		return UCSipSdkJni.RejectUpdate(curCallHandle);
	}

	public int holdCall() {
		return UCSipSdkJni.HoldCall(curCallHandle);	
	}

	public int resumeCall() {
		return UCSipSdkJni.ResumeCall(curCallHandle);	
	}

	public int sendDtmf(String dtmf) {
		return UCSipSdkJni.SendDtmf(curCallHandle,dtmf);	
	}

	public void setLocalDeviceName(String value) {
		UCSipSdkJni.SetExtStrProperty(72, value);	
	}
	
	/**
	 * Returns null and leaves the pending request alone if one is already waiting. Otherwise it
	 * stores the path (or a time-stamped name under /mnt/sdcard when the path is null) and the
	 * quality, and returns the path. The picture is written only when the next preview frame
	 * arrives.
	 */
	public  String  takePicture(String picturePath, int quality) {

		if ( takePictureStart == false) {

			if (picturePath != null) {
				this.takePicturePath = picturePath;
			} else {
				this.takePicturePath = "/mnt/sdcard/IMAG"
						+ getFormatCurSystemTime("yyyy.MM.dd.hh-mm-ss") + ".jpg";
			}
			ManageLog.D(TAG, "takePicturePath[" + this.takePicturePath + "]");

			this.takePictureQuality = quality;
			this.takePictureStart = true;
			return this.takePicturePath;
		}
		return null;
	}
	/**
	 * Returns false and does nothing when the requested state equals the current one. Muting also
	 * sets cameraType to -1, so the next surfaceCreated falls back to the front camera. The camera
	 * is not closed here; pushFrame just drops frames while muted.
	 */
	public boolean setVideoMute(boolean isMute) 	{
		boolean enabled = false;
		if (isMute == isVideoMute) {
			return enabled;
		}
		ManageLog.D(TAG, "1 isMute=" + isMute);
		this.isVideoMute = isMute;
		int isopen = 1;
		if (isMute) {
			this.cameraType = -1;
			isopen = 0;
		}
		
		UCSipSdkJni.UpdateLocalCamera(isopen);
		enabled = true;
		return enabled;
	}

	/**
	 * The preview callback is removed before stopPreview and release, so no frame is delivered to
	 * a released camera. The callback buffers are dropped last.
	 */
	public void stopCamera_() {
		if (camera != null) {
			ManageLog.D(TAG, "stopCamera [" + camera + "].");
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
			releaseCallbackBuffer();
		}
	}

	/**
	 * Any facing other than back or front is treated as front. The method does nothing if a camera
	 * is already open. When holder is null, the surface from startCameraPreview() is used. On
	 * every failure cameraType ends at -1, and failures after the camera has opened also close it
	 * again.
	 */
	public void startCamera_(int cameraFace, SurfaceHolder holder) {
		if (cameraFace != Camera.CameraInfo.CAMERA_FACING_BACK && Camera.CameraInfo.CAMERA_FACING_FRONT != cameraFace) {
			cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
			
		}

		ManageLog.D(TAG, "startCamera_ Facing [" + cameraFace + "], holder [" + holder + "].");
		
		if (this.camera == null) {

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			// With fewer than two cameras, a front request becomes back, so single-camera devices
			// still open their only camera by facing.
			if (cameraCount < 2 && Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFace) {
				cameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			ManageLog.D(TAG, "cameraCount [" + cameraCount + "]");
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				ManageLog.D(TAG, "cameraIdx [" + cameraInfo.facing + "]");
				try {
					if (cameraInfo.facing == cameraFace) {
						this.camera = Camera.open(camIdx);
						if (this.camera != null) {
							this.cameraType = cameraFace;
							break;
						} else {
							this.cameraType = -1;
						}
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					// sendMessage posts to sipHandler, so event 8292 is reported through
					// _sendMessage after this method returns, while the call hang-up with reason
					// 6100 happens right away.
					getService().sendMessage(0, 8292, 0, "");

					String videoErr = "[videoerror] " + callIDandSessionId + "open camera failed";
					ManageLog.E(TAG, "videoErr[" + videoErr + "]");
					reportCustomInfo(videoErr);
					UCSipSdkJni.HangupCall(curCallHandle, 6100);
					this.cameraType = -1;
					return;
				}
			}
			if (this.camera == null) {
				// Camera.open() with no index opens the first back-facing camera and returns null
				// when there is none, which is why cameraType is set to back here.
				this.camera = Camera.open();
				if (this.camera != null) {
					this.cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
				} else {
					this.cameraType = -1;
				}
			}
			if (this.camera == null) {
				getService().sendMessage(0, 8292, 0, "");
				this.cameraType = -1;
				return;
			}
	
			// Property 57 tells the native side which facing is now open, through
			// enableUseBackCammera.
			if (this.cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				enableUseBackCammera(true);
			}
			if (this.cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				enableUseBackCammera(false);
			}

			// Failures here are swallowed, so the camera keeps its own preview format, rate and
			// size, while the buffers below are still sized from vwidth and vheight.
			try {
				Camera.Parameters parameters = this.camera.getParameters();
				parameters.setPreviewFormat(ImageFormat.NV21);
				parameters.setPreviewFrameRate(set_fps);
				parameters.setPreviewSize(vwidth, vheight);
				this.camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				
			}

			try {
				// The buffered callback is used only when both reflective methods were resolved by
				// startCameraPreview(). The three buffers must be queued after the callback is
				// set, or no frames are delivered in buffer mode.
				if (setPreviewCallbackWithBuffer != null) {
					setPreviewCallbackWithBuffer.invoke(camera, new CameraPreviewCallback());
					addCallbackBuffer(this.camera, this.vwidth, this.vheight);
				} else {
					this.camera.setPreviewCallback(new CameraPreviewCallback());
				}
			
				// A holder from surfaceCreated takes priority. Otherwise the surface from
				// startCameraPreview is used. If neither exists, the camera is closed again and the
				// call ends with reason 6101.
				if (holder != null) {
					this.camera.setPreviewDisplay(holder);

				} else {
					if (cameraPreview == null) {

						String videoErr = "[videoerror] " + callIDandSessionId
								+ "localPreview is NULL";
						ManageLog.E(TAG, "videoErr[" + videoErr + "]");
						reportCustomInfo(videoErr);
						UCSipSdkJni.HangupCall(curCallHandle, 6101);
						stopCamera_();
						this.cameraType = -1;
						return;

					} else {
						this.camera.setPreviewDisplay(cameraPreview
								.getHolder());
						cameraPreview.requestLayout();
					}

				}
				camera.startPreview();
				// Setting STARTED_PREVIEW also resets firstFrameTime to 0 in addViewStatus, which
				// starts the warm-up window in pushFrame again.
				getService().addViewStatus(STARTED_PREVIEW);
			} catch (Exception e) {
				this.camera.release();
				this.camera = null;
				this.cameraType = -1;
			}
		}else{
			ManageLog.D(TAG, "startCamera_ camera!=null && return");
		}
	}

	public int getCameraType() {
		return cameraType;
	}

	public void setCameraType(int type) {
		this.cameraType = type;
	}
	
	public Camera getCurOpenCamera() {
		return camera;
	}

	/**
	 * Does nothing unless a camera is open with a known facing. It closes the camera, flips
	 * between front and back, and reopens with a null holder, so cameraPreview must still be set
	 * or the call is hung up with reason 6101.
	 */
	public void switchCamera() {
		if (camera == null || cameraType == -1) {
			return;
		}
		getService().stopCamera_();

		int camera_type_new;
		if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camera_type_new = Camera.CameraInfo.CAMERA_FACING_BACK;
			ManageLog.D(TAG, "switch camera to CAMERA_FACING_BACK!");
		} else {
			camera_type_new = Camera.CameraInfo.CAMERA_FACING_FRONT;
			ManageLog.D(TAG, "switch camera to CAMERA_FACING_FRONT!");
		}
		if (-1 == camera_type_new) {
			camera_type_new = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		this.cameraType = camera_type_new;
		getService().startCamera_(camera_type_new, null);
	}
	
	/**
	 * Reached from event 8224, after setCameraSizeByFormat has applied the same reason. Reason 0
	 * closes the camera and marks video muted without telling the native side. Any other reason
	 * reopens the same facing at the new size.
	 */
	void tryRestartCamera(int reason) {
		ManageLog.D(TAG, "tryCloseCamera width*height:[" + this.vwidth + "*"
				+ this.vheight + "].");
		if (camera == null) {
			ManageLog.D(TAG, "tryCloseCamera camera==null && return");
			return;
		}
		getService().stopCamera_();
		if (reason == 0) {
			isVideoMute = true;
		} else {
			getService().startCamera_(cameraType, null);
		}
	}
	void remoteCameraStatusChange(int isopen) {
		ManageLog.D(TAG, "update_remote_video_status [" + isopen + "]");
	}
	/**
	 * Builds a "lib/" directory next to the given path and points property 36 at it if librk264.so
	 * exists there, otherwise at /system/lib/. For example, "/data/app/x/base.apk" becomes
	 * "/data/app/x/lib/". A path with no '/' becomes "lib/".
	 */
	public void SetRKlibPath(String path)
	{
		if (path==null || path.equals("")) {
			ManageLog.D(TAG, "SetRKlibPath  path null error!");
			return ;
		}
		ManageLog.D(TAG, "SetRKlibPath path " + path);
		String path1 = path.substring(0, path.lastIndexOf('/')+1) + "lib/";
		File file = new File(path1 + "librk264.so");
		
		LogUtil.d("slk" + path1 + "librk264.so");
		if (file.exists()) {
			ManageLog.D(TAG, "SetRKlibPath file.exists() path = " + path1);
			setExtStrProperty(36, path1);
		} else {
			ManageLog.D(TAG, "SetRKlibPath !file.exists() path = /system/lib/");
			setExtStrProperty(36, "/system/lib/");
		}
	}
	/**
	 * Frame size used for the requested preview size, the callback buffer length, the surface
	 * fixed size and snapshots. setCameraSizeByFormat changes it.
	 */
	private int vwidth = 640;
	private int vheight = 480;
	private int showx = 200;
	private int showy = 200;
	private SurfaceView cameraPreview = null;
		private SurfaceView remotePreview = null;
	private Camera camera = null;
	/**
	 * Reflective handles cached by startCameraPreview(). Null means the plain setPreviewCallback
	 * path is used and addCallbackBuffer does nothing.
	 */
	private static Method addCallbackBuffer = null;
	private static Method setPreviewCallbackWithBuffer = null;
	/**
	 * Static and shared by all instances: -1 means no known facing, otherwise it holds a
	 * Camera.CameraInfo facing constant. Events 4097, 4101 and 4103 reset it to -1.
	 */
	private static int cameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * A null view, or a view whose holder has no Surface, causes a "[videoerror]" report and a
	 * hang-up with reason 6102. Otherwise the native video core is started on that Surface and
	 * INITED_VCORE is set.
	 */
	public void startRemotePreview(SurfaceView remview) {
		if(remview == null)
		{
			ManageLog.E(TAG, "startRemotePreview remote surface  null error!");
			String videoErr = "[videoerror] " + callIDandSessionId
					+ "remotePreview is NULL";
			ManageLog.E(TAG, "videoErr[" + videoErr + "]");
			reportCustomInfo(videoErr);
			UCSipSdkJni.HangupCall(curCallHandle, 6102);
			return ;
		}
		this.remotePreview = remview;
			this.remotePreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			this.remotePreview.getHolder().setFixedSize(vwidth, vheight);
			if (remotePreview != null) {
				this.remotePreview.setVisibility(View.VISIBLE);
				
				Surface surf = this.remotePreview.getHolder().getSurface();
				ManageLog.E(TAG, "startCameraPreview remote preview  surface [" + surf + "].");
				if (surf == null)
				{
					String videoErr = "[videoerror] " + callIDandSessionId
							+ "remotePreview is NULL";
					ManageLog.E(TAG, "videoErr[" + videoErr + "]");
					reportCustomInfo(videoErr);
					UCSipSdkJni.HangupCall(curCallHandle, 6102);
				
					return ;
				}
				UCSipSdkJni.InitVcoreSdk(surf);
			}
		getService().addViewStatus(INITED_VCORE);
	}
	/**
	 * Tears down the native video core only when a remote view was given before, then hides the
	 * view. videoStatus is not changed here.
	 */
	public void stopRemotePreview(){
		ManageLog.D(TAG, "stopRemotePreview");
		if (this.remotePreview != null) {
			UCSipSdkJni.UninitVcoreSdk();
			this.remotePreview.setVisibility(View.INVISIBLE);
		}
  }
	/**
	 * Only prepares the camera: it resolves the two reflective methods once, binds the native
	 * camera context to curCallHandle, and sets the surface type and size. The camera itself opens
	 * later, when CameraSurfaceCallback.surfaceCreated fires.
	 */
	public void startCameraPreview(SurfaceView preview) {
		ManageLog.D(TAG, "startCameraPreview");
		this.cameraPreview = preview;
		if (cameraPreview == null)
		{
			ManageLog.E(TAG, "startCameraPreview camera surface null error!");
			return;
		}
			try {
				if(addCallbackBuffer==null)
				{
					// getMethod throws NoSuchMethodException when the method is missing. That
					// exception is caught below, and the field then stays null, which selects the
					// non-buffered callback.
					addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer",new Class[] { byte[].class });
					
				}
				if(addCallbackBuffer==null){
					ManageLog.E(TAG, "method addCallbackBuffer no found!");
				}
				if(setPreviewCallbackWithBuffer == null){
					setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer",new Class[]{Camera.PreviewCallback.class});
				}
				if(setPreviewCallbackWithBuffer==null){
					ManageLog.E(TAG, "method setPreviewCallbackWithBuffer no found!");
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			setNativeContext4Camera(curCallHandle);
			cameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			cameraPreview.getHolder().setFixedSize(this.vwidth, this.vheight);
			cameraPreview.getHolder().addCallback(new CameraSurfaceCallback());
		
		}
		/**
		 * Clears STARTED_PREVIEW, stops native frame intake and zeroes the native context, then
		 * hides the view. The camera stays open until the surface is destroyed.
		 */
		public void stopCameraPreview(){
		 getService().remViewStatus(STARTED_PREVIEW);
		 ManageLog.D(TAG, "stopCameraPreview");
		 UCSipSdkJni.PushFrame4Stop();
		 setNativeContext4Camera(0L);
		 if (this.cameraPreview != null) {
			 this.cameraPreview.setVisibility(View.INVISIBLE);
		 }
		}
		/**
		 * Drops the references to the three preview buffers. stopCamera_ calls this after the
		 * camera is released.
		 */
		void releaseCallbackBuffer() {
			camera_buf_1 = null;
			camera_buf_2 = null;
			camera_buf_3 = null;
			
		}		 	
		
		/**
		 * Three buffers let the camera fill one while the others are still being handled in
		 * onPreviewFrame.
		 */
		private static byte[] camera_buf_1 = null;
		private static byte[] camera_buf_2 = null;
		private static byte[] camera_buf_3 = null;
		/**
		 * Each buffer holds one NV21 frame of w*h*3/2 bytes, the format set in startCamera_. For
		 * 640x480 that is 460800 bytes, and for 352x288 it is 152064.
		 */
		void addCallbackBuffer(Camera camera, int w, int h) {
			ManageLog.D(TAG, "addCallbackBuffer width*height:[" + w + "*" + h
					+ "].");
			int nLen = w * h * 3 / 2;
			camera_buf_1 = new byte[nLen];
			camera_buf_2 = new byte[nLen];
			camera_buf_3 = new byte[nLen];

			this.addCallbackBuffer(camera, camera_buf_1);
			this.addCallbackBuffer(camera, camera_buf_2);
			this.addCallbackBuffer(camera, camera_buf_3);
		}
		/**
		 * Does nothing when the reflective method was not found. Errors are printed and swallowed,
		 * so a failed enqueue leaves the camera with one buffer fewer.
		 */
		void addCallbackBuffer(Camera camera, byte[] buffer) {
			try {
				if (addCallbackBuffer != null) {
					addCallbackBuffer.invoke(camera, new Object[] { buffer });
			
				}
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Handles each preview frame in turn: it pushes the frame when VideoFPSController allows
		 * it, fulfils a pending snapshot at the current vwidth by vheight, then gives the same
		 * byte array back to the camera.
		 */
		class CameraPreviewCallback implements Camera.PreviewCallback {

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {

				if(VideoFPSController.isPush()){
					pushFrame(data);
				}
				if (takePictureStart) {
					UCSipSdkJni.PushFramef4Picture(takePicturePath, data,
							takePictureQuality, vwidth, vheight);

					takePictureStart = false;
					takePicturePath = null;
				}
				// In buffer mode the camera owns only the buffers queued to it, so without
				// re-queueing, frames would stop after the three initial buffers were used.
				addCallbackBuffer(camera, data);

			}
		}

		
		/**
		 * Warm-up state for pushFrame: 0 means no frame seen yet, 1 means warm-up is over, and any
		 * other value is the time in milliseconds of the first frame.
		 */
		private long firstFrameTime = 0;
		// Frames of the first 200 ms after preview start are dropped
		private void pushFrame(byte[] data) {
			// For example, if the first frame arrives at t=1000, the time is stored. Frames up to
			// t=1200 are dropped. The first frame after that sets the state to 1 and is itself
			// dropped, and every later frame is pushed unless video is muted.
			if (firstFrameTime == 1) {
				if (!isVideoMute) {
					UCSipSdkJni.PushFrame(getNativeContext4Camera(), data);
				}
				return;
			} else if (firstFrameTime == 0) {
				firstFrameTime = System.currentTimeMillis();
				return;
			} else if (System.currentTimeMillis() - firstFrameTime > 200) {
				firstFrameTime = 1;
				return;
			}
			return;
		}

		/**
		 * Bit mask of INITED_VCORE (1) and STARTED_PREVIEW (2). Its accessors synchronize on the
		 * instance, so the handler thread and the camera callbacks see a consistent value.
		 */
		private int videoStatus = 0;
		/**
		 * Native handle that frames are pushed to; 0 means none. startCameraPreview sets it to
		 * curCallHandle and event 8197 sets it to the event's handle. stopCameraPreview and event
		 * 8198 reset it to 0.
		 */
		private long nativeCameraContext = 0L;

		private synchronized void addViewStatus(int status) {
			if (STARTED_PREVIEW == status) {
				firstFrameTime = 0;
			}
			videoStatus |= status;
		}

		private synchronized void remViewStatus(int status) {
			videoStatus &= ~status;
		}

		private synchronized boolean isViewStatus(int status) {
			// For example, with videoStatus 3 and status 2, 3 & 2 = 2, which is greater than 0, so
			// the result is true.
			return (videoStatus & status) > 0;
		}

		private synchronized void setNativeContext4Camera(long context) {
			nativeCameraContext = context;
		}

		private synchronized long getNativeContext4Camera() {
			return nativeCameraContext;
		}

		private synchronized boolean isNativeContext4CameraAvailable() {
			return nativeCameraContext != 0L;
		}

		/**
		 * Ties the camera's life to the local preview surface: it opens on creation, is resized on
		 * change and closes on destruction.
		 */
		class CameraSurfaceCallback implements SurfaceHolder.Callback {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int fmt, int w,
					int h) {
				ManageLog.D(TAG, "camera surface changed.");
				if (camera != null) {
					try {
						Camera.Parameters parameters = camera.getParameters();
						// The preview is resized to the surface's new dimensions. vwidth, vheight
						// and the already queued buffers are not changed.
						parameters.setPreviewSize(w, h);
						ManageLog.D(TAG, "camera.surfaceChanged width["+w+"]height["+h+"]");
						camera.setParameters(parameters);
					} catch (Exception e) {
						ManageLog.E(TAG, "camera.setParameters["+ getStackTrace(e) + "]");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				ManageLog.D(TAG, "camser surfaceCreated open camera.");
				if (isVideoMute) {
					ManageLog.D(TAG,"isVideoMute == true; don't open camera.");
					return;
				}
				int _cameraType;
				// A cameraType of -1 (after mute or a call event) falls back to the front camera.
				_cameraType = (cameraType != -1) ? cameraType
						: Camera.CameraInfo.CAMERA_FACING_FRONT;
				getService().startCamera_(_cameraType, holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				ManageLog.D(TAG, "camera surface destroy, close camera.");

				getService().stopCamera_();

			}

		}

	/**
	 * Sends +1 or -1 as property 45 and reports the step, for example "[ortp] <id>vbitadjust send
	 * 1".
	 */
	public void adjustRemoteVideoBitrate(boolean increased) {
	
		int i = 0;
		if (increased) {
			i = 1;
		} else {
			i = -1;
		}
		setExtIntProperty(45, i);
		String vbitadjustInfo="[ortp] " + callIDandSessionId +"vbitadjust send "+i;
		reportCustomInfo(vbitadjustInfo);
	}

	/**
	 * Every integer setter in this class goes through here. Id 1 is also mirrored locally into
	 * isRtpTest, where any value above 0 counts as on.
	 */
	public void setExtIntProperty(int id, int value) {
		if (id == 1) {
			isRtpTest = (value > 0);
			ManageLog.D(TAG, "isRtpTest:" + (isRtpTest?1:0));
		}
		UCSipSdkJni.SetExtIntProperty(id, value);
	}

	public void setExtStrProperty(int id, String value) {
		UCSipSdkJni.SetExtStrProperty(id, value);
	}
	
	public void setP2pUseType(int type) {
		ManageLog.D(TAG, "setP2pUseType[" + type + "]");
		setExtIntProperty(11,type);
	}
	
	public void setGetRtpPathStrategy(int strategy) {
		ManageLog.D(TAG, "setGetRtpPathStrategy[" + strategy + "]");
		setExtIntProperty(12,strategy);
	}
	
	public void setAudioCodec(int audioCodec) {
		setExtIntProperty(13, audioCodec);
	}
	
	public void setVedioCodec(int videoCodec) {
		setExtIntProperty(14, videoCodec);
	}
    /**
     * Passes the char count from String.length(), not a byte count. A null name throws
     * NullPointerException.
     */
    public int  setCallerNickNime(String callerNicknime) {
    
		return  UCSipSdkJni.SetCallerNickName(callerNicknime,callerNicknime.length());
	}
    private int confVolumeValue = 18;
    /**
     * Sends property 23 as 1 or 0 and also records the mute state in CallStatus.
     */
    public void setMute(boolean mute) {
		if (mute) {
			setExtIntProperty(23, 1);
		} else {
			setExtIntProperty(23, 0);
		}
		CallStatus.setMuteStatus(mute);
	}

	private int callVolumeValue = 12;

	/**
	 * Clamps the volume to 0..15 before sending property 24. For example, 20 becomes 15 and -3
	 * becomes 0.
	 */
	public void setCallVolume(int volume) {
		callVolumeValue = volume;
		callVolumeValue = callVolumeValue < 0 ? 0 : callVolumeValue;
		callVolumeValue = callVolumeValue > 15 ? 15 : callVolumeValue;
		setExtIntProperty(24, callVolumeValue);
	}

	/**
	 * Steps by one and lets setCallVolume clamp, so increasing at 15 stays at 15.
	 */
	public void adjustVolume(boolean increased) {
		if (increased) {
			callVolumeValue++;
		} else {
			callVolumeValue--;
		}
		setCallVolume(callVolumeValue);
	}

	public int getCallVolume() {
		return callVolumeValue;
	}
	
	public void setRecordFile(String path) {
		setExtStrProperty(25, path);
	}

	public void setRecordType(boolean mixRec) {
		if (mixRec) {
			setExtIntProperty(26, 1);
		} else {
			setExtIntProperty(26, 0);
		}
	}

	public void enableRecord(boolean enabled) {
		if (enabled) {
			setExtIntProperty(27, 1);
		} else {
			setExtIntProperty(27, 0);
		}
	}
	
    public void setMessageFile(String path) {
    	setExtStrProperty(28, path);
	}

	public void enableMessage(boolean enabled) { 
		if (enabled) {
			setExtIntProperty(29, 1);
		} else {
			setExtIntProperty(29, 0);
		}
	}
  
	/**
	 * Read when startCamera_ sets the preview frame rate, so a change reaches the camera only at
	 * the next open. It is also sent as property 15 at once.
	 */
	private int set_fps = 15;
	public void setVideoFps(int fps) {
		
		set_fps = fps;
		setExtIntProperty(15,fps);
	}
	
	private void printContact(String flag, String[] contact) {
		for (int i = 0; i < contact.length; i++) {
            ManageLog.D(TAG, flag + "[" + i + "][" + contact[i] + "]");
		}
	}
	public int subscribeContactList() {
		return UCSipSdkJni.AsynSubscribeContactList(); 
	}
	
	/**
	 * 监听对端状态
	 * 
	 * @param contact
	 *            监听用户
	 * @return
	 */
	public int subscribeContact(String[] contact) {
		printContact("Sub", contact);
		return UCSipSdkJni.AsyncSubscribeContact(contact);
	}

	/**
	 * 注销监听
	 * 
	 * @param contact
	 *            注销监听用户
	 * @return
	 */
	public int unSubscribeContact(String[] contact) {
		printContact("UnSub", contact);
		return UCSipSdkJni.AsyncUnSubscribeContact(contact);
	}

	public int unSubscribeContactList() {
		return UCSipSdkJni.AsyncUnSubscribeList();
	}

	/**
	 * 发布在线状态
	 * 
	 * @param Status
	 * @return
	 */
	public int publishPresence(int Status) {
		ManageLog.D(TAG, "Pub["+Status+"]");
		return UCSipSdkJni.AsyncPublishPresence(Status);
	}

	/**
	 * 拉取联系人状态
	 * 
	 * @param contact
	 * @return
	 */
	public int pullContatctsStatus(String[] contact) {
		printContact("Pull", contact);
		return UCSipSdkJni.AsyncPullContatctsStatus(contact);
	}

	/**
	 * 发送短消息
	 * 
	 * @param dstnum
	 *            短消息目标地址
	 * @param msg
	 *            消息内容
	 */
	public int sendShortMsg(String dstnum, String msg) {
		// The length passed is the UTF-8 byte count, not the char count. For example, "héllo"
		// gives 6, not 5. A null or empty message passes length 0.
		int length = 0;
		if (!TextUtils.isEmpty(msg)) {
			try {
				length = msg.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				length = msg.length();
			}
		}
		return UCSipSdkJni.AsyncSendSpecialMessage(dstnum, SHORT_MSG_ID, msg, length);
	}

	public void enableUseVAD(boolean enabled) { // 使能VAD
		if (enabled) {
			setExtIntProperty(35, 1);
		} else {
			setExtIntProperty(35, 0);
		}
	}
	public void enableAEC(boolean enabled) {
		if (enabled) {
			setExtIntProperty(33, 1);
		} else {
			setExtIntProperty(33, 0);
		}
	}

	public void enableDenoise(boolean enabled) { // 使能降噪模块
		if (enabled) {
			setExtIntProperty(34, 1);
		} else {
			setExtIntProperty(34, 0);
		}
	}
	    
	public void enableUseAudioFEC(boolean enabled) { // 使能语音FEC模块
		setExtIntProperty(38, enabled ? 1 : 0);
	}
	
	public void enableUseVideoFEC(boolean enabled) { // 使能视频FEC模块
		setExtIntProperty(39, enabled ? 1 : 0);
	}
	public void enableUseIFEC(boolean enabled) { // 是否使用I帧加FEC。
		setExtIntProperty(37, enabled ? 1 : 0);
	}
	
	public void enableUseNeteq(boolean enabled) { // 是否使用NETEQ模块。
		setExtIntProperty(41, enabled ? 1 : 0);
	}
	
	public void enableDoubleAudioRtpPacket(boolean enabled) {
		setExtIntProperty(42, enabled ? 1 : 0);
	}
	
	public void enableVideoUseSoftDecode(boolean enabled) { // 是否强制视频走软解。
		setExtIntProperty(43, enabled ? 1 : 0);
	}
	public void enableSaveLogToFile(boolean enabled) { // 是否保存log到本地文件
		ManageLog.enableSaveLogToFile(enabled);
	}
	
	/**
	 * switch_write2host decides whether reportCustomInfo sends anything. The other two switches
	 * are only stored here besides being sent as properties 48 and 49.
	 */
	private boolean switch_write2host = true;    // 是否把log写入到host文件
	private boolean switch_write2rc = true;
	private boolean switch_useupbwadjust = true;  //是否使用上行带宽调整
	public void enableWriteLog2Host(boolean enabled) { // 是否保存log到host文件
		switch_write2host = enabled;
		
		setExtIntProperty(47, enabled ? 1 : 0);
	}
	public void enableWriteLog2RC(boolean enabled) {
		switch_write2rc = enabled;
		setExtIntProperty(48, enabled ? 1 : 0);
	}
	public void enableUseUpBwAdjust(boolean enabled) {
		switch_useupbwadjust = enabled;
		setExtIntProperty(49, enabled ? 1 : 0);
	}
	
	public void enableUseAudioDouble(boolean enabled) {
		setExtIntProperty(44, enabled ? 1 : 0);
	}
	
	public void enableUseRemoteVideoBitrateAdjust(boolean enabled) {
		setExtIntProperty(46, enabled ? 1 : 0);
	}
	
	public void enableUseBackCammera(boolean enabled) {
		setExtIntProperty(57, enabled ? 1 : 0);
	}
	
	public void enableSupportVideo(boolean enabled) { // 是否支持视频。
		setExtIntProperty(58, enabled ? 1 : 0);
	}
	
	public void enableVideoColorFormat(int format) {
		setExtIntProperty(63, format);
	}
	
	/**
	 * Changes only the heights chosen by later setCameraSizeByFormat calls. The current vwidth and
	 * vheight stay as they are.
	 */
	public void enableCameraFormat_16_9(int format) { // 0 : 4:3, 1 : 16:9。 
		getService().camera_format_16_9 = format;
		setExtIntProperty(66, format);
	}
    
	public void setMediaAutoAdjustStatus(int isopen) { // 设置视频自适应功能是否打开。
		setExtIntProperty(68, isopen);
	}
	
	public void diCalibrationBeforeAudioStart(int isopen) { // 是否在声音通道启动前做一次喇叭麦克风的校准。
		setExtIntProperty(67, isopen);
	}
	
	public void answerWithoutVideo() { // 直接以无视频的方式接听来电。
		setExtIntProperty(70, 0);
	}
	/**
	 * Sets vwidth and vheight from a format code: 16 gives 640x480 (640x360 in 16:9), 8 gives
	 * 352x288, 4 gives 320x240 (320x180), 32 gives 1280x720, and any other code gives 320x240
	 * (320x180). Events 4101 and 8224 pass their reason as the format.
	 */
	public void setCameraSizeByFormat(int format) { // 选择基准分辨率。
		if (format == 16) {
			getService().vwidth  = 640;
			getService().vheight = 480;
			if (1 == getService().camera_format_16_9) {
				getService().vheight = 360;
			}
		} else if (format == 8) {
			getService().vwidth  = 352;
			getService().vheight = 288;
		} else if (format == 4) {
			getService().vwidth  = 320;
			getService().vheight = 240;
			if (1 == getService().camera_format_16_9) {
				getService().vheight = 180;
			}
		} else if (format == 32) {
			getService().vwidth  = 1280;
			getService().vheight = 720;
		} else {
			ManageLog.D(TAG, "setCameraSizeByFormat unsupport format " + format + ", set to QVGA!");
			getService().vwidth  = 320;
			getService().vheight = 240;
			if (1 == getService().camera_format_16_9) {
				getService().vheight = 180;
			}
		}
	}
	
	public static int getCurCallSessionId(sessionID obj) {
		return UCSipSdkJni.GetSessionId(obj);
	}
	
	public void setAudioFecRatio(int numerator,int denominator) {
		UCSipSdkJni.SetFecRatio(numerator,denominator,0);
	}
	
	public void setVideoFecRatio(int numerator,int denominator) {
		UCSipSdkJni.SetFecRatio(numerator,denominator,1);
	}
    
	public void setEchoTail(int tail) {
		setExtIntProperty(18, tail);
	}
	
	public void setVADQuality(int quality) {
		setExtIntProperty(19, quality);
	}
	
	public void setDenoiseLevel(int quality){
		setExtIntProperty(20, quality);
	}
	
	public void setDigitAgc(int quality){
		setExtIntProperty(21, quality);
	}
	
	/**
	 * Any value outside 0..10 is replaced by 8. For example, 12 becomes 8, while 10 is kept.
	 */
	public void setSpeexQuality(int qua) {
		if (qua < 0 || qua > 10) {
			qua = 8;
		}
		setExtIntProperty(22, qua);
	}
    public void setLogRollBackCount(int count) {
    	ManageLog.setLogRollBackCount(count);
    }
    public void setKeepAlive(boolean needKeepAlive) {
    	setExtIntProperty(16, needKeepAlive ? 1 : 0);
    }
    
    public void setTransportType(int transportType) {
    	setExtIntProperty(17, transportType);
    }
    
    public void setAudioMaxJitterBuffder(int jitter) {
    	setExtIntProperty(30, jitter);
    }
    
    public void setVideoMaxJitterBuffder(int jitter) {
    	setExtIntProperty(31, jitter);
    }
    
    public void setRtpJitterBuffer(int jitter) {
    	setExtIntProperty(32, jitter);
    }

    public void setVideoKbps(int kbps) {
    	setExtIntProperty(52, kbps);
    }

    public void setLocalRotate(int rotate) {
    	setExtIntProperty(53, rotate);
    }
    
    public void setLocalUIRotate(int rotate) {
    	setExtIntProperty(54, rotate);
    }
    
    public void adjustLocalRotateManual(int rotate) {
    	setExtIntProperty(56, rotate);
    }
    public void setCurCamCapability(int capability) {
    	setExtIntProperty(59, capability);
    }
    
    /**
     * Passes the char count. A null id throws NullPointerException.
     */
    public int setUniqueId(String uniqueId){
    	return UCSipSdkJni.SetUniqueId(uniqueId,uniqueId.length());
    }
    
    public void forceDetectUpLoad() {
    	UpLoadBand ulb = new UpLoadBand();
    	UCSipSdkJni.ForceDetectUpLoad(upload_detect_bw, ulb, true);
    }
    
    public void setUpLoadBwStep(int step) {
    	UCSipSdkJni.SetUpLoadBwStep(step);
    }
    
    public int getUpLoadBwStep() {
    	return UCSipSdkJni.GetUpLoadBwStep();
    }
    
	/**
	 * Returns -1 without sending when enableWriteLog2Host(false) was called. Otherwise it returns
	 * the native result.
	 */
	public int reportCustomInfo(String data) { // 给日志服务器报非匹配日志类数据
		int nRet = -1;
		if (switch_write2host)  {
			 nRet = UCSipSdkJni.ReportClientLog2Host(data);
		}
		return nRet;
	}
	// /////////////会议////////////
    private String lastConfUri = "";
    /**
     * Takes the call slot directly when the native result is 0 or more. Unlike makeCall, it
     * neither checks nor reserves the slot under the class lock.
     */
    public long createConf(String confFacUri, int mediaType, int size, int layout) {
		
		long ret = -1;
		ret = UCSipSdkJni.CreateConf(confFacUri, mediaType, size, layout);
		if (ret >= 0) {
			curCallHandle = ret;
			isConfCall = true;
			ManageLog.D(TAG, "new conf " + curCallHandle + "outbound.");
		}
		return ret;
	}

	public int closeConf() {
		return UCSipSdkJni.CloseConf(curCallHandle);
	}

	public long joinConf(String confUri, int mediaType) {
		
		long ret = -1L;
		ret = UCSipSdkJni.JoinConf(confUri, mediaType);
		if (ret >= 0) {
			curCallHandle = ret;
			isConfCall = true;
			ManageLog.D(TAG, "join conf " + curCallHandle + "outbound.");
		}
		return ret;
	}

	/**
	 * Rejoins using lastConfUri. That value starts as "", is set from the part before '@' of a
	 * conference invite, and is replaced by the event data on 4101 for conference calls.
	 */
	public long joinConf(int mediaType) {
		return joinConf(lastConfUri, mediaType);
	}

	public int leaveConf() {
		return UCSipSdkJni.LeaveConf(curCallHandle);
	}

	public int rejectConf() {
		return UCSipSdkJni.RejectConf(curCallHandle);
	}

	public boolean isConfCall = false;

	public int callConfMember(String memNumber) {
		String [] mem = { memNumber };
		return UCSipSdkJni.CallConfMember(curCallHandle, mem, 1);
	}
	
	public int callConfMember(String[] memNumber, int length) {
		return UCSipSdkJni.CallConfMember(curCallHandle, memNumber, length);
	}

	public int hangupConfMember(String memNumber) {

		return UCSipSdkJni.HangupConfMember(curCallHandle, memNumber);
	}
    
	public static void logDebug(String message) {
	
	}

	public static void logInfo(String message) {
		
	}

	public static void logWarn(String message) {
		
	}

	public static void logError(String message) {
	
	} 
	// 用于进行消息处理
	private void handleSipEvent(int event_id, int reason, String data) {
		CallService.sendMessage(event_id, reason, data);
		
		if  (event_id == 4117
				&& reason == 200
				||
			event_id == 4103

				) {
			if (getService().isViewStatus(STARTED_PREVIEW)&& !getService().isNativeContext4CameraAvailable()) {
				getService().handleSipEvent(8198,0,"");
			}
			if (event_id == 4103) {
				callIDandSessionId = null;
				isMakeCallStart = false;
			}
		}
	}

	/**
	 * Entry point for events: it wraps them in SipEventInfo and queues them, so _sendMessage later
	 * handles them one at a time on sipHandler's thread.
	 */
	public static void sendMessage(long call_session_handle, int event_id, int reason, String data) {
		ManageLog.D(TAG, "sendMessage["+event_id+":"+SipConstant.transCallEvtId2Str(event_id) +" "+reason+" "+data+" ]");
		Message msg = sipHandler.obtainMessage();
		msg.what = SIP_MESSAGE;
		msg.obj = new SipEventInfo(call_session_handle, event_id, reason, data);
		sipHandler.sendMessage(msg);
	}
	
	public static void sendPresence(PresenceParam[] preArr) {
		CallService.sendPresence(preArr);
	}

	/**
	 * Updates local state for each event id, then forwards through handleSipEvent. These cases
	 * return early and are not forwarded: a repeated 2049, a rejected 4097, 4098 while CallStatus
	 * is 4, 4103 for a handle other than the current one, and 8198. 8197 forwards itself with
	 * empty data.
	 */
	public static void _sendMessage(long call_session_handle, int event_id, int reason, String data) {
		ManageLog.D(TAG, "_sendMessage["+event_id+":"+SipConstant.transCallEvtId2Str(event_id) +" "+reason+" "+data+" ]");
		switch (event_id) {
		case 1025:
			if (isNetChanged) {
				isNetChanged = false;
			}
			break;
		case 2049:
			// Only the first 2049 after a reset sets isRegisted and is forwarded. Repeats are
			// swallowed until 2050, 2051 or 2054 clears the flag.
			if (!getService().isRegisted) {
				getService().isRegisted = true;
			} else {
				return;
			}
			break;
		case 2050:
			getService().isRegisted = false;
			break;
		case 2051:
			getService().isRegisted = false;
			break;
		case 2054:
			getService().isRegisted = false;
			break;
		case 4097:
			 cameraType = -1;
			// 来电
			if (CallType.isInterceptSipCall() || !(PhoneStatus.getStatus() == 1
					|| PhoneStatus.getStatus() == 0))
					{
				ManageLog.E(TAG, "CallType.isInterceptSipCall() ||(!PhoneStatus.PS_IDLE && !PhoneStatus.CPS_OFFLINE)");
				getService().rejectCall(call_session_handle);
				return; // 如果当前有通话,或者话机不是空闲状态下,不再接听
			 }
			boolean doReject = false;
			synchronized (SipService.class) {
				// A value of 0 means makeCall has reserved the slot and its native MakeCall is
				// still running, so the incoming call is rejected. Otherwise the incoming handle
				// becomes the current call.
				if (0L == getService().curCallHandle) {
					ManageLog.E(TAG,"curCallHandle Not NULL (" + getService().curCallHandle + ") reject incomming call!");
					doReject = true;
				} else {
					getService().curCallHandle = call_session_handle;
				}
			}
			if (doReject) {
				UCSipSdkJni.RejectCall(call_session_handle);
				return;
			}
			// Bit 0 of reason marks a conference invite; 101 is a plain voice call. The URI is kept
			// up to the first '@', so "room7@host" is stored as "room7" for joinConf(int).
			if (101 != reason && 0x01 == (reason & 0x01)) {	// 是不是会议
				getService().isConfCall = true;
				getService().lastConfUri = data.split("@")[0];
			} else {
				getService().isConfCall = false;
			}
			break;
		case 4098:
			if (CallStatus.getStatus() == 4) {
				return;
			}
			break;
		// The reason picks the camera size, as in setCameraSizeByFormat. For conference calls the
		// subscription period passed is 30*60 = 1800, and the event data becomes lastConfUri.
		case 4101:
			cameraType = -1;
			getService().setCameraSizeByFormat(reason);
			isMakeCallStart = false;
			if (QnphoneCallState == 1 ) {
				QnphoneCallState = 6;
			}	
			if (getService().isConfCall) {
				UCSipSdkJni.SubscribeConf(getService().curCallHandle, 30*60);
				getService().lastConfUri = data;				
			}
			break;
		case 4103:
			// 呼叫断开
			cameraType = -1;
			// Events for any other handle are ignored. The 4103 that makeCall creates carries the
			// current handle, so it passes this check and frees the slot.
			if (call_session_handle != getService().curCallHandle) {
				ManageLog.D(TAG, "Sip service disconnected aborted, [call_handle: " + call_session_handle + "]," + " [cur_handle: " + getService().curCallHandle + "].");
				return;
			}
			ManageLog.D(TAG, "Sip service disconnected!");
				QnphoneCallState = 15;
				getService().isConfCall = false;
				getService().curCallHandle = -1L;
				isVideoMute = false;
			break;
		case 4104:
			isMakeCallStart = false;
			ManageLog.D(TAG, "Multi m_ringing data[" + data + "]");
			// CallService receives empty data for this event. The original data is only logged.
			data = "";
			break;
		case 8197:
			// Binds the native camera context to this event's handle, then forwards once with
			// empty data, skipping the shared forward at the end of the method.
			getService().setNativeContext4Camera(call_session_handle);
			getService().handleSipEvent(8197, reason, "");
			return;
		case 8198:
			// Clears the native context and blocks sipHandler's thread for 150 ms. The event is
			// not forwarded from here.
			getService().setNativeContext4Camera(0L);
			try {
				Thread.sleep(150L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		case 8224:
			getService().setCameraSizeByFormat(reason);
			ManageLog.D(TAG, "resetCameraPreview() begin----");
			getService().tryRestartCamera(reason);
			ManageLog.D(TAG, "resetCameraPreview() end------");
			break;
		case 8292:
			 String openCaneraFailedStr ="[camera] " + SipConstant.transCallEvtId2Str(event_id);
			 SipService.instance().reportCustomInfo(openCaneraFailedStr);
			break;
		case 32772:
			getService().remoteCameraStatusChange(reason);
			break;
		default:
             break;
		}
		getService().handleSipEvent(event_id, reason, data);
    }
	
	/**
	 * Maps handset events, by negative id, to actions. -29 sets property 33 to 1, -28 and -25 set
	 * it to 0, and -24 sets it to 1 only in certain states. Each then answers, hangs up, leaves a
	 * conference or switches panel lights and codec settings, depending on CallStatus and
	 * PhoneStatus.
	 */
	@Override
	public void onPSEventtNotify(int EvtId) {
		ManageLog.D(TAG, "onPSEventtNotify[" + ComConstant.transEvtIdOrCmdId2Str((byte) EvtId) + "]");
		switch(EvtId)
		{
		case -29:
			setExtIntProperty(33, 1);
			switch(CallStatus.getStatus())
	    	{
	    		case 2:
		    	{
		    		if(PhoneStatus.getStatus() == 4)
					{
		    			CtrlPanel.instance().ctlHandfreeLightOn();
		    			CtrlPanel.instance().CtlKeyboardLightOn();
		    			CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
		    			answerCall();
		    		}
		    	}break;	
	    		case 3:
	    		{
	    			if(PhoneStatus.getStatus() != 4 && PhoneStatus.getStatus() == 8)
					{
						CtrlPanel.instance().ctlHandfreeLightOn();
						CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
					}
	    		}break;
	    		case 4:
	    		{
	    			if(PhoneStatus.getStatus() != 4 && PhoneStatus.getStatus() == 8)
					{
		    			CtrlPanel.instance().ctlHandfreeLightOn();
					}
	    		}break;
	    		default:break;
	    	}
			break;
		case -28:
			setExtIntProperty(33, 0);
			switch(CallStatus.getStatus())
	    	{
	    		case 1:
	    		{
	    			// While CallStatus is 1, the call is hung up only if an outgoing call is
	    			// flagged.
	    			if(isMakeCallStart)
						hangupCall();
	    		}break;
	    		case 2:
		    	{
		    		if(PhoneStatus.getStatus() == 1)//挂机
					{
		    			CtrlPanel.instance().CtlKeyboardLightOff();
		    			hangupCall();
					}
		    	}break;	
	    		case 3:
	    		{
					if (PhoneStatus.getStatus() == 1) {
						CtrlPanel.instance().ctlHandfreeLightOff();
						hangupCall();
					} else if (PhoneStatus.getStatus() == 2) {
						CtrlPanel.instance().ctlHandfreeLightOff();
					}
	    		}break;	
	    		case 4:
	    		{
				// PhoneStatus 1 ends the call, leaving it when it is a SIP conference and hanging
				// up otherwise. PhoneStatus 2 only switches off the handsfree light.
				if (PhoneStatus.getStatus() == 1) {

					if (CallType.isSipConfCall()) {
						leaveConf();
					} else {
						hangupCall();
					}

				} else if (PhoneStatus.getStatus() == 2) {
					CtrlPanel.instance().ctlHandfreeLightOff();
				}
	    		}break;	
	    		default:break;
	    	}
			break;
		case -25:
			setExtIntProperty(33, 0);
        	switch(CallStatus.getStatus())
        	{     		
	        	case 2:
	        	{
	                if(PhoneStatus.getStatus() == 2)
					{
	        			CtrlPanel.instance().CtlKeyboardLightOn();
	        			CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
						answerCall();
	        		}
	        	}break;
	        	case 3:
	        	{
	        		if(PhoneStatus.getStatus() == 2)
					{
		        		CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);	
					    CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
					    CtrlPanel.instance().CtlKeyboardLightOn();
                        CtrlPanel.instance().ctlHandfreeLightOff();
					}
	        	}break;	
	        	case 4:
	        	{
	        		if(PhoneStatus.getStatus() == 2)
					{
		        		CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);	
					    CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
					    CtrlPanel.instance().CtlKeyboardLightOn();
                        CtrlPanel.instance().ctlHandfreeLightOff();
					}
	        	}break;
	        	default:break;
        	}
			break;
		case -24:
		
			switch(CallStatus.getStatus())
	    	{
	    		case 1:
				{
					if (isMakeCallStart)
				    	hangupCall();
				}break;
	    		case 2:
		    	{
		    		if(PhoneStatus.getStatus() == 1)//挂机
					{
		    			CtrlPanel.instance().CtlKeyboardLightOff();
		    			hangupCall();
					}
	    		}break;	
	    		case 3:
				{
					if (PhoneStatus.getStatus() == 1) {
						hangupCall();
					} else if (PhoneStatus.getStatus() == 4) {
						setExtIntProperty(33, 1);
						CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
					}
				}break;	
	    		case 4:
				{
					if (PhoneStatus.getStatus() == 1) {
						if (CallType.isSipConfCall()) {
							leaveConf();
						} else {
							hangupCall();
						}
					} else if (PhoneStatus.getStatus() == 4) {
						setExtIntProperty(33, 1);
						CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
						CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
					}
				}break;	
	    		default:break;
	    	}
			break;
		default:
		break;
		}
	}

	public boolean isIpAddressChanged(){
		String tmpLocalIp = getLocalIpAddress();
		ManageLog.D(TAG, "isIpAddressChanged LocalIp=" + tmpLocalIp + ", LastLocalIp=" + lastLocalIp); 
		return ( tmpLocalIp != null && !tmpLocalIp.equals("") && !tmpLocalIp.equals("0.0.0.0") && !tmpLocalIp.equals(lastLocalIp));
	}
	
    /**
     * Skips loopback, virtual and down interfaces and one interface named usbnet0, then returns
     * the first IPv4 non-loopback address in enumeration order. It returns null if none is found
     * or a SocketException occurs.
     */
    private static String getLocalIpAddress() 
    { 
        try 
        { 
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en 
                    .hasMoreElements();) 
            { 
                NetworkInterface intf = en.nextElement(); 
                if(intf.isLoopback() || intf.isVirtual() || !intf.isUp() || "usbnet0".equals(intf.getDisplayName())) continue;
                for (Enumeration<InetAddress> enumIpAddr = intf 
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) 
                { 
                    InetAddress inetAddress = enumIpAddr.nextElement(); 
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils 
                            .isIPv4Address(inetAddress.getHostAddress())) { 
                        return inetAddress.getHostAddress(); 
                    } 
                } 
            } 
        } 
        catch (SocketException ex) 
        { 
        } 
        return null; 
    }

    private static void qnSleep(int timeValue) {
		try {
			Thread.sleep(timeValue);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Renders a Throwable's full stack trace as a string. surfaceChanged uses it for its error
	 * log.
	 */
	private static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}
	
	/**
	 * java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other date.
	 */
	private static String getFormatCurSystemTime(String format) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
    /**
     * Returns basePort plus a value from 0 to range-1. For example, basePort 10600, range 400 and
     * a random value of -7 give 7 % 400 = 7, so the port is 10607.
     */
    private static int getRtpPort(int basePort,int range) {
    	Random random = new Random();  
    	return Math.abs(random.nextInt())%range+basePort;
    }
    
    /**
     * Frees the slot before rejecting, so it is free whatever the native RejectCall returns.
     */
    public int rejectCall() {
		long curCallHandle_tmp = curCallHandle;
		curCallHandle = -1L;
		return rejectCall(curCallHandle_tmp);
    }
    
    public int setOfflineInfo(String nickname,String clientid){ 
    	// Uses the device type given to start(), or 2 when start() has not built routerParam.
    	return UCSipSdkJni.SetOfflineInfo(nickname, clientid,routerParam!=null?routerParam.getDeviceType():2);
    }
    
    public int NotifyOnlineStatus(String payload,int len){
    	
    	return UCSipSdkJni.NotifyOnlineStatus(payload, len);
    }
    
    /**
     * Maps 1 to unmuted and any other value to muted, then applies it through setVideoMute. It
     * returns 0 whether or not the state changed.
     */
    public int UpdateLocalCamera(int isopen) {
    	ManageLog.D(TAG, "UpdateLocalCamera [" + isopen + "].");
    	boolean isMute;
    	if (1 == isopen) {
    		isMute = false;
    	} else {
    		isMute = true;
    	}
    	getService().setVideoMute(isMute);
    	return 0;
    }
}
