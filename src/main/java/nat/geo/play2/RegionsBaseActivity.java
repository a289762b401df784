package nat.geo.play2;

import android.content.Intent;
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
        Intent intent = new Intent(this, SyncActivity.class);
        // Clears the task back to SyncActivity so the app restarts from its sync step.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Back is swallowed here, so leaving this screen requires picking a country.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.selectTheCountry), Toast.LENGTH_SHORT).show();
    }

}
