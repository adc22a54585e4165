package com.renvorio.oye;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvorio.samvaadlib.GcmBroadcastReceiverLib;
import com.renvorio.samvaadlib.OyeConstants;

public class GcmBroadcastReceiver extends GcmBroadcastReceiverLib {

	  @SuppressWarnings("deprecation")
	@Override
	  public void onReceive(Context context, Intent intent) {
      Log.v("GBR","onReceive - intent" +  intent.toString());     
      
      // A raw push message is re-sent as an ordered CATCH broadcast, which App's receiver also
      // gets. When that copy arrives back here, it is turned back into RECEIVE for the service.
      if (intent.getAction().equals(OyeConstants.GcmReceiveAction)) {
	          // Clearing the component lets the broadcast reach every matching receiver of this app
	          // instead of only this class; the package keeps it from other apps.
	          intent.setComponent(null);
	          intent.setPackage(context.getPackageName());
	          intent.setAction(OyeConstants.OyeReceiveAction);
	          
	          context.sendOrderedBroadcast(intent,null);
	          setResultCode(Activity.RESULT_OK);	            
	      } else {
	          ComponentName comp = 
	              new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
	          // Start the service, keeping the device awake while it is launching.
	          if (intent.getAction().equals(OyeConstants.OyeReceiveAction)) {
	        	      intent.setAction(OyeConstants.GcmReceiveAction);
	          }
	          
	          startWakefulService(context, (intent.setComponent(comp)));
	          setResultCode(Activity.RESULT_OK);
	      }
		    
	  }
}
