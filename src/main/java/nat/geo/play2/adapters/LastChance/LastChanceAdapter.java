/*
 * Feeds a RecyclerView with one flat list built from a LastChance object: an optional header, the
 * day's shows and specials, a second header, the week's shows, then blank filler cells that
 * complete the last grid row. The position arithmetic in getTodayDividerPosition,
 * getThisWeekDividerPosition, getItemViewType and getRealPosition must agree, because getItem and
 * the setup methods map each adapter position back to an index in one of the three lists.
 * onCreateViewHolder builds a holder for each view type, and onBindViewHolder dispatches to
 * setupShow, setupSpecial or setupShowWeek, which fill the views, load images through Picasso and
 * forward taps to the LastChanceContentSelected listener. setItemsList replaces the data and
 * recomputes the filler count before refreshing.
 */
package nat.geo.play2.adapters.LastChance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.LastChanceContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.LastChance;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.ShowCard;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class LastChanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder, getItem and getRealPosition; each value must stay distinct.
     */
    private static final int VIEW_TYPE_TODAY_HEADER = 0;
    private static final int VIEW_TYPE_SHOW_ITEM = 1;
    private static final int VIEW_TYPE_SPECIAL_ITEM = 2;
    private static final int VIEW_TYPE_THIS_WEEK_HEADER = 3;
    private static final int VIEW_TYPE_THIS_WEEK_ITEM = 4;
    private static final int VIEW_TYPE_DUMMY = 5;

    private final Context context;
    private LastChance lastChance;
    private LastChanceContentSelected listener;
    /**
     * Read from a boolean resource, so it follows the device's resource qualifiers; it picks the
     * special image variant and whether episode rows show share and duration.
     */
    private boolean isTablet;
    /**
     * Blank cells appended after the week items so the week grid's last row is full; recomputed
     * only in setItemsList.
     */
    private int numberOfDummyCells;

    public LastChanceAdapter(Context context){
        this.context = context;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // Gives the adapter a LastChance to read before setItemsList supplies one.
        lastChance = new LastChance();
    }

    /**
     * A null argument is ignored: the previous data stays and no refresh is triggered.
     */
    public void setItemsList(LastChance lastChance){

        if(lastChance != null){
            this.lastChance = lastChance;
            // Filler count is span minus the remainder, or zero when the week list divides evenly.
            // Example: span 3 and 7 week shows gives 7 % 3 = 1, so 3 - 1 = 2 blank cells and a
            // last row of 1 show plus 2 blanks.
            if(this.lastChance.showsWeek.size() % context.getResources().getInteger(R.integer.gridview_default_span_count) == 0) {
                numberOfDummyCells = 0;
            }
            else {
                numberOfDummyCells = context.getResources().getInteger(R.integer.gridview_default_span_count) -
                        this.lastChance.showsWeek.size() % context.getResources().getInteger(R.integer.gridview_default_span_count);
            }
            // Redraws the whole list, since headers, counts and positions can all shift with new
            // data.
            notifyDataSetChanged();
        }

    }

    public void setListener(LastChanceContentSelected listener){
        this.listener = listener;
    }

    public boolean hasShows(){
        return lastChance.shows != null && lastChance.shows.size() > 0;
    }

    public boolean hasSpecials(){
        return lastChance.specials != null && lastChance.specials.size() > 0;
    }

    public boolean hasShowsWeek(){
        return lastChance.showsWeek != null && lastChance.showsWeek.size() > 0;
    }

    public boolean hasToday(){
        return hasShows() || hasSpecials();
    }

    /**
     * The today header always sits first when there is any show or special due today; -1 never
     * matches a real position, so the header is then skipped.
     */
    public int getTodayDividerPosition(){
        return (hasToday()) ? 0 : -1;
    }
    /**
     * With today content the week header follows the header plus every show and special; without
     * it the week header moves to position 0, and -1 means neither section exists. Example: 2
     * shows and 1 special put it at 2 + 1 + 1 = 4.
     */
    public int getThisWeekDividerPosition(){
        int position = 0;
        if(hasToday()){
            position += lastChance.specials.size() + lastChance.shows.size() + 1;
        }
        else if(hasShowsWeek()){
            position = 0;
        }
        else {
            position = -1;
        }
        return position;
    }

    /**
     * True for either header position; onBindViewHolder uses it to skip binding, as headers are
     * fully built in onCreateViewHolder.
     */
    public boolean isDivider(int position){
        return position == getTodayDividerPosition() || 
                position == getThisWeekDividerPosition();
    }

    public boolean isTodayItem(int position){
        return getItemViewType(position) == VIEW_TYPE_SPECIAL_ITEM ||
                getItemViewType(position) == VIEW_TYPE_SHOW_ITEM;
    }

    /**
     * Returns the Show or SpecialDetails backing a content position, or null for headers and
     * filler cells.
     */
    public Object getItem(int position){
        Object o = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType){
            case VIEW_TYPE_SHOW_ITEM:
                o = lastChance.shows.get(getRealPosition(position));
                break;
            case VIEW_TYPE_THIS_WEEK_ITEM:
                o = lastChance.showsWeek.get(getRealPosition(position));
                break;
            case VIEW_TYPE_SPECIAL_ITEM:
                o = lastChance.specials.get(getRealPosition(position));
                break;
        }
        return o;
    }

    /**
     * Converts an adapter position into an index within the list matching its view type,
     * subtracting the header and any earlier sections. Example with 2 shows and 1 special:
     * position 3 is a special at 3 - 1 - 2 = 0, and position 5 is a week show at 5 - 1 - 3 - 1 =
     * 0.
     */
    private int getRealPosition(int position){
        int realPosition;
        int itemViewType = getItemViewType(position);
        switch (itemViewType){
            case VIEW_TYPE_TODAY_HEADER:
            case VIEW_TYPE_THIS_WEEK_HEADER:
                realPosition = -1;
                break;
            case VIEW_TYPE_SHOW_ITEM:
                realPosition = position - 1;
                break;
            case VIEW_TYPE_SPECIAL_ITEM:
                realPosition = position - 1 - lastChance.shows.size();
                break;
            default:
                // Covers week items and filler cells; the extra 1 accounts for the week header
                // only when a today header precedes it. Without today content, position 1 maps to
                // week index 1 - 1 - 0 - 0 = 0.
                realPosition = position - 1 - (lastChance.shows.size() + lastChance.specials.size()) - (hasToday() ? 1 : 0);
                break;
        }
        return realPosition;
    }

    @Override
    public int getItemCount() {
        // Every list entry plus filler cells, then one extra row per header that is actually
        // shown.
        int itemsCount = lastChance.shows.size() + lastChance.specials.size() + lastChance.showsWeek.size() + numberOfDummyCells;
        if(hasToday()){
            itemsCount++;
        }

        if(hasShowsWeek()){
            itemsCount ++;
        }
        return itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in list order, so each later branch can assume the earlier sections
        // already took the smaller positions.
        if(position == getTodayDividerPosition()){
            return VIEW_TYPE_TODAY_HEADER;
        }
        else if(position == getThisWeekDividerPosition()){
            return VIEW_TYPE_THIS_WEEK_HEADER;
        }
        else if(hasShows() && position <= lastChance.shows.size()){
            return VIEW_TYPE_SHOW_ITEM;
        }
        else if(hasSpecials() && position - lastChance.shows.size() - 1 < lastChance.specials.size()){
            return VIEW_TYPE_SPECIAL_ITEM;
        }
        else if(hasShowsWeek() && position - 1 - (lastChance.shows.size() + lastChance.specials.size()) - (!hasToday() ? 0 : 1) < lastChance.showsWeek.size()){
            return VIEW_TYPE_THIS_WEEK_ITEM;
        }
        else {
            return VIEW_TYPE_DUMMY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers and filler cells carry no data, so only the three content types are bound.
        if(!isDivider(position)) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case VIEW_TYPE_SHOW_ITEM:
                    setupShow(holder, position);
                    break;
                case VIEW_TYPE_THIS_WEEK_ITEM:
                    setupShowWeek(holder, position);
                    break;
                case VIEW_TYPE_SPECIAL_ITEM:
                    setupSpecial(holder, position);
                    break;
            }
        }
    }

    /**
     * Binds a ShowViewHolder; holders are recycled, so every view whose content depends on the
     * show is reset here, including hidden states and the episode rows.
     */
    private void setupShow(RecyclerView.ViewHolder tempHolder, int position) {

        final Show show = (Show) getItem(position);
        final ShowViewHolder holder = (ShowViewHolder) tempHolder;

        // Legend reads as year, a singular or plural season count and the rating, separated by
        // bars.
        holder.legendTextView.setTText("|  " +
                String.valueOf(show.year) +
                "  |  " +
                TranslationManager.getTQuantityString(
                        R.string.season_singular,
                        R.string.season_plural, show.numberOfSeasons) +
                "  |  " +
                show.pgRating +
                "  |");

        holder.titleTextView.setTText(show.title);

        // The description view may be absent from the inflated layout, so it is filled only when
        // found.
        if (holder.descriptionTextView != null) {
            holder.descriptionTextView.setTText(Html.fromHtml(show.description));
        }

        final FICBaseImage image;
        if (show.images != null) {
            image = show.images.poster_default;
        }else{
            image = null;
        }
        // Image loading waits for the next pre-draw pass so the view has measured width and height
        // for the resized URL; the listener removes itself first so it runs once per bind, and
        // returning true lets the draw go ahead.
        if (image != null && !TextUtils.isEmpty(image.url)) {
            ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width =  holder.imageView.getMeasuredWidth();
                    int height = holder.imageView.getMeasuredHeight();
                    Picasso.with(context)
                            .load(ImageUtils.GetResizedImageUrl(image, width, height))
                            .centerCrop()
                            .fit()
                            .into(holder.imageView);
                    return true;
                }
            });
        } else {
            // Clears the picture so a recycled holder does not keep the previous show's image.
            holder.imageView.setImageDrawable(null);
        }

        if (show.channel != null && !TextUtils.isEmpty(show.channel.bugURL)) {
            holder.channelImageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(show.channel.bugURL).fit().centerInside().into(holder.channelImageView);
        } else {
            holder.channelImageView.setVisibility(View.GONE);
        }

        // These click handlers call the listener directly, so setListener must be called before
        // items can be tapped.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowSelected(show, position);
            }
        });

        holder.shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowShare(show, position);
            }
        });

        if(AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW)){
            holder.favouritesTextView.setVisibility(View.VISIBLE);
            holder.favouritesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowFavourites(show, position);
                }
            });
        } else {
            holder.favouritesTextView.setVisibility(View.GONE);
        }

        holder.ratingBar.setRating(show.rating);

        // Episode rows are rebuilt on every bind: old rows are removed first so a recycled holder
        // does not stack rows from earlier shows.
        if(show.episodes == null || show.episodes.size() == 0) {
            holder.episodesContainer.setVisibility(View.GONE);
        } else {
            holder.episodesContainer.setVisibility(View.VISIBLE);
            holder.episodesContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < show.episodes.size(); i++) {
                final Episode episode = show.episodes.get(i);
                final int positionEpisode = i;
                // Inflated with the container as parent but not attached, so layout params
                // resolve; the row is added at the end of the loop.
                RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.last_chance_episode_row, holder.episodesContainer, false);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEpisodePlay(episode, positionEpisode, position);
                    }
                });
                ImageView shareImageView = (ImageView) row.findViewById(R.id.shareTextView);
                // On tablets each row shows a share control; on phones it is hidden and its click
                // handler dropped.
                if(isTablet) {
                    shareImageView.setVisibility(View.VISIBLE);
                    shareImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onEpisodeShare(episode, positionEpisode, position);
                        }
                    });
                } else {
                    shareImageView.setVisibility(View.GONE);
                    shareImageView.setOnClickListener(null);
                }
                final ImageView playImageView = (ImageView) row.findViewById(R.id.playImageView);
                TextViewCustom titleTextView = (TextViewCustom) row.findViewById(R.id.titleTextView);
                titleTextView.setTText(episode.title);
                TextViewCustom subtitleTextView = (TextViewCustom) row.findViewById(R.id.subtitleTextView);
                subtitleTextView.setTText(TranslationManager.getTString(R.string.episode_season_number, episode.seasonNumber, episode.number));
                TextViewCustom durationTextView = (TextViewCustom) row.findViewById(R.id.durationTextView);
                if(isTablet) {
                    // Duration is divided by 60 and rounded up, so 2700 gives 45 and 2710 gives
                    // 46.
                    durationTextView.setTText(TranslationManager.getTString(R.string.video_player_duration, (int) Math.ceil(episode.duration / 60.0)));
                } else {
                    durationTextView.setVisibility(View.GONE);
                }
                TextViewCustom expireTodayTextView = (TextViewCustom) row.findViewById(R.id.expireTodayTextView);
                int expiresInDays = TimeUtils.getDaysFromNow(episode.expireDate);
                String expiresIn;
                // No expiry date gives an empty label; zero days uses the same title as the today
                // header; anything else uses a one/many quantity string with the day count.
                if(TextUtils.isEmpty(episode.expireDate)) {
                    expiresIn = "";
                } else if(expiresInDays == 0){
                    expiresIn = TranslationManager.getTString(R.string.expire_shows_title);
                } else {
                    expiresIn = TranslationManager.getTQuantityString(R.string.episode_expire_count_one, R.string.episode_expire_count_multiple, expiresInDays);
                }
                expireTodayTextView.setTText(expiresIn);
                holder.episodesContainer.addView(row);
            }
        }
    }

    /**
     * Binds a SpecialViewHolder: section label, title, HTML description, a device-dependent image
     * with an overlay, and listener hooks for select, share and favourites.
     */
    private void setupSpecial(RecyclerView.ViewHolder tempHolder, int position) {
        final SpecialDetails special = (SpecialDetails) getItem(position);
        final SpecialViewHolder holder = (SpecialViewHolder) tempHolder;

        holder.sectionTextView.setTText("|  " + TranslationManager.getTString(R.string.natgeo_specials)+"  |");
        holder.titleTextView.setTText(special.title);
        holder.descriptionTextView.setTText(Html.fromHtml(special.description));

        // getImageSpecial may return null or an image without a URL, so both cases are checked
        // before loading.
        final FICBaseImage image = getImageSpecial(special);
        if(image != null && !TextUtils.isEmpty(image.url)){
            ViewTreeObserver vto = holder.imageView.getViewTreeObserver();

            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width =  holder.imageView.getMeasuredWidth();
                    int height = holder.imageView.getMeasuredHeight();
                    // The overlay ratio is stored as a float dimension resource and read with
                    // getValue, then applied before the overlay drawable is loaded into the view.
                    TypedValue outValue = new TypedValue();
                    context.getResources().getValue(R.dimen.ngp_last_chance_special_image_ratio, outValue, true);
                    holder.imageOverlay.setRatio(outValue.getFloat());
                    Picasso.with(context)
                            .load(ImageUtils.GetResizedImageUrl(image, width, height))
                            .centerCrop()
                            .fit()
                            .into(holder.imageView);
                    Picasso.with(context)
                            .load(R.drawable.img_promo_overlay)
                            .fit()
                            .into(holder.imageOverlay);
                    return true;
                }
            });
        }
        else {
            holder.imageView.setImageDrawable(null);
        }

        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpecialSelected(special, position);
            }
        });

        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpecialShare(special, position);
            }
        });

        // The favourites control is shown and wired only when AppSettings allows adding this
        // special.
        if(AppSettings.canAddToFavorites(special.id, AppConstants.ProfileItemType.SPECIAL)){
            holder.favouritesImageView.setVisibility(View.VISIBLE);
            holder.favouritesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSpecialFavourites(special, position);
                }
            });
        }
        else {
            holder.favouritesImageView.setVisibility(View.GONE);
        }


    }

    /**
     * Tablets prefer the slider image and fall back to the promo image; phones prefer the promo
     * image and fall back to the slider image. The fallback is taken without checking it, and null
     * is returned when the special has no images.
     */
    public FICBaseImage getImageSpecial(SpecialDetails special){
        FICBaseImage image = null;
        if(isTablet){
            if(special.images != null){
                if(special.images.slider_default != null && !TextUtils.isEmpty(special.images.slider_default.url)){
                    image = special.images.slider_default;
                }
                else{
                    image = special.images.promo_default;
                }
            }

        }
        else{
            if(special.images != null){
                if(special.images.promo_default != null && !TextUtils.isEmpty(special.images.promo_default.url)){
                    image = special.images.promo_default;
                }
                else{
                    image = special.images.slider_default;
                }
            }
        }

        return image;
    }

    /**
     * Week shows are drawn by a ShowCard, which fills itself from the Show; unlike the other setup
     * methods, the click handler skips a missing listener.
     */
    private void setupShowWeek(RecyclerView.ViewHolder tempHolder, final int position) {
        final Show item = (Show) getItem(position);
        final ShowWeekViewHolder holder = (ShowWeekViewHolder) tempHolder;
        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onShowSelected(item, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dimensions are truncated to whole pixels by the int casts.
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        int paddingS = (int) context.getResources().getDimension(R.dimen.ngp_margin_s);
        int paddingM = (int) context.getResources().getDimension(R.dimen.ngp_margin_m);
        switch (viewType){
            case VIEW_TYPE_SHOW_ITEM:
                holder = new ShowViewHolder(inflater.inflate(R.layout.last_chance_show, parent, false));
                break;
            case VIEW_TYPE_SPECIAL_ITEM:
                holder = new SpecialViewHolder(inflater.inflate(R.layout.last_chance_special, parent, false));
                break;
            // Headers are built in code rather than inflated: the today header is white text on
            // dark gray, the week header darker gray text on white with a smaller bottom padding.
            case VIEW_TYPE_TODAY_HEADER:
                TextViewCustom dividerToday = new TextViewCustom(context);
                dividerToday.setTText(TranslationManager.getTString(R.string.expire_shows_title));
                dividerToday.setTextColor(context.getResources().getColor(R.color.ngp_white));
                dividerToday.setFont(AppConstants.TextViewCustomFontStyle.NEUE_HAAS_55.getValue());
                dividerToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ngp_font_size_l));
                dividerToday.setPadding(paddingS, paddingM, paddingS, paddingM);
                dividerToday.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                dividerToday.setBackgroundColor(context.getResources().getColor(R.color.ngp_darkish_gray));
                holder = new DividerViewHolder(dividerToday);
                break;
            case VIEW_TYPE_THIS_WEEK_HEADER:
                TextViewCustom dividerWeek = new TextViewCustom(context);
                dividerWeek.setTText(TranslationManager.getTString(R.string.expire_week_title));
                dividerWeek.setTextColor(context.getResources().getColor(R.color.ngp_darker_gray));
                dividerWeek.setFont(AppConstants.TextViewCustomFontStyle.NEUE_HAAS_55.getValue());
                dividerWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ngp_font_size_l));
                dividerWeek.setPadding(paddingS, paddingM, paddingS, paddingS);
                dividerWeek.setBackgroundColor(context.getResources().getColor(R.color.ngp_white));
                dividerWeek.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                holder = new DividerViewHolder(dividerWeek);
                break;
            case VIEW_TYPE_THIS_WEEK_ITEM:
                ShowCard showCard = new ShowCard(context, AppConstants.CardType.PORTRAIT);
                showCard.setPadding(paddingS, paddingS, paddingS, paddingS);
                showCard.setBackgroundColor(context.getResources().getColor(R.color.ngp_white));
                holder = new ShowWeekViewHolder(showCard);
                break;
            // Filler cells, and any other type, get a plain white view with no content.
            default:
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(R.color.ngp_white));
                holder = new DummyViewHolder(view);
        }
        return holder;
    }

    /**
     * Exposes the header view as a TextViewCustom; the field hides the base class's itemView of
     * the same name.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom itemView;

        public DividerViewHolder(View view){
            super(view);
            itemView = (TextViewCustom)view;
        }
    }

    public static class DummyViewHolder extends RecyclerView.ViewHolder {
        public DummyViewHolder(View view){
            super(view);
        }
    }

    /**
     * Keeps the root view typed as ShowCard for setupShowWeek; the field hides the base class's
     * itemView.
     */
    public static class ShowWeekViewHolder extends RecyclerView.ViewHolder {

        public ShowCard itemView;

        public ShowWeekViewHolder(View view){
            super(view);
            itemView = (ShowCard)view;
        }
    }

    /**
     * Caches the view lookups for the show layout so setupShow does not search the tree on every
     * bind.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {

        public View contentContainer;
        public ImageView channelImageView;
        public ImageView imageView;
        public TextViewCustom legendTextView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        public TextViewCustom favouritesTextView;
        public TextViewCustom shareTextView;
        public RatingBar ratingBar;
        public LinearLayout episodesContainer;

        public ShowViewHolder(View view){
            super(view);
            contentContainer = view.findViewById(R.id.contentContainer);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            channelImageView = (ImageView) view.findViewById(R.id.channelImageView);
            titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            legendTextView = (TextViewCustom) view.findViewById(R.id.legendTextView);
            descriptionTextView = (TextViewCustom) view.findViewById(R.id.descriptionTextView);
            favouritesTextView = (TextViewCustom) view.findViewById(R.id.favouritesTextView);
            shareTextView = (TextViewCustom) view.findViewById(R.id.shareTextView);
            ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
            episodesContainer = (LinearLayout)view.findViewById(R.id.episodesContainer);
        }
    }

    /**
     * Caches the view lookups for the special layout; the favourites and share fields are
     * TextViewCustom views despite their names, found by the favouritesTextView and shareTextView
     * ids.
     */
    public static class SpecialViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout contentContainer;
        public ImageView imageView;
        public AspectRatioImageView imageOverlay;
        public TextViewCustom sectionTextView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        public TextViewCustom expireTodayTextView;
        public TextViewCustom favouritesImageView;
        public TextViewCustom shareImageView;

        public SpecialViewHolder(View view){
            super(view);
            contentContainer = (RelativeLayout)view.findViewById(R.id.contentContainer);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            imageOverlay = (AspectRatioImageView)view.findViewById(R.id.imageOverlay);
            sectionTextView = (TextViewCustom) view.findViewById(R.id.specialsTextView);
            titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            descriptionTextView = (TextViewCustom) view.findViewById(R.id.descriptionTextView);
            expireTodayTextView = (TextViewCustom) view.findViewById(R.id.expireTodayTextView);
            favouritesImageView = (TextViewCustom) view.findViewById(R.id.favouritesTextView);
            shareImageView = (TextViewCustom) view.findViewById(R.id.shareTextView);
        }
    }

}
