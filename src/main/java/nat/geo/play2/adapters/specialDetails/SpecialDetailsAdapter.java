/*
 * Builds a vertical list whose first row is a header view supplied by the caller; each remaining
 * row shows one playlist. A playlist row has a title with a pipe separator and a nested horizontal
 * list driven by its own EpisodesAdapter. Row 0 is always the header, so every playlist index is
 * the adapter position minus one. The selection listener is handed to each nested adapter when its
 * row is bound. Episode taps therefore go straight from EpisodesAdapter to that listener, carrying
 * the outer adapter position as the playlist position.
 */
package nat.geo.play2.adapters.specialDetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.SpecialDetailsContentSelected;
import nat.geo.play2.model.SpecialDetailsPlaylist;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

public class SpecialDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;

    /**
     * Shown as-is at position 0: it is wrapped in a holder and is never inflated or bound here.
     */
    private final View header;

    private ArrayList<SpecialDetailsPlaylist> itemsList;

    private SpecialDetailsContentSelected listener;

    public SpecialDetailsAdapter(Context context, View header) {
        this.context = context;

        itemsList = new ArrayList<>();
        this.header = header;
    }

    public void setItemsList(ArrayList<SpecialDetailsPlaylist> itemsList) {
        // A null or empty list is ignored, leaving the earlier playlists in place.
        if (itemsList == null || itemsList.size() == 0) {
            return;
        }
        this.itemsList.clear();
        this.itemsList.addAll(itemsList);

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // One extra row for the header. Three playlists give a count of four, and an empty list
        // still shows the header.
        return itemsList.size() + 1;
    }

    // Position 0 is taken by the header, so playlists are shifted by one.
    public SpecialDetailsPlaylist getItem(int position) {
        return itemsList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeader(position)) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }

    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public void setListener(SpecialDetailsContentSelected listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position) {
        if (!isHeader(position)) {

            // Example: position 2 maps to itemsList index 1, the second playlist.
            SpecialDetailsPlaylist item = getItem(position);
            HorizontalListViewHolder holder = (HorizontalListViewHolder) tempHolder;

            holder.titleTextView.setTText(TextUtils.isEmpty(item.title) ? "" : item.title);
            // A missing or empty title shows empty text and hides the pipe separator, so the
            // separator only appears next to a title.
            holder.pipeView.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);

            // A new nested adapter is built on every bind and receives the outer position, so the
            // first playlist reports playlistPosition 1, not 0. The listener is copied at this
            // point, so setListener only reaches a row once that row is bound again.
            EpisodesAdapter episodesAdapter = new EpisodesAdapter(context, position);
            episodesAdapter.setListener(listener);
            episodesAdapter.setItemsList(item.episodes);

            holder.horizontalListView.setAdapter(episodesAdapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_HEADER) {

            // getItemViewType returns the header type only for position 0.
            viewHolder = new HeaderViewHolder(header);

        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.special_details_playlist_row, parent, false);
            viewHolder = new HorizontalListViewHolder(itemView, context);
        }
        return viewHolder;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLinearLayout;
        public TextViewCustom titleTextView;
        public RecyclerViewList horizontalListView;
        public View pipeView;

        public HorizontalListViewHolder(View view, Context context) {
            super(view);

            rowLinearLayout = (LinearLayout) view.findViewById(R.id.rowLinearLayout);
            titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            horizontalListView = (RecyclerViewList) view.findViewById(R.id.horizontalListView);
            pipeView = view.findViewById(R.id.pipeView);
        }
    }

}
