/*
 * Feeds a RecyclerView with WifiPoint items, each shown either as a header row or as a network row
 * in the same layout. createHolder inflates a row and wires its click to the listener from
 * setItemClickListener, and bindHolder fills the row from the item at its position. A network row
 * shows either a distance built from the item's score or a signal icon, depending on auto-connect.
 * The connected network from WifiConnectService gets the selected icon, and a saved network gets
 * the blocked icon. setItems copies the given list into a new one and does not notify the view.
 */
package com.evnorio.freewificonnect.ninegame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.R;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.wifi.WifiResources;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter
{
	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast holds because createHolder is the only source of holders.
		bindHolder((WifiViewHolder) holder, position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createHolder(parent,viewType);
	}
	
	private Context context = null;
	private List<WifiPoint> items = new ArrayList<>();
	public WifiListAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<>();
		setItems(items);
	}

	/**
	 * Scores below this value are shown in metres, others in kilometres.
	 */
	double nearThresholdKm = 1;

	public WifiViewHolder createHolder(ViewGroup parent, int viewType) {
		int layoutResId = R.layout.new_wifi_list_item;

		View view = LayoutInflater.from(context).inflate(layoutResId, null);
		final WifiViewHolder holder = new WifiViewHolder(view);



		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The position is read at click time rather than bind time, so it follows later
				// inserts and removals. A row with no position while the list updates is ignored.
				int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) return;
				// The item rides on the view's tag so the listener can read it with getTag; the
				// listener must be set before the first click.
				v.setTag(items.get(position));
				itemClickListener.onClick(v);
			}
		});

		return holder;
	}

	public void bindHolder(WifiViewHolder holder, int position) {
		WifiPoint item = items.get(position);

		// Header items hide the network part and show their bssid in the header text.
		if (item instanceof com.brandongogetap.stickyheaders.exposed.StickyHeader) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(item.getBssid());


		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.headerView.setVisibility(View.GONE);
			holder.nameView.setText(item.getBssid());

			if (item.isAutoConnect()) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.distanceView.setVisibility(View.GONE);
			} else {
				holder.iconView.setVisibility(View.GONE);
				holder.distanceView.setVisibility(View.VISIBLE);
			}

			// Compared by reference, so only the very same WifiPoint object counts as connected.
			if(WifiConnectService.getInstance().getConnectedWifi()==item){
				holder.iconView.setImageResource(R.drawable.network_wifi_selected);
			}
			else
			{
				double score = item.getScore();
				// For example, a score of 0.4 gives "~400 mtr" and a score of 2.6 gives "~3 km".
				String distance = score < nearThresholdKm ? "~" + Math.round(score*1000) + " mtr" :
						"~"+Math.round(score) + " km";

				holder.distanceView.setText(distance);

				if (item.isAutoConnect()) {
					// icon name is derived from the base lock icon's resource name
					String iconString = WifiResources.resourceNameOf(R.drawable.ic_wifi_lock_signal_1_light);

					// calculateSignalLevel with 3 levels yields 0 to 2, so level runs from 1 to 3.
					int level = WifiManager.calculateSignalLevel(item.getSignalLevel(), 3)+1;
					if(SecurityType.valueOf(item.getSecurity()) == SecurityType.SECURITY_NONE){
						iconString = iconString.replace("lock_","PLAYSTORE");
					}

					// The drawable name is built by string replacement on the base name; for open
					// networks the lock part has already been replaced.
					String finalIcon = iconString.replace("1", "PLAYSTORE" + level);

					Drawable drawable = WifiResources.getDrawableByName(finalIcon);
					// When no drawable has the built name, a fixed level-3 icon is used, chosen by
					// security alone.
					if(drawable!=null) {
						holder.iconView.setImageDrawable(drawable);
					}else {

						if(SecurityType.valueOf(item.getSecurity()) == SecurityType.SECURITY_NONE) {

							holder.iconView.setImageResource(R.drawable.ic_wifi_signal_3_light);
						}
						else{

							holder.iconView.setImageResource(R.drawable.ic_wifi_lock_signal_3_light);
						}
					}
				}

				// getSaved may be null, so it is checked before unboxing; a saved network hides
				// the distance and shows the blocked icon, overriding what was set above.
				if(item.getSaved()!=null && item.getSaved()) {
					holder.distanceView.setVisibility(View.GONE);
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView.setImageResource(R.drawable.ic_blocked);
				}


			}
		}
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public int getItemCount() {
		return items.size();
	}
	private View.OnClickListener itemClickListener;

	public void setItems(List<WifiPoint> items) {
		this.items = new ArrayList<>();
		if(items!=null)
		this.items.addAll(items);
	}

	public void setItemClickListener(
			View.OnClickListener listener) {
		itemClickListener = listener;
	}

	static final class WifiViewHolder extends
	RecyclerView.ViewHolder {

		TextView headerView, distanceView, nameView;
		ImageView iconView;
		LinearLayout itemLayout;

		WifiViewHolder(View itemView) {
			super(itemView);
			distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
			headerView = (TextView) itemView.findViewById(R.id.txt_header);
			iconView = (ImageView) itemView.findViewById(R.id.img_wifi_icon);
			nameView = (TextView) itemView.findViewById(R.id.tv_wifi_name);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.rl_item);
		}
	}
	
	

}
