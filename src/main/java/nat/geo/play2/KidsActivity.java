/*
 * Kids section screen with a titled toolbar; it logs a KIDS screen view on each resume.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.view.Menu;

import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;

public class KidsActivity extends _SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout(R.layout.activity_kids);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitleForToolbar(TranslationManager.getTString(R.string.kids_title));
    }

    @Override
    protected void onResume() { super.onResume();
        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.KIDS.getName(), GoogleCustomDimen.buildCustomDimensions());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super or inflating anything, so this screen adds no option
        // items.
        return true;
    }
}
