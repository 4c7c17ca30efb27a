/*
 * Shows the stored emails in a list and lets the user delete one by long press, or all of them
 * through the menu, each after a confirmation dialog. LoadEmailList reads the EmailDAO off the UI
 * thread and passes the result to showEmails, which either creates ListAdapter or notifies it. A
 * Receiver registered in onCreate starts a new load whenever a NEW_EMAIL or DELETE_EMAIL broadcast
 * arrives. The DAO, the receiver and the latest load are held in fields and released together from
 * onDestroy. Deletes also call EmailProcessingHelper: a single delete refreshes the session with
 * the remaining pending count, and deleting all stops the connection service.
 */
package com.belrorio.simalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.EmailProcessingHelper;
import com.belrorio.simalert.model.Email;
import com.belrorio.simalert.util.Globals;
import com.belrorio.simalert.util.TaskHelper;

import java.util.List;

public class PendingEmails extends ListActivity implements ActivityDynamics, EmailListDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "PendingEmails";
	/**
	 * Static, so it outlives this instance. Each delete here sets it to true, and nothing in this
	 * class resets it.
	 */
	public static boolean dataSetChanged=false;

	/**
	 * Null until the first successful load. The adapter reads this field in place.
	 */
	private List <Email> mListEmails;
	
	private ProgressDialog pDialog;
	private BroadcastReceiver emailReceiver;
	private EmailDAO mEmailDAO;
    /**
     * Holds the most recently started load so that releaseResources can cancel it. Each loadList
     * call replaces the reference.
     */
    LoadEmailList loadEmailList=null; 
    Activity activity;
    Resources res;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/* This method is invoked when the device configuration changes, e.g. from portrait to landscape and viceversa.
		 * */
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Window.requestFeature throws once content has
		// been set.
		setActionBarCustomStyle("deep_orange");
		setContentView(R.layout.main);

		registerForContextMenu(getListView());

		// The matching unregister happens in releaseResources, which onDestroy calls.
		emailReceiver = new Receiver();
		IntentFilter emailFilter = new IntentFilter("com.belrorio.simalert.NEW_EMAIL");
		emailFilter.addAction("com.belrorio.simalert.DELETE_EMAIL");
		registerReceiver(emailReceiver, emailFilter);

		activity=this;
		res = getResources();
		// The DAO has to exist before loadList, because the background task reads it.
		mEmailDAO = new EmailDAO(this);
		
		loadList(true);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
	}
	
	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	private void loadList(boolean init){
		loadEmailList = new LoadEmailList(init);
		TaskHelper.execute(loadEmailList, "SERIAL_EXECUTOR");
	}

	/**
	 * Invoked when a new intent is delivered to an already running instance of this activity.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	/**
	 * Passing true builds and shows a new non-cancelable dialog and stores it in pDialog. Passing
	 * false dismisses whatever pDialog holds. Exceptions are printed, not thrown.
	 */
	public void setProgressDialog(boolean isLoading){
		try{
			if(isLoading){
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			else
				dismissProgressDialog();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The null and isShowing checks let onStop call this even when no dialog was ever built or the
	 * dialog is already closed.
	 */
	public void dismissProgressDialog(){
		try{
			if(pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id){
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id){
		// The position indexes mListEmails directly, matching getItem and getItemId.
		showDeleteDialogConfirmation(mListEmails.get(position));
		// Returning true consumes the long press, so the list does not go on to open the context
		// menu registered in onCreate.
		return true;
	}
	
	/**
	 * Alert dialog to confirm the deletion of the selected pending email
	 */
	private void showDeleteDialogConfirmation(final Email clickedEmail){
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 alertDialogBuilder.setTitle("Delete");
		 alertDialogBuilder.setMessage(res.getString(R.string.delete_email_confirmation));
		 alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
				onDeleteItem(clickedEmail);
				dialog.dismiss();
				Toast.makeText(PendingEmails.this, R.string.email_deleted_successfully, Toast.LENGTH_SHORT).show();
			}
	      });
		 alertDialogBuilder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			 }
		 });
		 AlertDialog alertDialog = alertDialogBuilder.create();
		 alertDialog.show();
	}

	/**
	 * Alert dialog to confirm the deletion of all pending emails
	 */
	private void showDeleteAllDialogConfirmation(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Delete All");
		alertDialogBuilder.setMessage(res.getString(R.string.delete_all_emails_confirmation));
		alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDeleteAllItems();
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
    @Override
    protected void onDestroy() {
		super.onDestroy();
        releaseResources();
    }
    
	@Override
	protected void onStop(){
		super.onStop();
		
		dismissProgressDialog();
	}
	
	@Override
	public void releaseResources(){
		try{
			// Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver
			// that is not registered.
			unregisterReceiver(emailReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A load still running would read the closed DAO, so it is cancelled first.
		if(loadEmailList!=null)
			loadEmailList.cancel(true);
		mEmailDAO.close();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.pending_emails_menu, menu);
		return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		// Menu items do nothing until a load has created the adapter. The method returns false
		// even after it handles an item.
		if(getListAdapter()!=null){
			switch(item.getItemId()){
				case android.R.id.home:
					finish();
					break;
				case R.id.deleteAll:
					// When Globals.isValidValue rejects the list, no dialog is shown.
					if(Globals.isValidValue(mListEmails))
						showDeleteAllDialogConfirmation();
				break; 
			}
		}
		return false;
	}
	
	/**
	 * A null list, such as the result of a failed load, is ignored, so the previous rows stay on
	 * screen. The first non-null list creates the adapter. Later lists only notify it, because the
	 * adapter reads mListEmails directly.
	 */
	private void showEmails(List <Email> newEmails) {
		if(newEmails!=null){
			this.mListEmails = newEmails;
			
			if(getListAdapter()==null){
				ListAdapter mAdapter = new ListAdapter();
				setListAdapter(mAdapter);
			}
			else
				((PendingEmails.ListAdapter)getListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Reads mListEmails directly rather than a copy, so every reassignment or change of that
	 * field must be followed by notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
	      /**
	       * Created once per adapter from the activity context and reused for every row.
	       */
	      private LayoutInflater inflater;

	      public ListAdapter() {
	          super();
	          inflater = LayoutInflater.from(PendingEmails.this);
	      }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parentView){
			 ViewHolder holder;
			 try{
				final Email email = mListEmails.get(position);
				
		         if (convertView == null) {
		             convertView = inflater.inflate(R.layout.pending_emails_list_item_layout, parentView, false);
		             holder = new ViewHolder();
		             holder.tText = (TextView) convertView.findViewById(R.id.tText);
		             holder.tEmail = (TextView) convertView.findViewById(R.id.tEmail);
		             holder.vIndicator = convertView.findViewById(R.id.vIndicator);
		             holder.iType = (ImageView) convertView.findViewById(R.id.iType);
		             convertView.setTag(holder);
		          } 
		          else
		             holder = (ViewHolder) convertView.getTag();
		         
				 // Fields that Globals.isValidValue rejects are hidden with GONE instead of being
				 // left blank, so each row shows only the fields it has.
				 holder.tText.setVisibility(Globals.isValidValue(email.getText())?View.VISIBLE:View.GONE);
				 holder.tText.setText(email.getText());

				 holder.tEmail.setVisibility(Globals.isValidValue(email.getEmail())?View.VISIBLE:View.GONE);
				 holder.tEmail.setText(email.getEmail());

				 // A negative error code switches both images. For example, error -1 gives
				 // red_500_circle_drawable and ic_error_white_18dp, while 0 gives the deep orange
				 // circle and the hourglass.
				 holder.vIndicator.setBackgroundResource(getIndicatorBackgroundResource(email.getError(), activity));
				 holder.iType.setImageResource(getTypeImageResource(email.getError(), activity));
			 }
			 catch(Exception e){
				 e.printStackTrace();
			 }
			 return convertView;
		 }
		 
		 @Override
		 public void notifyDataSetChanged (){
			 super.notifyDataSetChanged();
		 }
		
		 @Override
		 public boolean isEmpty(){
			 // Treats a null list as empty, which getCount does not.
			 return mListEmails==null||mListEmails.isEmpty();
		 }
		 
		 @Override
		 public boolean hasStableIds(){
			return false;
		 }
		
		 @Override
		 public boolean areAllItemsEnabled(){
			return true;
		 }

		 @Override
		 public int getCount(){
			// Assumes mListEmails is non-null; showEmails creates the adapter only after it has
			// stored a non-null list.
			return mListEmails.size();
		 }
	
		 @Override
		 public Object getItem(int position){
			 return mListEmails.get(position);
		 }
	
		 @Override
		 public long getItemId(int position){
			 // Ids are positions, which is why hasStableIds reports false: after a delete, the
			 // same id can refer to a different email.
			 return position;
		 }
	}

	static class ViewHolder {
		TextView tText;
		TextView tEmail;
		View vIndicator;
		ImageView iType;
	}

	/**
	 * Loads the list with all the stored emails
	 */
	class LoadEmailList extends AsyncTask<Long, String, String> {

		private boolean init=false;
		private List<Email> loadedList;

		public LoadEmailList(boolean init){
			this.init = init;
		}

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Getting all emails from the database
		 * */
		@Override
		protected String doInBackground(Long... args) {
			try {
				// Runs off the UI thread, so the list the adapter reads is replaced only in
				// onPostExecute. If loading fails, loadedList stays null.
				loadedList = mEmailDAO.getAllEmails();
			}catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * After completing background task, shows the list and selects its last item
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread, so the field that the adapter reads is replaced there.
			showEmails(loadedList);
			// Scrolls to the newest row. For example, 5 emails select position 4. A failed first
			// load leaves no adapter.
			if(getListAdapter()!=null)
				getListView().setSelection(getListView().getAdapter().getCount()-1);
		}
	}

	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, final Intent intent) {
			try{
				// A null action makes the string switch throw, and the catch absorbs it. Both
				// actions start a fresh load, because the whole list is always reread.
				String action= intent.getAction();
				
				switch(action){
					case "com.belrorio.simalert.NEW_EMAIL":
					case "com.belrorio.simalert.DELETE_EMAIL":
						loadList(false);
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAddItem(Email email) {

	}

	@Override
	public void onUpdateItem(Email email) {

	}

	@Override
	public void onDeleteItem(Email mEmail) {

		mEmailDAO.deleteEmail(mEmail);

		// Refreshes the connection session
		int emailQueueSize = mEmailDAO.getPendingEmailsCount();
		EmailProcessingHelper.refreshSession(activity, emailQueueSize);

		mListEmails = mEmailDAO.getAllEmails();
		((PendingEmails.ListAdapter) getListAdapter()).notifyDataSetChanged();
		dataSetChanged = true;

	}

	@Override
	public void onDeleteAllItems() {

		mEmailDAO.deleteAllEmails();

		// Stops the connection service
		EmailProcessingHelper.stopConnectionService(activity);

		mListEmails.clear();
		((PendingEmails.ListAdapter)getListAdapter()).notifyDataSetChanged();
		dataSetChanged=true;

		Toast.makeText(activity, res.getString(R.string.emails_deleted_successfully), Toast.LENGTH_LONG).show();
	}

	@Override
	public void setCustomStyle(String colorCode) {

	}

	/**
	 * Looks up the colour by the name colorCode + "_500"; for example, "deep_orange" gives
	 * deep_orange_500. Any failure, including a missing colour or action bar, is swallowed, which
	 * leaves the default bar.
	 */
	@Override
	public void setActionBarCustomStyle(String colorCode) {
		try{
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ColorDrawable colorDrawable=new ColorDrawable(getResources().getColor(getResources().getIdentifier(colorCode+"_500", "color", getPackageName())));
			this.getActionBar().setBackgroundDrawable(colorDrawable);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
		}
		catch(Exception e){
			
		}
	}

	@Override
	public void setBottomActionBarCustomStyle() {

	}

    //Returns a resource depending on the error code
    public int getIndicatorBackgroundResource(int errorCode, Context context){
        // getIdentifier returns 0 for an unknown name, so 0 comes back then or after an exception.
        // For example, error -2 gives red_500_circle_drawable, and 0 or any positive code gives
        // the deep orange circle.
        int identifierCode=0;
        String identifier="deep_orange_500_circle_drawable";

        try{
            if(errorCode<0) identifier="red_500_circle_drawable";

            identifierCode = res.getIdentifier(identifier, "drawable", context.getPackageName());
        }catch(Exception e){
            e.printStackTrace();
        }

        return identifierCode;
    }

    //Returns a resource depending on the error code
    public int getTypeImageResource(int errorCode, Context context){
        // Negative codes pick ic_error_white and all others pick ic_hourglass_full_white. The
        // "_18dp" suffix is added when the full name is built below.
        int identifierCode=0;
        String identifier="ic_hourglass_full_white";

        try{
            if(errorCode<0) identifier="ic_error_white";
            // Uses the "package:type/entry" form, for example
            // "com.belrorio.simalert:drawable/ic_error_white_18dp".
            identifierCode = res.getIdentifier("com.belrorio.simalert:drawable/"+identifier+"_18dp", null, null);
        }catch(Exception e){
            e.printStackTrace();
        }

        return identifierCode;
    }

}
