/*
 * Shows a dial pad whose keys edit a phone-number field one character at a time. The text is
 * capped at nine characters, with a "-" separator kept at index 4. onCreateView and
 * onActivityCreated look up every layout, view and string by name through ResourceUtil, and route
 * all key, delete and dial presses to onClick. Key presses go to input and delete presses go to
 * delete, and both rebuild the text and cursor after each edit. A dial press strips the separator,
 * then either stores an upload bandwidth step for four service codes or places a call through
 * OutCallUtil.
 */
package com.galnefen.butelconnect.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.OutCallUtil;
import com.galnefen.butelconnect.utils.ResourceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PrivateDialFragment extends Fragment implements View.OnClickListener 
{	

	/**
	 * Index where the separator sits, so four characters come before it.
	 */
	private static final int HALF_MAX_NUBE_NUMBER = 4;
	/**
	 * Limit on the field's length with the separator included, which leaves room for eight digits
	 * plus the separator.
	 */
	private static final int MAX_NUBE_NUMBER = 9;
	
	public static final int LEGAL_NUBE_NUMBER = 8;
	private static final String PHONE_SPLITE = "-";

	private EditText mPhoneNumText;
	private LinearLayout mDialPad;
	private ImageView mDeleteBtn;
	private View dialBtn;
	private View delBtn;
	private View btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnx,btnj;
	/**
	 * Keys whose tag string is the character to insert; onClick tells them apart from the delete
	 * and dial buttons by membership in this list.
	 */
	private List<View> commonBtnList;
	private View rootView;
	/**
	 * Collects the tags of keys pressed while the field is already full; onClick empties it on the
	 * next delete press.
	 */
	private StringBuffer devCodeBuff;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devCodeBuff = new StringBuffer();
		commonBtnList = new ArrayList<View>();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("---onDestroy");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getIdByName(getActivity(), "layout", "butelconnect_conn_dial_page"), container, false);
		mDialPad = (LinearLayout) view.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dial_pad"));
		
		mPhoneNumText = (EditText) view.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "call_phone_text"));
		// From Honeycomb on the field stays selectable, so it keeps a cursor that input and delete
		// use as the edit position.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mPhoneNumText.setTextIsSelectable(true);
		}
		// Keep the soft keyboard hidden; input comes from the dial pad
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Class<EditText> cls = EditText.class;
			try {
				// setShowSoftInputOnFocus is reached by reflection; any failure is only printed,
				// and the keyboard behaviour stays as it was.
				Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(false);
				setShowSoftInputOnFocus.invoke(mPhoneNumText, false);
				setShowSoftInputOnFocus.invoke(mPhoneNumText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Older platforms get TYPE_NULL instead, which stops a keyboard from opening for the
			// field.
			mPhoneNumText.setInputType(InputType.TYPE_NULL);
		}

		mPhoneNumText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit in this class replaces the whole text through setText, so count is
				// the new length and the cursor hides only when the field ends up empty, as after
				// the long-press clear.
				if (count == 0) {
					mPhoneNumText.setCursorVisible(false);
				} else {
					mPhoneNumText.setCursorVisible(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rootView = view;
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if( rootView != null)
		{
			mDeleteBtn = (ImageView) rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dial_del"));
			// A long press empties the field; returning false leaves the event unconsumed.
			mDeleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mPhoneNumText.setText("");
					return false;
				}
			});
			btn0 = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum0"));
			btn1 = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum1"));
			btn2 = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum2"));
			btn3= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum3"));
			btn4 = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum4"));
			btn5= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum5"));
			btn6= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum6"));
			btn7 = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum7"));
			btn8= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum8"));
			btn9= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialNum9"));
			btnx= rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialx"));
			btnj = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dialj"));
			
			btn0.setOnClickListener(this);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            btn3.setOnClickListener(this);
            btn4.setOnClickListener(this);
            btn5.setOnClickListener(this);
            btn6.setOnClickListener(this);
            btn7.setOnClickListener(this);
            btn8.setOnClickListener(this);
            btn9.setOnClickListener(this);
            btnx.setOnClickListener(this);
            btnj.setOnClickListener(this);
			
			commonBtnList.add(btn0);
			commonBtnList.add(btn1);
			commonBtnList.add(btn2);
			commonBtnList.add(btn3);
			commonBtnList.add(btn4);
			commonBtnList.add(btn5);
			commonBtnList.add(btn6);
			commonBtnList.add(btn7);
			commonBtnList.add(btn8);
			commonBtnList.add(btn9);
			commonBtnList.add(btnx);
			commonBtnList.add(btnj);
			
			// delBtn resolves the same view as mDeleteBtn, so short presses reach onClick while
			// long presses clear through the listener above.
			delBtn = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dial_del"));
			dialBtn = rootView.findViewById(ResourceUtil.getIdByName(getActivity(), "id", "dial_call"));

			dialBtn.setOnClickListener(this);
			delBtn.setOnClickListener(this);
		}
	}

	public void onResume() {
		// Reapplies the keyboard suppression each time the fragment resumes; it is skipped when no
		// view has been created yet.
		if (mPhoneNumText != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Class<EditText> cls = EditText.class;
				try {
					Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
							boolean.class);
					setShowSoftInputOnFocus.setAccessible(false);
					setShowSoftInputOnFocus.invoke(mPhoneNumText, false);
					setShowSoftInputOnFocus.invoke(mPhoneNumText, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mPhoneNumText.setInputType(InputType.TYPE_NULL);
			}
		}
		super.onResume();
	}

	public void dialPadShow() {
		// Relies on onCreateView having run, since mDialPad is set there.
		if (mDialPad.getVisibility() == View.VISIBLE) {
			mDialPad.setVisibility(View.GONE);

		} else {
			mDialPad.setVisibility(View.VISIBLE);
		}
	}
    
    @Override
	public void onClick(View v)
	{
    	LogUtil.d("--onClick");
    	if(commonBtnList.contains(v))
    	{
    		// With nine characters already in the field, the key's tag goes to devCodeBuff and the
    		// toast below is shown instead of an insert.
    		if(mPhoneNumText.getText().length() >= MAX_NUBE_NUMBER )
    		{
    			devCodeBuff.append(v.getTag().toString());
    		}
    		if (mPhoneNumText.getText().length() < MAX_NUBE_NUMBER  )
    		{
    			input(v.getTag().toString());
    		}
    		else
    		{
    			Toast.makeText(getActivity(), "提示:" +getString(ResourceUtil.getIdByName(getActivity(), "string", "butelconnect_dialpad_input_error")), Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if (v == delBtn)
    	{
    		// Either way delete() runs; a non-empty devCodeBuff is emptied first.
    		if(devCodeBuff.toString() == null || "".equals(devCodeBuff.toString()))
    		{
    			delete();
    		}
    		else
    		{
    			devCodeBuff.delete(0, devCodeBuff.length());
    			delete();
    		}
    		
    	}
    	else if (v == dialBtn)
    	{
    		System.out.println("点击:拨号");
    		StringBuffer buff = new StringBuffer(mPhoneNumText.getText().toString());

            // The separator is taken to be at index 4, where input and delete keep it. Example:
            // keying *#1111#* shows as *#11-11#* and becomes *#1111#* here, which matches the
            // first service code.
            if(buff.toString().contains(PHONE_SPLITE)) {
    			buff.deleteCharAt(HALF_MAX_NUBE_NUMBER);
    		}
    		// Service codes set the upload bandwidth step instead of dialing
    		if(buff.toString().trim().equals("")) {
    			Toast.makeText(getActivity(), "phone number is null", Toast.LENGTH_LONG).show();
    			return;
    		} else if("*#1111#*".equals(buff.toString())){
    			setUploadBwStep(1);
    			return;
    		} else if("*#2222#*".equals(buff.toString())){
    			setUploadBwStep(2);
    			return;
    		} else if("*#0000#*".equals(buff.toString())){
    			setUploadBwStep(0);
    			return;
    		} else if("*#3333#*".equals(buff.toString())){
    			setUploadBwStep(3);
    			return;
    		}
    		// Any other non-empty text is trimmed and handed to OutCallUtil to place the call.
    		OutCallUtil.makeNormalCall(getActivity(), buff.toString().trim(), "test", 102);
    	}
	}
    
    private void setUploadBwStep(int step) {
    	// The step is stored as its decimal string under VALUE_UPLOAD_BWSTEP_SET, then a
    	// VEDIO_FORMAT_SET_ACTION broadcast with no extras follows; getActivity is called
    	// directly, so this expects the fragment to be attached.
    	ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.VALUE_UPLOAD_BWSTEP_SET, String.valueOf(step));
		Intent intent = new Intent(CallManageConstant.VEDIO_FORMAT_SET_ACTION);
		getActivity().sendBroadcast(intent);
    }

	/**
	 * Inserts a digit at the cursor and keeps the separator after the fourth digit.
	 */
    private void input(String digit) {
        int digitPosition = mPhoneNumText.getSelectionStart();
        String text = mPhoneNumText.getText().toString();
        // The digit is spliced in at the cursor, and the cursor is moved one place past it.
        mPhoneNumText.setText(text.substring(0, digitPosition) + digit + text.substring(mPhoneNumText.getSelectionStart(), text.length()));
        mPhoneNumText.setSelection(digitPosition+1, digitPosition+1);
        String str = mPhoneNumText.getText().toString();
		int length = str.length();
		// Growing past four characters without a separator inserts one at index 4. Example: "1234"
		// with the cursor at 4 and key 5 gives "12345", then "1234-5" with the cursor at 6, after
		// the new digit.
		if(length > HALF_MAX_NUBE_NUMBER && !str.contains(PHONE_SPLITE)){
			str = str.substring(0, HALF_MAX_NUBE_NUMBER) + PHONE_SPLITE + str.substring(HALF_MAX_NUBE_NUMBER,  length);
			mPhoneNumText.setText(str);
			if(digitPosition == HALF_MAX_NUBE_NUMBER) {
				mPhoneNumText.setSelection(digitPosition+2, digitPosition+2);
			} else {
				mPhoneNumText.setSelection(digitPosition+1, digitPosition+1);
			}
		}
       
		str = mPhoneNumText.getText().toString();
		
		// Inserting before the separator pushes it to index 5, so it is moved back to 4. Example:
		// cursor at 2 in "1234-5" with key 9 gives "12934-5", then "1293-45" with the cursor at 3.
		if(str.length() > HALF_MAX_NUBE_NUMBER && str.contains(PHONE_SPLITE) && str.indexOf(PHONE_SPLITE) != HALF_MAX_NUBE_NUMBER){
			StringBuffer sb = new StringBuffer(str);
			sb.deleteCharAt(str.indexOf(PHONE_SPLITE));
			sb.insert(HALF_MAX_NUBE_NUMBER, PHONE_SPLITE);
			mPhoneNumText.setText(sb.toString());
			// Example: cursor at 4 in "1234-5" with key 9 gives "12349-5", then "1234-95" with the
			// cursor at 6.
			if(digitPosition == HALF_MAX_NUBE_NUMBER) {
				mPhoneNumText.setSelection(digitPosition+2, digitPosition+2);
			} else {
				mPhoneNumText.setSelection(digitPosition+1, digitPosition+1);
			}
		}
    }
    
    /**
	 * Removes the character before the cursor and repositions the separator.
	 */
    private void delete() {
		try {
			int digitPosition = mPhoneNumText.getSelectionStart();
			// With the cursor at 0 nothing is removed, but the separator checks below still run.
			if (digitPosition > 0) {   
				String text = mPhoneNumText.getText().toString();
				mPhoneNumText.setText((text.substring(0, digitPosition-1)) +
						text.substring(mPhoneNumText.getSelectionStart(), text.length()));
				mPhoneNumText.setSelection(digitPosition-1, digitPosition-1);
			}
			String str = mPhoneNumText.getText().toString();
			// Five or fewer characters leave at most four digits, so the separator is dropped.
			// Example: cursor at 6 in "1234-5" gives "1234-", then "1234" with the cursor at 4.
			if(str.length() <= (HALF_MAX_NUBE_NUMBER+1) && str.contains(PHONE_SPLITE)){
				StringBuffer sb = new StringBuffer(str);
				sb.deleteCharAt(str.indexOf(PHONE_SPLITE));
				mPhoneNumText.setText(sb.toString());
				if(digitPosition == (HALF_MAX_NUBE_NUMBER+2)) {
					mPhoneNumText.setSelection(digitPosition-2, digitPosition-2);
				} else {
					mPhoneNumText.setSelection(digitPosition-1, digitPosition-1);
				}
			}

			str = mPhoneNumText.getText().toString();
			// A digit deleted before the separator pulls it to index 3; it is moved back to 4.
			// Example: cursor at 2 in "1234-5678" gives "1345-678" with the cursor at 1.
			if(str.contains(PHONE_SPLITE) && str.indexOf(PHONE_SPLITE) != HALF_MAX_NUBE_NUMBER){
				StringBuffer sb = new StringBuffer(str);
				sb.deleteCharAt(str.indexOf(PHONE_SPLITE));
				sb.insert(HALF_MAX_NUBE_NUMBER, PHONE_SPLITE);
				mPhoneNumText.setText(sb.toString());
				mPhoneNumText.setSelection(digitPosition-1, digitPosition-1);
			}
			
			str = mPhoneNumText.getText().toString();
			// This happens when the deleted character was the separator itself: the digit before
			// it is removed too, and the separator returns if more than four digits remain.
			// Example: cursor at 5 in "1234-5678" gives "12345678", then "1235678", then
			// "1235-678" with the cursor at 3.
			if(str.length() > HALF_MAX_NUBE_NUMBER && !str.contains(PHONE_SPLITE)){
				StringBuffer sb = new StringBuffer(str);
				sb.deleteCharAt(HALF_MAX_NUBE_NUMBER - 1);
				if(sb.length() > HALF_MAX_NUBE_NUMBER) {
					sb.insert(HALF_MAX_NUBE_NUMBER, PHONE_SPLITE);
					mPhoneNumText.setText(sb.toString());
					mPhoneNumText.setSelection(digitPosition-2, digitPosition-2);
				} else {
					mPhoneNumText.setText(sb.toString());
					mPhoneNumText.setSelection(digitPosition-1, digitPosition-1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any exception, such as a selection index outside the text, is printed and the cursor
			// is moved to the end.
			mPhoneNumText.setSelection(mPhoneNumText.length());
		}
    }
    

}
