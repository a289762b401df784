/*
 * Lists the current profile's reminders and opens the matching details screen when one is picked.
 * On phones it also offers an edit action in the options menu that toggles the adapter's delete
 * mode. It is its adapter's listener, and when the host activity implements the same interface it
 * forwards both selections and the empty-list signal to it after handling them. The menu is
 * created and handled only when isTablet is false. Delete mode is reset to off each time the view
 * is built, and toggleEditMode refreshes the menu only on phones.
 */
package nat.geo.play2.fragment.User;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.SpecialDetailsActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.user.ProfileActivityItemAdapter;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.interfaces.ProfileItemContentSelectedInterface;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileRemindersFragment extends _BaseFragment implements ProfileItemContentSelectedInterface{
    private ProfileActivityItemAdapter adapter;
    private RecyclerViewList remindersList;
    /**
     * Read from the isTablet boolean resource in onCreate and stays false until then. It decides
     * whether the options menu exists at all.
     */
    private boolean isTablet = false;

    private TextViewCustom noDataTextView;

    /**
     * The host activity, set in onAttach only if it implements
     * ProfileItemContentSelectedInterface; otherwise it stays null and nothing is forwarded.
     */
    private ProfileItemContentSelectedInterface mListener;

    /**
     * Tracks whether the edit action is in its delete state. It drives both the adapter's enable
     * or disable call and the menu title.
     */
    private boolean isInDeleteMode = false;

    public UserProfileRemindersFragment() {
        super();
    }

    public static UserProfileRemindersFragment newInstance() {
        UserProfileRemindersFragment fragment = new UserProfileRemindersFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.e("_DEBUG", "UserProfileRemindersFragment onAttach");
        super.onAttach(activity);

        // Assigned only once. A host that does not implement the interface throws
        // ClassCastException, which is swallowed, so mListener stays null.
        if (mListener == null) {
            try {
                mListener = (ProfileItemContentSelectedInterface) activity;
            } catch (ClassCastException ignored) { }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before the menu callbacks run, since they all branch on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Only phones register an options menu, so onCreateOptionsMenu and onPrepareOptionsMenu
        // are not called on tablets.
        if (!isTablet) setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_profile_reminders, container, false);

        noDataTextView = (TextViewCustom) rootView.findViewById(R.id.noDataTextView);
        remindersList = (RecyclerViewList) rootView.findViewById(R.id.remindersList);

        // A new adapter is created each time the view is built, and before setup() runs, because
        // setup fills this adapter and attaches it to remindersList.
        adapter = new ProfileActivityItemAdapter(getActivity().getApplicationContext(), AppConstants.ProfileActivityType.REMINDERS);
        adapter.setListener(this);
        // Matches the fresh adapter, so the first toggle turns delete mode on.
        isInDeleteMode = false;

        setup();

        return rootView;
    }

    /**
     * Public, so the reminders can be reloaded from AppManager later. It needs adapter and
     * remindersList from onCreateView. With no account, profile or reminders, or an empty list,
     * the adapter is never attached; onListEmpty then shows the text, refreshes the menu and
     * notifies the host.
     */
    public void setup() {
        if(AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null
                && AppManager.getCurrentProfile().getProfileActivity() != null && AppManager.getCurrentProfile().getProfileActivity().reminders != null
                && AppManager.getCurrentProfile().getProfileActivity().reminders.size() > 0){

            adapter.setItemsListReminders(AppManager.getCurrentProfile().getProfileActivity().reminders);
            remindersList.setAdapter(adapter);

        }else{
            onListEmpty();
        }

    }

    /* EDIT MENU FOR PHONE */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On phones only action_edit is handled here; every other id, and every id on tablets,
        // goes to the superclass.
        boolean handled = false;

        if(!isTablet){

            switch(item.getItemId()){
                case R.id.action_edit:
                    toggleEditMode();
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The edit menu is inflated only on phones, matching the setHasOptionsMenu call in
        // onCreate.
        if(!isTablet){

            Log.e("_DEBUG", " UserProfileFavouritesFragment onCreateOptionsMenu ");
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_user_profile_details, menu);

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs after each invalidateOptionsMenu call. An adapter with zero items hides the edit
        // action. Otherwise the title is the translated "ok" while in delete mode and "edit" when
        // not. If adapter is still null, the title branch runs.
        if(!isTablet){

            MenuItem edit = menu.findItem(R.id.action_edit);
            if (edit != null) {
                if(adapter != null && adapter.getItemCount() == 0)
                {
                    edit.setVisible(false);
                }
                else
                {
                    if(isInDeleteMode)
                        edit.setTitle(TranslationManager.getTString(R.string.ok));
                    else
                        edit.setTitle(TranslationManager.getTString(R.string.edit));
                }
            }

        }

    }

    /* EDIT EVENT ACTION */

    @Override
    public boolean toggleEditMode() {
        // The flag flips before the check, so the return value is the new state. The adapter gets
        // enableDelete only when that new state is on and it holds items; in every other case it
        // gets disableDelete.
        isInDeleteMode = !isInDeleteMode;

        if(isInDeleteMode && adapter.getItemCount() != 0){
            adapter.enableDelete();
        }
        else
        {
            adapter.disableDelete();
        }

        // Rebuilds the phone menu so onPrepareOptionsMenu can switch the title between edit and
        // ok.
        if (!isTablet) getActivity().invalidateOptionsMenu();

        return isInDeleteMode;
    }

    /* LISTENER */

    @Override
    public void onItemSelected(ProfileActivity._BaseItem item, int position) {
        if(item != null){

            // Every item passed here must be a ProfileActivity.Reminder, or this cast throws
            // ClassCastException.
            ProfileActivity.Reminder reminder = (ProfileActivity.Reminder) item;
            Intent intent = null;

            // Same type-to-screen mapping as the recommendations list. SPECIAL opens
            // SpecialDetailsActivity, EPISODE opens VideoEpisodeActivity with the SECTION_OTHER
            // section, and anything else opens ShowDetailsActivity.
            switch (item.type){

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

            // The host is told only after the details activity has been started.
            if (mListener != null) {
                mListener.onItemSelected(item, position);
            }

        }
    }

    @Override
    public void onListEmpty() {
        // Also called from setup() when there are no reminders, so the no-data text, the menu
        // refresh and the host notification happen both on first load and later.
        noDataTextView.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();

        if (mListener != null) {
            mListener.onListEmpty();
        }
    }

}
