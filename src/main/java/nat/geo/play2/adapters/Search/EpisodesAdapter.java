/*
 * Binds a list of Episode objects to EpisodeCard views in a RecyclerView, one card per episode,
 * and passes card taps to a SearchContentSelected listener. The adapter owns its list.
 * setItemsList copies entries into it and refreshes the whole view. onCreateViewHolder inflates
 * the card layout, and onBindViewHolder fills the card and attaches its click handler.
 */
package nat.geo.play2.adapters.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.SearchContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.widget.cards.EpisodeCard;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.SimpleViewHolder> {

    private Context context;
    private ArrayList<Episode> itemsList;

    private SearchContentSelected listener;

    public EpisodesAdapter(Context c) {
        super();
        this.context = c;
        itemsList = new ArrayList<>();
    }

    /**
     * A null or empty list is ignored, so the items already shown stay in place instead of being
     * cleared. Otherwise the entries are copied into the adapter's own list.
     */
    public void setItemsList(ArrayList<Episode> il) {
        if(il == null || il.size() == 0)
            return;

        this.itemsList.clear();
        this.itemsList.addAll(il);
        notifyDataSetChanged();
    }

    public void setListener(SearchContentSelected listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Episode getItem(int i) {
        return itemsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the positions, so an item's id changes whenever its position does.
        return i;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Episode item = getItem(position);
        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, and taps are dropped until setListener is called. The
                // position passed on is the one captured when this card was bound.
                if (listener != null) {
                    listener.onEpisodeSelected(item, position);
                }
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cell_episode_search_card_horizontal_list, viewGroup, false);
        return new SimpleViewHolder(itemView);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public EpisodeCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = (EpisodeCard) view.findViewById(R.id.episodeCard);
        }
    }
}
