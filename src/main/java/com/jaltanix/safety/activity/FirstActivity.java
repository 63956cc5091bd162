/*
 * Works as a splash screen. It registers with the push service using the api_key value from the
 * application metadata. After 2.5 seconds it opens GetHostActivity if the stored "is_frist" flag
 * is true, or GuideActivity otherwise, then finishes.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.IntentUtils;

public class FirstActivity extends Activity {

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				boolean b = AppUtil.getBoolean(FirstActivity.this, "is_frist");
				// A true flag skips the guide screens and goes straight to GetHostActivity.
				if (b) {
					IntentUtils.goNextPage(FirstActivity.this,
							GetHostActivity.class);
				} else {
					IntentUtils.goNextPage(FirstActivity.this,
							GuideActivity.class);
				}
				// Finishing here means Back does not return to the splash screen.
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frist);
		 PushManager.startWork(getApplicationContext(),
				 0,
				 AppUtil.getApplicationMeta(this, "api_key"));
		// Message 0 is the only one the handler acts on, and it arrives 2500 ms later.
		handler.sendEmptyMessageDelayed(0, 2500);
	}

}
