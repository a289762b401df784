/*
 * Hosts the FAQ list, choosing a tablet or phone fragment from the isTablet boolean resource.
 */
package nat.geo.play2;

import android.os.Bundle;

import nat.geo.play2.fragment.FAQsFragment;
import nat.geo.play2.fragment.FAQsTabletFragment;
import nat.geo.play2.util.TranslationManager;

public class FAQsActivity extends _SecondaryActivity {

    private boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout(R.layout.activity_faqs);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Added only when there is no saved state, because on recreation the fragment manager
        // restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, isTablet ? new FAQsTabletFragment() : new FAQsFragment())
                    .commit();
        }

        super.setTitleForToolbar(TranslationManager.getTString(R.string.faq_title));
    }

}
