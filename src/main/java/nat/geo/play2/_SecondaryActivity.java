/*
 * Drawer screen that sits below the main screen: it shows a back arrow instead of the drawer icon,
 * and a menu pick returns to MainActivity with the selection as extras and then closes this
 * screen.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class _SecondaryActivity extends _DrawerActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Must follow super.onPostCreate, which creates the drawerToggle this call uses.
		useBackIcon();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDrawerItemSelected(int itemPosition) {
		super.onDrawerItemSelected(itemPosition);

		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and passes it this
		// intent, instead of starting a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(NAVDRAWER_ITEM_EXTRA_KEY, itemPosition);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDrawerSubItemSelected(int groupPosition, int childPosition) {
		super.onDrawerSubItemSelected(groupPosition, childPosition);

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(NAVDRAWER_ITEM_EXTRA_KEY, groupPosition);
		intent.putExtra(NAVDRAWER_ITEM_CHILD_EXTRA_KEY, childPosition);
		startActivity(intent);
		finish();
	}
}
