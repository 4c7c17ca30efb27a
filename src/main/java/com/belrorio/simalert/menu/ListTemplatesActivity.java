/*
 * Shows a menu screen as a list of options, then hands the tapped option back to MainActivity. The
 * option set comes from the "CONFIGURATION" intent extra, which defaults to "MENU".
 * getMenuConfiguration builds one Template per row, and ListTemplatesAdapter renders those rows.
 * onItemClick sends the row's action under "MENU_ACTION" and closes this screen. If the chosen
 * configuration yields no rows, the screen shows an error toast and finishes at once.
 */
package com.belrorio.simalert.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belrorio.simalert.MainActivity;
import com.belrorio.simalert.R;
import com.belrorio.simalert.util.Globals;

import java.util.ArrayList;
import java.util.List;

public class ListTemplatesActivity extends Activity implements OnItemClickListener {

	public static final String TAG = "ListTemplatesActivity";

	Resources res;
	
	private ListTemplatesAdapter mAdapter;
	
	private ListView lTemplates;
	private List<Template> mListTemplates;
	
	private Activity activity;
		
	/**
	 * Kept when the intent has no extras or no "CONFIGURATION" key, so a plain launch shows the
	 * full menu.
	 */
	String configuration = "MENU";
	
	String itemType;
	int itemPosition;
	String itemAction;
	boolean itemHasAlarm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
				
		activity = this;
		res = getResources();
		
		// Must run before the adapter is attached, because it looks up lTemplates, which the
		// adapter code below uses.
		initViews();
		
		Intent intent = getIntent();
				
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// Returns "MENU" when the key is absent or maps to null.
				configuration = bundle.getString("CONFIGURATION", "MENU");
				itemType = bundle.getString("ITEM_TYPE");
				itemAction = bundle.getString("ITEM_ACTION");
				itemPosition = bundle.getInt("ITEM_POSITION");
				itemHasAlarm = bundle.getBoolean("ITEM_HAS_ALARM");
			}
		}
		
		// Any configuration other than "MENU" yields an empty list, which takes the error branch
		// below.
		mListTemplates = getMenuConfiguration(configuration);
		
		if(mListTemplates != null && !mListTemplates.isEmpty()) {
			mAdapter = new ListTemplatesAdapter(this, mListTemplates);
			lTemplates.setAdapter(mAdapter);
			lTemplates.setDivider(null);
		} else {
			Globals.showToastMessage(Globals.getStringFromResources(R.string.error, activity), activity);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initialize view
	 */
	private void initViews () {
		lTemplates = (ListView) findViewById(R.id.lTemplates);
		lTemplates.setOnItemClickListener(this);
	}
	
	/**
	 * Loads the required templates to show the menu options
	 */
	private List<Template> getMenuConfiguration (String configuration) {
		// Stays null only if the list itself cannot be created. If a later resource lookup throws,
		// the exception is printed and the rows added so far are returned.
		List<Template> menu = null;
		try {
			menu = new ArrayList<Template>();
			switch (configuration) {
				case "MENU":					
					// Each row gets an action key, a localized title, an icon id looked up by
					// name, a counter of 0 (so the adapter hides the badge) and a row layout. The
					// divider layout and the plain layout are chosen per row.
					menu.add(new Template("PREMIUM", res.getString(R.string.go_premium), res.getIdentifier("com.belrorio.simalert:drawable/ic_verified_user_white_18dp", null, null), 0, R.layout.menu_list_item_divider));
					menu.add(new Template("RATE", res.getString(R.string.rate), res.getIdentifier("com.belrorio.simalert:drawable/ic_star_white_18dp", null, null), 0, R.layout.menu_list_item));
					menu.add(new Template("SHARE", res.getString(R.string.share), res.getIdentifier("com.belrorio.simalert:drawable/ic_share_white_18dp", null, null), 0, R.layout.menu_list_item));				
					menu.add(new Template("MORE_APPS", res.getString(R.string.more_apps), res.getIdentifier("com.belrorio.simalert:drawable/ic_apps_white_18dp", null, null), 0, R.layout.menu_list_item_divider));
					menu.add(new Template("EMAIL_SUPPORT", res.getString(R.string.email_support), res.getIdentifier("com.belrorio.simalert:drawable/ic_mail_white_18dp", null, null), 0, R.layout.menu_list_item_divider));
					menu.add(new Template("DONATE", res.getString(R.string.donate), res.getIdentifier("com.belrorio.simalert:drawable/ic_favorite_white_18dp", null, null), 0, R.layout.menu_list_item));
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Template clickedTemplate = mAdapter.getItem(position);
		Bundle bundle = new Bundle();
		
		// For configurations other than "MENU", an empty bundle is sent.
		switch (configuration) {
			case "MENU":
				bundle.putString("MENU_ACTION", clickedTemplate.getAction());
				break;
		}
		
		// The bundle reaches MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and this screen then
		// finishes, so it does not stay on the back stack.
		Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, MainActivity.class);
		finish();
	}		
}
