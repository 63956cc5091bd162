/*
 * Static page whose only action is a back button that finishes the activity.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evdenex.android.app.activity.R;

/**
 * 客服 (customer service) page.
 */
public class KeFuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kefu);
		// The layout reuses the about_return id for its back button.
		findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
