/*
 * Fills a horizontal RecyclerView with episode cards for one playlist and reports taps through a
 * SpecialDetailsContentSelected listener. Each tap passes the episode, its index in this list and
 * the playlist position fixed at construction. setItemsList replaces the items wholesale and
 * rebinds every row. Each bind attaches a fresh click handler that checks the listener only when
 * the card is tapped, so a listener set after binding is still used.
 */
package nat.geo.play2.adapters.specialDetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.SpecialDetailsContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.widget.cards.EpisodeCard;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.SimpleViewHolder> {

    private Context context;

    /**
     * Position of the owning playlist row in the outer list. It is only forwarded to the listener,
     * so the receiver can tell which row's episode was tapped.
     */
    private int playlistPosition;

    private ArrayList<Episode> itemsList;

    private SpecialDetailsContentSelected listener;

    public EpisodesAdapter(Context context, int playlistPosition) {
        this.context = context;
        this.playlistPosition = playlistPosition;

        itemsList = new ArrayList<>();
    }

    public void setItemsList(ArrayList<Episode> itemsList) {
        // A null or empty list is ignored, so the episodes set before stay shown rather than being
        // cleared.
        if (itemsList == null || itemsList.size() == 0) {
            return;
        }
        this.itemsList.clear();
        this.itemsList.addAll(itemsList);

        notifyDataSetChanged();

    }

    public void setListener(SpecialDetailsContentSelected listener) {
        this.listener = listener;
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
        // Ids are positions, so they identify slots rather than particular episodes.
        return position;
    }

    @Override
    public void onBindViewHolder(EpisodesAdapter.SimpleViewHolder holder, final int position) {
        final Episode item = getItem(position);
        holder.itemView.setDetails(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEpisodeSelected(item, position, playlistPosition);
                }
            }
        });
    }

    @Override
    public EpisodesAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated layout must contain a view with id episodeCard of type EpisodeCard, because
        // SimpleViewHolder casts the result of findViewById directly to that type.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cell_episode_special_details_card_horizontal_list, parent, false);
        SimpleViewHolder viewHolder = new SimpleViewHolder(itemView);

        return viewHolder;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public EpisodeCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = (EpisodeCard) view.findViewById(R.id.episodeCard);
        }
    }

}
