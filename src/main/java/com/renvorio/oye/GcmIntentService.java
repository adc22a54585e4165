/*
 * Started by the push receiver, it passes each intent unchanged to the library base class.
 */
package com.renvorio.oye;

import android.content.Intent;

import com.renvorio.samvaadlib.GcmIntentServiceLib;

public class GcmIntentService extends GcmIntentServiceLib {
  
  @Override
  protected void onHandleIntent(Intent intent) {
      
      super.onHandleIntent(intent);
      
  }
  
}
