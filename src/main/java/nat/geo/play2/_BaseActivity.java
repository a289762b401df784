/*
 * Base activity that sets up the shared layout shell, locks orientation by device class, and
 * routes bus events about accounts, profiles and app resets into navigation, toasts and dialogs.
 * Both the activity and an anonymous listener object are registered on the bus in onStart and
 * removed in onStop, so handlers only run while the activity is started. A profile switch goes
 * through onProfileChanged, which shows the progress overlay and starts a profile load; the load's
 * success or failure event lands in onProfileLoaded, which hides the overlay and picks the next
 * activity. Each dialog opener follows one pattern: tablets get a floating dialog, phones get the
 * fragment added full-screen over the content view.
 */
package nat.geo.play2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.event.EventResetApp;
import nat.geo.play2.event.FICUser.EventGenericProfileActionFailed;
import nat.geo.play2.event.FICUser.EventGenericProfileActionSuccess;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.event.FICUser.EventLoadProfileActivityFailed;
import nat.geo.play2.event.FICUser.EventLoadProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventProfileChanged;
import nat.geo.play2.fragment.FilterFragment;
import nat.geo.play2.fragment.InterstitialAdDialog;
import nat.geo.play2.fragment.RegionsFragment;
import nat.geo.play2.fragment.User.UserPinVerificationFragment;
import nat.geo.play2.fragment.User.UserProfileCreateDialog;
import nat.geo.play2.fragment.User.UserProfileNotVerifiedDialog;
import nat.geo.play2.fragment.WebDialogFragment;
import nat.geo.play2.interfaces.FilterBarContentSelected;
import nat.geo.play2.interfaces.UserPinVerificationListener;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;

public class _BaseActivity extends ActionBarActivity {

   private static final String DIALOG_TAG = "dialog";
   private static final String CREATE_PROFILE_TAG = "create_profile_dialog";
   private static final String USER_PROFILE_VERIFY_DIALOG_TAG = "user_profile_verify_dialog_tag";
   private static final String INTERSTIAL_DIALOG_TAG = "interstitial_dialog";
   private static final String REGIONS_DIALOG_TAG = "regions_dialog";
   private static final String FILTER_DIALOG_TAG = "filter_dialog";

   /**
    * Read from the isTablet boolean resource in onCreate; it decides orientation and whether
    * fragments open as dialogs or full-screen overlays.
    */
   protected boolean isTablet;
   /**
    * Anonymous subscriber built in registerBus; kept in a field so onStop can unregister the same
    * object that onStart registered.
    */
   protected Object busEventListener;

   /**
    * Overlay toggled by showProgressBar and hideProgressBar; both check for null, so layouts
    * without the holder view simply show nothing.
    */
   private FrameLayout progressHolder;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Log.e("_DEBUG_B", "_BaseActivity onCreate");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_base);
      // Must run before setDeviceOrientation, which reads this flag; if it ran later, a tablet
      // would still be locked to portrait because the field defaults to false.
      isTablet = getResources().getBoolean(R.bool.isTablet);
      setDeviceOrientation();

      progressHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // A new listener object is created on every start, so onStop has to unregister it each time
      // or a restarted activity would hold two listeners.
      registerBus();
      BusProvider.getInstance().register(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Only a signed-in account with a current profile whose email is unverified triggers a
      // refresh; the load's success or failure event later reaches onProfileLoaded, which may
      // leave this activity.
      if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && !AppManager.getCurrentProfile().isEmailVerified) {
         ProfileLoader.refreshProfileActivityLoad(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id);
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Hides the overlay so a load that never reports back does not leave the activity stuck
      // behind it on return.
      hideProgressBar();
      BusProvider.getInstance().unregister(busEventListener);
      BusProvider.getInstance().unregister(this);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      Log.e("FB_TEST", "onActivityResult _Base Activity");
      super.onActivityResult(requestCode, resultCode, data);
      // Hands results to the shared Facebook callback manager so login flows started from any
      // subclass complete here.
      AppManager.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Tablets are fixed to landscape and phones to portrait; subclasses may override this, since
    * onCreate calls it after reading isTablet.
    */
   protected void setDeviceOrientation() {
      Log.e("_DEBUG_B", "_BaseActivity setDeviceOrientation");
      if (isTablet) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
   }

   /**
    * Swaps the stub in activity_base for the given layout. A ViewStub replaces itself when
    * inflated, so a second call finds no stub; call it once, after onCreate.
    */
   public void loadBaseLayout(int layoutToInflate) {
      ViewStub stub = (ViewStub)findViewById(R.id.layout_stub);
      stub.setLayoutResource(layoutToInflate);
      stub.inflate();
   }

   private void registerBus() {
      busEventListener = new Object() {

         @Subscribe public void onReloadEvent(EventCreateProfileDialogLoad event) {
            onLoadCreateProfileDialog(event);
         }

         @Subscribe public void onProfileChanged(EventProfileChanged event) {
            Log.e("_DEBUG", "Profile Changed Event");
            _BaseActivity.this.onProfileChanged(event);
         }

         // Success and failure both go to onProfileLoaded, so the overlay is hidden and navigation
         // happens even when the load fails.
         @Subscribe public void onProfileActivityLoaded(EventLoadProfileActivitySuccess event) {
            Log.e("_DEBUG", "Profile Loaded Event");
            _BaseActivity.this.onProfileLoaded();
         }

         @Subscribe public void onProfileActivityFailed(EventLoadProfileActivityFailed event) {
            Log.e("_DEBUG", "Profile Loaded Failed Event");
            _BaseActivity.this.onProfileLoaded();
         }

         // The event's showMessage flag lets senders suppress the toast; success is still shown
         // through showToastError.
         @Subscribe public void onGenericProfileActionSuccess(EventGenericProfileActionSuccess event) {
            if (event.showMessage) {
               showToastError(TranslationManager.getTString(R.string.success));
            }
         }

         @Subscribe public void onGenericProfileActionFailed(EventGenericProfileActionFailed event) {
            if (event.showMessage) {
               showToastError(TranslationManager.getTString(R.string.failed));
            }
         }

         @Subscribe public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event) {
            Log.e("_DEBUG", "_BaseActivity EventLoadAccountSuccess");
            _BaseActivity.this.onAccountLoaded();
         }

         @Subscribe public void onLoadedFICAccountFailed(EventLoadAccountFailed event) {
            Log.e("_DEBUG", "_BaseActivity EventLoadAccountFailed");
            showToastError(TranslationManager.getTString(R.string.failed));
         }

         // Returns to SyncActivity; CLEAR_TOP finishes activities above it if it is already in the
         // stack.
         @Subscribe public void onResetAppEvent(EventResetApp event) {
            Intent intent = new Intent(_BaseActivity.this, SyncActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
         }
      };
      BusProvider.getInstance().register(busEventListener);
   }

   /**
    * Uses the application context from AppManager, so the toast does not depend on this activity's
    * window.
    */
   public void showToastError(String message) {
      Toast.makeText(AppManager.getContext(), message, Toast.LENGTH_SHORT).show();
   }

   public void onLoadCreateProfileDialog(EventCreateProfileDialogLoad event) {
      Log.e("DEBUG", "_BaseActivity CreateProfileDialogLoad");

      // Reads the tablet flag again from the application context instead of using the field; both
      // come from the same resource.
      boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      UserProfileCreateDialog newFragment = UserProfileCreateDialog.newInstance();

      // On phones the fragment is added over android.R.id.content with a slide-up enter and no
      // exit animation; a fresh transaction holds no operations, so isEmpty passes.
      if (isTablet) {
         newFragment.show(fragmentManager, CREATE_PROFILE_TAG);
      } else if (transaction.isEmpty()) {
         transaction.setCustomAnimations(R.anim.slide_up, 0);
         transaction.add(android.R.id.content, newFragment, CREATE_PROFILE_TAG).commit();
      }
   }

   public void openProfileVerifyDialog() {
      Log.e("DEBUG", "_BaseActivity openProfileVerifyDialog");
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // Any earlier copy is removed and committed first, and a new transaction is begun so the add
      // below is not mixed with that removal.
      UserProfileNotVerifiedDialog newFragment = (UserProfileNotVerifiedDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_VERIFY_DIALOG_TAG);
      if(newFragment != null){
         transaction.remove(newFragment).commit();
         transaction = fragmentManager.beginTransaction();
      }

      newFragment = UserProfileNotVerifiedDialog.newInstance();

      if (isTablet) {
         newFragment.show(fragmentManager, USER_PROFILE_VERIFY_DIALOG_TAG);
      } else if (transaction.isEmpty()) {
         transaction.setCustomAnimations(R.anim.slide_up, 0);
         transaction.add(android.R.id.content, newFragment, USER_PROFILE_VERIFY_DIALOG_TAG).commit();
      }
   }

   /**
    * Same flow as the no-argument version, but the dialog is built for a given profile id.
    */
   public void openProfileVerifyDialog(int profileId) {
      Log.e("DEBUG", "_BaseActivity openProfileVerifyDialog "+profileId);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      UserProfileNotVerifiedDialog newFragment = (UserProfileNotVerifiedDialog)getSupportFragmentManager().findFragmentByTag(USER_PROFILE_VERIFY_DIALOG_TAG);

      if (newFragment != null) {
         transaction.remove(newFragment).commit();
         transaction = fragmentManager.beginTransaction();
      }

      newFragment = UserProfileNotVerifiedDialog.newInstance(profileId);

      if (isTablet) {
         newFragment.show(fragmentManager, USER_PROFILE_VERIFY_DIALOG_TAG);
      } else if (transaction.isEmpty()) {
         transaction.setCustomAnimations(R.anim.slide_up, 0);
         transaction.add(android.R.id.content, newFragment, USER_PROFILE_VERIFY_DIALOG_TAG).commit();
      }
   }


   /**
    * Opens the terms page only for WEBVIEW_TERMS; every other content type falls to the default
    * branch and shows the privacy policy.
    */
   public void loadDialogFragment(AppConstants.ContentType type) {

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      WebDialogFragment dialogFragment = (WebDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
      if (dialogFragment != null) {
         ft.remove(dialogFragment);
         ft.commit();
         ft = getSupportFragmentManager().beginTransaction();
      }

      String url;
      String title;

      switch (type) {
         case WEBVIEW_TERMS:
            url = AppData.getWebviews().termsAndConditions;
            title = TranslationManager.getTString(R.string.menu_termsAndConditions);
            break;
         default:
            url = AppData.getWebviews().privacyPolicy;
            title = TranslationManager.getTString(R.string.menu_privacy);
            break;
      }
      dialogFragment = WebDialogFragment.newInstance(url, title);

      if (isTablet) {
         dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
      } else if (ft.isEmpty()) {
         ft.setCustomAnimations(R.anim.slide_up, 0);
         ft.add(android.R.id.content, dialogFragment, DIALOG_TAG).commit();
      }
   }

   /**
    * Reopens the regions picker, replacing any instance already tagged; firstStart is passed
    * through to the fragment unchanged.
    */
   public void showRegionsDialog(boolean firstStart) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      RegionsFragment dialogFragment = (RegionsFragment) getSupportFragmentManager().findFragmentByTag(REGIONS_DIALOG_TAG);
      if (dialogFragment != null) {
         ft.remove(dialogFragment);
         ft.commit();
         ft = getSupportFragmentManager().beginTransaction();
      }

      dialogFragment = RegionsFragment.newInstance(firstStart);

      if (isTablet) {
         dialogFragment.show(getSupportFragmentManager(), REGIONS_DIALOG_TAG);
      } else if (ft.isEmpty()) {
         ft.setCustomAnimations(R.anim.slide_up, 0);
         ft.add(android.R.id.content, dialogFragment, REGIONS_DIALOG_TAG).commit();
      }
   }

   /**
    * The listener is set on the instance directly rather than through arguments, so a fragment
    * recreated by the system will not have it.
    */
   public void showFilterDialog(int type, FilterBarContentSelected listener, String selectedFilter) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      FilterFragment dialogFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag(FILTER_DIALOG_TAG);
      if (dialogFragment != null) {
         ft.remove(dialogFragment);
         ft.commit();
         ft = getSupportFragmentManager().beginTransaction();
      }

      dialogFragment = FilterFragment.newInstance(type, selectedFilter);
      dialogFragment.setListener(listener);

      if (isTablet) {
         dialogFragment.show(getSupportFragmentManager(), FILTER_DIALOG_TAG);
      } else if (ft.isEmpty()) {
         // Phones get the standard fragment-open transition here instead of the slide-up animation
         // the other openers use.
         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
         ft.add(android.R.id.content, dialogFragment, FILTER_DIALOG_TAG).commit();
      }
   }

   /**
    * Shows an interstitial ad dialog when ads are enabled.
    */

   public void loadInterstitial(String channel, String seriesTitle, String episodeTitle, String episodeNumber, String genre, String pgRating, String section) {

      // With ads disabled nothing happens and no fragment is created.
      if (AppManager.getSettings().enableAds == true) {
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         InterstitialAdDialog dialogFragment = (InterstitialAdDialog) getSupportFragmentManager().findFragmentByTag(INTERSTIAL_DIALOG_TAG);
         // Unlike the other openers, no new transaction is begun after this commit, because show()
         // below starts its own.
         if (dialogFragment != null) {
            ft.remove(dialogFragment);
            ft.commit();
         }

         dialogFragment = InterstitialAdDialog
               .newInstance(channel, seriesTitle, episodeTitle, episodeNumber, genre, pgRating, section);

         // Any exception thrown by show() is caught and discarded, so a failed ad never stops the
         // caller.
         try {
            dialogFragment.show(getSupportFragmentManager(), INTERSTIAL_DIALOG_TAG);
         } catch (Exception e) {
         }
      }
   }

   public void showProgressBar() {
      if (progressHolder != null) {
         progressHolder.setVisibility(View.VISIBLE);
      }
   }

   public void hideProgressBar() {
      if (progressHolder != null) {
         progressHolder.setVisibility(View.GONE);
      }
   }

   /**
    * The overlay shown here stays up until onProfileLoaded or onStop hides it.
    */
   public void onProfileChanged(EventProfileChanged event) {
      showProgressBar();

      Log.e("DEBUG", "_BaseActivity onProfileChanged");
      Profile newProfile = event.newProfile;

      // A null profile restarts MainActivity as the root of a new task, clearing the back stack,
      // and finishes this activity.
      if (newProfile == null) {
         Intent intent = new Intent(AppManager.getContext(), MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         startActivity(intent);
         finish();
      } else {
         // The new profile must be stored first, because the load below reads its id back from
         // AppManager.
         AppManager.setCurrentProfile(newProfile);
         ProfileLoader.startProfileActivityLoad(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id);
      }
   }

   /**
    * Empty hook run when the account-loaded event arrives; subclasses override it to react.
    */
   public void onAccountLoaded() {

   }

   /**
    * Reached from both the success and failure events of a profile load, so it depends on
    * AppManager already holding a current profile.
    */
   public void onProfileLoaded() {

      hideProgressBar();

      // A kid profile without the KIDS section must pass PIN verification first; with it,
      // KidsActivity opens directly.
      if (AppManager.getCurrentProfile().isKid) {

         if (!AppManager.getAllowedSections().hasSection(AppConstants.ContentType.KIDS)) {
            showPinVerification();
         } else {
            Intent intent = new Intent(AppManager.getContext(), KidsActivity.class);
            // CLEAR_TOP reuses an existing KidsActivity in the stack and drops the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
         }

      } else {

         // Every non-kid profile goes to MainActivity as a fresh task, clearing the whole back
         // stack.
         Intent intent = new Intent(AppManager.getContext(), MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         startActivity(intent);
         finish();
      }
   }

   /**
    * Opens the PIN check for a kid profile that lacks the KIDS section; the fragment is tagged
    * "check_pin_tag" in both modes.
    */
   private void showPinVerification() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      UserPinVerificationFragment newFragment = UserPinVerificationFragment.newInstance();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // A correct PIN restarts MainActivity as a fresh task, not KidsActivity, and finishes this
      // activity.
      final UserPinVerificationListener mListener = new UserPinVerificationListener() {
         @Override public void onPinOk() {
            Intent intent = new Intent(AppManager.getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
         }

         // Cancelling does nothing, so the user stays on the current activity and the overlay is
         // already hidden.
         @Override public void onCancel() {

         }
      };

      newFragment.setListener(mListener);

      // Tablet versus phone is decided as in the other openers: a floating dialog, or a
      // full-screen add with the slide-up enter animation.
      if (isTablet) {
         newFragment.show(fragmentManager, "check_pin_tag");
      } else if (transaction.isEmpty()) {
         transaction.setCustomAnimations(R.anim.slide_up, 0);
         transaction.add(android.R.id.content, newFragment, "check_pin_tag").commit();
      }
   }
}
