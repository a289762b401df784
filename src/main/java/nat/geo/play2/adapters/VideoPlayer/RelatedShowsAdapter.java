/*
 * Lists related shows as ShowCard cells in a RecyclerView with a single cell layout. The caller
 * supplies a list that is copied into an internal list, and each position is bound to a card. A
 * tap passes the show and its position to the ShowsContentSelectedInterface listener when one is
 * set.
 */
package nat.geo.play2.adapters.VideoPlayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ShowsContentSelectedInterface;
import nat.geo.play2.model.Show;
import nat.geo.play2.widget.cards.ShowCard;

public class RelatedShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ShowsContentSelectedInterface listener;
    private boolean isTablet;

    private ArrayList<Show> itemsList;

    public RelatedShowsAdapter(Context context) {
        this.context = context;
        // Read once from resources when the adapter is built.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        itemsList = new ArrayList<>();
    }

    public void setItemsList(ArrayList<Show> itemsList) {

        // A null or empty list leaves the current items in place. A non-empty list replaces them
        // with copied entries and triggers a full rebind.
        if(itemsList != null && itemsList.size()!= 0) {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);

            notifyDataSetChanged();
        }
    }

    public void setListener(ShowsContentSelectedInterface listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Show getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, int position) {

        final Show item = getItem(position);
        final int itemPosition = position;
        // This cast holds because onCreateViewHolder only creates ShowCardViewHolder instances.
        ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;


        // When either the show or the card is null, binding is skipped, and the holder keeps the
        // content and click listener from its previous bind.
        if (item != null && holder.itemView != null) {
            holder.itemView.setDetails(item);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onShowSelected(item,itemPosition);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ShowCardViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_show_card_related_horizontal_list, viewGroup, false));
    }

    /**
     * Caches the ShowCard found in the inflated cell so binding does not search the layout again.
     */
    public static class ShowCardViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public ShowCardViewHolder(View view) {
            super(view);
            itemView = (ShowCard) view.findViewById(R.id.showCard);
        }
    }
}
