/*
 * Adapts a list of Template rows for a ListView. getView inflates each row from the layout its
 * Template names and caches the row's child views in a ViewHolder stored as the view's tag. Two
 * view types keep divider rows and plain rows from being recycled into each other. The counter
 * badge is shown only when a row's counter is above zero.
 */
package com.belrorio.simalert.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.simalert.R;

import java.util.List;

public class ListTemplatesAdapter extends BaseAdapter {

	public static final String TAG = "ListTemplatesAdapter";

	private List<Template> mItems;
		
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private Resources res;
	
	
	public ListTemplatesAdapter(Context context, List<Template> listTemplates) {	
		this.setItems(listTemplates);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		res = mContext.getResources();
	}
	
	@Override
	public int getCount() {
		// A null or empty list reports 0 rows.
		return (getItems() != null && !getItems().isEmpty() ? getItems().size() : 0);
	}

	@Override
	public Template getItem(int position) {
		// Returns null for a null or empty list; a position outside the list throws from List.get.
		return (getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Rows use two layouts, so a row is recycled only for an item with the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Divider rows map to type 1 and all others to type 0. For example, PREMIUM maps to 1 and
		// RATE to 0, which stays within the two types declared above.
		return getItem(position).getLayout() == R.layout.menu_list_item_divider ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;                    
	    Template currentItem = getItem(position);
	                    
	    if (v == null) {                            
	        // Passing false lets the ListView attach the row itself, while the parent still
	        // supplies layout parameters.
	        v = mInflater.inflate(currentItem.getLayout(), parent, false);
	        holder = new ViewHolder();
	        holder.tTitle = (TextView) v.findViewById(R.id.tTitle);
	        holder.iIcon = (ImageView) v.findViewById(R.id.iIcon);
	        holder.tCounter = (TextView) v.findViewById(R.id.tCounter);
	        v.setTag(holder);
	    } else {
	        // A recycled view comes from a row of the same view type, so its tag holds a
	        // ViewHolder for the matching layout.
	        holder = (ViewHolder) v.getTag();
	    }

	    if (currentItem != null) {
	    	holder.tTitle.setText(currentItem.getTitle());
	    	holder.iIcon.setImageResource(currentItem.getIcon());
	    	holder.tCounter.setText(String.valueOf(currentItem.getCounter()));
	    	// A counter of 0, as every menu row uses, hides the badge.
	    	holder.tCounter.setVisibility(currentItem.getCounter() > 0 ? View.VISIBLE : View.GONE);	    	
	    }
	                
	    return v;
	}

	public List<Template> getItems() {
		return mItems;
	}

	public void setItems(List<Template> mItems) {
		this.mItems = mItems;
	}
		
	/**
	 * Caches the three child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		TextView tTitle;
		ImageView iIcon;
		TextView tCounter;
	}
}
