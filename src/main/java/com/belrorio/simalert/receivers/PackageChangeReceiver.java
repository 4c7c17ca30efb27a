/*
 * Reacts to this app being replaced by an update. For a package-replaced broadcast naming this
 * app's own package, it counts pending emails through EmailDAO. If any are queued, it starts the
 * email connection service. It ignores other actions and other packages, and logs any exception.
 */
package com.belrorio.simalert.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.EmailProcessingHelper;

public class PackageChangeReceiver extends BroadcastReceiver {
	
	public static final String TAG = "PackageChangeReceiver";
	
	private EmailDAO mEmailDAO;

	private int emailQueueSize = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // Check, if package is my own package
            if (intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) { 
            	try {					
					mEmailDAO = new EmailDAO(context);			
					emailQueueSize = mEmailDAO.getPendingEmailsCount();
					  
					if(emailQueueSize > 0) {
						EmailProcessingHelper.startConnectionService(context);
					}				
				} catch(Exception e) {
					e.printStackTrace();
					Log.e(TAG, "onReceive");
				}
            	Log.d(TAG, "Package has been replaced"); 
            }
		}
	}
}
