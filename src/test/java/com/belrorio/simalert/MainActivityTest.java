/*
 * Drives MainActivity through Robolectric: saving the two settings, opening each screen, and each
 * menu entry's path from ListTemplatesActivity to the intent that MainActivity starts.
 * StoreBilling's paid answer is static, so it is reset after every test.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrorio.simalert.mailsender.AuthPreferences;
import com.belrorio.simalert.menu.ListTemplatesActivity;
import com.belrorio.simalert.util.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The shared application context, through which the tests read the preferences the activity
	 * stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void unpaid() {
		// Resets the static paid flag, so a later test does not see purchases as paid.
		StoreBilling.setPaidForTest(false);
	}

	/**
	 * The next activity started, past the runtime permission request that MainActivity makes.
	 */
	private static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Skips the permission request that onCreate starts on newer platform versions, by calling
		// itself until another intent or null comes up.
		return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? nextStarted(activity) : intent;
	}

	private Intent started(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return nextStarted(activity);
	}

	@Test
	public void savesSettingsAndOpensScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText account = activity.findViewById(R.id.eAccount);
		EditText recipient = activity.findViewById(R.id.eRecipient);

		account.setText("owner@gmail.com");
		activity.findViewById(R.id.bSave).performClick();
		// With only the account filled, the save shows the empty-field toast.
		assertEquals("Please fill in both fields", ShadowToast.getTextOfLatestToast());
		// Nothing is stored yet, so the account still reads as the empty default.
		assertEquals("", AuthPreferences.getUser(app));

		recipient.setText("alert@example.com");
		activity.findViewById(R.id.bSave).performClick();
		assertEquals("owner@gmail.com", AuthPreferences.getUser(app));
		assertEquals("alert@example.com", Globals.loadStringPreferences("email_address", "preferences", app, ""));

		// A new instance shows the stored values, which proves they were saved and not just kept
		// in the fields.
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("owner@gmail.com", ((EditText) reopened.findViewById(R.id.eAccount)).getText().toString());
		assertEquals("alert@example.com", ((EditText) reopened.findViewById(R.id.eRecipient)).getText().toString());

		assertEquals(PendingEmails.class.getName(), started(activity, R.id.bPendingEmails).getComponent().getClassName());
		assertEquals(NotificationLog.class.getName(), started(activity, R.id.bNotificationLog).getComponent().getClassName());
		assertEquals(ListTemplatesActivity.class.getName(), started(activity, R.id.bMenu).getComponent().getClassName());
		Intent premium = started(activity, R.id.bPremium);
		assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
		// The button puts its message resource text into the extra that the premium screen reads.
		assertEquals("Go premium", premium.getStringExtra("PREMIUM_MESSAGE"));
		Intent donate = started(activity, R.id.bDonate);
		assertEquals(DonateActivity.class.getName(), donate.getComponent().getClassName());
		assertEquals("Support the project", donate.getStringExtra("DONATE_MESSAGE"));
	}

	/**
	 * Taps the menu entry at this position and starts MainActivity with the intent that the menu
	 * sends; returns what MainActivity started in turn.
	 */
	private Intent tapMenuEntry(int position) {
		ListTemplatesActivity menu = Robolectric.buildActivity(ListTemplatesActivity.class).setup().get();
		ListView list = menu.findViewById(R.id.lTemplates);
		// The position is also passed as the row id; the menu starts MainActivity and finishes
		// itself.
		list.performItemClick(null, position, position);
		Intent toMain = shadowOf(menu).getNextStartedActivity();
		assertTrue(menu.isFinishing());
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Building MainActivity with this intent runs onCreate, which carries out the action in
		// it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		return nextStarted(main);
	}

	@Test
	public void menuActionsReachMainActivity() {
		// Entries in display order: PREMIUM, RATE, SHARE, MORE_APPS, EMAIL_SUPPORT, DONATE.
		assertEquals(null, tapMenuEntry(0));
		assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
		// An unpaid answer stores no premium flag.
		assertFalse(Globals.isPremiumUser(app));

		Intent rate = tapMenuEntry(1);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store link is built from the app's own package name.
		assertEquals("market://details?id=com.belrorio.simalert", rate.getDataString());

		// Share goes through a chooser; the real send intent is inside its EXTRA_INTENT.
		Intent share = tapMenuEntry(2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.belrorio.simalert"));

		Intent moreApps = tapMenuEntry(3);
		assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
		assertTrue(moreApps.getDataString().startsWith("market://search?q=pub:"));

		// Support email is wrapped in a chooser as well, with a mailto address as data.
		Intent support = tapMenuEntry(4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, support.getAction());
		assertEquals("mailto:support@belrorio.com", support.getDataString());

		assertEquals(null, tapMenuEntry(5));
		assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());

		// Only a paid answer, set by the test itself, unlocks premium.
		StoreBilling.setPaidForTest(true);
		tapMenuEntry(0);
		assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
		assertTrue(Globals.isPremiumUser(app));
	}
}
