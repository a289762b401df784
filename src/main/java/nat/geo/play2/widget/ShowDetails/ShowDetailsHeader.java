/*
 * Fills in the top block of a show page in one setDetails pass: title, a year, season and rating
 * legend, description, hero image, channel logo, share, info and favourite buttons, and a star
 * rating. On tablets it also shows an episode card chosen by checkEpisodes, either an episode with
 * saved watch progress or the last episode of the last season. The stars show the current
 * profile's own rating when one is found and the show's average otherwise, and are editable only
 * when AppSettings allows rating this show. Click handlers read listener at tap time.
 */
package nat.geo.play2.widget.ShowDetails;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ShowDetailsContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.EpisodeCard;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowDetailsHeader extends RelativeLayout
{
    private Context context;
    private ShowDetailsContentSelected listener;

    private ImageView imageView;
    private ImageView imageOverlay;
    private ImageView channelImageView;
    private TextViewCustom legendTextView;
    private TextViewCustom titleTextView;
    private TextViewCustom descriptionTextView;

    private TextViewCustom favouritesImageView;
    /**
     * Looked up only on phones, so it stays null on tablets; its use below is guarded by
     * !isTablet.
     */
    private TextViewCustom infoImageView;
    private TextViewCustom shareImageView;
    public RatingBar ratingBar;
    private TextViewCustom ratingTextView;

    private ShowDetails show;
    /**
     * Set by checkEpisodes; continueWatching tells whether it was picked for saved watch progress
     * or as the newest available episode.
     */
    private Episode episode;
    private boolean continueWatching;

    private LinearLayout titleContainer;
    private EpisodeCard episodeCard;
    private TextViewCustom episodeTextView;

    private boolean isTablet;

    public ShowDetailsHeader(Context context)
    {
        this(context, null);
    }

    public ShowDetailsHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.context = context;
        if (!isInEditMode())
        {
            setup();
        }
    }

    public void setup()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_show_details_header, this);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageOverlay = (ImageView) findViewById(R.id.imageOverlay);
        channelImageView = (ImageView) findViewById(R.id.channelImageView);

        legendTextView = (TextViewCustom) findViewById(R.id.legendTextView);
        titleTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        descriptionTextView = (TextViewCustom) findViewById(R.id.descriptionTextView);
        ratingTextView = (TextViewCustom) findViewById(R.id.ratingTextView);
        favouritesImageView = (TextViewCustom) findViewById(R.id.favouritesTextView);
        if (!isTablet)
        {
            infoImageView = (TextViewCustom) findViewById(R.id.infoImageView);
        }
        shareImageView = (TextViewCustom) findViewById(R.id.shareTextView);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        episodeTextView = (TextViewCustom) findViewById(R.id.episodeTextView);
        episodeCard = (EpisodeCard) findViewById(R.id.episodeCard);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
    }

    public void setListener(ShowDetailsContentSelected listener)
    {
        this.listener = listener;
    }

    public void setDetails(final ShowDetails showDetails)
    {
        show = showDetails;

        // Must run first: it sets episode and continueWatching, which the tablet branch reads.
        checkEpisodes(showDetails);

        // Produces "|  year  |  seasons  |  pgRating  |", the middle part taking the singular or
        // plural string from seasonsAvailableCount.
        legendTextView.setTText("|  " + show.year + "  |  " + TranslationManager.getTQuantityString(R.string.season_singular, R.string.season_plural, show.seasonsAvailableCount) + "  |  "
            + show.pgRating + "  |");
        titleTextView.setTText(show.title);
        // Tablets get the full description and phones the short one; either is parsed as HTML, so
        // tags in it are rendered.
        descriptionTextView.setTText(Html.fromHtml(isTablet ? show.description : show.descriptionShort));

        if(isTablet)
        {
            // With a chosen episode the card shows it under a continue-watching or latest-episode
            // heading; without one the heading container and card are both hidden.
            if(episode != null)
            {
                episodeCard.setDetails(episode);

                episodeTextView.setTText(continueWatching ? TranslationManager.getTString(R.string.profile_activity_cw_tab) : TranslationManager.getTString(R.string.latest_episode));
            }
            else
            {
                titleContainer.setVisibility(GONE);
                episodeCard.setVisibility(GONE);
            }
        }

        final FICBaseImage image = getImage();

        if (image == null || TextUtils.isEmpty(image.url))
        {
            imageView.setImageDrawable(null);
        }
        else
        {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // Removing the listener first makes the loads run once, after the view has
                    // been measured.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    Picasso.with(context).load(ImageUtils.GetResizedImageUrl(image, width, height)).centerCrop().fit().into(imageView);
                    // The overlay is loaded in the same pass and fitted to its own view.
                    Picasso.with(context).load(R.drawable.img_promo_overlay).fit().into(imageOverlay);

                    return true;
                }
            });
        }

        // A missing channel or empty bug URL hides the logo instead of leaving blank space.
        if (show.channel == null || TextUtils.isEmpty(show.channel.bugURL))
        {
            channelImageView.setVisibility(GONE);
        }
        else
        {
            channelImageView.setVisibility(VISIBLE);
            Picasso.with(context).load(show.channel.bugURL).fit().centerInside().into(channelImageView);
        }

        // Action Buttons
        shareImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // listener is read at tap time, so setListener may come after setDetails but must
                // come before a tap.
                listener.onShowShare();
            }
        });

        // Action Buttons
        if (!isTablet)
        {
            infoImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onShowInfo();
                }
            });
        }

        // The favourite button appears only when AppSettings allows adding this show; otherwise
        // GONE removes its space.
        if (AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW))
        {
            favouritesImageView.setVisibility(VISIBLE);
            favouritesImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onShowFavourites();
                }
            });
        }
        else
        {
            favouritesImageView.setVisibility(GONE);
        }

        // Rating; -2 means the user has not rated this show
        show.userRating = -2.0F;
        // With no current profile or no ratings list the marker value stays, so the average is
        // shown.
        if (AppManager.getCurrentProfile() != null)
        {
            if (AppManager.getCurrentProfile().getProfileActivity().ratings != null)
            {
                for (ProfileActivity.Rating rating : AppManager.getCurrentProfile().getProfileActivity().ratings)
                {
                    // There is no break, so if several ratings for this show are listed the last
                    // one wins.
                    if (rating.modelId == show.id)
                    {
                        show.userRating = rating.ratingResourceValue;
                    }
                }
            }
        }

        // With an average of 3.5 and no own rating the bar shows 3.5; an own rating of 4 shows 4.
        if (show.userRating == -2.0F)
            ratingBar.setRating(show.rating);
        else
            ratingBar.setRating(show.userRating);

        if (AppSettings.canAddRating(show.id))
        {
            ratingBar.setIsIndicator(false);
            // Clears the hint touch handler that an earlier call may have set while rating was not
            // allowed.
            ratingBar.setOnTouchListener(null);
            ratingTextView.setVisibility(VISIBLE);

            // The text invites a first rating, or thanks the user when a rating already exists.
            if (show.userRating == -2.0F)
                ratingTextView.setTText(R.string.tap_to_rate);
            else
                ratingTextView.setTText(R.string.thanks_for_your_rate);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    // Rating changes made from code also reach this listener with fromUser false;
                    // only changes by the user are stored in the profile.
                    if (fromUser)
                    {
                        AppManager.getCurrentProfile().addRating(show.id, rating);
                    }
                }
            });
        }
        else
        {
            ratingBar.setIsIndicator(true);

            // A profile exists but rating is not allowed: any touch shows the verify-e-mail hint.
            // Returning false lets the bar handle the touch as usual.
            if (AppManager.getCurrentProfile() != null)
            {
                ratingBar.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        ratingTextView.setVisibility(VISIBLE);
                        ratingTextView.setTText(R.string.create_profile_to_rate);
                        return false;
                    }
                });
            }

            // Removes any saving listener left from an earlier call, so nothing is stored while
            // rating is not allowed.
            ratingBar.setOnRatingBarChangeListener(null);
        }
    }

    /**
     * Seasons and episodes are scanned from last to first, and within a season the last episode
     * with non-zero CW seconds is taken. Once one is found the loop still goes on, so an earlier
     * season with such an episode replaces it and the lowest-index one wins. If a season has none
     * and nothing was found yet, the last episode of the last season is taken when available: with
     * two seasons and nothing watched in season 2, its last available episode is picked at once
     * and season 1 is never checked.
     */
    private void checkEpisodes(ShowDetails showDetails)
    {
        episode = null;
        continueWatching = false;
        if( showDetails.seasons == null || showDetails.seasons.size() == 0)
        {
            return;
        }

        int seasonsSize = showDetails.seasons.size();
        // Episode count of the last season, used only by the fallback; if that season is empty the
        // fallback never applies.
        int episodesSize = showDetails.seasons.get(seasonsSize- 1).episodes.size();

        for (int i = seasonsSize; i > 0; i-- )
        {
            int seasonEpisodesSize = showDetails.seasons.get(i- 1).episodes.size();
            for (int j = seasonEpisodesSize; j > 0; j--)
            {
                if(showDetails.seasons.get(i- 1).episodes.get(j- 1).getCWSeconds() != 0)
                {
                    continueWatching = true;
                    episode = showDetails.seasons.get(i- 1).episodes.get(j- 1);
                    break;
                }
            }
            if(episode != null)
            {
                continue;
            }
            else
            {
                if(episodesSize > 0 && showDetails.seasons.get(seasonsSize- 1).episodes.get(episodesSize- 1).isAvailable())
                {
                    continueWatching = false;
                    episode = showDetails.seasons.get(seasonsSize- 1).episodes.get(episodesSize- 1);
                    break;
                }
            }
        }
    }

    /**
     * Tablets prefer slider art and fall back to promo art, phones the reverse; the fallback is
     * returned even if null or without a URL, so callers check both, and null images gives null.
     */
    public FICBaseImage getImage()
    {
        FICBaseImage image = null;
        if (isTablet)
        {
            if (show.images != null)
                if (show.images.slider_default != null && !TextUtils.isEmpty(show.images.slider_default.url))
                    image = show.images.slider_default;
                else
                    image = show.images.promo_default;
        }
        else
        {
            if (show.images != null)
                if (show.images.promo_default != null && !TextUtils.isEmpty(show.images.promo_default.url))
                    image = show.images.promo_default;
                else
                    image = show.images.slider_default;
        }

        return image;
    }
}
