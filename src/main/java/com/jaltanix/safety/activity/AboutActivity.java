/*
 * Plain page with two buttons: back closes it, and the other starts an update check through
 * UpDate.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.util.UpDate;

/**
 * About page: back, and a check for a newer version of the app.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since asking for a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The UpDate is built with this activity before the static checkUpdate runs; this
				// order is kept, and the instance itself is not stored.
				new UpDate(AboutActivity.this);
				UpDate.checkUpdate();
			}
		});
	}
}
