/*
 * Shows one contact from the XMLSQL contact list, picked by an index passed as the "phone" intent
 * extra, and lets the user rename or delete it. Both edits write the whole list back. The two call
 * buttons run loginSx and then makeCall on the Galnefen client, in that order. Each return code is
 * posted to MyHandler, which replaces known codes with text and logs only the login result.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.ContactS;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.XMLSQL;

import java.util.List;

/**
 *个人信息页面
 */
public class SomeOneMessActivity extends Activity{
	private TextView tvFin;
	private TextView tvsx;
	ImageView spcall,yycall;
	String  callnum;
	private EditText edtName;
	private ImageView ivChange;
	private ImageView ivDel;
	ContactS contact;
	List<ContactS> list;
	String position,phoneNum;
	InputMethodManager inputMethod;
	GalnefenClient client=null;
	MyHandler handler;
	PopupWindow pop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_someonemess);

		// Despite the extra's name, this is a list index as text; Integer.parseInt throws
		// NumberFormatException if it is missing or not numeric.
		position=getIntent().getStringExtra("phone");
		list=XMLSQL.getContact(SomeOneMessActivity.this);
		
		// An out-of-range position leaves contact null, and the lines below dereference it, so the caller
		// must pass an index within the stored contact list.
		if (list.size()>Integer.parseInt(position)) {
			contact=list.get(Integer.parseInt(position));
		}
		

		// Shared by loginSx and both call buttons.
		client = GalnefenCliManager.getClient(this.getApplicationContext());
		handler=new MyHandler();
		spcall=(ImageView) findViewById(R.id.spCall);
		yycall=(ImageView) findViewById(R.id.yyCall);

		tvsx=(TextView) findViewById(R.id.tvSx);
		inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		tvsx.setText(getString(R.string.sxnum)+"："+contact.getPhoneNum());
		callnum=contact.getPhoneNum();
		edtName=(EditText) findViewById(R.id.edtName);
		// The stored name goes in as a hint, not text, so an empty field later means no new name
		// was typed.
		if (contact.getName()!= null) {
			edtName.setHint(contact.getName());
		}
		ivChange=(ImageView) findViewById(R.id.ivChange);

		/**
		 * 删除
		 */
		ivDel=(ImageView) findViewById(R.id.del);
		ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position is parsed to int, so remove(int) drops the entry at that index rather
				// than searching for an equal object.
				list.remove(Integer.parseInt(position));
				// The activity closes right after, since position would now point at a different
				// contact.
				XMLSQL.saveContact(getBaseContext(), list);
				SomeOneMessActivity.this.finish();
			}
		});
		spcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// login returns before makeCall runs; the two buttons differ only in makeCall's
				// first argument.
				loginSx();
				customSendMessage(53, client.makeCall(102, callnum," ") );
			}
		});
		yycall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginSx();
				customSendMessage(53, client.makeCall(101, callnum," ") );
			}
		});
		tvFin=(TextView) findViewById(R.id.tvFin);
		findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ivChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Enters edit mode: field enabled, keyboard shown, the finish label swapped in for
				// the change icon.
				edtName.setEnabled(true);
				edtName.requestFocus();
				inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				tvFin.setVisibility(View.VISIBLE);
				ivChange.setVisibility(View.INVISIBLE);
			}
		});
		tvFin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// toggleSoftInput flips the keyboard state, so the same call that opened it in
				// edit mode now hides it.
				inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				edtName.clearFocus();
				tvFin.setVisibility(View.INVISIBLE);
				ivChange.setVisibility(View.VISIBLE);
				edtName.setEnabled(false);

				// Saves a typed name under the same list position; empty text means none was typed
				// (the stored name is only the hint), so the stored name stays.
				if (edtName.getText().length() > 0) {
					list.get(Integer.parseInt(position)).setName(edtName.getText().toString());
					XMLSQL.saveContact(getBaseContext(), list);
				}
			}
		});

		findViewById(R.id.llimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 登陆方法
	 */
	public void loginSx() {
		Message msg = handler.obtainMessage();
		msg.what = 51;
		// The login return value rides in msg.obj to MyHandler under what 51.
		msg.obj = client.login("YOUR_GALNEFEN_APP_KEY", AppUtil.getString(SomeOneMessActivity.this, "sxnum")
				, AppUtil.getString(SomeOneMessActivity.this, "mobile")
				," ");		
		handler.sendMessage(msg);
	}



	/**
	 * Scans from the last character back; an empty string passes because the loop never runs, and
	 * "12a" fails at index 2.
	 */
	public static boolean isNumeric(String str){
		for (int i = str.length();--i>=0;){
			if (!Character.isDigit(str.charAt(i))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps any result in a Message; the call buttons use what 53.
	 */
	public void customSendMessage(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;

		handler.sendMessage(msg);
	}

	@Override  
	protected void onStop() {  
		super.onStop(); 
	}

	/**
	 * Created in onCreate, so it handles messages on the thread that runs onCreate.
	 */
	public class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 51:
				// Codes are compared through toString, so this works whether login returns a
				// number or a string; unknown codes are left as they are.
				if (msg.obj.toString().equals("0")) {
					Log.e(">>>>>", "登录进去啦");
				}
				else if(msg.obj.toString().equals("-1")) {
					msg.obj="-1  login 参数格式错误";
				}
				else if(msg.obj.toString().equals("-79")) {
					msg.obj="-79  login 系统异常";
				}
				else if(msg.obj.toString().equals("-903")) {
					msg.obj="-903  login 该用户非企业成员";
				}
				else if(msg.obj.toString().equals("-907")) {
					msg.obj="-907  login 操作失败";
				}
				else if(msg.obj.toString().equals("-910")) {
					msg.obj="-910  login 参数不全";
				}
				else if(msg.obj.toString().equals("-918")) {
					msg.obj="-918  login APPKEY不存在";
				}
				else if(msg.obj.toString().equals("-921")) {
					msg.obj="-921 login 不存在匹配用户";
				}
				else if(msg.obj.toString().equals("-922")) {
					msg.obj="-922  login 系统内部异常";
				}
				else if(msg.obj.toString().equals("-923")) {
					msg.obj="-923  login 用户登录或鉴权失败";
				}
				else if(msg.obj.toString().equals("-924")) {
					msg.obj="-924  login 该用户非企业成员";
				}
				else if(msg.obj.toString().equals("-200")) {
					msg.obj="-200  login 超时";
				}
				else if(msg.obj.toString().equals("-99")) {
					msg.obj="-99  login 未连接网络";
				}
				// msg.obj now holds the text for a known code, or the raw code otherwise.
				Log.e("login()", ""+msg);
				break;

			case 53://呼叫被叫号

				// Maps makeCall return codes to text the same way; unknown codes stay unchanged.
				if (msg.obj.toString().equals("0")) {
					msg.obj="0  makecall 成功";
				}
				else if(msg.obj.toString().equals("-1")) {
					msg.obj="-1  makecall 网络不可用";
				}
				else if(msg.obj.toString().equals("-2")) {
					msg.obj="-2  makecall 本端正在通话中";
				}
				else if(msg.obj.toString().equals("-3")) {
					msg.obj="-3  makecall 呼叫类型错误";
				}
				else if(msg.obj.toString().equals("-4")) {
					msg.obj="-4  makecall 被叫号为空";
				}
				else if(msg.obj.toString().equals("-5")) {
					msg.obj="-5  makecall 自己呼叫自己";
				}
				else if(msg.obj.toString().equals("-6")) {
					msg.obj="-6  makecall 电话服务未启动";
				}
				else if(msg.obj.toString().equals("-7")) {
					msg.obj="-7  makecall 不支持音视频通话";
				}
				else if(msg.obj.toString().equals("-8")) {
					msg.obj="-8  ACD查询失败";
				}
				else if(msg.obj.toString().equals("-10")) {
					msg.obj="-10  makecall ACD查号失败";
				}
				else if(msg.obj.toString().equals("-200")) {
					msg.obj="-200  makecall ACD查询超时";
				}
				break;
			}
		}
	}

}
