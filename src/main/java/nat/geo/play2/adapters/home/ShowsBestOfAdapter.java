/*
 * Supplies portrait show cards to the best-of row of the home screen. HomeAdapter creates one
 * instance for each BESTOFNATGEO row it binds, passing that row's type and position. A tap reports
 * the show, its index within the row, and those two row values to the HomeContentSelectedInterface
 * listener when one is set.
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
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.cards.ShowCard;

public class ShowsBestOfAdapter extends RecyclerView.Adapter<ShowsBestOfAdapter.SimpleViewHolder> {

    private Context context;
    private HomeContentSelectedInterface listener;
    /**
     * Fixed at construction and returned unchanged with every tap, so the listener knows which
     * home row the show came from.
     */
    private AppConstants.HomeRowType section;
    private int sectionPosition;

    private ArrayList<Show> itemsList;

    public ShowsBestOfAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition) {
        this.context = context;
        this.section = section;
        itemsList = new ArrayList<>();
        this.sectionPosition = sectionPosition;
    }

    public void setItemsList(ArrayList<Show> itemsList) {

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

    public Show getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final Show item = getItem(position);
        // Captured in a final so the click handler can report the show's index within this row.
        final int itemPosition = position;

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onShowSelected(item,itemPosition,section,sectionPosition);
            }
        });

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the portrait show cell, which differs from the card layout that the related-shows
        // list uses.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_show_card_portrait_horizontal_list, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Caches the ShowCard found in the inflated cell so binding does not search the layout again.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = (ShowCard) view.findViewById(R.id.showCard);
        }
    }
}
