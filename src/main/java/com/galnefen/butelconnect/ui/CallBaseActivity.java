/*
 * Base for call screens that turns call-event broadcasts into calls on abstract handlers. onCreate
 * initializes ConnectManager with the application context and then registers one receiver for
 * sixteen call actions plus the media-button and headset-plug system actions, and onDestroy
 * unregisters it. Each received intent is matched on its action and passed to exactly one subclass
 * handler, so a new event needs both a filter entry in bindBroadcast and a branch in the receiver.
 * Lifecycle steps are logged against the current SIP id.
 */
package com.galnefen.butelconnect.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelsip.service.CallManageService;
import com.galnefen.butelsip.utils.SipCallLog;
import com.umeng.analytics.MobclickAgent;

public abstract class CallBaseActivity extends Activity {
	protected static String TAG = "iPCall";


	/**
	 * Lives from onCreate to onDestroy; the else-if chain compares the action with each constant
	 * in turn and ignores any action that has no branch.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logD("Received Broadcast : " + intent.getAction());
			if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_NEWCALL)) {
				handleSipEventNewCall(intent);
			} else if(intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_INPROGRESS)) {
				handleSipEventInprogress(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_RINGING)) {
				handleSipEventRinging(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_CONNECTED)) {
				handleSipEventConnected(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED)) {
				// After the subclass has handled the disconnect, the sticky disconnect broadcast
				// is removed; otherwise the platform would deliver that stale event again to the
				// next receiver registered for it, such as a new call screen in its onCreate.
				handleSipEventDisconnected(intent);
				//移除粘性广播
				CallBaseActivity.this.removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED));
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME)) {
				handleSipEventFristIFrame(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REINVITE)) {
				handleSipEventReinvite(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_NET_QOS)) {
				handleSipEventNetQosNotify(intent);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
				// The media-button and headset-plug actions share handleHeadsetPlug, which must
				// tell them apart by the intent's action.
				handleHeadsetPlug(intent);
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				handleHeadsetPlug(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL)) {
				handleSipEventAddVideoFail(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW)) {
				handleSipEventStartCameraPreview(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE)) {
				handleSipEventRemoteRotate(intent);
			} else if (intent.getAction().equals(CallManageConstant.INVALID_NETWORK_ACTION)) {
				handleNetWorkInvalid(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END)) {
				handleMakeCallEnd(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA)) {
				handleResetCamera(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_DO_TRANS_AUTO_ADJUST)) {
				handleDoTransAutoAdjust(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS)) {
				handleRemoteCameraStatus(intent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
    	// Runs before the receiver is registered, so ConnectManager is initialized before any
    	// handler can run.
    	ConnectManager.initialize(getApplicationContext());
		bindBroadcast();
		logD("CallBaseActivity onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Called on every resume, not only the first, so bindRingService is invoked again each
        // time the screen returns to the foreground.
        CommonUtil.bindRingService();
		//友盟统计--获取后台定时发送策略
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		logD("CallBaseActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		logD("CallBaseActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logD("CallBaseActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering makes a second pass through onDestroy skip
		// unregisterReceiver, which throws for a receiver that is no longer registered.
		if (this.mReceiver != null) {
	        this.unregisterReceiver(mReceiver);
	        this.mReceiver = null;
		}
		logD("CallBaseActivity onDestroy");
	}

	/**
	 * Subclasses implement one handler per event; each runs on the main thread, since the receiver
	 * is registered without a Handler, and gets the broadcast intent unchanged.
	 */
	public abstract void handleSipEventNewCall(Intent intent);

	public abstract void handleSipEventInprogress(Intent intent);
	
	public abstract void handleSipEventRinging(Intent intent);

	public abstract void handleSipEventConnected(Intent intent);

	public abstract void handleSipEventDisconnected(Intent intent);

	public abstract void handleSipEventFristIFrame(Intent intent);

	public abstract void handleSipEventReinvite(Intent intent);

	public abstract void handleSipEventNetQosNotify(Intent intent);

	public abstract void handleHeadsetPlug(Intent intent);

	public abstract void handleSipEventAddVideoFail(Intent intent);

	public abstract void handleSipEventStartCameraPreview(Intent intent);

	public abstract void handleSipEventRemoteRotate(Intent intent);

	public abstract void handleNetWorkInvalid(Intent intent);

	public abstract void handleMakeCallEnd(Intent intent);

	public abstract void handleResetCamera(Intent intent);

	public abstract void handleDoTransAutoAdjust(Intent intent);

	public abstract void handleRemoteCameraStatus(Intent intent);

	/**
	 * Every action listed here needs a branch in mReceiver, and the reverse, or the event is
	 * dropped without notice; a sticky disconnect broadcast still pending is delivered as soon as
	 * this registers.
	 */
	private void bindBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_NEWCALL);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_INPROGRESS);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_RINGING);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_CONNECTED);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REINVITE);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_NET_QOS);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE);
		intentFilter.addAction(CallManageConstant.INVALID_NETWORK_ACTION);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_DO_TRANS_AUTO_ADJUST);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS);
		intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * These helpers tag each log line with the SIP id read from CallManageService at the moment of
	 * logging, so lines written before a call has an id carry whatever value it returns then.
	 */
	private void logBegin(String funName) {
		SipCallLog.begin(getSipId(), funName);
	}

	private void logEnd(String funName) {
		SipCallLog.end(getSipId(), funName);
	}

	private void logD(String msg) {
		SipCallLog.d(getSipId(), msg);
	}

	private void logE(String msg, Throwable t) {
		SipCallLog.e(getSipId(), msg, t);
	}

	private String getSipId() {
		return CallManageService.getSipId();
	}
}
