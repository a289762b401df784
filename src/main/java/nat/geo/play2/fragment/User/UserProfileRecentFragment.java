/*
 * Shows the current profile's continue-watching items in a grid, or a no-data label when there are
 * none. On phones, an options menu item toggles a delete mode on the adapter and shows edit or OK
 * depending on the mode. On tablets no menu is created, and toggleEditMode is reachable only
 * through the interface. Tapping an item starts VideoEpisodeActivity for that episode, and both
 * selection and the empty state are passed on to the host activity if it implements
 * ProfileItemContentSelectedInterface.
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
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.user.ProfileActivityItemAdapter;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.interfaces.ProfileItemContentSelectedInterface;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileRecentFragment extends _BaseFragment implements ProfileItemContentSelectedInterface {

    /**
     * The host activity when it implements the interface; otherwise it stays null and forwarding
     * is skipped.
     */
    private ProfileItemContentSelectedInterface mListener;

    // content views
    private View rootView;
    private TextViewCustom noDataTextView;
    private RecyclerViewGrid gridView;
    
    /**
     * Built in onCreateView with the continue-watching type and this fragment as its listener, so
     * item taps and the empty state come back here.
     */
    private ProfileActivityItemAdapter adapter;

    // state manager
    private boolean isInDeleteMode = false;
    
    /**
     * On tablets no options menu is requested or inflated.
     */
    private boolean isTablet = false;

    public UserProfileRecentFragment() {
    }

    public static UserProfileRecentFragment newInstance() {
        UserProfileRecentFragment fragment = new UserProfileRecentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.e("_DEBUG", "UserProfileFavouritesFragment onAttach");
        super.onAttach(activity);
        // A listener that is already set is kept; if the activity does not implement the
        // interface, the cast fails and the field stays null.
        if (mListener == null) {
            try {
                mListener = (ProfileItemContentSelectedInterface) activity;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The edit item is handled only on phones; everything else goes to the superclass.
        if (!isTablet && item.getItemId() == R.id.action_edit) {
            toggleEditMode();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isTablet) {
            Log.e("_DEBUG", " UserProfileRecentFragment onCreateOptionsMenu ");
            super.onCreateOptionsMenu(menu, inflater);

            inflater.inflate(R.menu.menu_user_profile_details, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        if (!isTablet) {
            MenuItem menuItem = menu.findItem(R.id.action_edit);
            if (menuItem != null) {
                // Example: an adapter with 0 items hides the edit item. Before onCreateView the
                // adapter is null, so the title branches run instead.
                if (adapter != null && adapter.getItemCount() == 0) {
                    menuItem.setVisible(false);
                } else if (isInDeleteMode) {
                    menuItem.setTitle(TranslationManager.getTString(R.string.ok));
                } else {
                    menuItem.setTitle(TranslationManager.getTString(R.string.edit));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile_recent, container, false);

        noDataTextView = (TextViewCustom) rootView.findViewById(R.id.noDataTextView);
        gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);
        // The application context is used rather than the activity, so the adapter does not hold
        // on to the activity.
        adapter = new ProfileActivityItemAdapter(getActivity().getApplicationContext(), AppConstants.ProfileActivityType.CONTINUE_WATCHING);
        adapter.setListener(this);

        isInDeleteMode = false;

        setup();

        return rootView;
    }

    public void setup() {
        // Needs an account, a profile, its activity data and a non-empty continue-watching list;
        // if any is missing, the empty state is shown.
        if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null 
                && AppManager.getCurrentProfile().getProfileActivity() != null
                && AppManager.getCurrentProfile().getProfileActivity().continueWatching != null 
                && AppManager.getCurrentProfile().getProfileActivity().continueWatching.size() > 0) {
            adapter.setItemsListContinueWatching(AppManager.getCurrentProfile().getProfileActivity().continueWatching);
            // The adapter is attached to the grid only in the non-empty case.
            gridView.setAdapter(adapter);
        } else {
            onListEmpty();
        }
    }

    @Override
    public boolean toggleEditMode() {
        isInDeleteMode = !isInDeleteMode;
        if (!isInDeleteMode || adapter.getItemCount() == 0) {
            adapter.disableDelete();
        } else {
            adapter.enableDelete();
        }
        
        if (!isTablet) {
            getActivity().invalidateOptionsMenu();
        }

        return isInDeleteMode;
    }

    @Override
    public void onItemSelected(ProfileActivity._BaseItem item, int position) {
        ProfileActivity.ContinueWatching episode = ((ProfileActivity.ContinueWatching) item);
        Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
        // The player activity receives the item's id as "episodeId" and the other-section value as
        // "section".
        intent.putExtra("episodeId", item.id);
        intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
        startActivity(intent);

        if (mListener != null) {
            mListener.onItemSelected(item, position);
        }
    }

    /**
     * The menu refresh makes onPrepareOptionsMenu hide the edit item once the adapter reports zero
     * items, and the host is told as well.
     */
    @Override
    public void onListEmpty() {
        noDataTextView.setVisibility(View.VISIBLE);
        
        getActivity().invalidateOptionsMenu();

        if (mListener != null) {
            mListener.onListEmpty();
        }
    }
}
