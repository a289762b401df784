/*
 * Shows a grid of shows under a featured header and reloads the list whenever the sort, channel or
 * genre filter changes. onCreateView builds two FilterBars. One comes from the fragment layout.
 * The other, filterBarDummy, is made in code and handed to ShowsAdapter as a grid row. Selections
 * from either bar reach the same onSortBySelected, onChannelSelected and onGenreSelected, which
 * update state and call loadShows. The header and the show list load separately through
 * ShowsHeaderLoader and ShowsLoader; their callbacks fill headerView and the adapter. The filter
 * fields must be read from filterBar before the first loadShows, because the request is built from
 * their ids and sort value.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.adapters.Shows.ShowsAdapter;
import nat.geo.play2.interfaces.FilterBarContentSelected;
import nat.geo.play2.interfaces.ShowsContentSelectedInterface;
import nat.geo.play2.interfaces.ShowsHeaderLoaderInterface;
import nat.geo.play2.interfaces.ShowsLoaderInterface;
import nat.geo.play2.loader.ShowsHeaderLoader;
import nat.geo.play2.loader.ShowsLoader;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.ShowsHeader;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.widget.cards.EpisodeCard;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.FilterBar;
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowsFragment extends _BaseFragment implements FilterBarContentSelected, ShowsContentSelectedInterface, ShowsLoaderInterface, ShowsHeaderLoaderInterface {

    private View rootView;
    private FilterBar filterBar;
    private RefreshProgressBar refreshBar;
    private RecyclerViewGrid gridView;
    private boolean isTablet;
    private ShowsAdapter adapter;
    private View headerView;
    /**
     * Shows whose isAllowed is anything but YES. The list is rebuilt on every load and passed to
     * the adapter beside itemsList.
     */
    private ArrayList<Show> itemsNotAllowedList;
    /**
     * True until the first list arrives. Later loads, which come from filter changes, scroll the
     * grid back to position 1 and hide the layout's filter bar.
     */
    private boolean isFirstTime;
    /**
     * Current filter selections, null until onCreateView reads them from filterBar. The drop-down
     * click handlers dereference them, and loadShows builds its request from them.
     */
    private AppConstants.SortBy filterSortBy;
    private Genre filterGenre;
    private Channel filterChannel;
    private ArrayList<Show> itemsList;
    /**
     * Second filter bar, placed inside the grid by the adapter. Its selected positions are kept in
     * step with filterBar by each selection callback.
     */
    private FilterBar filterBarDummy;
    private GridLayoutManager manager;
    /**
     * Limits screen tracking to once per stretch of visibility; it is reset whenever the fragment
     * is hidden.
     */
    boolean isVisited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isFirstTime = true;

        rootView = inflater.inflate(R.layout.fragment_shows, container, false);
        filterBar = (FilterBar) rootView.findViewById(R.id.filterBar);
        filterBar.setListener(this);
        // The first showFilterDialog argument picks the filter: 0 sort, 1 channel, 2 genre. These
        // are the same indexes the selection callbacks pass to setDropDownSelectedPosition. The
        // current selection's name is passed with it.
        filterBar.getSortByDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(0, ShowsFragment.this, filterSortBy.getName());
            }
        });
        filterBar.getGenresDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(2, ShowsFragment.this, filterGenre.name);
            }
        });
        filterBar.getChannelsDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(1, ShowsFragment.this, filterChannel.name);
            }
        });
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);

        // Inflated against gridView without attaching, so the adapter can place it as a row;
        // onShowsHeaderLoaded fills its cards later.
        headerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.shows_header, gridView, false);

        filterBarDummy = new FilterBar(getActivity().getApplicationContext());
        filterBarDummy.setListener(this);
        // Same three handlers as on filterBar, so the dialogs open the same way whichever bar is
        // tapped.
        filterBarDummy.getSortByDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(0, ShowsFragment.this, filterSortBy.getName());
            }
        });
        filterBarDummy.getGenresDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(2, ShowsFragment.this, filterGenre.name);
            }
        });
        filterBarDummy.getChannelsDropDown().getDropDownButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((_BaseActivity) getActivity()).showFilterDialog(1, ShowsFragment.this, filterChannel.name);
            }
        });

        // The adapter receives the header view and the second filter bar to show as its own
        // full-width rows.
        adapter = new ShowsAdapter(getActivity().getApplicationContext(), headerView, filterBarDummy);
        adapter.setListener(this);

        gridView.setAdapter(adapter);
        manager = ((GridLayoutManager) gridView.getLayoutManager());
        // Full-width rows take every column and each show takes one cell. With a span count of 3,
        // the header, filter bar, divider and no-results rows fill 3 cells, and shows sit three to
        // a row.
        final int spanCount = manager.getSpanCount();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isDivider(position) || adapter.isHeader(position) || adapter.isFilterBar(position) || adapter.isNoResults(position) ? spanCount : 1;
            }
        });

        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout's filter bar appears once the first visible position is past 0 and is
                // hidden again when position 0 is back at the top.
                boolean showFilterBar = manager.findFirstVisibleItemPosition() > 0;
                if (showFilterBar)
                    filterBar.setVisibility(View.VISIBLE);
                else
                    filterBar.setVisibility(View.GONE);
            }
        });

        // Must run before the loads below, since loadShows reads the channel id, genre id and sort
        // value from these fields.
        filterSortBy = filterBar.getSortByFilter();
        filterChannel = filterBar.getChannelFilter();
        filterGenre = filterBar.getGenreFilter();

        // Both loads start together and each shows refreshBar. It is hidden by onShowsLoaded or by
        // either failure callback.
        loadShowsHeader();
        loadShows();

        return rootView;
    }

    /**
     * Tracks the shows screen once each time the fragment becomes visible. Hiding it clears
     * isVisited, so the next appearance is tracked again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited) {
                isVisited = true;
                GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SHOWS.getName(), GoogleCustomDimen.buildCustomDimensions());
            }
        } else
            isVisited = false;
    }

    public ShowsFragment() {
        // Required empty public constructor
    }

    /**
     * The channel and genre ids are sent as strings and the sort as its value. Each call replaces
     * the adapter's lists when onShowsLoaded fires.
     */
    public void loadShows() {
        refreshBar.show();
        ShowsLoader.start(ShowsLoader.getRequestParams(Integer.toString(filterChannel.id), Integer.toString(filterGenre.id), filterSortBy.getValue()), this, true);
    }

    public void loadShowsHeader() {
        refreshBar.show();
        ShowsHeaderLoader.start(this);
    }

    //CONTENT SELECTED EVENTS AND METHODS

    public void trackFilters() {
    }

    /**
     * Each filter callback stores the choice, sets the button text on filterBar and marks the
     * position in both bars. It then reloads the list.
     */
    @Override
    public void onSortBySelected(AppConstants.SortBy sortBy, int position) {
        filterSortBy = sortBy;
        filterBar.getSortByDropDown().setButtonText(sortBy.getName());
        filterBar.setDropDownSelectedPosition(position, 0);
        filterBarDummy.setDropDownSelectedPosition(position, 0);
        trackFilters();
        loadShows();
    }

    @Override
    public void onChannelSelected(Channel channel, int position) {
        filterChannel = channel;
        filterBar.getChannelsDropDown().setButtonText(channel.name);
        // Index 1 marks the channel drop-down in both bars.
        filterBar.setDropDownSelectedPosition(position, 1);
        filterBarDummy.setDropDownSelectedPosition(position, 1);
        trackFilters();
        loadShows();
    }

    @Override
    public void onGenreSelected(Genre genre, int position) {
        filterGenre = genre;
        filterBar.getGenresDropDown().setButtonText(genre.name);
        // Index 2 marks the genre drop-down in both bars.
        filterBar.setDropDownSelectedPosition(position, 2);
        filterBarDummy.setDropDownSelectedPosition(position, 2);
        trackFilters();
        loadShows();
    }

    @Override
    public void onShowSelected(Show show, int position) {
        // Opens the show's details, keyed by its id under "showId".
        Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
        intent.putExtra("showId", show.id);
        startActivity(intent);
    }

    @Override
    public void onShowsLoaded(ArrayList<Show> showsList) {
        refreshBar.hide();

        // Fresh lists on every load, so the adapter never receives the previous result's items.
        itemsList = new ArrayList<>();
        itemsNotAllowedList = new ArrayList<>();
        for (Show show : showsList) {
            // Shows are split by isAllowed. For example, three shows marked YES, NO and YES give
            // two in itemsList and one in itemsNotAllowedList.
            if (show.isAllowed != AppConstants.ShowVerification.YES)
                itemsNotAllowedList.add(show);
            else
                itemsList.add(show);
        }
        // After a filter change the grid jumps so position 1 is at the top and the layout's bar is
        // hidden; the first load keeps the grid where it is.
        if (!isFirstTime) {
            manager.scrollToPositionWithOffset(1, 0);
            filterBar.setVisibility(View.GONE);
        } else
            isFirstTime = false;
        adapter.setItemsList(itemsList, itemsNotAllowedList);
    }

    @Override
    public void onShowsFailed(String errorMessage) {
        refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowsHeaderLoaded(final ShowsHeader showsHeader) {
        // Four cards from the header layout: card 0 takes the featured show and cards 1 to 3 take
        // related shows.
        ArrayList<ShowCard> showCards = new ArrayList<>();
        showCards.add((ShowCard) headerView.findViewById(R.id.showCard1));
        showCards.add((ShowCard) headerView.findViewById(R.id.showCard2));
        showCards.add((ShowCard) headerView.findViewById(R.id.showCard3));
        showCards.add((ShowCard) headerView.findViewById(R.id.showCard4));

        // Without a featured show, card 0 keeps whatever visibility the layout gives it.
        if (showsHeader.featuredShow != null) {
            showCards.get(0).setDetails(showsHeader.featuredShow);
            showCards.get(0).setVisibility(View.VISIBLE);
            showCards.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
                    // The listener reads showsHeader when clicked, so it opens the show captured
                    // with this header.
                    intent.putExtra("showId", showsHeader.featuredShow.id);
                    startActivity(intent);
                }
            });
        }
        // The latest-episode card is filled only on tablets, and only when the header has a
        // featured episode.
        if (showsHeader.featuredEpisode != null && isTablet) {
            EpisodeCard episodeCard = ((EpisodeCard) headerView.findViewById(R.id.episodeCard));
            final TextViewCustom latestEpisodeTextView = ((TextViewCustom) headerView.findViewById(R.id.latestEpisodeTextView));
            episodeCard.setDetails(showsHeader.featuredEpisode);
            episodeCard.setVisibility(View.VISIBLE);
            latestEpisodeTextView.setVisibility(View.VISIBLE);
            episodeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
                    intent.putExtra("episodeId", showsHeader.featuredEpisode.id);
                    // The show title, English title and year are added only when a featured show
                    // exists; the episode id and section are always sent.
                    if (showsHeader.featuredShow != null) {
                        intent.putExtra("showTitle", showsHeader.featuredShow.title);
                        intent.putExtra("showEnglishTitle", showsHeader.featuredShow.englishTitle);
                    }
                    intent.putExtra("section", AppConstants.AdSections.SECTION_SHOWS.getValue());
                    if (showsHeader.featuredShow != null)
                        intent.putExtra("showYear", showsHeader.featuredShow.year);
                    startActivity(intent);
                }
            });
        }
        // Only three cards follow the featured one, so related shows beyond the third are not
        // shown.
        if (showsHeader.relatedShows != null) {
            // With two related shows, i runs 0 and 1 and fills cards 1 and 2, while card 3 keeps
            // its layout visibility.
            for (int i = 0; i < showsHeader.relatedShows.size() && i + 1 < showCards.size(); i++) {
                // Copied into a final local so the click listener can use this card's index.
                final int showPosition = i;
                final Show relatedShow = showsHeader.relatedShows.get(showPosition);
                showCards.get(i + 1).setDetails(relatedShow);
                showCards.get(i + 1).setVisibility(View.VISIBLE);
                showCards.get(i + 1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
                        intent.putExtra("showId", showsHeader.relatedShows.get(showPosition).id);
                        startActivity(intent);
                    }
                });
            }
            // On tablets the related row is shown, with a weight sum equal to the number of
            // related shows.
            if (isTablet) {
                headerView.findViewById(R.id.relatedShowsContainer).setVisibility(View.VISIBLE);
                ((LinearLayout) headerView.findViewById(R.id.relatedShowsContainer)).setWeightSum(showsHeader.relatedShows.size());
            }
        } else {
            // Without related shows the tablet row is hidden; phones leave the container
            // untouched.
            if (isTablet)
                headerView.findViewById(R.id.relatedShowsContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowsHeaderFailed(String errorMessage) {
        // Only the header failed, so any list already shown stays in place.
        refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }
}
