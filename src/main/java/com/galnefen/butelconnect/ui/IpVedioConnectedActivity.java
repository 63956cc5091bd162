/*
 * Runs the screen of a connected video call. It sizes the remote and local surface views from the
 * screen size, the negotiated video format and the rotation the peer reports. It shows a running
 * call clock and a button bar, which hides itself, for camera, mute, speaker and hang-up. One
 * main-thread Handler carries all delayed work: clock ticks, hiding the buttons, resizing the
 * local view, setting camera orientation and the forced finish after a hang-up. The accelerometer
 * listener sends the device rotation to the SIP layer and, once the peer's rotation is known, to
 * the requested screen orientation. Call state lives in the static CallingData, and vertical drags
 * on the root view change call volume with a percentage overlay.
 */
package com.galnefen.butelconnect.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.component.CommonDialog;
import com.galnefen.butelconnect.component.CommonWaitDialog;
import com.galnefen.butelconnect.constant.CommonConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.OutCallUtil;
import com.galnefen.butelconnect.utils.ResourceUtil;
import com.galnefen.butelconnect.utils.SpeakerUtil;
import com.galnefen.butelsip.service.CallAudioPlayer;
import com.galnefen.butelsip.service.CallManageService;
import com.galnefen.butelsip.service.SystemManger;
import com.galnefen.butelsip.utils.SipCallLog;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.SipService;

import java.util.ArrayList;

/**
 * Implements OnTouchListener so that onCreate can register the activity itself on the root view;
 * onTouch then turns vertical drags into call-volume changes.
 */
public class IpVedioConnectedActivity extends CallBaseActivity implements OnTouchListener{
	public static final String T_TAG  = "IPVideoConnected";
	
	/** 视频区域根布局 */
	private RelativeLayout allView;
	/** 通话按钮组 */
	private LinearLayout buttonGroup = null;
	/**
	 * Holds the call clock; floatView(true) makes it visible, and the hide branch of floatView
	 * leaves it as it is.
	 */
	private LinearLayout timeLayout = null;
	/** 视频通话没收到视频时 显示背景 */
	private ImageView initbgImg = null;
	/** 打开/关闭摄像头 */
	private ImageButton openCameraBtn = null;
	/** 静音按钮 */
	private ImageButton muteBtn = null;
	/** 免提按钮 */
	private ImageButton speakerBtn = null;
	/** 挂断按钮 */
	private ImageButton closeBtn = null;
	/** 远程surface holder */
	private SurfaceHolder remoteHolder = null;
	/** remote surface view for camera preview */
	private SurfaceView remoteVideoSurfaceview = null;
	/** local surface view for camera preview */
	private SurfaceView localVideoSurfaceview = null;
	/**切换前后摄像头**/
	private ImageButton switchCameraBtn = null;
	/**
	 * Rewritten about once a second by the MSG_UPDATE_DURATION message.
	 */
	private TextView duration = null;
	/** 主动结束通话 */
	private boolean b_active_finish = false;
	/** 摄像头是否打开 */
	private boolean isCameraOpen = true;
	/** 是否显示按钮 */
	private boolean isShowBtns = false;
	/** 接听通话计数器 */
	private int secCount = 0;
	/** 屏幕旋转传感器 */
	 private SensorManager sensorManager;
	 /**
	  * Stays null on a device without an accelerometer, and then onResume registers no listener.
	  */
	 private Sensor sensorAcceleromete = null;
	 /**
	  * Each MSG_ constant is a distinct what value for the handler below; MSG_UPDATE_DURATION
	  * schedules itself again every second.
	  */
	 private final int MSG_UPDATE_DURATION = 0;
	/** 显示按钮 */
	private final int MSG_SHOW_BUTTON = 1;
	/**调整本地view适应父容器大小**/
	private final int MSG_ADJUST_SELFVIEW = 2;
	/** 主动挂断后发送消息，10秒后挂断并结束界面 */
	private final int MSG_AUTO_HANGUP_DELAY = 3;
	/** 关闭接听视频的dialog */
	private final int MSG_CANCLE_INVITE_DIALOG = 4;
	/**
	 * Posted with a 1000 ms delay from onResume and handleResetCamera; its handling only calls
	 * setCameraDisplayOrientation.
	 */
	private final int MSG_ADJUST_SELFVIEW_DIRECTION = 5;
	/** 监听屏幕旋转 */
	private int rorate_degree = -1;
	private int pre_rorate_degree = 0;
	/** 监听屏幕计数 */
	private long count = 0;
	/**
	 * Static, so it is shared by every instance: onResume clears it, and onStop and
	 * handleNetWorkInvalid set it.
	 */
	private static boolean isFinished = false;
	// sip mange
	private SystemManger mSystemManager;
	/**
	 * Written only by the remote-sizing methods, which fill in the remote view's layout params
	 * from these values.
	 */
	private int remoteVideoHeight = 0;
	private int remoteVideoWidth = 0;
	/**
	 * Start at 1 and are stored only when adjustSelfSurfaceSize runs with first false. Until the
	 * delayed MSG_ADJUST_SELFVIEW arrives, adjustLocalView sizes an open camera view to 1x1.
	 */
	private int localVideoHeight = 1;
	private int localVideoWidth = 1;
	/** One callback for the remote surface; adding it again on each resume changes nothing. */
	private final CameraCallBack remoteCallBack = new CameraCallBack();
	//** 主线程通过handler更新UI数据*/
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logD("video handleMessage Message:" + msg.what);
			switch (msg.what) {
			case MSG_UPDATE_DURATION:
				if (duration != null) {
					// The clock comes from the wall-clock difference since the connect time, not
					// from counting ticks, so a late tick does not drift. For example, 65,400 ms
					// since connect gives 65 seconds.
					secCount = (int) ((System.currentTimeMillis() - CallingData.getConnectedtime()) / 1000);
					duration.setText(CommonUtil.secToTime(secCount));
					if (handler != null) {
						// The chain keeps going only while the view exists and the handler is
						// live; onDestroy and the disconnect handler remove the pending tick.
						handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
					}
				}
				break;
			case MSG_CANCLE_INVITE_DIALOG:
				   // Turns down the peer's media update and then dismisses any open invite dialog.
				   CallService.instance().rejectUpdate();//发送UPDATE请求，拒绝媒体
					if (inviteDialog != null) {
						inviteDialog.dismiss();
						inviteDialog = null;
					} 
						logD("5秒延时到达");
				break;
			case MSG_SHOW_BUTTON:
					// Posted five seconds after floatView(true), so a shown button bar hides
					// itself.
					floatView(false);
				break;
			// Fallback finish after the user hangs up: if no disconnect event has removed this
			// message by the end of the delay, the call is recorded and the screen closes here.
			case MSG_AUTO_HANGUP_DELAY:
					closeWaitDialog();
					b_active_finish = true;
					CallingData.setEndtime(System.currentTimeMillis());
					// Stores disconnect reason 6 for this fallback path.
					CallingData.setDisconnectReason(6);
					// An incoming call that never reached the connected state is logged as missed.
					if(CallingData.getStatus() != CallingData.CALL_STATUS_CONNECTED){
						if(CallingData.getType()== CallingData.CALLLOG_TYPE_IN){
							CallingData.setType(CallingData.CALLLOG_TYPE_MISSED);
						}
					}
					// Runs after the end time, reason and type are set and before the status goes
					// idle and CallingData is reset; keep that order.
					OutCallUtil.insertCallRecord(true);
					CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
					CallingData.reset(true);
					IpCallActivity.callPageInRunning= false;
					unregisterSensorListener();
					finish();
				break;	
				case MSG_ADJUST_SELFVIEW:
					// Runs with first false so the computed size is also stored in localVideoWidth
					// and localVideoHeight. adjustLocalView then applies it, swapping width and
					// height in portrait.
					adjustSelfSurfaceSize(localVideoSurfaceview,false);
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
					}
					else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
					}
					break;
				case MSG_ADJUST_SELFVIEW_DIRECTION:
					setCameraDisplayOrientation();
					break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		logBegin("onCreate in video activity");
		// Lets the call screen show over the lock screen and keeps the display on for the whole
		// call.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A remote rotation of -1 always leads to landscape. Otherwise a local rotation of 0 or
		// 180 asks for landscape and 90 or 270 asks for portrait. Any other value keeps the
		// default orientation.
		if (CallingData.getRemoterotate() == -1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			logD("对方传递的角度值为-1或没有收到对方的角度值");
		} else {	
			int degree = CallingData.getLocalrotate();
			logD("己方的角度值为：" + degree);
			if (degree == 0 || degree == 180) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if(degree == 90 || degree == 270){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// The fullscreen flag is set before setContentView, and the layout is looked up by name
		// through ResourceUtil.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(ResourceUtil.getIdByName(getApplication(), "layout", "butelconnect_vedio_call_view"));
		// initView must run before initControl, because initControl attaches listeners to the
		// views it finds.
		initView();
		initControl();
		// stepPerVolume is the number of drag pixels per volume step over a 400 px range. A
		// maximum volume of 5 gives 400 / 5 = 80 px. A maximum of 0 would make this integer
		// division throw ArithmeticException.
		maxCallVolume = SpeakerUtil.getMaxCallVolume(getBaseContext());
		stepPerVolume = MAX_VOLUME_Y / maxCallVolume;
		allView.setOnTouchListener(this);
		// The volume overlay is inflated once, centred in allView and kept hidden until a drag
		// starts.
		if(volumnView == null){
			LayoutInflater  inflater = (LayoutInflater) getBaseContext().getSystemService(this.LAYOUT_INFLATER_SERVICE); 
			volumnView = inflater.inflate(ResourceUtil.getIdByName(getApplication(), "layout", "butelconnect_speaker_progress_layout"), null);
			volumePgTv = (TextView) volumnView.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "volume_txt"));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			volumnView.setLayoutParams(lp);
			allView.addView(volumnView);
			volumnView.setVisibility(View.GONE);
		}
		SpeakerUtil.getAndSaveCurrVolume(getBaseContext());

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorAcceleromete = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Music is paused for the call, and onDestroy resumes it with pauseMusic(false).
		mSystemManager = new SystemManger(this);
		mSystemManager.pauseMusic(true);

		// If the first video frame arrived before this screen existed, the placeholder is hidden
		// now and the flag is cleared so it is used only once.
		if (CallingData.isRecieverdIFrame() && isCameraOpen) {
			if (initbgImg != null) {
				initbgImg.setVisibility(View.GONE);
			}
			CallingData.setRecieverdIFrame(false);
		}
		
		logEnd("onCreate in video activity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logBegin("onResume in video activity");
		isFinished = false;
		// The speaker and audio mode are set again on every resume: with a headset the speaker
		// goes off and communication mode is used; without one the speaker goes on and normal mode
		// is used.
		if(SpeakerUtil.isHeadsetOn(getBaseContext())){//免提 耳机都不开启，默认用听筒
			SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
			CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
			}else{
				SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
				CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
			}
		// Runs on every resume: it starts the local preview, hooks the remote surface, sizes both
		// views and posts a clock tick.
		initVedioSurface();
		if(handler != null)
			handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
		if (sensorManager != null && sensorAcceleromete != null) {
			// Registered here and unregistered in onStop, so the sensor is read only while the
			// screen is visible.
			sensorManager.registerListener(proxiListener, sensorAcceleromete, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Applies the current orientation to the local view at once; the size stored later by
		// MSG_ADJUST_SELFVIEW replaces it.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
		}

		logEnd("onResume in video activity");
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();	 
	}
	
	@Override
	protected void onStop() {
		// onStop unregisters the listener but keeps sensorManager, so the next onResume can
		// register again. unregisterSensorListener is the path that drops it.
		super.onStop();
		logBegin("onStop in video activity");
		if (sensorManager != null)
			sensorManager.unregisterListener(proxiListener, sensorAcceleromete);
		endVolumeTip();
		isFinished = true;
		closeWaitDialog();

		// An invite still showing when the screen stops is dismissed and rejected, so the peer
		// gets an answer.
		if (inviteDialog != null) {
			inviteDialog.dismiss();
			CallService.instance().rejectUpdate();
			inviteDialog = null;
		}
		logEnd("onStop in video activity");
	}

	/**
	 * Returns the index of the axis with the largest magnitude: 0 for x, 1 for y, 2 for z. Ties
	 * fall through to 2. For example, (9.5, 1, 2) gives 0, while (5, 5, 1) gives 2 because neither
	 * x nor y is strictly largest.
	 */
	public static int getMaxDimenFactor(float x, float y, float z) {
		int i = 2;
		if (Math.abs(x) > Math.abs(y) && Math.abs(x) > Math.abs(z)) {
			i = 0;
		} else if (Math.abs(y) > Math.abs(x) && Math.abs(y) > Math.abs(z)) {
			i = 1;
		} else if(Math.abs(z) > Math.abs(y) && Math.abs(z) > Math.abs(x)){
			i = 2;
		}
		return i;
	}

	/**
	* 取消加速度传感器
	*/
	private void unregisterSensorListener(){
		// Nulls sensorManager after unregistering, so onStop and onResume skip sensor work
		// afterwards, and a second call does nothing.
		if (sensorManager != null) {
			if (sensorAcceleromete != null) {
				sensorManager.unregisterListener(proxiListener, sensorAcceleromete);
			}
			sensorManager= null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logBegin("onDestroy in video activity");
		// 如果不是主动挂断，自动发送挂机请求  点击home键会终结应用 走到onDestroy
		if(!b_active_finish){
			CallService.instance().hangupCall();
			b_active_finish = true;			
		}
		SipService.instance().diCalibrationBeforeAudioStart(0);//挂机后，置为0
		if(handler != null){
			// Pending fallback-finish and clock messages are removed before the handler reference
			// is dropped.
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
			handler = null;
		}
		// cancel audiocall	
		if(b_active_finish){
			ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
			ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING,"false");
			CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
		}
		SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
		// The wake locks are released and music resumes before mSystemManager is nulled; the
		// proximity branch of the sensor listener checks for that null.
		mSystemManager.releaseScreenOffWakeLock();
		mSystemManager.releaseWakeLock();
		mSystemManager.pauseMusic(false);	
		mSystemManager = null;
		CallingData.reset(true);
		unregisterSensorListener();
		logEnd("onDestroy in video activity");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled and swallowed without calling super, so it does not leave the call. Keys
		// not listed fall to the default branch and go to super.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键  
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			endVolumeTip();
			// The headset button hangs up only during a connected call; it shows the wait dialog
			// and marks the hang-up as user-initiated.
			if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
				openWaitDialog();
				CallService.instance().hangupCall();
				b_active_finish = true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP://increase volume
			endVolumeTip();
			// Volume keys step the volume directly and clear lastVolumeY, so the next drag starts
			// with no fraction carried over.
			lastVolumeY = 0;
			SpeakerUtil.setCallVolume(getBaseContext(),true);//increase
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN://decrease volume
			endVolumeTip();
			lastVolumeY = 0;
			SpeakerUtil.setCallVolume(getBaseContext(),false);//decrease
			break;
		default:
			handled = false;
			break;
		}
		return handled ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN records the raw position and the current volume, ACTION_MOVE turns vertical
		// travel into volume, and ACTION_UP hides the overlay.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			logD("MotionEvent.ACTION_DOWN");
			down_x = (int) event.getRawX();
			down_y = (int) event.getRawY();
			logD("MotionEvent.ACTION_DOWN down_y:"+down_y);
			// Any value above 0 enables move handling; endVolumeTip resets it to 0.
			movingVolumeStatus = movingVolumeStatus + 1;
			currentVolume = SpeakerUtil.getCurrentVolume(getBaseContext());
			movedVolume = currentVolume;
			logD("MotionEvent.ACTION_DOWN currentVolume:"+currentVolume);
			break;
		case MotionEvent.ACTION_UP:
			logD("MotionEvent.ACTION_UP");
			// Returns true only when the overlay was showing. Consuming that up event keeps the
			// root view's click listener from also toggling the buttons.
			return endVolumeTip();
		case MotionEvent.ACTION_MOVE:
			if (movingVolumeStatus > 0) {
				int current_x = (int) event.getRawX();
				int current_y = (int) event.getRawY();
				// distanceY is positive when the finger moves up, because raw y decreases, and
				// upward movement raises the volume.
				int distanceX = down_x - current_x ;
				int distanceY = down_y - current_y ;
				// The start point moves on each event, so the distances are per-event deltas.
				down_x = current_x;
				down_y = current_y;
				// Only moves that are more vertical than horizontal count.
				if (Math.abs(distanceX) <= Math.abs(distanceY)) {
					// Travel past the ends is dropped: at 0% downward drags are not added, and at
					// 100% upward drags are not added.
					if((volumePer > 0 || distanceY >= 0) && (volumePer < 100 || distanceY <= 0))
						lastDistance += distanceY;
					// The first 8 px are a dead zone; when the gesture starts, lastDistance is
					// cleared so dead-zone travel does not change the volume.
					if(!startMovingVol){
						if (Math.abs(lastDistance) >= MIN_Y_MOVING){
							startMovingVol = true;
							lastDistance = 0;
						}
						else
							return false;
					}
					
					// Adds the leftover fraction from the previous gesture, which endVolumeTip
					// stored in pixels.
					lastDistance += lastVolumeY ;
					lastVolumeY = 0;
					// Integer division truncates toward zero, and the remainder becomes a fraction
					// of a step. Example: stepPerVolume 80 and lastDistance 170 give steps 2,
					// remainder 10, and lastVolumePoint 10 / 4 = 2 percent.
					int steps = lastDistance / stepPerVolume;
					int resultVolume = currentVolume + steps;
					logD("MotionEvent.ACTION_MOVE resultVolume:"+resultVolume + "|lastDistance="+lastDistance+"|lastVolumeY="+lastVolumeY+"|distanceY="+distanceY);
					// Clamps the result to the range 0..maxCallVolume. At the top the fraction is
					// kept only for a negative distance. For example, with max 5, current 3, step
					// 80 px and lastDistance 170, steps is 2, the result 5 is clamped, the point
					// is 0 and the overlay shows 100%.
					if (resultVolume >= maxCallVolume) {
						resultVolume = maxCallVolume;
						if(lastDistance < 0)
							lastVolumePoint = (lastDistance  % stepPerVolume) / VOLUME_Y_PERCENT ;
						else
							lastVolumePoint = 0;
					} else if (resultVolume <= 0) {
						resultVolume = 0;
						if(lastDistance > 0)
							lastVolumePoint = (lastDistance  % stepPerVolume) / VOLUME_Y_PERCENT ;
						else
							lastVolumePoint = 0;
					}
					else
						lastVolumePoint = (lastDistance  % stepPerVolume) / VOLUME_Y_PERCENT ;
					// For example, volume 2 of 5 with a fraction of 2 gives 2*100/5 + 2 = 42%.
					volumePer = (resultVolume * 100 / maxCallVolume) + lastVolumePoint;
					// The overlay never shows less than 1%.
					if(volumePer <= 1)
						volumePgTv.setText("1%");
					else
						volumePgTv.setText(String.valueOf(volumePer)+"%");
					// The first visible move applies the volume at once; after that it is set only
					// when the whole step changes, which avoids repeated setCallVolume calls.
					if (volumnView.getVisibility() != View.VISIBLE) {
						volumnView.setVisibility(View.VISIBLE);
						SpeakerUtil.setCallVolume(getBaseContext(),resultVolume);
						movedVolume = resultVolume;
					}
					if (movedVolume != resultVolume) {
						SpeakerUtil.setCallVolume(getBaseContext(),resultVolume);
						movedVolume = resultVolume;
					}
				}
			}
		// ACTION_MOVE has no break and falls into default, so move events return false and are not
		// consumed.
		default:
			break;
		} 
		return false;
	}
	
	/**
	 * Ends a gesture and converts the leftover percent fraction back into pixels, for example
	 * lastVolumePoint 2 * 4 = 8 px. Returns true only if it hid a visible overlay.
	 */
	private boolean endVolumeTip() {
		movingVolumeStatus = 0;
		lastDistance = 0;
		startMovingVol = false;
		lastVolumeY = lastVolumePoint * VOLUME_Y_PERCENT;
		if (volumnView.getVisibility() == View.VISIBLE) {
			volumnView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	private void initView(){
		allView = (RelativeLayout) this.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "rt_remote_video"));
		buttonGroup = (LinearLayout) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "ipcall_button_group"));
		initbgImg = (ImageView) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "init_bg"));
		timeLayout = (LinearLayout) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "time_layout"));
		openCameraBtn = (ImageButton) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "open_camera_btn"));
		muteBtn = (ImageButton) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "mute_btn"));
		speakerBtn = (ImageButton) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "speaker_btn"));
		closeBtn = (ImageButton) this.findViewById(ResourceUtil.getIdByName(getApplication(),"id", "end_vediocall_btn"));
		remoteVideoSurfaceview = (SurfaceView) this.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "remote_video_surfaceview"));

		localVideoSurfaceview = (SurfaceView) this.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "local_video_surfaceview"));
		// Places the local preview surface above the remote one so it draws as an overlay.
		localVideoSurfaceview.setZOrderOnTop(true);
		localVideoSurfaceview.setFocusable(true);
		remoteVideoSurfaceview.setFocusable(true);
		duration = (TextView) this.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "video_call_time"));
		switchCameraBtn = (ImageButton) this.findViewById(ResourceUtil.getIdByName(getApplication(), "id", "switch_camera"));
		duration.setText("00:00");
		// The speaker and mute icons start from the current audio state, not from a default.
		if (SpeakerUtil.isSpeakerOpened(getBaseContext())) {
			speakerBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_speaker_pressed"));
		} else {
			speakerBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_speaker"));
		}
		if(CallService.isMute()){
			muteBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_mac_pressed"));
		}
		
		// The button bar starts hidden; a tap on the root view shows it.
		floatView(false);
	}
	
	/**
	 * 设置开始打开摄像头
	 */
	private void initVedioSurface(){
		// With more than one camera the switch button is set to INVISIBLE here; floatView(true)
		// shows it only while the camera is open.
		if(Camera.getNumberOfCameras() > 1 && switchCameraBtn != null){
			switchCameraBtn.setVisibility(View.INVISIBLE);
		}
		// Both surfaces are required; if either is missing, the call is hung up instead.
		if (localVideoSurfaceview != null && remoteVideoSurfaceview != null) {
			localVideoSurfaceview.setVisibility(View.VISIBLE);
			remoteVideoSurfaceview.setVisibility(View.VISIBLE);
			// The local preview starts at once, while the remote preview waits for
			// remoteCallBack.surfaceCreated.
			SipService.instance().startCameraPreview(localVideoSurfaceview);
			SurfaceHolder remoteHolder = remoteVideoSurfaceview.getHolder();
			remoteHolder.setKeepScreenOn(true);
			remoteHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			remoteHolder.setSizeFromLayout();
			remoteHolder.addCallback(remoteCallBack);
			localVideoSurfaceview.setZOrderOnTop(true);
			// first=true sets the view size without storing it; the MSG_ADJUST_SELFVIEW posted two
			// seconds later stores the size and reapplies it.
			adjustSelfSurfaceSize(localVideoSurfaceview, true);
			if(handler != null)
				handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 2000);
			adjustRomoteSurfaceSizeByOrientation();
			// The listener is assigned again on each resume, replacing the previous one.
			switchCameraBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After a switch the orientation is applied at once, and the local view is
					// resized two seconds later.
					SipService.instance().switchCamera();
					setCameraDisplayOrientation();
					if(handler != null)
						handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 2000);
				}
			});
			secCount = 0;
			if (handler != null) {
				// Each resume posts one more clock tick into the chain.
				handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
			}
		} else {
			logD("initVedioSurface surfaceview is null, hangup call");
			CallService.instance().hangupCall();
			b_active_finish = true;
		}
	}
	
	/**
	 * 是否有两个摄像头
	 */
	private boolean enableSwitchCamera(){		
		return Camera.getNumberOfCameras() > 1;
	}
	/**
	 * 显示或隐藏通话按钮
	 */
	private void floatView(boolean show) {
		adjustButtonGruopSize();
		if (show) {
			openCameraBtn.setVisibility(View.VISIBLE);
			openCameraBtn.setClickable(true);
			muteBtn.setVisibility(View.VISIBLE);
			if(isCameraOpen)
				speakerBtn.setVisibility(View.GONE);
			else
				speakerBtn.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			if(isCameraOpen && enableSwitchCamera())
				switchCameraBtn.setVisibility(View.VISIBLE);
			isShowBtns = true;
			if (handler != null) {
				handler.removeMessages(MSG_SHOW_BUTTON);
				handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON,5 * 1000);
			}
		} else {
			openCameraBtn.setVisibility(View.GONE);
			muteBtn.setVisibility(View.GONE);
			speakerBtn.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
			switchCameraBtn.setVisibility(View.INVISIBLE);
			isShowBtns = false;
		}
	}
	
	private void initControl() {
		// A tap on the root view toggles the button bar.
		allView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				floatView(!isShowBtns);
			}
		});
		openCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the camera back on is refused while the video format is 0, and toggles
				// made too fast are refused with a toast.
				if(!isCameraOpen && CallingData.getVideoformat() == 0){
					tipToast(getString(ResourceUtil.getIdByName(getApplication(), "string", "ip_vedio_netlow_cant_vedio")));
				}
				else if(OutCallUtil.isFastDoubleClick(3)){
					tipToast(getString(ResourceUtil.getIdByName(getApplication(), "string", "ip_vedio_frequently_change")));
				}
				else{
					// 关闭摄像头
					if (isCameraOpen) {
						// Closing stops the camera, mutes outgoing video and shrinks the local
						// view to 1x1 instead of hiding it.
						SipService.getService().stopCamera_();
						SipService.getService().setVideoMute(true);
						adjustSurfaceSize(localVideoSurfaceview, 1, 1);
						isCameraOpen = false;
						openCameraBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_camera"));
						logD("UpdateLocalCamera(0)");
					}
					// 打开摄像头
					else {
						// Opening unmutes video and cycles the local view's visibility. The view
						// is still 1x1, so MSG_ADJUST_SELFVIEW restores its size one second later.
						SipService.getService().setVideoMute(false);
						localVideoSurfaceview.setVisibility(View.INVISIBLE);
						localVideoSurfaceview.setVisibility(View.VISIBLE);
						isCameraOpen = true;
						openCameraBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_camera_pressed"));
						if(handler != null)
							handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 1000);
					}
				}
			}
		});
		
		muteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Uses the mute state held by CallService, not a local flag, to decide the
				// direction of the toggle.
				if (CallService.isMute()) {
					CallService.instance().makeMute(false);
					muteBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_mac"));
				} else {
					CallService.instance().makeMute(true);
					muteBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_mac_pressed"));
				}
			}
		});

		speakerBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Sets the audio mode before the speaker and then reads the speaker state again.
				// The icon changes only if the switch took effect; otherwise a failure toast is
				// shown.
				if (!SpeakerUtil.isSpeakerOpened(getBaseContext())) {
					CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
					if (SpeakerUtil.isSpeakerOpened(getBaseContext())) {
						speakerBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_speaker_pressed"));
					} else {
						tipToast(getString(ResourceUtil.getIdByName(getApplication(), "string", "butelconnect_open_speaker_fail")));
					}
				} else {
					CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
					if (!SpeakerUtil.isSpeakerOpened(getBaseContext())) {
						speakerBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_speaker"));
					} else {
						tipToast(getString(ResourceUtil.getIdByName(getApplication(), "string", "butelconnect_close_speaker_fail")));
					}
				}
			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				 // Shows the wait dialog and posts the fallback finish before hanging up; the
				 // normal disconnect handler removes that message.
				 openWaitDialog();
				 closeBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_end_pressed"));
				 logD("--挂断 视频电话 发送10秒自动挂断消息 --");
				 if(handler != null)
					  handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, IpCallActivity.AUTO_DISCONNECT_DELAYTIME);
				 CallService.instance().hangupCall();
				 b_active_finish = true;
			}
		});
	}
	
	/**
	 * Does nothing when no camera is open, and an out-of-range camera id falls back to
	 * CAMERA_FACING_BACK as the id. For example, a front camera at 270 with display rotation 90
	 * gives (270+90)%360 = 0, then 0; a back camera at 90 with rotation 0 gives 90.
	 */
	public void setCameraDisplayOrientation() {
		int cameraId = SipService.instance().getCameraType();
        android.hardware.Camera camera = SipService.instance().getCurOpenCamera();
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            	cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int rotation = getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
              case Surface.ROTATION_0:
        	  degrees = 0;
        	  break;
              case Surface.ROTATION_90:
        	   degrees = 90;
        	   break;
              case Surface.ROTATION_180:
        	   degrees = 180;
        	   break;
              case Surface.ROTATION_270:
        	  degrees = 270;
        	  break;
            }
            logD("degrees = " + degrees);
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            logD("result = " + result);
            // setDisplayOrientation is called only on Ice Cream Sandwich or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                camera.setDisplayOrientation(result);
            }
        }
	}
	
	/**
	 * Returns the video width for the format codes 2, 4, 8 and 16, with 352 for any other code.
	 * When the peer reports 90 or 270, the height is returned instead; for example, format 16 with
	 * remote 90 gives 360.
	 */
	private int getRorateW(int screen_orientation){
		int video_w = 352;
		int video_h = 288;
		switch(CallingData.getVideoformat()){
		case 2: 
			video_w = 176;
			video_h = 144;
			break;
		case 4:
			video_w = 320;
			video_h = 180;
			break;
		case 8: 
			video_w = 352;
			video_h = 288;
			break;
		case 16:  
			video_w = 640;
			video_h = 360;
			break;
		default:
			break;
	    }
		logD("getRorateW() vedio format case " +CallingData.getVideoformat());
		int remoteRotate = CallingData.getRemoterotate();
		logD("getRorateW() remoteRotate = " + remoteRotate);
		if (remoteRotate == 90 || remoteRotate == 270) {
			if(screen_orientation == 0){
				video_w = video_h;
			}else{
				video_w = video_h;
			}
		}
		return video_w;
	}
	
	/**
	 * Mirror of getRorateW for the height; for example, format 16 with remote 90 gives 640.
	 */
	private int getRorateH(int screen_orientation){
		int video_w = 352;
		int video_h = 288;
		switch(CallingData.getVideoformat()){
		case 2: 
			video_w = 176;
			video_h = 144;
			break;
		case 4:
				video_w = 320;
				video_h = 180;
				break;
		case 8: 
				video_w = 352;
				video_h = 288;
				break;
		case 16:  
				video_w = 640;
				video_h = 360;
				break;
		default:
			    break;
		}
		logD("getRorateH() vedio format case " +CallingData.getVideoformat());
		int remoteRotate = CallingData.getRemoterotate();
		logD("getRorateH() remoteRotate = " + remoteRotate);
		if (remoteRotate == 90 || remoteRotate == 270) {
			if(screen_orientation == 0){
				video_h = video_w;
			}
			else{
				video_h = video_w;
			}
		}
		return video_h;
	}
	
	/**
	 * Returns the screen-to-video scale along the screen's longer side, or 1 when either dimension
	 * is not positive. For example, 1920x1080 with format 16 and remote 0 gives 1920/640 = 3.0;
	 * float_w and float_h are only logged.
	 */
	private float getRatio(int w,int h,int screen_orientation){
		float float_w  = 1;
		float float_h  =  1;
		float ratio = 1;
		
		if(w > 0 && h > 0){
			float video_w = getRorateW(screen_orientation);
			float video_h = getRorateH(screen_orientation);
			logD("getRatio video_w = " + video_w + " video_h =" + video_h);
			float_w = w / video_w;
			logD("getRatio float_w=" + float_w);
			float_h = h / video_h;
			logD("getRatio float_h=" + float_h);
			if(w > h){
				ratio = w / video_w;
			}
			else{
				ratio = h / video_h;
			}
		}
		return ratio;
		
	}
	
	/**
	 * Returns the open camera's preview size, or null when there is no camera or no parameters.
	 */
	public Camera.Size getPreferredPreviewSize() {
		android.hardware.Camera camera = SipService.instance().getCurOpenCamera();
		Camera.Size size = null;
		if (camera != null) {
			android.hardware.Camera.Parameters para = camera.getParameters();
			if (para != null) {
				size = para.getPreviewSize();
				if (size != null) {
					logD("getPreviewSize width=" + size.width + " height"+ size.height);
				}
				else
					logD("getPreviewSize null");
			}
		}
		return size;
	}
	
	/**
	 * Returns a [width, height] list chosen by the shorter screen side and by whether the format
	 * is 2 or 8. add(index, value) inserts rather than replaces, so each new pair lands at
	 * positions 0 and 1 and pushes the default 250x188 behind it; only the first two entries are
	 * read.
	 */
	public ArrayList<Integer> getSelfPreviewSize(){
		ArrayList<Integer> size = new ArrayList<Integer>();
		size.add(0, 250);
		size.add(1, 188);
		boolean iscif;
		if(2 == CallingData.getVideoformat() || 8 == CallingData.getVideoformat())
			iscif = true;
		else
			iscif = false;
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		int real_w;
		if(w>h)
			real_w = h;
		else
			real_w = w;
		// For example, a 1080x1920 screen with format 16 gives 376x282. Sides that are not listed
		// fall to default, which sorts them below 480, between 480 and 1080, or 1080 and up.
		switch(real_w){
			case 480:
				if(iscif){
					size.add(0, 156);
					size.add(1, 128);
				}
				else{
					size.add(0,166);
					size.add(1, 125);
				}
				break;
			case 540:
			case 720:
			case 768:
				if(iscif){
					size.add(0, 234);
					size.add(1, 191);
				}
				else{
					size.add(0, 250);
					size.add(1, 188);
				}
				break;
			case 1080:
				if(iscif){
					size.add(0, 352);
					size.add(1, 288);
				}
				else{
					size.add(0, 376);
					size.add(1, 282);
				}
				break;
			case 1440:
				if(iscif){
					size.add(0, 468);
					size.add(1, 382);
				}
				else{
					size.add(0, 500);
					size.add(1, 376);
				}
				break;
			default:
				if(iscif){
					if(real_w < 480){
						size.add(0, 156);
						size.add(1, 128);
					}else if(real_w > 480 && real_w < 1080){
						size.add(0, 234);
						size.add(1, 191);
					}else{
						size.add(0, 352);
						size.add(1, 288);
					}
				}else{
					if(real_w < 480){
						size.add(0, 166);
						size.add(1, 125);
					}else if(real_w > 480 && real_w < 1080){
						size.add(0, 250);
						size.add(1, 188);
					}else{
						size.add(0, 376);
						size.add(1, 282);
					}
				}
				break;
		}
		logD("getSelfPreviewSize width=" + size.get(0) + " height=" + size.get(1));
		return size;
	}
	
	/**
	 * In landscape the remote view fills the screen height at 16:9, or at 9:16 when the peer
	 * reports 90 or 270, and is centred with margins. For example, on 1920x1080 with remote 90 the
	 * width is 1080*9/16 = 607 and each side margin is 1313/2 = 656. The ratio is only logged.
	 */
	private void adjustRomoteSurfaceSizeByOrientation(){
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		logD("ScreenWidth  = " + w + " ScreenHeight =" + h);
		RelativeLayout.LayoutParams params;
		int remoteRotate = CallingData.getRemoterotate();
		float ratio = 1;
		if (w > h) {
			ratio = getRatio(w, h, 0);
			if (remoteRotate == 0 || remoteRotate == 180) {
				remoteVideoHeight = h;
                remoteVideoWidth = h * 16 / 9;
			}
			else{
				remoteVideoHeight = h;
                remoteVideoWidth = h * 9 /16;
			}
			logD("ORIENTATION_LANDSCAPE view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight + " ratio =" + ratio);
			if (remoteVideoSurfaceview != null) {
				params = (RelativeLayout.LayoutParams) remoteVideoSurfaceview.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				params.leftMargin = -(remoteVideoWidth - w) / 2;
				params.rightMargin = -(remoteVideoWidth - w) / 2;
				params.topMargin = 0;
				params.bottomMargin = 0;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
		} else {
			// In portrait the remote view fills the width and the height is centred the same way;
			// for example, 1080x1920 with remote 0 gives a height of 607 and top and bottom
			// margins of 656.
			ratio = getRatio(w, h, 1);
			if (remoteRotate == 0 || remoteRotate == 180) {
				remoteVideoWidth = w;
				remoteVideoHeight = w * 9 / 16;
			}
			else{
				remoteVideoWidth = w;
				remoteVideoHeight = w * 16 /9;
			}
			logD("ORIENTATION_PORTIAT view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight + " ratio =" + ratio);
			if (remoteVideoSurfaceview != null) {
				params = (RelativeLayout.LayoutParams) remoteVideoSurfaceview.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				params.topMargin = -(remoteVideoHeight - h) / 2;
				params.bottomMargin = -(remoteVideoHeight - h) / 2;
				params.leftMargin = 0;
				params.rightMargin = 0;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
		}
	}
	
	/*
	 *调整sufaceview大小
	 */
	public void adjustSurfaceSize(SurfaceView surfaceview,int w,int h){
		logD("adjustSurfaceSize   w = "+ w + " h =" +h);
		int mlocalVideoHight = 1;
		int mlocalVideoWidth = 1;
		if(h > 1)
			mlocalVideoHight = h;
		if(w > 1)
			mlocalVideoWidth = w;
		if(surfaceview != null){
			ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
			params.width = mlocalVideoWidth;
			params.height = mlocalVideoHight;
			surfaceview.setLayoutParams(params);
		}
		logD("adjustSurfaceSize end");
	}
	
	/**
	 *根据屏幕尺寸调整本地摄像头界面大小
	 */
	public void adjustSelfSurfaceSize(SurfaceView surfaceview,boolean first){
		int w = CommonUtil.getScreenWidth(getBaseContext()) ;
		int h = CommonUtil.getScreenHeight(getBaseContext());
		ArrayList<Integer> size = getSelfPreviewSize();
		int mlocalVideoHight = 1;
		int mlocalVideoWidth = 1;
		logD("adjustSelfSurfaceSize   w = "+ w + " h =" +h);
		if(w > h){
			if(surfaceview != null){
				ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
				mlocalVideoHight = size.get(1);
				mlocalVideoWidth = size.get(0);
				params.width = mlocalVideoWidth;
				params.height = mlocalVideoHight;
				surfaceview.setLayoutParams(params);
				if(!first){
					localVideoWidth = mlocalVideoWidth;
					localVideoHeight = mlocalVideoHight;
				}
				logD("w>h   w = "+ localVideoWidth + " h =" +localVideoHeight);
			}
		}
		else{
			if(surfaceview != null){
				ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
				mlocalVideoWidth = size.get(0);
				mlocalVideoHight = size.get(1);
				params.width = mlocalVideoWidth;
				params.height = mlocalVideoHight;
				surfaceview.setLayoutParams(params);
				if(!first){
					localVideoWidth = mlocalVideoWidth;
					localVideoHeight = mlocalVideoHight;
				}
				logD("w<h   w = "+ localVideoWidth + " h =" +localVideoHeight);
			}
		}
		logD("adjustSelfSurfaceSize end");
	}
	
	/**
	 * Gives the remote view a 4:3 size on the screen height or width and the local view a fixed
	 * 320x240 or 176x144. For example, 1280x720 gives a remote view of 960x720 and a local view of
	 * 320x240. A square screen matches neither branch, and keep-screen-on is set in every case.
	 */
	private void adjustSurfaceSizeByOrientation() {
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());

		ViewGroup.LayoutParams params;
		if (w > h) {
			remoteVideoHeight = h;
            remoteVideoWidth = h * 4 /3;
			logD("ORIENTATION_LANDSCAPE view_w = " + remoteVideoWidth+ " view_h =" + remoteVideoHeight);
			if (remoteVideoSurfaceview != null) {
				params = remoteVideoSurfaceview.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
			if (localVideoSurfaceview != null) {
				params = localVideoSurfaceview.getLayoutParams();
				if (h >= 480) {
					localVideoHeight = 240;
					localVideoWidth = 320;
				} else {
					localVideoHeight = 144;
					localVideoWidth = 176;
				}
				params.width = localVideoWidth;
				params.height = localVideoHeight;
				localVideoSurfaceview.setLayoutParams(params);
			}
		} else if (h > w) {
			remoteVideoWidth = w;
            remoteVideoHeight = w  * 3 / 4;
			logD("ORIENTATION_PORTIAT view_w = " + remoteVideoWidth+ " view_h =" + remoteVideoHeight);
			if (remoteVideoSurfaceview != null) {
				params = remoteVideoSurfaceview.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
			if (localVideoSurfaceview != null) {
				params = localVideoSurfaceview.getLayoutParams();
				if (w >= 480) {
					localVideoWidth = 320;
					localVideoHeight = 240;
				} else {
					localVideoWidth = 176;
					localVideoHeight = 144;
				}
				params.width = localVideoWidth;
				params.height = localVideoHeight;
				localVideoSurfaceview.setLayoutParams(params);
			}
		}
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		mParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(mParams.flags,mParams.flags);
	}
	
	
	/**
	 * In landscape the button bar is inset to about the width of a square; for example, 1920x1080
	 * gives (1920-1080)/2 + 20 = 440 px on each side. In portrait the margin is 20 px.
	 */
	private void adjustButtonGruopSize(){
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		if (w > h) {
			logD("横屏");
			int margin = (w - h) / 2 + 20;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonGroup.getLayoutParams();
			params.leftMargin = margin;
			params.rightMargin = margin;
			buttonGroup.setLayoutParams(params);
		} else {
			logD("竖屏");
			int margin = 20;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonGroup.getLayoutParams();
			params.leftMargin = margin;
			params.rightMargin = margin;
			buttonGroup.setLayoutParams(params);
		} 	
	}
	
	/**
	 * Requests the orientation for 0, 180, 90 or 270 only when it differs from the current
	 * request, so repeated sensor readings do not ask again; any other degree changes nothing.
	 */
	private void setScreenOrientation(int degree){
		int curr_orientation = getRequestedOrientation();
		if (degree == 0 && (curr_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
			// 向左或向右手机旋转90度
			logD("横屏 向左或向右 degree："+degree);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
		}
		if (degree == 180 && (curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
			// 向左或向右手机旋转90度
			logD("横屏 向左或向右 degree："+degree);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//横屏
		}
		if (degree == 90 && (curr_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			// 向上或向下手机旋转90度
			logD("竖屏 向上或向下degree："+degree);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		}
		if (degree == 270 && (curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
			// 向上或向下手机旋转90度
			logD("竖屏 向上或向下degree："+degree);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);//竖屏
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		logD("onConfigurationChanged");
		// Hides any volume overlay before laying out again for the new orientation.
		endVolumeTip();
		adjustLocalView(newConfig.orientation);
	}
	
	/*
	 * 适应横竖屏时的surface view大小
	 */
	private void adjustLocalView(int screen_orientation){
		// 处理屏幕方向的切换
		if (screen_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 设置本地摄像头的宽高
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoSurfaceview.getLayoutParams();
			logD("ORIENTATION_LANDSCAPE localVideoHight"+ localVideoHeight);
			logD("ORIENTATION_LANDSCAPE localVideoWidth"+ localVideoWidth);
			if(isCameraOpen){
				params.height = localVideoHeight;
				params.width = localVideoWidth;
			}
			else{
				params.height = 1;
				params.width = 1;
			}
			localVideoSurfaceview.setLayoutParams(params);
			localVideoSurfaceview.setZOrderOnTop(true);
			setCameraDisplayOrientation();
			adjustRomoteSurfaceSizeByOrientation();
			adjustButtonGruopSize();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoSurfaceview.getLayoutParams();
			logD("2 width"+localVideoHeight);
			logD("2 height"+localVideoWidth);
			if(isCameraOpen){
				params.height = localVideoWidth;
				params.width = localVideoHeight;
			}
			else{
				params.height = 1;
				params.width = 1;
			}
			localVideoSurfaceview.setLayoutParams(params);
			localVideoSurfaceview.setZOrderOnTop(true);
			setCameraDisplayOrientation();
			adjustRomoteSurfaceSizeByOrientation();
			adjustButtonGruopSize();
		}	
	}

	@Override
	public void handleSipEventNewCall(Intent intent) {
		
	}

	@Override
	public void handleSipEventInprogress(Intent intent) {
		
	}

	@Override
	public void handleSipEventRinging(Intent intent) {
		
	}

	@Override
	public void handleSipEventConnected(Intent intent) {
		closeWaitDialog();
	}

	@Override
	public void handleSipEventDisconnected(Intent intent) {
		// The fallback finish and the clock are cancelled first, so neither runs after the real
		// disconnect.
		if(handler != null){
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
		}
		// The reason defaults to -1 when the event has no reason extra.
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		CallingData.setDisconnectReason(reason);
		logD("in video call handleSipEventDisconnected reason=" + reason);
		CallingData.setEndtime(System.currentTimeMillis());
		OutCallUtil.insertCallRecord(true);
		 closeWaitDialog();
		b_active_finish = true;
    	unregisterSensorListener();
		// finish() only schedules teardown, so the status reset after it still runs now, and
		// onDestroy later resets CallingData again.
		finish();
		CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
		CallingData.reset(true);
	   IpCallActivity.callPageInRunning= false;
	}

	@Override
	public void handleSipEventFristIFrame(Intent intent) {
		// The first video frame hides the placeholder image and toasts the negotiated format.
		if (remoteVideoSurfaceview != null) {
			if(initbgImg != null)
				initbgImg.setVisibility(View.GONE);
		}
		 logD("handleSipEventFristIFrame");
		 showTipVideoFormat();
	}
    
	/**
	 * Shows a toast only for format codes 2, 4, 8 and 16; any other code shows nothing.
	 */
	private void showTipVideoFormat(){
		switch(CallingData.getVideoformat()){
		case 2: 
			tipToast("视频格式QCIF");
			break;
		case 4:
			tipToast("视频格式QVGA");
			break;
		case 8: 
			tipToast("视频格式CIF");
			break;
		case 16:  
			tipToast("视频格式VGA");
			break;
		default:
			break;
	    }
	}
	
	/**
	 * Every button and the cancel path null this field, so onStop and MSG_CANCLE_INVITE_DIALOG act
	 * only on a dialog still open.
	 */
	private CommonDialog inviteDialog = null;
	/**
	 * Accepting sends acceptUpdate; rejecting or cancelling the dialog sends rejectUpdate.
	 */
	private void InviteDialog(){//通话中远端 请求接收视频时弹出该Dialog由用户选择是否接受视频通话
		inviteDialog = new CommonDialog(this, getLocalClassName(),100);
		inviteDialog.setTitle("视频邀请");
		inviteDialog.setMessage("对方邀请与你进行视频通话");
		inviteDialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
				
				@Override
				public void onBtnClicked() {
					CallService.instance().acceptUpdate();
					inviteDialog = null;
				}
			},
				"同意");
			inviteDialog.setCancleButton(new CommonDialog.BtnClickedListener() {
				
				@Override
				public void onBtnClicked() {
					CallService.instance().rejectUpdate();
					inviteDialog = null;
				}
			},
					"拒绝");
			inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CallService.instance().rejectUpdate();
					inviteDialog = null;
				}
			});
			inviteDialog.showDialog();
	}
	@Override
	public void handleSipEventReinvite(Intent intent) {
	}

	@Override
	public void handleSipEventNetQosNotify(Intent intent) {
		// Quality codes 1 to 4 each show a toast; any other code is ignored.
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		if(reason == 1)
			tipToast("当前网络质量：好");
		else if(reason == 2)
			tipToast("当前网络质量：良");
		else if(reason == 3)
			tipToast("当前网络质量：差");
		else if(reason == 4)
			tipToast("当前网络质量：很差");
		
	}

	private void tipToast(String txt){
		// Null or empty text shows no toast.
		if(!TextUtils.isEmpty(txt)){
			Toast.makeText(getBaseContext(), txt, Toast.LENGTH_SHORT).show();
			logD("toast show:"+ txt);
		}
	}
	
	private CommonWaitDialog waitDialog = null;
	/**
	 * Stops the animation and drops the reference, so the open methods build a new dialog each
	 * time.
	 */
	private void closeWaitDialog(){
		if(waitDialog != null){
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	
	private void openWaitDialog(){
		// Any earlier wait dialog is closed first, so the new one always replaces it.
		closeWaitDialog();
		if(waitDialog == null){
			waitDialog = new CommonWaitDialog(this,"请稍等...");
			waitDialog.startAnimation();
		}
	}
	
	private void openInvateWaitDialog(){
		closeWaitDialog();
		if(waitDialog == null){
			waitDialog = new CommonWaitDialog(this,"正在等待对方接受视频通话邀请...");
			waitDialog.startAnimation();
		}
	}
	
	@Override
	public void handleHeadsetPlug(Intent intent) {
   		   logD("into headsetreceiver!");
   		   String action = intent.getAction();
		   if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			    // A state of 1 (plugged in) turns the speaker off and uses communication mode; any
			    // other state turns the speaker on and uses normal mode.
			    if (intent.getIntExtra("state",0)==1) {
			    	logD("this is headphone plugged");
			    	if (SpeakerUtil.isSpeakerOpened(getBaseContext())) {//插入耳机时关闭免提
						SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
					}
			    	CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
			    } else {
			    	logD("this is headphone unplugged");
   				    if (!SpeakerUtil.isSpeakerOpened(getBaseContext())) {//拔出耳机时打开免提
						SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
					}
   				    CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
			    }
		    } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
		    	logD("Intent.ACTION_MEDIA_BUTTON  2222");
		    }
	}

	@Override
	public void handleSipEventAddVideoFail(Intent intent) {
		// Re-enables the camera button after a failed media switch.
		closeWaitDialog();
		tipToast("切换媒体请求失败,请重试");
		openCameraBtn.setClickable(true);
	}

	@Override
	public void handleSipEventStartCameraPreview(Intent intent) {
		setCameraDisplayOrientation();
	}
	
	@Override
	public void handleMakeCallEnd(Intent intent) {
		
	}
	/**
	 * All log helpers tag their output with the current SIP id from CallManageService.
	 */
	private void logBegin(String msg) {
		SipCallLog.begin(getSipId(), msg);
	}
	
	private void logEnd(String msg) {
		SipCallLog.end(getSipId(), msg);
	}
	
	private static void logD(String msg) {
		SipCallLog.d(getSipId(), msg);
	}
	
	private static void logE(String msg, Throwable e) {
		SipCallLog.e(getSipId(), msg, e);
	}
		
	private static String getSipId() {
		return CallManageService.getSipId();
	}

	@Override
	public void handleResetCamera(Intent intent) {
		//0表示关闭摄像头
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		// Reason 0 closes the local camera view; the orientation refresh is posted for every
		// reason.
		if(reason == 0){
			tipToast("网络不给力，已关闭摄像头");
			adjustSurfaceSize(localVideoSurfaceview, 1, 1);
			isCameraOpen = false;
			openCameraBtn.setImageResource(ResourceUtil.getIdByName(getApplication(), "drawable", "butelconnect_connected_op_camera"));
		}
		if(handler != null)
			handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
		// The reason becomes the new video format unless the format is already 0. A reset with
		// reason 0 therefore sets the format to 0, and the camera button then refuses to reopen
		// the camera.
		if(CallingData.getVideoformat() != 0){
			logD("handleResetCamera setVideoformat " + reason);
			CallingData.setVideoformat(reason);
		}
	}

	@Override
	public void handleNetWorkInvalid(Intent intent) {
		// Marks the call as ended by this screen, hangs up and closes without writing a call
		// record.
		isFinished = true;
		b_active_finish = true;
		openWaitDialog();
		endVolumeTip();
		CallService.instance().hangupCall();
		tipToast("网络异常,请检查网络后重试");
		unregisterSensorListener();
		finish();
	}
	
	@Override
	public void handleRemoteCameraStatus(Intent intent) {
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		LogUtil.d("---RemoteCameraStatus reason="+reason);
		// 1 hides the placeholder; 0 (camera closed) and 2 (switched to audio) show it with a
		// toast; other values change nothing.
		if(reason == 1){
			initbgImg.setVisibility(View.INVISIBLE);
		}else if(reason == 0 || reason == 2){
			initbgImg.setVisibility(View.VISIBLE);
			if(reason == 0)
				tipToast("对方已关闭摄像头");
			else
				tipToast("对方自适应调节为音频");
		}
	}
	
	@Override
	public void handleSipEventRemoteRotate(Intent intent) {
		int rotate = intent.getIntExtra("sip.event.args.reason", -1);
		// The peer's rotation is stored before the remote view is resized, because the sizing
		// reads it from CallingData.
		CallingData.setRemoterotate(rotate);
		logD("handleSipEventRemoteRotate rotate= "+rotate);
		adjustRomoteSurfaceSizeByOrientation();
	}
	
	@Override
	public void handleDoTransAutoAdjust(Intent intent) {
		tipToast("---Do Trans Auto Adjust");
	}
	
	/**
	 * Ties the remote preview to the life of the remote surface: it starts when the surface is
	 * created and stops when it is destroyed. Exceptions are logged and not rethrown.
	 */
	public class CameraCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logD("视频通话 对方视频显示SurfaceView回调 startRemotePreview() ...");
			try {
				SipService.instance().startRemotePreview(remoteVideoSurfaceview);
			} catch (RuntimeException e) {
				logE("视频通话 打开视频预览异常:", e);
            } catch (Exception e) {
            	logE("视频通话 打开视频预览异常:", e);
            }
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder,
				int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			logD("视频通话 对方视频显示SurfaceView回调 stopRemotePreview() ...");
			try {
				SipService.instance().stopRemotePreview();
			} catch (RuntimeException e) {
				logE("视频通话  关闭视频预览异常:",e);
            } catch (Exception e) {
              logE("视频通话  关闭视频预览异常:", e);
            }
		}
	}
	
	/**
	 * Reads the accelerometer, and proximity events if any reach it. Proximity values below
	 * IpCallActivity.LEVEL_CLOSE_SCREEN swap the normal wake lock for the screen-off wake lock;
	 * they are ignored once onDestroy has nulled mSystemManager.
	 */
	private SensorEventListener proxiListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				int maxfactor = getMaxDimenFactor(x, y, z);
				switch (maxfactor) {
				case 0:
					// Positive x maps to 0 and negative x to 180. An exact 0, or a reading where z
					// dominates, keeps the previous degree.
					if (x > 0) {
						rorate_degree = 0;
					}
					if (x < 0) {
						rorate_degree = 180;
					}
					break;
				case 1:
					if (y > 0) {
						rorate_degree = 90;
					}
					if (y < 0) {
						rorate_degree = 270;
					}
					break;
				default:
					break;
				}
				count++;
				logD("count：" + count);
				// Applies only every third reading (counts 3, 6, 9 and so on). The local rotation
				// always goes to SIP and CallingData, but the screen orientation and UI rotation
				// change only once the peer's rotation is known, that is, not negative.
				if (count % 3 == 0) {
					SipService.instance().setLocalRotate(rorate_degree);
					logD(" run  count：" + count);
					CallingData.setLocalrotate(rorate_degree);
					int remoteRotate = CallingData.getRemoterotate();
					// 如果对方旋转角度消息已经接受回来
					if (remoteRotate >= 0) {
						// 则更新己方界面的旋转
						setScreenOrientation(rorate_degree);
						SipService.instance().setLocalUIRotate(rorate_degree);
					}
				}
			} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (mSystemManager == null)
					return;
				float value = event.values[0];
				logD("Sensor.TYPE_PROXIMITY value:" + value);
				if (value < IpCallActivity.LEVEL_CLOSE_SCREEN) {
					mSystemManager.releaseWakeLock();
					mSystemManager.acquireScreenOffWakeLock();
				} else {
					mSystemManager.releaseScreenOffWakeLock();
					mSystemManager.acquireWakeLock();
				}
			}
		}
	};

	/**
	 * State of the drag-to-adjust-volume gesture, shared by onTouch, onKeyDown and endVolumeTip.
	 */
	private View volumnView = null;
	private int movingVolumeStatus = 0;
	private int currentVolume = 0;
	private int movedVolume = 0;
	private int down_y = 0;
	private int down_x = 0;
	private TextView volumePgTv = null;
	private int maxCallVolume = 0;
	/**
	 * The full volume range spans this many drag pixels; onCreate derives stepPerVolume from it.
	 */
	private static final int MAX_VOLUME_Y = 400; //max 400 pixel to adjust
	/**
	 * Replaced in onCreate by 400 divided by the device's maximum call volume.
	 */
	private int stepPerVolume = 80;
	/**
	 * Part of a step, in percent points, carried from one gesture to the next through lastVolumeY.
	 */
	private int lastVolumePoint = 0;
	private int lastVolumeY = 0;
	private int lastDistance = 0;
	private static final int MIN_Y_MOVING = 8;
	/**
	 * Pixels per percent point when converting between drag distance and the shown fraction.
	 */
	private static final int VOLUME_Y_PERCENT = 4;
	/**
	 * The last shown percentage; it gates further travel at 0 and 100.
	 */
	private int volumePer = 0;
	private boolean startMovingVol = false;

}
