/*
 * Supplies the pages of an about pager, making one AboutFragment per position and passing the
 * position as the page id. Both getItem and getCount read the current account from AppManager, so
 * the profile page at index 3 exists only while no account is signed in: getCount returns 4 then
 * and 3 otherwise.
 */
package nat.geo.play2.adapters.navigation;

import android.content.Context;
import android.support.v4.app.CustomFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import nat.geo.play2.fragment.AboutFragment;
import nat.geo.play2.util.AppManager;

public class AboutPagerAdapter extends CustomFragmentStatePagerAdapter {

	public final static int CATALOGUE = 0;
	public final static int CHANNELS = 1;
	public final static int DEVICES = 2;
	public final static int PROFILE = 3;

	public AboutPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Stays null for positions outside 0 to 3, and for PROFILE while an account is signed in.
		AboutFragment fragment = null;

		switch (position) {
		case CATALOGUE:
			fragment = AboutFragment.newInstance(CATALOGUE);
			break;
		case CHANNELS:
			fragment = AboutFragment.newInstance(CHANNELS);
			break;
		case DEVICES:
			fragment = AboutFragment.newInstance(DEVICES);
			break;
		case PROFILE:
			// The profile page is only shown when no account is signed in
			if (AppManager.getCurrentAccount() == null) {
				fragment = AboutFragment.newInstance(PROFILE);
			}
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return AppManager.getCurrentAccount() == null ? 4 : 3;

	}
}
