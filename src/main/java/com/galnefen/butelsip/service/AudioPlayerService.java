/*
 * Plays call audio and the incoming ring as a bound service. A caller sets a URI with setRingtone,
 * then startPlay builds a MediaPlayer, switches the system audio mode and plays it. startRing
 * plays a system ringtone and/or vibrates, depending on the ringer settings. Both paths save the
 * prior audio mode in audioMode, and stopPlay undoes whichever is active and restores that mode
 * once. startPlay, startRing and stopPlay share one lock, so a stop cannot interleave with a
 * start.
 */
package com.galnefen.butelsip.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import com.galnefen.butelconnect.constant.CommonConstant;
import com.galnefen.butelconnect.utils.LogUtil;

/**
 * 
 * 文件描述：自定义音频播放服务
 *
 */
public class AudioPlayerService extends Service {

	private MediaPlayer mMediaPlayer;

	private MyBinder mBinder = new MyBinder();

	private Ringtone ringtone = null;
	private boolean isStart = false;
	private Uri audioUri = null;

	/**
	 * System audio mode saved before this service changes it; -1 means there is nothing to
	 * restore. Each restore in stopPlay sets it back to -1, so the mode is put back only once.
	 */
	private int audioMode = -1;
	
	private Vibrator vibrator = null;
	/**
	 * True after startRing with a non-null URI, even when the ringer mode led to neither sound nor
	 * vibration, so stopPlay still runs the ring cleanup.
	 */
	private boolean isRing = false;
	private Object lock = new Object();
	
	/**
	 * When set, startPlay plays the clip once and reports completion here; when null, playback
	 * loops until stopPlay.
	 */
	private MediaPlayer.OnCompletionListener mlistener = null;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getService returns null while no service exists.
	 */
	private static AudioPlayerService apService=null;

	public class MyBinder extends Binder {
		public AudioPlayerService getService()
		{
			return AudioPlayerService.this;
		}
	}

	/**
	 * 绑定服务回调
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d("onBind");
		return mBinder;
	}
	
	public static AudioPlayerService getService()
	{
		return apService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("onCreate()");
		apService=this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.d("onStart() startid:"+startId);
	}

	/**
	 * 销毁服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy()");
		stopPlay();
		apService = null;
	}

	/**
	 * 设置音频播放模式
	 * 
	 * @param mode
	 *            音频播放模式 （一般语音通话为AudioManager.MODE_IN_COMMUNICATION）
	 */
	public void setAudioMode(int mode) {
		// Only these four modes reach the AudioManager; any other value is logged and ignored.
		if(mode== AudioManager.MODE_NORMAL 
				|| mode== AudioManager.MODE_RINGTONE
				|| mode== AudioManager.MODE_IN_CALL
				|| mode== CommonConstant.AUDIO_MODE_IN_COMMUNICATION){
		   LogUtil.d("set mode:"+mode);
		   AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		   audioManager.setMode(mode);
		}else{
			LogUtil.d("invalid audio mode:"+ mode);
		}
	}

	/**
	 * 开始播放
	 * 
	 * @param callType
	 *            呼叫类型 （101为视频呼叫，102为音频呼叫）
	 */
	public void startPlay(int callType) {
		synchronized (lock) {
			LogUtil.d("start play");
			// A player is created only when a URI was set. MediaPlayer.create returns null when
			// the source cannot be prepared, and then the mode switch and start below are skipped.
			if(audioUri!=null){
			  mMediaPlayer = MediaPlayer.create(getApplicationContext(), audioUri);
			}
			if (mMediaPlayer != null) {
				AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				audioMode=audioManager.getMode();
				LogUtil.d("system audio mode："+ audioMode);               
                // One device model is always kept in normal mode, whatever the call type.
                if(!Build.MODEL.equalsIgnoreCase("ZTE U930HD")) //中兴U930HD始终使用普通模式
                {
                    // A voice call (101) plays in in-call mode; video calls and any other type use
                    // normal mode.
                    if(callType==101)
					        audioManager.setMode(AudioManager.MODE_IN_CALL);
					else if(callType==102){
							audioManager.setMode(AudioManager.MODE_NORMAL);
					}
					else{
					        audioManager.setMode(AudioManager.MODE_NORMAL);
					}
                }
                else{
							audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                     
				if(mlistener!=null){
					mMediaPlayer.setOnCompletionListener(mlistener);
					mMediaPlayer.setLooping(false);
			    }else
			      mMediaPlayer.setLooping(true);
			    mMediaPlayer.start();
			    isStart=true;
		    }
		    LogUtil.d("end play");
		}
	}

	/**
	 * 停止播放音频
	 * 
	 */
	public void stopPlay() {
		synchronized (lock) {
			LogUtil.d("stop play");
			// Drops the stored completion listener when a player exists, so the next startPlay
			// loops unless a listener is set again.
			removeCompletionListener();
			if(isRing){
				if (ringtone != null && ringtone.isPlaying()) {
					ringtone.stop();
					ringtone = null;
				}
				if(vibrator!=null){
					vibrator.cancel();
					vibrator = null;
				}
				if (audioMode != -1) {
					LogUtil.d("ring,还原系统audioMode："+ audioMode);
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(audioMode);
					audioMode = -1;
				}
				isRing=false;
			}
			if (isStart) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					}
					// The field is nulled after release so that a later startPlay builds a fresh
					// player.
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				if (audioMode != -1) {
					LogUtil.d("play,还原系统audioMode："+ audioMode);
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(audioMode);
					audioMode = -1;
				}
				isStart=false;
			}
			LogUtil.d("end stop");
		}
	}

	/**
	 * 设置播放铃音路径
	 * 
	 * @param uri
	 *            播放资源路径
	 */
	public void setRingtone(Uri uri) {
		 audioUri=uri;
	}

	/**
	 * Stops and releases the player only if it is currently playing; unlike stopPlay, it leaves
	 * the audio mode unchanged.
	 */
	public void release(){
		removeCompletionListener();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		isStart=false;
	}
	
	/**
	 * 开始铃音
	 *@param ringUri
	 *           音频播放的路径
	 */
	public void startRing(Uri ringUri) {
		synchronized (lock) {
			LogUtil.d("start ring");
			if (ringUri != null) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				ringtone = RingtoneManager.getRingtone(this, ringUri);

				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				int vibratorSetR=audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				boolean bVibrateRing=audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
				LogUtil.d("ringerMode:"+ringerMode+" | vibratorSetR:"+vibratorSetR+" | bVibrateRing:"+bVibrateRing);

				// In normal ringer mode the current audio mode is saved, ringtone mode is set and
				// the ringtone plays. In vibrate mode only vibration starts, and bVibrateRing is
				// cleared so the block below does not start it a second time. In other modes, such
				// as silent, vibration depends only on shouldVibrate.
				if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					audioMode = audioManager.getMode();
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					ringtone.play();
				} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {					
					// Durations in milliseconds, starting with an off period: buzz 400, pause 100,
					// buzz 400, pause 100, a 1000 ms cycle. Repeat index 0 loops the pattern from
					// the start until stopPlay calls cancel.
					long[] pattern = { 0, 400, 100, 400, 100 };
					vibrator.vibrate(pattern, 0);
					bVibrateRing=false;					
				}
				if(bVibrateRing){
					long[] pattern = { 0, 400, 100, 400, 100 };				
					vibrator.vibrate(pattern, 0);
				}
                isRing=true;
				LogUtil.d("end ring");

			}
		}
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		// A null listener is ignored, so this cannot clear one; removeCompletionListener does
		// that.
		if(listener!=null)
		    mlistener=listener;
	}
	
	public void removeCompletionListener(){
		if(mMediaPlayer !=null)
		 mlistener=null;
	}

}
