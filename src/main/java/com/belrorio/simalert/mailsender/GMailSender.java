package com.belrorio.simalert.mailsender;

import android.content.Context;
import android.util.Log;

import com.belrorio.simalert.dao.DBHelper;
import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.model.Email;
import com.belrorio.simalert.util.Globals;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one queued email over SMTP with STARTTLS, logging in with XOAUTH2. Host and port come from
 * "smtp_host" and "smtp_port" in the "preferences" file, Gmail's server by default. A sent email
 * leaves the queue; a failed one stays with error -1, so it is not picked for sending again.
 */
public class GMailSender {
    public static final String TAG = "GMailSender";
    private Context mContext;
    private Email mEmail;

    public GMailSender(Context context, Email email) {
        mContext = context;
        mEmail = email;
    }

    public void sendMail(String subject, String body, String recipient, String user, String token) {
        Properties props = new Properties();
        props.put("mail.smtp.host", Globals.loadStringPreferences("smtp_host", "preferences", mContext, "smtp.gmail.com"));
        props.put("mail.smtp.port", String.valueOf(Globals.loadIntPreferences("smtp_port", "preferences", mContext, 587)));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");

        EmailDAO emailDAO = new EmailDAO(mContext);
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(user));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
            message.setSubject(subject);
            message.setText(body);
            Transport.send(message, user, token);

            emailDAO.deleteEmail(mEmail);
            Globals.sendGenericBroadcast(mContext, "com.belrorio.simalert.DELETE_EMAIL", null);
        } catch (MessagingException e) {
            Log.e(TAG, "sendMail failed: " + e);
            emailDAO.updateEmail(-1, mEmail.get_id(), DBHelper.COLUMN_EMAIL_ERROR);
        } finally {
            emailDAO.close();
        }
    }
}
