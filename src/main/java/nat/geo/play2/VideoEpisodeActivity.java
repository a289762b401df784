/*
 * Plays one episode at a time on top of the shared video player base activity, and moves between
 * episodes without restarting the activity. The episode id from the intent is fetched through
 * EpisodeLoader. onEpisodeDetailsSuccess then rebuilds the analytics objects and calls
 * checkAccess. checkForGeoBlocking hands the video URL to a VideoLoader, whose loadingSuccess
 * callback runs setDetailsAndPlay; that method prefetches the neighbouring episodes and starts the
 * clip. Near the end of playback, videoWillEndSoon shows either a next-episode card with a
 * countdown or a panel of related shows. goForward and goBackward swap a prefetched neighbour into
 * the episode field and rerun the same success path, which the ad setup, the timer and the
 * overlays all read from.
 */
package nat.geo.play2;

import VideoPlayer.interfaces.VideoLoadInterface;
import VideoPlayer.loader.VideoLoader;
import VideoPlayer.model.VideoPlayerState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nat.geo.play2.adapters.VideoPlayer.RelatedShowsAdapter;
import nat.geo.play2.interfaces.EpisodeDetailsLoaderInterface;
import nat.geo.play2.interfaces.ShowDetailsLoaderInterface;
import nat.geo.play2.interfaces.ShowsContentSelectedInterface;
import nat.geo.play2.loader.EpisodeLoader;
import nat.geo.play2.loader.ShowDetailsLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.cards.EpisodeCard;
import nat.geo.play2.widget.cards.ExtendedEpisodeCard;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * Acts as its own loader callback for the main episode, for show selection in the related list and
 * for video URL loading; separate listener fields handle the next and previous episode and the
 * related shows, so each result lands in its own field.
 */
public class VideoEpisodeActivity extends VideoPlayerBaseActivity implements EpisodeDetailsLoaderInterface, ShowsContentSelectedInterface, VideoLoadInterface {
    /**
     * Both resize animations multiply this by 2, so they run for 2000 ms.
     */
    private static final long ANIMATION_DURATION = 1000L;
    /**
     * Written with the current episode's id when state is saved; onCreate still takes episodeId
     * from the intent extras.
     */
    public static final String SAVED_INSTANCE_EPISODE_ID_KEY = "episodeId_Key";
    private static final String SAVED_INSTANCE_EPISODE_KEY = "episode_Key";
    private static final String SAVED_INSTANCE_SHOW_DETAILS = "show_details_Key";
    private static final String SAVED_INSTANCE_NEXT_EPISODE_KEY = "episode_next_Key";
    private static final String SAVED_INSTANCE_PREV_EPISODE_KEY = "episode_prev_Key";
    /**
     * Static, so every instance of this activity shares one object, and it is replaced on each
     * episode load; the static getter exposes whichever episode loaded last.
     */
    private static SOLAAnalytics solaAnalytics;
    private Episode episode;
    /**
     * Null until nextEpisodeListener delivers a result, and reset to null whenever the activity
     * switches episode, so goForward only moves once a fresh prefetch has arrived.
     */
    private Episode nextEpisode;
    private Episode prevEpisode;
    private int episodeId;
    /**
     * Taken from the intent and used only as the last part of the ad site section id.
     */
    private String section;
    /**
     * The show fields come from the launch intent; resetShowItems blanks the title and genres on
     * every episode switch, while the English title and year are kept.
     */
    private String showTitle;
    private String showEnglishTitle;
    private String showYear;
    private ArrayList<Genre> showGenres;
    /**
     * May be missing from the layout, or be an ExtendedEpisodeCard (an overlay with a countdown
     * text) or an EpisodeCard (shown beside a shrunken video); most methods branch on which one it
     * is.
     */
    private View nextEpisodeCard;
    /**
     * Updated on every countdown tick; onAdFinished builds a new timer from this value, so the
     * countdown continues from where an ad interrupted it instead of restarting at 30.
     */
    private int secondsRemaining;
    private RecyclerView relatedShowsView;
    private LinearLayout relatedContainer;
    private RelatedShowsAdapter relatedShowsAdapter;
    /**
     * Set by setRelatedShows or by state restore; a non-empty related list here is what lets
     * showToolbar and videoWillEndSoon show the related panel.
     */
    private ShowDetails showDetails;

    public static SOLAAnalytics getEpisodeSOLAAnalytics() {
        return solaAnalytics;
    }

    /**
     * Stores the fetched previous episode without touching the UI; it is used only when goBackward
     * runs.
     */
    public EpisodeDetailsLoaderInterface prevEpisodeListener = new EpisodeDetailsLoaderInterface() {
        @Override
        public void onEpisodeDetailsSuccess(Episode episode) {
            Log.e("_DEBUG_P", "Prev Episode loaded " + episode.videoUrl);
            prevEpisode = episode;
        }

        @Override
        public void onEpisodeDetailsFailed(String message) {
            Log.e("_DEBUG_P", "FAILED Prev Details loaded " + message);
        }
    };

    /**
     * Stores the fetched next episode and fills the next-episode card at once, so the card is
     * ready before videoWillEndSoon shows it.
     */
    public EpisodeDetailsLoaderInterface nextEpisodeListener = new EpisodeDetailsLoaderInterface() {
        @Override
        public void onEpisodeDetailsSuccess(Episode episode) {
            Log.e("_DEBUG_P", "Next Episode loaded " + episode.videoUrl);
            nextEpisode = episode;
            setNextEpisodeDetails();
        }

        @Override
        public void onEpisodeDetailsFailed(String message) {
            Log.e("_DEBUG_P", "FAILED Next Details loaded " + message);
        }
    };

    public ShowDetailsLoaderInterface relatedShowsListener = new ShowDetailsLoaderInterface() {
        @Override
        public void onShowDetailsLoaded(ShowDetails showDetails) {
            // Logs the related count, using 0 when the list is null.
            Log.e("_DEBUG_P", "Show Details loaded. Has related: " + ((showDetails.related != null) ? showDetails.related.size() : 0));
            setRelatedShows(showDetails);
        }

        @Override
        public void onShowDetailsFailed(String errorMessage) {
            Log.e("_DEBUG_P", "Show Details failed " + errorMessage);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadLayout(R.layout.activity_video_episode);
        super.onCreate(savedInstanceState);
        // Needs intent extras to be present; a missing "episodeId" extra gives 0.
        episodeId = getIntent().getExtras().getInt("episodeId");
        section = getIntent().getExtras().getString("section");
        // Optional extras fall back to an empty string, so the analytics built later never receive
        // a null title.
        if (getIntent().getExtras().containsKey("showTitle")) {
            showTitle = getIntent().getExtras().getString("showTitle");
        } else {
            showTitle = "";
        }
        if (getIntent().getExtras().containsKey("showEnglishTitle")) {
            showEnglishTitle = getIntent().getExtras().getString("showEnglishTitle");
        } else {
            showEnglishTitle = "";
        }
        if (getIntent().getExtras().containsKey("showYear")) {
            // The year arrives as an int and is stored as text; for example 2015 becomes "2015",
            // and a key holding a non-int value gives "0".
            showYear = "" + getIntent().getExtras().getInt("showYear",0);
        } else {
            showYear = "";
        }
        if (getIntent().getExtras().containsKey("genres")) {
            // Genres stay null when absent; handleCustomParams then skips the genre key.
            showGenres = getIntent().getParcelableArrayListExtra("genres");
        } else {
            showGenres = null;
        }

        nextEpisodeCard = findViewById(R.id.nextEpisodeCard);
        relatedShowsView = (RecyclerView) findViewById(R.id.relatedShowsListView);
        relatedContainer = (LinearLayout) findViewById(R.id.relatedContainer);
        // The related views are set up only when the list exists in this layout, and
        // relatedContainer is then expected to be present as well.
        if (relatedShowsView != null) {

            RelativeLayout.LayoutParams lpRelated = (RelativeLayout.LayoutParams) relatedContainer.getLayoutParams();
            // Pushes the panel below the status bar plus the toolbar so it does not sit under
            // them.
            lpRelated.topMargin = AppMethods.getStatusBarHeight() + AppMethods.getToolbarSize(this);
            relatedContainer.setLayoutParams(lpRelated);
            // A one-shot listener that removes itself first, so the gradient background is built
            // once, after the container has a real height, and later layouts do not rebuild it.
            relatedContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    relatedContainer.removeOnLayoutChangeListener(this);

                    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                        @Override
                        public Shader resize(int width, int height) {
                            int shadowColorFrom = getResources().getColor(R.color.ngp_black_translucent);
                            int shadowColorTo = getResources().getColor(android.R.color.transparent);
                            // The gradient runs from height/1.05 down to the bottom edge; for a
                            // 630 px container it fades from 600 to 630, and CLAMP paints
                            // everything above 600 in the translucent start colour.
                            Shader lg = new LinearGradient(0, (float) (relatedContainer.getHeight() / 1.05), 0, (relatedContainer.getHeight()), shadowColorFrom, shadowColorTo, Shader.TileMode.CLAMP);
                            return lg;
                        }
                    };

                    PaintDrawable p = new PaintDrawable();
                    p.setShape(new RectShape());
                    p.setShaderFactory(sf);
                    relatedContainer.setBackground(p);
                }
            });
            // Registering this activity as the listener routes taps on a related show to
            // onShowSelected.
            relatedShowsAdapter = new RelatedShowsAdapter(this);
            relatedShowsAdapter.setListener(this);
            relatedShowsView.setAdapter(relatedShowsAdapter);
        }
        // Only the extended card gets the offset and faded background; a plain EpisodeCard keeps
        // its layout margins and is sized in setNextEpisodeDetails instead.
        if (nextEpisodeCard != null && nextEpisodeCard instanceof ExtendedEpisodeCard) {

            RelativeLayout.LayoutParams lpNextEpisode = (RelativeLayout.LayoutParams) nextEpisodeCard.getLayoutParams();
            lpNextEpisode.topMargin = AppMethods.getStatusBarHeight() + AppMethods.getToolbarSize(this);
            nextEpisodeCard.setLayoutParams(lpNextEpisode);
            nextEpisodeCard.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    nextEpisodeCard.removeOnLayoutChangeListener(this);

                    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                        @Override
                        public Shader resize(int width, int height) {
                            int shadowColorFrom = getResources().getColor(R.color.ngp_black_translucent);
                            int shadowColorTo = getResources().getColor(android.R.color.transparent);
                            // Same bottom fade as the related panel: for a card 420 px tall the
                            // gradient starts at 400.
                            Shader lg = new LinearGradient(0, (float) (nextEpisodeCard.getHeight() / 1.05), 0, (nextEpisodeCard.getHeight()), shadowColorFrom, shadowColorTo, Shader.TileMode.CLAMP);
                            return lg;
                        }
                    };

                    PaintDrawable p = new PaintDrawable();
                    p.setShape(new RectShape());
                    p.setShaderFactory(sf);
                    nextEpisodeCard.setBackground(p);
                }
            });
        }

        // On restore, the episode, its neighbours and the show details come from the bundle, and
        // the loader runs only when no episode was saved. episodeId is still read from the intent
        // above.
        if (savedInstanceState != null) {
            episode = savedInstanceState.getParcelable(SAVED_INSTANCE_EPISODE_KEY);
            nextEpisode = savedInstanceState.getParcelable(SAVED_INSTANCE_NEXT_EPISODE_KEY);
            prevEpisode = savedInstanceState.getParcelable(SAVED_INSTANCE_PREV_EPISODE_KEY);
            // These may be null if they had not loaded before saving; the prefetch in
            // setDetailsAndPlay fetches them again only when null.
            showDetails = savedInstanceState.getParcelable(SAVED_INSTANCE_SHOW_DETAILS);
            if (episode == null) {
                loadEpisodeDetails(episodeId);
            }
        } else {
            loadEpisodeDetails(episodeId);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until an episode has loaded, which makes onCreate run the loader again
        // on restore.
        if (episode != null) {
            outState.putParcelable(SAVED_INSTANCE_EPISODE_KEY, episode);
            outState.putParcelable(SAVED_INSTANCE_NEXT_EPISODE_KEY, nextEpisode);
            outState.putParcelable(SAVED_INSTANCE_PREV_EPISODE_KEY, prevEpisode);
            outState.putParcelable(SAVED_INSTANCE_SHOW_DETAILS, showDetails);
            outState.putInt(SAVED_INSTANCE_EPISODE_ID_KEY, episode.id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown while the activity is not visible, so its onFinish cannot call
        // goForward in the background.
        countDownTimerObj.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Access is checked again on resume only after an episode has loaded and the player
        // exists, and only while setDetailsAndPlay has not yet granted access.
        if (episode != null && videoView != null) {
            if (!hasGivenAccess) {
                checkAccess();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimerObj.cancel();
    }


    @Override
    protected void finishActivity() {
        super.finishActivity();
        countDownTimerObj.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Share logs a tracker event with the series name, then opens a text/plain chooser filled
        // with the episode's share title and description.
        if(item.getItemId() == R.id.action_share) {
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.SOCIAL.getName(),"Share",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),googleCustomDimensions);
            Share.ShareObj shareObj= AppData.getShareTexts().getEpisodeShare(episode);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,shareObj.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
        } else {
            // Any other menu item is left to the base activity, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows the progress bar and records the id; the result comes back through this activity's
     * onEpisodeDetailsSuccess or onEpisodeDetailsFailed, both of which hide the bar.
     */
    private void loadEpisodeDetails(int episodeId) {
        progressBar.show();
        this.episodeId = episodeId;
        EpisodeLoader.loadEpisodeDetails(episodeId, "main", this);
    }
    /**
     * Runs one of two fetches. When next is not -2 and no next episode is cached, it fetches that
     * episode. When next is -2, a show id other than -2 exists and the related panel exists, it
     * fetches show details for the related list instead. A cached next episode means no fetch at
     * all.
     */
    private void loadNextEpisodeDetails(int episodeId) {
        Log.e("_DEBUG_P", "loadNextEpisodeDetails Next: " + episodeId);
        if (episode.next != -2 && nextEpisode == null) {
            EpisodeLoader.loadEpisodeDetails(episodeId, "next", nextEpisodeListener);
        } else if (relatedContainer != null && episode.next == -2 && episode.showId != -2) {
            ShowDetailsLoader.start(episode.showId, relatedShowsListener);
            Log.e("_DEBUG_P", "Load related shows " + episode.showId);
        }
    }

    /**
     * Fetches the previous episode only when previous is not -2 and none is cached; the result
     * goes to prevEpisodeListener.
     */
    private void loadPrevEpisodeDetails(int episodeId) {
        Log.e("_DEBUG_P", "loadPrevEpisodeDetails Prev: " + episodeId);
        if (episode.previous != -2 && prevEpisode == null)
            EpisodeLoader.loadEpisodeDetails(episodeId, "prev", prevEpisodeListener);
    }

    /**
     * With no episode this does nothing. An unavailable episode gets the expired alert; otherwise
     * the base check runs with the episode's rating and a package code from its channel. Any
     * exception shows the failure alert.
     */
    @Override
    protected void checkAccess() {
        try {
            if(episode != null) {
                if(!episode.isAvailable()) {
                    showExpiredAlert();
                } else {
                    super.checkAccess(true, false, episode.pgRating, AppSettings.getPackageCodeWithFailSafe(episode.channel));
                }
            }
        } catch (Exception e) {
            Log.e("_DEBUG_P", "checkAccess failed", e);
            showFailedAlert();
        }

    }


    /**
     * An empty package code for the channel counts as geo-blocked: an alert is shown and the error
     * is reported to both analytics services. Otherwise VideoLoader resolves the URL and calls
     * back loadingSuccess or loadingFailed.
     */
    @Override
    public void checkForGeoBlocking() {
        String packageCode = AppSettings.getPackageCodeWithFailSafe(episode.channel);
        if(TextUtils.isEmpty(packageCode)) {
            showFailedAlert();
            sendYouboraError(solaAnalytics, "Geoblocked", "The content has been geo-blocked.");
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:Geoblocked",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),googleCustomDimensions);
        } else {
            new VideoLoader(this).startLoadVideo(episode.videoUrl, packageCode, solaAnalytics, googleCustomDimensions);
        }
    }

    /**
     * Runs after access is granted, either for the first episode or after a switch. It clears the
     * previous ad player, hides the overlays, stops the countdown, starts the neighbour prefetch
     * and starts the clip at the saved continue-watching position.
     */
    @Override
    public void setDetailsAndPlay() {
        if (episode != null) {
            // The start position stays 0 unless there is both a current account and a current
            // profile with a stored timestamp.
            int Progress = 0;
            if (videoView != null)
                videoView.destroyAdPlayer();
            AppSettings.videoViewed(episode.id);
            if (AppManager.getCurrentAccount() != null) {
                if (AppManager.getCurrentProfile() != null) {
                    Progress = AppManager.getCurrentProfile().getContinueWatchingCompletedTimestamp(episode.id);
                }

            }
            Log.e("_DEBUG", "Progress from Continue Watching " + Progress);
            // Setting this stops onResume from running checkAccess again and lets videoCompleted
            // record progress.
            hasGivenAccess = true;
            if (nextEpisodeCard != null) {
                // Alpha is reset to 0 so that showNextEpisodeCard's fade to 1 is visible the next
                // time.
                nextEpisodeCard.setVisibility(View.INVISIBLE);
                nextEpisodeCard.setAlpha(0);
            }
            if (relatedContainer != null) {
                relatedContainer.setVisibility(View.INVISIBLE);
            }
            countDownTimerObj.cancel();

            loadNextEpisodeDetails(episode.next);
            loadPrevEpisodeDetails(episode.previous);

            if (!TextUtils.isEmpty(episode.title)) {
                setTitleForToolbar(episode.title);
            }
            // The position must be set before setupAdContext, because handleCustomParams reads it
            // to choose the "cw" value.
            videoPlayerState.position = Progress;
            setupAdContext();
            if (videoView != null)
                videoView.setAdContext(fwContext);
            videoView.shouldOnlyReplay = false;

            setInitialSizeForVideoView();
            videoView.restorePlayerState(new VideoPlayerState(1));
            //Set previous/next button visibility
            videoView.updateNextPrevButtons(episode.previous != -2,episode.next != -2);
            // The package code is checked again here; an empty one shows the failure alert instead
            // of loading the clip.
            String packageCode = AppSettings.getPackageCodeWithFailSafe(episode.channel);
            if(TextUtils.isEmpty(packageCode)) {
                showFailedAlert();
            } else {
                videoView.updateClip(episode.thumbnail, episode.videoUrl, Progress, packageCode, false, solaAnalytics, googleCustomDimensions);
            }
        }
    }


    /**
     * Fills the card with the prefetched episode. The extended card starts its text at 30,
     * matching the timer's 30000 ms. A plain card is made 48% of the video width, for example 480
     * px for a 1000 px video, which is the space animateToHalfWidth frees.
     */
    private void setNextEpisodeDetails() {

        if (nextEpisode != null) {
            if (nextEpisodeCard instanceof ExtendedEpisodeCard) {
                ((ExtendedEpisodeCard) nextEpisodeCard).setDetails(nextEpisode);
                ((ExtendedEpisodeCard) nextEpisodeCard).setNextEpisodeText(TranslationManager.getTString(R.string.video_player_next_episode, 30));
            } else if (nextEpisodeCard instanceof EpisodeCard) {
                ((EpisodeCard) nextEpisodeCard).setDetails(nextEpisode);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextEpisodeCard.getLayoutParams();
                params.width = Math.round(videoView.getMeasuredWidth() * 0.48f);
                nextEpisodeCard.setLayoutParams(params);
            }
        }
    }

    /**
     * Keeps the details even when the list view is missing, since showToolbar and videoWillEndSoon
     * check showDetails; the adapter is updated only for a non-empty list.
     */
    private void setRelatedShows(ShowDetails showDetails) {
        this.showDetails = showDetails;
        if (relatedShowsView != null && showDetails != null) {
            if(showDetails.related != null && showDetails.related.size() != 0)
            relatedShowsAdapter.setItemsList(showDetails.related);
        }
    }

    /**
     * Uses the interpolator as a per-frame hook that resizes the video. At input t the width is
     * containerWidth × (1 − 0.48t), so a 1000 px container ends at 520 px, and the height follows
     * the container ratio. The card fades to only 0.1 during the animation and is set to 1 when it
     * ends.
     */
    private void animateToHalfWidth(final View alternateContentView) {
        Log.e("Video Player Animation", "animateToHalfWidth");
        long animationDuration = 2;
        showToolbar();
        RelativeLayout.LayoutParams episodeParams = (RelativeLayout.LayoutParams) alternateContentView.getLayoutParams();
        int navigationBarWidth = AppMethods.getNavigationBarSize(getApplicationContext()).x;
        // On phones the right margin clears the navigation bar width; tablets get no margin.
        episodeParams.setMargins(0, 0, isTablet ? 0 : navigationBarWidth, 0);
        alternateContentView.setLayoutParams(episodeParams);
        // Both flags are set on the video view for the whole animation; the end listener clears
        // isAnimating and marks the view as resized.
        videoView.shouldOnlyReplay = true;
        videoView.isAnimating = true;
        alternateContentView.setAlpha(0);
        alternateContentView.setVisibility(View.VISIBLE);
        TimeInterpolator timeInterpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.width = Math.round(videoViewContainerWidth - videoViewContainerWidth * 0.48f * input);
                params.height = Math.round((params.width / videoViewContainerRatio));
                videoView.setLayoutParams(params);
                alternateContentView.setAlpha(input * 0.1f);
                // The squared return value gives the animation an ease-in curve, while the size
                // above follows the raw input.
                return input * input;
            }
        };
        videoView.animate().setDuration(ANIMATION_DURATION * animationDuration).setInterpolator(timeInterpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                alternateContentView.setVisibility(View.VISIBLE);
                alternateContentView.setAlpha(1);
                // Once the card has reached full size, tapping it moves to the next episode.
                alternateContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goForward();
                    }
                });
                videoView.isAnimating = false;
                videoView.hasBeenResized = true;
            }
        }).start();
    }

    /**
     * Shrinks the video's height by scaleFactor over 2000 ms: a 600 px container with a factor of
     * 0.4 ends at 360 px. The width is kept at height × ratio. When the animation ends, the panel
     * becomes clickable and the 30 second countdown starts.
     */
    private void animateToLessHeight(float scaleFactor, final View toExpandView) {
        Log.e("Video Player Animation", "animateToLessHeight");
        long animationDuration = 2;
        showToolbar();
        // Resets the video to its initial size first, so the shrink starts from the full container
        // height.
        setInitialSizeForVideoView();
        RelativeLayout.LayoutParams episodeParams = (RelativeLayout.LayoutParams) toExpandView.getLayoutParams();
        int navigationBarWidth = AppMethods.getNavigationBarSize(getApplicationContext()).x;
        episodeParams.setMargins(0, 0, isTablet ? 0 : navigationBarWidth, 0);
        toExpandView.setLayoutParams(episodeParams);
        videoView.shouldOnlyReplay = true;
        videoView.isAnimating = true;
        // The click listener is removed for the length of the animation and added back in
        // onAnimationEnd.
        toExpandView.setOnClickListener(null);

        toExpandView.setVisibility(View.VISIBLE);
        toExpandView.setAlpha(0);
        TimeInterpolator timeInterpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.height = Math.round(videoViewContainerHeight - videoViewContainerHeight * scaleFactor * input);
                params.width = Math.round(params.height * videoViewContainerRatio);
                videoView.setLayoutParams(params);
                toExpandView.setAlpha(input * 0.1f);
                return input * input;
            }
        };
        videoView.animate().setDuration(ANIMATION_DURATION * animationDuration).setInterpolator(timeInterpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toExpandView.setVisibility(View.VISIBLE);
                toExpandView.setAlpha(1);
                toExpandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goForward();
                    }
                });
                videoView.isAnimating = false;
                videoView.hasBeenResized = true;
                toExpandView.setAlpha(1);
                // When the countdown finishes it calls goForward, which changes episode only if a
                // next episode is cached.
                countDownTimerObj.start();
            }
        }).start();
    }

    @Override
    public void onAdStarted() {
        // Hiding the overlays also cancels the countdown, so an ad cannot be cut short by
        // goForward.
        hideOverlays();
        super.onAdStarted();
    }

    @Override
    public void onAdFinished() {
        // Once the video and every ad have finished and there is no cached next episode, the
        // activity leaves through onBackPressed.
        if (videoCompleted && videoView.adsPlayer.allAdsComplete) {
            if (episode.next == -2 || nextEpisode == null)
                onBackPressed();
        }
        if (nextEpisodeCard != null && nextEpisodeCard instanceof ExtendedEpisodeCard && videoView != null && videoView.videoPlayerState != null) {
            if (videoCompleted && videoView.adsPlayer.allAdsComplete) {
                nextEpisodeCard.setVisibility(View.VISIBLE);
                // A new timer replaces the field, sized from the seconds left on the interrupted
                // one: 12 seconds left gives 12000 ms. It calls goForward when it ends.
                countDownTimerObj = new CountDownTimer(secondsRemaining * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        secondsRemaining = (int) (millisUntilFinished / 1000);
                        String updatedTimer = TranslationManager.getTString(R.string.video_player_next_episode, secondsRemaining);
                        Log.e("BLAAAA", "countDownTimerObj onTick " + secondsRemaining);
                        ((ExtendedEpisodeCard) nextEpisodeCard).setNextEpisodeText(updatedTimer);
                    }

                    public void onFinish() {
                        Log.e("BLAAAA", "countDownTimerObj onFinish");
                        goForward();
                    }
                };
                countDownTimerObj.start();
            }
        } else if (relatedContainer != null) {
            // Only a panel that hideOverlays set to GONE is shown again; an INVISIBLE panel from
            // setDetailsAndPlay stays hidden.
            if (relatedContainer.getVisibility() == View.GONE)
                relatedContainer.setVisibility(View.VISIBLE);
        }
        super.onAdFinished();

    }

    @Override
    public void replay() {
        Log.e("replay", "replay entered");
        // The countdown is cancelled first so it cannot move to the next episode during the
        // replay.
        countDownTimerObj.cancel();
        super.replay();
    }

    @Override
    public void goForward() {
        super.goForward();
        hideOverlays();
        // Moves only when next is not -2 and the prefetch has arrived. The neighbours are cleared
        // so setDetailsAndPlay fetches them again relative to the new episode, and the normal load
        // path then runs as if the episode had just been loaded.
        if (episode.next != -2 && nextEpisode != null) {
            resetShowItems();
            episode = nextEpisode;
            episodeId = episode.id;
            prevEpisode = null;
            nextEpisode = null;
            onEpisodeDetailsSuccess(episode);
            hideControls();
        }
    }

    @Override
    public void goBackward() {
        super.goBackward();
        hideOverlays();
        if (episode.previous != -2 && prevEpisode != null) {
            resetShowItems();
            episode = prevEpisode;
            episodeId = episode.id;
            prevEpisode = null;
            nextEpisode = null;
            // Unlike goForward, this also drops the related shows, so showToolbar and
            // videoWillEndSoon find no related list until a new one loads.
            showDetails = null;
            onEpisodeDetailsSuccess(episode);
            hideControls();
        }
    }

    /**
     * Cancels the countdown and hides the overlays. The related panel is set to GONE unless it is
     * INVISIBLE, so the hidden state set by setDetailsAndPlay is left as it is.
     */
    private void hideOverlays() {
        countDownTimerObj.cancel();
        if (nextEpisodeCard != null && nextEpisodeCard instanceof ExtendedEpisodeCard)
            nextEpisodeCard.setVisibility(View.GONE);
        if (relatedContainer != null && relatedContainer.getVisibility() != View.INVISIBLE) {
            relatedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the launch intent's show title and genres before an episode switch, so the analytics
     * and ad values built for the new episode use an empty title and no genres.
     */
    private void resetShowItems() {
        showTitle = "";
        showGenres = null;
    }

    @Override
    public void videoCompleted() {
        super.videoCompleted();
        // Progress is recorded only after access was granted and the player has a state.
        if (videoView == null || videoView.getPlayerState() == null || !hasGivenAccess)
            return;
        handleContinueWatching(videoView.getPlayerState().position);
        // Player state code 3 hides the next-episode card.
        if (videoView.getPlayerState().state == 3)
            nextEpisodeCard.setVisibility(View.GONE);
        if (episode.next == -2 || nextEpisode == null) { //check if is last episode
            // Leaving waits until all ads have completed, because onAdFinished makes the same
            // check after the last ad.
            if (videoView.adsPlayer.allAdsComplete) { //make sure there are no more ads to play
                onBackPressed();
            }
        }
    }

    /**
     * The related panel is hidden first. A cached next episode then gets the card: a countdown
     * overlay for the extended card, or a side-by-side shrink for a plain card. Without one, a
     * non-empty related list is shown: beside the toolbar for the extended layout, or under a
     * shorter video otherwise.
     */
    @Override
    public void videoWillEndSoon() {
        Log.e("Video Player Animation", "videoWillEndSoon");
        if (relatedContainer != null) {
            relatedContainer.setVisibility(View.GONE);
        }
        if (episode.next != -2 && nextEpisode != null && nextEpisodeCard != null) {
            if (nextEpisodeCard instanceof ExtendedEpisodeCard) {
                showNextEpisodeCard();
            } else if (nextEpisodeCard instanceof EpisodeCard) {
                animateToHalfWidth(nextEpisodeCard);
            }
        } else {
            if (showDetails != null && showDetails.related != null && showDetails.related.size() != 0 && relatedShowsView != null && relatedContainer != null) {
                if (nextEpisodeCard != null && nextEpisodeCard instanceof ExtendedEpisodeCard) {
                    showToolbar();
                } else {
                    int contentHeight = relatedContainer.getMeasuredHeight();
                    int videoViewHeight = videoView.getMeasuredHeight();
                    // When the video is not yet measured, its height falls back to the panel
                    // height, which gives a factor of 1 and avoids dividing by zero. For example,
                    // a 300 px panel and a 600 px video give 0.5.
                    if (videoViewHeight == 0) videoViewHeight = contentHeight;
                    animateToLessHeight(1f * contentHeight / videoViewHeight, relatedContainer);
                }
            }
        }
    }

    /**
     * Created with the instance, so every cancel() call before the first start still has a timer
     * to act on. Each tick turns the milliseconds left into whole seconds, for example 29400 ms
     * into 29.
     */
    private CountDownTimer countDownTimerObj = new CountDownTimer(30000L, 1000L) {

        public void onTick(long millisUntilFinished) {
            secondsRemaining = (int) (millisUntilFinished / 1000);
            String updatedTimer = TranslationManager.getTString(R.string.video_player_next_episode, secondsRemaining);
            Log.e("BLAAAA", "countDownTimerObj onTick " + secondsRemaining);
            if (nextEpisodeCard instanceof ExtendedEpisodeCard)
                ((ExtendedEpisodeCard) nextEpisodeCard).setNextEpisodeText(updatedTimer);
        }

        public void onFinish() {
            Log.e("BLAAAA", "countDownTimerObj onFinish");
            goForward();
        }
    };

    /**
     * Shows the card with controls, fades it from the alpha 0 set in setDetailsAndPlay up to 1
     * over one second, and starts the 30 second countdown.
     */
    private void showNextEpisodeCard() {
        showControls();
        nextEpisodeCard.setVisibility(View.VISIBLE);
        nextEpisodeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        nextEpisodeCard.animate().alpha(1).setDuration(1000).start();
        countDownTimerObj.start();
    }

    @Override
    protected void showToolbar() {
        super.showToolbar();
        // The related panel comes back with the toolbar only when a non-empty related list exists
        // and the player state is not 3 or 4.
        if (relatedContainer != null && showDetails != null && showDetails.related != null && showDetails.related.size() != 0 && videoView != null && videoView.getPlayerState().state != 3 && videoView.getPlayerState().state != 4) {
            relatedContainer.setVisibility(View.VISIBLE);
            relatedContainer.animate().alpha(1).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    public void hideToolbar() {
        // While the next-episode card is visible the toolbar stays shown; this whole method does
        // nothing in that case.
        if (nextEpisodeCard == null || nextEpisodeCard.getVisibility() != View.VISIBLE) {
            super.hideToolbar();
            if (relatedContainer != null && videoView != null && videoView.getPlayerState().state != 3 && videoView.getPlayerState().state != 4)
                relatedContainer.animate().alpha(0).setDuration(1000).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        relatedContainer.setVisibility(View.GONE);
                        // The listener is cleared after the fade, because a listener set on a
                        // view's animator stays for later animations, and a later fade-in would
                        // otherwise end by setting the panel to GONE.
                        relatedContainer.animate().setListener(null);
                    }
                }).start();

        }
    }

    /**
     * Used for the first load and for every goForward or goBackward switch. It builds fresh
     * analytics and tracker dimensions from the episode and the remaining show fields, then calls
     * checkAccess, which continues toward playback.
     */
    @Override
    public void onEpisodeDetailsSuccess(Episode episode) {
        Log.e("_DEBUG_P", "Details loaded " + episode.videoUrl + "Next: " + episode.next + " Prev " + episode.previous);
        this.episode = episode;
        progressBar.hide();
        if (solaAnalytics != null)
            solaAnalytics = null;
        solaAnalytics = new SOLAAnalytics(episode, showTitle, showEnglishTitle, showGenres, showYear);
        googleCustomDimensions = GoogleCustomDimen.buildCustomDimensions(
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + episode.showId),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, ""+episode.id),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + episode.showEnglishTitle),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, "" + episode.seasonNumber),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, "" + episode.number + " " + episode.title),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, "" + getGenreCustomDimen(showGenres)),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + episode.getChannelName()));
        checkAccess();
    }

    @Override
    public void onEpisodeDetailsFailed(String message) {
        Log.e("_DEBUG_P", "FAILED Details loaded " + message);
        // The failure alert is shown and the progress bar hidden; no retry is made.
        showFailedAlert();
        progressBar.hide();

    }

    /**
     * Opens the selected show's details screen and closes this player.
     */
    @Override
    public void onShowSelected(Show show, int position) {
        Intent intent = new Intent(this, ShowDetailsActivity.class);
        intent.putExtra("showId", show.id);
        startActivity(intent);
        finishActivity();
    }

    /**
     * Progress is saved against the current episode only when an account and a profile both exist.
     */
    @Override
    public void handleContinueWatching(int pos) {
        if (AppManager.getCurrentAccount() != null) {
            if (AppManager.getCurrentProfile() != null) {
                AppManager.getCurrentProfile().handleContinueWatching(episode, pos);
            }
        }
    }

    @Override
    public void loadingSuccess(String videoUrl) {
        // An empty URL is reported to both analytics services, but setDetailsAndPlay still runs
        // afterwards.
        if(TextUtils.isEmpty(videoUrl)){
            sendYouboraError(solaAnalytics, "FileNotFound", "The media file was not found, returned a 404 error by the CDN or media server or timed out.");
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:FileNotFound",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),googleCustomDimensions);
        }
        setDetailsAndPlay();
    }

    @Override
    public void loadingFailed() {
        showFailedAlert();
    }

    @Override
    public void loadingFailed(String[] blockedResult) {
        // The second entry is used as the alert message when there are at least two entries;
        // otherwise the generic alert is shown.
        if(blockedResult != null && blockedResult.length > 1)
            showFailedAlert(blockedResult[1]);
        else
            showFailedAlert();
    }

    /**
     * Adds this episode's site section and video asset to the ad context that the base class
     * creates. Example: an English name "Xy", on a phone, with section "home" gives the fixed
     * prefix followed by "_Xy_mobile_android_phone_home"; an empty name drops "Xy_" entirely.
     */
    @Override
    protected void setupAdContext() {

        super.setupAdContext();

        IConstants fwConstants = fwContext.getConstants();

        String fwSiteSectionId = "natgeoplay_" + (TextUtils.isEmpty(AppManager.getSettings().englishName) ? "" : (AppManager.getSettings().englishName + "_")) +"mobile"+  "_" + (isTablet? "android_tablet" : "android_phone") + "_" + section;
        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);

        // The asset id is the episode guid, and the episode duration is passed as exact.
        String fwVideoAssetId = episode.guid;
        fwContext.setVideoAsset(fwVideoAssetId, episode.duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

        handleCustomParams(fwContext);

    }

    /**
     * Adds targeting key-values from the episode, the player position, the intent genres and the
     * profile. Each group is skipped when its source is null, while "op" and "dv" are added on
     * every call.
     */
    private void handleCustomParams(IAdContext fwContext) {
        if (episode != null) {
            if (episode.channel != null) {
                fwContext.addKeyValue("ch", episode.channel.name);
            }
            fwContext.addKeyValue("st", episode.showTitle);
            fwContext.addKeyValue("et", episode.title);
            fwContext.addKeyValue("en", "" + episode.number);
            fwContext.addKeyValue("vd", "" + episode.duration);
            fwContext.addKeyValue("pg", episode.pgRating);
        }
        if (videoPlayerState != null) {
            // Sends "f" when playback starts at 0 and "t" when it resumes from continue watching.
            fwContext.addKeyValue("cw", videoPlayerState.position == 0 ? "f" : "t");
        }
        if (showGenres != null) {
            fwContext.addKeyValue("gn", getGenreCustomDimen(showGenres));
        }
        if (AppManager.getCurrentProfile() != null) {
            fwContext.addKeyValue("gd", AppManager.getCurrentProfile().getGenderCustomDimen());
            fwContext.addKeyValue("ag", "" + AppMethods.getAge(AppManager.getCurrentProfile().birthdate));
        }
        // "op" is sent as an empty string when no authorization is stored.
        String tvOperator = "";
        if(AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored())
            tvOperator = AppManager.getAkamaiManager().storedAuthorization.idpsName;
        fwContext.addKeyValue("op", tvOperator);
        fwContext.addKeyValue("dv","f");
    }
}
