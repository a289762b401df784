/*
 * Renders an episode as an extended card with thumbnail, title, description, season/episode
 * legend, content rating, duration in minutes, star rating and a continue-watching bar. Every card
 * type inflates the same layout; the type only feeds the image-ratio lookup. setup caches the
 * views and must run before setDetails. setDetails fills each view through a private helper, and
 * the helpers skip optional views the layout lacks. setNextEpisodeText sets one more label
 * independently of setDetails.
 */
package nat.geo.play2.widget.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.util.AppConstants.CardType;
import nat.geo.play2.util.AppConstants.ShowVerification;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ExtendedEpisodeCard extends RelativeLayout
{
    /**
     * Read from the isTablet boolean resource in both constructors.
     */
    private boolean isTablet;

    /**
     * Set by setDetails to the episode being shown.
     */
    private Episode episode;
// ------------------------------------------->
// Views
// ------------------------------------------->

    private AspectRatioImageView imageView;
    private ImageView channelImageView;
    private TextViewCustom nextEpisodeTextView;
    private TextViewCustom titleTextView;
    private TextViewCustom descriptionTextView;
    private TextViewCustom legendTextView;
    private TextViewCustom durationTextView;
    private TextViewCustom pgRatingTextView;
    private RatingBar ratingBar;
    private ProgressBar cwProgressbar;

    private CardType cardType;

    /**
     * Does not call setup; setup is required before setDetails.
     */
    public ExtendedEpisodeCard(Context context)
    {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    public ExtendedEpisodeCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // Index 0 of CardModule is read as the card type, defaulting to LANDSCAPE; preview mode
        // skips inflation, while the typed array is recycled in both cases.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);

        if (!isInEditMode())
        {
            int cardType = arr.getInt(0, CardType.LANDSCAPE.getValue());
            setup(CardType.fromInteger(cardType));
        }

        arr.recycle();
    }

// ------------------------------------------->
// API(s)
// ------------------------------------------->

    public void setup(CardType cardType)
    {
        this.cardType = cardType;
        // The layout does not depend on cardType; each call attaches another copy, so call it
        // once.
        LayoutInflater.from(getContext()).inflate(R.layout.cards_episode_extended, this);

        // imageView, titleTextView, descriptionTextView and ratingBar are used without null
        // checks, so the layout must contain them.
        imageView = findViewById(R.id.imageView);
        imageView.setRatio(getRatioForCellType(cardType));
        nextEpisodeTextView = findViewById(R.id.nextEpisodeTextView);
        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        legendTextView = findViewById(R.id.legendTextView);
        channelImageView = findViewById(R.id.channelImageView);
        pgRatingTextView = findViewById(R.id.pgRatingTextView);
        durationTextView = findViewById(R.id.durationTextView);
        ratingBar = findViewById(R.id.ratingBarView);
        cwProgressbar = findViewById(R.id.cwProgressbar);
    }

    public void setDetails(Episode episode)
    {
        this.episode = episode;

        setImage(episode.thumbnail);

        // An empty title or description leaves the previous text rather than clearing it.
        setTitle(episode.title);
        setDescription(episode.description);

        setChannelLogo(episode.channel);

        // Season and episode number are formatted through the episode_season_number string for
        // every card type, without zero padding.
        String seasonEpisode = TranslationManager.getTString(
                R.string.episode_season_number,
                episode.seasonNumber,
                episode.number);

        setLegend(seasonEpisode);
        setPgRating(episode.pgRating);
        setDuration(episode.duration);
        // episode.rating is cast to float for the star bar.
        ratingBar.setRating((float) episode.rating);

        // Not-allowed episodes are dimmed to 20% opacity and disabled; the else branch restores
        // full opacity and input for a reused card.
        if (episode.isAllowed != ShowVerification.YES)
        {
            setAlpha(.2f);
            setClickable(false);
            setEnabled(false);
        }
        else
        {
            setAlpha(1f);
            setClickable(true);
            setEnabled(true);
        }

        // Null in layouts without a continue-watching bar.
        if (cwProgressbar != null)
        {
            int cwSeconds = episode.getCWSeconds();
            // Seconds are scaled by 1000 on both max and progress; e.g. 300 watched of a
            // 1200-second episode fills a quarter of the bar. A zero or negative position hides
            // the bar.
            if (cwSeconds > 0)
            {
                cwProgressbar.setMax(episode.duration * 1000);
                cwProgressbar.setProgress(cwSeconds * 1000);
                cwProgressbar.setVisibility(View.VISIBLE);
            }
            else
                cwProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Touches only nextEpisodeTextView, so it can be called before or after setDetails; no-op when
     * the layout lacks that view.
     */
    public void setNextEpisodeText(String nextEpisodeTxt)
    {
        if (nextEpisodeTextView != null)
        {
            // An empty text hides the view; a later non-empty text shows it again.
            if (!TextUtils.isEmpty(nextEpisodeTxt))
            {
                nextEpisodeTextView.setTText(nextEpisodeTxt);
                nextEpisodeTextView.setVisibility(View.VISIBLE);
            }
            else
                nextEpisodeTextView.setVisibility(View.GONE);
        }
    }

// ------------------------------------------->
// Private API(s)
// ------------------------------------------->

    private void setImage(FICBaseImage image)
    {
        // With no URL only the drawable is cleared; this card has no spinner to hide.
        if (image == null || TextUtils.isEmpty(image.url))
        {
            imageView.setImageDrawable(null);
        }
        else
        {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // Deferred to the next pre-draw so the measured size can be passed to
            // ImageUtils.GetResizedImageUrl; the listener removes itself first, so each setImage
            // call loads once, and returning true lets the draw continue.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    Picasso.with(getContext())
                            .load(ImageUtils.GetResizedImageUrl(image, width, height))
                            .centerCrop()
                            .fit()
                            .into(imageView);

                    return true;
                }
            });
        }
    }

    private void setChannelLogo(Channel channel)
    {
        if (channelImageView != null)
        {
            // A missing channel or empty bugURL hides the logo; otherwise it is shown and loaded
            // to fit inside the view.
            if (channel == null || TextUtils.isEmpty(channel.bugURL))
                channelImageView.setVisibility(View.GONE);
            else
            {
                channelImageView.setVisibility(View.VISIBLE);

                Picasso.with(getContext())
                        .load(channel.bugURL)
                        .fit()
                        .centerInside()
                        .into(channelImageView);
            }
        }
    }

    private void setTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
            titleTextView.setTText(title);
    }

    private void setDescription(String description)
    {
        if (!TextUtils.isEmpty(description))
            descriptionTextView.setTText(description);
    }

    private void setLegend(String legend)
    {
        if (legendTextView != null)
        {
            // Zero height plus INVISIBLE collapses the legend; the MAX_VALUE height limit undoes
            // that on the next non-empty legend.
            if (!TextUtils.isEmpty(legend))
            {
                legendTextView.setTText(legend);
                legendTextView.setVisibility(View.VISIBLE);
                legendTextView.setMaxHeight(Integer.MAX_VALUE);
            }
            else
            {
                legendTextView.setVisibility(View.INVISIBLE);
                legendTextView.setHeight(0);
            }
        }
    }

    private void setPgRating(String pgRating)
    {
        if (pgRatingTextView != null)
        {
            // An empty rating hides the label.
            if (!TextUtils.isEmpty(pgRating))
            {
                pgRatingTextView.setVisibility(View.VISIBLE);
                pgRatingTextView.setTText(pgRating);
            }
            else
                pgRatingTextView.setVisibility(View.GONE);
        }
    }

    private void setDuration(int duration)
    {
        if (durationTextView != null)
        {
            // Durations of 0 and -2 hide the label. Dividing by 60.0 keeps the fraction so ceil
            // can round up: e.g. 150 gives ceil(2.5) = 3, while 120 gives exactly 2.
            if (duration == 0 || duration == -2)
                durationTextView.setVisibility(View.GONE);
            else
            {
                // Seconds, shown rounded up to whole minutes
                String durationTxt = TranslationManager.getTString(
                        R.string.video_player_duration,
                        (int) Math.ceil(duration / 60.0));

                durationTextView.setVisibility(View.VISIBLE);
                durationTextView.setTText(durationTxt);
            }
        }
    }

    public float getRatioForCellType(CardType cardType)
    {
        float ratio;

        TypedValue outValue = new TypedValue();

        // Every card type reaches the default branch and reads the promo ratio.
        switch (cardType)
        {
            case EPISODE_HOME:
            default:
                getContext().getResources().getValue(
                        R.dimen.ngp_image_ratio_promo,
                        outValue,
                        true);
                break;
        }

        // getFloat reads the raw stored value, so the ratio resource must be declared as a float
        // item.
        ratio = outValue.getFloat();

        return ratio;
    }
}
