/*
 * Shows one profile section full screen, for layouts where UserProfileActivity has no details
 * pane. The section index arrives in the "userProfileSection" extra, and, as on the list screen,
 * the not-completed or not-verified fragment replaces the section when the account has no profile
 * or the profile's email is unverified. Otherwise the section's own fragment loads and the toolbar
 * title names it.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import nat.geo.play2.fragment.User.UserProfileFavouritesFragment;
import nat.geo.play2.fragment.User.UserProfileManageFragment;
import nat.geo.play2.fragment.User.UserProfileNotCompletedFragment;
import nat.geo.play2.fragment.User.UserProfileNotVerifiedFragment;
import nat.geo.play2.fragment.User.UserProfileParentalFragment;
import nat.geo.play2.fragment.User.UserProfileRecentFragment;
import nat.geo.play2.fragment.User.UserProfileRecommendationsFragment;
import nat.geo.play2.fragment.User.UserProfileRemindersFragment;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;

public class UserProfileDetailsActivity extends _SecondaryPlainActivity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.hideUserToolbarActions();
		loadLayout(R.layout.activity_user_profile_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FrameLayout layout=(FrameLayout)findViewById(R.id.details_frag);		
		// The extras bundle must be present; if the key is missing, getInt returns 0, and that
		// index is passed on.
		int position = getIntent().getExtras().getInt("userProfileSection");
		loadContentInFragment(AppConstants.UserProfileMenu.getByIndex( position)); 					
	}

    @Override
    protected void onResume() {
        super.onResume();

        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.PROFILE.getName(), GoogleCustomDimen.buildCustomDimensions()	);
    }

    /**
     * There is no edit button or details title here; the section name goes into the toolbar
     * instead, and only when the section's own fragment is chosen, so the not-completed and
     * not-verified cases keep the existing title.
     */
    public void loadContentInFragment(AppConstants.UserProfileMenu position)
	{
		Fragment toBeLoaded;
		if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() == null) {

			toBeLoaded = UserProfileNotCompletedFragment.newInstance(position);

		} else if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && !AppManager.getCurrentProfile().isEmailVerified) {

			toBeLoaded = UserProfileNotVerifiedFragment.newInstance(position);

		} else {

			switch(position){
			case RECOMMENDATIONS:
				toBeLoaded = UserProfileRecommendationsFragment.newInstance();
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_recommendations));
				break;
			case FAVOURITES:
				toBeLoaded = UserProfileFavouritesFragment.newInstance();
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_favourites));
				break;
			case REMINDERS:
				toBeLoaded = UserProfileRemindersFragment.newInstance();
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_reminders));
				break;
			case PARENTAL:
				toBeLoaded = UserProfileParentalFragment.newInstance();
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_parental));
				break;
			case MANAGE:
				toBeLoaded = UserProfileManageFragment.newInstance();
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_profiles));
				break;
			case RECENT_ACTIVITY:
			default:	
				toBeLoaded = UserProfileRecentFragment.newInstance();	
                super.setTitleForToolbar(TranslationManager.getTString(R.string.profile_manage_recent));
				break;
			}	
		}


		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.details_frag, toBeLoaded);      
		// This runs on every onCreate, including after the activity is recreated, and then
		// replaces any fragment the system restored into the pane.
		transaction.commit();
	}
}
