/*
 * Renders one episode as a card whose layout, title text and legend format depend on a CardType
 * chosen at construction or passed to setup. setup inflates the layout into the card and caches
 * the child views. Some of those views exist only in certain layouts, so they are null-checked
 * before use. setDetails then fills the views from an Episode, handing the image, channel logo,
 * title and legend to private helpers. setup must run before setDetails, since setDetails reads
 * the cached views and the stored card type.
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
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.util.AppConstants.CardType;
import nat.geo.play2.util.AppConstants.ShowVerification;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TextFormatUtils;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class EpisodeCard extends RelativeLayout
{
    /**
     * Read from the isTablet boolean resource in every constructor; setLegend uses it to choose
     * where the expiry label goes.
     */
    private boolean isTablet;

    /**
     * The episode last passed to setDetails; setLegend reads its isOneOf and title fields, so it
     * is assigned before the legend is built.
     */
    private Episode episode;
// ------------------------------------------->
// Views
// ------------------------------------------->

    private AspectRatioImageView imageView;
    private ProgressBar progressBar;
    private ImageView channelImageView;
    private TextViewCustom titleTextView;
    private TextViewCustom expireTextView;
    private TextViewCustom legendTextView;
    private ProgressBar cwProgressbar;
    private ImageView deleteButton;

    /**
     * Stored by setup and consulted by setDetails, setTitle and setLegend to pick text formats.
     */
    private CardType cardType;

    /**
     * Does not call setup, so the caller must call setup before setDetails.
     */
    public EpisodeCard(Context context)
    {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    public EpisodeCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // Index 0 of the CardModule styleable is read as the card type, defaulting to LANDSCAPE.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);

        // In layout-editor preview mode no layout is inflated.
        if (!isInEditMode())
        {
            int cardType = arr.getInt(0, CardType.LANDSCAPE.getValue());
            setup(CardType.fromInteger(cardType));

            arr.recycle();
        }
    }

    public EpisodeCard(Context context, CardType cardType)
    {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

// ------------------------------------------->
// API(s)
// ------------------------------------------->

    public void setup(CardType cardType)
    {
        // Call once per card: each call inflates and attaches another copy of the layout into this
        // view.
        this.cardType = cardType;
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(this.cardType), this);

        // imageView, progressBar and titleTextView are used without null checks, so every episode
        // layout must contain them; the other views may be absent and are checked before use.
        imageView = findViewById(R.id.imageView);
        imageView.setRatio(getRatioForCellType(cardType));
        progressBar = findViewById(R.id.progressBar);
        titleTextView = findViewById(R.id.titleTextView);
        expireTextView = findViewById(R.id.expireTextView);
        legendTextView = findViewById(R.id.legendTextView);
        channelImageView = findViewById(R.id.channelImageView);
        cwProgressbar = findViewById(R.id.cwProgressbar);
        deleteButton = findViewById(R.id.deleteButton);

        // The delete control starts hidden until enableDelete shows it.
        if (deleteButton != null)
            deleteButton.setVisibility(GONE);
    }

    public void setDetails(Episode episode)
    {
        this.episode = episode;

        setImage(episode.thumbnail);

        // On the home card a regular episode is titled by its show name, while a one-off uses its
        // own title; all other card types use the episode title.
        if (this.cardType == CardType.EPISODE_HOME && !episode.isOneOf)
            setTitle(episode.showTitle);
        else
            setTitle(episode.title);

        String expiresIn;
        // Computed even when expireDate is empty, but only read in the else branch below.
        int expiresInDays = TimeUtils.getDaysFromNow(episode.expireDate);

        // Show-details cards and episodes without an expiry date get an empty expiry label.
        if (TextUtils.isEmpty(episode.expireDate) || this.cardType == CardType.EPISODE_SHOW_DETAILS)
            expiresIn = "";
        else
        {
            // Zero days selects a fixed expiry string; any other count picks the singular or
            // plural string for that count.
            if (expiresInDays == 0)
                expiresIn = TranslationManager.getTString(R.string.expire_shows_title);
            else
                expiresIn = TranslationManager.getTQuantityString(
                        R.string.episode_expire_count_one,
                        R.string.episode_expire_count_multiple,
                        expiresInDays);
        }

        setChannelLogo(episode.channel);

        String seasonEpisode = TranslationManager.getTString(
                R.string.episode_season_number,
                episode.seasonNumber,
                episode.number);

        // The home card switches to the short season/episode format and zero-pads both numbers
        // below 10; e.g. season "3" and episode 7 become "03" and "07", while 12 stays 12.
        if (this.cardType == CardType.EPISODE_HOME &&
                !TextUtils.isEmpty(episode.seasonNumber))
        {
            // Integer.valueOf throws NumberFormatException if seasonNumber is not a decimal
            // integer.
            int seasonNumber = Integer.valueOf(episode.seasonNumber);

            seasonEpisode = TranslationManager.getTString(
                    R.string.episode_season_number_short,
                    seasonNumber < 10 ? "0" + seasonNumber : seasonNumber,
                    episode.number < 10 ? "0" + episode.number : episode.number);
        }

        setLegend(seasonEpisode, expiresIn);

        // Anything other than YES dims the card to 20% opacity and makes it non-clickable and
        // disabled; the else branch restores both, which matters when a card is reused for another
        // episode.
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

        // Only layouts with a continue-watching bar have this view.
        if (cwProgressbar != null)
        {
            int cwSeconds = episode.getCWSeconds();
            // Duration and watched position are both seconds, scaled by 1000 into bar units; e.g.
            // 600 of 1800 seconds gives progress 600000 of max 1800000, a third of the bar. A
            // position of 0 or less hides the bar.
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

// ------------------------------------------->
// Private API(s)
// ------------------------------------------->

    private void setImage(FICBaseImage image)
    {
        // With no URL, any pending Picasso load into this view is cancelled so an earlier request
        // cannot fill it later, and the spinner and old image are cleared.
        if (image == null || TextUtils.isEmpty(image.url))
        {
            Picasso.with(getContext()).cancelRequest(imageView);
            progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
        }
        else
        {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // Loading waits for the next pre-draw so the view has a measured size for
            // ImageUtils.GetResizedImageUrl; the listener removes itself first, so it fires once
            // per setImage call.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    // The spinner stays visible until Picasso reports success or failure through
                    // the callback.
                    progressBar.setVisibility(View.VISIBLE);

                    Picasso.with(getContext())
                            .load(ImageUtils.GetResizedImageUrl(image, width, height))
                            .centerCrop()
                            .fit()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });

                    // Returning true lets the pending draw go ahead.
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
            // scaled to fit inside the view.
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
        // An empty title leaves the previous text in place rather than clearing it.
        if (this.cardType != CardType.EPISODE_HOME)
        {
            if (!TextUtils.isEmpty(title))
                titleTextView.setTText(title);
        }
        else
        {
            if (!TextUtils.isEmpty(title))
            {
                // Home cards wrap the title in bar separators, e.g. "X" becomes "|  X  |  ".
                titleTextView.setTText("|  " + title + "  |  ");
            }
        }
    }

    private void setLegend(String legend, String daysLeft)
    {
        // Does nothing when the layout has neither text view.
        if (legendTextView != null || expireTextView != null)
        {
            if (legendTextView != null)
            {
                if (!TextUtils.isEmpty(legend))
                {
                    legendTextView.setVisibility(View.VISIBLE);
                    // Lifts the zero height set by an earlier call with an empty legend.
                    legendTextView.setMaxHeight(Integer.MAX_VALUE);
                    legendTextView.setTText("|  " + legend + "  |  ");

                    // The suffix is handed to TextFormatUtils.forceCasingAppend with the legend
                    // view; for legend "L" and days "D" the base text "|  L  |  " is followed by
                    // "D  |" on tablets and by "\n|  D  |" on phones. Continue-watching cards
                    // never get this suffix.
                    if (!TextUtils.isEmpty(daysLeft) && this.cardType != CardType.EPISODE_CONTINUE_WATCHING)
                    {
                        // Phones put the expiry label on its own line
                        String text = isTablet ? daysLeft + "  |" : "\n|  " + daysLeft + "  |";

                        TextFormatUtils.forceCasingAppend(text, legendTextView);
                    }

                    // Home cards replace the text built above: the expiry moves to expireTextView,
                    // which this branch uses without a null check, and the legend becomes season
                    // label plus episode title, e.g. "|  L  |  T  |". A one-off hides the legend
                    // entirely.
                    if (this.cardType == CardType.EPISODE_HOME)
                    {
                        if (episode.isOneOf)
                        {
                            legendTextView.setVisibility(View.GONE);
                            expireTextView.setTText(TextUtils.isEmpty(daysLeft) ? "" : "|  " + daysLeft + "  |");
                        }
                        else
                        {
                            legendTextView.setTText("|  " + legend + "  |  " + episode.title + "  |");
                            expireTextView.setTText(TextUtils.isEmpty(daysLeft) ? "" : "|  " + daysLeft + "  |");
                        }
                    }
                }
                else
                {
                    // INVISIBLE with zero height keeps the view in the layout without taking
                    // space; the next non-empty legend lifts the height limit again.
                    legendTextView.setVisibility(View.INVISIBLE);
                    legendTextView.setHeight(0);
                }
            }
            else
            {
                // Reached only when the layout has expireTextView but no legend view; the expiry
                // is upper-cased and padded with three spaces, e.g. "d" becomes "|   D   |". An
                // empty daysLeft leaves the previous text.
                if (!TextUtils.isEmpty(daysLeft))
                    expireTextView.setTText("|   " + daysLeft.toUpperCase() + "   |");
            }
        }
    }

    private int getLayoutIdForCardType(CardType cardType)
    {
        // Episode-shows and show-details cards share one layout; LANDSCAPE and any type not listed
        // fall to the landscape layout.
        switch (cardType)
        {
            case EPISODE_HOME: return R.layout.cards_episode_home;
            case EPISODE_SHOWS:
            case EPISODE_SHOW_DETAILS: return R.layout.cards_episode_shows;
            case EPISODE_CONTINUE_WATCHING: return R.layout.cards_episode_continue_watching;
            case LANDSCAPE_BESTOF: return R.layout.cards_episode_landscape_bestof;
            case SEARCH: return R.layout.cards_episode_search;
            case LANDSCAPE:
            default: return R.layout.cards_episode_landscape;
        }
    }

    public float getRatioForCellType(CardType cardType)
    {
        float ratio;

        TypedValue outValue = new TypedValue();

        // Every card type reaches the default branch, so all of them read the promo ratio
        // resource.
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

        // getFloat reads the raw value stored in outValue, so the resource must be declared as a
        // float item for this to give the ratio.
        ratio = outValue.getFloat();

        return ratio;
    }

    /**
     * No-op when the layout lacks a delete button; otherwise shows it and routes its clicks to the
     * listener.
     */
    public void enableDelete(View.OnClickListener mListener)
    {
        if (deleteButton != null)
        {
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setOnClickListener(mListener);
        }
    }

    public void disableDelete()
    {
        // Clearing the listener detaches the handler passed to enableDelete.
        if (deleteButton != null)
        {
            deleteButton.setVisibility(GONE);
            deleteButton.setOnClickListener(null);
        }
    }
}
