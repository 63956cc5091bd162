/*
 * On boot completion, decides whether to start CallManageService in the background. ConnectManager
 * is initialized first. The start is then skipped when the configuration ties the service's life
 * to the host app, when the CPU ABI equals ConnectManager.ARMEABI_CPU, or when the stored login
 * token or number is empty. Otherwise it starts the service and asks CommonUtil to schedule an
 * alarm-based check on it.
 */
package com.galnefen.butelsip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.ConfUtil;
import com.galnefen.butelsip.utils.SipCallLog;

public class BootReceiver extends BroadcastReceiver 
{
	
	 @Override
   public void onReceive(Context context, Intent intent) {
    	SipCallLog.d(CallManageService.getSipId(),"BootReceiver action = "+intent.getAction());
     if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) 
     {
    	 ConnectManager.initialize(context.getApplicationContext());
    	 if(ConfUtil.LifeKey.smae_life_with_host.equals(ConfUtil.getConf(context.getApplicationContext()).getIsSameLife()))
    	 {
    		 SipCallLog.d(CallManageService.getSipId(),"CallManageService is IsSameLife with app, Don't start CallManageService");
    		 return;
    	 }
     	
    	 if(ConnectManager.ARMEABI_CPU.equals(Build.CPU_ABI))
    	 {
    		 SipCallLog.d(CallManageService.getSipId(),"BootReceiver ARMEABI_CPU is lower, Don't start CallManageService");
    		 return;
    	 }
    	
    	 DaoPreference daoPref = ConnectManager.getPreference();
    	 String token = daoPref.getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
    	 String nubeNumber = daoPref.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
    	 // The token value itself is never logged; "***" only marks that one is present.
    	 SipCallLog.d(CallManageService.getSipId(),"BootReceiver old parameter token:" + (TextUtils.isEmpty(token) ? "" : "***") + " nubeNumber:" + nubeNumber);
    	 if(TextUtils.isEmpty(token) || TextUtils.isEmpty(nubeNumber))
    	 {
    		 SipCallLog.d(CallManageService.getSipId(),"BootReceiver some parameters is empty, Don't start CallManageService");
    		 return;
    	 }
       Intent intentParam = new Intent(context, CallManageService.class);
         context.startService(intentParam);
         SipCallLog.d(CallManageService.getSipId(),"BootReceiver start CallManageService");
         
         // Reached only after startService, so the alarm-based check is set up only when the
         // service was launched here.
         CommonUtil.restartCallManangerServerByAlert(context);
         SipCallLog.d(CallManageService.getSipId(),"check service by AlarmManager");
     }
   }

}
