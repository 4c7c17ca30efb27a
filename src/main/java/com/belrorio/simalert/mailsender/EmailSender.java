/*
 * Sends one queued email in the background with the stored account and token, then asks
 * EmailProcessingHelper to restart or stop the service depending on how many emails are still
 * pending. The email is fetched in the constructor, and the availability preference is set false
 * for the duration of the send so ConnectivityChangeReceiver neither starts another send nor skips
 * cancelling this one.
 */
package com.belrorio.simalert.mailsender;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.model.Email;
import com.belrorio.simalert.util.Globals;

public class EmailSender extends AsyncTask<String, Integer, String> {
    public static final String TAG = "EmailSender";
    private Context mContext;
    private int emailQueueSize = 0;
    boolean running;
    private Email mEmail;
    private EmailDAO mEmailDAO;
    GMailSender sender;
    public EmailSender(Context context) {
        mContext = context;
        mEmailDAO=new EmailDAO(mContext);
        // The email is chosen when the task is created, and a null result means doInBackground
        // sends nothing.
        mEmail = mEmailDAO.getEmailToSend();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            if(mEmail!=null){
                Globals.savePreferences("email_processing_system_available",false,"preferences" , mContext);
                // The loop runs at most once: running is cleared after one send, or the method
                // returns early if the task was cancelled meanwhile.
                while (running) {
                    sender = new GMailSender(mContext,mEmail);
                    sender.sendMail(mEmail.getSubject(),
                            mEmail.getText(),
                            mEmail.getEmail(),
                            AuthPreferences.getUser(mContext),AuthPreferences.getToken(mContext));
                    if (isCancelled()) {
                        Log.e(TAG, "Task cancelled");
                        return null;
                    }
                    running=false;
                }
            }
        } catch (Exception e) {
            // A failed send still returns normally, so onPostExecute checks the queue and the
            // service is restarted while emails remain.
            e.printStackTrace();
            Log.e(TAG, "Exception doInBackground");
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so restartSession
        // runs on either path.
        super.onCancelled();
        running = false;
        Log.e(TAG, "onCancelled");
        restartSession();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.v(TAG, "onPostExecute");
        restartSession();
    }

    public void restartSession() {
        emailQueueSize = mEmailDAO.getPendingEmailsCount();
        EmailProcessingHelper.restartSession(mContext, emailQueueSize);
    }

}
