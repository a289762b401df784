/*
 * Shows a single FAQ entry by reading its title and description from the intent extras and passing
 * them to a details fragment in the container.
 */
package nat.geo.play2;

import android.os.Bundle;

import nat.geo.play2.fragment.FAQDetailsFragment;
import nat.geo.play2.util.TranslationManager;

public class FAQDetailsActivity extends _SecondaryActivity {

    private String title;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout(R.layout.activity_faq_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitleForToolbar(TranslationManager.getTString(R.string.faq_title));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a duplicate. Missing extras leave the fields
        // null, and null is what reaches newInstance.
        if (savedInstanceState == null) {
            //read extras
            if (getIntent() != null && getIntent().hasExtra("faqTitle")){
                title = getIntent().getExtras().getString("faqTitle");
            }
            if (getIntent() != null && getIntent().hasExtra("faqDescription")){
                description = getIntent().getExtras().getString("faqDescription");
            }

            //add view
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FAQDetailsFragment.newInstance(title, description))
                    .commit();
        }
    }

}
