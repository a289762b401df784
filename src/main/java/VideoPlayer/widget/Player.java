/*
 * A view that shows a poster image, plays an HLS stream through a PlayerWrapper drawn on a
 * SurfaceView, and switches to an AdsPlayer built on a FreeWheel ad context before and during the
 * video. updateClip resets the shared VideoPlayerState, creates a new Akamai AnalyticsPlugin,
 * shows the poster and hands control to the ad views. playPause then either asks a VideoLoader for
 * the stream URL, with the answer arriving in loadingSuccess and then startPlaying and
 * preparePlayer, or moves between pause, resume and replay. The integer videoPlayerState.state
 * drives each branch: 1 paused, 2 playing, 3 ad, 5 finished. Wrapper callbacks such as
 * onStateChanged and onPositionUpdate feed mHandler messages, analytics and midroll checks, and
 * destroyPlayer releases everything and nulls videoFrame.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.AdsPlayerInterface;
import VideoPlayer.interfaces.VideoLoadInterface;
import VideoPlayer.interfaces.VideoPlayerInterface;
import VideoPlayer.interfaces.VideoSeekInterface;
import VideoPlayer.loader.VideoLoader;
import VideoPlayer.model.VideoPlayerState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.akamai.android.analytics.AnalyticsPlugin;
import com.akamai.android.analytics.EndReasonCodes;
import com.akamai.android.analytics.ErrorCodes;
import com.akamai.android.analytics.PluginCallBacks;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.npaw.plugin.Youbora;
import com.npaw.plugin.YouboraMetadata;
import com.squareup.picasso.Picasso;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import nat.geo.play2.R;
import nat.geo.play2.VideoPlayerBaseActivity;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.ImageUtils;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * The base player in FIC
 */
public class Player extends RelativeLayout implements VideoLoadInterface,
        SurfaceHolder.Callback, PlayerWrapper.Listener, VideoSeekInterface,
        AdsPlayerInterface, View.OnClickListener {


    /**
     * One cookie store for every Player in the process; updateClip installs it as the default
     * CookieHandler, so HTTP requests that consult that default share its cookies across clips.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set them.
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public final ImageButton rePlayButton;
    public final ImageButton forwardButton;
    public final ImageButton backwardButton;
    public final ProgressBar progressBar;
    public final PlayerSeekBarControls playerSeekbar;
    /**
     * True only after showVideoPlayer(true) and false after showVideoPlayer(false); onStateChanged
     * and onPositionUpdate ignore wrapper callbacks while it is false, so a paused poster view
     * gets no buffering or position updates.
     */
    public boolean canReceiveMessages;
    public boolean isAnimating = false;
    /**
     * Makes the listener call and the "Complete" event in videoCompleted happen once per
     * playthrough; resetVideoVars clears it, and preparePlayer calls that before each new wrapper.
     */
    public boolean completeAlreadyCalled = false;
    public boolean isClip = false;
    /**
     * Message 7, sent by showPlayerControls and removed by pausePlaying and showPlayerControls, is
     * the delayed auto-hide of the controls; showVideoPlayer(false) and destroyPlayer drop every
     * pending message.
     */
    public PlayerHandler mHandler = new PlayerHandler(this);
    public VideoPlayerInterface listener;
    public PlayerWrapper player;
    public RelativeLayout controllersOverlay;
    public VideoPlayerState videoPlayerState;
    public boolean canGoForward;
    public boolean canGoBackward;
    public SurfaceView surfaceView;
    public AspectRatioFrameLayout videoFrame;
    public FrameLayout adsHolder;
    public AdsPlayer adsPlayer;
    public ImageView videoImageView;
    public VideoLoader loader;
    public FrameLayout playerHolder;
    public String token;
    /**
     * Mirrors the last argument passed to showPlayerControls; TouchListener flips it on each tap
     * while playing.
     */
    public boolean showPlayerControls = false;
    public boolean shouldOnlyReplay = false;
    public boolean hasBeenResized = false;
    public final ImageButton playButton;
    /**
     * Net distance jumped by seeking, accumulated by handleSeek in the same units as the int
     * positions given to seek; onPositionUpdate subtracts it from the play position to get
     * actualTimeSpentWatching.
     */
    private long timeSpentSeeking;
    View.OnTouchListener touchListener = new TouchListener();
    private PlayerEventLogger eventLogger;
    private IAdContext fwContext;
    /**
     * Set once playAd has built an AdsPlayer for the current clip; updateClip clears it, so each
     * new clip gets a new AdsPlayer while later midroll and postroll calls reuse the existing one.
     */
    private boolean adsRequested = false;
    /**
     * Set by preparePlayer and cleared by updateClip; the poster shows the play button only when
     * it is set, and onPositionUpdate posts message 5 only when it is set.
     */
    private boolean isPrepared = false;
    private long actualTimeSpentWatching;
    private AnalyticsPlugin akaPlugin;
    private boolean isInitBuffering;
    private long bytesLoaded;
    private float framerate;
    /**
     * Position recorded by startSeek when a seek bar drag begins; handleSeek measures the jump
     * from it.
     */
    private long timeStartedSeeking;

    private SOLAAnalytics solaAnalytics;
    private HashMap<Integer, String> googleCustomDimensions;

    /**
     * Values the Akamai plugin polls after handleSessionInit in loadVideo; positions and lengths
     * come from the wrapper in milliseconds and are returned in seconds, e.g. 90500 ms becomes
     * 90.5. These methods read player directly, so they need a non-null wrapper whenever they are
     * called.
     */
    private PluginCallBacks akaPluginCallBack = new PluginCallBacks() {
        @Override
        public float streamHeadPosition() {
            return player.getCurrentPosition() / 1000.0f;
        }

        @Override
        public float streamLength() {
            return player.getDuration() / 1000.0f;
        }

        @Override
        public float getFps() {
            return framerate;
        }

        @Override
        public String streamURL() {
            return videoPlayerState.videoUrl;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public String videoSize() {
            // Both sizes report the on-screen frame's layout size, e.g. "1280x720", not the
            // decoded picture size.
            return videoFrame.getWidth() + "x" + videoFrame.getHeight();
        }

        @Override
        public String viewSize() {
            return videoFrame.getWidth() + "x" + videoFrame.getHeight();
        }

        @Override
        public long bytesLoaded() {
            return bytesLoaded;
        }

        @Override
        public String serverIP() {
            return "";
        }

        @Override
        public float playBackRate() {
            // Reports the wrapper's bandwidth meter estimate rather than a playback speed.
            return player.getBandwidthMeter().getBitrateEstimate();
        }

        @Override
        public int droppedFrames() {
            return 0;
        }

        @Override
        public boolean isPlaying() {
            return player.getPlayerControl().isPlaying();
        }
    };

    public Player(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and wires every control back to this object: the buttons
     * to onClick, the seek bar to startSeek, seek and closeToEnd, and the surface to the
     * SurfaceHolder callbacks. videoPlayerState is not created here and must be assigned before
     * updateClip, playPause or any touch reaches it.
     */
    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.widget_video_player, this);

        adsHolder = (FrameLayout) findViewById(R.id.adsHolder);
        controllersOverlay = (RelativeLayout) findViewById(R.id.controllersOverlay);

        videoImageView = (ImageView) findViewById(R.id.videoImageView);
        playButton = (ImageButton) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        rePlayButton = (ImageButton) findViewById(R.id.replayButton);
        // The replay button starts hidden.
        rePlayButton.setVisibility(GONE);
        rePlayButton.setOnClickListener(this);

        forwardButton = (ImageButton) findViewById(R.id.forwardButton);
        forwardButton.setOnClickListener(this);
        backwardButton = (ImageButton) findViewById(R.id.backwardButton);
        backwardButton.setOnClickListener(this);
        playerSeekbar = (PlayerSeekBarControls) findViewById(R.id.playerSeekBar);
        playerSeekbar.setSeekListener(this);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);

        playerHolder = (FrameLayout) findViewById(R.id.playerHolder);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setPlayerListener(VideoPlayerInterface listener) {
        this.listener = listener;
    }

    /**
     * Replaces any existing wrapper with a new one for videoUrl. It seeks to position before
     * prepare, attaches the surface and starts playback if playWhenReady is set. It then tells the
     * listener, the ad context and the AdsPlayer, and opens a Youbora session with metadata built
     * from solaAnalytics. listener and solaAnalytics must be non-null.
     */
    private void preparePlayer(boolean playWhenReady, String videoUrl, int position) {
        if (player != null) {
            // Counters and completion flags are cleared before the old wrapper is released, so the
            // new stream starts its watch-time and completion tracking from zero.
            resetVideoVars();
            player.release();
            player = null;
        }
        adsHolder.setVisibility(GONE);
        if (videoFrame != null && surfaceView != null) {
            videoFrame.setVisibility(VISIBLE);
            surfaceView.setVisibility(VISIBLE);
        }

        String userAgent = Util.getUserAgent(AppManager.getContext(),
                getResources().getString(R.string.app_name));
        player = new PlayerWrapper(new HlsRendererBuilder(getContext(), userAgent, videoUrl));

        eventLogger = new PlayerEventLogger();
        eventLogger.startSession();
        player.addListener(this);

        player.setInfoListener(eventLogger);
        player.setInternalErrorListener(eventLogger);
        // position is in seconds, so 95 becomes a seek to 95000 ms; seeking before prepare makes
        // the first frame come from that point.
        player.seekTo(position * 1000);
        player.prepare();
        // If the surface does not exist yet, surfaceCreated attaches it once it does.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        listener.startPlaying();
        if (fwContext != null) {
            fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PLAYING());
        }

        isPrepared = true;
        if (adsPlayer != null) {
            // The AdsPlayer has to be given the new wrapper because the previous one was released
            // above.
            adsPlayer.setPlayer(player);
        }

        // aisuid comes from the stored Akamai authorization only when one exists; its presence
        // marks the viewer as a subscriber and allows a provider name below.
        String aisuid = null;
        if (AppManager.getAkamaiManager().hasAuthorizationStored()
                && AppManager.getAkamaiManager().storedAuthorization.aisuid != null) {
            aisuid = AppManager.getAkamaiManager().storedAuthorization.aisuid;
        }

        Map<String, Object> youboraFlags = new HashMap<>();
        // Precedence gives aisuid when present; otherwise, for a clip with a current profile, the
        // profile id; otherwise an empty string.
        youboraFlags.put("username", aisuid != null ? aisuid : isClip
                && AppManager.getCurrentProfile() != null ? AppManager.getCurrentProfile().id : "");
        youboraFlags.put("transaction_code", "");
        youboraFlags.put("contentId", solaAnalytics.mpxId);
        youboraFlags.put("httpSecure", false);
        youboraFlags.put("transaction_type", aisuid != null ? "subscriber" : "anonymous");

        Map<String, Object> media = new HashMap<>(5);
        media.put("title", solaAnalytics.guid + "::" + solaAnalytics.videoTitle);
        media.put("duration", solaAnalytics.duration);
        media.put("isLive", false);

        // The resource is the clip or video platform base followed by the id and "?form=json",
        // e.g. base B and id 123 give B123?form=json.
        String mediaUrl = (isClip ? AppManager.getSettings().clipPlatformUrl : AppManager.
                getSettings().videoPlatformUrl) + videoPlayerState.mpxId + "?form=json";
        media.put("resource", mediaUrl);

        youboraFlags.put("media", media);
        youboraFlags.put("filename", solaAnalytics.mpxId);
        youboraFlags.put("content_id", solaAnalytics.guid);
        youboraFlags.put("content_type", solaAnalytics.vtype);
        youboraFlags.put("quality", "");

        Map<String, String> contentMetadata = new HashMap<>();
        contentMetadata.put("title", solaAnalytics.videoTitle);
        // The English show title is preferred and the plain show title is used when it is empty.
        contentMetadata.put("show", TextUtils.isEmpty(solaAnalytics.
                showEnglishTitle) ? solaAnalytics.showTitle : solaAnalytics.showEnglishTitle);
        contentMetadata.put("channel", solaAnalytics.channel);
        contentMetadata.put("season", solaAnalytics.season);
        contentMetadata.put("episode", solaAnalytics.episodeNumber != null
                ? solaAnalytics.episodeNumber : "");
        contentMetadata.put("genre", solaAnalytics.genre);
        contentMetadata.put("language", "");
        contentMetadata.put("year", solaAnalytics.year);
        contentMetadata.put("cast", "");
        contentMetadata.put("director", "");
        contentMetadata.put("duration", solaAnalytics.duration);
        contentMetadata.put("parental", solaAnalytics.pgRating != null
                ? solaAnalytics.pgRating : "");

        // Takes the rating of the last entry in the current profile's ratings whose modelId
        // matches the show, and stays empty when nothing matches or there is no profile.
        String ratingText = "";
        if (AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().
                getProfileActivity().ratings != null) {
            for (ProfileActivity.Rating rating : AppManager.getCurrentProfile().
                    getProfileActivity().ratings) {
                if (rating.modelId == solaAnalytics.showId) {
                    ratingText = "" + rating.ratingResourceValue;
                }
            }
        }
        if (TextUtils.isEmpty(ratingText)) {
            ratingText = "";
        }
        contentMetadata.put("rating", ratingText);
        youboraFlags.put("content_metadata", contentMetadata);

        // isTablet is a boolean resource, so its value follows the device's resource qualifiers.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        Map<String, String> device = new HashMap<>();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("type", isTablet ? "Tablet" : "Mobile");
        device.put("year", "");
        device.put("firmware", Build.FINGERPRINT);
        youboraFlags.put("device", device);

        String youboraResource = (isClip ? AppManager.getSettings().clipPlatformUrl : AppManager
                .getSettings().videoPlatformUrl) + videoPlayerState.mpxId + "?form=json";

        YouboraMetadata metadata = new YouboraMetadata(youboraResource, false,
                youboraFlags);
        metadata.setCdn("AKAMAI");
        metadata.setParam1(AppManager.getAppVersionName());
        metadata.setParam2("NG_PLAY_" + AppManager.getCurrentRegion().urlCode.toUpperCase());
        metadata.setParam3(TextUtils.isEmpty(solaAnalytics.showEnglishTitle) ? solaAnalytics.
                showTitle : solaAnalytics.showEnglishTitle);

        String providerName = "";
        if (aisuid != null) {
            Provider provider = AppManager.getCurrentProvider();
            // A provider name is sent only for subscribers: the current provider's code, else
            // "FTA" for clips, else empty.
            providerName = provider != null ? provider.code : isClip ? "FTA" : "";
        }
        metadata.setParam4(providerName);

        // On the first preparation Youbora is initialised first. Every preparation opens a
        // session on the current ExoPlayer.
        if (!Youbora.isCreated()) {
            Youbora.init(AppManager.getSettings().youboraId, "", AppManager.getContext());
        }
        Youbora.createSession(player.getExoPlayer(), metadata);


    }

    /**
     * Stores whether next and previous exist, then refreshes the overlay: it is shown with its
     * auto-hide only while the wrapper reports playing, and hidden otherwise.
     */
    public void updateNextPrevButtons(boolean canGoBackward, boolean canGoForward) {
        this.canGoBackward = canGoBackward;
        this.canGoForward = canGoForward;

        if (player != null && player.getPlayerControl().isPlaying()) {
            showPlayerControls(true);
        } else {
            showPlayerControls(false);
        }
    }

    /**
     * Switches the view to ad mode. It hides the video surface and controls, shows adsHolder,
     * fades the poster out over 800 ms and then removes it, and marks state 3, which blocks
     * startPlaying and keeps the seek bar hidden in showPlayerControls.
     */
    private void playAd() {
        playButton.setVisibility(INVISIBLE);
        playerSeekbar.setVisibility(INVISIBLE);
        forwardButton.setVisibility(INVISIBLE);
        backwardButton.setVisibility(INVISIBLE);
        videoFrame.setVisibility(GONE);
        surfaceView.setVisibility(GONE);

        adsHolder.setVisibility(VISIBLE);
        videoImageView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (videoImageView != null) {
                    videoImageView.setVisibility(View.GONE);
                }
            }
        }).setDuration(800);

        // state 3: an ad is playing
        videoPlayerState.state = 3;
        progressBar.setVisibility(View.GONE);

        // The AdsPlayer is built from fwContext, the ad holder and the shared state once per clip
        // and reports back through the AdsPlayerInterface methods of this class.
        if (!adsRequested) {
            adsPlayer = new AdsPlayer(fwContext, adsHolder, videoPlayerState);
            adsPlayer.setListener(this);
            adsRequested = true;
        }
    }

    /**
     * Hides the spinner and the overlay so nothing covers a resumed ad.
     */
    public void resumeAd() {
        progressBar.setVisibility(View.GONE);
        showPlayerControls(false);
    }

    /**
     * Shows the video frame with its spinner, then starts the URL lookup; the answer arrives in
     * loadingSuccess or one of the loadingFailed methods.
     */
    public void startLoadingVideo() {
        showVideoPlayer(true);
        loadVideo(videoPlayerState.mpxId, videoPlayerState.packageCode);
    }

    /**
     * Adds the freewheel fwcontext so we can dismantle it if the player is destroyed.
     *
     * @param fwContext
     */
    public void setAdContext(IAdContext fwContext) {
        // if we already have one, remove it.
        destroyAdPlayer();
        // destroyAdPlayer also destroys the AdsPlayer bound to the previous context, so the next
        // playAd with adsRequested false builds one against this context.
        this.fwContext = fwContext;
    }

    public void updateClip(FICBaseImage imageUrl, String mpxID, String packageCode,
                           boolean clip, SOLAAnalytics solaAnalytics,
                           HashMap<Integer, String> googleCustomDimensions) {
        // Starts from position 0 and asks for playback to start.
        updateClip(imageUrl, mpxID, 0, packageCode, clip, solaAnalytics, googleCustomDimensions);
    }

    public void updateClip(FICBaseImage imageUrl, String mpxID, int position,
                           String packageCode, boolean clip, SOLAAnalytics solaAnalytics,
                           HashMap<Integer, String> googleCustomDimensions) {
        // Asks for playback to start.
        updateClip(imageUrl, mpxID, position, packageCode, clip, true, solaAnalytics,
                googleCustomDimensions);
    }

    /**
     * Prepares the view for a new or repeated clip. It stores the analytics inputs, clears the
     * prepared and ad-requested flags, installs the shared cookie store, resets the state only
     * when the id changes, creates a fresh Akamai plugin, shows the poster and enters ad mode
     * through playAd.
     */
    public void updateClip(FICBaseImage imageUrl, String mpxID, int position, String
            packageCode, boolean clip, boolean shouldStart, SOLAAnalytics solaAnalytics,
                           HashMap<Integer, String> googleCustomDimensions) {

        this.isClip = clip;
        this.solaAnalytics = solaAnalytics;
        this.googleCustomDimensions = googleCustomDimensions;
        isPrepared = false;
        adsRequested = false;

        CookieHandler currentHandler = CookieHandler.getDefault();
        // The default is replaced only when it differs, so repeated calls keep the same cookie
        // store.
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // For the same id the saved URL and position are kept; for a new id pending loader
        // requests are cancelled before the state is reset, so an answer for the old id is not
        // requested further. mpxID must not be null.
        if (!mpxID.equals(videoPlayerState.mpxId)) {
            VideoLoader.cancelRequests();
            videoPlayerState.reset(mpxID,
                    imageUrl != null ? imageUrl.url : "",
                    position, packageCode);
        }

        if (akaPlugin != null) {
            akaPlugin = null;
        }

        // Each call builds a new plugin, so data set on the previous one is not carried over.
        akaPlugin = new AnalyticsPlugin(getContext().getApplicationContext(),
                AppManager.
                        getSettings().akaPluginConfUrl);

        akamaiAnalyticsAddData(solaAnalytics);
        showVideoPlayer(false);
        playAd();

        if (shouldStart && videoPlayerState.state != 3) {
            playPause();
        }
    }

    /**
     * Copies the SOLA analytics fields into the Akamai plugin's custom data and sets the viewer id
     * on the plugin class. It does nothing when no plugin has been created.
     */
    private void akamaiAnalyticsAddData(SOLAAnalytics solaAnalytics) {
        if (akaPlugin != null) {

            AnalyticsPlugin.setViewerId(solaAnalytics.authenticationId);

            akaPlugin.setData("vtype", solaAnalytics.vtype);
            akaPlugin.setData("ficOs", solaAnalytics.OS);
            akaPlugin.setData("ficOsVer", solaAnalytics.OS_Version);
            akaPlugin.setData("brand", solaAnalytics.brand);
            akaPlugin.setData("product", solaAnalytics.product);
            akaPlugin.setData("channel", solaAnalytics.channel);
            akaPlugin.setData("ficRegion", solaAnalytics.region);
            akaPlugin.setData("ficShow", solaAnalytics.showTitle);
            akaPlugin.setData("season", solaAnalytics.season);
            akaPlugin.setData("etitle", solaAnalytics.episodeTitle);
            akaPlugin.setData("videotitle", solaAnalytics.videoTitle);
            akaPlugin.setData("genre", solaAnalytics.genre);
            akaPlugin.setData("pcode", solaAnalytics.packageCode);
            akaPlugin.setData("tvoperator", solaAnalytics.tvOperator);
            akaPlugin.setData("authid", solaAnalytics.authenticationId);
            akaPlugin.setData("profileid", solaAnalytics.profileId);
            akaPlugin.setData("age", solaAnalytics.age);
            akaPlugin.setData("gender", solaAnalytics.gender);
            akaPlugin.setData("appversion", solaAnalytics.appVersion);
            akaPlugin.setData("nconn", solaAnalytics.networkConnection);
            akaPlugin.setData("devbrand", solaAnalytics.deviceBrand);
            akaPlugin.setData("devorientation", solaAnalytics.orientation);
            akaPlugin.setData("fullscreen", solaAnalytics.fullscreen);
            akaPlugin.setData("device", solaAnalytics.deviceType);
            akaPlugin.setData("ficVmsId", solaAnalytics.guid);

            // Concatenation with "" turns the episode id into text for setData.
            akaPlugin.setData("ficEpisodeId", "" + solaAnalytics.episodeId);
            akaPlugin.setData("ficEpisodeNumber", solaAnalytics.episodeNumber);
        }
    }

    /**
     * Adopts a saved state object. States 0 and 1 show the poster. State 2 resumes playback,
     * loading the URL first when none was saved and otherwise preparing a new wrapper at the saved
     * position. Any other state leaves the view unchanged.
     */
    public void restorePlayerState(VideoPlayerState savedState) {
        videoPlayerState = savedState;

        switch (videoPlayerState.state) {
            case 0:
            case 1:
                showVideoPlayer(false);
                break;
            case 2:
                if (TextUtils.isEmpty(videoPlayerState.videoUrl)) {
                    startLoadingVideo();
                } else {
                    startPlaying(videoPlayerState.videoUrl, videoPlayerState.position);
                }
                break;
            default:
                break;
        }
    }

    private void handleButtonsForPlayerType(int playerType) {
        // Player type 0 never shows next and previous; other types show each one only when the
        // matching flag from updateNextPrevButtons is set.
        if (playerType == 0) {
            forwardButton.setVisibility(GONE);
            backwardButton.setVisibility(GONE);
        } else {
            forwardButton.setVisibility(canGoForward ? VISIBLE : GONE);
            backwardButton.setVisibility(canGoBackward ? VISIBLE : GONE);
        }
    }

    /**
     * Pending handler messages are dropped when the poster comes back; the video keeps the controls
     * shown and their queued auto-hide. Returns at once after destroyPlayer has cleared videoFrame.
     */
    public void showVideoPlayer(final boolean show) {
        if (videoFrame == null) {
            return;
        }
        if (show) {
            canReceiveMessages = true;
            if (videoImageView != null) {
                videoImageView.setVisibility(GONE);
            }

            videoFrame.setAlpha(1.0f);
            videoFrame.setOnTouchListener(touchListener);

            // The spinner stays until onStateChanged sees STATE_READY.
            progressBar.setVisibility(VISIBLE);
            videoFrame.setVisibility(VISIBLE);

        } else {
            mHandler.removeCallbacksAndMessages(null);
            controllersOverlay.setVisibility(VISIBLE);
            canReceiveMessages = false;
            videoImageView.setVisibility(VISIBLE);
            videoImageView.setAlpha(1.0f);

            if (!TextUtils.isEmpty(videoPlayerState.imageUrl)) {
                // The image request waits for the next pre-draw, when the view has a measured
                // size, so the resized image URL can match it; the listener removes itself on
                // first use, so each call triggers one load at most.
                ViewTreeObserver vto = videoImageView.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        videoImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        final int width = videoImageView.getWidth();
                        final int height = videoImageView.getHeight();

                        // The URL is checked again because the state may change between
                        // registering the listener and the draw.
                        if (!TextUtils.isEmpty(videoPlayerState.imageUrl)) {
                            Picasso.
                                    with(getContext())
                                    .load(ImageUtils.GetResizedImageUrl(
                                            new FICBaseImage(videoPlayerState.imageUrl, 0, 0),
                                            width,
                                            height)
                                    )
                                    .centerCrop()
                                    .fit()
                                    .into(videoImageView);
                        }
                        return true;
                    }
                });
            }


            // The play button returns only once a stream has been prepared and no ad is playing.
            if ((adsPlayer == null || !adsPlayer.isAdPlaying) && isPrepared) {
                playButton.setVisibility(VISIBLE);
            }

            // The icon is reset to "play" even when the button stays hidden, so the next showing
            // starts in the right form.
            playButton.setImageResource(R.drawable.ic_player_play_white);

            if (player != null) {
                // The wrapper is paused, not released, so a later resume continues the same
                // stream.
                player.getPlayerControl().pause();
            }
            videoFrame.setOnTouchListener(null);

            progressBar.setVisibility(GONE);
            playerSeekbar.setVisibility(GONE);
            videoFrame.setVisibility(GONE);
            surfaceView.setVisibility(GONE);
            forwardButton.setVisibility(GONE);
            backwardButton.setVisibility(GONE);
        }
    }

    @Override
    public void startSeek(int pos) {
        // Marks where a seek bar drag began; seek measures the jump from here.
        timeStartedSeeking = pos;
    }

    @Override
    public void seek(int pos) {
        handleSeek(pos);

        progressBar.setVisibility(VISIBLE);
        akaPlugin.handleSeekStart(player.getCurrentPosition());
        player.seekTo(pos * 1000);
        akaPlugin.handleSeekEnd(pos * 1000);
    }

    private void handleSeek(int pos) {
        // Adds the signed jump: a drag from 30 to 90 adds 60, and a drag from 90 back to 30 takes
        // 60 off. startPlaying also calls this with its start position, measured against the last
        // recorded drag start.
        timeSpentSeeking += (pos - timeStartedSeeking);
    }

    @Override
    public void closeToEnd() {
        if (listener != null) {
            listener.videoWillEndSoon();
        }
        showPlayerControls(false);
    }

    /**
     * Clearing a pending message 7 restarts the 4000 ms auto-hide each time the controls are shown;
     * other messages, the end among them, stay. In states 3 and 4 the seek bar stays hidden and
     * next and previous are hidden. listener must be set.
     */
    public void showPlayerControls(boolean show) {

        showPlayerControls = show;
        mHandler.removeMessages(7);
        // A fade still running would otherwise continue while the new one is set up.
        controllersOverlay.clearAnimation();
        if (showPlayerControls) {
            handleButtonsForPlayerType(videoPlayerState.playerType);
            if (videoPlayerState.state != 3 && videoPlayerState.state != 4) {
                playerSeekbar.setVisibility(VISIBLE);
            } else {
                forwardButton.setVisibility(INVISIBLE);
                backwardButton.setVisibility(INVISIBLE);
            }

            playButton.setVisibility(VISIBLE);

            controllersOverlay.startAnimation((AnimationUtils.loadAnimation(getContext(),
                    R.anim.playercontrolsfadeout)));
            controllersOverlay.setVisibility(VISIBLE);
            mHandler.sendEmptyMessageDelayed(7, 4000);
            listener.showControls();
        } else {
            playButton.setVisibility(INVISIBLE);

            playerSeekbar.setVisibility(INVISIBLE);

            controllersOverlay.startAnimation((AnimationUtils.loadAnimation(getContext(),
                    R.anim.playercontrolsfadein)));
            controllersOverlay.setVisibility(INVISIBLE);
            listener.hideControls();
        }
    }

    @Override
    public void videoCompleted() {
        Log.e("_ADS_DEBUG", "videoCompleted");
        if (!completeAlreadyCalled) {
            playerSeekbar.completeAlreadyCalled = true;
            completeAlreadyCalled = true;
            if (adsPlayer != null) {
                adsPlayer.isAdPlaying = false;
            }

            if (listener != null) {
                listener.videoCompleted();
            }

            // googleCustomDimensions must be non-null; the series-name dimension is read from it
            // as the event label.
            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.PLAYER.getName(), "Complete",
                    googleCustomDimensions.get(GoogleCustomDimen.cdHit
                            .fngEnglishSeriesName.getValue()), googleCustomDimensions
            );
        }
        // state 5: the video has finished
        videoPlayerState.state = 5;

        // A postroll runs only when an AdsPlayer exists, has not finished all its ads and is not
        // playing one now; pauseVideoToPlayAd switches the views to ad mode before the postroll
        // starts.
        if (adsPlayer != null && !adsPlayer.allAdsComplete &&
                !adsPlayer.isAdPlaying) {
            pauseVideoToPlayAd();
            adsPlayer.playPostroll();
        } else {
            // Resetting here clears completeAlreadyCalled, so a replay reports completion again.
            resetVideoVars();
            showVideoPlayer(false);
        }
    }

    /**
     * Clears the per-playthrough flags and counters; clearing allAdsComplete lets the AdsPlayer's
     * ads be considered again on the next run.
     */
    public void resetVideoVars() {
        if (adsPlayer != null) {
            adsPlayer.allAdsComplete = false;
        }
        completeAlreadyCalled = false;
        actualTimeSpentWatching = 0;
        timeSpentSeeking = 0;
    }

    public void updatePlayerControls() {
        // Makes the frame visible before showing the overlay with its auto-hide.
        videoFrame.setVisibility(VISIBLE);
        showPlayerControls(true);
    }

    public VideoPlayerState getPlayerState() {
        return videoPlayerState;
    }

    /**
     * Routes the play button. With no URL yet it starts loading. Otherwise, and only when a
     * wrapper exists, state 0 prepares a new wrapper at the stored position, 1 resumes, 2 pauses,
     * and 5 rewinds the stored position to 0 and asks the listener to replay. States 3 and 4 do
     * nothing.
     */
    public void playPause() {
        if (TextUtils.isEmpty(videoPlayerState.videoUrl)) {
            startLoadingVideo();
        } else if (player != null) {
            switch (videoPlayerState.state) {
                case 0:
                    if (listener != null) {
                        listener.trackAnalyticsAction("play");
                    }
                    startPlaying(videoPlayerState.videoUrl, videoPlayerState.position);
                    break;
                case 1:
                    if (listener != null) {
                        listener.trackAnalyticsAction("play");
                    }

                    // A paused wrapper that has already reached its end is marked finished instead
                    // of resumed, so the next press takes the replay branch.
                    if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        videoPlayerState.state = 5;
                    } else {
                        resumePlaying();
                    }

                    break;
                case 2:
                    if (listener != null) {
                        listener.trackAnalyticsAction("pause");
                    }
                    pausePlaying();
                    break;

                case 5:
                    videoPlayerState.position = 0;
                    if (listener != null) {
                        listener.replay();
                    }
                    break;
            }
        }

    }

    private void startPlaying(String videoUrl, int position) {
        // Playback cannot start while an ad is showing (states 3 and 4); the call is then ignored.
        if (videoPlayerState.state != 3 && videoPlayerState.state != 4) {

            showVideoPlayer(true);
            playButton.setImageResource(R.drawable.ic_player_pause_white);
            // state 2: the video is playing
            videoPlayerState.state = 2;

            // The URL and position are stored before preparing so restorePlayerState and later
            // playPause calls can restart the same stream.
            videoPlayerState.position = position;
            videoPlayerState.videoUrl = videoUrl;
            handleSeek(position);

            preparePlayer(true, videoUrl, position);
        }
    }

    private void resumePlaying() {

        Log.e("_ADS_DEBUG", "Video Player resumePlaying ");
        playButton.setImageResource(R.drawable.ic_player_pause_white);
        akaPlugin.handleResume(true);

        player.getPlayerControl().start();

        if (fwContext != null) {
            fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PLAYING());
        }
        videoPlayerState.state = 2;
        handleButtonsForPlayerType(videoPlayerState.playerType);
    }

    private void pausePlaying() {
        // Pauses the wrapper and marks state 1. The pending auto-hide is removed so the controls
        // stay up while paused, and for player type 1 next and previous become invisible. It does
        // nothing without a wrapper.
        Log.e("_ADS_DEBUG", "Video Player pausePlaying ");
        if (player != null) {
            akaPlugin.handlePause();
            mHandler.removeMessages(7);
            playButton.setImageResource(R.drawable.ic_player_play_white);
            player.getPlayerControl().pause();
            if (fwContext != null) {
                fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PAUSED());
            }
            // state 1: the video is paused
            videoPlayerState.state = 1;
            if (videoPlayerState.playerType == 1) {
                forwardButton.setVisibility(INVISIBLE);
                backwardButton.setVisibility(INVISIBLE);
            }


        }
    }

    /**
     * Cancels pending URL lookups and returns to the poster, which also pauses the wrapper.
     */
    public void stopPlaying() {
        VideoLoader.cancelRequests();
        showVideoPlayer(false);
    }

    /**
     * Tells Akamai the app went to the background; it does nothing before updateClip has created
     * the plugin.
     */
    public void notifyAkamaiAnalyticsPause() {
        if (akaPlugin != null) {
            akaPlugin.handleEnterBackground();
        }
    }

    /**
     * Reports application close to Akamai as an error code; it does nothing before updateClip has
     * created the plugin.
     */
    public void notifyAkamaiAnalyticsDestroy() {
        if (akaPlugin != null) {
            akaPlugin.handleError(ErrorCodes.Application_Close.toString());
        }
    }

    /**
     * Tears the view down. It drops handler messages, unregisters from the bus, cancels lookups,
     * disposes the ad context and AdsPlayer, then pauses and releases the wrapper and ends the
     * logger session. With videoFrame now null, showVideoPlayer returns at once and
     * adFinishedAndCanPlayVideo neither notifies the listener nor resumes playback.
     */
    public void destroyPlayer() {
        Log.e("_ADS_DEBUG", "Video Player destroyPlayer ");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.mClipView.clear();
        }
        BusProvider.getInstance().unregister(this);
        VideoLoader.cancelRequests();
        destroyAdPlayer();

        if (player != null) {
            player.getPlayerControl().pause();
            player.release();
            // The frame is removed from the layout only when a wrapper existed.
            removeView(videoFrame);
        }
        player = null;
        videoFrame = null;
        if (eventLogger != null) {
            eventLogger.endSession();
        }
        eventLogger = null;
    }

    /**
     * Each part is checked for null and cleared after disposal, so later calls find nothing to
     * release.
     */
    public void destroyAdPlayer() {
        if (adsHolder != null) {
            adsHolder.setVisibility(GONE);
        }
        if (fwContext != null) {
            fwContext.dispose();
            fwContext = null;
        }
        if (adsPlayer != null) {
            adsPlayer.destroy();
            adsPlayer = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration happens on each attach; the matching unregister is in destroyPlayer.
        BusProvider.getInstance().register(this);
    }

    /**
     * Starts the Akamai session with the polling callbacks before the lookup, then asks a new
     * VideoLoader for the clip or the full video; the answer returns through loadingSuccess or
     * loadingFailed. akaPlugin must exist.
     */
    private void loadVideo(String mpxID, String packageCode) {
        akaPlugin.handleSessionInit(akaPluginCallBack, isInitBuffering);

        if (isClip) {
            new VideoLoader(this).startLoadClip(mpxID, packageCode, solaAnalytics,
                    googleCustomDimensions);
        } else {
            new VideoLoader(this).startLoadVideo(mpxID, packageCode, solaAnalytics,
                    googleCustomDimensions);
        }

    }

    @Override
    public void adFinishedAndCanPlayVideo(boolean shouldPostRoll) {
        if (videoFrame != null) {
            listener.onAdFinished();
        }
        // The end test accepts a position within half a second of the duration in seconds; e.g.
        // position 600000 and duration 600000 give 600.5 > 600 and 599.5 < 600, so the state
        // becomes 5.
        if (player != null &&
                player.getCurrentPosition() / 1000 + 0.5f >
                        player.getDuration() / 1000 &&
                player.getCurrentPosition() / 1000 - 0.5f <
                        player.getDuration() / 1000 && videoPlayerState.position != 0) {
            videoPlayerState.state = 5;
        }

        if (videoPlayerState.state == 5 && (adsPlayer == null ||
                adsPlayer.allAdsComplete)) {
            videoCompleted();
        } else {
            playerSeekbar.setVisibility(VISIBLE);
            videoPlayerState.adPlayed = true;
            // State 1 makes the playPause call below take the resume branch and continue the
            // current wrapper instead of preparing a new one.
            videoPlayerState.state = 1;

            adsHolder.setVisibility(GONE);
            showPlayerControls(true);
            if (videoFrame != null) {
                videoFrame.setVisibility(VISIBLE);
                surfaceView.setVisibility(VISIBLE);
                playPause();
            }
        }

    }

    @Override
    public void pauseVideoToPlayAd() {
        progressBar.setVisibility(VISIBLE);
        showPlayerControls(false);
        videoPlayerState.adPlayed = false;
        pausePlaying();
        listener.onAdStarted();
        playAd();
    }

    @Override
    public void hideStatusBarAndToolbar() {
        listener.hideStatusBarAndToolbar();
    }

    @Override
    public void loadingSuccess(String videoUrl) {

        Log.e("_ADS_DEBUG", "Video Player loadingSuccess " + videoUrl);

        if (TextUtils.isEmpty(videoUrl)) {

            VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "FileNotFound",
                    "The media file was not found, returned a 404 error by the CDN or media " +
                            "server or timed out.");

            GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),
                    "Error:FileNotFound"
                    , googleCustomDimensions.
                            get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.
                                    getValue()), googleCustomDimensions
            );

            listener.videoLoadFailed();
            return;
        }
        // startPlaying ignores the call while an ad is showing, but the listener is still told
        // that loading succeeded.
        startPlaying(videoUrl, videoPlayerState.position);
        if (listener != null) {
            listener.videoLoadSuccess(videoUrl);
        }
    }

    @Override
    public void loadingFailed() {
        Log.e("_ADS_DEBUG", "Video Player loadingFailed ");
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());
        showVideoPlayer(false);


        if (listener != null) {
            listener.videoLoadFailed();
        }
    }

    @Override
    public void loadingFailed(String[] result) {
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());
        if (result == null || result.length == 0 || (TextUtils.isEmpty(result[0]) && TextUtils
                .isEmpty(result[1]))) {
            showVideoPlayer(false);
            if (listener != null) {
                listener.videoLoadFailed();
            }
        } else {
            showVideoPlayer(false);

            if (listener != null) {
                listener.videoLoadFailed(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backwardButton:
                if (listener != null) {
                    resetVideoVars();
                    listener.goBackward();
                    listener.trackAnalyticsAction("backward");
                }
                break;

            case R.id.playButton:
                if (!TextUtils.isEmpty(videoPlayerState.mpxId)) {
                    playPause();
                }

                break;

            case R.id.forwardButton:
                if (listener != null) {
                    resetVideoVars();
                    listener.goForward();
                    listener.trackAnalyticsAction("forward");
                }
                break;
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (canReceiveMessages) {
            switch (playbackState) {
                case ExoPlayer.STATE_ENDED:
                    akaPlugin.handlePlayEnd(EndReasonCodes.Play_End_Detected.toString());
                    if (videoPlayerState.state != 5) {
                        videoPlayerState.state = 5;
                        mHandler.sendEmptyMessage(0);
                    }
                    break;
                case ExoPlayer.STATE_BUFFERING:

                    progressBar.setVisibility(View.VISIBLE);
                    akaPlugin.handleBufferStart();
                    mHandler.sendEmptyMessage(3);
                    break;
                case ExoPlayer.STATE_READY:
                    akaPlugin.handleBufferEnd();
                    akaPlugin.handlePlay();
                    progressBar.setVisibility(View.GONE);
                    player.startedPlaying(playerSeekbar);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onError(Exception e) {
        Toast.makeText(getContext(), "Video error", Toast.LENGTH_SHORT).show();
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());
        VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "FileNotFound",
                "The media file was not " +
                        "found, returned a 404 error by the CDN or media " +
                        "server or timed out.");
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),
                "Error:FileNotFound"
                , googleCustomDimensions.
                        get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.
                                getValue()), googleCustomDimensions
        );
        showPlayerControls(true);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float
            pixelWidthHeightRatio) {
        // The frame ratio is the pixel width scaled by the pixel aspect over the height; 1920 by
        // 1080 with ratio 1 gives about 1.78, and a zero height falls back to 1.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onPositionUpdate(long displayPosition) {
        if (canReceiveMessages) {
            if (isPrepared) {
                mHandler.sendEmptyMessage(5);
            }

            // E.g. a position of 200 after a net forward seek of 50 counts 150 as watched.
            actualTimeSpentWatching = displayPosition - timeSpentSeeking;

            if (adsPlayer != null && !adsPlayer.isAdPlaying) {
                adsPlayer.checkForMidroll(displayPosition);
            }

            if (player != null) {
                // Milestones compare watch time times 1000 to the duration in milliseconds, in
                // separate bands: for a 600000 ms duration, 150 to just under 300 sets 25%, 300 to
                // just under 450 sets 50%, and 450 or more sets 75%, so at most one flag is "true"
                // at a time.
                if (actualTimeSpentWatching * 1000 >= player.getDuration() / 4
                        && actualTimeSpentWatching * 1000 < player.getDuration() / 2) {
                    solaAnalytics.ficPlay25Percent = "true";
                } else {
                    solaAnalytics.ficPlay25Percent = "false";
                }

                if (actualTimeSpentWatching * 1000 >= player.getDuration() / 2
                        && actualTimeSpentWatching * 1000 < (player.getDuration() / 2) * 1.5) {
                    solaAnalytics.ficPlay50Percent = "true";
                } else {
                    solaAnalytics.ficPlay50Percent = "false";
                }

                if (actualTimeSpentWatching * 1000 >= (player.getDuration() / 2) * 1.5) {
                    solaAnalytics.ficPlay75Percent = "true";
                } else {
                    solaAnalytics.ficPlay75Percent = "false";
                }

                // Only a "true" flag is sent to Akamai; earlier values are not overwritten with
                // "false".
                if (solaAnalytics.ficPlay25Percent.equalsIgnoreCase("true")) {
                    akaPlugin.setData("ficPlay25Percent", solaAnalytics.ficPlay25Percent);
                }
                if (solaAnalytics.ficPlay50Percent.equalsIgnoreCase("true")) {
                    akaPlugin.setData("ficPlay50Percent", solaAnalytics.ficPlay50Percent);
                }
                if (solaAnalytics.ficPlay75Percent.equalsIgnoreCase("true")) {
                    akaPlugin.setData("ficPlay75Percent", solaAnalytics.ficPlay75Percent);
                }
            }
        }
    }

    /**
     * Toggles the player controls when the video frame is touched while playing
     */
    private class TouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Only a press on the video frame while playing (state 2) toggles the controls;
            // returning false leaves the touch unconsumed, so other listeners and the view's own
            // handling still see it.
            if (event.getAction() == MotionEvent.ACTION_DOWN && view == videoFrame) {
                if (videoPlayerState.state == 2) {
                    showPlayerControls(!showPlayerControls);
                }
            }
            return false;
        }
    }

}
