/*
 * Decides the start-up route, either attempting a silent login or going straight to the main
 * screen. When auto login is allowed it starts the login and waits for event-bus results. A
 * successful login loads the account by its stored user id, a loaded account may start a package
 * check, and a passed check leads to profile selection when the account has profiles. Otherwise
 * the user goes to the main screen. Every failure shows an error toast and goes to the main
 * screen.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.squareup.otto.Subscribe;

import nat.geo.play2.event.Akamai.EventAutoLoginFailed;
import nat.geo.play2.event.Akamai.EventAutoLoginSuccess;
import nat.geo.play2.event.Akamai.EventResourceCheckFailed;
import nat.geo.play2.event.Akamai.EventResourceCheckSuccess;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.loader.AccountLoader;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.TranslationManager;

public class AutoLoginActivity extends _BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBaseLayout(R.layout.activity_auto_login);

        Log.e("_DEBUG", "Can auto: " + AppSettings.canAutoLogin());

        // When auto login is not allowed no request is made and the user goes straight to the main
        // screen.
        if (AppSettings.canAutoLogin()){
            AppManager.getAkamaiManager().autoLogin();
        } else {
            redirectToMain();
        }
    }

    private void redirectToProfileSelect(){
        startActivity(new Intent(this, ProfileSelectActivity.class));
        // Finishes only this activity, unlike redirectToMain, which also closes the activities
        // below it with the same affinity.
        finish();
    }

    private void redirectToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Subscribe
    public void onAkamaiAutoLoginSuccess(EventAutoLoginSuccess event){ Log.e("_DEBUG", "onAkamaiAutoLoginSuccess");
        // Loads the account by the user id in the authorization the login manager keeps stored.
        AccountLoader.loadAccount(AppManager.getAkamaiManager().storedAuthorization.aisuid);
    }

    @Subscribe
    public void onAkamaiAutoLoginFailed(EventAutoLoginFailed event) { Log.e("_DEBUG", "onAkamaiAutoLoginFailed");
        showToastError(TranslationManager.getTString(R.string.akamai_login_error));
        redirectToMain();
    }

    @Subscribe
    public void onFICAutoLoginFailed(EventLoadAccountFailed event) { Log.e("_DEBUG", "onFICAutoLoginFailed");
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        redirectToMain();
    }

    @Subscribe
    public void onFICAutoLoginSuccess(EventLoadAccountSuccess event) { Log.e("_DEBUG", "onFICAutoLoginSuccess");
        //handle package verification
        boolean isRequestingAccess = AppManager.getCurrentAccount().verifyPackageCodeAccess();
        if (!isRequestingAccess){
            redirectToMain();
        }
    }

    @Subscribe
    public void onPackageCodeVerificationSuccess(EventResourceCheckSuccess event){ Log.e("_DEBUG", "onPackageCodeVerificationSuccess");
        // A null or empty profile list sends the user to the main screen; one or more profiles
        // sends them to profile selection.
        if (AppManager.getCurrentAccount().profiles != null && AppManager.getCurrentAccount().profiles.size() > 0){
            redirectToProfileSelect();
        } else {
            redirectToMain();
        }
    }

    @Subscribe
    public void onPackageCodeVerificationFailed(EventResourceCheckFailed event){ Log.e("_DEBUG", "Failed to load packages " + event.exception);
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        // Clears the account so the main screen is reached without one.
        AppManager.setCurrentAccount(null);
        redirectToMain();
    }

}
