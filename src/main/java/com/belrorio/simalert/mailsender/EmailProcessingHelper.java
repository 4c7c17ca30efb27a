/*
 * Starts, stops and restarts ConnectionService, first checking that a sender account and a
 * recipient address are stored and posting an error notification when either is missing.
 * EmailSender calls restartSession when a send ends, which keeps the service cycling while emails
 * are pending and stops it once the queue is empty.
 */
package com.belrorio.simalert.mailsender;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.belrorio.simalert.MainActivity;
import com.belrorio.simalert.R;
import com.belrorio.simalert.util.Globals;
import com.belrorio.simalert.util.SystemNotification;

public class EmailProcessingHelper {

    public static void stopConnectionService(Context context){
        // Set before stopService so the service's onDestroy knows to call release.
        ConnectionService.isConnectionServiceStoppedFromUser=true;
        context.stopService(new Intent(context, ConnectionService.class));

    }

    public static void startConnectionService(Context context) {
        Resources res = context.getResources();

        // Request code 2 for a missing account and 3 for a missing recipient keep the two
        // notifications apart.
        if (!Globals.isValidValue(AuthPreferences.getUser(context))) {
            showNotificationError(context, res.getString(R.string.app_name), res.getString(R.string.gmail_account_not_set), 2);
        } else {
            String email = Globals.loadStringPreferences("email_address", "preferences", context,"");
            if (!Globals.isValidValue(email))
                showNotificationError(context, res.getString(R.string.app_name), res.getString(R.string.email_recipient_not_set), 3);
            else {
                context.startService(new Intent(context, ConnectionService.class));
            }

        }
    }

    public  static void showNotificationError(Context mContext, String title, String message,int requestCode){
        new SystemNotification(title, message, mContext, requestCode, new Intent(mContext, MainActivity.class)).show();
    }

    public static void restartSession(Context mContext, int emailQueueSize) {
        try {

            // Marks the system available before restarting so the next countdown in
            // ConnectivityChangeReceiver can start a send.
            Globals.savePreferences("email_processing_system_available", true, "preferences" , mContext);
            if (emailQueueSize > 0) {
                Log.i("EMailProcessing", "restartSession");
                // Stopping and then starting recreates the service, which registers the receiver
                // and the alarm again for the next pending email; with 0 pending the service is
                // only stopped.
                EmailProcessingHelper.stopConnectionService(mContext);
                EmailProcessingHelper.startConnectionService(mContext);
            } else {
                Log.i("EMailProcessing", "Completed");
                EmailProcessingHelper.stopConnectionService(mContext);
            }

        }catch (Exception e){
            e.printStackTrace();
            EmailProcessingHelper.stopConnectionService(mContext);
        }
    }

    /**
     * Works like restartSession, but does nothing when the queue is empty and leaves the service
     * running if an exception occurs.
     */
    public static void refreshSession(Context mContext, int emailQueueSize) {
        try {

            Globals.savePreferences("email_processing_system_available", true, "preferences" , mContext);
            if (emailQueueSize > 0) {
                Log.i("EMailProcessing", "refreshSession");
                EmailProcessingHelper.stopConnectionService(mContext);
                EmailProcessingHelper.startConnectionService(mContext);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
