/*
 * Holds process-wide call state in static fields. These cover the current number and call-log id,
 * connect and call timing, recording bookkeeping, SIP registration status and several flags that
 * other classes read, such as CallGsmReceiver checking isConnect and isCalled. The init methods
 * reset groups of fields between uses, and setRegistered also writes the registration outcome into
 * the shared preferences.
 */
package com.galnefen.butelsip.service;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;

public class CallTools {

	private static String userId = null;
	private static String number = null;
	
    private static String insertCalllogId = null;
    private static boolean isConnect = false;
	/**
	 * Timestamps are 0 when unset; initPhoneInfo and initRecordInfo put them back to 0.
	 */
	private static long startCallTime = 0l;
	private static long startConnectCallTime = 0l;
	private static long endCallTime = 0l;

    private  static String insertRecordId = null;
    private static long startRecordTime = 0l;
    private static long endRecordTime = 0l;
    /**
     * Starts true and is not touched by initRecordInfo, so only setStopRecordLog changes it.
     */
    private static boolean isStopRecordLog = true;
    private static String recordFilePath = null;
    
    /**
     * Starts as Unregistered; Registration is the in-between state that isRegistration reports.
     */
    private static RegistrStatus isRegistered = RegistrStatus.Unregistered;
    
    private static int calllogNum=0;   // 通知栏呼叫记录通知编号
    
    private static boolean isRegisterCall=false;   //sip注册触发的呼叫
    private static boolean phoneServiceRun=false;

    private static boolean isOnLine = false;
    
    //终端被叫标识
    private static boolean isStartMsg = false;
    /**
     * Cleared together with isStartMsg by initPhoneInfo whenever the phone info is reset.
     */
    private static boolean isCalled = false;
    
    /**
     * Not reset by initPhoneInfo, so the last value set carries over to later calls.
     */
    private static boolean videoFormat = false;

    public enum RegistrStatus {  
        Registered,Unregistered,Registration 
    }
    
    /** 初始化SIP用户信息 */
    public static void initUser() {
    	// Only the SIP user id is reset; the number and other call fields are left to
    	// initPhoneInfo.
    	setUserId(null);
    }

	/** 初始化电话信息 */
	public static void initPhoneInfo() {
		// Resets per-call data: number, call-log id, connect flag, the three call timestamps, and
		// the called and message flags. userId, registration status and videoFormat keep their
		// values.
		setNumber(null);
		setInsertCalllogId(null);
		setConnect(false);
		setStartCallTime(0l);
		setEndCallTime(0l);
		setStartConnectCallTime(0l);
		
		setIsCalled(false);
		isStartMsg = false;
	}

	/** 初始化录音信息 */
	public static void initRecordInfo() {
		setStartRecordTime(0l);
		setEndRecordTime(0l);
		setInsertRecordId(null);
	    setRecordFilePath(null);
    }

	/************************** GETTER AND SETTER ****************************/
	public static String getNumber() {
		return number;
	}

	public static void setNumber(String number) {
		CallTools.number = number;
	}

    public static String getRecordFilePath() {
        return recordFilePath;
    }

    public static void setRecordFilePath(String recordFilePath) {
        CallTools.recordFilePath = recordFilePath;
    }

    public static String getInsertCalllogId() {
        return insertCalllogId;
    }

    public static void setInsertCalllogId(String insertCalllogId) {
        CallTools.insertCalllogId = insertCalllogId;
    }

    public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		CallTools.userId = userId;
	}

    public static boolean isConnect() {
        return isConnect;
    }

    public static void setConnect(boolean isConnect) {
        CallTools.isConnect = isConnect;
    }

    public static long getStartCallTime() {
        return startCallTime;
    }

    public static void setStartCallTime(long startCallTime) {
        CallTools.startCallTime = startCallTime;
    }

    public static long getEndCallTime() {
        return endCallTime;
    }

    public static void setEndCallTime(long endCallTime) {
        CallTools.endCallTime = endCallTime;
    }


    public static long getStartRecordTime() {
        return startRecordTime;
    }

    public static void setStartRecordTime(long startRecordTime) {
        CallTools.startRecordTime = startRecordTime;
    }

    public static long getEndRecordTime() {
        return endRecordTime;
    }

    public static void setEndRecordTime(long endRecordTime) {
        CallTools.endRecordTime = endRecordTime;
    }

    public static String getInsertRecordId() {
        return insertRecordId;
    }
    
    public static void setInsertRecordId(String insertRecordId) {
        CallTools.insertRecordId = insertRecordId;
    }
    
    public static long getStartConnectCallTime() {
        return startConnectCallTime;
    }

    public static void setStartConnectCallTime(long startConnectCallTime) {
        CallTools.startConnectCallTime = startConnectCallTime;
    }

	public static boolean isRegistered() {
		// True only for Registered; both Registration and Unregistered give false.
		return RegistrStatus.Registered == isRegistered ? true : false;
	}
	
	public static boolean isRegistration() {
		return RegistrStatus.Registration == isRegistered ? true : false;
	}
	
	public static RegistrStatus getRegistered() {
		return isRegistered;
	}

	public static void setRegistered(RegistrStatus isRegistered) {
		CallTools.isRegistered = isRegistered;
		// Every status change marks the phone call as not running in the preferences, whatever the
		// new status is.
		ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		// The preference flag becomes "true" only for Registered. Unregistered and Registration
		// both store "false", so readers of that preference cannot tell a registration in progress
		// from none at all.
		if(isRegistered == RegistrStatus.Registered){
			ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "true");
			LogUtil.d("setRegistered true");
		}else{
			ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "false");
			LogUtil.d("setRegistered false");			
		}
	}

	public static boolean isStopRecordLog() {
		return isStopRecordLog;
	}

	public static void setStopRecordLog(boolean isStopRecordLog) {
		CallTools.isStopRecordLog = isStopRecordLog;
	}

    public static int getCalllogNum() {
        return calllogNum;
    }

    public static void setCalllogNum(int calllogNum) {
        CallTools.calllogNum = calllogNum;
    }
	
	public static boolean isRegisterCall() {
		return isRegisterCall;
	}

	public static void setRegisterCall(boolean isRegisterCall) {
		CallTools.isRegisterCall = isRegisterCall;
	}
	
	public static boolean isPhoneServiceRun() {
		return phoneServiceRun;
	}

	public static void setPhoneServiceRun(boolean phoneServiceRun) {
		CallTools.phoneServiceRun = phoneServiceRun;
	}

    public static boolean isOnLine() {
        return isOnLine;
    }

    public static void setOnLine(boolean isOnLine) {
        CallTools.isOnLine = isOnLine;
    }

    public static void setIsStartMsg(boolean isMsg){
        isStartMsg = isMsg;
    }

    public static boolean getIsStartMsg(){
        return isStartMsg;
    }

    public static void setIsCalled(boolean bool){
        isCalled = bool;
    }

    public static boolean getIsCalled(){
        return isCalled;
    }

    public static void setVideoFormat(boolean isCif){
        videoFormat = isCif;
    }
    
    public static boolean getVideoFormat(){
        return videoFormat;
    }

}
