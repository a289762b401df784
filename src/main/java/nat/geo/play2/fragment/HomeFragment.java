/*
 * Loads and displays the home screen rows, and turns taps on them into analytics events and
 * navigation. onCreateView builds the adapter with this fragment as its selection listener, shows
 * the progress bar and starts HomeLoader with this fragment as the callback. onHomeLoaded or
 * onHomeFailed then hides the bar, and either passes the rows to the adapter or shows the message
 * as a toast. The adapter calls the selection methods, which log an event for some row types and
 * then open the show details or episode player screen. The home screen view is tracked once each
 * time the fragment becomes visible, using the isVisited flag.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.home.HomeAdapter;
import nat.geo.play2.interfaces.HomeContentSelectedInterface;
import nat.geo.play2.interfaces.HomeLoaderInterface;
import nat.geo.play2.loader.HomeLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Home.RowGeneric;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.RefreshProgressBar;

/**
 * Acts both as the adapter's selection listener and as the result callback for HomeLoader, so a
 * single instance takes part in the whole load-and-navigate cycle.
 */
public class HomeFragment extends _BaseFragment implements HomeContentSelectedInterface, HomeLoaderInterface {

    /**
     * Created in onCreateView and filled in onHomeLoaded, so a load result has to arrive after the
     * view has been created.
     */
    private HomeAdapter adapter;
    private ArrayList<RowGeneric> homeItems;

    private View rootView;
    private RefreshProgressBar refreshBar;
    private RecyclerViewList listView;

    /**
     * Package-private flag that is true while the fragment is visible and its screen view has
     * already been tracked; it is cleared whenever the fragment is hidden.
     */
    boolean isVisited;
    private InterstitialAd interstitialAd;

    public HomeFragment() {
        super();
        isVisited = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment manager.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        listView = (RecyclerViewList) rootView.findViewById(R.id.listView);

        // The adapter gets the application context rather than the activity.
        adapter = new HomeAdapter(getActivity().getApplicationContext());
        // The listener is set before the adapter is attached, so every click from the list reaches
        // onShowSelected or onEpisodeSelected here.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // The bar is shown before the load starts, and both loader callbacks hide it again.
        refreshBar.show();
        // Each call to onCreateView starts a new load.
        HomeLoader.start(this);

        return rootView;
    }


    /**
     * Tracks the screen only on a change to visible. For example, visible then visible again sends
     * one hit, while visible, hidden and then visible sends two, because hiding resets isVisited.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited) {
                isVisited = true;
                GoogleTracker.trackScreens(GoogleTracker.ScreenNames.HOME.getName(), GoogleCustomDimen.buildCustomDimensions());
            }
        } else {
            isVisited = false;
        }
    }

    /**
     * Only PROMOS and BESTOFNATGEO rows log an event, with the row label as both the action and
     * the custom info dimension, plus the series ID, English title and channel. Any other row type
     * goes straight to navigation.
     */
    @Override
    public void onShowSelected(Show selectedShow, int showPosition, AppConstants.HomeRowType rowType, int rowPosition) {
        if (rowType == AppConstants.HomeRowType.PROMOS) {
            // promos
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.HOME_MODULES.getName(), "Promos", selectedShow.englishTitle, GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + selectedShow.id),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + selectedShow.englishTitle),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngCustomInfo, "Promos"),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + selectedShow.getChannelName())
            ));
        } else if (rowType == AppConstants.HomeRowType.BESTOFNATGEO) {
            // bestofnatgeo
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.HOME_MODULES.getName(), "Best Of", selectedShow.englishTitle, GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + selectedShow.id),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + selectedShow.englishTitle),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngCustomInfo, "Best Of"),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + selectedShow.getChannelName())
            ));
        }
        // Navigation happens for every row type, and passes the show id under the "showId" extra.
        Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
        intent.putExtra("showId", selectedShow.id);
        startActivity(intent);
    }

    /**
     * LATEST rows log "News" and SPECIALS rows log "Events". The episode dimension joins the id
     * and the title with a space, so id 42 with title "Pilot" gives "42 Pilot".
     */
    @Override
    public void onEpisodeSelected(Episode selectedEpisode, int episodePosition, AppConstants.HomeRowType rowType, int rowPosition) {
        if (rowType == AppConstants.HomeRowType.LATEST) {
            // latest
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.HOME_MODULES.getName(), "News", selectedEpisode.showEnglishTitle, GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + selectedEpisode.showId),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, "" + selectedEpisode.id),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + selectedEpisode.showEnglishTitle),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, "" + selectedEpisode.seasonNumber),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, "" + (selectedEpisode.id + " " + selectedEpisode.title)),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngCustomInfo, "News"),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + selectedEpisode.getChannelName())
            ));
        } else if (rowType == AppConstants.HomeRowType.SPECIALS) {
            // specials
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.HOME_MODULES.getName(), "Events", selectedEpisode.showEnglishTitle, GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + selectedEpisode.showId),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, "" + selectedEpisode.id),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + selectedEpisode.showEnglishTitle),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, "" + selectedEpisode.seasonNumber),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, "" + (selectedEpisode.id + " " + selectedEpisode.title)),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngCustomInfo, "Events"),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + selectedEpisode.getChannelName())
            ));
        }
        Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
        intent.putExtra("episodeId", selectedEpisode.id);
        // Along with the episode id, the homepage ad section value is passed under "section".
        intent.putExtra("section", AppConstants.AdSections.SECTION_HOMEPAGE.getValue());
        startActivity(intent);
    }

    @Override
    public void onPlaylistEpisodeSelected(int selectedEpisodeId, Episode selectedEpisode, int episodePosition, AppConstants.HomeRowType rowType, int rowPosition) {

    }

    /**
     * Replaces the adapter's rows with the loaded list.
     */
    @Override
    public void onHomeLoaded(ArrayList<RowGeneric> home) {
        refreshBar.hide();
        adapter.setItemsList(home);
    }

    @Override
    public void onHomeFailed(String message) {
        refreshBar.hide();
        // Uses the context held by AppManager for the toast; the list keeps whatever rows it
        // already had.
        Toast.makeText(AppManager.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
