/*
 * Feeds a RecyclerView with one caller-supplied header view at position 0 followed by one row per
 * Show. Each row binds the show's image, title, HTML description and favourite and share actions.
 * It also nests a horizontal EpisodesAdapter, built fresh on every bind from that show's episodes.
 * Image loading waits until the row's image view has been measured, so Picasso can request a URL
 * sized to it. User actions go to a single BestOfNatgeoContentSelected listener, which is also
 * handed to each nested episode adapter.
 */
package nat.geo.play2.adapters.BestOfNatgeo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.BestOfNatgeoContentSelected;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

public class BestOfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Show> itemsList;
    /**
     * Shared view used for the header slot; onCreateViewHolder wraps this same instance each time
     * it creates a header holder.
     */
    private final View header;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Read once from the isTablet boolean resource; it decides which artwork getImage prefers.
     */
    private boolean isTablet;

    public BestOfAdapter(Context _context, View _header) {
        context = _context;
        itemsList = new ArrayList<>();
        header = _header;
        isTablet = _context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Replaces the contents with the given shows and redraws every row; a null or empty list is
     * ignored, so the current shows stay in place.
     */
    public void setItemsList(ArrayList<Show> list) {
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
        // One extra slot for the header: 3 shows give a count of 4, with the shows at positions 1
        // to 3.
        return itemsList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * Takes an adapter position, so it must not be 0, the header; position 1 maps to itemsList
     * index 0.
     */
    public Show getItem(int position){
        return itemsList.get(getRealPosition(position));
    }

    private int getRealPosition(int position) {
        return (position - 1);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The header view is populated by whoever supplied it, so nothing is bound for position 0.
        if (!isHeader(position)) {
            final Show item = getItem(position);
            final HorizontalListViewHolder holder = (HorizontalListViewHolder) viewHolder;

            TypedValue typedValue = new TypedValue();

            if (item.images != null) {
                final FICBaseImage image = getImage(item);

                if (image != null && !TextUtils.isEmpty(image.url)) {
                    // The view may not be laid out yet at bind time, so the load waits for the
                    // next pre-draw, when the measured width and height are known and can size the
                    // requested image.
                    ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the load runs once per bind instead of on every
                            // frame.
                            holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int imageViewWidth = holder.imageView.getMeasuredWidth();
                            int imageViewHeight = holder.imageView.getMeasuredHeight();
                            Picasso.with(context).load(ImageUtils.GetResizedImageUrl(image, imageViewWidth, imageViewHeight)).centerCrop().fit().into(holder.imageView);
                            // Returning true lets the current draw pass go ahead.
                            return true;
                        }
                    });
                } else {
                    // Clears any image left over from a recycled row when this show has no usable
                    // URL.
                    holder.imageView.setImageDrawable(null);
                }
            } else {
                holder.imageView.setImageDrawable(null);
            }
            holder.titleTextView.setTText(item.title);
            // The description is HTML; the link movement method makes any links in it clickable.
            holder.descriptionTextView.setTText(Html.fromHtml(item.description));
            holder.descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The favourite action shows only while AppSettings allows adding this show;
            // visibility is set in both branches because rows are recycled.
            if (AppSettings.canAddToFavorites(item.id, AppConstants.ProfileItemType.SHOW)) {
                holder.favouritesTextView.setVisibility(View.VISIBLE);
                holder.favouritesTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShowAddToFavourite(item, position);
                    }
                });
            } else {
                holder.favouritesTextView.setVisibility(View.GONE);
            }


            holder.shareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowShared(item, position);
                }
            });

            // A new nested adapter on each bind, tagged with this row's adapter position so that
            // episode clicks can report which show they belong to.
            EpisodesAdapter episodesAdapter = new EpisodesAdapter(context, position);
            episodesAdapter.setListener(listener);
            episodesAdapter.setItemsList(item.episodes);
            holder.horizontalListView.setAdapter(episodesAdapter);

            // A show with no episodes leaves the nested adapter with a count of 0, so the strip is
            // hidden.
            holder.horizontalListView.setVisibility(episodesAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Picks the show artwork. Tablets prefer slider_default and phones prefer promo_default, and
     * each falls back to the other when the preferred image is null or has an empty URL. The
     * fallback is returned without a check and may itself be null or have no URL, which
     * onBindViewHolder tests before loading. Returns null when the show has no images.
     */
    public FICBaseImage getImage(Show item){

        FICBaseImage image;

        if (isTablet){
            if (item.images != null) {
                if (item.images.slider_default != null && !TextUtils.isEmpty(item.images.slider_default.url)) {
                    image = item.images.slider_default;
                } else {
                    image = item.images.promo_default;
                }
            } else {
                image = null;
            }
        }else{
            if (item.images != null) {
                if (item.images.promo_default != null && !TextUtils.isEmpty(item.images.promo_default.url)) {
                    image = item.images.promo_default;
                } else {
                    image = item.images.slider_default;
                }
            } else {
                image = null;
            }
        }

        return image;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {

        RecyclerView.ViewHolder holder;

        // The header type wraps the shared header view; every other type inflates a new row
        // layout.
        if (viewType == VIEW_TYPE_HEADER) {
            holder = new HeaderViewHolder(header);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.best_of_natgeo_row, viewGroup, false);
            holder = new HorizontalListViewHolder(view, context);
        }
        return holder;
    }

    /**
     * Wraps the externally owned header view with no bound data.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Looks up the row's child views by id once, at creation, so that binding reuses these
     * references.
     */
    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        public AspectRatioImageView imageView;
        public TextViewCustom favouritesTextView;
        public TextViewCustom shareTextView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        public RecyclerViewList horizontalListView;

        public HorizontalListViewHolder(View v, Context context) {
            super(v);
            imageView = (AspectRatioImageView) v.findViewById(R.id.imageView);
            favouritesTextView = (TextViewCustom) v.findViewById(R.id.favouritesTextView);
            shareTextView = (TextViewCustom) v.findViewById(R.id.shareTextView);
            titleTextView = (TextViewCustom) v.findViewById(R.id.titleTextView);
            descriptionTextView = (TextViewCustom) v.findViewById(R.id.descriptionTextView);
            horizontalListView = (RecyclerViewList) v.findViewById(R.id.horizontalListView);
        }
    }

}
