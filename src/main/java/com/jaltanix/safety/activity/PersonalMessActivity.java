/*
 * Shows the stored mobile and sxnum values under their labels. They are read once, in onCreate, so
 * a change shows only when the page is opened again.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.util.AppUtil;

/**
 * Personal info: the user's mobile number and call number (empty until they are stored).
 */
public class PersonalMessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A null value is shown as an empty string rather than as the text null.
		String mobile = AppUtil.getString(this, "mobile");
		String sxnum = AppUtil.getString(this, "sxnum");
		((TextView) findViewById(R.id.personal_mobile))
				.setText(getString(R.string.mobileNum) + "：" + (mobile == null ? "" : mobile));
		((TextView) findViewById(R.id.personal_sxnum))
				.setText(getString(R.string.sxnum) + "：" + (sxnum == null ? "" : sxnum));
	}
}
