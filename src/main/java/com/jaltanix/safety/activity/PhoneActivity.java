/*
 * Shows a two-tab phone screen where two radio buttons swap the content frame between a contacts
 * fragment and a call fragment. On creation it also starts the Galnefen client and logs in with
 * values read through AppUtil. Each numeric result code goes to a handler on the main thread,
 * which relabels the codes it knows before logging them. The client is logged out when the
 * activity is destroyed.
 */
package com.jaltanix.safety.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.util.AppUtil;

public class PhoneActivity extends FragmentActivity implements View.OnClickListener {
	GalnefenClient client = null;
	MyHandler handler;
	FragmentManager manager;
	/**
	 * Sets the isShow argument for the next call-tab click; it starts true, so the first click
	 * sends true.
	 */
	boolean flag = true;
	boolean commit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features can only be requested
		// before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone);
		client = GalnefenCliManager.getClient(getApplicationContext());
		handler = new MyHandler();
		manager = getSupportFragmentManager();

		// The contacts tab is shown first and its button is checked to match. Every later click
		// replaces the frame's fragment with a new instance, so no fragment state is kept across
		// tab switches.
		FragmentTransaction ft = manager.beginTransaction();
		
		Fragment frgCon= new FrgConstact();
		ft.replace(R.id.frameLayout, frgCon, "frgCon");
		
		ft.commit();
		RadioButton butCon=(RadioButton)findViewById(R.id.but1);
		butCon.setChecked(true);
		RadioButton butCall=(RadioButton)findViewById(R.id.but2);
		
		butCon.setOnClickListener(this);
		butCall.setOnClickListener(this);
		// Both calls reach the client synchronously, so login starts only after init has returned,
		// and the init message is queued ahead of the login one.
		initSx();
		loginSx();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.but1:
			FragmentTransaction ft = manager.beginTransaction();
			Fragment frgCon= new FrgConstact();
			ft.replace(R.id.frameLayout, frgCon, "frgCon");
			ft.commit();
			
			break;

		case R.id.but2:
			// Each click passes the current flag as "isShow" and then toggles it
			if(flag){
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment frgCall = new FrgCall();
			
			bundle.putBoolean("isShow", flag);
			frgCall.setArguments(bundle);
			transaction.replace(R.id.frameLayout, frgCall, "frgCall");
			transaction.commit();
			flag=false;
			}else{
				FragmentTransaction transaction= manager.beginTransaction();
				Fragment frgCall = new FrgCall();
				bundle.putBoolean("isShow", flag);
				frgCall.setArguments(bundle);
				transaction.replace(R.id.frameLayout, frgCall, "frgCall");
				transaction.commit();
				flag = true;
			}
				
			break;
		default:
			break;
		}

	}

	public void initSx() {
		// sendMessage only queues the result for this handler, so the logging runs on the main
		// looper after onCreate has finished.
		Message msg = handler.obtainMessage();
		msg.what = 50;
		msg.obj = client.init();
		handler.sendMessage(msg);
	}

	public void loginSx() {
		Message msg = handler.obtainMessage();
		msg.what = 51;
	    // The number and mobile are read under the keys sxnum and mobile, and the last login
	    // argument is a single space.
	    String sxHao=AppUtil.getString(this,"sxnum");
		msg.obj = client.login("YOUR_GALNEFEN_APP_KEY",
				sxHao, AppUtil.getString(this,"mobile"), " ");
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		// Turns the result codes of init (50) and login (51) into readable log text
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes are matched on obj's toString text, and any code not listed here is logged as
			// the raw value the client returned.
			case 50:
				if (msg.obj.toString().equals("0")) {
					msg.obj = "0  init 成功";
				} else if (msg.obj.toString().equals("-1")) {
					msg.obj = "-1  init 参数格式错误";
				} else if (msg.obj.toString().equals("-2")) {
					msg.obj = "-2  init 网络参数失败";
				} else if (msg.obj.toString().equals("-3")) {
					msg.obj = "-3  init 配置失败";
				} else if (msg.obj.toString().equals("-200")) {
					msg.obj = "-200  init 超时";
				} else if (msg.obj.toString().equals("-99")) {
					msg.obj = "-99  init 网络未曾打开";
				}

				Log.e("init()", msg + "");
				break;
			case 51:
				// On success obj stays "0", so the general login log below still prints it after
				// this extra line.
				if (msg.obj.toString().equals("0")) {
					Log.e(">>>>>", "登录进去啦");
				} else if (msg.obj.toString().equals("-1")) {
					msg.obj = "-1  login 参数格式错误";
				} else if (msg.obj.toString().equals("-79")) {
					msg.obj = "-79  login 系统异常";
				} else if (msg.obj.toString().equals("-903")) {
					msg.obj = "-903  login 该用户非企业成员";
				} else if (msg.obj.toString().equals("-907")) {
					msg.obj = "-907  login 操作失败";
				} else if (msg.obj.toString().equals("-910")) {
					msg.obj = "-910  login 参数不全";
				} else if (msg.obj.toString().equals("-918")) {
					msg.obj = "-918  login APPKEY不存在";
				} else if (msg.obj.toString().equals("-921")) {
					msg.obj = "-921 login 不存在匹配用户";
				} else if (msg.obj.toString().equals("-922")) {
					msg.obj = "-922  login 系统内部异常";
				} else if (msg.obj.toString().equals("-923")) {
					msg.obj = "-923  login 用户登录或鉴权失败";
				} else if (msg.obj.toString().equals("-924")) {
					msg.obj = "-924  login 该用户非企业成员";
				} else if (msg.obj.toString().equals("-200")) {
					msg.obj = "-200  login 超时";
				} else if (msg.obj.toString().equals("-99")) {
					msg.obj = "-99  login 未连接网络";
				}

				Log.e("login()", msg + "");
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the session that loginSx opened in onCreate.
		client.logout();
	}
}
