/*
 * Holds the state of the one current call in static fields shared by the whole process: peer
 * number and name, direction and kind codes, status, start, answer and end times, video and
 * rotation values, a list of customer service numbers walked by index, and the acd fields. Callers
 * set fields as the call progresses, reset clears them between calls, and obtainBean turns the
 * finished call into a CDRbean with formatted times, a duration in seconds and a reason key.
 */
package com.galnefen.butelconnect.ui;

import com.galnefen.butelconnect.bean.CDRbean;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.DateUtil;

import java.util.HashMap;
import java.util.List;

public class CallingData {

	public final static int CALLLOG_TYPE_OUT = 0;   //呼出
	public final static int CALLLOG_TYPE_IN = 1;    //呼入
	public final static int CALLLOG_TYPE_MISSED = 2;    //未接
	
	/**
	 * status holds one of these; reset without force acts only while status is CALL_STATUS_IDLE,
	 * so it must be set back to idle once a call ends.
	 */
	public final static int CALL_STATUS_OUTING = 0;     //呼出中
	public final static int CALL_STATUS_INING = 1;      //呼入中
	public final static int CALL_STATUS_CONNECTED = 2;  //已接听
	public final static int CALL_STATUS_IDLE = -1;  //空闲
	
	
	private static String dstNubenumber = ""; // 对方号码
	private static String dstNickName = ""; // 姓名
	private static int calltype = -1; //通话类型
	/**
	 * Read by obtainBean as the call direction: 0 gives direction "0", and anything else,
	 * including the reset value -1, gives "1".
	 */
	private static int type = -1; //通话方式
	private static int status = CALL_STATUS_IDLE;//交谈状态，呼叫中、通话中或者空闲中
	/**
	 * Start, answer and end times are epoch milliseconds, matching the System.currentTimeMillis
	 * fallback in getDuration, with 0 meaning not set.
	 */
	private static long starttime = 0; // 通话开始时间
	private static long connectedtime = 0;  //接听开始时间
	private static long endtime = 0; // 通话结束时间
	private static int videoformat = 0; //视频格式
    private static String dstImageUrl = ""; //对方好友图像
	private static boolean silent = false;// 是否静音
	private static int remoterotate = -1;// 对方旋转方向
	private static int localrotate = -1;// 本端旋转方向
	private static boolean customerservice = false; //是否为客户服务号码
	/**
	 * Position in serviceNumbers; getNextServiceNumber advances it but never past the last entry,
	 * while setIndex stores any value as given.
	 */
	private static int index = 0; //客户服务号码指针
	private static List<String> serviceNumbers = null; //客户服务号码池
	private static boolean isDestroyed = false; //当前对象是否已被销毁
	private static boolean recieverdIFrame = false; //是否已接收到第一个视频帧
	/**
	 * Raw code as set by setDisconnectReason; getDisconnectReason maps it to a reason key through
	 * matchReason.
	 */
	private static int disconnectReason = 0; //挂断原因

	private static boolean isAcdService = false; //电销呼叫标志
	private static String acdNumber = "";        //电销号码
	private static int acdRepeatNum = 0;  //电销呼叫座席重复次数
	
	/**
	 * Keyed by the same strings that matchReason returns, "0" to "12".
	 */
	private static HashMap<String, String> disConReasonMap = new HashMap<String, String>();
	static {
		disConReasonMap.put("0", "正常挂断");
		disConReasonMap.put("1", "本端网络异常");
		disConReasonMap.put("2", "本端忙");
		disConReasonMap.put("3", "本端未登录或已掉线");
		disConReasonMap.put("4", "本端取消呼叫");
		disConReasonMap.put("5", "对端网络异常");
		disConReasonMap.put("6", "对端忙");
		disConReasonMap.put("7", "对端不在线");
		disConReasonMap.put("8", "对端无人应答");
		disConReasonMap.put("9", "服务端网络异常");
		disConReasonMap.put("10", "状态错误");
		disConReasonMap.put("11", "视频准备失败");
		disConReasonMap.put("12", "通话异常");
	}
	
	// 强制重置，或空闲时重置所有通话数据
	public static void reset(boolean isGcPossible){
		// Passing true clears a call in progress too; with false, a call that is not idle keeps
		// all its data. Every field, including the number list and the acd counter, returns to its
		// initial value.
		if (isGcPossible || status == CALL_STATUS_IDLE) {
			dstNubenumber = "";
			dstNickName = "";
			disconnectReason = 0;
			dstImageUrl = "";
			calltype = -1;
			type = -1;
			status = CALL_STATUS_IDLE;
			starttime = 0;
			connectedtime = 0;
			endtime = 0;
			customerservice = false;
			index = 0;
			serviceNumbers = null;
			videoformat = 0;
			silent = false;
			remoterotate = -1;
			localrotate = -1;
			isDestroyed = false;
			recieverdIFrame = false;
			
			acdNumber = "";
			isAcdService = false;
			acdRepeatNum = 0;
		}
	}
	
	public static String getNumber() {
		return dstNubenumber;
	}
	public static void setNumber(String number) {
		dstNubenumber = number;
	}
	public static int getCalltype() {
		return calltype;
	}
	public static void setCalltype(int calltype) {
		CallingData.calltype = calltype;
	}
	public static int getType() {
		return type;
	}
	public static void setType(int type) {
		CallingData.type = type;
	}
	public static int getStatus() {
		return status;
	}
	public static void setStatus(int status) {
		CallingData.status = status;
	}
	public static long getStarttime() {
		return starttime;
	}
	public static void setStarttime(long starttime) {
		CallingData.starttime = starttime;
	}
	public static long getConnectedtime() {
		return connectedtime;
	}
	public static void setConnectedtime(long connectedtime) {
		CallingData.connectedtime = connectedtime;
	}
	public static long getEndtime() {
		return endtime;
	}
	public static void setEndtime(long endtime) {
		CallingData.endtime = endtime;
	}

	public static boolean isCustomerservice() {
		return customerservice;
	}

	public static void setCustomerservice(boolean customerservice) {
		CallingData.customerservice = customerservice;
	}

	public static int getIndex() {
		return index;
	}

	public static void setIndex(int index) {
		CallingData.index = index;
	}
	
	public static List<String> getServiceNumbers() {
		return serviceNumbers;
	}

	public static void setServiceNumbers(List<String> serviceNumbers) {
		CallingData.serviceNumbers = serviceNumbers;
	}
	
	//获取当前客户服务号码
	public static String getCurServiceNumber() {
		// Also overwrites dstNubenumber with the entry at index, so later getNumber and obtainBean
		// use it; with no list or an index past the end, the current number is returned unchanged.
		if (null != serviceNumbers && index < serviceNumbers.size()) {
			dstNubenumber = serviceNumbers.get(index);
		}
		return dstNubenumber;
	}
	
	//获取下一个客户服务号码
	public static String getNextServiceNumber() {
		// Advances only when a later entry exists: with three numbers and index 1 it moves to 2
		// and returns the third, but at index 2 it stays put and returns the current number again.
		if (null != serviceNumbers && index < (serviceNumbers.size() - 1)) {
			index  = index + 1;
			dstNubenumber = serviceNumbers.get(index);
		}
		return dstNubenumber;
	}
	
	//判断是否还有下一个客户服务号码
	public static boolean hasNextServiceNumber() {
		// Uses the same test as the guard in getNextServiceNumber, so true means the next call to
		// it will advance.
		return (null != serviceNumbers && index < (serviceNumbers.size() - 1));
	}
	
	//获取通话时长(毫秒)
	public static long getDuration() {
		// Measured up to endtime, or up to now while the call runs, and zero until starttime is
		// set; a running call started 10000 ms ago gives 10000.
		return (starttime > 0 ? ((endtime > 0 ? endtime : System.currentTimeMillis()) - starttime) : 0);
	}
	
	/**
	 * 获取视频格式
	 * @return VideoFormat
	 */
	public static int getVideoformat() {
		return videoformat;
	}

	/**
	 * 设置视频格式
	 * @param videoformat
	 */
	public static void setVideoformat(int videoformat) {
		CallingData.videoformat = videoformat;
	}
	
	public static String getImageUrl() {
		return dstImageUrl;
	}
	public static void setImageUrl(String imageUrl) {
		CallingData.dstImageUrl = imageUrl;
	}

	public static boolean isSilent() {
		return silent;
	}
	public static void setSilent(boolean silent) {
		CallingData.silent = silent;
	}
	public static int getRemoterotate() {
		return remoterotate;
	}
	public static void setRemoterotate(int remoterotate) {
		CallingData.remoterotate = remoterotate;
	}
	public static int getLocalrotate() {
		return localrotate;
	}
	public static void setLocalrotate(int localrotate) {
		CallingData.localrotate = localrotate;
	}

	public static boolean isDestroyed() {
		return isDestroyed;
	}

	public static void setDestroyed(boolean isDestroyed) {
		CallingData.isDestroyed = isDestroyed;
	}

	public static boolean isRecieverdIFrame() {
		return recieverdIFrame;
	}

	public static void setRecieverdIFrame(boolean recieverdIFrame) {
		CallingData.recieverdIFrame = recieverdIFrame;
	}

	public static String getDisconnectReason() {
		return matchReason(disconnectReason);
	}

	public static void setDisconnectReason(int reason) {
		CallingData.disconnectReason = reason;
	}

    public static String getDstNickName() {
        return dstNickName;
    }

    public static void setDstNickName(String mDstNickName) {
        CallingData.dstNickName = mDstNickName;
    }

	public static boolean isAcdService() {
		return isAcdService;
	}

	public static void setAcdService(boolean isAcdService) {
		CallingData.isAcdService = isAcdService;
	}

	public static String getAcdNumber() {
		return acdNumber;
	}

	public static void setAcdNumber(String acdNumber) {
		CallingData.acdNumber = acdNumber;
	}

	/**
	 * Counts repeats for the acd call; only zeroAcdRepeatNum and reset set it back to 0.
	 */
	public static void addAcdRepeatNum() {
		CallingData.acdRepeatNum++;
	}

	public static int getAcdRepeatNum() {
		return CallingData.acdRepeatNum;
	}
	public static void zeroAcdRepeatNum() {
		CallingData.acdRepeatNum = 0;
	}
	
    /**
     * Folds many raw codes into the thirteen keys "0" to "12"; for example 4850 gives "7" and 6031
     * gives "4", while 0 stays "0" and any code not listed, such as -1, falls to "12".
     */
    private static String matchReason(int reason) {
        String summReason = "";
        switch (reason) {
        case 0:
            summReason = "0";
            break;
        case 2020:
            summReason = "3";
            break;
        case 4855:
        case 4849:
            summReason = "2";
            break;
        case 2078:
        case 2079:
        case 2080:
        case 2081:
        case 2099:
        case 2098:
        case 2101:
        case 2103:
            summReason = "9";
            break;
        case 6030:
        case 4860:
        case 4865:
        case 4866:
            summReason = "6";
            break;
        case 4850:
            summReason = "7";
            break;
        case 6033:
        case 4857:
            summReason = "8";
            break;
        case 6034:
        case 6035:
        case 6036:
        case 4852:
        case 4854:
        case 4853:
        case 6103:
        case 4858:
        case 4859:
        case 4851:
            summReason = "1";
            break;
        case 4500:
        case 4810:
        case 4811:
            summReason = "10";
            break;
        case 6101:
        case 6102:
        case 6100:
        case 4882:
            summReason = "11";
            break;
        case 4863:
        case 4864:
        case 4862:
            summReason = "5";
            break;
        case 6031:
        case 6032:
            summReason = "4";
            break;
        default:
            summReason = "12"; //除了上面所匹配到的细节信息，其它都是设为通话异常
            break;
        }
        return summReason;
    }
    
    /**
     * Reads the static fields as they are now, so it must run before a reset clears them.
     */
    public static CDRbean obtainBean(){
        CDRbean cdrbean = new CDRbean();
        //通话方向
        String callDirection = String.valueOf(type).equals("0") ? "0" : "1";
        cdrbean.setCallDirection(callDirection);
        //通话类型
        String callType = String.valueOf(calltype).equals("101") ? "0" : "1";
        // Start and end times are passed to DateUtil unchanged with the yyyyMMddHHmmss pattern,
        // even when still 0; the length is getDuration in whole seconds, so 65400 ms becomes 65
        // before secToTime.
        cdrbean.setCallType(callType); 
        //结束时间
        cdrbean.setConnEnd(DateUtil.getDateTimeByFormatAndMs(endtime, "yyyyMMddHHmmss"));
        //通话时长
        cdrbean.setConnLength(CommonUtil.secToTime((int)(getDuration()/1000)));
        //开始时间
        cdrbean.setConnStart(DateUtil.getDateTimeByFormatAndMs(starttime, "yyyyMMddHHmmss"));
        //挂断原因
        cdrbean.setDisconnReason(getDisconnectReason());
        // For acd calls the source gets a trailing "-" and the destination joins the peer and acd
        // numbers, so peer 800 with acd 12 gives "800/12-"; otherwise both are the plain numbers.
        // The source always comes from the stored login number.
        if (isAcdService) {
            cdrbean.setSrcNube(ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "")+"-");
            cdrbean.setDestNube(dstNubenumber+"/"+acdNumber+"-");
        } else {
            cdrbean.setDestNube(dstNubenumber);
            cdrbean.setSrcNube(ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, ""));
        }
        return cdrbean;
    }    
}
