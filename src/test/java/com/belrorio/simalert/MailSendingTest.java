/*
 * Robolectric tests of the mail path. They run a local GreenMail SMTP server and store its host
 * and port under "smtp_host" and "smtp_port", which are the keys GMailSender reads. Covered: a
 * send that succeeds and stops the connection service, a token the server refuses, a token request
 * that fails, missing settings, a package replacement, and the Wi-Fi scan alarm.
 * ConnectivityChangeReceiver keeps static state, so tearDown resets it after each test; otherwise
 * one test's timer or connection flag would carry into the next.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.AuthPreferences;
import com.belrorio.simalert.mailsender.ConnectionService;
import com.belrorio.simalert.mailsender.ConnectivityChangeReceiver;
import com.belrorio.simalert.mailsender.EmailProcessingHelper;
import com.belrorio.simalert.receivers.PackageChangeReceiver;
import com.belrorio.simalert.util.Globals;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailSendingTest {

	/**
	 * setAuthToken stores the token under this exact scope string, so a token request for any
	 * other string would not receive it.
	 */
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Port 0 with dynamicPort lets the server take any free port; setUp then reads the real port
	 * back from the server.
	 */
	private final GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
	private EmailDAO dao;

	@Before
	public void setUp() {
		greenMail.start();
		// The server accepts only "token-1" as the password, which is why the refused-token test
		// fails with "wrong-token".
		greenMail.setUser("owner@gmail.com", "owner@gmail.com", "token-1");
		Globals.savePreferences("smtp_host", "127.0.0.1", "preferences", app, "");
		// Saved after start, because the port is not known until the server is running.
		Globals.savePreferences("smtp_port", greenMail.getSmtp().getPort(), "preferences", app);
		// Kept small so that the countdown ends within the two seconds by which sendQueuedEmail
		// moves the main looper forward.
		Globals.savePreferences("email_processing_delay", 1, "preferences", app);
		// One DAO per test; it reads the same queue that the code under test writes.
		dao = new EmailDAO(app);
	}

	@After
	public void tearDown() {
		greenMail.stop();
		ConnectivityChangeReceiver.releaseTimer();
		ConnectivityChangeReceiver.isConnected = false;
	}

	private static void idle() {
		// Runs every main-looper task that is due now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Queues one email, starts sending as the app does, lets the host run the service, a Wi-Fi
	 * connection and the countdown, and waits until the service is stopped.
	 */
	private void sendQueuedEmail(String token) throws Exception {
		AccountManager accountManager = AccountManager.get(app);
		Account account = new Account("owner@gmail.com", "com.google");
		shadowOf(accountManager).addAccount(account);
		accountManager.setAuthToken(account, SCOPE, token);
		SimAlertTest.saveSettings(app);
		// Error 0 queues the email as pending, so it can be picked for sending.
		dao.createEmail("alert@example.com", "SIM changed", "SUBSCRIBER_ID: 2", 0, 1000L);

		EmailProcessingHelper.startConnectionService(app);
		// Under Robolectric, startConnectionService only records the intent; the next line builds
		// and starts the service from it.
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class, start).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The started service has set up a repeating alarm of 120000 ms, which is two minutes.
		assertEquals(120000, alarms.peekNextScheduledAlarm().getIntervalMs());

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Marks Wi-Fi as connected before the broadcast, so that the receiver sees a live
		// connection when it runs.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Moves the clock forward two seconds, so that the delayed countdown tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The SMTP exchange finishes outside the main looper, so the loop polls up to 100 times,
		// 50 ms apart (about five seconds in all), idling the looper each time so that posted
		// results run.
		for(int i = 0; i < 100 && shadowOf(app).getNextStoppedService() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(ConnectionService.isConnectionServiceStoppedFromUser);
		service.destroy();
		// Destroying the service must cancel the alarm it scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void queuedEmailIsSentAndServiceStopped() throws Exception {
		sendQueuedEmail("token-1");
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("SIM changed", received[0].getSubject());
		// Trimmed, so that any trailing line break in the received body does not break the match.
		assertEquals("SUBSCRIBER_ID: 2", ((String) received[0].getContent()).trim());
		assertEquals("alert@example.com", received[0].getAllRecipients()[0].toString());
		// A successful send removes the email from the queue.
		assertEquals(0, dao.getEmailsCount());
	}

	@Test
	public void refusedTokenMarksEmailFailed() throws Exception {
		sendQueuedEmail("wrong-token");
		assertEquals(0, greenMail.getReceivedMessages().length);
		assertEquals(1, dao.getEmailsCount());
		// A refused login leaves the row in place with error -1.
		assertEquals(-1, dao.getAllEmails().get(0).getError());
		// A row with error -1 is not offered for sending again.
		assertNull(dao.getEmailToSend());
	}

	/**
	 * Runs one connection's countdown and token request, allowing a bounded number of main thread
	 * tasks, and tells whether the request came to an end.
	 */
	private boolean tokenRequestEnds() {
		// Clears any earlier timer first, so each call starts a fresh countdown.
		ConnectivityChangeReceiver.releaseTimer();
		new ConnectivityChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A zero next-task time means the queue is empty; the cap of 50 tasks stops a request that
		// keeps rescheduling itself, and then the method returns false.
		for(int i = 0; i < 50 && !Duration.ZERO.equals(looper.getNextScheduledTaskTime()); i++)
			looper.runOneTask();
		return Duration.ZERO.equals(looper.getNextScheduledTaskTime());
	}

	@Test
	public void failedTokenRequestEndsTheAttempt() {
		SimAlertTest.saveSettings(app);
		dao.createEmail("alert@example.com", "SIM changed", "text", 0, 1000L);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A Wi-Fi only device has no mobile network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ConnectivityChangeReceiver.isConnected = true;
		new ConnectivityChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A disconnected Wi-Fi state clears the flag that was set just before.
		assertFalse(ConnectivityChangeReceiver.isConnected);
		// Wi-Fi is connected again, so each tokenRequestEnds call starts a countdown and a token
		// request.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// The stored account is not on the device.
		assertTrue(tokenRequestEnds());
		// The account is there, but no token is granted.
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@gmail.com", "com.google"));
		assertTrue(tokenRequestEnds());
		assertEquals(0, greenMail.getReceivedMessages().length);
		// Unlike a refused login, a failed token request leaves the email pending rather than
		// marked -1.
		assertEquals(1, dao.getPendingEmailsCount());
	}

	private String notificationText(int id) {
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
		return notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void missingAccountOrRecipientIsNotified() {
		EmailProcessingHelper.startConnectionService(app);
		// Notification id 2 reports the missing account; it is checked first because nothing has
		// been saved yet.
		assertEquals("Gmail account not set: open SIM Alert to set it", notificationText(2));

		AuthPreferences.setUser("owner@gmail.com", app);
		EmailProcessingHelper.startConnectionService(app);
		assertEquals("Alert recipient not set: open SIM Alert to set it", notificationText(3));
		// With a setting missing, no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void packageReplacedRestartsSendingForQueuedMail() {
		SimAlertTest.saveSettings(app);
		// Robolectric registers manifest receivers with their actions only, not their data scheme,
		// so the broadcast names the manifest's receiver to be delivered.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())).setClass(app, PackageChangeReceiver.class);
		app.sendBroadcast(replaced);
		idle();
		// With an empty queue, the package broadcast starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		dao.createEmail("alert@example.com", "subject", "text", 0, 1000L);
		app.sendBroadcast(replaced);
		idle();
		// With one email queued, the same broadcast starts ConnectionService.
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private int scans() {
		int count = 0;
		for(Intent intent : shadowOf(app).getBroadcastIntents())
			if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) count++;
		return count;
	}

	@Test
	public void alarmScansWifiOnlyWhenOnAndNotConnected() {
		// Only create is run, which is enough to schedule the alarm that the test then fires by
		// hand.
		Robolectric.buildService(ConnectionService.class).create();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		WifiManager wifi = app.getSystemService(WifiManager.class);
		// A non-empty result list is set, so that a started scan has something to report.
		shadowOf(wifi).setScanResults(Collections.singletonList(new ScanResult()));

		wifi.setWifiEnabled(true);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		// Wi-Fi on and not connected: one scan.
		assertEquals(1, scans());

		ConnectivityChangeReceiver.isConnected = true;
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		ConnectivityChangeReceiver.isConnected = false;
		wifi.setWifiEnabled(false);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		// Still one: neither a connected device nor Wi-Fi turned off starts another scan.
		assertEquals(1, scans());
	}
}
