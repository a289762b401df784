/*
 * Lists one show's episodes as EpisodeCard cells for the horizontal strip inside a BestOfAdapter
 * row. Each click reports three things to an optional listener: the episode, its index here, and
 * the owning show row's position given at construction.
 */
package nat.geo.play2.adapters.BestOfNatgeo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.BestOfNatgeoContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.widget.cards.EpisodeCard;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.SimpleViewHolder> {

    private Context context;
    private ArrayList<Episode> itemsList;
    /**
     * Adapter position of the parent show row, passed back unchanged with every episode click.
     */
    private int showPosition;

    public EpisodesAdapter(Context _context, int _showPosition) {
        context = _context;
        showPosition = _showPosition;
        itemsList = new ArrayList<>();
    }

    /**
     * Copies the given episodes and redraws; a null or empty list is ignored, so a freshly built
     * adapter then keeps zero items.
     */
    public void setItemsList(ArrayList<Episode> list) {
        if (list != null && list.size() != 0) {
            itemsList.clear();
            itemsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    private BestOfNatgeoContentSelected listener;

    public void setListener(BestOfNatgeoContentSelected _listener) {
        listener = _listener;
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
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        final Episode item = getItem(position);

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; clicks do nothing until one is set.
                if (listener != null) {
                    listener.onEpisodeSelected(item, position, showPosition);
                }
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_episode_bestof_card_horizontal_list, viewGroup, false);
        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides ViewHolder's own itemView field with the EpisodeCard found inside the inflated
         * cell, and binding uses this card.
         */
        public EpisodeCard itemView;

        public SimpleViewHolder(View v) {
            super(v);
            itemView = (EpisodeCard) v.findViewById(R.id.episodeCard);
        }
    }
}
