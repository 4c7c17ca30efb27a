/*
 * Shows a donation screen. onCreate inflates the layout, looks up the views and, only when the
 * launching intent carries extras, fills the detail text with the app name put in place of the
 * #APP_NAME# marker and shows the DONATE_MESSAGE string. Tapping the donate view passes a
 * MENU_ACTION of "DONATE" to MainActivity and closes this screen.
 */
package com.belrorio.simalert;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrorio.simalert.util.Globals;

/**
 * Donate activity
 *
 */
public class DonateActivity extends Activity implements View.OnClickListener {
    
    private Activity activity;
	
    // Views
    View vDonate;
	String donateMessage;
	Resources res;
	TextView tDonateDetail, tDonateMessage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donate);
		activity = this;
		res = getResources();
		// Initialize views
		initViews();		
		// Populates data if exists
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// A bundle without this key gives null here; the detail text is still filled.
				donateMessage = bundle.getString("DONATE_MESSAGE");
				// Sets donate detail
				tDonateDetail.setText(res.getString(R.string.support_the_project_detail).replace("#APP_NAME#", res.getString(R.string.app_name)));
				// Display donate message
				tDonateMessage.setText(donateMessage);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initialize views
	 */
	private void initViews() {
		// Donate section
		vDonate = findViewById(R.id.vDonate);
		// Clicks reach onClick below, which matches on the view id.
		vDonate.setOnClickListener(this);
		tDonateDetail = (TextView) findViewById(R.id.tDonateDetail);
		tDonateMessage = (TextView) findViewById(R.id.tDonateMessage);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vDonate:
			launchPurchaseFlow("DONATE");
			break;
		}
	}

	public void launchPurchaseFlow(String action) {
		Bundle bundle = new Bundle();
		bundle.putString("MENU_ACTION", action);
		// The bundle, FLAG_ACTIVITY_CLEAR_TOP and MainActivity are handed to
		// Globals.startGenericActivity. finish() then removes this screen, so Back does not return
		// to it.
		Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, MainActivity.class);
		DonateActivity.this.finish();
	}
}
