/*
 * Robolectric tests for SIM change detection, driven by the system broadcasts the app listens for.
 * A test sets the subscriber id on the shadow TelephonyManager and sends SIM_STATE_CHANGED or
 * BOOT_COMPLETED. It then idles the main looper so the receivers run. Results are read from the
 * stored "sim_id" preference, the email queue, the app's own broadcasts and the next started
 * service.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.AuthPreferences;
import com.belrorio.simalert.mailsender.ConnectionService;
import com.belrorio.simalert.model.Email;
import com.belrorio.simalert.util.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimAlertTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private EmailDAO dao;

	/**
	 * READ_PHONE_STATE is granted before each test: HelpersTest shows that without it the SIM id
	 * reads as an empty string.
	 */
	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		dao = new EmailDAO(app);
	}

	/**
	 * Stores a sender account and a destination address, both needed before an alert email is
	 * queued; SimAlertTest and other tests call this as a package-visible helper.
	 */
	static void saveSettings(Context context) {
		AuthPreferences.setUser("owner@gmail.com", context);
		Globals.savePreferences("email_address", "alert@example.com", "preferences", context, "");
	}

	private void simChanged(String subscriberId) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
		// Idling is needed because receivers run on the paused main looper, not inside
		// sendBroadcast.
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts every recorded broadcast with this action, including ones the test sent itself. The
	 * app's own SIM_STATE_CHANGED action lives in the app's namespace, so counting it never
	 * includes the system action sent by simChanged.
	 */
	private int broadcasts(String action) {
		int count = 0;
		for(Intent intent : shadowOf(app).getBroadcastIntents())
			if(action.equals(intent.getAction())) count++;
		return count;
	}

	@Test
	public void simChangeQueuesAlertAndStartsSending() throws Exception {
		saveSettings(app);
		// A stored id that differs from the one set next is what makes this a SIM change.
		Globals.savePreferences("sim_id", "214010000000001", "preferences", app, "");

		simChanged("214010000000002");
		List<Email> emails = dao.getAllEmails();
		assertEquals(1, emails.size());
		assertEquals("alert@example.com", emails.get(0).getEmail());
		assertEquals("SIM Alert: the SIM card has changed", emails.get(0).getSubject());
		// The alert body carries the SIM summary text, whose first line is the new subscriber id.
		assertTrue(emails.get(0).getText().contains("SUBSCRIBER_ID: 214010000000002"));
		assertEquals(1, broadcasts("com.belrorio.simalert.NEW_EMAIL"));
		assertEquals(1, broadcasts("com.belrorio.simalert.SIM_STATE_CHANGED"));
		// getNextStartedService removes the intent it returns, so each started service is read
		// only once.
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The queued alert is expected to show in the pending list as well.
		PendingEmails pending = Robolectric.buildActivity(PendingEmails.class).setup().get();
		PendingEmailsTest.finishLoad(pending);
		assertEquals(1, pending.getListView().getAdapter().getCount());
	}

	@Test
	public void firstCheckRecordsAndSameSimQueuesNothing() {
		// No stored id and no saved settings: the first check only records the id and announces
		// it.
		simChanged("214010000000001");
		assertEquals("214010000000001", Globals.loadStringPreferences("sim_id", "preferences", app, null));
		// The count is cumulative across the test, so this is read before the second, identical
		// check.
		assertEquals(1, broadcasts("com.belrorio.simalert.SIM_STATE_CHANGED"));

		// The same id again: nothing is queued, no NEW_EMAIL is sent and no service is started.
		simChanged("214010000000001");
		assertEquals(0, dao.getEmailsCount());
		assertEquals(0, broadcasts("com.belrorio.simalert.NEW_EMAIL"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootChecksSimAndRestartsSendingForQueuedMail() {
		saveSettings(app);
		// An email with error 0 is still queued, which is why boot is expected to start sending
		// again.
		dao.createEmail("alert@example.com", "subject", "text", 0, 1000L);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("214010000000001");

		// Boot alone both records the current SIM id and starts ConnectionService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("214010000000001", Globals.loadStringPreferences("sim_id", "preferences", app, null));
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
