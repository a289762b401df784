/*
 * Runs the web-based login for TV operators inside a WebView and intercepts certain URLs to hand
 * control back to native code. A URL carrying the login response is checked and never loaded, and
 * on success an account is created. Event-bus handlers then follow the account load and package
 * check to route the user to profile selection or the main screen, and each failure ends on the
 * main screen with an error toast. The two boolean fields are shared by the WebView callbacks and
 * onBackPressed. Together they decide whether back toggles to the feedback page or leaves
 * normally.
 */
package nat.geo.play2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.play2.event.Akamai.EventResourceCheckFailed;
import nat.geo.play2.event.Akamai.EventResourceCheckSuccess;
import nat.geo.play2.event.FICUser.EventCreateAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.loader.AccountLoader;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;

public class AuthenticationActivity extends _SecondaryPlainActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * True once a URL containing /feedback has finished loading; reset when the operator list is
     * reached or when back toggles away from feedback.
     */
    private boolean isFeedbackLoaded = false;
    /**
     * Starts true so the first back press on the operator list opens the feedback page instead of
     * closing the screen, as long as a feedback URL is configured.
     */
    private boolean shouldOverrideOnBackPressed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideUserToolbarActions();
        loadLayout(R.layout.activity_authentication);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitleForToolbar(TranslationManager.getTString(R.string.title_activate));
        super.setSecondaryText(TranslationManager.getTString(R.string.cancel));
        setToolbarBackVisibility(false);

        webView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        launchWebview();
    }

    private void launchWebview(){
        //Web
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //the query part may carry the login response, keep it out of the log
                int queryStart = url.indexOf('?');
                Log.e("AKAMAI-BLA", queryStart >= 0 ? url.substring(0, queryStart) : url);
                // This check runs before the path checks, so a response URL is always consumed
                // here; returning true stops the WebView from loading it.
                if (url.contains("?aisresponse=")) {

                    // Parses the response in the URL and returns whether login succeeded.
                    boolean response = AppManager.getAkamaiManager().webviewLogin(url);
                    if (!response)
                    {
                        // The event label is "Promo Code" when the current provider's lowercased
                        // code contains "ngcvip", "Operator" otherwise, and empty when there is no
                        // provider.
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.LOGIN.getName(), "Error", ((AppManager.getCurrentProvider() != null) ?
                                (AppManager.getCurrentProvider().code.toLowerCase().contains("ngcvip") ? "Promo Code" : "Operator") : ""), GoogleCustomDimen.buildCustomDimensions());

                        Toast toast = Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.auth_failed), Toast.LENGTH_SHORT);
                        toast.show();
                        // After a failed login the operator list is reloaded so the user can try
                        // again.
                        webView.loadUrl(AppData.getWebviews().tvOperatorList + "?responsemethod=redirect");
                    }else {
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.LOGIN.getName(), "Success", ((AppManager.getCurrentProvider() != null) ?
                                (AppManager.getCurrentProvider().code.toLowerCase().contains("ngcvip") ? "Promo Code" : "Operator") : ""), GoogleCustomDimen.buildCustomDimensions());
                        // Account creation reports back through events; the failure case is
                        // handled in onCreateFICAccountFailed and a loaded account in
                        // onLoadedFICAccountSuccess.
                        AccountLoader.createAccount(url, "?aisresponse=");
                    }

                    return true;
                }
                // Reaching the provider list restores the back-to-feedback behaviour and clears
                // the feedback state.
                if (url.contains("/tv-providers")){
                    //first page reached
                    shouldOverrideOnBackPressed = true;
                    isFeedbackLoaded = false;

                } else if (url.endsWith("/contact")){
                    //launch feedback screen

                    Intent intent = new Intent(AuthenticationActivity.this, FeedbackActivity.class);
                    // Tells FeedbackActivity the feedback was started from the login flow.
                    intent.putExtra("feedbackType", AppConstants.FeedbackType.FROM_LOGIN.getValue());
                    startActivity(intent);
                    return true;

                } else if (url.endsWith("/continue")){
                    //use without login
                    shouldOverrideOnBackPressed = false;
                    // With the flag cleared, onBackPressed skips the override and falls through to
                    // the normal back handling. The method then returns false, so the WebView
                    // still loads this URL.
                    onBackPressed();
                } else if (url.endsWith("/faq")){
                    //open FAQ screen
                    startActivity(new Intent(AuthenticationActivity.this, FAQsActivity.class));
                    return true;
                }
                // Any URL not handled above is left for the WebView to load itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                progressBar.setVisibility(View.GONE);
                AuthenticationActivity.this.webView.setVisibility(View.VISIBLE);

                // Once set here, the flag stays true through later page loads until the provider
                // list or a back press clears it.
                if (url.contains("/feedback")){
                    //last page reached
                    isFeedbackLoaded = true;
                }
                // Back override is the inverse of isFeedbackLoaded. For example, back on the
                // operator list loads feedback, and once that page finishes the next back press
                // leaves the screen.
                if (!isFeedbackLoaded){
                    shouldOverrideOnBackPressed = true;
                } else {
                    shouldOverrideOnBackPressed = false;
                }
            }
        });
        webView.loadUrl(AppData.getWebviews().tvOperatorList + "?responsemethod=redirect");
    }

    /**
     * CLEAR_TOP plus finishAffinity closes this activity and the ones below it in the task with
     * the same affinity, so back from the main screen does not return to login.
     */
    private void redirectToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    private void redirectToProfileSelect(){
        startActivity(new Intent(this, ProfileSelectActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Subscribe
    public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event){
        //handle package verification
        boolean isRequestingAccess = AppManager.getCurrentAccount().verifyPackageCodeAccess();
        Log.e("DEBUG", "AuthenticationActivity EventLoadAccountSuccess");

        if (!isRequestingAccess){
            redirectToMain();
        }
    }

    @Subscribe
    public void onLoadedFICAccountFailed(EventLoadAccountFailed event){
        Log.e("_DEBUG", "AuthenticationActivity EventLoadAccountFailed");
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        redirectToMain();
    }

    @Subscribe
    public void onCreateFICAccountFailed(EventCreateAccountFailed event){
        Log.e("_DEBUG", "AuthenticationActivity EventCreateAccountFailed");
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        redirectToMain();
    }

    @Subscribe
    public void onPackageCodeVerificationFailed(EventResourceCheckFailed event){
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        // The current account is dropped before leaving, so the main screen is reached with no
        // account set.
        AppManager.setCurrentAccount(null);
        redirectToMain();
    }

    @Subscribe
    public void onPackageCodeVerification(EventResourceCheckSuccess event){
        Log.e("_DEBUG", "AuthenticationActivity EventResourceCheckSuccess");
        // Accounts that can select a profile go to profile selection; all others go to the main
        // screen.
        if (AppManager.getCurrentAccount().canSelectProfile()){
            redirectToProfileSelect();
        } else {
            redirectToMain();
        }
    }

    @Override
    public void onBackPressed() {
        // The override applies only while the flag is set and a feedback URL exists; with an empty
        // feedback URL, back always behaves normally.
        if (shouldOverrideOnBackPressed && !TextUtils.isEmpty(AppData.getWebviews().feedback)){
            //switch between the feedback page and the TV provider list
            if (!isFeedbackLoaded){
                webView.loadUrl(AppData.getWebviews().feedback + "?responsemethod=redirect");
            } else {
                isFeedbackLoaded = false;
                webView.loadUrl(AppData.getWebviews().tvOperatorList + "?responsemethod=redirect");
            }
        } else {
            //handle normal back press
            super.onBackPressed();
        }
    }
}
