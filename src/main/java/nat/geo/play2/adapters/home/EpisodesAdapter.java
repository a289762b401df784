/*
 * Supplies episode cards to one horizontal row of the home screen. Each instance belongs to a
 * single row and remembers that row's type and its position in the home list. A tap therefore
 * reports the episode, its index within the row, and both row values to the
 * HomeContentSelectedInterface listener. HomeAdapter builds one of these for each LATEST or
 * SPECIALS row it binds.
 */
package nat.geo.play2.adapters.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.HomeContentSelectedInterface;
import nat.geo.play2.model.Episode;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.cards.EpisodeCard;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.SimpleViewHolder>{

    private HomeContentSelectedInterface listener;
    private Context context;
    /**
     * Fixed at construction and passed back unchanged with every tap, so the listener can tell
     * which home row the episode came from.
     */
    private AppConstants.HomeRowType section;
    private int sectionPosition;

    private ArrayList<Episode> itemsList;

    public EpisodesAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition) {
        this.context = context;
        this.section = section;
        itemsList = new ArrayList<>();
        this.sectionPosition = sectionPosition;
    }

    public void setItemsList(ArrayList<Episode> itemsList) {

        // A null or empty list is ignored and the current items stay. Otherwise the entries are
        // copied in and every cell is rebound.
        if(itemsList != null && itemsList.size()!= 0) {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);

            notifyDataSetChanged();
        }
    }

    public void setListener(HomeContentSelectedInterface listener) {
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
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final Episode item = getItem(position);
        // Captured in a final so the click handler can report the episode's index within this row.
        final int itemPosition = position;

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onEpisodeSelected(item,itemPosition,section,sectionPosition);
            }
        });

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the home-screen episode cell, which is a different layout from the one the
        // video player's episode list uses.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_episode_home_card_horizontal_list, parent, false);
        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public EpisodeCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = (EpisodeCard) view.findViewById(R.id.episodeCard);
        }
    }
}
