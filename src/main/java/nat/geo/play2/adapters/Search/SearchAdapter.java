/*
 * Renders a search result as one vertical RecyclerView list. Each special and each show gets its
 * own row, and all episodes share one final row that holds a horizontal list driven by
 * EpisodesAdapter. Rows are computed on demand from the current Search object: getItemViewType
 * decides which section a position falls in, and getRealPosition maps it to an index inside that
 * section. getItem, onCreateViewHolder and onBindViewHolder all branch on that same type. Row
 * setup fills text and images and wires the select, share and favourites actions to the
 * SearchContentSelected listener, and poster images are requested only after the view has been
 * measured.
 */
package nat.geo.play2.adapters.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.SearchContentSelected;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.Search;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.TextViewCustom;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context context;

    /**
     * Holds the result whose sections drive every position calculation; setItemsList replaces it
     * as a whole.
     */
    private Search search;

    private SearchContentSelected listener;

    /**
     * These type codes are shared by getItemViewType, getItem, getRealPosition, onCreateViewHolder
     * and onBindViewHolder, and anything that is not a special or a show is treated as the
     * episodes row.
     */
    private static final int VIEW_TYPE_SPECIALS_ITEM = 1;
    private static final int VIEW_TYPE_SHOWS_ITEM = 3;
    private static final int VIEW_TYPE_EPISODES = 4;

    private boolean isTablet;

    public SearchAdapter(Context context) {
        this.context = context;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        search = new Search();
    }

    public void setItemsList(Search s) {
        // A null result is ignored and the previous one stays displayed. Otherwise the reference
        // is kept as given and the whole list is refreshed.
        if(s == null)
            return;
        this.search = s;
        notifyDataSetChanged();
    }


    public void setListener(SearchContentSelected listener) {
        this.listener = listener;
    }

    public boolean hasSpecials()
    {
        return (search.specials != null && search.specials.size() > 0);
    }

    /**
     * Specials always occupy the start of the list, so only position 0 shows the Specials section
     * header.
     */
    public boolean isFirstSpecial(int position)
    {
        return hasSpecials() && (position == 0);
    }

    public boolean hasShows()
    {
        return (search.shows != null && search.shows.size() > 0);
    }

    public boolean isFirstShow(int position)
    {
        // The first show sits right after the last special, so with 2 specials the Shows header
        // appears at position 2.
        return hasShows() && (position == search.specials.size());
    }

    public boolean hasEpisodes()
    {
        return (search.episodes != null && search.episodes.size() > 0);
    }

    /**
     * Returns a SpecialDetails or a Show for those rows, but for the episodes row it returns the
     * whole episodes list rather than a single item, so callers must cast according to the view
     * type.
     */
    public Object getItem(int position) {
        Object o;

        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_SPECIALS_ITEM:
                o = search.specials.get(getRealPosition(position));
                break;
            case VIEW_TYPE_SHOWS_ITEM:
                o = search.shows.get(getRealPosition(position));
                break;
            default:
                o = this.search.episodes;
                break;
        }

        return o;
    }

    /**
     * Specials start at 0, so their position is already the index. Shows are offset by the number
     * of specials: with 2 specials, position 3 is show index 1. The episodes row passes through
     * unchanged and is never used as an index.
     */
    private int getRealPosition(int position){
        int realPosition;

        int type = getItemViewType(position);

        switch (type){
            case VIEW_TYPE_SHOWS_ITEM:
                realPosition = position - search.specials.size();
                break;
            default:
                realPosition = position;
                break;
        }

        return realPosition;
    }

    @Override
    public int getItemCount() {
        // Each special and each show is one row, and all episodes together add just one more, so 2
        // specials, 3 shows and any number of episodes give 6 rows.
        int count = search.specials.size() + search.shows.size();

        if(hasEpisodes()){
            count++;
        }

        return count;
    }

    // Specials come first, then shows, then a single row holding all episodes.
    @Override
    public int getItemViewType(int position) {
        // Any position past the specials and shows falls back to the episodes row. With 2 specials
        // and 3 shows, positions 0–1 are specials and positions 2–4 are shows (2-2=0 through
        // 4-2=2, all below 3), which leaves position 5 as the episodes row.
        int viewType= VIEW_TYPE_EPISODES;

        if(hasSpecials() && position < search.specials.size()){
            viewType = VIEW_TYPE_SPECIALS_ITEM;
        }
        else if(hasShows() && position - search.specials.size() < search.shows.size()){
            viewType = VIEW_TYPE_SHOWS_ITEM;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_SPECIALS_ITEM:
                setupSpecial(tempHolder, position);
                break;
            case VIEW_TYPE_SHOWS_ITEM:
                setupShow(tempHolder, position);
                break;
            default:
                setupEpisodes(tempHolder, position);
                break;
        }
    }

    private void setupSpecial(RecyclerView.ViewHolder tempHolder, final int position) {

        final SpecialDetails special = (SpecialDetails) getItem(position);

        final SpecialViewHolder holder = (SpecialViewHolder)tempHolder;

        holder.sectionTitleTextView.setTText(TranslationManager.getTString(R.string.specials));

        // A recycled holder can be rebound at any position, so the header visibility is set again
        // on every bind.
        holder.sectionTitleTextView.setVisibility(isFirstSpecial(position) ? View.VISIBLE : View.GONE);
        holder.titleTextView.setTText(special.title);
        holder.descriptionTextView.setTText(Html.fromHtml(special.description));

        FICBaseImage image = null;

        if(special.images != null){
            image = special.images.poster_default;
        }

        // The poster is requested from a preDraw callback because its URL is sized to the view's
        // measured width and height, which are known only after layout.
        if(image != null && !TextUtils.isEmpty(image.url)) {
            final FICBaseImage posterImage = image;
            // The tag records which poster this holder currently wants. The callback compares
            // against it by reference, so a holder rebound to another item before drawing does not
            // load the old poster.
            holder.imageView.setTag(R.id.imageView, posterImage);
            ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so that the load runs once per bind rather
                    // than on every frame.
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if(holder.imageView.getTag(R.id.imageView) != posterImage)
                        return true;
                    int width = holder.imageView.getMeasuredWidth();
                    int height = holder.imageView.getMeasuredHeight();
                    Picasso.with(context).load(ImageUtils.GetResizedImageUrl(posterImage, width, height)).centerCrop().fit().into(holder.imageView);
                    return true;
                }
            });
        }
        else{
            // Clearing the tag makes any pending preDraw callback skip its load. Cancelling the
            // request stops an earlier Picasso load from filling this recycled view with another
            // item's poster.
            holder.imageView.setTag(R.id.imageView, null);
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // The channel logo appears only when a bug URL exists. Otherwise the view is hidden, so a
        // recycled row cannot keep showing the previous item's logo.
        if(special.channel != null && !TextUtils.isEmpty(special.channel.bugURL)){
            holder.channelImageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(special.channel.bugURL).fit().centerInside().into(holder.channelImageView);
        }
        else{
            holder.channelImageView.setVisibility(View.GONE);
        }

        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action passes the item and the adapter position captured at bind time to
                // the listener.
                listener.onSpecialSelected(special, position);
            }
        });

        holder.shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpecialShare(special, position);
            }
        });

        // The favourites action is hidden for items that AppSettings reports as not addable, and
        // its click handler is attached only when the action is visible.
        if(AppSettings.canAddToFavorites(special.id, AppConstants.ProfileItemType.SPECIAL)) {
            holder.favouritesTextView.setVisibility(View.VISIBLE);
            holder.favouritesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSpecialFavourites(special, position);
                }
            });
        }
        else{
            holder.favouritesTextView.setVisibility(View.GONE);
        }
    }

    private void setupShow(RecyclerView.ViewHolder tempHolder, final int position) {

        final Show show = (Show)getItem(position);

        final ShowViewHolder holder = (ShowViewHolder)tempHolder;

        holder.sectionTitleTextView.setTText(TranslationManager.getTString(R.string.shows));

        // Only the row at the first show position displays the Shows header; every other show row
        // hides it.
        holder.sectionTitleTextView.setVisibility(isFirstShow(position) ? View.VISIBLE : View.GONE);

        // The legend is built from pipe-separated fields: the year, a season count using the
        // singular or plural string chosen by numberOfSeasons, and the PG rating.
        String legend = "|  " + String.valueOf(show.year) + "  |  " +
                TranslationManager.getTQuantityString(R.string.season_singular, R.string.season_plural , show.numberOfSeasons) +
                "  |  " + show.pgRating + "  |";

        holder.legendTextView.setTText(legend);
        holder.titleTextView.setTText(show.title);
        holder.descriptionTextView.setTText(Html.fromHtml(show.description));

        FICBaseImage image = null;

        if(show.images != null){
            image = show.images.poster_default;
        }

        // Posters load the same way as in setupSpecial: measured first, and checked against the
        // tag so a rebound holder skips stale loads.
        if(image != null && !TextUtils.isEmpty(image.url)) {
            final FICBaseImage posterImage = image;
            holder.imageView.setTag(R.id.imageView, posterImage);
            ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if(holder.imageView.getTag(R.id.imageView) != posterImage)
                        return true;
                    int width = holder.imageView.getMeasuredWidth();
                    int height = holder.imageView.getMeasuredHeight();
                    Picasso.with(context).load(ImageUtils.GetResizedImageUrl(posterImage, width, height)).centerCrop().fit().into(holder.imageView);
                    return true;
                }
            });
        }
        else{
            holder.imageView.setTag(R.id.imageView, null);
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        if(show.channel != null && !TextUtils.isEmpty(show.channel.bugURL)){
            holder.channelImageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(show.channel.bugURL).fit().centerInside().into(holder.channelImageView);
        }
        else{
            holder.channelImageView.setVisibility(View.GONE);
        }

        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowSelected(show, position);
            }
        });

        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowShare(show, position);
            }
        });

        if(AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW)) {
            holder.favouritesImageView.setVisibility(View.VISIBLE);
            holder.favouritesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowFavourites(show, position);
                }
            });
        }
        else{
            holder.favouritesImageView.setVisibility(View.GONE);
        }

        // The rating is set on every bind so that a recycled row never keeps the previous show's
        // stars.
        holder.ratingBar.setRating(show.rating);
    }


    /**
     * The position is unused because the list only ever has one episodes row.
     */
    private void setupEpisodes(RecyclerView.ViewHolder tempHolder, int position) {

        EpisodesViewHolder holder = (EpisodesViewHolder)tempHolder;

        holder.sectionTitleTextView.setTText(TranslationManager.getTString(R.string.episodes));

        // A new EpisodesAdapter is created on every bind and given the current episodes and the
        // same listener, so episode taps reach the same handler as specials and shows. The row is
        // counted only when hasEpisodes is true, so the list handed over is non-empty and passes
        // EpisodesAdapter's empty-list guard.
        EpisodesAdapter episodesAdapter = new EpisodesAdapter(context);
        episodesAdapter.setListener(listener);
        episodesAdapter.setItemsList(search.episodes);
        holder.horizontalListView.setAdapter(episodesAdapter);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder;

        switch (type) {
            case VIEW_TYPE_SPECIALS_ITEM:
                holder = new SpecialViewHolder(inflater.inflate(R.layout.search_special, viewGroup, false));
                break;

            case VIEW_TYPE_SHOWS_ITEM:
                holder = new ShowViewHolder(inflater.inflate(R.layout.search_show, viewGroup, false));
                break;

            default:
                // Any type other than special or show inflates the episodes layout, which matches
                // the default in getItemViewType.
                holder = new EpisodesViewHolder(inflater.inflate(R.layout.search_episodes, viewGroup, false));
                break;

        }

        return holder;
    }

    /**
     * Holds the section header and the horizontal list that hosts an EpisodesAdapter.
     */
    public static class EpisodesViewHolder extends RecyclerView.ViewHolder {

        public TextViewCustom sectionTitleTextView;
        public RecyclerViewList horizontalListView;

        public EpisodesViewHolder(View view) {
            super(view);

            sectionTitleTextView = (TextViewCustom)view.findViewById(R.id.sectionTitleTextView);
            horizontalListView = (RecyclerViewList) view.findViewById(R.id.horizontalListView);
        }
    }

    /**
     * Holds the views for a show row. The favourites and share fields are TextViewCustom views
     * bound to the favouritesTextView and shareTextView ids, the same ids SpecialViewHolder uses.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {

        public TextViewCustom sectionTitleTextView;
        public RelativeLayout contentContainer;
        public ImageView imageView;
        public ImageView channelImageView;
        public TextViewCustom legendTextView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        public TextViewCustom favouritesImageView;
        public TextViewCustom shareImageView;
        public RatingBar ratingBar;


        public ShowViewHolder(View view) {
            super(view);

            sectionTitleTextView = (TextViewCustom)view.findViewById(R.id.sectionTitleTextView);
            contentContainer = (RelativeLayout)view.findViewById(R.id.contentContainer);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            channelImageView = (ImageView)view.findViewById(R.id.channelImageView);
            legendTextView = (TextViewCustom)view.findViewById(R.id.legendTextView);
            titleTextView = (TextViewCustom)view.findViewById(R.id.titleTextView);
            descriptionTextView = (TextViewCustom)view.findViewById(R.id.descriptionTextView);
            favouritesImageView = (TextViewCustom)view.findViewById(R.id.favouritesTextView);
            shareImageView = (TextViewCustom)view.findViewById(R.id.shareTextView);
            ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Holds the views for a special row: the same ids as ShowViewHolder without the legend and the
     * rating bar.
     */
    public static class SpecialViewHolder extends RecyclerView.ViewHolder {

        public TextViewCustom sectionTitleTextView;
        public RelativeLayout contentContainer;
        public ImageView imageView;
        public ImageView channelImageView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        public TextViewCustom favouritesTextView;
        public TextViewCustom shareTextView;

        public SpecialViewHolder(View view) {
            super(view);

            sectionTitleTextView = (TextViewCustom)view.findViewById(R.id.sectionTitleTextView);
            contentContainer = (RelativeLayout)view.findViewById(R.id.contentContainer);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            channelImageView = (ImageView)view.findViewById(R.id.channelImageView);
            titleTextView = (TextViewCustom)view.findViewById(R.id.titleTextView);
            descriptionTextView = (TextViewCustom)view.findViewById(R.id.descriptionTextView);
            favouritesTextView = (TextViewCustom)view.findViewById(R.id.favouritesTextView);
            shareTextView = (TextViewCustom)view.findViewById(R.id.shareTextView);
        }
    }
}
