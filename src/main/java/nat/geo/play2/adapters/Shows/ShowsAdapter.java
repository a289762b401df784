/*
 * Lays out a shows grid as one RecyclerView list: a caller-supplied header at position 0, a filter
 * bar at position 1, then the allowed shows, and, when there are shows that are not allowed, a
 * divider followed by those shows. When both lists are empty a single no-results row takes
 * position 2. getItemCount, getItemViewType and getItem all rely on this same position layout, so
 * changing one means changing the others. Taps on show cards go to the listener with the show and
 * its adapter position.
 */
package nat.geo.play2.adapters.Shows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ShowsContentSelectedInterface;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.FilterBar;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FILTER_BAR = 1;
    private static final int VIEW_TYPE_DIVIDER = 2;
    private static final int VIEW_TYPE_ITEM = 3;
    private static final int VIEW_TYPE_NO_RESULTS = 4;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public HeaderViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    public static class FilterBarViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public FilterBarViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom textView;

        public DividerViewHolder(View v, Context context) {
            super(v);
            textView = (TextViewCustom) v.findViewById(R.id.dividerTextView);
            textView.setTText(TranslationManager.getTString(R.string.content_not_available_divider));
        }
    }

    public static class NoResultsViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom textView;

        public NoResultsViewHolder(View itemView) {
            super(itemView);
            textView = (TextViewCustom) itemView;
        }
    }

    public static class ShowCardViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public ShowCardViewHolder(View v) {
            super(v);
            itemView = (ShowCard) v;
        }
    }

    private ShowsContentSelectedInterface listener;
    private Context context;

    private ArrayList<Show> itemsList;
    private ArrayList<Show> itemsNotAllowedList;
    /**
     * Header and filter bar are single view instances handed in by the caller and wrapped directly
     * by their holders rather than inflated.
     */
    private final View headerView;
    final FilterBar filterBar;

    private boolean isTablet;

    public ShowsAdapter(Context context, View headerView, FilterBar filterBar) {
        this.context = context;
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
        itemsList = new ArrayList<>();
        itemsNotAllowedList = new ArrayList<>();
        this.headerView = headerView;
        this.filterBar = filterBar;
    }

    /**
     * Both lists must be non-null; their contents replace the current ones and the whole list is
     * redrawn.
     */
    public void setItemsList(ArrayList<Show> itemsList, ArrayList<Show> itemsNotAllowedList) {
        this.itemsList.clear();
        this.itemsList.addAll(itemsList);

        this.itemsNotAllowedList.clear();
        this.itemsNotAllowedList.addAll(itemsNotAllowedList);

        notifyDataSetChanged();
    }

    public void setListener(ShowsContentSelectedInterface listener) {
        this.listener = listener;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean isFilterBar(int position) {
        return position == 1;
    }

    public boolean isDivider(int position) {
        // The divider follows the last allowed show: with 3 allowed shows it sits at 3 + 2 = 5.
        return (hasDivider() && position == (itemsList.size() + 2));
    }

    public boolean hasDivider() {
        return itemsNotAllowedList.size() > 0;
    }

    public boolean isNoResults(int position) {
        return (hasNoResults() && position == 2);
    }

    public boolean hasNoResults() {
        // True only when both lists are empty.
        return (itemsNotAllowedList.size() + itemsList.size()) <= 0;
    }

    // Positions 0 and 1 hold the header and filter bar; the divider sits between the two lists
    public Show getItem(int position) {
        Show item = null;

        // Allowed shows fill positions 2 to itemsList.size() + 1, so position 2 maps to index 0;
        // positions after the divider map into itemsNotAllowedList, so with 3 allowed shows
        // position 6 gives 6 - 3 - 3 = 0, and the divider position returns null.
        if (position < itemsList.size() + 2) {
            item = itemsList.get(position - 2);
        } else if (position > itemsList.size() + 2) {
            item = itemsNotAllowedList.get(position - itemsList.size() - 3);
        }

        return item;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the header and filter bar: 3 allowed and 2 not allowed give 5 + 2 + 1 for
        // the divider = 8 rows, while with both lists empty there is no divider and the no-results
        // row gives 2 + 1 = 3.
        int itemsCount = itemsNotAllowedList.size() + itemsList.size() + 2;

        if (itemsCount > 0 && hasDivider()) {
            itemsCount++;
        }

        if (hasNoResults()) {
            itemsCount++;
        }

        return itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Divider and no-results are tested first; a position that matches none of the four checks
        // is a show card.
        return isDivider(position) ? VIEW_TYPE_DIVIDER : isNoResults(position) ? VIEW_TYPE_NO_RESULTS : isHeader(position) ? VIEW_TYPE_HEADER : isFilterBar(position) ? VIEW_TYPE_FILTER_BAR : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position) {
        // Only show cards need binding; the other holders get their content when created.
        if (!isDivider(position) && !isHeader(position) && !isFilterBar(position) && !isNoResults(position)) {
            final Show item = getItem(position);

            final ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;
            holder.itemView.setDetails(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onShowSelected(item, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The default branch serves VIEW_TYPE_ITEM and any unknown type, building a portrait show
        // card with padding and a light gray background.
        switch (viewType) {
            default:
                ShowCard item = new ShowCard(context, AppConstants.CardType.PORTRAIT);

                int padding = (int) context.getResources().getDimension(R.dimen.ngp_margin_s);
                item.setPadding(padding, padding, padding, padding);
                item.setBackgroundColor(context.getResources().getColor(R.color.ngp_very_light_gray));

                holder = new ShowCardViewHolder(item);
                break;
            case VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(headerView);
                break;
            case VIEW_TYPE_FILTER_BAR:
                holder = new FilterBarViewHolder(filterBar);
                break;
            case VIEW_TYPE_DIVIDER:
                View divider = LayoutInflater.from(context).inflate(R.layout.shows_not_available_divider, null);

                holder = new DividerViewHolder(divider, context);
                break;
            case VIEW_TYPE_NO_RESULTS:
                TextViewCustom noResultsTextView = (TextViewCustom) LayoutInflater.from(context).inflate(R.layout.no_results_textview, null);
                // The text is set once at creation, since binding does nothing for this row.
                noResultsTextView.setTText(TranslationManager.getTString(R.string.no_results));

                holder = new NoResultsViewHolder(noResultsTextView);
                break;
        }

        return holder;
    }
}
