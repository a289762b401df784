/*
 * Hosts one SpecialFragment for the special whose id arrives in the "specialId" intent extra,
 * placing it in the details_frag container under a translated specials title.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import nat.geo.play2.fragment.SpecialFragment;
import nat.geo.play2.util.TranslationManager;

public class SpecialDetailsActivity extends _SecondaryActivity{
	// ---------------------------------------------------------------------------------------------
	// DATA
	// ---------------------------------------------------------------------------------------------
	private boolean fromSearch = true;
	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitleForToolbar(TranslationManager.getTString(R.string.menu_specials));

		loadLayout(R.layout.activity_special_details);

		int specialId = getIntent().getExtras().getInt("specialId");
		Fragment toBeLoaded = SpecialFragment.newInstance(specialId, fromSearch);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace swaps out whatever already sits in the container instead of stacking a second
		// fragment on it.
		transaction.replace(R.id.details_frag, toBeLoaded);
		transaction.commit();
	}
}
