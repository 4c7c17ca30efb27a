/*
 * Shows an upgrade screen whose message comes from the launching intent and whose detail text
 * names the app. onCreate inflates the layout, binds the views in initViews and then fills them
 * from the extras. Tapping the premium view hands the purchase over to MainActivity and closes
 * this screen.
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

public class PremiumActivity extends Activity implements View.OnClickListener{

    private Activity activity;
    Resources res;
    TextView tPremiumMessage;
    TextView tPremiumDetail;
    View vPremium;

    /**
     * This can be any text, packaged together with the Intent under the key "PREMIUM_MESSAGE".
     */
    String premiumMessage;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_premium);
        activity=this;
        res=getResources();

		// The views are bound first, because the extras below are written into them.
		initViews();

        Intent i = getIntent();
        if(i!=null){
            Bundle data = i.getExtras();
            // Without extras, neither text is set and the layout defaults stay.
            if(data!=null){
                premiumMessage = data.getString("PREMIUM_MESSAGE");
                // String.replace swaps every "#APP_NAME#" in the detail text for the app_name
                // string.
                tPremiumDetail.setText(res.getString(R.string.go_premium_detail).replace("#APP_NAME#", res.getString(R.string.app_name)));
                tPremiumMessage.setText(premiumMessage);
            }
        }
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	private void initViews(){
        vPremium=findViewById(R.id.vPremium);
        vPremium.setOnClickListener(this);

        tPremiumDetail=(TextView)findViewById(R.id.tPremiumDetail);
        tPremiumMessage=(TextView)findViewById(R.id.tPremiumMessage);
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.vPremium:
                launchPurchaseFlow("PREMIUM");
                break;
        }
    }

    /**
     * Starts MainActivity to launch the proper premium option
     *
     * @param option the menu action passed to MainActivity
     */
    public void launchPurchaseFlow(String option){
        Bundle data = new Bundle();
        // MainActivity receives the option under "MENU_ACTION", here "PREMIUM", and this screen
        // finishes right after starting it.
        data.putString("MENU_ACTION",option);
        Globals.startGenericActivity(activity, data, Intent.FLAG_ACTIVITY_CLEAR_TOP, MainActivity.class);
        finish();
    }
}
