/*
 * Ends the app's VoIP call when the phone's own telephony takes over. This happens on a ringing or
 * off-hook phone-state change, or on a new outgoing system call. In each case it hangs up through
 * CallService if CallTools reports a connected or incoming VoIP call, or if CallStatus reports a
 * status other than 1. An idle state is only logged.
 */
package com.galnefen.butelsip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galnefen.butelsip.utils.SipCallLog;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallStatus;

public class CallGsmReceiver extends BroadcastReceiver {

    private static final String TAG = "CallGsmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action=intent.getAction();
        // Used only in the phone-state branch; the outgoing-call branch never looks at it.
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        
        if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
        {
        	if(TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState))
            {
                String incomingNumber = intent.getStringExtra("incoming_number");
                Log.d(TAG, "[GSM] is ringing:" + incomingNumber);
                
                // Any one of the three conditions is enough to hang up; the same test is repeated
                // in each branch below.
                if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus()!= 1)
                {
                    //系统电话在启动振铃时 主动挂断VoIP通话
                    CallService.instance().hangupCall();
                    SipCallLog.d(CallManageService.getSipId(), "系统电话在启动振铃时 主动挂断电话");
                }
            }
            else  if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                Log.d(TAG, "[GSM] is receive");
                
                if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus()!= 1)
                {
                    //系统电话在转入通话时 主动挂断VoIP通话
                    CallService.instance().hangupCall();
                    SipCallLog.d(CallManageService.getSipId(), "系统电话在转入通话时 主动挂断电话");
                }
            }
            else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                Log.d(TAG, "[GSM] is hangoff");
            }      	
        }                
       else if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
        	String outgoingTel = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d(TAG, "[GSM] tel out:" + outgoingTel);
            
            if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus()!= 1)
            {
                //系统电话在发起外呼时 主动挂断VoIP通话
                CallService.instance().hangupCall();
                SipCallLog.d(CallManageService.getSipId(), "系统电话在发起外呼时 主动挂断电话");
            }

        }      
    }
}
