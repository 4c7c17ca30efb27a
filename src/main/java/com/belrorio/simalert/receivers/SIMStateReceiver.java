/*
 * Handles SIM state change broadcasts. It logs the status string from the "ss" extra and runs
 * ControllerHelper.checkSimId. It then sends the app's own SIM_STATE_CHANGED broadcast so other
 * receivers can react. Broadcasts with other actions are ignored, and any exception is printed
 * rather than thrown.
 */
package com.belrorio.simalert.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrorio.simalert.util.ControllerHelper;

public class SIMStateReceiver extends BroadcastReceiver {

	private static final String TAG = "SIMStateReceiver";
	
	private Context mContext;
	
	private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
	/**
	 * Extra key under which the SIM status string is read. A missing bundle only skips the log
	 * line.
	 */
	private static final String EXTRAS_SIM_STATUS = "ss";

	
	/**
	 * Called on SIM status changed
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		
		try {
			if (intent.getAction().equals(ACTION_SIM_STATE_CHANGED)) {
				Log.v(TAG, "SIM STATUS CHANGED");

				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String simStatus = bundle.getString(EXTRAS_SIM_STATUS);
					Log.v(TAG, "SIM IS " + simStatus);
				}
				
				ControllerHelper.checkSimId(mContext);
				
				/*
				 * Send an intent to notify other apps that SIM state changed
				 */
				Intent intentToSend = new Intent();
				intentToSend.setAction("com.belrorio.simalert.SIM_STATE_CHANGED");
				// The relayed broadcast carries no extras, only the app-specific action.
				context.sendBroadcast(intentToSend);				
			} 			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
