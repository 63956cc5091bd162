package com.jaltanix.safety.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdenex.android.app.activity.R;

/**
 * Popups with one line of text in the middle of the activity's window. A loading popup stays until
 * its caller dismisses it; the others close on a tap or after CLOSE_AFTER ms. A popup asked for
 * before the window is attached shows once it is.
 */
public class ShowDia {

	private static final int CLOSE_AFTER = 2000;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Work in progress. */
	public static PopupWindow showViewLoading(Activity activity, Context context, String text) {
		return show(activity, context, text, R.color.popup_loading, false);
	}

	/** Something went wrong. */
	public static PopupWindow showViewAlert(Activity activity, Context context, String text) {
		return show(activity, context, text, R.color.popup_alert, true);
	}

	/** Something is done. */
	public static PopupWindow showViewFin(Activity activity, Context context, String text) {
		return show(activity, context, text, R.color.popup_fin, true);
	}

	/** A note. */
	public static PopupWindow showView(Activity activity, Context context, String text) {
		return show(activity, context, text, R.color.popup_message, true);
	}

	private static PopupWindow show(final Activity activity, Context context, String text, int color,
			final boolean closes) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(context.getResources().getColor(R.color.popup_text));
		view.setBackgroundColor(context.getResources().getColor(color));
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final Runnable close = new Runnable() {
			public void run() {
				pop.dismiss();
			}
		};
		if (closes) {
			// a touch outside closes it too; before API 23 that needs a background
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.setOutsideTouchable(true);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close.run();
				}
			});
		}
		final View anchor = activity.getWindow().getDecorView();
		Runnable showIt = new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
					if (closes) {
						handler.postDelayed(close, CLOSE_AFTER);
					}
				}
			}
		};
		if (anchor.getWindowToken() != null) {
			showIt.run();
		} else {
			anchor.post(showIt);
		}
		return pop;
	}
}
