/*
 * Shows the signed-in user's profile screen: a header with the current profile's name and avatar,
 * a list of profile sections with a logout footer, and, when the layout has a details pane, the
 * chosen section's fragment next to the list. Without that pane, section clicks and a non-default
 * starting section are handed to UserProfileDetailsActivity through the same "userProfileSection"
 * integer extra. The fragment shown depends on account and profile state read from AppManager on
 * each load, so a missing profile or an unverified email replaces the section content. The header
 * is rebuilt in onCreate, onResume and onAccountLoaded, and the edit button's label and action are
 * rebound to whichever fragment was loaded last.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.event.EventResetApp;
import nat.geo.play2.event.FICUser.EventProfileChanged;
import nat.geo.play2.fragment.User.UserProfileFavouritesFragment;
import nat.geo.play2.fragment.User.UserProfileManageFragment;
import nat.geo.play2.fragment.User.UserProfileNotCompletedFragment;
import nat.geo.play2.fragment.User.UserProfileNotVerifiedFragment;
import nat.geo.play2.fragment.User.UserProfileParentalFragment;
import nat.geo.play2.fragment.User.UserProfileRecentFragment;
import nat.geo.play2.fragment.User.UserProfileRecommendationsFragment;
import nat.geo.play2.fragment.User.UserProfileRemindersFragment;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.interfaces.ProfileItemContentSelectedInterface;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.PicassoCircleTransform;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;
import nat.geo.play2.widget.user.LogoutButton;

public class UserProfileActivity extends _SecondaryPlainActivity implements ProfileItemContentSelectedInterface {

    /**
     * Index of the section to open first, read from the "userProfileSection" extra and defaulting
     * to the recent-activity index; it is also used directly as the list row to check, so that row
     * must sit at the same position as the section's index.
     */
    private int loadMenuSection;
    /**
     * Display value of the section last loaded into the details pane, set by
     * loadContentInFragment.
     */
    private String selectedSection;

    /**
     * Null when the current layout has no details pane, which makes section clicks launch
     * UserProfileDetailsActivity instead of swapping fragments.
     */
    private FrameLayout detailsFragment;
    /**
     * Holds the section display strings; row clicks map the clicked string back to its section.
     */
    private ArrayAdapter<String> profileMenuAdapter;
    private ButtonCustom switchProfileBtn;
    private ButtonCustom completeProfileBtn;
    private ButtonCustom editButton;
    /**
     * Rebuilt on each switch-button click and dismissed in onPause so the dropdown does not stay
     * open over a paused screen.
     */
    private PopupWindow popupWindowProfiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTitleForToolbar(TranslationManager.getTString(R.string.menu_profile));
        super.hideUserToolbarActions();
        // The layout must be set before the findViewById calls below, or they return null.
        loadLayout(R.layout.activity_user_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        switchProfileBtn = (ButtonCustom) findViewById(R.id.switchProfileBtn);
        completeProfileBtn = (ButtonCustom) findViewById(R.id.completeProfileBtn);
        editButton = (ButtonCustom) findViewById(R.id.editButton);

        // Checking hasExtra first keeps getExtras() from being dereferenced when there are no
        // extras; the fallback in getInt only applies if the extra holds a non-int value.
        if (getIntent() != null && getIntent().hasExtra("userProfileSection")) {
            loadMenuSection = getIntent().getExtras().getInt("userProfileSection", AppConstants.UserProfileMenu.RECENT_ACTIVITY.getIndex());
        } else {
            loadMenuSection = AppConstants.UserProfileMenu.RECENT_ACTIVITY.getIndex();
        }

        // setupMenu may start UserProfileDetailsActivity and finish this activity; setupHeader
        // still runs afterwards on the finishing instance.
        setupMenu();
        setupHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again on every return to the screen, so a profile switched elsewhere shows its name
        // and avatar here.
        setupHeader();

        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SETTINGS.getName(), GoogleCustomDimen.buildCustomDimensions());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (popupWindowProfiles != null) {
            popupWindowProfiles.dismiss();
        }
    }

    /**
     * Fills the name and avatar from the current profile and shows exactly one of the
     * switch-profile and complete-profile buttons, chosen by whether the account can select a
     * profile; with no account at all, the complete-profile button is shown.
     */
    private void setupHeader() {

        TextViewCustom profileName = (TextViewCustom) findViewById(R.id.profileTitle);
        ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
		if (AppManager.getCurrentProfile() != null) {
			profileName.setTText(AppManager.getCurrentProfile().name);
            // Picasso loads the avatar asynchronously with a gray placeholder and crops it to a
            // circle; with no avatar the image view keeps what it already shows.
            if (AppManager.getCurrentProfile().avatar != null) {
                Picasso.with(AppManager.getContext()).load(AppManager.getCurrentProfile().avatar.url).placeholder(R.drawable.ic_placeholder_profile_gray).transform(new PicassoCircleTransform()).fit().centerInside().into(profileImage);
            }
		}

        if ((AppManager.getCurrentAccount() != null) && AppManager.getCurrentAccount().canSelectProfile()) {
            switchProfileBtn.setVisibility(View.VISIBLE);
            completeProfileBtn.setVisibility(View.GONE);
            switchProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on every click so it reflects the account's current
                    // profile list and the button's current width.
                    popupWindowProfiles = popupWindowProfiles();
                    // Anchored under the button and raised by 10 pixels so it overlaps the
                    // button's lower edge.
                    popupWindowProfiles.showAsDropDown(v, 0, -10);
                }
            });
        } else {
            switchProfileBtn.setVisibility(View.GONE);
            completeProfileBtn.setVisibility(View.VISIBLE);
            completeProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the create-profile dialog is left to whatever subscribes to this
                    // event on the shared bus.
                    BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
                }
            });
        }
    }

    /**
     * Builds the section list with a logout footer, then either shows the starting section in the
     * details pane or, in a single-pane layout, forwards a non-default starting section to
     * UserProfileDetailsActivity and finishes.
     */
    private void setupMenu() {
        ListView menuList = (ListView) findViewById(R.id.menuList);
        LogoutButton logoutButton = new LogoutButton(this, null, this.selectedSection);
        // Passing false for isSelectable keeps the footer out of item clicks, so positions given
        // to the click listener stay within the adapter.
        menuList.addFooterView(logoutButton, null, false);


        profileMenuAdapter =
                new ArrayAdapter<>(this, R.layout.profile_menu_row, AppConstants.UserProfileMenu.getStringArray());
        menuList.setAdapter(profileMenuAdapter);
        // Any exception while finding the pane or loading the starting section is logged, and the
        // list stays usable because the click listener is still attached below.
        try {
            detailsFragment = (FrameLayout) findViewById(R.id.details_frag);
            if (detailsFragment != null) {
                // Example: launched with the favourites index, the favourites fragment loads and
                // the row at that same index is checked.
                loadContentInFragment(AppConstants.UserProfileMenu.getByIndex(this.loadMenuSection));
                menuList.setItemChecked(this.loadMenuSection, true);
            } else if (this.loadMenuSection != AppConstants.UserProfileMenu.RECENT_ACTIVITY.getIndex()) {
                /* No details pane in this layout: open the requested section
                in its own details screen instead */
                Intent intent = new Intent(AppManager.getContext(), UserProfileDetailsActivity.class);
                intent.putExtra("userProfileSection", this.loadMenuSection);
                startActivity(intent);
                // Finishing keeps back navigation from returning to this list; with the default
                // recent-activity section, a single-pane layout simply shows the list.
                finish();
            }
        } catch (Exception e) {
            Log.e("UserProfileActivity", "Could not load profile section " + this.loadMenuSection, e);
        }


        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                // Looks up the section by the row's display text rather than by its position, then
                // takes that section's index.
                int menuSectionIndex = AppConstants.UserProfileMenu.getByString(profileMenuAdapter.getItem(position)).getIndex();

                v.setSelected(true);

                // In a single-pane layout each clicked section opens its own screen and this
                // activity stays underneath, unlike the start-up case, which finishes it.
                if (detailsFragment == null) {
                    Intent intent = new Intent(AppManager.getContext(), UserProfileDetailsActivity.class);
                    intent.putExtra("userProfileSection", menuSectionIndex);
                    startActivity(intent);
                } else {
                    loadContentInFragment(AppConstants.UserProfileMenu.getByIndex(menuSectionIndex));
                }
            }
        });
    }

    /**
     * Picks the fragment for a section and swaps it into the details pane, also resetting the
     * title and edit button. Account and profile state take precedence over the requested section:
     * an account without a profile gets the not-completed fragment and an unverified profile gets
     * the not-verified one, both told which section was asked for.
     */
    public void loadContentInFragment(AppConstants.UserProfileMenu position) {

        TextViewCustom titleText = (TextViewCustom) findViewById(R.id.detailsTitle);
        _BaseFragment toBeLoaded;

        View detailsTitleHolder = findViewById(R.id.detailsTitleHolder);
        if (detailsTitleHolder != null) {
            detailsTitleHolder.setVisibility(View.VISIBLE);
        }

        // The title is only made visible for a verified profile; nothing here hides it again.
        if (titleText != null && AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().isEmailVerified) {
            titleText.setVisibility(View.VISIBLE);
        }

        if (editButton != null) {
            // Hidden first; only favourites, reminders and recent activity turn it back on, and
            // only when neither the not-completed nor the not-verified case applies.
            editButton.setVisibility(View.GONE);
        }

        if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() == null) {

            toBeLoaded = UserProfileNotCompletedFragment.newInstance(position);

        } else if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && !AppManager.getCurrentProfile().isEmailVerified) {

            toBeLoaded = UserProfileNotVerifiedFragment.newInstance(position);

        } else {
            switch (position) {
                case RECOMMENDATIONS:
                    toBeLoaded = UserProfileRecommendationsFragment.newInstance();
                    break;
                case FAVOURITES:
                    toBeLoaded = UserProfileFavouritesFragment.newInstance();
                    if (editButton != null) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case REMINDERS:
                    toBeLoaded = UserProfileRemindersFragment.newInstance();
                    if (editButton != null) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case PARENTAL:
                    toBeLoaded = UserProfileParentalFragment.newInstance();
                    break;
                case MANAGE:
                    toBeLoaded = UserProfileManageFragment.newInstance();
                    break;
                case RECENT_ACTIVITY:
                // Any section not listed above falls back to recent activity.
                default:
                    toBeLoaded = UserProfileRecentFragment.newInstance();
                    if (editButton != null) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        if (titleText != null) {
            titleText.setTText(position.getValue());
        }

        // Stored as the section's display value, not its index.
        this.selectedSection = position.getValue();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.details_frag, toBeLoaded);
        // commit() is asynchronous, so the new fragment is not attached yet when the edit listener
        // below captures it.
        transaction.commit();


        // The edit button is rebound only when this section left it visible; its label is reset to
        // edit because the previous fragment's edit mode no longer applies.
        if (editButton != null && editButton.getVisibility() == View.VISIBLE) {
            editButton.setTText(R.string.edit);
            final _BaseFragment fragment = toBeLoaded;
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleEditMode returns the fragment's new state, and the label shows ok
                    // while editing and edit otherwise.
                    boolean isInDeleteMode = fragment.toggleEditMode();
                    if (isInDeleteMode) {
                        editButton.setTText(R.string.ok);
                    } else {
                        editButton.setTText(R.string.edit);
                    }
                }
            });
        }

    }

    @Override
    public void onItemSelected(ProfileActivity._BaseItem item, int position) {
        // Not used at the moment
    }

    /**
     * Called when the section's list is empty, hiding the edit button; it only comes back when a
     * section that shows it is loaded again.
     */
    @Override
    public void onListEmpty() {
        if (editButton != null) {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds, but does not show, a dropdown of the account's profiles. It reads the current
     * account without a null check; the only caller is the switch button's listener, which is
     * attached only when an account exists.
     */
    public PopupWindow popupWindowProfiles() {

        // initialize a pop up window type
        ArrayList<String> profiles = new ArrayList<>();
        for (Profile p : AppManager.getCurrentAccount().profiles) {
            // Example: a kid profile named Ana is listed as Ana, a space, then the translated kids
            // word; other profiles show the name alone.
            profiles.add(p.name + (p.isKid ? " " + TranslationManager.getTString(R.string.select_profile_kids_denominator) : ""));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.profile_dropdownitem, profiles);
        final PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        final ListView listViewProfiles = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewProfiles.setAdapter(adapter);

        // set the item click listener
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, // The AdapterView
                    // where the click
                    // happened.
                                    View view, // The view within the
                    // AdapterView that was clicked
                                    int position, // The position of the view
                    // in the adapter.
                                    long id // The row id of the item that was
                    // clicked.
            ) {
                // The row position indexes the account's profile list directly, which holds
                // because the rows were built from that list in the same order; applying the
                // change is left to a subscriber of this event on the bus.
                BusProvider.getInstance().post(new EventProfileChanged(AppManager.getCurrentAccount().profiles.get(position)));

            }
        });

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_drawable_row_dark_side_and_bottom_strokes));
        // Matches the switch button's width; the button has been laid out by the time it can be
        // clicked, so the width is known.
        popupWindow.setWidth(switchProfileBtn.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(R.anim.slide_down);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }


    @Override
    public void onAccountLoaded() {
        super.onAccountLoaded();
        // Redraws the header once account data arrives, since which button shows depends on
        // whether the account can select profiles.
        setupHeader();
        Log.e("_DEBUG", "UserProfileActivity onAccountLoaded");
    }


    /**
     * Ends this task when the app restarts from {@link nat.geo.play2.SyncActivity}.
     *
     * @param event {@link nat.geo.play2.event.EventResetApp}
     * @see nat.geo.play2.event.EventResetApp
     */
    @Subscribe
    public void onResetAppEvent(EventResetApp event){
        // _BaseActivity's listener starts SyncActivity; finishAffinity closes every activity of
        // this task, so SyncActivity is left to start the app over.
        ActivityCompat.finishAffinity(this);
    }
}
