/*
 * Keeps a background service running that listens for connectivity changes and schedules a
 * repeating network-scan alarm, so mail sending can begin when the device comes online. onCreate
 * registers a ConnectivityChangeReceiver, records and broadcasts the started state, and starts the
 * alarm. release undoes the registration, the alarm and the receiver's timer. Static flags carry
 * state across service instances: EmailProcessingHelper.stopConnectionService sets
 * isConnectionServiceStoppedFromUser just before stopService, and onDestroy calls release only
 * when that flag is set.
 */
package com.belrorio.simalert.mailsender;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belrorio.simalert.receivers.AlarmReceiver;
import com.belrorio.simalert.util.Globals;
import com.belrorio.simalert.util.ServiceDynamics;

public class ConnectionService extends Service implements ServiceDynamics {
    public static final String TAG = "ConnectionService";
    public static boolean isConnectionServiceStoppedFromUser=false;
    public static boolean flagConnectionServiceStarted=false;

    private BroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;
    private Context mContext;
    public int flagForceEnablingConnectionService = 0;
    boolean isMailProcessingSystemAvailable;

    public static boolean isFlagConnectionServiceStarted() {
        return flagConnectionServiceStarted;
    }

    /**
     * Updates the static flag, broadcasts SERVICE_STATUS_CHANGED with the new value under STATUS,
     * and saves it under prefsKey in prefsFileName.
     */
    public static void setFlagConnectionServiceStarted(boolean value, String prefsFileName, String prefsKey, Context context) {
        flagConnectionServiceStarted = value;
        Bundle params=new Bundle();
        params.putBoolean("STATUS", value);
        Globals.sendGenericBroadcast(context, "com.belrorio.simalert.mailsender.SERVICE_STATUS_CHANGED",params);
        Globals.savePreferences(prefsKey, flagConnectionServiceStarted, prefsFileName,context);

    }
    /**
     * Reads the shared preference that EmailSender sets false while a send is in progress,
     * defaulting to true when it was never written; it does not read the field assigned by the
     * setter below.
     */
    public boolean isMailProcessingSystemAvailable() {
        return Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext,true);
    }

    public void setMailProcessingSystemAvailable(boolean value) {
        isMailProcessingSystemAvailable = value;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mContext=getBaseContext();
        try {
            mReceiver = new ConnectivityChangeReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, mIntentFilter);
            // With the default network_scan_interval of 2, the alarm scheduled next repeats every
            // 1000 * 60 * 2 = 120000 ms.
            setFlagConnectionServiceStarted(true,"preferences","service_connection_started",mContext);
            // periodic network scan, interval in minutes
            AlarmReceiver.setRepeating(mContext, 2, 1000 * 60* Globals.loadIntPreferences("network_scan_interval", "preferences",mContext,2),2);
        } catch (Exception e) {
            // stopConnectionService marks the service user-stopped, so onDestroy runs release and
            // undoes whatever was set up before the failure.
            EmailProcessingHelper.stopConnectionService(mContext);
            Log.e(TAG,"Register ConnectivityChangeReceiver failed");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A non-null intent means an explicit start rather than a system restart, and each
            // such start marks the mail system available so a new send can begin.
            Globals.savePreferences("email_processing_system_available", true, "preferences",mContext);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a stop requested through EmailProcessingHelper releases here, but the started flag
        // is cleared on every destroy.
        if(isConnectionServiceStoppedFromUser)
            release();
        setFlagConnectionServiceStarted(false,"preferences", "service_connection_started", mContext);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task always releases, however the service was stopped.
        release();
    }

    @Override
    public void release() {
        AlarmReceiver.cancelAlarm(mContext, 2);
        // The flag is reset here so that a later destroy not requested through
        // EmailProcessingHelper does not release again.
        isConnectionServiceStoppedFromUser=false;
        try{
            // Unregistering a receiver that is not registered throws, and the empty catch lets
            // release go on to the remaining steps.
            mContext.unregisterReceiver(mReceiver);
        }catch(Exception e){

        }
        Globals.savePreferences("email_processing_system_available", true, "preferences",mContext);
        ConnectivityChangeReceiver.releaseTimer();
        ConnectivityChangeReceiver.isConnected=false;
    }
}
