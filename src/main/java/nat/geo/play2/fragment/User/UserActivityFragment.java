/*
 * Shows the user's profile activity screen. On each resume it picks one of four states from the
 * account and profile that AppManager holds: a sign-in prompt, a create-profile prompt, an
 * email-verification prompt, or the activity lists. In the lists state, four tab buttons choose
 * which list the one shared adapter shows: continue watching, recommendations, favourites or
 * reminders. An edit button toggles the adapter's delete mode. The fragment listens on the Otto
 * bus only between onStart and onStop; load and refresh events rebuild the screen but keep the
 * chosen tab, and verification email results update the message text.
 */
package nat.geo.play2.fragment.User;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import nat.geo.play2.AuthenticationActivity;
import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.SpecialDetailsActivity;
import nat.geo.play2.UserProfileActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.user.ProfileActivityItemAdapter;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.event.FICUser.EventLoadProfileActivityFailed;
import nat.geo.play2.event.FICUser.EventLoadProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventRefreshProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailFailed;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailSuccess;
import nat.geo.play2.interfaces.ProfileItemContentSelectedInterface;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

/**
 * Acts as the adapter's item listener, so taps on items and an emptied list come back to
 * onItemSelected and onListEmpty.
 */
public class UserActivityFragment extends Fragment implements ProfileItemContentSelectedInterface {

    // Variables
    // ----------------------------------------
    private int selectedButtonId;
    /**
     * True while the adapter shows delete controls. toggleEditMode sets it, and it is cleared
     * whenever a tab is applied or the list becomes empty. The field above it, selectedButtonId,
     * keeps the view id of the last applied tab and stays zero until a tab is chosen.
     */
    private boolean isInDeleteMode;

    // UI
    // ----------------------------------------
    private ProgressBar progressBar;

    //TOP MENU
    private View headerHolder;
    private ImageView settingsButton;
    private TextViewCustom userNameTextView;
    private ButtonCustom editButton;

    // MESSAGES HOLDER
    private View messagesHolder;
    private ButtonCustom sectionButton;
    private TextViewCustom sectionMessage;

    // ACTIVITY HOLDER
    private View activityHolder;
    private ButtonCustom continueWatchingButton;
    private ButtonCustom recommendationsButton;
    private ButtonCustom favouritesButton;
    private ButtonCustom remindersButton;
    private TextViewCustom noDataTextView;

    // ACTIVITY LIST
    private RecyclerViewList activityList;
    /**
     * One adapter serves all four tabs; setSelectedButton swaps its type and its items each time a
     * tab is applied.
     */
    private ProfileActivityItemAdapter activityListAdapter;
    /**
     * Taken from the list itself in onCreateView, so orientation and scroll changes made here act
     * on the visible list.
     */
    private LinearLayoutManager activityListLayoutManager;

    // Public API
    // ----------------------------------------
    public static UserActivityFragment newInstance() {
        UserActivityFragment fragment = new UserActivityFragment();
        return fragment;
    }

    // Inherited methods
    // ----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_activity, container, false);

        // HOLDERS
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        headerHolder = rootView.findViewById(R.id.headerHolder);
        messagesHolder = rootView.findViewById(R.id.messagesHolder);
        activityHolder = rootView.findViewById(R.id.activityHolder);

        // TOP
        settingsButton = (ImageView) rootView.findViewById(R.id.settingsButton);
        userNameTextView = (TextViewCustom) rootView.findViewById(R.id.userNameTextView);
        editButton = (ButtonCustom) rootView.findViewById(R.id.editButton);

        // The edit button stays hidden until setupListEmpty finds items to show.
        editButton.setVisibility(View.INVISIBLE);
        editButton.setOnClickListener(null);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GO TO USER PROFILE
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // With CLEAR_TOP, a UserProfileActivity already in the task is brought forward and
                // the activities above it are closed, instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // ERROR MESSAGE / SIGN IN
        sectionButton = (ButtonCustom) rootView.findViewById(R.id.sectionButton);
        sectionMessage = (TextViewCustom) rootView.findViewById(R.id.sectionMessage);

        // ACTIVITY
        continueWatchingButton = (ButtonCustom) rootView.findViewById(R.id.continueWatchingButton);
        recommendationsButton = (ButtonCustom) rootView.findViewById(R.id.recommendationsButton);
        favouritesButton = (ButtonCustom) rootView.findViewById(R.id.favouritesButton);
        remindersButton = (ButtonCustom) rootView.findViewById(R.id.remindersButton);

        // NO DATA
        noDataTextView = (TextViewCustom) rootView.findViewById(R.id.noDataTextView);

        // IMAGES SLIDER
        activityList = (RecyclerViewList) rootView.findViewById(R.id.activityList);
        // The cast assumes the list's layout manager is a LinearLayoutManager; any other kind
        // throws ClassCastException here. The adapter is built on the application context and
        // starts on the CONTINUE_WATCHING type.
        activityListLayoutManager = (LinearLayoutManager) activityList.getLayoutManager();
        activityListAdapter = new ProfileActivityItemAdapter(getActivity().getApplicationContext(), AppConstants.ProfileActivityType.CONTINUE_WATCHING, true);
        activityListAdapter.setListener(this);
        activityList.setAdapter(activityListAdapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means event handlers run only while the
        // view fields are set and the fragment is visible.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The checks run in this order because each later branch dereferences getCurrentProfile().
        // A null isEmailVerified counts as unverified, the same as false.
        if (AppManager.getCurrentAccount() == null) {
            // NOT LOGGED IN
            setupForNotLoggedIn();
        } else if (AppManager.getCurrentProfile() == null) {
            // PROFILE NOT CREATED
            setupForNotCompleted();
        } else if (AppManager.getCurrentProfile().isEmailVerified == null || !AppManager.getCurrentProfile().isEmailVerified) {
            // PROFILE NOT VERIFIED
            setupForNotVerified();
        } else {
            // PROFILE AVAILABLE
            setupWithProfileData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    // Private methods
    // ----------------------------------------
    private void setupForNotLoggedIn() {
        // Each setup method sets the visibility of every holder, because the same views are reused
        // across states and an earlier state may have left any of them visible.
        Log.e("_DEBUG", "User Activity: setupForNotLoggedIn");

        progressBar.setVisibility(View.GONE);
        activityHolder.setVisibility(View.GONE);
        headerHolder.setVisibility(View.GONE);
        messagesHolder.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(null);
        editButton.setVisibility(View.INVISIBLE);
        noDataTextView.setVisibility(View.GONE);

        sectionMessage.setTText(TranslationManager.getTString(R.string.profile_activity_signin));

        sectionButton.setTText(TranslationManager.getTString(R.string.profile_activity_signin_btn));
        sectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the activity from AppManager's context rather than the fragment, which is
                // why NEW_TASK is set.
                Intent intent = new Intent(AppManager.getContext(), AuthenticationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppManager.getContext().startActivity(intent);
            }
        });
    }

    private void setupForNotCompleted() {
        Log.e("_DEBUG", "User Activity: setupForNotCompleted");

        progressBar.setVisibility(View.GONE);
        activityHolder.setVisibility(View.GONE);
        headerHolder.setVisibility(View.GONE);
        messagesHolder.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(null);
        editButton.setVisibility(View.INVISIBLE);
        noDataTextView.setVisibility(View.GONE);

        sectionMessage.setTText(TranslationManager.getTString(R.string.complete_profile_description));

        sectionButton.setVisibility(View.VISIBLE);
        sectionButton.setTText(TranslationManager.getTString(R.string.complete_profile));
        sectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("_DEBUG", "Create new profile button click from user activity");
                // Only posts an event; whichever bus subscriber handles
                // EventCreateProfileDialogLoad opens the create-profile dialog.
                BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
            }
        });
    }

    private void setupForNotVerified() {
        Log.e("_DEBUG", "User Activity: setupForNotVerified");

        progressBar.setVisibility(View.GONE);
        activityHolder.setVisibility(View.GONE);
        headerHolder.setVisibility(View.VISIBLE);
        messagesHolder.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(null);
        editButton.setVisibility(View.INVISIBLE);
        noDataTextView.setVisibility(View.GONE);

        // Needs a non-null current profile. Both callers guarantee one: onResume reaches this
        // branch only after the null checks, and onProfileActivityFailed checks the profile first.
        userNameTextView.setTText(AppManager.getCurrentProfile().name);

        sectionMessage.setTText(TranslationManager.getTString(R.string.profile_activity_verify));

        sectionButton.setVisibility(View.VISIBLE);
        sectionButton.setTText(TranslationManager.getTString(R.string.profile_activity_verify_btn));
        sectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until onVerificationEmailSent or onVerificationEmailFailed
                // hides it.
                progressBar.setVisibility(View.VISIBLE);
                AppManager.getCurrentProfile().requestEmailVerification();
            }
        });
    }

    /**
     * Re-checks verification because bus events can call this whatever branch onResume took.
     * fromEventUpdate is true only from event handlers, and it tells setSelectedButton to keep the
     * user's tab and any edit in progress.
     */
    private void setupWithProfileData(boolean fromEventUpdate) {

        if (AppManager.getCurrentProfile().isEmailVerified == null || !AppManager.getCurrentProfile().isEmailVerified) {
            // EMAIL NOT VERIFIED
            setupForNotVerified();
        } else {
            // EMAIL VERIFIED
            Log.e("_DEBUG", "User Activity: setup");

            progressBar.setVisibility(View.GONE);
            activityHolder.setVisibility(View.VISIBLE);
            headerHolder.setVisibility(View.VISIBLE);
            messagesHolder.setVisibility(View.GONE);
            editButton.setOnClickListener(null);
            editButton.setVisibility(View.INVISIBLE);
            noDataTextView.setVisibility(View.GONE);

            userNameTextView.setTText(AppManager.getCurrentProfile().name);

            // The tab listeners are rebuilt on every setup. Clicks pass false, so a tapped tab
            // always replaces the remembered one.
            continueWatchingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedButton(continueWatchingButton.getId(), false);
                }
            });

            recommendationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedButton(recommendationsButton.getId(), false);
                }
            });

            favouritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedButton(favouritesButton.getId(), false);
                }
            });

            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedButton(remindersButton.getId(), false);
                }
            });

            // Defaults to continue watching; on an event update, setSelectedButton replaces this
            // id with the remembered tab.
            setSelectedButton(continueWatchingButton.getId(), fromEventUpdate);
        }
    }

    /**
     * Applies a tab: it clears every tab's selection, orientation, scroll position and delete
     * mode, then loads that tab's list from the profile activity and shows either the list or the
     * empty text. Example: the user is on favourites, so selectedButtonId holds the favourites id.
     * A refresh event calls this with the continue-watching id and true. Delete mode is off, so
     * buttonId becomes the favourites id and favourites is reloaded.
     */
    private void setSelectedButton(int buttonId, boolean fromEventUpdate) {

        // While editing, an event update only re-evaluates the empty state. The adapter's items
        // and delete controls are left alone, so an edit in progress is not reset.
        if (isInDeleteMode && fromEventUpdate) {
            setupListEmpty(!(activityListAdapter.getItemCount() > 0));
            return;
        }

        // Zero means no tab has been applied yet; in that case the passed id is used.
        if (fromEventUpdate && selectedButtonId > 0) {
            buttonId = selectedButtonId;
        }

        selectedButtonId = buttonId;

        // SELECTED BUTTON
        continueWatchingButton.setSelected(false);
        recommendationsButton.setSelected(false);
        favouritesButton.setSelected(false);
        remindersButton.setSelected(false);

        // REVERT HORIZONTAL <--> VERTICAL
        activityListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activityListLayoutManager.scrollToPositionWithOffset(0, 0);

        // RESET DELETE
        activityListAdapter.disableDelete();
        isInDeleteMode = false;

        // ADAPTER TYPE
        if (buttonId == recommendationsButton.getId()) {

            // RECOMMENDATIONS
            recommendationsButton.setSelected(true);
            noDataTextView.setTText(R.string.profile_no_data_recommendations);
            activityListAdapter.setType(AppConstants.ProfileActivityType.RECOMMENDATIONS);
            activityListAdapter.setItemsListRecommendations(AppManager.getCurrentProfile().getProfileActivity().recommendations);
        } else if (buttonId == favouritesButton.getId()) {

            // FAVOURITES
            favouritesButton.setSelected(true);
            noDataTextView.setTText(R.string.profile_no_data_favourites);
            activityListAdapter.setType(AppConstants.ProfileActivityType.FAVOURITES);
            activityListAdapter.setItemsListFavourites(AppManager.getCurrentProfile().getProfileActivity().favorites);
        } else if (buttonId == remindersButton.getId()) {

            // REMINDERS
            remindersButton.setSelected(true);
            noDataTextView.setTText(R.string.profile_no_data_reminders);
            activityListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            activityListAdapter.setType(AppConstants.ProfileActivityType.REMINDERS);
            activityListAdapter.setItemsListReminders(AppManager.getCurrentProfile().getProfileActivity().reminders);
        } else {

            // CONTINUE WATCHING
            continueWatchingButton.setSelected(true);
            noDataTextView.setTText(R.string.profile_no_data_recent);
            activityListAdapter.setType(AppConstants.ProfileActivityType.CONTINUE_WATCHING);
            activityListAdapter.setItemsListContinueWatching(AppManager.getCurrentProfile().getProfileActivity().continueWatching);
        }

        // When the list has items, setupListEmpty shows the edit button and attaches a listener.
        setupListEmpty((activityListAdapter.getItemCount() == 0));

        // Recommendations never offer editing, even with items, so delete mode cannot be entered
        // on that tab.
        if (buttonId == recommendationsButton.getId()) {
            editButton.setOnClickListener(null);
            editButton.setVisibility(View.INVISIBLE);
        }

        // Resets the label to "edit" because delete mode was just switched off above. The listener
        // matches the one setupListEmpty attaches.
        if (editButton.getVisibility() == View.VISIBLE) {

            editButton.setTText(R.string.edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enableDelete = toggleEditMode();
                    if (enableDelete) {
                        editButton.setTText(R.string.ok);
                    } else {
                        editButton.setTText(R.string.edit);
                    }
                }
            });
        }
    }

    /**
     * With items, shows the list and the edit button. When empty, hides both, shows the no-data
     * text and leaves delete mode.
     */
    private void setupListEmpty(boolean isListEmpty) {


        if (!isListEmpty) {

            noDataTextView.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enableDelete = toggleEditMode();
                    if (enableDelete) {
                        editButton.setTText(R.string.ok);
                    } else {
                        editButton.setTText(R.string.edit);
                    }
                }
            });
            activityList.setVisibility(View.VISIBLE);
        } else {

            // Covers the list emptying during an edit, for example when onListEmpty reports that
            // the last item was deleted.
            isInDeleteMode = false;
            activityListAdapter.disableDelete();
            noDataTextView.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(null);
            editButton.setVisibility(View.INVISIBLE);
            activityList.setVisibility(View.GONE);
        }
    }

    // Public methods
    // ----------------------------------------
    public boolean toggleEditMode() {
        // Flips the flag first, then confirms it: delete mode turns on only if there are items.
        // Example: the flag is false and the adapter holds 0 items. The flag flips to true, the
        // condition fails, and the else branch sets it back to false. The method returns false, so
        // the button keeps "edit".
        isInDeleteMode = !isInDeleteMode;
        if (isInDeleteMode  && activityListAdapter.getItemCount() != 0) {

            trackEdit();
            activityListAdapter.enableDelete();
            isInDeleteMode = true;
        } else {

            trackSave();
            activityListAdapter.disableDelete();
            isInDeleteMode = false;
        }

        return isInDeleteMode;
    }

    // Event methods
    // ----------------------------------------
    @Subscribe
    public void onProfileActivityLoaded(EventLoadProfileActivitySuccess event) {
        Log.e("_DEBUG", "User Activity: onProfileActivityLoaded");

        // Any exception thrown while rebuilding, such as from a null current profile, is caught
        // and ignored here.
        try {

            // REFRESH FRAGMENT
            setupWithProfileData(true);
        } catch (Exception ex) {

        }
    }

    @Subscribe
    public void onRefreshProfileActivitySuccess(EventRefreshProfileActivitySuccess event) {

        try {

            // REFRESH FRAGMENT
            setupWithProfileData(true);
        } catch (Exception ex) {

        }
    }

    @Subscribe
    public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event) {

        try {

            // Only the header name is refreshed when the account loads; the lists are left as they
            // are.
            userNameTextView.setTText(AppManager.getCurrentProfile().name);
        } catch (Exception ex) {

        }
    }

    @Subscribe
    public void onProfileActivityFailed(EventLoadProfileActivityFailed event) {
        // A null profile or a null verification flag shows the sign-in prompt. Any other profile
        // gets the verification prompt.
        if (AppManager.getCurrentProfile() == null || AppManager.getCurrentProfile().isEmailVerified == null) {
            // USER NOT LOGGED IN OR USER PROFILE NOT CREATED ==> SHOW MESSAGE
            setupForNotLoggedIn();
        } else {
            // PROFILE NOT VERIFIED
            setupForNotVerified();
        }
    }

    @Subscribe
    public void onVerificationEmailSent(EventSendVerificationEmailSuccess event) {
        progressBar.setVisibility(View.GONE);
        sectionMessage.setTText(TranslationManager.getTString(R.string.profile_activity_verify_sent));
    }

    @Subscribe
    public void onVerificationEmailFailed(EventSendVerificationEmailFailed event) {
        progressBar.setVisibility(View.GONE);
        // Replaces the instructions with the failure message carried by the event.
        sectionMessage.setTText(event.message);
    }

    // Interface implementation
    // ----------------------------------------
    @Override
    public void onItemSelected(ProfileActivity._BaseItem item, int position) {

        // Null items are ignored.
        if (item != null) {
            trackItemSelect(item, position);

            Intent intent;
            // The item type picks the target screen: SPECIAL and EPISODE have their own, and every
            // other type opens show details. Episodes also pass the "other" ad section value.
            switch (item.type) {
                case SPECIAL:
                    intent = new Intent(getActivity(), SpecialDetailsActivity.class);
                    intent.putExtra("specialId", item.id);
                    break;
                case EPISODE:
                    intent = new Intent(getActivity(), VideoEpisodeActivity.class);
                    intent.putExtra("episodeId", item.id);
                    intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
                    break;
                default:
                    intent = new Intent(getActivity(), ShowDetailsActivity.class);
                    intent.putExtra("showId", item.id);
                    break;
            }

            startActivity(intent);
        }
    }

    /**
     * The adapter calls this when its list becomes empty.
     */
    @Override
    public void onListEmpty() {
        // SHOW EMPTY STATE
        setupListEmpty(true);
    }

    // Private methods - Tracking
    // ----------------------------------------
    private void trackItemSelect(ProfileActivity._BaseItem item, int position) {
    }

    private void trackSave() {
    }

    private void trackEdit() {
    }
}
