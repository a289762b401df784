/*
 * Shows a grid of shows filtered either by a genre or by a sort order. newInstance stores one
 * identifier string along with a content-type int. onCreate treats the string as a genre id when
 * the type is GENRE and as a sort key otherwise. onCreateView sends both values to one ShowsLoader
 * request. Loaded shows are split into allowed and not-allowed lists before they reach the
 * adapter. Screen tracking on visibility is labelled with whichever filter is set.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.adapters.CustomList.CustomListAdapter;
import nat.geo.play2.interfaces.CustomListContentSelected;
import nat.geo.play2.interfaces.ShowsLoaderInterface;
import nat.geo.play2.loader.ShowsLoader;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.RefreshProgressBar;

public class CustomListFragment extends _BaseFragment implements ShowsLoaderInterface, CustomListContentSelected {
    private static String ARG_CUSTOM_KEY = "customFilter";
    private static String ARG_CONTENT_TYPE_KEY = "contentType";
    private RecyclerViewGrid gridView;
    private CustomListAdapter adapter;
    private boolean isTablet;

    private AppConstants.ContentType contentType;
    private String sortBy;
    private String genreId;
    private View rootView;

    private RefreshProgressBar refreshBar;

    public CustomListFragment() {}

    /**
     * What customIdentifier means depends on contentType: a genre id for GENRE, a sort key for
     * anything else.
     */
    public static CustomListFragment newInstance(String customIdentifier, int contentType) {
        CustomListFragment fragment = new CustomListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOM_KEY, customIdentifier);
        args.putInt(ARG_CONTENT_TYPE_KEY, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Both are cleared before one is filled, so at most one filter is set from the
            // argument. Without arguments both stay null.
            genreId = null;
            sortBy = null;

            // Bundle.getInt returns 0 when the key is absent, so a missing type is converted from
            // 0.
            contentType = AppConstants.ContentType.fromInteger(getArguments().getInt(ARG_CONTENT_TYPE_KEY));
            if (contentType == AppConstants.ContentType.GENRE) {
                genreId = getArguments().getString(ARG_CUSTOM_KEY);
            } else {
                sortBy = getArguments().getString(ARG_CUSTOM_KEY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getActivity().getApplicationContext().getResources().getBoolean(R.bool.isTablet);

        rootView = inflater.inflate(R.layout.fragment_custom_list, container, false);
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);

        adapter = new CustomListAdapter(getActivity().getApplicationContext());
        adapter.setListener(this);
        gridView.setAdapter(adapter);

        final GridLayoutManager manager = (GridLayoutManager) gridView.getLayoutManager();
        final int spanCount = manager.getSpanCount();

        // Only dividers span the whole row, and every other cell takes a single column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isDivider(position) ? spanCount : 1;
            }
        });

        refreshBar.show();
        // No channel is given, so the request is shaped by genreId or sortBy alone, and the other
        // one is null.
        ShowsLoader.start(ShowsLoader.getRequestParams(null, genreId, sortBy), this);

        return rootView;
    }

    /**
     * Cleared when the fragment is hidden, so tracking runs at most once per stretch of
     * visibility.
     */
    boolean isVisited = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited) {
                isVisited = true;
                // sortBy wins over genreId. If neither is set nothing is tracked, but isVisited is
                // still set, so no retry happens until the fragment is hidden and shown again.
                String label = "";
                if (TextUtils.isEmpty(sortBy) == false) {
                    //SORT BY FILTER SELECTED
                    label = sortBy;
                } else if (TextUtils.isEmpty(genreId) == false) {
                    //GENRE FILTER SELECTED
                    label = genreId;
                }
                if (TextUtils.isEmpty(label) == false) {
                    GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SHOWS_CUSTOM.getName() + label, GoogleCustomDimen.buildCustomDimensions());
                }
            }
        } else {
            isVisited = false;
        }
    }

    @Override
    public void onShowsLoaded(ArrayList<Show> showsList) {
        refreshBar.hide();

        // Any isAllowed value other than YES puts the show in the not-allowed list, and both lists
        // keep the loader's order. For example, shows A(YES), B(other), C(YES) become [A, C] and
        // [B].
        ArrayList<Show> itemsList = new ArrayList<>();
        ArrayList<Show> itemsNotAllowedList = new ArrayList<>();
        for (Show show : showsList) {
            if (show.isAllowed != AppConstants.ShowVerification.YES) {
                itemsNotAllowedList.add(show);
            } else {
                itemsList.add(show);
            }
        }
        adapter.setItemsList(itemsList, itemsNotAllowedList);
    }

    @Override
    public void onShowsFailed(String errorMessage) {
        refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowSelected(Show show, int position) {
        // Only show.id is passed on, under the "showId" extra, and the position is ignored.
        final Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
        intent.putExtra("showId", show.id);
        startActivity(intent);
    }
}
