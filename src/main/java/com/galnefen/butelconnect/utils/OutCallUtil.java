/*
 * Starts outgoing calls and holds the small helpers used around a call: a click throttle, a status
 * broadcast, a call-record write and the in-call notification. makeNormalCall runs its checks in a
 * fixed order and returns a RockEventArgs whose first value is 0 on success or a negative code for
 * the first check that fails. It reads login, call-running and registration state from
 * ConnectManager's preferences and hands the call to IpCallActivity through an intent. isTest and
 * lastClickTime are static, so every caller in the process shares them.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnefen.butelconnect.bean.CDRbean;
import com.galnefen.butelconnect.bean.RockEventArgs;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.ui.CallingData;
import com.galnefen.butelconnect.ui.IpCallActivity;

public class OutCallUtil {
	
	/**
	 * Set through setTestTrue; when true, a failed ACD lookup returns the lookup's own reason
	 * shifted by 100 instead of -8.
	 */
	private static boolean isTest = false;
	/**
	 * Time of the last accepted call attempt in milliseconds; starts at 0, so the first check
	 * always passes.
	 */
	private static long lastClickTime = 0;
	
	
	/**
	 *  判断2次打电话时间间隔+防快速点击
	 * @param intervalTime  间隔时间（秒）
	 * @return	true 间隔时间不满足要求, 否则 false
	 */
	public static boolean isFastDoubleClick(int intervalTime){
		boolean check =false;
		long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;
        // Example with intervalTime 3: last accepted at 10000 ms and now 12000 ms gives 2000,
        // below 3000, so the click is rejected and lastClickTime stays put. The window therefore
        // counts from the last accepted click, not the last attempt. A gap of zero or less, such
        // as two calls in the same millisecond or a clock moved back, counts as allowed.
        if ( 0 < timeD && timeD < intervalTime*1000 ) {   
            LogUtil.d("OutCallUtil 防快速点击  返回 true");  
        	check = true;
        }else{
        	lastClickTime = time;
        	 LogUtil.d("OutCallUtil 防快速点击  返回 false");  
        }
        return check;
	}
	
	


	/**
	 * <ul>
	 * <li>如果本端没在通话中,并且网络通，拨打电话不返回错误</li>
	 * @param context 上下文
	 * @param nubeNum 被叫号码
	 * @param nickName 被叫昵称
	 * @param callType   =101为语音通话 ，102- 为视频通话
	 * <li>返回对应的rockeventargs 错误码</li>
	 *  
	 */
	public static RockEventArgs makeNormalCall(Context context,String nubeNum,String nickName,int callType){
			//检查网络
			RockEventArgs rockEventArgs = null;
			if(!NetWorkUtil.isNetworkConnected(context)){
				rockEventArgs = new RockEventArgs(-1, "网络不可用");
				return rockEventArgs;
			}
			// The flag is stored as the text "true" or "false", so it is compared as a string.
			String isRunning =ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
			//通话判断
			if("true".equals(isRunning)){
				rockEventArgs =  new RockEventArgs(-2,"本端正在通话中");
				return rockEventArgs;
			}
			//检查呼叫参数有效性 ，只有2种通话 音频和视频
			if(callType != 101 && callType != 102){
				rockEventArgs = new RockEventArgs(-3, "呼叫类型错误");
				return rockEventArgs;
			}
		
			//检查被叫有效性
			String userNum =ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// Checked after the call-type check, so an empty number with a bad type reports -3,
			// not -4.
			if(TextUtils.isEmpty(nubeNum)){
				rockEventArgs = new RockEventArgs(-4, "被叫号为空");
				return rockEventArgs;
			}
			if(nubeNum.equals(userNum)){
				rockEventArgs = new RockEventArgs(-5, "自己呼叫自己");
				return rockEventArgs;
			}
			String sipStr = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "false");
			boolean isreg = Boolean.valueOf(sipStr);
			if(!isreg){
				rockEventArgs = new RockEventArgs(-6, "电话服务未启动");
				return rockEventArgs;
			}
			
			//不支持视频时转为语音通话
			if ( 102 == callType ) {
				if(!IpFeatureHelp.isSupportVideoCall()) {
					if( IpFeatureHelp.isSupportIPCall() ) {
						callType = 101;
						tipToast("终端暂不支持视频通话，已自动转为语音通话");
					} else {
						rockEventArgs = new RockEventArgs(-7, "不支持音视频通话");
						return rockEventArgs;
					}
				}
			} else if( 101 == callType ) {
				if(!IpFeatureHelp.isSupportIPCall()) {
					rockEventArgs = new RockEventArgs(-7, "不支持音视频通话");
					return rockEventArgs;
				}
			}
			
			
			
			
			
		// Clears any leftover sticky disconnect broadcast, so a call screen that registers for it
		// does not at once receive the previous call's disconnect.
		context.removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED));
			// ACD numbers are looked up first and the call is placed to the number that comes
			// back; the original number is passed along as "acdNumbers".
			if(ConfUtil.isACDfromNPS(nubeNum)){
				LogUtil.d("---isACD");
				//需要ACD查询  acd查询没有音视频的区分
				String acdNumbers = nubeNum;
				String Token = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
				String uid=ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_UID, "");
				ConnectManager connectManager = ConnectManager.initialize(context);
				String businessId="1";
				//acd默认静态数据 的businessId =1
				RockEventArgs acdArgs=connectManager.getACDInfo(acdNumbers,Token,uid,businessId);
				// The lookup has already run when this check rejects the number, so an invalid
				// number still costs one getACDInfo call.
				if(!CommonUtil.checkNubeNum(nubeNum)){
					//被叫违规
					rockEventArgs = new RockEventArgs(-8, "ACD查询失败,不合法");
					return rockEventArgs;
				}
				else if(acdArgs != null){
					if(acdArgs.reason == 0){
						// On reason 0 the lookup's data replaces the dialled number for the intent
						// below.
						nubeNum = acdArgs.data;
						Intent it = new Intent();
						it.setAction(IpCallActivity.EXTERNAL_CALL_ACTION);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("acdNumbers", acdNumbers);
						it.putExtra(IpCallActivity.EXTERNAL_CALL_NUMBER, nubeNum);
						it.putExtra(IpCallActivity.EXTERNAL_CALL_NICKNAME, nickName);
						it.putExtra(IpCallActivity.EXTERNAL_CALL_TYPE, callType);
						it.putExtra(IpCallActivity.CALL_STATE_TYPE, IpCallActivity.CALL_OUT);
						context.startActivity(it);
						rockEventArgs = new RockEventArgs(0, "ACD成功");
						return rockEventArgs;
					}else{//acd失败直接返回错误
						if(isTest){
							// Example: a lookup reason of 5 is returned as 105.
							int ret = acdArgs.reason + 100;
							rockEventArgs = new RockEventArgs(ret, "ACD查询失败");
						}else{
							rockEventArgs = new RockEventArgs(-8, "ACD查询失败"); 
						}
						return rockEventArgs;
					}
				}
					
			}
			
			//普通的呼叫
			Intent it = new Intent();
			it.setAction(IpCallActivity.EXTERNAL_CALL_ACTION);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra(IpCallActivity.EXTERNAL_CALL_NUMBER, nubeNum);
			it.putExtra(IpCallActivity.EXTERNAL_CALL_NICKNAME, nickName);
			it.putExtra(IpCallActivity.EXTERNAL_CALL_TYPE, callType);
			it.putExtra(IpCallActivity.CALL_STATE_TYPE, IpCallActivity.CALL_OUT);
			context.startActivity(it);
			rockEventArgs = new RockEventArgs(0, "成功");
			return rockEventArgs;
		
	}
	
	/**
	 * 用来生成测试数据
	 */
	public static void setTestTrue(boolean istrue){
		isTest = istrue;
	}
	/**
	 * <ul>
	 * <il>发送状态广播给界面</il>
	 * @param reason 错误信息
	 * @param stringid 广播action
	 */
	public static void sendBroadCast(String reason,String stringid){
		// The "reason" extra carries the text, and the given string is used as the action
		// receivers filter on.
		Intent intent = new Intent();

		intent.setAction(stringid);
		intent.putExtra("reason", reason);
		ConnectManager.getContext().sendBroadcast(intent);
	}
	/**
	 * <ul>
	 * <li>写入一条通话记录</li>
	 * @param inVeedio 是否视频通话
	 */
	public static void insertCallRecord(boolean inVeedio){
		// The inVeedio argument is not read; the record comes entirely from CallingData's current
		// bean.
		CDRbean bean = CallingData.obtainBean();
		ConfUtil.writeToFile(bean);   
	}
	
	/**
	 * Builds an intent back into the given class with "re_entry" set and posts it under the
	 * audio-call notification id, titled by call type: 101 voice, 102 video, any other value the
	 * generic IP title.
	 */
	public static void pushNotifacation(int calltype,Class<?> calss){
		Intent pdintent = new Intent(ConnectManager.getContext(), calss);
		pdintent.putExtra("re_entry", true);
		String title = "IP电话";
		if (calltype == 101) {
			title = "语音通话";
		} else if (calltype == 102) {
			title = "视频通话";
		}
		ConnectManager.sendNotifacation(title,"", ConnectManager.NOTIFY_AUDIOCALL_ID, 0, pdintent);
		LogUtil.d("pushNotifacation title="+title);
	}
	private static void tipToast(String txt){
		CommonUtil.showToast(txt);
		LogUtil.d(txt);
	}
}
