/*
 * Lays out a channel's shows as one flat list. The featured header shows come first, then a single
 * divider labelled with the translated all-shows title, then the remaining shows. Positions are
 * split at the header list size, so isHeaderItem, isDivider, isNormalItem and getItem must agree
 * on that boundary. The view type picks the ShowCard style. On tablets the first header show gets
 * a HEADER card, other header shows get landscape cards, and regular shows get padded portrait
 * cards. Show clicks go to an optional listener with the adapter position.
 */
package nat.geo.play2.adapters.Channel;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ChannelContentSelectedInterface;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Show> itemsList;
    /**
     * Featured shows placed before the divider.
     */
    private ArrayList<Show> itemsHeaderList;

    private static final int VIEW_TYPE_HEADER_ITEM_HEADER = 0;
    private static final int VIEW_TYPE_HEADER_ITEM = 1;
    private static final int VIEW_TYPE_DIVIDER = 2;
    private static final int VIEW_TYPE_ITEM = 3;
    private boolean isTablet;

    public ChannelAdapter(Context _context) {
        context = _context;
        isTablet = _context.getResources().getBoolean(R.bool.isTablet);
        itemsList = new ArrayList<>();
        itemsHeaderList = new ArrayList<>();
    }

    /**
     * A null or empty list is ignored, keeping the previous shows.
     */
    public void setItemsList(ArrayList<Show> list) {
        if (list != null && list.size() != 0) {
            itemsList.clear();
            itemsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored, keeping the previous header shows.
     */
    public void setItemsHeaderList(ArrayList<Show> list) {
        if (list != null && list.size() != 0) {
            itemsHeaderList.clear();
            itemsHeaderList.addAll(list);
            notifyDataSetChanged();
        }
    }

    private ChannelContentSelectedInterface listener;

    public void setListener(ChannelContentSelectedInterface _listener) {
        listener = _listener;
    }

    @Override
    public int getItemCount() {

        // The divider is counted only when there is at least one show of either kind. For example,
        // 2 header shows and 3 shows give 6, while two empty lists give 0 and no divider.
        int allItemsCount = (itemsHeaderList.size() + itemsList.size());

        if (allItemsCount > 0) {
            allItemsCount += 1; //Adding divider item
        }

        return allItemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The divider check comes first because with no header shows the divider sits at position
        // 0 and must not become the tablet header card. Among header shows, only position 0 on a
        // tablet uses the HEADER type.
        return isDivider(position) ? VIEW_TYPE_DIVIDER : isHeaderItem(position) ? isTablet && position == 0 ? VIEW_TYPE_HEADER_ITEM_HEADER : VIEW_TYPE_HEADER_ITEM : VIEW_TYPE_ITEM;
    }

    public boolean isHeaderItem(int position) {
        return position < itemsHeaderList.size();
    }

    public boolean isDivider(int position) {
        return position == itemsHeaderList.size();
    }

    public boolean isNormalItem(int position) {
        return position > itemsHeaderList.size();
    }

    public Show getItem(int position) {

        Show item = null;

        if (isHeaderItem(position)) {
            item = itemsHeaderList.get(position);
        } else if (isNormalItem(position)) {
            // Example: with 2 header shows, position 4 maps to itemsList index 4 - 2 - 1 = 1.
            item = itemsList.get(position - itemsHeaderList.size() - 1);   // Position - Header size - 1 (because there is a divider on the way)
        }

        // Stays null for the divider position.
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The divider's static text is set up at creation, so it needs no binding.
        if (!isDivider(position)) {
            final Show item = getItem(position);
            final ShowCardViewHolder holder = (ShowCardViewHolder) viewHolder;

            holder.itemView.setDetails(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowSelected(item, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER_ITEM_HEADER:
                holder = new ShowCardViewHolder(new ShowCard(context, AppConstants.CardType.HEADER));
                break;
            case VIEW_TYPE_HEADER_ITEM:
                holder = new ShowCardViewHolder(new ShowCard(context, AppConstants.CardType.LANDSCAPE));
                break;
            case VIEW_TYPE_DIVIDER:

                // The divider is built in code rather than inflated. It is a padded, uppercase,
                // gray-on-light-gray label with a yellow pipe drawable at its start.
                TextViewCustom textViewCustom = new TextViewCustom(context);
                int horizontalPadding = (int) context.getResources().getDimension(R.dimen.ngp_title_pipe_margin);
                int verticalPadding = (int) context.getResources().getDimension(R.dimen.ngp_margin_m);

                textViewCustom.setShouldUseUppercase(true);
                textViewCustom.setTText(TranslationManager.getTString(R.string.all_shows));
                textViewCustom.setTextColor(context.getResources().getColor(R.color.ngp_text_gray));
                textViewCustom.setFont(AppConstants.TextViewCustomFontStyle.VERLAG_BOOK.getValue());

                // setLetterSpacing exists only from API 21, so older devices keep the default
                // spacing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textViewCustom.setLetterSpacing(0.1F);
                }

                // getDimension already returns pixels, hence the COMPLEX_UNIT_PX unit.
                textViewCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ngp_font_size_xxl));
                textViewCustom.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                textViewCustom.setBackgroundColor(context.getResources().getColor(R.color.ngp_very_light_gray));
                textViewCustom.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.d_yellow_pipe, 0, 0, 0);
                textViewCustom.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.ngp_margin_m));

                holder = new DividerViewHolder(textViewCustom);
                break;
            default:

                // Portrait cards get the same small padding on every side over a light gray
                // background, so that colour shows as a margin around each card.
                ShowCard showCardItem = new ShowCard(context, AppConstants.CardType.PORTRAIT);
                int shadowMargin = (int) context.getResources().getDimension(R.dimen.ngp_margin_s);
                showCardItem.setPadding(shadowMargin, shadowMargin, shadowMargin, shadowMargin);
                showCardItem.setBackgroundColor(context.getResources().getColor(R.color.ngp_very_light_gray));

                holder = new ShowCardViewHolder(showCardItem);
                break;
        }
        return holder;
    }

    /**
     * The cast assumes the view is a TextViewCustom, which onCreateViewHolder always supplies.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom itemView;

        public DividerViewHolder(View v) {
            super(v);
            itemView = (TextViewCustom) v;
        }
    }

    /**
     * Used for all three card types; the ShowCard field hides ViewHolder's itemView with a typed
     * reference to the same view.
     */
    public static class ShowCardViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public ShowCardViewHolder(View v) {
            super(v);
            itemView = (ShowCard) v;
        }
    }
}
