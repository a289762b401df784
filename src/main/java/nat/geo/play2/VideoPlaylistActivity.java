/*
 * Plays a list of episodes passed in through the launching intent, one at a time, and shows that
 * list in an overlay that fades in and out with the toolbar. The index currentVideoPosition
 * selects the episode from episodeList, and almost every method reads it. checkAccess checks that
 * the current episode is available, rebuilds the Google Analytics dimensions and hands the rating
 * and package code to the base class. checkForGeoBlocking starts a VideoLoader that is given this
 * activity, and this activity implements the loadingSuccess and loadingFailed callbacks.
 * loadingSuccess calls setDetailsAndPlay, which rebuilds the ad context, the player state, the
 * next and previous buttons and the clip.
 */
package nat.geo.play2;

import VideoPlayer.interfaces.VideoLoadInterface;
import VideoPlayer.interfaces.VideoPlayerInterface;
import VideoPlayer.loader.VideoLoader;
import VideoPlayer.model.VideoPlayerState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nat.geo.play2.adapters.VideoPlayer.EpisodesAdapter;
import nat.geo.play2.interfaces.VideoPlayerEpisodeSelectedInterface;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.model.Share;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

public class VideoPlaylistActivity extends VideoPlayerBaseActivity implements
        VideoPlayerEpisodeSelectedInterface, VideoPlayerInterface, VideoLoadInterface
{
    //region Constants
    private static final int ANIMATION_DURATION = 1000;
    private static final String SAVED_INSTANCE_STATE_KEY = "state_Key";
    /**
     * onSaveInstanceState stores the current index under this key, and onCreate reads it back over
     * the intent's value.
     */
    private static final String SAVED_INSTANCE_CURRENT_VIDEO_KEY = "current_video_Key";
    //endregion

    //region Fields
    private RecyclerViewList episodeListView;
    /**
     * Stays null when the layout has no episodesListView, and setDetailsAndPlay checks for that
     * before selecting or scrolling.
     */
    private EpisodesAdapter episodesAdapter;

    /**
     * Taken from the list view after the adapter is set, and used only to scroll the current
     * episode into view.
     */
    private LinearLayoutManager episodeListViewManager;

    /**
     * Overlay that holds the episode list. Its background is a gradient built once on its first
     * layout.
     */
    private LinearLayout episodesContainer;

    /**
     * Comes from the "episodeList" intent extra and can be null. Some methods guard against null,
     * while others index it directly and rely on the caller's guard.
     */
    private ArrayList<Episode> episodeList;
    private String section;

    /**
     * Index into episodeList of the episode being played. goForward and goBackward keep it within
     * 0 to size-1, and onEpisodeSelected sets it to the tapped position.
     */
    public int currentVideoPosition = 0;

    /**
     * Show metadata read from the intent and passed into every SOLAAnalytics built here.
     * resetShowItems clears the title and genres.
     */
    private String showTitle;
    /**
     * Nothing in this class assigns it, so each analytics object gets an empty English title.
     */
    private String showEnglishTitle = "";
    private ArrayList<Genre> showGenres;
    private String showYear;
    //endregion

    //region Activity Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        loadLayout(R.layout.activity_video_playlist);

        super.onCreate(savedInstanceState);

        episodeList = getIntent().getParcelableArrayListExtra("episodeList");
        // Assumes the intent carries extras. A missing "episodeListCurrent" key starts playback at
        // the first episode.
        currentVideoPosition = getIntent().getExtras().getInt("episodeListCurrent", 0);
        section = getIntent().getExtras().getString("section");

        if(getIntent().getExtras().containsKey("showTitle"))
        {
            showTitle = getIntent().getExtras().getString("showTitle");
        }
        else
            showTitle = "";

        if(getIntent().getExtras().containsKey("genres"))
        {
            showGenres = getIntent().getParcelableArrayListExtra("genres");
        }
        else
            showGenres = null;

        if(getIntent().getExtras().containsKey("showYear"))
        {
            // The int year becomes a string, so 2015 gives "2015". If the key holds something
            // other than an int, getInt returns 0 and the year becomes "0".
            showYear = getIntent().getExtras().getInt("showYear", 0) + "";
        }
        else
            showYear = "";

        episodeListView = (RecyclerViewList) findViewById(R.id.episodesListView);

        episodesContainer = (LinearLayout) findViewById(R.id.episodesContainer);

        // After recreation, the saved index wins, so the same episode is used again and not the
        // one the intent asked for.
        if(savedInstanceState != null)
        {
            currentVideoPosition = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_VIDEO_KEY, currentVideoPosition);
        }

        // The container is only laid out when the list view exists. Without the list view there is
        // no adapter and no gradient background.
        if(episodeListView != null)
        {
            RelativeLayout.LayoutParams lpEpisodes = (RelativeLayout.LayoutParams) episodesContainer.getLayoutParams();
            // Pushes the list below the status bar and the toolbar. For example, a 24 px status
            // bar and a 56 px toolbar give an 80 px top margin.
            lpEpisodes.topMargin = AppMethods.getStatusBarHeight() + AppMethods.getToolbarSize(this);
            episodesContainer.setLayoutParams(lpEpisodes);

            episodesContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // The listener removes itself on the first call, so the background is built
                    // once, after the container has a real height.
                    episodesContainer.removeOnLayoutChangeListener(this);

                    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
                    {
                        @Override
                        public Shader resize(int width, int height)
                        {
                            int shadowColorFrom = getResources().getColor(R.color.ngp_black_translucent);
                            int shadowColorTo = getResources().getColor(android.R.color.transparent);
                            // The gradient runs from height/1.05 to the bottom. With a height of
                            // 420 px that is 400 to 420. CLAMP carries the translucent black over
                            // everything above 400, so only the last 20 px fade out to
                            // transparent.
                            LinearGradient lg = new LinearGradient(0, (float) (episodesContainer.getHeight() / 1.05), 0, episodesContainer.getHeight(), shadowColorFrom, shadowColorTo, Shader.TileMode.CLAMP);
                            return lg;
                        }
                    };

                    // A PaintDrawable with a RectShape calls the shader factory's resize when its
                    // bounds are set, and the gradient is created at that point.
                    PaintDrawable p = new PaintDrawable();
                    p.setShape(new RectShape());
                    p.setShaderFactory(sf);
                    episodesContainer.setBackground(p);
                }
            });

            // The activity is the adapter's listener, so taps on an episode arrive at
            // onEpisodeSelected.
            episodesAdapter = new EpisodesAdapter(this);
            episodesAdapter.setListener(this);
            episodesAdapter.setItemsList(episodeList);

            episodeListView.setAdapter(episodesAdapter);

            episodeListViewManager = (LinearLayoutManager) episodeListView.getLayoutManager();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The index is saved only when there is a list to index into.
        if(episodeList != null)
            outState.putInt(SAVED_INSTANCE_CURRENT_VIDEO_KEY, currentVideoPosition);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // setDetailsAndPlay sets hasGivenAccess. After that, later resumes do not run the access
        // check again or restart the current clip.
        if(episodeList != null && episodeList.size() > 0 && videoView != null && !hasGivenAccess)
            checkAccess();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_share)
        {
            // The label is the English series name from the dimensions that checkAccess or
            // setDetailsAndPlay last built.
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.SOCIAL.getName(), "Share", googleCustomDimensions.get( GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue() ), googleCustomDimensions);

            Episode episode = episodeList.get(currentVideoPosition);
            Share.ShareObj shareObj = AppData.getShareTexts().getEpisodeShare(episode);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
            shareIntent.setType("text/plain");

            startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));

            // The share item is handled here. All other items go to the base class.
            return false;
        }
        else
            return super.onOptionsItemSelected(item);
    }
    //endregion

    // Check access
    @Override
    protected void checkAccess()
    {
        // Any exception is caught and dropped. This covers a null list, an index out of range or a
        // failure in the base check, and in each case nothing plays and no alert is shown.
        try
        {
            Episode episode = episodeList.get(currentVideoPosition);

            if (episode != null)
            {
                // An unavailable episode only shows the expired alert. The dimensions are not
                // rebuilt and the base access check is skipped.
                if (!episode.isAvailable())
                {
                    showExpiredAlert();
                }
                else
                {
                    // Google analytics
                    googleCustomDimensions = GoogleCustomDimen.buildCustomDimensions(
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, episode.showId + ""),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, episode.id + ""),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, episode.showEnglishTitle + ""),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, episode.seasonNumber + ""),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, episode.number + " " + episode.title),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, getGenreCustomDimen(showGenres) + ""),
                            new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, episode.getChannelName() + "")
                    );

                    // The package code comes from the episode's channel through the same fail-safe
                    // lookup used in checkForGeoBlocking and setDetailsAndPlay.
                    super.checkAccess(
                            true,
                            false,
                            episode.pgRating,
                            AppSettings.getPackageCodeWithFailSafe(episode.channel));
                }
            }
        }
        catch (Exception ignore) { }
    }

    //region Video Player Methods
    @Override
    public void checkForGeoBlocking()
    {
        final Episode episode = episodeList.get(currentVideoPosition);

        // The analytics object is rebuilt for the current episode on every call; checkAccess has
        // rebuilt the dimensions.
        final SOLAAnalytics solaAnalytics = new SOLAAnalytics(episode, showTitle, showEnglishTitle, showGenres, showYear);

        // An empty package code is handled as a geo-block. The method shows the alert, sends a
        // playback error report with the SOLA object, tracks an Error:Geoblocked event and does
        // not start any load.
        String packageCode = AppSettings.getPackageCodeWithFailSafe(episode.channel);

        if(TextUtils.isEmpty(packageCode))
        {
            showFailedAlert();

            sendYouboraError(solaAnalytics, "Geoblocked", "The content has been geo-blocked.");

            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.PLAYER.getName(),
                    "Error:Geoblocked",
                    googleCustomDimensions.get( GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue() ),
                    googleCustomDimensions);
        }
        else
            new VideoLoader(this).startLoadVideo(episode.videoUrl, packageCode, solaAnalytics, googleCustomDimensions);
    }

    @Override
    public void setDetailsAndPlay()
    {
        final Episode episode = episodeList.get(currentVideoPosition);

        // Tears down the previous ad player before setupAdContext builds a new context for this
        // episode.
        if(videoView != null)
            videoView.destroyAdPlayer();

        if (episodesAdapter != null)
        {
            episodesAdapter.selectPosition(currentVideoPosition);

            // Scrolls so the item before the current one sits at the top, with no offset. For
            // position 5, item 4 is at the top and the current episode is just below it.
            episodeListViewManager.scrollToPositionWithOffset(currentVideoPosition - 1, 0);
        }

        // Makes onResume skip checkAccess from now on.
        hasGivenAccess = true;

        // Hides the list while the new clip starts. showToolbar brings it back.
        if (episodesContainer != null)
            episodesContainer.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(episode.title))
            setTitleForToolbar(episode.title);

        setupAdContext();
        videoView.setAdContext(fwContext);

        videoView.shouldOnlyReplay = false;
        videoView.restorePlayerState(new VideoPlayerState(1));

        // Previous is enabled when the index is above 0, and next when it is below the last index.
        // With 3 episodes and index 2 the call gets (true, false).
        videoView.updateNextPrevButtons(currentVideoPosition > 0, currentVideoPosition < episodeList.size() - 1);

        String packageCode = AppSettings.getPackageCodeWithFailSafe(episode.channel);

        // Same empty package code test as in checkForGeoBlocking, but here it only shows the
        // alert.
        if(TextUtils.isEmpty(packageCode))
            showFailedAlert();
        else
        {
            // Updating the SOLA analytics
            SOLAAnalytics solaAnalytics = new SOLAAnalytics(episode, showTitle, showEnglishTitle, showGenres, showYear);

            // Google analytics
            googleCustomDimensions = GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, episode.showId + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, episode.id + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, episode.showEnglishTitle + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, episode.seasonNumber + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, episode.number + " " + episode.title),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, getGenreCustomDimen(showGenres) + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, episode.getChannelName() + "")
            );

            videoView.updateClip(episode.thumbnail, episode.videoUrl, packageCode, false, solaAnalytics, googleCustomDimensions);
        }
    }

    @Override
    public void goForward()
    {
        // The guard keeps the index in range. Clearing the show data first and then incrementing
        // means checkAccess sees the new episode.
        if(episodeList != null && currentVideoPosition < episodeList.size() - 1)
        {
            resetShowItems();
            currentVideoPosition++;
            checkAccess();
            hideControls();
        }
    }

    @Override
    public void goBackward()
    {
        if(episodeList != null && currentVideoPosition > 0)
        {
            resetShowItems();
            currentVideoPosition--;
            checkAccess();
            hideControls();
        }
    }

    /**
     * After a next or previous step, each new SOLAAnalytics gets an empty show title and null
     * genres, and handleCustomParams leaves out the "gn" key.
     */
    private void resetShowItems()
    {
        showTitle = "";
        showGenres = null;
    }

    @Override
    public void videoCompleted()
    {
        // Saves how far the finished episode got before moving on, but only if it had been cleared
        // for playback.
        if(videoView != null && videoView.getPlayerState() != null && hasGivenAccess)
            handleContinueWatching(videoView.getPlayerState().position);

        // Moves on to the next episode automatically. On the last episode it leaves the screen
        // only once the ads player reports that all ads are complete.
        if(episodeList!=null && currentVideoPosition < episodeList.size() - 1)
            goForward();
        else if(videoView != null && videoView.adsPlayer.allAdsComplete)
            onBackPressed();
    }

    @Override
    public void onEpisodeSelected(Episode episode, int position)
    {
        // The adapter's position is used without a range check. An out-of-range value ends in
        // checkAccess's catch. Unlike goForward, the show title and genres are kept.
        if(episodeList != null)
        {
            currentVideoPosition = position;
            checkAccess();
        }
    }

    @Override
    public void handleContinueWatching(int position)
    {
        // Progress is stored only when an account and a profile are signed in and the list is not
        // empty, and it is recorded against the current episode.
        if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null && episodeList != null && episodeList.size() > 0)
            AppManager.getCurrentProfile().handleContinueWatching(episodeList.get(currentVideoPosition), position);
    }

    @Override
    protected void showToolbar()
    {
        super.showToolbar();

        // The list is made VISIBLE before the fade because a finished hide leaves it GONE. Nothing
        // is shown when the list is empty or when the player's state code is 3 or 4.
        if (episodesContainer != null && episodeList != null && episodeList.size() != 0 && videoView != null && videoView.getPlayerState().state != 3 && videoView.getPlayerState().state != 4)
        {
            episodesContainer.setVisibility(View.VISIBLE);
            episodesContainer.animate().alpha(1).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    public void hideToolbar()
    {
        super.hideToolbar();

        // Fades the list out and then sets it to GONE. Player state codes 3 and 4 skip the fade.
        if (episodesContainer != null && videoView != null && videoView.getPlayerState().state != 3 && videoView.getPlayerState().state != 4)
            episodesContainer.animate()
                    .alpha(0)
                    .setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter()
                    {
                        // Set when a later animation on the container, such as showToolbar's
                        // fade-in, cancels this fade. In that case the end callback must not hide
                        // a list that is being shown again.
                        private boolean canceled;

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                            super.onAnimationCancel(animation);

                            canceled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);

                            if (!canceled)
                                episodesContainer.setVisibility(View.GONE);
                            // ViewPropertyAnimator keeps its listener for later animations, so it
                            // is cleared here to stop the next fade-in from running this listener.
                            episodesContainer.animate().setListener(null);
                        }
                    })
                    .start();
    }
    //endregion

    //region Video Interface
    @Override
    public void loadingSuccess(String videoUrl)
    {
        // An empty URL is reported as FileNotFound. Playback setup below still goes ahead in
        // either case.
        if(TextUtils.isEmpty(videoUrl))
        {
            // Builds the error report and the dimensions for the current episode, so the
            // Error:FileNotFound event carries that episode's data.
            final Episode episode = episodeList.get(currentVideoPosition);

            sendYouboraError(new SOLAAnalytics(episode, showTitle, showEnglishTitle, showGenres, showYear), "FileNotFound", "The media file was not found, returned a 404 error by the CDN or media server or timed out.");

            // Google analytics
            googleCustomDimensions = GoogleCustomDimen.buildCustomDimensions(
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, episode.showId + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, episode.id + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, episode.showEnglishTitle + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, episode.seasonNumber + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, episode.number + " " + episode.title),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, getGenreCustomDimen(showGenres) + ""),
                    new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, episode.getChannelName() + "")
            );

            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.PLAYER.getName(),
                    "Error:FileNotFound",
                    googleCustomDimensions.get( GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue() ),
                    googleCustomDimensions);
        }

        // Runs in both branches, so an empty URL is still handed on to the player set-up.
        setDetailsAndPlay();
    }

    @Override
    public void loadingFailed()
    {
        showFailedAlert();
    }

    @Override
    public void loadingFailed(String[] blockedResult)
    {
        // The second entry of the result is used as the alert text when there are at least two
        // entries. A one-entry or null array falls back to the generic alert.
        if(blockedResult != null && blockedResult.length > 1)
            showFailedAlert(blockedResult[1]);
        else
            showFailedAlert();
    }
    //endregion

    //region Ads Methods
    @Override
    protected void setupAdContext()
    {
        // The base class creates fwContext. This override then adds the site section, the video
        // asset and the key-values for the current episode.
        super.setupAdContext();

        IConstants fwConstants = fwContext.getConstants();

        // With English name "xx", a tablet and section "series", the ID is
        // "natgeoplay_xx_mobile_android_tablet_series". With an empty name the "xx_" part is left
        // out.
        String fwSiteSectionId =
                "natgeoplay_" +
                        (TextUtils.isEmpty(AppManager.getSettings().englishName) ? "" : AppManager.getSettings().englishName+ "_") +
                        "mobile" + "_" +
                        (isTablet ? "android_tablet" : "android_phone") + "_" +
                        section;

        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);

        // The ad asset is identified by the episode's guid, and its duration is passed as an exact
        // duration.
        String fwVideoAssetId = episodeList.get(currentVideoPosition).guid;

        fwContext.setVideoAsset(fwVideoAssetId, episodeList.get(currentVideoPosition).duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

        handleCustomParams(fwContext);
    }

    /**
     * Adds the current episode, show, viewer and operator values to the ad request as string
     * key-values. The channel key is added only when the episode has a channel.
     */
    private void handleCustomParams(IAdContext fwContext)
    {
        if(episodeList != null && episodeList.get(currentVideoPosition) != null)
        {
            if (episodeList.get(currentVideoPosition).channel != null)
                fwContext.addKeyValue("ch", episodeList.get(currentVideoPosition).channel.name);

            fwContext.addKeyValue("st", episodeList.get(currentVideoPosition).showTitle);
            fwContext.addKeyValue("et", episodeList.get(currentVideoPosition).title);
            fwContext.addKeyValue("en", episodeList.get(currentVideoPosition).number + "");
            fwContext.addKeyValue("vd", episodeList.get(currentVideoPosition).duration + "");
            fwContext.addKeyValue("pg", episodeList.get(currentVideoPosition).pgRating);
        }

        if(showGenres != null)
            fwContext.addKeyValue("gn", getGenreCustomDimen(showGenres));

        // "cw" is "t" when the inherited player state has a non-zero position and "f" when it is
        // zero. The key is left out when there is no state.
        if (videoPlayerState != null)
            fwContext.addKeyValue("cw", videoPlayerState.position == 0 ? "f" : "t");

        // Gender and age are sent only when a profile is signed in.
        if (AppManager.getCurrentProfile() != null)
        {
            fwContext.addKeyValue("gd", AppManager.getCurrentProfile().getGenderCustomDimen());
            fwContext.addKeyValue("ag", AppMethods.getAge(AppManager.getCurrentProfile().birthdate) + "");
        }

        String tvOperator;
        // The operator name comes from the stored authorization when there is one. Otherwise "op"
        // is still sent, with an empty value.
        if(AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored())
            tvOperator = AppManager.getAkamaiManager().storedAuthorization.idpsName;
        else
            tvOperator = "";

        fwContext.addKeyValue("op", tvOperator);

        fwContext.addKeyValue("dv", "f");
    }
    //endregion
}
