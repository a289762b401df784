/*
 * Feeds a RecyclerView a list of shows: the allowed shows first, then one divider row only when
 * there are not-allowed shows, then the not-allowed shows. setItemsList fills the two lists that
 * getItemCount, getItemViewType and getItem read to map positions onto them. onCreateViewHolder
 * builds a divider row or a padded portrait ShowCard, and onBindViewHolder fills cards and
 * forwards clicks to the listener from setListener.
 */
package nat.geo.play2.adapters.CustomList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.CustomListContentSelected;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.TextViewCustom;

public class CustomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //viewtypes
    private static final int VIEW_TYPE_DIVIDER = 2;
    private static final int VIEW_TYPE_ITEM = 3;


    private Context context;
    private boolean isTablet;
    private CustomListContentSelected listener;

    /**
     * Both lists are owned by the adapter and filled by copying the caller's lists.
     */
    private ArrayList<Show> itemsList, itemsNotAllowedList;

    public CustomListAdapter(Context context) {
        this.context = context;
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.itemsList = new ArrayList<>();
        this.itemsNotAllowedList = new ArrayList<>();

    }

    public void setItemsList(ArrayList<Show> itemsList, ArrayList<Show> itemsNotAllowedList) {
        // Contents are replaced only if at least one incoming list has entries, so two null or
        // empty lists keep the current data and send no change notification.
        if (itemsList != null && itemsList.size() != 0 || itemsNotAllowedList != null && itemsNotAllowedList.size() != 0) {
            this.itemsList.clear();
            if (itemsList != null) {
                this.itemsList.addAll(itemsList);
            }
            this.itemsNotAllowedList.clear();
            if (itemsNotAllowedList != null) {
                this.itemsNotAllowedList.addAll(itemsNotAllowedList);
            }
            notifyDataSetChanged();
        }
    }

    public void setListener(CustomListContentSelected listener) {
        this.listener = listener;
    }

    public boolean isDivider(int position) {
        // The divider sits right after the last allowed show, so with 3 allowed shows it is
        // position 3.
        return hasDivider() && position == itemsList.size();
    }

    public boolean hasDivider() {
        return itemsNotAllowedList.size() > 0;
    }

    /**
     * Positions past the divider subtract the allowed count plus one for the divider, so with 3
     * allowed shows position 4 is index 0 of itemsNotAllowedList; the divider position itself
     * gives null.
     */
    public Show getItem(int position) {
        return position < itemsList.size() ?
                itemsList.get(position) : position > itemsList.size() ?
                itemsNotAllowedList.get(position - itemsList.size() - 1) : null;
    }

    @Override
    public int getItemCount() {
        // Counts both lists plus one row for the divider, so 3 allowed and 2 not allowed give 6
        // rows.
        int itemsCount = itemsNotAllowedList.size() + itemsList.size();
        if (itemsCount > 0 && hasDivider()) {
            itemsCount++;
        }
        return itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        return
                isDivider(position) ?
                        VIEW_TYPE_DIVIDER :
                        VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, int position) {
        // Divider rows get their text when created, so only show rows are bound here; this also
        // keeps getItem from returning null for the divider.
        if (!isDivider(position)) {
            final Show item = getItem(position);
            final ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;
            holder.itemView.setDetails(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the position this row was bound at.
                        listener.onShowSelected(item,position);
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_DIVIDER:
                View dividerView = LayoutInflater.from(context).inflate(R.layout.shows_not_available_divider, null);
                holder = new DividerViewHolder(dividerView, context);
                break;
            // Every view type other than the divider gets a portrait ShowCard, padded on all sides
            // by the small margin dimension cast to whole pixels.
            default:
                ShowCard itemView = new ShowCard(context, AppConstants.CardType.PORTRAIT);
                int padding = (int) context.getResources().getDimension(R.dimen.ngp_margin_s);
                itemView.setPadding(padding, padding, padding, padding);
                holder = new ShowCardViewHolder(itemView);
                break;
        }
        return holder;
    }


    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom textView;

        public DividerViewHolder(View view, Context context) {
            super(view);
            textView = (TextViewCustom) view.findViewById(R.id.dividerTextView);
            // The label is set once at creation through TranslationManager, not on each bind.
            textView.setTText(TranslationManager.getTString(R.string.content_not_available_divider));

        }
    }

    public static class ShowCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base itemView with a ShowCard-typed reference to the same view, so binding can
         * call setDetails without a cast.
         */
        public ShowCard itemView;

        public ShowCardViewHolder(View view) {
            super(view);
            itemView = (ShowCard) view;
        }
    }

}
