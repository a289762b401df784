/*
 * Opens the region picker as soon as it is created and cannot be left with Back, which only shows
 * a hint to pick a country. On an app reset it finishes itself and every activity below it in the
 * task.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.play2.event.EventResetApp;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;

public class RegionsBaseActivity extends _BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRegionsDialog(true);
    }

    @Subscribe
    public void onResetAppEvent(EventResetApp event) {
        // _BaseActivity's listener starts SyncActivity; this screen only closes the task below it.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.selectTheCountry), Toast.LENGTH_SHORT).show();
    }

}
