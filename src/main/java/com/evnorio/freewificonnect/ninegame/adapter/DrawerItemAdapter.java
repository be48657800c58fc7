/*
 * Builds each navigation drawer row from a ConnectParams item, showing the item's network id as a
 * drawable resource beside its ssid. A click on a row reads back the row position stored in its
 * tag and passes it to the drawer fragment's selectItem. The row whose position equals the stored
 * selected position is painted light gray. setSelectedPosition only updates that field, so the
 * highlight shows on the next getView.
 */
package com.evnorio.freewificonnect.ninegame.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.NavigationDrawerFragment;
import com.evnorio.freewificonnect.ninegame.R;
import com.evnorio.freewificonnect.ninegame.model.ConnectParams;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<ConnectParams>{

	Context context;
	int layoutResId;
	private List<ConnectParams> items = null;
	private int selectedPosition;

	NavigationDrawerFragment drawerFragment;
	
	public DrawerItemAdapter(NavigationDrawerFragment drawerFragment, Context context,
			int layoutResourceId, List<ConnectParams> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		// getView reads items from this field, while the count inherited from ArrayAdapter comes
		// from the list given to super.
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.drawerFragment = drawerFragment;
	}
	
	public void setItems(List<ConnectParams> items) {
		this.items = items;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		final DrawerViewHolder holder;
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		holder = new DrawerViewHolder();
		// A fresh row is inflated on every call and convertView is ignored, so no earlier
		// background colour carries over to an unselected row.
		view = inflater.inflate(layoutResId, parent, false);
		holder.nameView = (TextView) view.findViewById(R.id.drawer_itemName);
		holder.iconView = (ImageView) view.findViewById(R.id.drawer_icon);
		holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				drawerFragment.selectItem(Integer.parseInt(view.getTag().toString()));
			}
		});
		
		view.setTag(holder);
		
		ConnectParams item = items.get(position);
		holder.iconView.setImageDrawable(view.getResources()
						.getDrawable(item.getNetworkId()));

		holder.nameView.setText(item.getSsid());

		Log.d("Getview", "Passed5");
		if(position == selectedPosition){
			
			view.setBackgroundColor(Color.LTGRAY);
			
		}

		return view;
	}

	private static class DrawerViewHolder {
		TextView nameView;
		ImageView iconView;
		RelativeLayout itemLayout;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

}
