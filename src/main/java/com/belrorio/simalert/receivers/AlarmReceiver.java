/*
 * Receives AlarmManager broadcasts and acts on the "MODE" extra they carry. setAlarm schedules one
 * wake-up at now plus an interval, and setRepeating schedules a first firing now followed by one
 * each interval. Both put the mode into the intent. onReceive holds a partial wake lock while it
 * works. Mode 0 checks the SIM, starts the email connection service if mails are pending, and then
 * cancels request code 0. Mode 2 starts a Wi-Fi scan under three conditions. Other modes do
 * nothing.
 */
package com.belrorio.simalert.receivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.ConnectivityChangeReceiver;
import com.belrorio.simalert.mailsender.EmailProcessingHelper;
import com.belrorio.simalert.util.ControllerHelper;
import com.belrorio.simalert.util.Globals;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
public class AlarmReceiver extends BroadcastReceiver {

	public static final String TAG = "AlarmReceiver";
	
	Context mContext;
	
	private int mode;
	
    public AlarmReceiver alarm;
	
	private EmailDAO mEmailDAO;
	
	private int emailQueueSize = 0;

    
    /**
     * Called on Alarm
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {		
		mContext = context;
		
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running through the work below even with the screen
        // off. It is released at the end of onReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wl.acquire();
        
        Bundle bundle = intent.getExtras();
        
		if(bundle != null) {
			// A missing "MODE" extra reads as 0, which is the boot path.
			mode = bundle.getInt("MODE", 0);
		}
		

		switch (mode) {
			case 0:
				/*
				 * Called when device boots
				 */
				ControllerHelper.checkSimId(mContext);
				
				try {
					/*
					 * Check mail queue and start connection service if needed
					 */
					mEmailDAO = new EmailDAO(mContext);			
					emailQueueSize = mEmailDAO.getPendingEmailsCount();
					  
					// The connection service is started only when at least one email is pending.
					if(emailQueueSize > 0) {
						EmailProcessingHelper.startConnectionService(mContext);
					}				
				} catch(Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Exception BOOT_ALARM_MODE");
				}
				// This removes the alarm registered under request code 0, because a PendingIntent
				// matches on request code and target component, not on extras.
				AlarmReceiver.cancelAlarm(context, 0);
				break;
			case 2:
				/*
				 * Called to scan for wifi
				 */
				try {
					WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
					boolean mailProcessingSystemAvailable = Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true);
					
					// The scan requires three things: Wi-Fi is on, the
					// email_processing_system_available preference (default true) is set, and
					// ConnectivityChangeReceiver does not report a connection.
					if(wifiManager.isWifiEnabled() && mailProcessingSystemAvailable && !ConnectivityChangeReceiver.isConnected) {
						wifiManager.startScan();
						Log.d(TAG, "wifiManager.startScan()");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
		}
    	
    	// Any failure while releasing the wake lock is swallowed, so it cannot crash the receiver.
    	try {
	        wl.release();
		} catch (Throwable th) {
			// nothing to do here
		}
    }
    
    public static void cancelAlarm(Context context, int id)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        
        // Cancelling the PendingIntent as well as the alarm invalidates it for any remaining
        // holder.
        sender.cancel();
    }

	public static void setAlarm(Context context, int requestCode, long interval, int mode) 	{   	
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("MODE", mode);
        // With flags 0, an existing PendingIntent with the same request code is reused as is,
        // keeping its first MODE extra, so separate modes need separate request codes.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i, 0);
        // RTC_WAKEUP fires once at wall-clock time, waking the device. For example, an interval of
        // 60000 fires one minute from now.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
    }
    
    public static void setRepeating(Context context, int requestCode, long interval, int mode) 	{   	
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("MODE", mode);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i, 0);
        // The first broadcast fires immediately, then once every interval milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pi);
    }
}
