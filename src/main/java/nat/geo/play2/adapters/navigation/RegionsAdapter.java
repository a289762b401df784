/*
 * Shows regions in a plain list, one name per row, and highlights the row whose URL code matches
 * AppManager's current region, ignoring case. Rows are inflated once and then reused through a
 * holder stored in the view tag.
 */
package nat.geo.play2.adapters.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.model.Region;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class RegionsAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Region> regionsList;

	public RegionsAdapter(Context context) {
		this.context = context;
		this.regionsList = new ArrayList<Region>();
	}
	
	public void setRegions(ArrayList<Region> regionsList) {
		// Appends rather than replaces, so calling this twice with the same list shows every
		// region twice.
		this.regionsList.addAll(regionsList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return regionsList.size();
	}

	@Override
	public Region getItem(int position) {
		return regionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;

		// A null view means no recycled row exists, so a row is inflated and its holder is stored
		// for reuse.
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(context);
			view = li.inflate(R.layout.region_row, viewGroup, false);
			viewHolder.regionTextView = (TextViewCustom) view.findViewById(R.id.regionTextView);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.regionTextView.setTText(getItem(position).name);
		
		// Highlight the currently active region
		if(AppManager.getCurrentRegion() != null && getItem(position).urlCode.equalsIgnoreCase(AppManager.getCurrentRegion().urlCode)) {
			// The colour is set in both branches because a recycled row keeps whatever colour its
			// previous region had.
			viewHolder.regionTextView.setTextColor(context.getResources().getColor(R.color.ngp_white));
		} else {
			viewHolder.regionTextView.setTextColor(context.getResources().getColor(R.color.ngp_light_gray));
		}

		return view;
	}

	/**
	 * Holds the row's text view so that getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		public TextViewCustom regionTextView;

		public ViewHolder() {

		}
	}
}
