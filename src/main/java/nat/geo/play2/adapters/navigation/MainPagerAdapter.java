/*
 * Builds the main pager's page list once, in the constructor, from AppData's menu items, and maps
 * each page to a fragment by its content type. Only primary, enabled items count. An item with a
 * non-empty subitem list contributes its enabled subitems in order; otherwise the item itself is
 * added. getCount, getTitle and getMenuBaseItem all index this same list, so page positions and
 * titles stay aligned.
 */
package nat.geo.play2.adapters.navigation;

import android.content.Context;
import android.support.v4.app.CustomFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.ArrayList;

import nat.geo.play2.fragment.BestOfFragment;
import nat.geo.play2.fragment.ChannelFragment;
import nat.geo.play2.fragment.CustomListFragment;
import nat.geo.play2.fragment.HomeFragment;
import nat.geo.play2.fragment.LastChanceFragment;
import nat.geo.play2.fragment.ScheduleFragment;
import nat.geo.play2.fragment.ShowsFragment;
import nat.geo.play2.fragment.SpecialFragment;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;

public class MainPagerAdapter extends CustomFragmentStatePagerAdapter {

	/**
	 * Filled only by the constructor, so menu changes made later in AppData do not reach an
	 * existing adapter.
	 */
	private ArrayList<MenuBaseItem> mainPages = new ArrayList<MenuBaseItem>();

	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);

		// Items with subitems contribute their enabled subitems as pages instead of themselves
		for (MenuItem item : AppData.getMenuItems()) {
			if (AppConstants.ContentType.isPrimary(item.baseItem.contentType) && !item.baseItem.disabled) {
				// A parent whose subitems are all disabled adds no page at all. For example,
				// subitems [A enabled, B disabled] add only A.
				if (item.subitems != null && item.subitems.size() > 0) {
					for (MenuBaseItem subItem : item.subitems) {
						if(!subItem.disabled) {
							mainPages.add(subItem);
						}
					}
				} else {
					mainPages.add(item.baseItem);
				}
			}
		}

		// Logs the resulting page count at error level under the _DEBUG tag.
		Log.e("_DEBUG", "MainPages: " + mainPages.size());
	}

	@Override
	public Fragment getItem(int position) {
		_BaseFragment fragment;
		MenuBaseItem selectedItem = mainPages.get(position);

		// CUSTOM and GENRE both open a CustomListFragment and pass the numeric content type value
		// along, so that fragment can tell the two apart.
		switch (selectedItem.contentType) {
            case BEST_OF:
                fragment = new BestOfFragment();
                break;
            case CHANNEL:
                fragment = ChannelFragment.newInstance(selectedItem.filterParam);
                break;
            case CUSTOM:
                fragment = CustomListFragment.newInstance(selectedItem.filterParam, selectedItem.contentType.getValue());
                break;
            case GENRE:
                fragment = CustomListFragment.newInstance(selectedItem.filterParam, selectedItem.contentType.getValue());
                break;
            case LAST_CHANCE:
                fragment = new LastChanceFragment();
                break;
            case SHOWS:
                fragment = new ShowsFragment();
                break;
            case SPECIALS:
                // filterParam must hold a decimal integer here, or Integer.parseInt throws
                // NumberFormatException.
                fragment = SpecialFragment.newInstance(Integer.parseInt(selectedItem.filterParam));
                break;
            case SCHEDULE:
                fragment = new ScheduleFragment();
                break;
            // Any other content type falls back to the home page.
            default:
                fragment = new HomeFragment();
                break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return mainPages.size();
	}

	public String getTitle(int position) {
		return mainPages.get(position).title;
	}

	public MenuBaseItem getMenuBaseItem(int position) {
		return mainPages.get(position);
	}
}
