/*
 * Plays one clip. onCreate reads the clip id, section and show metadata from the intent extras,
 * then either restores a saved Clip or asks ClipLoader for its details. onClipDetailsSuccess
 * stores the clip, builds the analytics object and the Google custom dimensions, and calls
 * checkAccess. checkForGeoBlocking starts a VideoLoader, and its loadingSuccess callback calls
 * setDetailsAndPlay, which builds the FreeWheel ad context and passes the clip URLs to the video
 * view. The activity closes itself through onBackPressed once the video has ended and all ads are
 * complete.
 */
package nat.geo.play2;

import VideoPlayer.interfaces.VideoLoadInterface;
import VideoPlayer.loader.VideoLoader;
import VideoPlayer.model.VideoPlayerState;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import nat.geo.play2.interfaces.ClipDetailsLoaderInterface;
import nat.geo.play2.loader.ClipLoader;
import nat.geo.play2.model.Clip;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * Receives clip detail results as a ClipDetailsLoaderInterface and video loading results as a
 * VideoLoadInterface.
 */
public class VideoClipActivity extends VideoPlayerBaseActivity implements ClipDetailsLoaderInterface, VideoLoadInterface {

    /**
     * Bundle keys used by onSaveInstanceState; the clip key decides in onCreate whether details
     * must be loaded again.
     */
    public static final String SAVED_INSTANCE_CLIP_ID_KEY = "clipId_Key";
    private final static String SAVED_INSTANCE_CLIP_KEY = "clip_Key";
    private final static String SAVED_INSTANCE_SHOW_DETAILS = "show_details_Key";

    /***************************************************************************
     *********************** Vars
     ***************************************************************************/

    private int clipId;
    /**
     * Stays null until details load or are restored, and onResume and checkAccess test for that.
     */
    private Clip clip;
    /**
     * Saved and restored together with the clip.
     */
    private ShowDetails showDetails;
    /**
     * Each is an empty string when its extra is absent; showYear is the int extra turned into
     * text, so 2015 becomes "2015".
     */
    private String showTitle, showEnglishTitle, showYear;
    /**
     * Null when the "genres" extra is missing, in which case handleCustomParams adds no "gn"
     * value.
     */
    private ArrayList<Genre> showGenres;

    /**
     * Static, so it is shared by all instances and replaced each time clip details load;
     * getClipSOLAAnalytics returns the most recent one.
     */
    private static SOLAAnalytics solaAnalytics;

    /**
     * Section the clip is opened from, used in the ad site section id.
     */
    private String section;

    /***************************************************************************
     *********************** Init
     ***************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //NOTE: the layout is loaded before super.onCreate
        loadLayout(R.layout.activity_video_clip);
        super.onCreate(savedInstanceState);
        // Assumes the intent carries extras; a missing clipId reads as 0, the Bundle default.
        this.clipId = getIntent().getExtras().getInt("clipId");
        this.section = getIntent().getExtras().getString("section");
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
            // If the key is present but holds no int, the default 0 gives "0".
            showYear = getIntent().getExtras().getInt("showYear", 0) + "";
        } else {
            showYear = "";
        }
        if (getIntent().getExtras().containsKey("genres")) {
            showGenres = getIntent().getParcelableArrayListExtra("genres");
        } else {
            showGenres = null;
        }

        // A restored activity reuses the saved clip and details when they were saved and does not
        // load them again.
        if (savedInstanceState != null) {
            clip = savedInstanceState.getParcelable(SAVED_INSTANCE_CLIP_KEY);
            showDetails = savedInstanceState.getParcelable(SAVED_INSTANCE_SHOW_DETAILS);
            // When the activity was saved before the details arrived, no clip is in the bundle, so
            // it is fetched again.
            if (clip == null) {
                loadClipDetails(this.clipId);
            }
        } else {
            loadClipDetails(this.clipId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a clip has loaded, so a restore before that finds no clip and
        // reloads.
        if (clip != null) {
            outState.putParcelable(SAVED_INSTANCE_CLIP_KEY, clip);
            outState.putParcelable(SAVED_INSTANCE_SHOW_DETAILS, showDetails);
            outState.putInt(SAVED_INSTANCE_CLIP_ID_KEY, clip.id);
        }
    }

    /***************************************************************************
     *********************** Resume
     ***************************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        // Access is checked again when it has not been given yet.
        if (clip != null && videoView != null && !hasGivenAccess) {
            // setDetailsAndPlay sets hasGivenAccess, so once playback is set up, a resume does not
            // check again.
            checkAccess();
        }
    }

    /***************************************************************************
     *********************** Toolbar methods
     ***************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;

        // The share text is built from the loaded clip, and a chooser lets the viewer pick the
        // target app.
        if (item.getItemId() == R.id.action_share) {
            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.SOCIAL.getName(),
                    "Share",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),
                    googleCustomDimensions
            );
            Share.ShareObj shareObj = AppData.getShareTexts().getClipShare(clip);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
            // Returns false even though the share item was handled here.
            action = false;
        } else {
            action = super.onOptionsItemSelected(item);
        }

        return action;
    }

    /***************************************************************************
     *********************** Loading methods
     ***************************************************************************/

    private void loadClipDetails(int videoId) {
        // The progress bar stays visible until onClipDetailsSuccess or onClipDetailsFailed hides
        // it.
        progressBar.show();
        this.clipId = videoId;
        // ClipLoader reports back to this activity through onClipDetailsSuccess or
        // onClipDetailsFailed.
        ClipLoader.loadClipDetails(videoId, this);
    }

    @Override
    public void replay() {
        super.replay();
    }

    @Override
    public void onAdFinished() {
        super.onAdFinished();
        // Closes only when both the video and every ad have finished, which covers an ad that ends
        // after the video.
        if (videoCompleted && videoView.adsPlayer.allAdsComplete) {
            onBackPressed();
        }
    }

    @Override
    public void videoCompleted() {
        super.videoCompleted();
        // If ads are still pending, closing is left to onAdFinished.
        if (videoView.adsPlayer.allAdsComplete) {
            onBackPressed();
        }
    }

    @Override
    protected void checkAccess() {
        // Does nothing before a clip is loaded; otherwise it hands the clip's rating and its
        // channel's package code to the base access check.
        if (clip != null) super.checkAccess(false, true, clip.pgRating, AppSettings.getPackageCodeWithFailSafe(clip.channel));
    }

    @Override
    public void checkForGeoBlocking() {
        // Despite its name, this holds the channel's package code, and an empty code is treated as
        // geo-blocked.
        String videoUrl = AppSettings.getPackageCodeWithFailSafe(clip.channel);
        if (TextUtils.isEmpty(videoUrl)) {
            showFailedAlert();
            //send Youbora event
            sendYouboraError(solaAnalytics, "Geoblocked", "The content has been geo-blocked.");
            //send Google event
            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.PLAYER.getName(),
                    "Error:Geoblocked",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),
                    googleCustomDimensions
            );
        } else {
            (new VideoLoader(this)).startLoadClip(clip.videoUrl, videoUrl, solaAnalytics, googleCustomDimensions);
        }
    }

    @Override
    public void setDetailsAndPlay() {
        super.setDetailsAndPlay();
        if (videoView != null) {
            //destroy the existing ad player before playing the clip
            videoView.destroyAdPlayer();
        }
        // Marks access as given, which stops onResume from checking access again.
        hasGivenAccess = true;
        if (!TextUtils.isEmpty(clip.title)) setTitleForToolbar(clip.title);
        // fwContext is filled with the site section, the video asset and the key-values before it
        // is handed to the view.
        setupAdContext();
        videoView.setAdContext(fwContext);
        videoView.shouldOnlyReplay = false;
        setInitialSizeForVideoView();
        videoView.restorePlayerState(new VideoPlayerState(1));
        // The same channel package-code check is repeated here, and an empty code shows the
        // failure alert and skips updateClip.
        String videoUrl = AppSettings.getPackageCodeWithFailSafe(clip.channel);
        if (TextUtils.isEmpty(videoUrl)) {
            showFailedAlert();
        } else {
            videoView.updateClip(
                    clip.thumbnail, clip.videoUrl,
                    videoUrl,
                    true,
                    solaAnalytics,
                    googleCustomDimensions
            );
        }
    }

    public static SOLAAnalytics getClipSOLAAnalytics() {
        return solaAnalytics;
    }

    /***************************************************************************
     *********************** Clip loader Callbacks
     ***************************************************************************/

    @Override
    public void onClipDetailsSuccess(Clip clip) {
        // Logged at error level under the "_DEBUG_P" tag.
        Log.e("_DEBUG_P", "Details loaded " + clip.videoUrl);
        this.clip = clip; //store clip details
        progressBar.hide();

        // Replaces the static analytics object shared with other code through
        // getClipSOLAAnalytics.
        solaAnalytics = new SOLAAnalytics(clip, showTitle, showEnglishTitle, showGenres, showYear);
        // Most values are concatenated with "", so a null field turns into the text "null"; the
        // episode dimension passes clip.title unchanged.
        googleCustomDimensions = GoogleCustomDimen.buildCustomDimensions(
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + clip.showId),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, "" + clip.id),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + showEnglishTitle),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, "" + clip.seasonNumber),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, clip.title),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, "" + getGenreCustomDimen(showGenres)),
                new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + clip.getChannelName())
        );

        // Starts the access flow that leads on to loading and playback.
        checkAccess();
    }

    @Override
    public void onClipDetailsFailed(String errMessage) {
        Log.e("_DEBUG_P", "FAILED Details loaded " + errMessage);
        // Shows the generic server error rather than errMessage, and nothing retries the load.
        showToastError(RestApi.getDefaultServerError());
        progressBar.hide();
    }

    @Override
    public void loadingSuccess(String variant) {
        // An empty variant is reported as a missing media file to Youbora and Google, yet
        // setDetailsAndPlay still runs.
        if (TextUtils.isEmpty(variant)) {
            //send Youbora event
            sendYouboraError(solaAnalytics, "FileNotFound", "The media file was not found, returned a 404 error by the CDN or media server or timed out.");
            //send Google event
            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.PLAYER.getName(),
                    "Error:FileNotFound",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()),
                    googleCustomDimensions
            );
        }
        setDetailsAndPlay();
    }

    @Override
    public void loadingFailed() {
        showFailedAlert();
    }

    @Override
    public void loadingFailed(String[] result) {
        // A second entry in the result is taken as a message for the viewer; with fewer entries
        // the default alert is shown.
        if (result != null && result.length > 1) {
            //a specific error message was returned, show it to the viewer
            this.showFailedAlert(result[1]);
        } else {
            this.showFailedAlert();
        }
    }

    /***************************************************************************
     *********************** Ad Context Setup
     ***************************************************************************/

    @Override
    protected void setupAdContext() {

        super.setupAdContext();
        final IConstants fwConstants = fwContext.getConstants();

        // For example, englishName "East" on a tablet with section "home" gives
        // "natgeoplay_East_mobile_android_tablet_home", and an empty englishName on a phone gives
        // "natgeoplay_mobile_android_phone_home"; a null section ends in "null".
        String fwSiteSectionId = "natgeoplay_" + (TextUtils.isEmpty(AppManager.getSettings().englishName) ? "" : AppManager.getSettings().englishName + "_") + "mobile" + "_" + (this.isTablet ? "android_tablet" : "android_phone") + "_" + section;
        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);

        // The clip guid identifies the asset, and clip.duration is declared as the exact duration.
        String fwVideoAssetId = clip.guid;
        fwContext.setVideoAsset(fwVideoAssetId, clip.duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

        handleCustomParams(fwContext);
    }

    private void handleCustomParams(IAdContext fwContext) {
        if (clip != null) {
            // Ad targeting key-values; season number and duration are sent as text.
            fwContext.addKeyValue("ch", clip.channel.name); //Channel
            fwContext.addKeyValue("st", clip.showTitle); // Series Title
            fwContext.addKeyValue("et", clip.title); // Episode Title
            fwContext.addKeyValue("en", clip.seasonNumber + ""); // Season Number
            fwContext.addKeyValue("vd", clip.duration + ""); // video duration
            fwContext.addKeyValue("ct", clip.title); // content title
            fwContext.addKeyValue("pg", clip.pgRating); // PG Rating
        }
        if (showGenres != null) {
            fwContext.addKeyValue("gn", getGenreCustomDimen(showGenres)); //Genre
        }
        // Gender and age are added only when a profile is active, and age is worked out from the
        // profile's birthdate.
        if (AppManager.getCurrentProfile() != null) {
            fwContext.addKeyValue("gd", AppManager.getCurrentProfile().getGenderCustomDimen());
            fwContext.addKeyValue("ag", AppMethods.getAge(AppManager.getCurrentProfile().birthdate) + "");
        }
        // The operator is an empty string unless the Akamai manager holds a stored authorization,
        // in which case its identity provider name is used.
        String operatorName = "";
        if (AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored()) {
            operatorName = AppManager.getAkamaiManager().storedAuthorization.idpsName;
        }
        fwContext.addKeyValue("op", operatorName);
        // Sent with the same value on every call.
        fwContext.addKeyValue("dv", "f");
    }
}
