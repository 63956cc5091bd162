/*
 * Drives the phone base through queued command frames. Each ask* or ctl* method builds a frame
 * with ComConstant.ComposeCmd from a fixed code and an optional text payload, and sendCmd puts
 * that frame on the static uartQueue. The class is a lazily created singleton thread. init()
 * starts EvtDispatcher and the thread, reports an off-hook handset read from sysfs, and schedules
 * a 3-second timer, while uninit() undoes the dispatcher and the timer. Handset state and codec
 * registers are read and written through sysfs files directly, not through the queue.
 */
package com.valmezo.pstnsdk;

import com.valmezo.NPhonePostman;
import com.valmezo.ReceiveBuffer;
import com.valmezo.baseservice.ManageLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class CtrlPanel extends Thread{
	private final static String TAG = "CtrlPanel";
	/**
	 * Replaced with a new ReceiveBuffer when run() starts.
	 */
	private static ReceiveBuffer reBuf = null;
	
	private static CtrlPanel cp = null;
	/**
	 * Set true when run() begins and false by uninit(); init() checks the thread state instead of
	 * this flag.
	 */
	private static boolean started = false;

	private static NPhonePostman npp = null;

	/**
	 * Unbounded and package-visible, so the put in sendCmd never waits for space; frames stay here
	 * until something drains them.
	 */
	static LinkedBlockingQueue<byte[]> uartQueue = new LinkedBlockingQueue<byte[]>();

	private static boolean isPlugged = false;
	private static boolean prePluggedStatus = false;
	/**
	 * Records the last requested line-play state; it is set when the command is queued, not when
	 * the device confirms it.
	 */
	public static boolean isRecordLinePlayOn = false;
	private long waitTime = 120;
	private PadInOutListener padInOutListener = null;
	private final static boolean USEATPHONE = false;
	
	public void setPadInOutListener(PadInOutListener listener) {
		padInOutListener = listener;
	}
	
	/**
	 * 定时任务，每隔3秒执行一次
	 */
	Timer mInspector = new Timer();
	TimerTask mCheckTask = new TimerTask()
	{
		public void run() {	
		}
	};
	
	/**
	 * 单例模式构造座
	 */
	public static CtrlPanel instance() {
		if (cp == null) {
			cp = new CtrlPanel();
		}
		return cp;
	}
	
	/**
	 * 启动事件派发和线程，检查手柄状态，开启定时任务
	 */
	public void init() {
		
		// 启动事件派发
		EvtDispatcher.instance().init();
		// The thread is started only once: a later init(), or one before run() begins, finds it
		// already started.
		if (getState() == State.NEW) {
			start();
		}
		// 手柄已摘机
		if (getHandsetStatus() == 0) {
			// getHandsetStatus() falls back to 1 on any read error, so event -25 is raised only
			// after a successful read of exactly HandsetLevel:0.
			EvtDispatcher.dispatch(new ComEvent(-25, null));
		}
		
		
		if(!USEATPHONE){
			try {
				// Runs at once and then every 3000 ms. A cancelled Timer cannot be reused and a
				// TimerTask cannot be scheduled twice, so a second init() throws
				// IllegalStateException here, which is only logged.
				mInspector.schedule(mCheckTask, 0, 3000);
			} catch (Exception e) {
				ManageLog.E(TAG, "mInspector Exception");
			}
		}
	}
	
	public void uninit()
	{
		started = false;
		
		EvtDispatcher.instance().uninit();
		mInspector.cancel();
	}
	
	
	/**
	 * 读取座的厂商信息，当前直接返回0
	 */
	public int askReadManufacturerInf() {
		return 0;
	}
	
	/**
	 * 读取座的SN，当前直接返回0
	 */
	public int askReadSN() {
		return 0;
	}
	
	
	/**
	 * 询问转换手柄状态，异步调用
	 */
	public void askPhoneState() {
		sendCmd(ComConstant.ComposeCmd(33, null));
	}
	
	/**
	 * 询问当前接口板是否为录音转通道模式
	 */
	public void askRecord() {
		sendCmd(ComConstant.ComposeCmd(18, null));
	}
	
	/**
	 * 询问当前接口板是否为静音（硬静音）模式
	 */
	public void askMute() {
		sendCmd(ComConstant.ComposeCmd(74, null));
	}
	
	
	/**
	 * DTMF发送
	 * @param dtmf 要发送的DTMF字符串
	 */
	public void askDtmfTX(String dtmf) {
		sendCmd(ComConstant.ComposeCmd(17, dtmf));
	}
	

	/**
	 * 重拨，发送时按DTMF发送指令处理
	 * @param dtmf 要发送的DTMF字符串
	 */
	public void askRedial(String dtmf) {
		// Code -122 is rewritten to 17 in sendCmd, so askRedial("123") queues the same command
		// code as askDtmfTX("123").
		sendCmd(ComConstant.ComposeCmd(-122, dtmf));
	}
	
	/**
	 * 控制座的手柄挂机键挂机
	 */
	public void ctlPCHookOn() {
		sendCmd(ComConstant.ComposeCmd(97, null));
	}
	
	/**
	 * 控制座的手柄挂机键摘机
	 */
	public void ctlPCHookOff() {
		sendCmd(ComConstant.ComposeCmd(98, null));
	}
	
	
	/**
	 * 模拟座的FUNC_KEY
	 */
	public void ctlPCFunc() {
		sendCmd(ComConstant.ComposeCmd(101, null));
	}
	
	
	/** 控制开启语音录制，异步调用  */
	public void ctlSpeechRecordingOn() {
		sendCmd(ComConstant.ComposeCmd(96, null));
	}
	
	
	/**
	 * 控制关闭语音录制，异步调用
	 */
	public void ctlSpeechRecordingOff() {
		sendCmd(ComConstant.ComposeCmd(111, null));
	}
	
	
	/**
	 * 开录音，异步调用
	 */
	public void ctlRecordon() {
		sendCmd(ComConstant.ComposeCmd(99, null));
	}
	
	/**
	 * 关录音，异步调用
	 */
	public void ctlRecordoff() {
		sendCmd(ComConstant.ComposeCmd(100, null));
	}
	
	/**
	 * 录音线路放音
	 */
	public void ctlRecordLinePlayOn() {
		isRecordLinePlayOn = true;
		sendCmd(ComConstant.ComposeCmd(104, null));
	}
	
	/**
	 * 关闭录音线路放音
	 */
	public void ctlRecordLinePlayOff() {
		isRecordLinePlayOn = false;
		sendCmd(ComConstant.ComposeCmd(105, null));
	}
	
	/**
	 * 上电，异步调用
	 */
	public void ctlPowerOn() {
		sendCmd(ComConstant.ComposeCmd(102, null));
	}
	
	/**
	 * 下电，异步调用
	 */
	public void ctlPowerOff() {
		sendCmd(ComConstant.ComposeCmd(103, null));
	}
	
	/*
	 * VoIP通道连通
	 */
	public void ctlVoipOn() {
		sendCmd(ComConstant.ComposeCmd(109, null));
		ComConstant.isVoipStatus = true;
	}
	
	/*
	 * VoIP通道断开
	 */
	public void ctlVoipOff() {
		sendCmd(ComConstant.ComposeCmd(110, null));
		ComConstant.isVoipStatus = false;
	}
	
	/*
	 * 发送播放音量
	 * @param vol 音量值
	 */
	public void ctlVol(int vol) {
		ManageLog.D(TAG, "vol:" + vol);
		sendCmd(ComConstant.ComposeCmd(41, Integer.toString(vol)));
	}
	
	/**
	 * 开启振铃
	 */
	public void ctlRingerOn() {
		sendCmd(ComConstant.ComposeCmd(107, null));
	}
	
	/**
	 * 关闭振铃
	 */
	public void ctlRingerOff() {
		sendCmd(ComConstant.ComposeCmd(108, null));
	}
	
	/**
	 * 免提灯开
	 */
	public void ctlHandfreeLightOn() {
		sendCmd(ComConstant.ComposeCmd(-111, null));
	}
	
	/**
	 * 免提灯关
	 */
	public void ctlHandfreeLightOff() {
		sendCmd(ComConstant.ComposeCmd(-110, null));
	}
	
	/**
	 * 键盘灯开
	 */
	public void CtlKeyboardLightOn() {
		sendCmd(ComConstant.ComposeCmd(-109, null));
	}
	
	/**
	 * 键盘灯关
	 */
	public void CtlKeyboardLightOff() {
		sendCmd(ComConstant.ComposeCmd(-108, null));
	}
	
	/**
	 * 忙音
	 */
	public void ctlBusyTone() {
		sendCmd(ComConstant.ComposeCmd(35, null));
	}
	
	public void ctlSendCodecMute(byte[] codecMute)
	{
	}
	/**
	 * 读取路径在 /sys/class/cdctrl/handset_status
	 * 读“HandsetLevel:0”表示摘机，否则视为挂机
	 * @return 0表示：摘机
	 * @return 1表示：挂机
	 */
	private int getHandsetStatus() {
		BufferedReader bfreader = null;
		int handsetStatus = 1;
		try {
			bfreader = new BufferedReader(new FileReader("/sys/class/cdctrl/handset_status"));
			
			// Only an exact first line of HandsetLevel:0 means off-hook; extra spaces, other text
			// or any read error leave the default 1.
			String str = bfreader.readLine();
			if("HandsetLevel:0".equals(str)){
				handsetStatus = 0;
			}
		} catch (Exception e) {
			ManageLog.E(TAG, "getHandsetStatus Exception e = "+e.getMessage());
		} finally {
			if (bfreader != null) {
				try {
					bfreader.close();
				} catch (IOException e) {
				}
			}
		}
		return handsetStatus;
	}
	
	/**
	 * 将codec参数追加写入 /sys/devices/platform/soc-audio/RT5633/codec_reg
	 */
	public void ctlCodec_regParameter(String codec) {
		ManageLog.D(TAG, "ctlCodec_regParameter codec = "+codec);
		BufferedWriter writer = null;
		File file = new File("/sys/devices/platform/soc-audio/RT5633/codec_reg");
		try {
			// FileWriter is opened in append mode; the string is written as given, with no newline
			// added.
			writer = new BufferedWriter(new FileWriter(file,true));
			writer.write(codec);
			writer.flush();
		} catch (Exception e) {
			// Errors are only logged, so callers cannot tell whether the register write took
			// effect.
			ManageLog.E(TAG, "write failed : "+e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/**
	 * 线程启动，创建接收缓冲区并启动子线程
	 */
	@Override
	public void run() {

		// run() returns right after this setup, so the thread ends soon after start; the NEW-state
		// check in init() still keeps it from being started again.
		started = true;
		
		reBuf = new ReceiveBuffer();
		
		// Applies to this CtrlPanel thread; -8 is more urgent than Android's default of 0.
		android.os.Process.setThreadPriority(-8);
		
		Thread thread = new Thread() {
			public void run() {
			}
		};
		thread.start();
		
		Thread thread9 = new Thread() {
			public void run() {	
			}
		};
		thread9.start();
	}
	

	
	
	/**
	 * 命令发送，将命令加入至发送队列
	 * @param cmdBuf 需要发送的指令，包括起始标识符、结束标识符和校验
	 */
	private static void sendCmd(byte[] cmdBuf) {
		
		// 重拨指令按DTMF发送指令发出
		if (cmdBuf[2] == -122)
		{
			cmdBuf[2] = 17;
		}
		
		try {
			// If interrupted, the frame is not queued and only a stack trace is printed.
			uartQueue.put(cmdBuf);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
