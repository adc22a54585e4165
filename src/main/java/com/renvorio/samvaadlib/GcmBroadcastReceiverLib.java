package com.renvorio.samvaadlib;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base of the app's push receiver; the app's subclass does the routing.
 */
abstract public class GcmBroadcastReceiverLib extends WakefulBroadcastReceiver {
}
