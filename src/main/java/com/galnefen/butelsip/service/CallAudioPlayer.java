/*
 * Process-wide front end to AudioPlayerService. bindPlayAudioSvc binds with auto-create, and once
 * the connection callback fires this object holds the service instance. The play, ring, mode and
 * listener calls are then forwarded to it. Until that callback, or after unbindPlayAudioSvc, each
 * forwarding method does nothing, so calls only take effect after a completed bind.
 */
package com.galnefen.butelsip.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.galnefen.butelconnect.utils.LogUtil;

public class CallAudioPlayer {
     
	 private  static CallAudioPlayer ringplayer = null;
	 private AudioPlayerService playersvc = null;
	 
	 /**
	  * Set only when bindService reports success, so after a failed bind a later bindPlayAudioSvc
	  * call tries again.
	  */
	 private boolean isBind = false;
	 
	 private ServiceConnection conn = new ServiceConnection() {  
	        
	     
	        //重写ServiceConnection接口中的两个方法  
	        @Override  
	        public void onServiceConnected(ComponentName name, IBinder service) {  
	        	LogUtil.d("ServiceConnection onServiceConnected");	
	           // Takes the instance from the service's static reference rather than from the
	           // binder argument.
	           playersvc = AudioPlayerService.getService();
	        }  
	  
	        @Override  
	        public void onServiceDisconnected(ComponentName name) {  
	        	LogUtil.d("ServiceConnection onServiceDisconnected");	
	        	if (playersvc != null) {
	     	       // This callback runs only when the bound service is lost unexpectedly. It stops
	     	       // any playing audio and drops the reference so the forwarding methods become
	     	       // no-ops.
	     	       playersvc.release();
	     	       playersvc = null;
	     	    }
	        }  
	    };  
	     
	public static CallAudioPlayer getInstance()
	{
	  	               
		if(ringplayer==null){
			
			ringplayer=new CallAudioPlayer();
			
		}
		
		return ringplayer;	
	}
	
	public void bindPlayAudioSvc(Context context)
	{
		LogUtil.d("");
		if(!isBind){
			 
			 Intent intent = new Intent(context, AudioPlayerService.class);  
			    //开启服务并帮顶服务
			 boolean ret =context.bindService(intent, conn, Context.BIND_AUTO_CREATE);  
			    if(!ret){
			    	LogUtil.d("bind paly audio service failed!!!");
			    }else{
			    	LogUtil.d("bind paly audio service ok.");		    	
			        isBind=true;	    	
			    }
		}		
	}
	
	public void unbindPlayAudioSvc(Context context)
	{
		LogUtil.d("");
		if(isBind)
		{
		  LogUtil.d("unbind play audio service");		  
		  if(conn!=null)
		    context.unbindService(conn);
		  isBind=false;
		  // Cleared here because a deliberate unbind does not trigger onServiceDisconnected.
		  playersvc = null;
		}
	}
	
	 /**
     * 设置音频播放模式 
	 * 
	 * @param mode
	 *            音频播放模式 （一般语音通话为AudioManager.MODE_IN_COMMUNICATION）
     *           
     */
	public void setAudioMode(int mode) {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("set audio mode");
			playersvc.setAudioMode(mode);
		}

	}
    
	 /**
	   * 开始播放
	   *@param uri
	   *      播放音频的路径
	   *@param callType
	   *      呼叫类型
	   */
	public void startPlay(Uri uri,int callType) {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("start play...");
			// The URI is stored first because the service's startPlay reads it to create its
			// player.
			playersvc.setRingtone(uri);
			playersvc.startPlay(callType);
		}
	}

	 /**
	   * 停止播放
	   * 
	   */
	public void stopPlay() {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("stop play...");
			playersvc.stopPlay();
			playersvc.removeCompletionListener();
		}
	}
    
	 /**
	   * 开始铃音
	   *@param uri
	   *      播放铃音的路径
	   */
	public void  startRing(Uri uri)
	{
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("start ring...");
			playersvc.startRing(uri);
		}
	}
	

	 /**
	   * 设置播放结束回调接口
	   *@param listener
	   *      回调函数
	   */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("setOnCompletionListener"); 
			playersvc.setOnCompletionListener(listener);
		}
	}


}
