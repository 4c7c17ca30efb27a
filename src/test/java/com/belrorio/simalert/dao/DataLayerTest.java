/*
 * Tests the EmailDAO, NotificationDAO, ServiceDAO and DBHelper data layer straight against the
 * Robolectric SQLite database. It checks query ordering, update and delete results, and what
 * happens on missing ids or null fields. The last test opens DBHelper directly to show that all
 * three DAOs write into one database.
 */
package com.belrorio.simalert.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.simalert.NotificationLogTest;
import com.belrorio.simalert.model.Email;
import com.belrorio.simalert.model.Notification;
import com.belrorio.simalert.model.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void emailQueueKeepsTimestampsAndSendsOldestPendingFirst() {
		EmailDAO dao = new EmailDAO(app);
		// A fixed clock makes the timestamps exact. Trace: newer has error 0 at now, failed has
		// error -1 at now - 2000, and older has error 0 at now - 1000.
		long now = 1765990000000L;
		Email newer = dao.createEmail("a@example.com", "s", "newer", 0, now);
		assertEquals(now, newer.getTimestamp());
		Email failed = dao.createEmail("a@example.com", "s", "failed", -1, now - 2000);
		Email older = dao.createEmail("a@example.com", "s", "older", 0, now - 1000);

		// The email to send is the oldest one with error 0. The failed email is skipped even
		// though its timestamp is earlier still.
		assertEquals(older.get_id(), dao.getEmailToSend().get_id());
		assertEquals(now - 1000, dao.getEmailToSend().getTimestamp());
		// Pending counts only error 0 rows (older and newer); the total includes the failed one
		// too.
		assertEquals(2, dao.getPendingEmailsCount());
		assertEquals(3, dao.getEmailsCount());

		// Rows come back by error first and then by time: failed (-1), then older, then newer.
		List<Email> all = dao.getAllEmails();
		assertEquals("failed", all.get(0).getText());
		assertEquals("older", all.get(1).getText());
		assertEquals(now, all.get(2).getTimestamp());

		// Marks older as failed, leaving newer as the only queued email.
		dao.updateEmail(-1, older.get_id(), DBHelper.COLUMN_EMAIL_ERROR);
		// The apostrophe in the text is stored and read back unchanged.
		dao.updateEmail("it's sent", newer.get_id(), DBHelper.COLUMN_EMAIL_TEXT);
		assertEquals("it's sent", dao.getEmailById(newer.get_id()).getText());
		dao.deleteEmail(newer);
		// With newer deleted and older failed, no email has error 0, so there is nothing to send.
		assertNull(dao.getEmailToSend());
		assertFalse(dao.emailExists(newer.get_id()));
		assertTrue(dao.emailExists(failed.get_id()));
		// A missing id gives null rather than throwing.
		assertNull(dao.getEmailById(newer.get_id()));
		dao.close();
	}

	@Test
	public void notificationsKeepIconsAndOldestAreTrimmed() {
		NotificationDAO dao = new NotificationDAO(app);
		// Post times of 1000, 2000 and 3000 ms, each with a one-byte large icon holding its own
		// index, so icons can be told apart after trimming.
		for(int i = 1; i <= 3; i++) {
			Notification notification = NotificationLogTest.notification("pkg", "n" + i, i * 1000L);
			notification.setLargeIcon(new byte[] { (byte) i });
			dao.addNotification(notification);
		}
		// A null text field is refused by the table.
		dao.addNotification(NotificationLogTest.notification("pkg", null, 4000L));
		assertEquals(3, dao.getNotificationsCount());

		// Removes the two oldest rows, n1 and n2, leaving n3.
		dao.deleteFirstNNotifications(2);
		List<Notification> left = dao.getAllNotifications();
		assertEquals(1, left.size());
		assertEquals("n3", left.get(0).getTitle());
		// The blob round-trips: the surviving row still has icon byte 3, and the small icon, never
		// set, reads back null.
		assertEquals(3, left.get(0).getLargeIcon()[0]);
		assertNull(left.get(0).getSmallIcon());
		assertEquals(3000L, dao.getNotificationById(left.get(0).get_id()).getPostTime());
		// One past the only remaining id finds nothing and gives null.
		assertNull(dao.getNotificationById(left.get(0).get_id() + 1));
		dao.close();
	}

	@Test
	public void servicesAreFoundByPackageName() {
		ServiceDAO dao = new ServiceDAO(app);
		// serviceExists returns the row id for a known package name and -1 for an unknown one; a
		// null package name makes createService return null.
		Service service = dao.createService("com.example.app", 1);
		assertEquals(service.get_id(), dao.serviceExists("com.example.app"));
		assertEquals(-1, dao.serviceExists("com.example.other"));
		assertNull(dao.createService(null, 1));

		// updateService returns the number of rows changed: 1 for an existing id, 0 for one that
		// does not exist.
		assertEquals(1, dao.updateService("com.example.renamed", 0, service.get_id()));
		assertEquals(0, dao.updateService("x", 0, service.get_id() + 100));
		// The Service overload of serviceExists finds the row from a loaded object, whose package
		// name is now the renamed one.
		assertEquals(service.get_id(), dao.serviceExists(dao.getServiceById(service.get_id())));
		assertEquals(0, dao.getAllServices().get(0).getStatus());
		dao.deleteService(service);
		assertTrue(dao.getAllServices().isEmpty());
		dao.close();
	}

	@Test
	public void oneDatabaseHoldsAllTables() {
		// Each DAO is a separate instance, yet all three rows land in the same database that
		// DBHelper opens below.
		new EmailDAO(app).createEmail("a@example.com", "s", "t", 0, 1L);
		new ServiceDAO(app).createService("pkg", 1);
		new NotificationDAO(app).addNotification(NotificationLogTest.notification("pkg", "t", 1L));

		// Any name or version passed in still opens "sim.alert".
		DBHelper helper = new DBHelper(app, "other", null, 7);
		SQLiteDatabase db = helper.getWritableDatabase();
		assertEquals("sim.alert", helper.getDatabaseName());
		// Exactly one row per table: the row each DAO wrote above.
		for(String table : new String[] { DBHelper.TABLE_EMAILS, DBHelper.TABLE_SERVICES, DBHelper.TABLE_NOTIFICATIONS })
			assertEquals(1, db.rawQuery("SELECT * FROM " + table, null).getCount());
		// After clearDb, new DAO instances read empty email and notification tables.
		helper.clearDb(db);
		assertEquals(0, new EmailDAO(app).getEmailsCount());
		assertEquals(0, new NotificationDAO(app).getNotificationsCount());
		helper.close();
	}
}
