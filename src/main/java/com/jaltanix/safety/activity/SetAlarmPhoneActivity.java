/*
 * Loads the stored alarm numbers, fills five input boxes with those whose type is not "02", and on
 * commit turns each box holding exactly 11 characters into a type "01" entry. Commit first checks
 * every box with IsPhoneNum and drops any entry that matches a stored type "02" number through
 * EqlTwoPhone and typeTwoPhones. It then hands the entries to synPhone, which saves them after the
 * server accepts. The phones field carries the stored list at start and the new box entries after
 * commit.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.ShowDia;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmPhoneActivity extends Activity implements View.OnClickListener{
	private EditText mobile;
	EditText mobile1,mobile2,mobile3,mobile4,mobile5;
	TextView commit;
	PopupWindow pop;
	ImageView iv1,iv2,iv3,iv4,iv5;
	private ImageView del;
	/**
	 * Holds whatever typeTwoPhones last read from storage; each call replaces it.
	 */
	List<AlarmPhone> list_nocommit;
	/**
	 * Stored numbers of every type except "02", in stored order; used only to fill the boxes.
	 */
	ArrayList<String>mynum;

	List<AlarmPhone>phones;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarmphone);
		list_nocommit=new ArrayList<AlarmPhone>();
		mynum=new ArrayList<String>();
		phones=new ArrayList<AlarmPhone>();
		// Replaces the empty list made above, and the loop below calls size() on the result, so
		// getAlarmPhoneList must return a list, even an empty one.
		phones=AppUtil.getAlarmPhoneList(SetAlarmPhoneActivity.this, "alarm_phone");

		mobile1=(EditText) findViewById(R.id.mobile1);
		mobile2=(EditText) findViewById(R.id.mobile2);
		mobile3=(EditText) findViewById(R.id.mobile3);
		mobile4=(EditText) findViewById(R.id.mobile4);
		mobile5=(EditText) findViewById(R.id.mobile5);
		// Lets the fill loop below pick a box by index.
		EditText[] mobs = {mobile1,mobile2,mobile3,mobile4,mobile5};

		iv1=(ImageView) findViewById(R.id.del1);
		iv2=(ImageView) findViewById(R.id.del2);
		iv3=(ImageView) findViewById(R.id.del3);
		iv4=(ImageView) findViewById(R.id.del4);
		iv5=(ImageView) findViewById(R.id.del5);
		
		commit=(TextView) findViewById(R.id.commit);

		two_phones = new ArrayList<String>();

		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		commit.setOnClickListener(this);

		Log.e("phones",""+phones.size());
		/**
		 * 以下用于本地号码回显
		 */
		for (int i = 0; i < phones.size(); i++) {
			// Type "02" numbers are never shown in a box; they stay in storage and synPhone keeps
			// them.
			if (phones.get(i).getPhonetype().equals("02")) {
				
			}else {
				mynum.add(phones.get(i).getAlarmphone());
			}
		}
		// Box i gets the i-th number, so storage may hold at most five non-"02" numbers; synPhone
		// saves at most five, one per box.
		for (int i = 0; i < mynum.size(); i++) {
			mobs[i].setText(mynum.get(i));
		}
		/**
		 * 以上
		 */
		findViewById(R.id.llimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * The list is written to local storage only after the server answers with the success code,
	 * behind the stored type "02" numbers, which the server keeps too. Any other answer ("1062"
	 * among them) or a failure just closes the loading popup and leaves the stored list as it was.
	 */
	private void synPhone(final List<AlarmPhone>list) {
		// Kept in the pop field so both callbacks can dismiss it.
		pop = ShowDia.showViewLoading(this, SetAlarmPhoneActivity.this, getResources().getString(R.string.data_syn));
		Code.getInstance().alarmPhoneRequest(AppUtil.getString(SetAlarmPhoneActivity.this, "host_id"), 
				AppUtil.getString(SetAlarmPhoneActivity.this, "mobile"), list, new HttpResponseHandler(){

					@Override
					public void onSuccess(String message) {
						Response resp=JSON.parseObject(message,Response.class);
						Log.e("message", message);
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
							pop.dismiss();
							final PopupWindow pop_yes=ShowDia.showViewFin(SetAlarmPhoneActivity.this,SetAlarmPhoneActivity.this,getString(R.string.saveSucc));
							Handler h=new Handler();
							Runnable r=new Runnable() {
								@Override
								public void run() {
									pop_yes.dismiss();
								}
							};
							// The success popup stays up for 1000 ms, then the Runnable closes it.
							h.postDelayed(r, 1000);
							//保存
							List<AlarmPhone> saved = new ArrayList<AlarmPhone>();
							// Reads storage again rather than the phones field, which by now holds
							// only the new box entries.
							for (AlarmPhone pho : AppUtil.getAlarmPhoneList(SetAlarmPhoneActivity.this, "alarm_phone")) {
								if (pho.getPhonetype().equals("02")) {
									saved.add(pho);
								}
							}
							saved.addAll(list);
							AppUtil.saveAlarmPhoneList(SetAlarmPhoneActivity.this, "alarm_phone", saved);
						}else{
							pop.dismiss();
						}
					}

					@Override
					public void onFailure() {
						pop.dismiss();
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.commit:
			//清空集合
			phones.clear();
			// A box is sent only with exactly 11 characters and no match among stored "02"
			// numbers, so a box longer than 11 is skipped without notice.
			if (mobile1.length() ==11 && EqlTwoPhone(mobile1.getText().toString()).equals(false)) {
				AlarmPhone phone=new AlarmPhone();
				phone.setAlarmphone(mobile1.getText().toString());
				phone.setPhonetype("01");
				phones.add(phone);
			}
			if (mobile2.length() ==11&& EqlTwoPhone(mobile2.getText().toString()).equals(false)) {
				AlarmPhone phone=new AlarmPhone();
				phone.setAlarmphone(mobile2.getText().toString());
				phone.setPhonetype("01");
				phones.add(phone);
			}
			if (mobile3.length() ==11&& EqlTwoPhone(mobile3.getText().toString()).equals(false)) {
				AlarmPhone phone=new AlarmPhone();
				phone.setAlarmphone(mobile3.getText().toString());
				phone.setPhonetype("01");
				phones.add(phone);
			}
			if (mobile4.length() ==11&& EqlTwoPhone(mobile4.getText().toString()).equals(false)) {
				AlarmPhone phone=new AlarmPhone();
				phone.setAlarmphone(mobile4.getText().toString());
				phone.setPhonetype("01");
				phones.add(phone);
			}
			if (mobile5.length() ==11&& EqlTwoPhone(mobile5.getText().toString()).equals(false)) {
				AlarmPhone phone=new AlarmPhone();
				phone.setAlarmphone(mobile5.getText().toString());
				phone.setPhonetype("01");
				phones.add(phone);
			}

			Log.e("ss", phones.size()+"");
			Log.e("ss2", IsPhoneNum()+"");

			// Example: boxes "13800000000", "", "123" put one entry in phones, but box 3 fails
			// IsPhoneNum, so the error popup shows and nothing is sent.
			if (IsPhoneNum().equals(true)) {
				synPhone(phones);
			}else {
				ShowDia.showView(SetAlarmPhoneActivity.this, SetAlarmPhoneActivity.this, getString(R.string.wrongNum));
			}
			break;

		// Clearing a box saves nothing; storage changes only after a successful commit.
		case R.id.del1:mobile1.setText("");break;
		case R.id.del2:mobile2.setText("");break;
		case R.id.del3:mobile3.setText("");break;
		case R.id.del4:mobile4.setText("");break;
		case R.id.del5:mobile5.setText("");break;
		}
	}
	/**
	 * Nothing clears this list, so each typeTwoPhones call appends the stored "02" numbers again.
	 * Lookups still work; only the size grows.
	 */
	List<String> two_phones;
	/**
	 * 该方法是用户判断输入的号码是否重名的判断
	 */
	public List<String> typeTwoPhones(){
		list_nocommit=AppUtil.getAlarmPhoneList(SetAlarmPhoneActivity.this, "alarm_phone");
		for (AlarmPhone pho : list_nocommit) {
			if (pho.getPhonetype().equals("02")) {
				// Appends to the field, so duplicates pile up across calls.
				two_phones.add(pho.getAlarmphone());
			}
		}
		return two_phones;
	}
	/**
	 * 判断号码输入框中的号码是否与二级中的号码有相同的。
	 */
	public Boolean EqlTwoPhone(String num){
		// Each call to typeTwoPhones rereads storage, so one check reads it twice.
		if (typeTwoPhones().size()!=0) {
			// Stops at the first stored "02" number equal to the input.
			for (String s : typeTwoPhones()) {
				if (num.equals(s)) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * 检验输入长度
	 */
	public Boolean IsPhoneNum(){
		// Empty boxes and boxes of 11 or more characters pass; only 1 to 10 characters fail, e.g.
		// "1380" returns false and "" returns true.
		if (mobile1.length()>0&&mobile1.length()<11) {
			return false;
		}else if (mobile2.length()>0&&mobile2.length()<11) {
			return false;
		}else if (mobile3.length()>0&&mobile3.length()<11) {
			return false;
		}else if (mobile4.length()>0&&mobile4.length()<11) {
			return false;
		}else if (mobile5.length()>0&&mobile5.length()<11) {
			return false;
		}else{
			return true;
		}
	}



}
