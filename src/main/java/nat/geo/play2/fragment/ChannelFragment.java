/*
 * Shows one channel's shows in a grid that has a header section above the main list. onCreate
 * turns the channel id argument into a Channel, and onCreateView builds the adapter and span rules
 * and starts two loaders. The header loader's callbacks feed the adapter's header list and the
 * shows loader's callbacks feed its main list, and each callback hides the progress bar. A screen
 * view is tracked once each time the fragment becomes visible, and picking a show opens
 * ShowDetailsActivity with that show's id.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.adapters.Channel.ChannelAdapter;
import nat.geo.play2.interfaces.ChannelContentSelectedInterface;
import nat.geo.play2.interfaces.ChannelHeaderLoaderInterface;
import nat.geo.play2.interfaces.ShowsLoaderInterface;
import nat.geo.play2.loader.ChannelHeaderLoader;
import nat.geo.play2.loader.ShowsLoader;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.itemDecorations.ChannelGridItemDecoration;

public class ChannelFragment extends _BaseFragment implements ChannelHeaderLoaderInterface, ShowsLoaderInterface, ChannelContentSelectedInterface {
    /**
     * Bundle key under which newInstance stores the channel id and onCreate reads it back.
     */
    private static String ARG_CHANNEL_KEY = "channel";
    private View rootView;
    private boolean isTablet;

    private RecyclerViewGrid gridView;
    private RefreshProgressBar refreshBar;
    private ChannelAdapter adapter;

    private Channel channel;

    private String channelId;
    private ArrayList<Show> showsList;
    private ArrayList<Show> showsHeader;

    public ChannelFragment() {}

    /**
     * The id travels as a String: onCreate parses it for the AppData lookup, while both loaders
     * get the raw string.
     */
    public static ChannelFragment newInstance(String channelId) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_KEY, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channelId = getArguments().getString(ARG_CHANNEL_KEY);
            // A non-numeric id throws NumberFormatException, which is ignored, so channel stays
            // null and the fallback below takes over.
            try {
                channel = AppData.getChannelById(Integer.parseInt(channelId));
            } catch (NumberFormatException nfe) {}
            // Falls back to an empty Channel so the screen name can still be built from
            // channel.name.
            if (channel == null) {
                channel = new Channel();
            }
            // The hint may have been set before onCreate, when channel was still null and tracking
            // was skipped; calling setUserVisibleHint again now runs the tracking with channel
            // set.
            if (getUserVisibleHint()) {
                setUserVisibleHint(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isTablet is captured for the item decoration and for the span lookup below, which reads
        // it on every layout pass.
        isTablet = getActivity().getApplicationContext().getResources().getBoolean(R.bool.isTablet);

        rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid) rootView.findViewById(R.id.gridView);

        adapter = new ChannelAdapter(getActivity().getApplicationContext());
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        // The cast expects RecyclerViewGrid to use a GridLayoutManager, and spanCount is read once
        // here, so both the decoration and the lookup use this value.
        final GridLayoutManager manager = (GridLayoutManager) gridView.getLayoutManager();
        final int spanCount = manager.getSpanCount();

        gridView.addItemDecoration(new ChannelGridItemDecoration(spanCount, isTablet, getActivity().getApplicationContext()));
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Dividers span the full width, and other non-header items take one column. On
                // phones a header item also spans the full width. On tablets header position 0
                // spans the full width, positions 1 to 3 take a third and later header positions
                // take half. With spanCount 6 that gives 6, then 2 each, then 3.
                return adapter.isDivider(position) ? spanCount : adapter.isHeaderItem(position) ?
                        (isTablet == false ? spanCount : position == 0 ? spanCount :
                                position < 4 ? spanCount / 3 : spanCount / 2) : 1;
            }
        });

        // Each of the four loader callbacks hides the bar, so it disappears when the first of the
        // two requests finishes, even if the other is still pending.
        refreshBar.show();
        ChannelHeaderLoader.start(channelId, this);
        ShowsLoader.start(ShowsLoader.getRequestParams(channelId, null, null), this);

        return rootView;
    }

    /**
     * Reset to false when the fragment is hidden, so each new stretch of visibility tracks the
     * screen once.
     */
    boolean isVisited = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited && channel != null) {
                isVisited = true;

                // The screen name is the CHANNEL name followed by channel.name, so the fallback
                // Channel from onCreate still yields a name.
                GoogleTracker.trackScreens(GoogleTracker.ScreenNames.CHANNEL.getName() + channel.name, GoogleCustomDimen.buildCustomDimensions());
            }
        } else {
            isVisited = false;
        }
    }

    @Override
    public void onChannelHeaderLoaded(ArrayList<Show> showsHeader) {
        refreshBar.hide();
        // Header and main lists go to separate adapter setters and may arrive in either order.
        adapter.setItemsHeaderList(showsHeader);
    }

    @Override
    public void onChannelHeaderFailed(String errorMessage) {
        refreshBar.hide();
        // Uses AppManager's context rather than getActivity() to build the toast.
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowsLoaded(ArrayList<Show> showsList) {
        refreshBar.hide();
        adapter.setItemsList(showsList);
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
