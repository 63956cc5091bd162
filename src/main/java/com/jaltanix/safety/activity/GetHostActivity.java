/*
 * Asks for a mobile number and fetches the hosts bound to it. A button tap checks the network,
 * then getHostList validates the number, shows a loading popup and sends the login request through
 * Code. On success the number is saved under "mobile" and the raw response is passed to
 * HostListActivity under "data". The pop field holds the last popup stored, so the callbacks and
 * onStop can close it, and onResume refills the field from the saved number.
 */
package com.jaltanix.safety.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.LoginResp;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.IsConnected;
import com.jaltanix.safety.util.ShowDia;

public class GetHostActivity extends Activity {

    private EditText mobile;
    private Button loginButton;
    private ImageView del;
    PopupWindow pop;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gethost);
        inputMethod = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        AppUtil.setBoolean(this, "is_frist", true);
        loginButton = (Button) findViewById(R.id.main_btn);

        del = (ImageView) findViewById(R.id.del);
        // The clear icon handles its own touches: it dims on press, and on release it restores its
        // alpha, empties the number field and toggles the soft keyboard. Returning true consumes
        // every event, so the view never sees a click.
        del.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    del.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    del.setAlpha(1f);
                    mobile.setText("");
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return true;

            }

        });

        mobile = (EditText) findViewById(R.id.mobile);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (IsConnected.isNetworkConnected(GetHostActivity.this)) {
                    getHostList();
                } else {
                    pop = ShowDia.showViewAlert(GetHostActivity.this,
                            GetHostActivity.this,
                            getString(R.string.checkNetwork));
                }
            }
        });

    }

    /**
     * Set in onCreate, before any touch can reach the clear icon that uses it.
     */
    InputMethodManager inputMethod;

    @Override
    protected void onResume() {
        super.onResume();
        String defaultNum = AppUtil.getString(this, "mobile");
        // A null result leaves the field as it is; the value is written by getHostList, and only
        // after a successful response.
        if (defaultNum != null) {
            mobile.setText(defaultNum);
        }
    }


    /**
     * 获取主机列表
     */
    private void getHostList() {
        final String number = mobile.getText().toString();
        // Both checks must pass: a 10-character entry fails the length test and goes straight to
        // the wrong-number alert without any request.
        if (number.length() == 11 && AppUtil.isPhoneNumberValid(number)) {
            pop = ShowDia.showViewLoading(this, GetHostActivity.this, getString(R.string.loading));
            Code.getInstance().Login(number, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    LoginResp loginResp = JSON.parseObject(response, LoginResp.class);
                    if (loginResp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
                        pop.dismiss();
                        AppUtil.saveString(GetHostActivity.this, "mobile", number);
                        IntentUtils.goNextPage(GetHostActivity.this, HostListActivity.class, "data", response);
                    } else if ("100".equals(loginResp.getRespcode())) {
                        pop.dismiss();
                        ShowDia.showViewAlert(GetHostActivity.this,
                                GetHostActivity.this,
                                getString(R.string.notHost));
                    } else {
                        pop.dismiss();
                        ShowDia.showViewAlert(GetHostActivity.this,
                                GetHostActivity.this,
                                getString(R.string.wrongReq));
                    }
                }

                @Override
                public void onFailure() {
                    pop.dismiss();
                    ShowDia.showViewAlert(GetHostActivity.this,
                            GetHostActivity.this,
                            getString(R.string.checkNetwork));
                }
            });
        } else {
            ShowDia.showViewAlert(this, GetHostActivity.this, getString(R.string.wrongNum));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the last popup stored in pop when the screen leaves view; the alerts shown from
        // the response callbacks are not stored there, so this does not close them.
        if (pop != null) {
            pop.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed arrive here, so tapping empty space hides the
        // keyboard.
        AppUtil.hideSoftInput(GetHostActivity.this);
        return super.onTouchEvent(event);
    }
}
