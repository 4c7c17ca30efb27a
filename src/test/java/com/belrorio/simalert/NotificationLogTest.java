/*
 * Robolectric tests for the NotificationLog screen. Each test seeds rows through NotificationDAO
 * and builds the activity. It then waits for the activity's background load, loadNotificationList,
 * and idles the paused main looper so the loaded list reaches the adapter. The notification()
 * factory is public and static because DataLayerTest and HelpersTest build their model
 * notifications with it. Dialog confirmation comes from PendingEmailsTest.confirm.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.simalert.dao.NotificationDAO;
import com.belrorio.simalert.model.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Leaves every secondary text empty and sets text to the title plus " text". A null title
	 * therefore stays null while the text reads "null text", which is how DataLayerTest builds a
	 * row the table refuses.
	 */
	public static Notification notification(String packageName, String title, long postTime) {
		Notification notification = new Notification();
		notification.setTextLines("");
		notification.setSubText("");
		notification.setTickerText("");
		notification.setPackageName(packageName);
		notification.setTitle(title);
		notification.setText(title + " text");
		notification.setPostTime(postTime);
		return notification;
	}

	/**
	 * The order matters: get blocks until the background work ends, or throws after five seconds.
	 * Only idling the main looper afterwards runs the main-thread work that puts the result in the
	 * adapter.
	 */
	private static void finishLoad(NotificationLog activity) throws Exception {
		activity.loadNotificationList.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws if the id is missing from the row or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsDeletesAndReloadsNotifications() throws Exception {
		NotificationDAO dao = new NotificationDAO(app);
		// 5 * 60 * 1000 = 300000 ms, so the first row's time-ago label is expected to read "5
		// minutes ago", as long as the test runs within the same minute.
		dao.addNotification(notification(app.getPackageName(), "First", System.currentTimeMillis() - 5 * 60 * 1000));
		dao.addNotification(notification(app.getPackageName(), "Second", System.currentTimeMillis()));

		NotificationLog activity = Robolectric.buildActivity(NotificationLog.class).setup().get();
		finishLoad(activity);
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is "First", the older of the two, so the list shows oldest first; a null
		// convertView makes the adapter inflate a fresh row.
		View row = list.getAdapter().getView(0, null, list);
		// Both notifications use the test app's own package, whose label is "SIM Alert".
		assertEquals("SIM Alert", text(row, R.id.name));
		assertEquals("First", text(row, R.id.title));
		assertEquals("First text", text(row, R.id.text));
		assertTrue(text(row, R.id.date).startsWith("Today ("));
		assertEquals("5 minutes ago", text(row, R.id.timeAgo));

		// A long press opens a confirmation dialog; the row is only removed after confirm(), from
		// both the adapter and the database.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		PendingEmailsTest.confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, dao.getNotificationsCount());

		dao.addNotification(notification(app.getPackageName(), "Third", System.currentTimeMillis()));
		app.sendBroadcast(new Intent("com.belrorio.simalert.NEW_NOTIFICATION"));
		// Idling delivers the broadcast, whose receiver starts a new load; the get below then
		// waits for that reload's background part.
		shadowOf(Looper.getMainLooper()).idle();
		activity.loadNotificationList.get(5, TimeUnit.SECONDS);
		// Before the main looper runs again, the list view and its adapter still agree on the
		// count.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		finishLoad(activity);
		assertEquals(2, list.getAdapter().getCount());

		// The delete-all menu item also asks for confirmation before clearing the adapter and the
		// table.
		shadowOf(activity).clickMenuItem(R.id.deleteAll);
		PendingEmailsTest.confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dao.getNotificationsCount());
	}

	@Test
	public void notificationOfARemovedAppKeepsItsRow() throws Exception {
		NotificationDAO dao = new NotificationDAO(app);
		dao.addNotification(notification(app.getPackageName(), "Own", System.currentTimeMillis()));
		dao.addNotification(notification("com.example.removed", "Gone", System.currentTimeMillis()));

		NotificationLog activity = Robolectric.buildActivity(NotificationLog.class).setup().get();
		finishLoad(activity);
		ListView list = activity.getListView();
		// Passing row 0's view as convertView checks that a recycled row is fully rewritten. A
		// package that is not installed still shows its package name and title.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("com.example.removed", text(recycled, R.id.packageName));
		assertEquals("Gone", text(recycled, R.id.title));
	}
}
