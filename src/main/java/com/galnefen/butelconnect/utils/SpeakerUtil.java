/*
 * Controls the device's call audio through AudioManager: speakerphone on and off, voice-call
 * volume and headset detection. Every volume method works on STREAM_VOICE_CALL. setSpeakerOnOrOff
 * and getAndSaveCurrVolume share the static currVolume: switching the speaker on raises the volume
 * to maximum, and switching it off restores the saved level. The call engine's echo cancellation
 * is turned on or off to match the speakerphone state.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.valmezo.baseservice.CallService;

public class SpeakerUtil 
{
	/**
	 * Android 2.3.5版本系统对应的SDK版本号
	 */
	private static final int ANDROID_SDK_2_3_5_INT = 10;

	/**
	 * Voice-call volume to restore when the speaker goes off; 0 until something saves it.
	 */
	private static int currVolume;
	
	/**
	 * 判断扬声器是否开启
	 * 
	 * @return true is open , otherwise is false
	 */
	public static boolean isSpeakerOpened(Context context)
	{	
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean isSpeakerOn = false;
		if(audioManager != null)
		{
			isSpeakerOn = audioManager.isSpeakerphoneOn();	
		}
		
		return isSpeakerOn;
	}
	
	/**
	 * 保存当前系统音量，并返回保存后的值
	 * 
	 * @param context
	 */
	public static int getAndSaveCurrVolume(Context context)
	{
		currVolume = getCurrentVolume(context);
		return currVolume;
	}
	
	/**
	 * 获取当前系统音量
	 * 
	 * @param context
	 */
	public static int getCurrentVolume(Context context)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	/**
	 * 设置扬声器开启或关闭
	 * 
	 * @param context
	 * @param isSpeakerOn 是否开启扬声器
	 */
	public static void setSpeakerOnOrOff(Context context , boolean isSpeakerOn)
	{
		try{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			int androidSdkInt = Build.VERSION.SDK_INT;
			// Only on SDK level 10 is the audio mode first forced to MODE_IN_CALL before the
			// speaker is changed.
			if(androidSdkInt == ANDROID_SDK_2_3_5_INT)
			{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}

			if(audioManager != null)
			{
				if(isSpeakerOn){
					// Saved only when the speaker is off, so a second switch-on keeps the user's volume.
					if(!audioManager.isSpeakerphoneOn()){
						currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					}
					audioManager.setSpeakerphoneOn(true);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
					// Echo cancellation follows the state AudioManager reports after the change,
					// not the requested one, so it is left alone if the switch did not take.
					if(audioManager.isSpeakerphoneOn()){
						CallService.instance().enableAEC(true);
					}
				}
				// Switching off only acts when the speaker is on, so a repeated off call does not
				// overwrite the volume with currVolume.
				if(!isSpeakerOn && audioManager.isSpeakerphoneOn()){
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
					if(!audioManager.isSpeakerphoneOn()){
						CallService.instance().enableAEC(false);
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	public static void setCallVolume(Context context , boolean isUp ){

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null){
			if(isUp){
				// Moves the volume one step and shows the system volume panel, unlike the silent
				// set below.
				audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager
						.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
			}else{
				audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager
						.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);	
			}
		}
	}

	
	public static void setCallVolume(Context context , int volume  ){

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null){
			// Flag 0 sets the level without showing any volume UI; the value is passed through
			// without range checks.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume,0);
		}
	}

	/**
	 * 判断耳机是否插入
	 * @param mcontext 上下文
	 * @return 是否插入
	 */
	public static boolean isHeadsetOn(Context mcontext ){

		boolean isOn = false;
		AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null ){
			isOn = audioManager.isWiredHeadsetOn();
		}
		return isOn;

	}


	/**
	 * 通话最大音量
	 * @param context 上下文
	 * @return 最大音量
	 */
	public static  int  getMaxCallVolume(Context context){
			// Returns 0 when no AudioManager is available.
			int maxVolume = 0;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null ){
					maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			}
			return maxVolume;
	}

}
