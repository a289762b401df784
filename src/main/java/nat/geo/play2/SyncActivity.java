/*
 * Runs the app's startup sequence. It first records any deep link from the launching URI, then
 * checks the region by comparing the saved "countryUrl" preference with the current region and
 * fetches geolocation when they differ. Once a region is set, it loads translations and starts
 * syncing whether or not that load succeeds; syncing also handles push registration. A finished
 * sync leads to the About screen on the first run and to the login screen afterwards. Geolocation
 * or sync failures show an alert whose click listener is replaced so a click retries the step that
 * failed.
 */
package nat.geo.play2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import nat.geo.play2.interfaces.Listener_GeoLocation_Loader;
import nat.geo.play2.interfaces.SyncLoaderInterface;
import nat.geo.play2.interfaces.TranslationsLoaderInterface;
import nat.geo.play2.loader.GCMLoader;
import nat.geo.play2.loader.GeoLocationLoader;
import nat.geo.play2.loader.SyncLoader;
import nat.geo.play2.loader.TranslationsLoader;
import nat.geo.play2.model.DeepLink;
import nat.geo.play2.model.GeoLocation;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AlertView;

public class SyncActivity extends _BaseActivity implements View.OnClickListener, SyncLoaderInterface, Listener_GeoLocation_Loader {

    // ---------------------------------------------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------------------------------------------

    private GoogleCloudMessaging gcm;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Shared by checkGCM, the background registration task and the backend calls, which all read
     * or write this field.
     */
    private String registrationId;
    // ---------------------------------------------------------------------------------------------
    // COMPONENTS
    // ---------------------------------------------------------------------------------------------

    private ProgressBar progressBar;
    /**
     * Starts with this activity as its click listener, which calls startSyncing; the failure
     * callbacks later swap in their own retry listeners.
     */
    private AlertView alertView;

    public int successCallbacks = 0;

    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        successCallbacks = 0;
        this.loadBaseLayout(R.layout.activity_sync);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);

        this.alertView = (AlertView) findViewById(R.id.alertView);
        this.alertView.setOnClickListener(this);

        // The deep link is parsed before the region check, so it is stored in AppManager however
        // startup continues.
        checkDeeplink();

        checkRegion();
    }

    private void checkDeeplink() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data != null) {

            String[] deepLinks = data.toString().split("/+");
            if(deepLinks == null || deepLinks.length == 0) {
                return;
            }
            // A DeepLink is stored even when only the country code, or nothing at all, was
            // recognized.
            DeepLink deepLink = new DeepLink();
            if(deepLinks.length > 1 && !TextUtils.isEmpty(deepLinks[1])) {
                deepLink.countryCode = deepLinks[1];
            }

            try {
                if(deepLinks.length > 2 && !TextUtils.isEmpty(deepLinks[2]) && deepLinks[2].equalsIgnoreCase("SH") && deepLinks.length >= 4) {
                    if(!TextUtils.isEmpty(deepLinks[3])) {
                        // A non-numeric id segment throws NumberFormatException, and the link
                        // then opens nothing.
                        deepLink.id = Integer.parseInt(deepLinks[3]);
                        deepLink.type = AppConstants.DeepLinkTypes.TYPE_SHOW.getValue();
                    }
                } else if(deepLinks.length > 2 && !TextUtils.isEmpty(deepLinks[2]) && deepLinks[2].equalsIgnoreCase("CL") && deepLinks.length >= 5) {
                    if(!TextUtils.isEmpty(deepLinks[4])) {
                        deepLink.id = Integer.parseInt(deepLinks[4]);
                        deepLink.type = AppConstants.DeepLinkTypes.TYPE_CLIP.getValue();
                    }
                } else if(deepLinks.length > 2 && !TextUtils.isEmpty(deepLinks[2]) && deepLinks[2].equalsIgnoreCase("EP") && deepLinks.length >= 5) {
                    if(!TextUtils.isEmpty(deepLinks[4])) {
                        deepLink.id = Integer.parseInt(deepLinks[4]);
                        deepLink.type = AppConstants.DeepLinkTypes.TYPE_EPISODE.getValue();
                    }
                }
            } catch (NumberFormatException e) {
                Log.w("deeplink", "Non-numeric id in deep link");
            }

            AppManager.setDeepLink(deepLink);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // REGION SELECTION
    // ---------------------------------------------------------------------------------------------

    private void checkRegion() {
        this.alertView.hide();
        this.progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String savedRegionUrl = sp.getString("countryUrl", "");

        // Geolocation is fetched when no region URL was saved, no current region is set, or the
        // two differ when case is ignored. Only a matching pair skips straight to translations.
        if(TextUtils.isEmpty(savedRegionUrl) || AppManager.getCurrentRegion() == null ||
                !savedRegionUrl.equalsIgnoreCase(AppManager.getCurrentRegion().urlCode)) {
            GeoLocationLoader.start(this);
        } else {
            loadTranslation();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SYNCING
    // ---------------------------------------------------------------------------------------------

    private void startSyncing() {
        this.alertView.hide();
        this.progressBar.setVisibility(View.VISIBLE);
        // Push setup runs on every sync attempt, retries included, before the tracker is disposed
        // and a new SyncLoader starts.
        checkGCM();
        GoogleTracker.disposeTracker();
        SyncLoader syncLoader = new SyncLoader(this);
        syncLoader.startSyncing();
    }

    private void loadTranslation() {
        // Both outcomes go on to syncing; on failure the translations are simply left unreplaced.
        TranslationsLoaderInterface mListener = new TranslationsLoaderInterface() {
            @Override
            public void loadComplete(HashMap<Integer, String> result) {
                TranslationManager.setTranslations(result);
                startSyncing();
            }

            @Override
            public void loadFailed(String message) {
                startSyncing();
            }
        };
        new TranslationsLoader().load(mListener);
    }

    // ---------------------------------------------------------------------------------------------
    // NAVIGATION
    // ---------------------------------------------------------------------------------------------

    private void redirectToLogin() {
        startActivity(new Intent(this, AutoLoginActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Each redirect finishes this activity, so back navigation does not return to the startup
        // screen.
        finish();
    }

    private void redirectToAbout() {
        startActivity(new Intent(this, AboutBaseActivity.class));
        finish();
    }

    private void redirectToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

	private void redirectToRegionSelection() {
		Intent i = new Intent(this, RegionsBaseActivity.class);
		startActivity(i);
		finish();
	}
    // ---------------------------------------------------------------------------------------------
    // CLICK LISTENER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        startSyncing();
    }

    // ---------------------------------------------------------------------------------------------
    // REGION LOADER CALLBACKS
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onGeoLocationLoaded(GeoLocation geoLocation) {
        // setCurrentRegion reports whether the located region could be applied; if it could not,
        // the user picks a region on the selection screen.
        if(!geoLocation.setCurrentRegion()) {
            redirectToRegionSelection();
        } else {
            loadTranslation();
        }
    }

    @Override
    public void onGeoLocationFailed(String errorMessage) {
        // Retry starts again from the region check, which rereads the preference and may load
        // geolocation again.
        this.alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegion();
            }
        });
        this.progressBar.setVisibility(View.GONE);
        this.alertView.show(TranslationManager.getTString(R.string.connection_error));
    }

    // ---------------------------------------------------------------------------------------------
    // SYNC LOADER CALLBACKS
    // ---------------------------------------------------------------------------------------------

    @Override
    public void syncCompleted() {
        // The first-run flag is cleared with apply before leaving for About, so later launches go
        // to login instead.
        if(AppSettings.isFirstTime()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstTime", false);
            editor.apply();
            redirectToAbout();
        } else {
            redirectToLogin();
        }
    }

    @Override
    public void syncFailed(String errorMessage) {
        // Retry repeats only the sync and keeps the region and translations already loaded.
        this.alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncing();
            }
        });
        this.progressBar.setVisibility(View.GONE);
        this.alertView.show(TranslationManager.getTString(R.string.connection_error));
    }


    // ---------------------------------------------------------------------------------------------
    // GCM METHODS
    // ---------------------------------------------------------------------------------------------

    public void checkGCM() {
        // An opened-notification id found in the extras is reported to the backend before any
        // registration work.
        if(getIntent().getExtras()!= null && getIntent().hasExtra("notificationId") && !TextUtils.isEmpty(getIntent().getExtras().getString("notificationId"))) {
            Log.e("opened notification",getIntent().getExtras().getString("notificationId") );
            GCMLoader.postNotificationOpened(getIntent().getExtras().getString("notificationId"));
        }
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            registrationId = AppManager.getGCMRegistrationId();

            // With no stored registration id, a new one is registered in the background; a stored
            // id is refreshed through updateGCM.
            if (registrationId.isEmpty()) {
                registerInBackground();
            } else {
                updateGCM();
            }
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS skips push setup. Recoverable errors show the Play
        // services dialog; others are logged and the activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("gcm", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerInBackground() {
        // register waits on the network, so it runs on an AsyncTask background thread rather than
        // the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // The id is assigned before sendRegistrationIdToBackend, which reads the
                    // field, and is saved in AppManager only after register returns and the
                    // backend call is made. An IOException leaves the stored id unchanged and only
                    // sets the message.
                    registrationId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + registrationId;

                    sendRegistrationIdToBackend();

                    AppManager.setGCMRegistrationId(registrationId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    private void updateGCM() {
        int deviceId = AppManager.getPushNotificationsDeviceId();
        // A device id other than -2 updates the existing registration; -2 falls back to a full
        // background registration.
        if(deviceId != -2) {
            GCMLoader.updateGCM(registrationId, deviceId);
        } else {
            registerInBackground();
        }
    }

    /**
     * Posts whatever value registrationId holds when this is called.
     */
    private void sendRegistrationIdToBackend() {
        GCMLoader.postGCM(registrationId);
    }

}
