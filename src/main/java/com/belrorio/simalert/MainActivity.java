/*
 * Shows the stored Gmail account and alert recipient in two fields and saves them when both are
 * filled. It also opens the log, queue, menu, premium and donate screens, and runs the action
 * those screens send back under "MENU_ACTION". An action is read in onCreate when the activity is
 * first built, and in onNewIntent when an intent reaches an instance that is already running. The
 * two purchase actions hand a SKU to StoreBilling, which reports the outcome through
 * onPurchaseFinished.
 */
package com.belrorio.simalert;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.belrorio.simalert.mailsender.AuthPreferences;
import com.belrorio.simalert.menu.ListTemplatesActivity;
import com.belrorio.simalert.util.Globals;

import billing.StoreBilling;

/**
 * Main activity: the Gmail account and alert recipient settings, the entries to the other screens,
 * and the "MENU_ACTION" extra that the menu, premium and donate screens send.
 */
public class MainActivity extends Activity implements View.OnClickListener, StoreBilling.OnPurchaseFinishedListener {

	/**
	 * Log tag; no code in this class reads it.
	 */
	public static final String TAG = "MainActivity";
	/**
	 * Product id passed to the purchase flow, and also the preference key under which a paid
	 * premium purchase is stored.
	 */
	public static final String SKU_PREMIUM = "com.belrorio.simalert.inapp.premium";
	/**
	 * Product id for a donation; a paid donation only shows the thanks toast and stores nothing.
	 */
	public static final String SKU_DONATE = "com.belrorio.simalert.inapp.donate";

	/**
	 * The activity itself, kept so the helper calls can take it as their context.
	 */
	private Activity activity;
	Resources res;
	EditText eAccount, eRecipient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must be set before initViews, which reads the saved settings through this field.
		activity = this;
		res = getResources();
		initViews();
		// The SIM id and the Google accounts are runtime permissions from Android 6 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS }, 0);
		// Handles an action in the intent that created the activity; without this call, a menu tap
		// that builds a new instance would be ignored.
		launchMenuAction(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles an action delivered to a running instance, which onCreate does not see.
		launchMenuAction(intent);
	}

	/**
	 * Shows the saved settings and binds the buttons
	 */
	private void initViews() {
		eAccount = (EditText) findViewById(R.id.eAccount);
		eRecipient = (EditText) findViewById(R.id.eRecipient);
		eAccount.setText(AuthPreferences.getUser(activity));
		eRecipient.setText(Globals.loadStringPreferences("email_address", "preferences", activity, ""));
		// One listener serves all six buttons; onClick tells them apart by view id.
		for(int id : new int[] { R.id.bSave, R.id.bPendingEmails, R.id.bNotificationLog, R.id.bMenu, R.id.bPremium, R.id.bDonate })
			findViewById(id).setOnClickListener(this);
	}

	public void onClick(View view) {
		// A fresh bundle is made on each click; only the premium and donate cases fill it, and the
		// other cases pass null instead.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.bSave:
			saveSettings();
			break;
		case R.id.bPendingEmails:
			Globals.startGenericActivity(activity, null, 0, PendingEmails.class);
			break;
		case R.id.bNotificationLog:
			Globals.startGenericActivity(activity, null, 0, NotificationLog.class);
			break;
		case R.id.bMenu:
			Globals.startGenericActivity(activity, null, 0, ListTemplatesActivity.class);
			break;
		case R.id.bPremium:
			bundle.putString("PREMIUM_MESSAGE", res.getString(R.string.premium_message));
			Globals.startGenericActivity(activity, bundle, 0, PremiumActivity.class);
			break;
		case R.id.bDonate:
			bundle.putString("DONATE_MESSAGE", res.getString(R.string.donate_message));
			Globals.startGenericActivity(activity, bundle, 0, DonateActivity.class);
			break;
		}
	}

	/**
	 * Stores both settings where the mail code reads them. An empty field stores nothing.
	 */
	private void saveSettings() {
		String account = eAccount.getText().toString();
		String recipient = eRecipient.getText().toString();
		// Both fields are checked before anything is written, so a half-filled form leaves both
		// stored values unchanged.
		if(!Globals.isValidValue(account) || !Globals.isValidValue(recipient)) {
			Globals.showToastMessage(res.getString(R.string.empty_field), activity);
			return;
		}
		// The account goes through AuthPreferences, while the recipient goes to key
		// "email_address" in the "preferences" file.
		AuthPreferences.setUser(account, activity);
		Globals.savePreferences("email_address", recipient, "preferences", activity, "");
		Globals.hideKeyboard(activity, eRecipient);
		Globals.showToastMessage(res.getString(R.string.settings_saved), activity);
	}

	/**
	 * Runs the action passed under "MENU_ACTION", if any
	 */
	private void launchMenuAction(Intent intent) {
		Bundle bundle = intent.getExtras();
		// A null action would throw in the string switch.
		if(bundle == null || bundle.getString("MENU_ACTION") == null) return;
		// The action string is read a second time here; the null check above guarantees that this
		// value is not null.
		switch (bundle.getString("MENU_ACTION")) {
		case "RATE":
			Globals.startExternalActivity("market://details?id=" + getPackageName(), Intent.ACTION_VIEW, activity);
			break;
		case "SHARE":
			Globals.startExternalActivity(res.getString(R.string.share_text), activity);
			break;
		case "MORE_APPS":
			Globals.startExternalActivity("market://search?q=pub:Belrorio", Intent.ACTION_VIEW, activity);
			break;
		case "EMAIL_SUPPORT":
			Globals.startEmailActivity(activity, res.getString(R.string.support_email), res.getString(R.string.app_name), "");
			break;
		case "PREMIUM":
			// This activity is passed as the listener, so the result comes back to
			// onPurchaseFinished.
			StoreBilling.launchPurchaseFlow(SKU_PREMIUM, this);
			break;
		case "DONATE":
			StoreBilling.launchPurchaseFlow(SKU_DONATE, this);
			break;
		}
	}

	/**
	 * A paid premium purchase sets the flag that Globals.isPremiumUser reads; an unpaid answer
	 * stores nothing.
	 */
	@Override
	public void onPurchaseFinished(String sku, boolean paid) {
		if(!paid) {
			Globals.showToastMessage(res.getString(R.string.purchase_not_completed), activity);
			return;
		}
		// Only the premium SKU is recorded, as true in the "inapp" file; a paid donation falls
		// through to the thanks toast.
		if(SKU_PREMIUM.equals(sku)) Globals.savePreferences(SKU_PREMIUM, true, "inapp", activity);
		Globals.showToastMessage(res.getString(R.string.purchase_thanks), activity);
	}
}
