/*
 * Wraps a ProgressDialog that the back key cannot cancel. Only clearAnimation closes it.
 */
package com.galnefen.butelconnect.component;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 等待对话框：startAnimation 显示，clearAnimation 关闭
 */
public class CommonWaitDialog {

    private final ProgressDialog dialog;

    @SuppressWarnings("deprecation")
    public CommonWaitDialog(Activity activity, String message) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    public void startAnimation() {
        dialog.show();
    }

    public void clearAnimation() {
        // The check makes a repeated call, or a call before startAnimation, do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
