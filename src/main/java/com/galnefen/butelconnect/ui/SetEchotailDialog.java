/*
 * Shows a dialog whose seek bar tunes the echo-cancellation tail, in milliseconds, for the calling
 * service. The slider's range comes from remote config keyed by device model and is widened to
 * include the stored value. Each slider position is an offset from the start of that range.
 * Releasing the slider applies and saves the value at once. Restore applies the remote default,
 * close reverts to the value read at opening, and confirm posts a changed value to a server on a
 * worker thread. The confirm step hands the SyncResult to the caller's Handler with what set to
 * ECHO_SUBMIT_RESULT; ToastSetResult turns such a result into user feedback.
 */
package com.galnefen.butelconnect.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.component.CommonDialog;
import com.galnefen.butelconnect.constant.UrlConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.ResourceUtil;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.SyncResult;
import com.galnefen.common.xutils.http.client.HttpRequest;
import com.galnefen.common.xutils.http.client.RequestParams;
import com.valmezo.baseservice.CallService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEchotailDialog {

	private static final String TAG = "SetEchotailDialog";

	/**
	 * Stays null until show() has run; the confirm handler reads the final position from it.
	 */
	private SeekBar echoRegionSb = null;
	/**
	 * Null before the first show(), which is why isShowing and dismiss check it; each show()
	 * replaces it with a new dialog.
	 */
	private CommonDialog echoTailSetAd = null;
	private Activity mContext = null;
	/**
	 * Receives the server result from the confirm thread; may be null, and then the result is
	 * dropped.
	 */
	private Handler handler = null;

	public SetEchotailDialog(Activity activityContext, Handler handler){
		mContext = activityContext;
		this.handler = handler;
	}

	/**
	 * Builds a fresh dialog on every call rather than reusing an earlier one.
	 */
	protected void show(){
		setEchoTail();
	}

	protected boolean isShowing(){
		return echoTailSetAd!=null?echoTailSetAd.isShowing():false;
	}

	protected void dismiss(){
		if (echoTailSetAd != null) {
			echoTailSetAd.dismiss();
		}
	}
	
	
	
	/**
	 * 从友盟获取回声消除时延
	*/
	protected static int getDefaultEchoTailValue(Activity activity){
		// Reads the remote config key "echoTail:" plus the upper-cased model. It falls back to 100
		// when the activity is null, the value is empty, or the value is not an integer, e.g.
		// "abc" gives 100.
		int res;		
		if (activity==null) {
			res=100;
		} else {
			String onlineEchoTail=MobclickAgent.getConfigParams(activity, "echoTail:" + Build.MODEL.toUpperCase());
			//获取不到返回默认100ms
			if (TextUtils.isEmpty(onlineEchoTail)) {
				res=100;
			} else {
				try{ 
					res = Integer.parseInt(onlineEchoTail);
					LogUtil.d("get EchoTailValue from Umeng 回声消除时延:" + res);
				} catch(NumberFormatException e){
					res=100;
					LogUtil.e("umeng get echotail NumberFormatException",e);
				}	
			}	
		}
		return res;
	}
	
	
	private void setEchoTail(){
		
		View popView = View.inflate(mContext, ResourceUtil.getIdByName(mContext, "layout", "butelconnect_echo_tail_set_pop"), null);		
		
		// Default range 0..200, used when no region is configured for this model.
		int echoRegionBegin = 0;
		int echoRegionEnd = 200;
		String echoTailRegion = MobclickAgent.getConfigParams(mContext, "echoTailRegion:" + Build.MODEL.toUpperCase());
		if (!TextUtils.isEmpty(echoTailRegion)) {
			// Expects "begin-end", e.g. "20-80". Fewer than two parts keeps the defaults. If only
			// the first part parses, e.g. "50-x", begin becomes 50 and end stays 200.
			String[] regions = echoTailRegion.split("-");
			if (regions.length>1) {
				try {
					echoRegionBegin = Integer.parseInt(regions[0]);
					echoRegionEnd = Integer.parseInt(regions[1]);
				} catch (Exception e) {
					LogUtil.e("回音参数设置异常：", e);
				}
			}
		}
		LogUtil.d(" UMeng回声消除时延区间: from"+echoRegionBegin+" to"+echoRegionEnd);
		
		// The stored value is a string, defaulting to "100" if none was saved.
		final String currentEchoTail = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, "100");
		echoRegionSb = (SeekBar)popView.findViewById(ResourceUtil.getIdByName(mContext, "id", "echo_tail_value_sb"));
		//回声消除时延调节控件
		TextView echoMin = (TextView)popView.findViewById(ResourceUtil.getIdByName(mContext, "id", "echo_tail_min"));
		TextView echoMax = (TextView)popView.findViewById(ResourceUtil.getIdByName(mContext, "id", "echo_tail_max"));

		int currentValue=Integer.parseInt(currentEchoTail);
		//若是现值大于最大值或小于最小值，则重新调整最值；
		if (currentValue>echoRegionEnd) {
			echoRegionEnd=currentValue;
		} else if (currentValue<echoRegionBegin) {
			echoRegionBegin=currentValue;
		}
		LogUtil.d(" 调整后的回声消除时延区间: from"+echoRegionBegin+" to"+echoRegionEnd);
		LogUtil.d(" 当前回声消除时延值: currentEchoTail="+currentEchoTail);
		
		echoMin.setText(echoRegionBegin+"");
		echoMax.setText(echoRegionEnd+"");
		
		// A SeekBar runs from 0 to max, so the range is shifted. For 20-100 and a current value of
		// 60, max is 80 and progress is 40.
		echoRegionSb.setMax(echoRegionEnd-echoRegionBegin);
		echoRegionSb.setProgress(currentValue-echoRegionBegin);
		//进度条0位置对应的时延值
		final int seekBarOrigin = echoRegionBegin;
		echoRegionSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar smSeekBar) {
				// Applies and persists on every release, before any button is pressed; the close
				// button relies on currentValue to undo this.
				int modifiedEchoTail = smSeekBar.getProgress()+seekBarOrigin;
				LogUtil.d("设置回声消除时延，onStopTrackingTouch:" + modifiedEchoTail);
				CallService.instance().setEchoTail(modifiedEchoTail);
				ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, modifiedEchoTail+"");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogUtil.d("设置回声消除时延，onStartTrackingTouch");
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int modifiedEchoTail = progress+seekBarOrigin;
				LogUtil.d("设置回声消除时延，onProgressChanged:" + modifiedEchoTail);
				// On a repeat show() this still refers to the previous dialog until the assignment
				// below runs.
				if (echoTailSetAd!=null) {
					echoTailSetAd.setTitle("回声消除时延(" + modifiedEchoTail + "ms)");
				}
			}
		});
		
		echoTailSetAd = new CommonDialog(mContext, mContext.getLocalClassName(),201);
		
		if (echoTailSetAd!=null) {
			LogUtil.d("回音延迟消除对话框  new CommonDialog");
		}
		
		echoTailSetAd.setCancelable(false);
		echoTailSetAd.setTitle("回声消除时延("+currentEchoTail+"ms)");
		echoTailSetAd.addView(popView);
		echoTailSetAd.setCancleButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				// Applies and saves the default but leaves the slider where it is.
				int defaultValue = getDefaultEchoTailValue(mContext);
				CallService.instance().setEchoTail(defaultValue);
				ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, defaultValue+"");
				LogUtil.d("回音延迟消除对话框  点‘恢复’按钮");
			}
		}, "恢复默认值");
		
		echoTailSetAd.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				LogUtil.d("回音延迟消除对话框  点‘确定’按钮");
				// Compared with the value read at opening, not the last applied one; if they are
				// equal, nothing is sent.
				final int modifiedEchoTail = echoRegionSb.getProgress()+seekBarOrigin;
				if (modifiedEchoTail!=currentValue) {
					// The request is synchronous, so it runs off the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String , Object> paramsMap = new HashMap<String,Object>();
							JSONObject object = new JSONObject();
							String nubePhone = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
							try {
								object.put("nubeNumber", nubePhone);
								object.put("mobileModel", Build.MODEL);
								// echoTail is sent as a string, not a number.
								object.put("echoTail", ""+modifiedEchoTail);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Stored as a JSONObject; doHttpAction turns it into JSON text by
							// string concatenation.
							paramsMap.put("params", object);
							SyncResult result = doHttpAction("setEchoTail", paramsMap);
							if(null != handler){
								Message msg = handler.obtainMessage();
								msg.obj = result;
								msg.what = ECHO_SUBMIT_RESULT;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}, "确定");
		echoTailSetAd.setCloseButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				// Reverts both the service and the preference to the value read at opening,
				// undoing any drags.
				CallService.instance().setEchoTail(currentValue);
				ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, currentValue+"");
				LogUtil.d("回音延迟消除对话框  点‘关闭’按钮");
			}
		});
		
		echoTailSetAd.showDialog();
		if (echoTailSetAd!=null) {
			LogUtil.d("回音延迟消除对话框  showDialog");
		}
	}
	
	/**
	 * The what code that lets the Handler recognise this result.
	 */
	public final static int ECHO_SUBMIT_RESULT = 1000;
	
	/**
	 * Blocks until the POST completes or the timeout expires, so it must not run on the main
	 * thread. Both service and params go as query parameters.
	 */
	private SyncResult doHttpAction(String method,Map<String , Object> map) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(UrlConstant.timeoutSocket);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("service", method);
		params.addQueryStringParameter("params", ""+map.get("params"));
		LogUtil.d(" 提交到服务器数据： "+params.getQueryStringParams());
		// The echo service's address comes with the NPS answer.
		return httpUtils.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.URL_FOR_ECHO_TAIL), params);
	}
	
	protected void ToastSetResult(SyncResult result){
		// Stays false unless the response proves success.
		boolean mark = false;
		if (result != null && result.isOK()) {
			String bodyString = result.getResult();
			if (!TextUtils.isEmpty(bodyString)) {
				try {
					JSONObject respObject = new JSONObject(bodyString);
					// getString also turns a numeric status into text, so both {"status":0} and
					// {"status":"0"} count as success.
					if (respObject!=null && respObject.has("status")) {
						String ret_code=respObject.getString("status");
						if("0".equals(ret_code)){
							mark = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e("解析回音时延返回json出错", e);
				}
			}
		} else{
			LogUtil.d("设置回音时延，服务端返回数据为null");
		}
		// Any failure, including a null result, an HTTP error, an empty body, bad JSON or a
		// non-zero status, shows the same toast. Because Toast is used, this must be called on the
		// main thread, for example from the Handler.
		if (!mark) {
			Toast.makeText(mContext, "设置数据出错", Toast.LENGTH_SHORT).show();
			LogUtil.d("设置数据出错");			
		} else{
			if (result != null && !result.isOK()) {
				Toast.makeText(mContext, result.getErrorMsg(), Toast.LENGTH_SHORT).show();
				LogUtil.d(result.getErrorMsg());
			}
			LogUtil.d("设置数据正确");
		}		
	}
	
	
	
}
