/*
 * Shows the current profile's recommendations in a grid and opens a details screen when one is
 * tapped. When the view is built it reads the recommendations from AppManager's current profile
 * and hands them to a ProfileActivityItemAdapter. The fragment registers itself as that adapter's
 * listener, so taps come back through onItemSelected and the empty-list signal through
 * onListEmpty. If the account, profile, activity or recommendations list is missing or empty, no
 * adapter is created and only the no-data text is shown.
 */
package nat.geo.play2.fragment.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileRecommendationsFragment extends _BaseFragment implements ProfileItemContentSelectedInterface {

    /**
     * Kept as a field, but onCreateView is the only place that uses it.
     */
    private View rootView;
    private RecyclerViewGrid gridView;
    private TextViewCustom noDataTextView;
    /**
     * Stays null when there were no recommendations to show, because it is only created in the
     * data branch of onCreateView.
     */
    private ProfileActivityItemAdapter adapter;

    public UserProfileRecommendationsFragment() {
        super();
    }

    /**
     * The argument bundle is empty, so the fragment needs no arguments and reads all its data from
     * AppManager.
     */
    public static UserProfileRecommendationsFragment newInstance() {
        UserProfileRecommendationsFragment fragment = new UserProfileRecommendationsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile_recommendations, container, false);

        noDataTextView = (TextViewCustom) rootView.findViewById(R.id.noDataTextView);

        // Each link in the chain is checked before the next one is dereferenced, so a null
        // anywhere falls through to the no-data branch. The size check sends an empty list there
        // too.
        if(AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null
                && AppManager.getCurrentProfile().getProfileActivity() != null && AppManager.getCurrentProfile().getProfileActivity().recommendations != null
                && AppManager.getCurrentProfile().getProfileActivity().recommendations.size() > 0) {

            // Looked up only when there is data, so gridView stays null in the no-data case.
            gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);

            // The adapter is built with the application context rather than the activity.
            adapter = new ProfileActivityItemAdapter(getActivity().getApplicationContext(), AppConstants.ProfileActivityType.RECOMMENDATIONS);
            // The listener is set before the items, so the adapter can report selections and an
            // empty list back to this fragment.
            adapter.setListener(this);
            adapter.setItemsListRecommendations(AppManager.getCurrentProfile().getProfileActivity().recommendations);

            gridView.setAdapter(adapter);

        }else{
            // Only the text is made visible here; the grid is not touched.
            noDataTextView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    @Override
    public void onItemSelected(ProfileActivity._BaseItem item, int position) {
        if(item != null){
            Intent intent = null;

            // Picks the target screen by item type. For example, an EPISODE item with id 42 opens
            // VideoEpisodeActivity with episodeId 42 and the SECTION_OTHER section. Any type other
            // than SPECIAL or EPISODE opens ShowDetailsActivity with the id as showId.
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
        }
    }

    @Override
    public void onListEmpty() {
        // Refreshing the options menu lets the host activity rebuild its menu for the empty state.
        noDataTextView.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

}
