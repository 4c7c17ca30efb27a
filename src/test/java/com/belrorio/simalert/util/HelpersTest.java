/*
 * Robolectric tests for the static helpers in util and mailsender. They cover preferences and
 * value checks, date labels, starting activities, SMS and connectivity, SIM reading and
 * comparison, duplicate notification detection, system notifications and running AsyncTasks by
 * executor name. Each test drives a helper through Robolectric shadows and reads back what the
 * shadow recorded or the value returned.
 */
package com.belrorio.simalert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belrorio.simalert.mailsender.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void preferencesAndValueChecks() {
		// A missing key gives the supplied default; savePreferences reports success, and
		// cancelPreferences removes the key so the default comes back.
		assertEquals("none", Globals.loadStringPreferences("key", "file", app, "none"));
		assertTrue(Globals.savePreferences("key", "value", "file", app, ""));
		assertEquals("value", Globals.loadStringPreferences("key", "file", app, "none"));
		Globals.cancelPreferences("key", "file", app);
		assertEquals("none", Globals.loadStringPreferences("key", "file", app, "none"));

		// Credentials count as available only after a user is set, and reset clears them again.
		assertFalse(AuthPreferences.available(app));
		AuthPreferences.setUser("owner@gmail.com", app);
		assertTrue(AuthPreferences.available(app));
		AuthPreferences.reset(app);
		assertFalse(AuthPreferences.available(app));

		// isValidValue rejects null and the empty string but does not trim, so a single space
		// passes. A collection is valid only when non-empty, and an array holding one empty string
		// still counts.
		assertFalse(Globals.isValidValue((String) null));
		assertFalse(Globals.isValidValue(""));
		assertTrue(Globals.isValidValue(" "));
		assertFalse(Globals.isValidValue(new ArrayList<String>()));
		assertTrue(Globals.isValidValue(new String[] { "" }));
		// The separator goes only between items: three items give two separators and none at the
		// end.
		assertEquals("a, b, c", Globals.getTextFromArray(new CharSequence[] { "a", "b", "c" }, ", "));
	}

	@Test
	public void datesUseTodayAndYesterdayLabels() {
		Calendar calendar = Calendar.getInstance();
		// getTime returns the date label at index 0 and the time at index 1; with null patterns,
		// today and the day before get the labels "Today" and "Yesterday".
		assertEquals("Today", Globals.getTime(calendar.getTimeInMillis(), app, null, null)[0]);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("Yesterday", Globals.getTime(calendar.getTimeInMillis(), app, null, null)[0]);
		// 5 March 2020 at 09:07, far enough back to get a plain date instead of a label.
		calendar.set(2020, Calendar.MARCH, 5, 9, 7);
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		String[] older = Globals.getTime(calendar.getTimeInMillis(), app, null, null);
		// With null patterns the date is day/month/year, and the time follows the system
		// 12/24-hour setting: "09:07" under 24-hour and "9:07 AM" under 12-hour.
		assertEquals("05/03/2020", older[0]);
		assertEquals("09:07", older[1]);
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		assertEquals("9:07 AM", Globals.getTime(calendar.getTimeInMillis(), app, null, null)[1]);
		// An explicit date pattern replaces the default one.
		assertEquals("2020-03-05", Globals.getTime(calendar.getTimeInMillis(), app, "yyyy-MM-dd", "HH")[0]);
		assertEquals("0 minutes ago", DateHelper.getTimeAgo(System.currentTimeMillis()));
	}

	@Test
	public void intentsFallBackToNoAppToast() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With activity checking on, nothing resolves the market URI, so the helper shows the "No
		// app available" toast instead of throwing.
		shadowOf(app).checkActivities(true);
		Globals.startExternalActivity("market://details?id=x", Intent.ACTION_VIEW, activity);
		assertEquals("No app available to do this", ShadowToast.getTextOfLatestToast());

		// With checking off, the intent is recorded as started with the given action.
		shadowOf(app).checkActivities(false);
		Globals.startGenericActivity(activity, "com.example.ACTION", null, Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.ACTION", started.getAction());
		// refreshActivity returns true and finishes the activity it was given.
		assertTrue(Globals.refreshActivity(activity, true, null, 0, activity, Activity.class));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsConnectivityAndWifi() {
		// The host has no SMS service behind the default SmsManager: the failure is caught.
		assertFalse(Globals.sendMsg(app, "SIM changed", "+34600000000"));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// No active network means not connected, while a mobile network that is only CONNECTING
		// already counts as connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Globals.isConnected(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(Globals.isConnected(app));

		WifiManager wifi = app.getSystemService(WifiManager.class);
		// Each call leaves the shadow WifiManager in the requested state.
		Globals.changeWiFiStatus(app, true);
		assertTrue(wifi.isWifiEnabled());
		Globals.changeWiFiStatus(app, false);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void simSummaryAndIdComparison() {
		// READ_PHONE_STATE has not been granted yet, so both the id and the summary come back
		// empty.
		assertEquals("", SimHelper.getSimId(app));
		assertEquals("", SimHelper.getSimSummaryText(app));

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId("214010000000001");
		shadowOf(tm).setSimOperatorName("Operator");
		assertEquals("214010000000001", SimHelper.getSimId(app));
		String summary = SimHelper.getSimSummaryText(app);
		// The summary is "KEY: value" lines joined by newlines, with the subscriber id first.
		assertTrue(summary.startsWith("SUBSCRIBER_ID: 214010000000001\n"));
		assertTrue(summary.contains("\nSIM_OPERATOR_NAME: Operator"));

		// compareIds treats null and "" as equal, but an empty or null id never matches a
		// non-empty one; two non-empty ids match only when equal.
		assertTrue(SimHelper.compareIds(null, "", app));
		assertFalse(SimHelper.compareIds("", "1", app));
		assertFalse(SimHelper.compareIds("1", null, app));
		assertFalse(SimHelper.compareIds("1", "2", app));
		assertTrue(SimHelper.compareIds("1", "1", app));
	}

	@Test
	public void newNotificationComparesTextsIdAndTime() {
		// Both notifications have identical texts, with post times of 1000 and 2000 ms.
		com.belrorio.simalert.model.Notification last = com.belrorio.simalert.NotificationLogTest.notification("pkg", "title", 1000L);
		com.belrorio.simalert.model.Notification next = com.belrorio.simalert.NotificationLogTest.notification("pkg", "title", 2000L);
		// With no previous notification, any notification is new.
		assertTrue(NotificationHelper.newNotification(next, null));
		// A gap of exactly 1000 ms with identical texts is not new, while 1001 ms is.
		assertFalse(NotificationHelper.newNotification(next, last));
		next.setPostTime(2001L);
		assertTrue(NotificationHelper.newNotification(next, last));
		next.setPostTime(1000L);
		// Even at the same post time, a different ticker text makes the notification new.
		next.setTickerText("other");
		assertTrue(NotificationHelper.newNotification(next, last));
	}

	@Test
	public void systemNotificationPostsAndCancels() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// An empty title is posted as "Notification"; the same id, 7, is used to post and then to
		// cancel.
		new SystemNotification("", "text", app, 7, new Intent(app, Activity.class)).show();
		Notification posted = shadowOf(nm).getNotification(7);
		assertEquals("Notification", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text", posted.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(posted.contentIntent);
		SystemNotification.cancelNotification(app, 7);
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * Joins its parameters with "+", or returns "none" when the parameter array is null.
	 */
	static class Join extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... parts) {
			return parts == null ? "none" : String.join("+", Arrays.asList(parts));
		}
	}

	@Test
	public void taskHelperRunsTasksOnTheNamedExecutor() throws Exception {
		Join serial = new Join();
		// The executor is picked by name, and the parameters given after it reach doInBackground.
		TaskHelper.execute(serial, "SERIAL_EXECUTOR", "a", "b");
		assertEquals("a+b", serial.get(5, TimeUnit.SECONDS));
		Join pooled = new Join();
		// No parameters are passed here and the result is expected to be "none", so the task sees
		// a null array.
		TaskHelper.execute(pooled, "THREAD_POOL_EXECUTOR");
		assertEquals("none", pooled.get(5, TimeUnit.SECONDS));
		// Idling runs the main-thread completion work that the two tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
