/*
 * Robolectric tests for the PendingEmails screen, which lists queued and failed emails from
 * EmailDAO. A test waits for the activity's background load, loadEmailList, and then idles the
 * main looper before reading the adapter. The package-visible helpers finishLoad, confirm and
 * resId are reused by NotificationLogTest and SimAlertTest. The last test runs the first load only
 * after the activity is destroyed.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.simalert.dao.EmailDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PendingEmailsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	static void finishLoad(PendingEmails activity) throws Exception {
		activity.loadEmailList.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the positive button of the most recent AlertDialog and idles so the click's
	 * main-thread work runs. With no dialog shown, getLatestAlertDialog gives nothing to click and
	 * the call throws.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An ImageView is checked through its drawable and any other view through its background.
	 * Either way, the result is the drawable resource id that Robolectric recorded when the
	 * drawable was created.
	 */
	static int resId(View view) {
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsDeletesAndReloadsEmails() throws Exception {
		EmailDAO dao = new EmailDAO(app);
		// An error of 0 marks an email still queued; the one below with -1 has failed.
		dao.createEmail("owner@example.com", "subject", "queued text", 0, 1000L);
		dao.createEmail("failed@example.com", "subject", "failed text", -1, 2000L);

		PendingEmails activity = Robolectric.buildActivity(PendingEmails.class).setup().get();
		finishLoad(activity);
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());

		// Sorted by error: the failed email (-1) comes first, shown red with the error icon.
		View failed = list.getAdapter().getView(0, null, list);
		// A row is built separately for each position, so the two views can be checked side by
		// side.
		View pending = list.getAdapter().getView(1, null, list);
		assertEquals("failed@example.com", ((TextView) failed.findViewById(R.id.tEmail)).getText().toString());
		assertEquals("queued text", ((TextView) pending.findViewById(R.id.tText)).getText().toString());
		assertEquals(R.drawable.red_500_circle_drawable, resId(failed.findViewById(R.id.vIndicator)));
		assertEquals(R.drawable.ic_error_white_18dp, resId(failed.findViewById(R.id.iType)));
		// A queued email gets the orange indicator and the hourglass icon, not the red indicator
		// and the error icon.
		assertEquals(R.drawable.deep_orange_500_circle_drawable, resId(pending.findViewById(R.id.vIndicator)));
		assertEquals(R.drawable.ic_hourglass_full_white_18dp, resId(pending.findViewById(R.id.iType)));

		// Long press and confirm deletes that email.
		list.getOnItemLongClickListener().onItemLongClick(list, failed, 0, 0);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		// The delete reaches the table as well as the adapter: one email is left in each.
		assertEquals(1, dao.getEmailsCount());

		// A NEW_EMAIL broadcast reloads the list.
		dao.createEmail("owner@example.com", "subject", "new text", 0, 3000L);
		// The reload is triggered only by this broadcast, not by the DAO insert above.
		app.sendBroadcast(new Intent("com.belrorio.simalert.NEW_EMAIL"));
		shadowOf(Looper.getMainLooper()).idle();
		// This waits only for the reload's background part; its result is not yet in the adapter.
		activity.loadEmailList.get(5, TimeUnit.SECONDS);
		// The list view and its adapter agree on the count until the main thread shows the new list.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		finishLoad(activity);
		assertEquals(2, list.getAdapter().getCount());

		// Delete all from the options menu, confirmed.
		shadowOf(activity).clickMenuItem(R.id.deleteAll);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dao.getEmailsCount());
	}

	@Test
	public void closingWhileTheFirstLoadRunsDoesNotCrash() {
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are collected in the list instead of run, so the whole lifecycle, down
		// to destroy, finishes before the first load starts.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Robolectric.buildActivity(PendingEmails.class).setup().pause().stop().destroy();
		// Runs the held load and then delivers its result on the main thread to the destroyed
		// activity; the test passes if neither step throws.
		for(Runnable task : tasks) task.run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
