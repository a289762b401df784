/*
 * Feeds a RecyclerView with episode cards for the video player, copying a caller-supplied list
 * into an internal list and binding each entry to an EpisodeCard. One row at a time is marked as
 * selected. selectPosition moves that mark and asks the RecyclerView to rebind only the old and
 * new rows, and onBindViewHolder shows the selector view only on the row whose position matches.
 * Taps go to the listener with the episode and its position; when no listener is set, taps do
 * nothing.
 */
package nat.geo.play2.adapters.VideoPlayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.VideoPlayerEpisodeSelectedInterface;
import nat.geo.play2.model.Episode;
import nat.geo.play2.widget.cards.EpisodeCard;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.SimpleViewHolder> {

    private Context context;
    private VideoPlayerEpisodeSelectedInterface listener;

    private ArrayList<Episode> itemsList;
    /**
     * Starts at 0, so the first row shows the selector before any call to selectPosition.
     */
    private int selectedPosition = 0;

    public EpisodesAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<>();
    }

    public void setItemsList(ArrayList<Episode> itemsList) {

        // A null or empty list is ignored, so the rows already shown stay. Otherwise the entries
        // are copied, so later changes to the caller's list are not seen until the next call.
        if(itemsList != null && itemsList.size()!= 0) {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);

            notifyDataSetChanged();
        }
    }

    public void setListener(VideoPlayerEpisodeSelectedInterface listener) {
        this.listener = listener;
    }

    /**
     * Both notifications are needed. The first rebinds the old row so its selector is hidden, and
     * the second rebinds the new row so its selector appears. For example, moving from 2 to 5
     * rebinds rows 2 and 5 only.
     */
    public void selectPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Episode getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final Episode item = getItem(position);
        // Captured in a final so the click handler reports the position this row was bound at.
        final int itemPosition = position;

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onEpisodeSelected(item,itemPosition);
            }
        });

        // Visibility is set in both branches because holders are recycled; without the GONE
        // branch, a holder last bound to the selected row would keep its selector visible.
        if(selectedPosition == itemPosition)
            holder.episodeSelector.setVisibility(View.VISIBLE);
        else
            holder.episodeSelector.setVisibility(View.GONE);

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_episode_playlist_card_horizontal_list, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Looks up the card and the selector view once per inflated cell, so binding does not search
     * the layout again.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public EpisodeCard itemView;
        public View episodeSelector;


        public SimpleViewHolder(View view) {
            super(view);
            itemView = (EpisodeCard) view.findViewById(R.id.episodeCard);
            episodeSelector = view.findViewById(R.id.episodeSelector);
        }
    }
}
