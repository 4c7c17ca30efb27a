/*
 * Checks the menu list and the premium and donate screens: how many entries the menu has and how
 * one row looks, that an unknown configuration closes the menu, and that a tap on either offer
 * screen sends its action back to MainActivity.
 */
package com.belrorio.simalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.simalert.menu.ListTemplatesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void menuListsItsEntries() {
		ListTemplatesActivity menu = Robolectric.buildActivity(ListTemplatesActivity.class).setup().get();
		ListView list = menu.findViewById(R.id.lTemplates);
		// Six entries: premium, rate, share, more apps, support and donate.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Rate", ((TextView) row.findViewById(R.id.tTitle)).getText().toString());
		// Compares the icon's resource id through a helper from PendingEmailsTest.
		assertEquals(R.drawable.ic_star_white_18dp, PendingEmailsTest.resId(row.findViewById(R.id.iIcon)));
		// Rate has no counter, so its counter view is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tCounter).getVisibility());
	}

	@Test
	public void unknownMenuConfigurationCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTemplatesActivity.class).putExtra("CONFIGURATION", "OTHER");
		ListTemplatesActivity menu = Robolectric.buildActivity(ListTemplatesActivity.class, intent).setup().get();
		// An unknown "CONFIGURATION" value shows the error toast and finishes the menu at once.
		assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	/**
	 * One check for both offer screens: its message extra, the views that show the message and the
	 * details, the view to tap, and the action it should send.
	 */
	private void tapSendsMenuAction(Class<? extends Activity> screen, String extra, int messageId, int detailId, int tapId, String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, "Offer text");
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals("Offer text", ((TextView) activity.findViewById(messageId)).getText().toString());
		assertTrue(((TextView) activity.findViewById(detailId)).getText().toString().contains("SIM Alert"));

		activity.findViewById(tapId).performClick();
		Intent toMain = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The tap names its action under "MENU_ACTION", the key that launchMenuAction reads.
		assertEquals(action, toMain.getStringExtra("MENU_ACTION"));
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The offer screen finishes, and CLEAR_TOP brings back MainActivity to handle the action.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void premiumTapSendsPremium() {
		tapSendsMenuAction(PremiumActivity.class, "PREMIUM_MESSAGE", R.id.tPremiumMessage, R.id.tPremiumDetail, R.id.vPremium, "PREMIUM");
	}

	@Test
	public void donateTapSendsDonate() {
		tapSendsMenuAction(DonateActivity.class, "DONATE_MESSAGE", R.id.tDonateMessage, R.id.tDonateDetail, R.id.vDonate, "DONATE");
	}
}
