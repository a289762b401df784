/*
 * Builds the home screen as a vertical list of rows, each a RowGeneric whose type value doubles as
 * the RecyclerView view type. getItemViewType returns that integer, and onCreateViewHolder turns
 * it back into a row type. It then inflates either the promos header holding six ShowCards or a
 * generic row with titles and a nested horizontal list. onBindViewHolder casts each row to its
 * subclass according to the same type. For list rows, each bind creates a new child adapter
 * (EpisodesAdapter or ShowsBestOfAdapter), hands it the shared listener, and tells it the row type
 * and position so taps are reported with their section.
 */
package nat.geo.play2.adapters.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.HomeContentSelectedInterface;
import nat.geo.play2.model.Home.RowBestof;
import nat.geo.play2.model.Home.RowGeneric;
import nat.geo.play2.model.Home.RowLatest;
import nat.geo.play2.model.Home.RowPromos;
import nat.geo.play2.model.Home.RowSpecials;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private HomeContentSelectedInterface listener;

    private ArrayList<RowGeneric> itemsList;

    public HomeAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<>();
    }

    public void setItemsList(ArrayList<RowGeneric> itemsList) {

        // A null or empty list leaves the current rows in place. A non-empty list replaces them
        // with copied entries.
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

    public RowGeneric getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned integer is turned back into a row type by fromInteger in
        // onCreateViewHolder, so both directions must use the same mapping.
        return getItem(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, int position) {

        final RowGeneric item = getItem(position);
        final int itemPosition = position;

        if(item.type == AppConstants.HomeRowType.PROMOS){
            PromosViewHolder holder = (PromosViewHolder) tempHolder;
            // The cast relies on rows of type PROMOS being RowPromos objects.
            final RowPromos promos = (RowPromos) item;

            // Fills as many cards as there are shows, up to the number of cards in the holder
            // (six), so any shows past the sixth are not displayed. Each filled card is set
            // VISIBLE again because a recycled holder may have had it hidden.
            for (int i = 0; i < promos.shows.size() && i < holder.showCards.size(); i++) {
                // Copied to a final so the click handler reports the index of the promo that was
                // tapped.
                final int showPosition = i;

                holder.showCards.get(i).setDetails(promos.shows.get(showPosition));
                holder.showCards.get(i).setVisibility(View.VISIBLE);

                holder.showCards.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null)
                            listener.onShowSelected(promos.shows.get(showPosition),showPosition,item.type,itemPosition);
                    }
                });
            }

            // Cards are hidden in groups according to the show count. With 4 shows, cards 4 and 5
            // are hidden. With 1 show, cards 1 through 5 are hidden and card 0 stays. With 0
            // shows, all six are hidden. These calls expect the holder to contain six cards.
            if(promos.shows.size() < 6) {

                if(promos.shows.size() < 5) {
                    holder.showCards.get(4).setVisibility(View.GONE);
                    holder.showCards.get(5).setVisibility(View.GONE);
                }

                if(promos.shows.size() < 2) {
                    holder.showCards.get(1).setVisibility(View.GONE);
                    holder.showCards.get(2).setVisibility(View.GONE);
                    holder.showCards.get(3).setVisibility(View.GONE);
                }

                if(promos.shows.size() < 1) {
                    holder.showCards.get(0).setVisibility(View.GONE);
                }
            }

        } else {

            // Every type other than PROMOS gets this holder, which matches the layout choice in
            // onCreateViewHolder.
            HorizontalListViewHolder holder = (HorizontalListViewHolder) tempHolder;

            holder.sectionTitleTextView.setTText(item.title);
            // The subtitle is hidden by default and only the SPECIALS case turns it back on, so a
            // recycled holder does not keep a subtitle from an earlier row.
            holder.itemTitleTextView.setVisibility(View.GONE);

            // Backgrounds alternate by position: odd positions get ngp_white and even positions
            // get ngp_home_bg_gray. For example, row 0 is gray and row 1 is white.
            holder.rowHomeLinearLayout.setBackgroundColor(context.getResources().getColor((position % 2 != 0) ? R.color.ngp_white : R.color.ngp_home_bg_gray));

            // The nested list height is reset on every bind because holders are shared between row
            // types. Best-of rows use their own dimension and the other rows use the default;
            // getDimension returns pixels as a float, which is truncated to int.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.horizontalListView.getLayoutParams();
            params.height = (int) context.getResources().getDimension((item.type == AppConstants.HomeRowType.BESTOFNATGEO) ? R.dimen.ngp_home_horizontalList_bestOf_height : R.dimen.ngp_home_horizontalList_height);
            holder.horizontalListView.setLayoutParams(params);

            switch (item.type){


                case LATEST:
                    RowLatest latest = (RowLatest) item;

                    // A new child adapter is built on each bind. It captures itemPosition so that
                    // taps on its episodes report this row's place in the home list.
                    EpisodesAdapter latestAdapter = new EpisodesAdapter(context, item.type,itemPosition);
                    latestAdapter.setListener(listener);
                    latestAdapter.setItemsList(latest.episodes);
                    holder.horizontalListView.setAdapter(latestAdapter);
                    break;

                case BESTOFNATGEO:
                    RowBestof bestOf = (RowBestof) item;

                    ShowsBestOfAdapter bestOfAdapter = new ShowsBestOfAdapter(context, item.type, itemPosition);
                    bestOfAdapter.setListener(listener);
                    bestOfAdapter.setItemsList(bestOf.shows);
                    holder.horizontalListView.setAdapter(bestOfAdapter);
                    break;

                case SPECIALS:
                    RowSpecials specials = (RowSpecials) item;

                    // Specials rows decide whether the section header appears through
                    // displayHeader, and show their own subtitle.
                    holder.sectionTitleTextView.setVisibility((specials.displayHeader) ? View.VISIBLE : View.GONE);
                    holder.itemTitleTextView.setVisibility(View.VISIBLE);
                    holder.itemTitleTextView.setTText(specials.titleSubRow);

                    EpisodesAdapter specialsAdapter = new EpisodesAdapter(context, item.type, itemPosition);
                    specialsAdapter.setListener(listener);
                    specialsAdapter.setItemsList(specials.episodes);
                    holder.horizontalListView.setAdapter(specialsAdapter);
                    break;

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reverses getItemViewType by mapping the integer back to a row type to choose the layout.
        AppConstants.HomeRowType type = AppConstants.HomeRowType.fromInteger(viewType);
        RecyclerView.ViewHolder holder;

        if(type == AppConstants.HomeRowType.PROMOS){
            View view = LayoutInflater.from(context).inflate(R.layout.home_header, parent, false);
            holder = new PromosViewHolder(view, context);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.home_item_row, parent, false);
            holder = new HorizontalListViewHolder(view, context);
        }
        return holder;
    }

    /**
     * Collects the six cards in the order showCard1 to showCard6, so index i in the list displays
     * promo show i.
     */
    public static class PromosViewHolder extends RecyclerView.ViewHolder {
        public ArrayList<ShowCard> showCards = new ArrayList<>();

        public PromosViewHolder(View view, Context context) {
            super(view);
            showCards.add((ShowCard) view.findViewById(R.id.showCard1));
            showCards.add((ShowCard) view.findViewById(R.id.showCard2));
            showCards.add((ShowCard) view.findViewById(R.id.showCard3));
            showCards.add((ShowCard) view.findViewById(R.id.showCard4));
            showCards.add((ShowCard) view.findViewById(R.id.showCard5));
            showCards.add((ShowCard) view.findViewById(R.id.showCard6));
        }
    }

    /**
     * Caches the row container, the two titles and the nested horizontal list for binding.
     */
    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowHomeLinearLayout;
        public TextViewCustom sectionTitleTextView, itemTitleTextView;
        public RecyclerViewList horizontalListView;

        public HorizontalListViewHolder(View view, Context context) {
            super(view);
            rowHomeLinearLayout = (LinearLayout) view.findViewById(R.id.rowHomeLinearLayout);
            sectionTitleTextView = (TextViewCustom) view.findViewById(R.id.sectionTitleTextView);
            itemTitleTextView = (TextViewCustom) view.findViewById(R.id.itemTitleTextView);
            horizontalListView = (RecyclerViewList) view.findViewById(R.id.horizontalListView);
        }
    }
}
