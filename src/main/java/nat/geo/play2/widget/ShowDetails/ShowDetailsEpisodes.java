/*
 * Lists the episodes of one season of a show, with a drop-down to switch season. setDetails resets
 * the choice to the first season and calls setPopupWindow, which builds the season menu and popup
 * and draws the rows through updateEpisodes. Picking a menu item stores its index in
 * dropDownSelectedPosition and rebuilds the rows. Each row passes play, share and reminder taps to
 * the ShowDetailsContentSelected listener with the episode, its index in the season and the season
 * index.
 */
package nat.geo.play2.widget.ShowDetails;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.adapters.ShowDetails.DropDownMenuAdapter;
import nat.geo.play2.interfaces.ShowDetailsContentSelected;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.Season;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowDetailsEpisodes extends RelativeLayout
{
    private Context context;

    private ShowDetailsContentSelected listener;

    private DropDownMenuAdapter dropDownAdapter;
    private ButtonCustom dropDownButton;
    private PopupWindow dropDownPopupWindow;
    /**
     * Index into show.seasons of the season on screen, not the season number; row click handlers
     * read it when tapped, so they report the season shown at that moment.
     */
    private int dropDownSelectedPosition;

    private LinearLayout episodesContainer;

    public AspectRatioImageView imageView;

    private ShowDetails show;

    private boolean isTablet;

    public ShowDetailsEpisodes(Context context)
    {
        this(context, null);
    }

    public ShowDetailsEpisodes(Context context, AttributeSet attrs)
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
        LayoutInflater.from(getContext()).inflate(R.layout.widget_show_details_episodes, this);

        dropDownButton = (ButtonCustom) findViewById(R.id.seasonsDropDownButton);
        dropDownAdapter = new DropDownMenuAdapter(context);
        dropDownButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is only created in setPopupWindow, which only setDetails calls, so
                // this button depends on setDetails having run; the -10 y offset moves the menu 10
                // pixels up.
                dropDownPopupWindow.showAsDropDown(v, 0, -10);
            }
        });

        episodesContainer = (LinearLayout) findViewById(R.id.episodesContainer);

        imageView = (AspectRatioImageView) findViewById(R.id.imageView);
    }

    public void setListener(ShowDetailsContentSelected listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the position in show.seasons, so with seasons numbered 1, 2, 3 the second one gives
     * 1.
     */
    public int getCurrentSeason()
    {
        return dropDownSelectedPosition;
    }

    public void setDetails(final ShowDetails showDetails)
    {
        show = showDetails;

        // A show with no real episodes hides the whole widget and skips building the menu and
        // rows.
        if (show.getRealEpisodeCount() == 0)
            setVisibility(GONE);
        else
        {
            setVisibility(VISIBLE);

            // The image view is looked up with findViewById and may be null, so the poster is
            // handled only when the inflated layout has it.
            if (imageView != null)
            {
                FICBaseImage image = null;
                if (show.images != null)
                    image = show.images.poster_default;

                // With no poster or an empty URL the view is cleared, so an image from an earlier
                // show is not left showing.
                if (image == null || TextUtils.isEmpty(image.url))
                {
                    imageView.setImageDrawable(null);
                }
                else
                {
                    final FICBaseImage image1 = image;
                    ViewTreeObserver vto = imageView.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw()
                        {
                            // The listener removes itself first, so the image is requested once,
                            // on the first draw after this call, not on every frame.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // By the pre-draw pass the view has been measured, so these are real
                            // pixel sizes for GetResizedImageUrl; returning true below lets this
                            // draw go ahead.
                            int width = imageView.getMeasuredWidth();
                            int height = imageView.getMeasuredHeight();

                            Picasso.with(context).load(ImageUtils.GetResizedImageUrl(image1, width, height)).centerCrop().fit().into(imageView);
                            return true;
                        }
                    });
                }
            }

            // Each new show starts on its first season, whatever was picked for the previous one.
            dropDownSelectedPosition = 0;

            ArrayList<String> seasons = new ArrayList<>();
            // Labels follow the order of show.seasons, so a menu position is also a list index;
            // show.seasons must be non-null here.
            for (Season item : show.seasons)
                seasons.add(TranslationManager.getTString(R.string.season_number, item.number));

            setPopupWindow(seasons);
        }
    }

    public void updateEpisodes()
    {
        // Rows of the previous season are dropped before new ones are added, so switching seasons
        // never stacks lists.
        episodesContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        // dropDownSelectedPosition must be a valid index into show.seasons here.
        final Season currentSeason = show.seasons.get(dropDownSelectedPosition);
        for (int i = 0; i < currentSeason.episodes.size(); i++)
        {
            final int positionEpisode = i;
            final Episode episode = currentSeason.episodes.get(positionEpisode);

            boolean isAvailable = episode.isAvailable();
            // Unavailable episodes use a different row layout, which may lack some of the views
            // below, hence the null checks; attach is false so the row gets the container's layout
            // params but is added only at the end of the loop.
            RelativeLayout row = (RelativeLayout) inflater.inflate(isAvailable ? R.layout.widget_show_details_episodes_row : R.layout.widget_show_details_episodes_row_not_available, episodesContainer, false);

            TextViewCustom numberTextView = (TextViewCustom) row.findViewById(R.id.numberTextView);
            TextViewCustom titleTextView = (TextViewCustom) row.findViewById(R.id.titleTextView);
            TextViewCustom durationTextView = (TextViewCustom) row.findViewById(R.id.durationTextView);
            TextViewCustom expireTextView = (TextViewCustom) row.findViewById(R.id.legendTextView);
            TextViewCustom availableOnTextView = (TextViewCustom) row.findViewById(R.id.availableOnTextView);
            ImageView reminderImageView = (ImageView) row.findViewById(R.id.reminderImageView);
            ImageView shareImageView = (ImageView) row.findViewById(R.id.shareTextView);

            ProgressBar cwProgressbar = (ProgressBar) row.findViewById(R.id.cwProgressbar);

            // Only episodes that are available and that AppSettings allows to play get a row
            // click; other rows ignore taps.
            if (episode.isAvailable() && AppSettings.canDisplayPlayButton(episode))
            {
                row.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // positionEpisode is fixed per row; setListener must have been called
                        // before the user taps.
                        listener.onEpisodeSelected(episode, positionEpisode, dropDownSelectedPosition);
                    }
                });
            }

            if (numberTextView != null)
            {
                // Episode 3 shows as "3." on phones and "3" on tablets.
                numberTextView.setTText(Integer.toString(episode.number) + (isTablet ? "" : "."));
            }
            titleTextView.setTText(episode.title);

            if(shareImageView != null)
            {
                shareImageView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onEpisodeShare(episode, positionEpisode, dropDownSelectedPosition);
                    }
                });
            }

            if (durationTextView != null)
            {
                if(isTablet)
                {
                    // duration is in seconds and is rounded up to whole minutes: 1500 gives 25,
                    // 1501 gives 26.
                    durationTextView.setTText(TranslationManager.getTString(R.string.video_player_duration, (int) Math.ceil(episode.duration / 60.0)));
                }
                else
                {
                    // Same minutes as the tablet branch, with the "  |  " separator appended on
                    // phones.
                    durationTextView.setTText(TranslationManager.getTString(R.string.video_player_duration, (int) Math.ceil(episode.duration / 60.0)) + "  |  ");
                }
            }
            if (expireTextView != null)
            {
                // The day count is computed even for an empty expireDate, but the text stays blank
                // then; otherwise the quantity string picks the one-day or many-day wording from
                // expiresInDays.
                int expiresInDays = TimeUtils.getDaysFromNow(episode.expireDate);
                expireTextView.setTText(TextUtils.isEmpty(episode.expireDate) ? "" : TranslationManager.getTQuantityString(R.string.episode_expire_count_one, R.string.episode_expire_count_multiple, expiresInDays));
            }
            if (availableOnTextView != null)
            {
                SimpleDateFormat sdf = TimeUtils.getAvailableOnFormatter();
                // The formatted date is upper-cased before going into the available_on string,
                // with an empty string as its second argument.
                availableOnTextView.setTText(TranslationManager.getTString(R.string.available_on, sdf.format(episode.getAvailableDate()).toUpperCase(), ""));
            }
            if (reminderImageView != null)
            {
                // Only episodes AppSettings allows a reminder for get a clickable icon; INVISIBLE
                // rather than GONE keeps the icon's space in the row.
                if (AppSettings.canSetReminder(episode.id, AppConstants.ProfileItemType.EPISODE, episode.getAvailableDate()))
                {
                    reminderImageView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            listener.onEpisodeReminder(episode, positionEpisode, dropDownSelectedPosition);
                        }
                    });
                }
                else
                {
                    reminderImageView.setVisibility(INVISIBLE);
                }
            }

            if (cwProgressbar != null)
            {
                int cwSeconds = episode.getCWSeconds();
                // The bar shows only when some watch time is saved; zero or less hides it but
                // keeps its space.
                if (cwSeconds > 0)
                {
                    // Both values are scaled by 1000, so the ratio is the same: 600 s watched of
                    // an 1800 s episode gives 600000 of 1800000, one third full.
                    cwProgressbar.setMax(episode.duration * 1000);
                    cwProgressbar.setProgress(cwSeconds * 1000);
                    cwProgressbar.setVisibility(VISIBLE);
                }
                else
                {
                    cwProgressbar.setVisibility(INVISIBLE);
                }
            }

            episodesContainer.addView(row);
        }
    }

    private void setPopupWindow(final ArrayList<String> items)
    {
        LayoutInflater inflater0 = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the content of a PopupWindow, not part
        // of this layout.
        View popupView = inflater0.inflate(R.layout.widget_filter_bar_drop_down_menu, null);

        ListView listView = (ListView) popupView.findViewById(R.id.listView);

        // On every call from setDetails dropDownSelectedPosition is 0 here, so the first season is
        // highlighted.
        dropDownAdapter.setItemsList(items, dropDownSelectedPosition);
        listView.setAdapter(dropDownAdapter);

        // Filter Menu
        dropDownButton.setTText(items.get(dropDownSelectedPosition));
        dropDownAdapter.setSelectedPosition(dropDownSelectedPosition);
        // Draws the rows for the initial season; later rebuilds come from the item click below.
        updateEpisodes();

        // OnClick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // items was built in show.seasons order, so position is also the season index used
                // by updateEpisodes.
                dropDownSelectedPosition = position;

                dropDownButton.setTText(items.get(dropDownSelectedPosition));
                dropDownAdapter.setSelectedPosition(dropDownSelectedPosition);

                dropDownPopupWindow.dismiss();
                updateEpisodes();
            }
        });

        // Each setDetails replaces the popup; width comes from a dimension resource, height wraps
        // the list, and focusable true lets it take key events such as back while open.
        dropDownPopupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension(R.dimen.ngp_show_details_season_dropdown_width), LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes);

        dropDownPopupWindow.setBackgroundDrawable(drawable);
    }
}
