/*
 * Waits for network connectivity, then after a configurable delay obtains a fresh OAuth2 token for
 * the stored Google account and starts an EmailSender to send the next queued email. onReceive
 * starts a shared static CountDownTimer when Wi-Fi or mobile data is connected, and otherwise
 * cancels it along with any send in progress. When the timer finishes it checks the
 * email_processing_system_available preference, which EmailSender sets false while sending, so a
 * second send is not started on top of a running one. The token path runs invalidateToken and then
 * requestToken, whose asynchronous OnTokenAcquired callback stores the token and launches the
 * sender.
 */
package com.belrorio.simalert.mailsender;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.belrorio.simalert.R;
import com.belrorio.simalert.util.Globals;
import com.belrorio.simalert.util.TaskHelper;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    public static final String TAG="ConnectivityChangeReceiver";
    public static int countdown;
    public boolean isCountDownTimerRunning=false;
    /**
     * Static so one timer is shared across receiver instances and ConnectionService.release can
     * cancel it; null means no countdown has been created.
     */
    public static CountDownTimer countDownTimer = null;
    public static boolean isConnected=false;
    Context mContext;
    Resources res;
    /**
     * Holds the sender launched from OnTokenAcquired so release on the same receiver instance can
     * cancel it; ConnectionService registers one instance, so this field persists across its
     * broadcasts.
     */
    EmailSender emailSender;
    int mailProcessingDelay;
    boolean isMailProcessingSystemAvailable;
    int currentApiVersion;
    private AccountManager accountManager;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        mContext=context;

        res = mContext.getResources();

        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWiFi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Read before startTimer, which sizes the countdown from it: the default 10 gives 10 *
        // 1000 = 10000 ms.
        mailProcessingDelay = Globals.loadIntPreferences("email_processing_delay", "preferences", mContext, 10);
        // A device without Wi-Fi or without mobile data has no NetworkInfo for that type.
        if ((networkInfoWiFi != null && networkInfoWiFi.isConnected()) || (networkInfoMobile != null && networkInfoMobile.isConnected())) {
            isConnected = true;
            // Repeated connectivity broadcasts while a countdown exists do not restart it, because
            // startTimer only builds a timer when none is stored.
            startTimer();
        } else {
            isConnected = false;
            Log.e(TAG,"onReceive:connectionNotAvailable");
            // When offline, release cancels the countdown and, if a send is marked in progress,
            // cancels that send too.
            release();
        }
        countdown = mailProcessingDelay;
    }
//send an email after X seconds validated

    public void startTimer() {
        try {
            if (countDownTimer == null) {
                // Ticks each second only to mark the timer running, and the work happens in
                // onFinish. countDownTimer is not set back to null on finish, so startTimer builds
                // no new timer until releaseTimer clears it.
                countDownTimer = new CountDownTimer(mailProcessingDelay * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        isCountDownTimerRunning = true;
                    }
                    @Override
                    public void onFinish() {
                        isCountDownTimerRunning = false;
                        isMailProcessingSystemAvailable = Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true);
                        // false here means a send is already running, so this countdown ends
                        // without action.
                        if (isMailProcessingSystemAvailable) {
                            if (Globals.isValidValue(AuthPreferences.getUser(mContext))) {
                                accountManager = AccountManager.get(mContext);
                                requestNewToken();
                            } else {
                                // With no stored account name there is nothing to authenticate, so
                                // the user is notified and the service is stopped.
                                EmailProcessingHelper.showNotificationError(mContext, res.getString(R.string.app_name), res.getString(R.string.gmail_account_not_set), 2);
                                EmailProcessingHelper.stopConnectionService(mContext);
                            }
                        }
                    }
                };
                countDownTimer.start();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(TAG,"Exception onReceive:isConnected");
        }
    }

    /**
     * Static so ConnectionService.release can call it without a receiver instance, and it does
     * nothing when no timer exists.
     */
    public static void releaseTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void release() {
        try {
            releaseTimer();
            boolean isMailProcessingSystemAvailable = Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true);
            // The flag is false only while EmailSender is sending, so this branch cancels that
            // send and restores the flag so the next connection can start a new one.
            if (!isMailProcessingSystemAvailable) {
                if (emailSender != null) {
                    emailSender.cancel(true);
                    emailSender = null;
                }
                Globals.savePreferences("email_processing_system_available", true, "preferences", mContext);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"Exception onReceive:connectionNotAvailable");
        }
    }


    private void requestNewToken() {
        // The stored token is invalidated first so that getAuthToken fetches a new one instead of
        // returning the cached token.
        invalidateToken();
        requestToken();
        Log.v(TAG,"requestNewToken");
    }
    // requests an OAuth2 token for the stored Google account
    @SuppressLint("NewApi")
    private void requestToken() {
        try {
            String userName = AuthPreferences.getUser(mContext);
            Account userAccount = null;
            // The stored user name is matched against the Google accounts on the device, and
            // without a match userAccount stays null.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            for (Account account : accounts) {
                if (account.name.equals(userName)) {
                    userAccount = account;
                    break;
                }
            }
            currentApiVersion  = Build.VERSION.SDK_INT;
            // Below API 14 the overload without an options Bundle is used. Both calls pass
            // notifyAuthFailure false, so if the user must grant access the result holds an intent
            // instead of a token.
            if (currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", false, new OnTokenAcquired(), null);
            }else{
                accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", null, false, new OnTokenAcquired(), null);
            }
        }catch (Exception e){
            // A failure, such as no device account matching the stored name, ends this attempt.
            e.printStackTrace();
        }
    }

    private void invalidateToken() {
        try {
            AccountManager accountManager = AccountManager.get(mContext);
            // Tells AccountManager to drop the last stored token, then clears the local copy.
            accountManager.invalidateAuthToken("com.google", AuthPreferences.getToken(mContext));
            Log.v(TAG,"Invalidating token...");
            AuthPreferences.setToken(null, mContext);
        }catch (Exception e){
            e.printStackTrace();
            Log.v(TAG,"Exception Invalidating token...");
        }
    }

    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    // getResult throws if the request failed or was cancelled; that path, like a
                    // null token, ends this attempt without sending.
                    final String token = result.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    if (token != null) {
                        AuthPreferences.setToken(token, mContext);
                        emailSender = new EmailSender(mContext);
                        // The sender runs off the calling thread, and keeping it in emailSender
                        // lets release cancel it.
                        TaskHelper.execute(emailSender, "THREAD_POOL_EXECUTOR");

                    } else {
                        Log.e(TAG, "OnTokenAcquired:noToken");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

}
