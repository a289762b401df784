/*
 * Lists the current profile's favourites in a grid and opens the matching detail screen when one
 * is tapped. On phones an action-bar item switches a delete mode on and off. The adapter reports
 * selection and emptiness back to this fragment through ProfileItemContentSelectedInterface, and
 * the fragment passes both on to the host activity's listener when there is one. On tablets no
 * options menu is created or prepared, so delete mode only changes when toggleEditMode is called
 * from outside the menu.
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
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileFavouritesFragment extends _BaseFragment implements ProfileItemContentSelectedInterface {

    private ProfileItemContentSelectedInterface mListener;

    private View rootView;
    private TextViewCustom noDataTextView;
    private RecyclerViewGrid gridView;

    private ProfileActivityItemAdapter adapter;

    /**
     * Read from a bool resource in onCreate; it decides whether this fragment contributes an
     * options menu at all.
     */
    private boolean isTablet = false;
    /**
     * Reset to false in onCreateView, so a recreated view always starts out of delete mode.
     */
    private boolean isInDeleteMode = false;

    public static UserProfileFavouritesFragment newInstance() {
        UserProfileFavouritesFragment fragment = new UserProfileFavouritesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileFavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet)
            setHasOptionsMenu(true);
    }


    @Override
    public void onAttach(Activity activity) {
        Log.e("_DEBUG", "UserProfileFavouritesFragment onAttach");
        super.onAttach(activity);

        // try to get a listener to communicate back to the hosting activity
        if (mListener == null) {
            try {
                // A host that does not implement the interface leaves mListener null; the
                // ClassCastException is swallowed.
                mListener = (ProfileItemContentSelectedInterface) activity;
            } catch (ClassCastException e) {

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profile_favourites, container, false);
        noDataTextView = (TextViewCustom) rootView.findViewById(R.id.noDataTextView);

        gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);

        // The adapter gets the application context, and setListener(this) routes item taps and
        // empty-list reports back into this fragment.
        adapter = new ProfileActivityItemAdapter(getActivity().getApplicationContext(), AppConstants.ProfileActivityType.FAVOURITES);
        adapter.setListener(this);

        isInDeleteMode = false;

        setup();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // handled stays true only for the edit item on phones; everything else is left to the
        // superclass.
        if (!isTablet && item.getItemId() == R.id.action_edit) {
            toggleEditMode();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isTablet) {
            Log.e("_DEBUG", " UserProfileFavouritesFragment onCreateOptionsMenu ");
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_user_profile_details, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!isTablet) {
            MenuItem editMenuItem = menu.findItem(R.id.action_edit);
            if (editMenuItem != null) {
                // An empty list hides the edit item. Otherwise its title reads "ok" while deleting
                // and "edit" when not. Before onCreateView, adapter is null, so the item stays
                // visible with a title based on isInDeleteMode alone.
                if (adapter != null && adapter.getItemCount() == 0)
                    editMenuItem.setVisible(false);
                else if (isInDeleteMode)
                    editMenuItem.setTitle(TranslationManager.getTString(R.string.ok));
                else
                    editMenuItem.setTitle(TranslationManager.getTString(R.string.edit));
            }
        }
    }

    public void setup() {
        // Every link from account to favourites list must be non-null and the list non-empty.
        // Otherwise onListEmpty runs, and the adapter is never attached to the grid.
        if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().getProfileActivity() != null && AppManager.getCurrentProfile().getProfileActivity().favorites != null && AppManager.getCurrentProfile().getProfileActivity().favorites.size() > 0) {
            adapter.setItemsListFavourites(AppManager.getCurrentProfile().getProfileActivity().favorites);

            gridView.setAdapter(adapter);
        } else {
            onListEmpty();
        }
    }

    @Override
    public boolean toggleEditMode() {
        isInDeleteMode = !isInDeleteMode;

        // Delete is only enabled when items exist. Toggling on with an empty list still flips the
        // flag to true but leaves delete disabled.
        if (isInDeleteMode && adapter.getItemCount() != 0)
            adapter.enableDelete();
        else
            adapter.disableDelete();

        // Invalidating the menu makes onPrepareOptionsMenu run again, which swaps the title
        // between "edit" and "ok".
        if (!isTablet)
            getActivity().invalidateOptionsMenu();

        return isInDeleteMode;
    }

    @Override
    public void onItemSelected(ProfileActivity._BaseItem item , int position) {
        if (item != null) {
            Intent intent;
            // The item type picks the destination. SPECIAL and EPISODE have their own screens, and
            // every other type opens show details under the "showId" extra.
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
            // The detail screen is started before the host listener is told about the selection.
            startActivity(intent);

            // notify listener
            if (mListener != null)
                mListener.onItemSelected(item , position);
        }
    }

    @Override
    public void onListEmpty() {
        // Refreshing the menu lets onPrepareOptionsMenu hide the edit item now that the list is
        // empty. This call needs the fragment to be attached, since getActivity is used without a
        // null check.
        noDataTextView.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();

        if (mListener != null)
            mListener.onListEmpty();
    }
}
