/*
 * Builds a general-purpose dialog from one inflated layout. Each setter finds a child view by
 * resource name, fills it in and makes it visible, so parts not set keep the layout's default
 * visibility. setButton wires the confirm, cancel and close buttons. After the listener runs,
 * cancel and close always dismiss. Confirm dismisses unless stillShow is true, which lets a caller
 * keep the dialog open, for example after bad input in et_verify.
 */
package com.galnefen.butelconnect.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnefen.butelconnect.utils.ResourceUtil;

/**
 * 通用对话框：标题、消息、验证输入框（et_verify）、附加内容和按钮（confirm_btn 为确定）。
 * 确定按钮点击后关闭，setStillShow(true) 时保持显示。
 */
public class CommonDialog extends Dialog {

    public interface BtnClickedListener {
        void onBtnClicked();
    }

    private final Activity activity;
    private final View contentView;
    private boolean stillShow = false;

    public CommonDialog(Activity activity, String tag, int id) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = activity.getLayoutInflater().inflate(
                ResourceUtil.getIdByName(activity, "layout", "butelconnect_common_dialog"), null);
        setContentView(contentView);
    }

    /**
     * Looks up the id by name at run time. The cast is unchecked, so a name that refers to a view
     * of another type fails only when the result is used.
     */
    private <T extends View> T view(String name) {
        return (T) contentView.findViewById(ResourceUtil.getIdByName(activity, "id", name));
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = view("dialog_title");
        titleView.setText(title);
    }

    public void setMessage(String message) {
        TextView messageView = view("dialog_message");
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    // 验证输入框上方的提示，同时显示输入框
    public void setMessageForPrivate(String message) {
        setMessage(message);
        view("et_verify").setVisibility(View.VISIBLE);
    }

    public void setStillShow(boolean stillShow) {
        this.stillShow = stillShow;
    }

    public void addView(View child) {
        ViewGroup content = view("dialog_content");
        content.addView(child);
    }

    public void setPositiveButton(final BtnClickedListener listener, String text) {
        setButton("confirm_btn", listener, text, true);
    }

    public void setCancleButton(BtnClickedListener listener, String text) {
        setButton("cancel_btn", listener, text, false);
    }

    public void setCancleButton(BtnClickedListener listener, int textResId) {
        setCancleButton(listener, activity.getString(textResId));
    }

    public void setCloseButton(BtnClickedListener listener) {
        setButton("close_btn", listener, null, false);
    }

    private void setButton(String name, final BtnClickedListener listener, String text, final boolean positive) {
        Button button = view(name);
        // A null text keeps the button label from the layout, as setCloseButton does.
        if (text != null) {
            button.setText(text);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views, such
                // as et_verify.
                if (listener != null) {
                    listener.onBtnClicked();
                }
                // Cancel and close dismiss always; confirm stays open only when stillShow is true.
                if (!positive || !stillShow) {
                    dismiss();
                }
            }
        });
    }

    public void showDialog() {
        show();
    }
}
