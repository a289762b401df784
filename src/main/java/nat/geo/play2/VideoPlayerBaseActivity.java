/*
 * Runs a full-screen video player screen that subclasses extend. onCreate inflates the base layout
 * and then the layout chosen through loadLayout, wires the toolbar and the Player view, restores
 * or creates the player state, and starts Youbora. Before playback, checkAccess(boolean, boolean,
 * String, String) sends the user through account, package, PIN, age and geo-blocking steps, and
 * its dialogs either retry, carry on to checkForGeoBlocking, or leave through onBackPressed and
 * finishActivity. The Player calls back through VideoPlayerInterface to resize views, show or hide
 * the toolbar and system bars, and flag completion. Lifecycle callbacks pass activity state to the
 * FreeWheel context once setupAdContext has created it, and they pause or release the player.
 */
package nat.geo.play2;

import VideoPlayer.interfaces.VideoPlayerInterface;
import VideoPlayer.model.VideoPlayerState;
import VideoPlayer.widget.Player;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.akamai.android.analytics.AnalyticsPlugin;
import com.npaw.plugin.Youbora;
import com.npaw.plugin.YouboraExoLog;
import com.npaw.plugin.utils.YouboraLog;

import java.util.ArrayList;
import java.util.HashMap;

import nat.geo.play2.fragment.User.UserPinVerificationFragment;
import nat.geo.play2.interfaces.UserPinVerificationListener;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.YouboraManager;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.controls.TextViewCustom;
import nat.geo.play2.widget.user.ActionBarSection;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

public class VideoPlayerBaseActivity extends _BaseActivity implements VideoPlayerInterface, UserPinVerificationListener
{
    /**
     * Static, so one value is shared by every instance. It is written by checkAccess and read by
     * the error paths and the static sendYouboraError, so the latest checkAccess call on any
     * instance decides which analytics object and flag are reported.
     */
    private static boolean isEpisode;
    protected Player videoView;

    //Ad
    protected IAdContext fwContext;
    /**
     * Both ad fields stay null until setupAdContext runs. The lifecycle methods test only
     * fwContext because the two fields are always assigned together.
     */
    protected IConstants fwConstants;

    protected RefreshProgressBar progressBar;
    private ImageView toolbarLogo;

    /**
     * Cached pixel size of the player view, measured once by setInitialSizeForVideoView while
     * either value is still zero.
     */
    public int videoViewContainerHeight;
    public int videoViewContainerWidth;
    /**
     * Width divided by height: a 1280x720 view gives 1.777...
     */
    public float videoViewContainerRatio;

    /**
     * Keyed by custom-dimension index. Every tracking call below also passes its series-name entry
     * as the event label.
     */
    protected HashMap<Integer, String> googleCustomDimensions;

    /**
     * Bundle key under which videoPlayerState is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVED_INSTANCE_STATE_KEY = "state_Key";
    protected VideoPlayerState videoPlayerState;
    /**
     * Reset to false at the start of every checkAccess call. finishActivity reports the
     * continue-watching position only while it is true.
     */
    protected boolean hasGivenAccess = false;

    private ActionBarSection userToolbarActions;

    private Toolbar toolbar;
    private TextViewCustom toolbarTitle;
    private static final long ANIMATION_DURATION = 1000;
    /**
     * Must be called before this onCreate runs, because onCreate passes layoutToLoad straight to
     * loadVideoLayout.
     */
    public void loadLayout(int layout)
    {
        layoutToLoad = layout;
    }
    private int layoutToLoad;
    private View decorView;
    private MenuItem shareItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base layout has to be in place first, because loadVideoLayout looks for the ViewStub
        // inside it.
        super.loadBaseLayout(R.layout.activity_video_base);
        loadVideoLayout(layoutToLoad);

        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
        userToolbarActions = (ActionBarSection) findViewById(R.id.userActionBar);
        hideUserToolbarActions();
        setSupportActionBar(toolbar);
        // Enables up navigation with an empty action-bar title; setTitleForToolbar shows the
        // visible title in the custom TextViewCustom instead.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Log.e("DEBUG", "_VideoPlayerBaseActivity onCreate");
        videoView = (Player) findViewById(R.id.videoDialogView);
        // Registers this activity to receive the player's VideoPlayerInterface callbacks, such as
        // startPlaying, onAdStarted and videoLoadFailed.
        videoView.setPlayerListener(this);
        progressBar = (RefreshProgressBar) findViewById(R.id.refreshBar);

        // After recreation the parcelled state is restored; on a fresh start a new state is built
        // with the argument 1.
        if (savedInstanceState != null)
        {
            videoPlayerState = savedInstanceState.getParcelable(SAVED_INSTANCE_STATE_KEY);
        }
        else
        {
            videoPlayerState = new VideoPlayerState(1);
        }

        YouboraExoLog.setLogLevel(YouboraLog.YouboraLogLevel.DEBUG);

        // Youbora receives the stored aisuid as user id when an Akamai authorization exists, and
        // an empty id otherwise.
        if (AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored())
        {
            Youbora.init(AppManager.getSettings().youboraId, AppManager.getAkamaiManager().storedAuthorization.aisuid, getApplicationContext(), null, AppManager.getSettings().enableYoubora,false);
        }
        else
        {
            Youbora.init(AppManager.getSettings().youboraId, "", getApplicationContext(), null, AppManager.getSettings().enableYoubora,false);
        }

        // Runs after videoPlayerState has been chosen, so the player resumes from the saved state
        // when there is one.
        videoView.restorePlayerState(videoPlayerState);
        // The toolbar starts transparent and gone; showToolbar makes it visible and fades it in
        // later.
        toolbar.setAlpha(0f);
        toolbar.setVisibility(View.GONE);
        decorView = getWindow().getDecorView();
        // The listener fires when the system bars come back, meaning the fullscreen flag is
        // cleared, for example after showControls. That is how the toolbar reappears, and player
        // controls are shown as well once playback has started and the state is not 5.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    //The System bars are visible
                    showToolbar();
                    if (videoView != null && isLoaded && videoView.getPlayerState().state != 5)
                    {
                        videoView.showPlayerControls(true);
                    }
                }
            }
        });

        // Has to come after decorView is assigned above, because hideStatusBar writes its flags
        // through it.
        hideStatusBar();
    }

    /**
     * Left empty on purpose, so the base class does not lock the orientation on this screen.
     */
    @Override
    protected void setDeviceOrientation()
    {
        // Orientation is left as it is for the player screen
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (videoPlayerState != null)
        {
            // Saved only when the state is non-null, so onCreate falls back to a new state when
            // the key is absent.
            savedInstanceState.putParcelable(SAVED_INSTANCE_STATE_KEY, videoPlayerState);
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onBackPressed");
        // Goes straight to finishActivity without calling super, so the continue-watching report
        // and player release happen on every back press.
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is consumed here and sent to onBackPressed; all other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onPause");
        super.onPause();

        // The ad context is kept in step with the activity lifecycle once setupAdContext has
        // created it.
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());

        if (videoView != null && videoView.getPlayerState() != null)
        {
            // State 2 is toggled through playPause, and states 0 and 1 bring the controls up
            // before Akamai analytics is told about the pause.
            if (videoView.getPlayerState().state == 2)
                videoView.playPause();
            if (videoView.getPlayerState().state == 0 || videoView.getPlayerState().state == 1)
                videoView.showPlayerControls(true);
            videoView.notifyAkamaiAnalyticsPause();
        }

    }

    @Override
    public void onStop()
    {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onStop");
        super.onStop();
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.PLAYER.getName(),GoogleCustomDimen.buildCustomDimensions());

        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());

        // A fully transparent toolbar with a non-zero position means the player was left
        // mid-video, so controls come back and the alpha is set to 1 without an animation.
        if (toolbar.getAlpha() == 0 && videoView.getPlayerState().position != 0)
        {
            showControls();
            toolbar.setAlpha(1);
        }

        // State 3 resumes the ad rather than the main content.
        if (videoView != null && videoView.getPlayerState().state == 3)
        {
            videoView.resumeAd();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
    }

    @Override
    protected void onDestroy()
    {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onDestroy");
        super.onDestroy();

        // If finishActivity already ran, videoView is null and both blocks are skipped, so the
        // player is destroyed only once. The Akamai close call runs either way.
        if (videoView != null)
            videoView.stopPlaying();

        if (videoView != null)
        {
            videoView.notifyAkamaiAnalyticsDestroy();
            videoView.destroyPlayer();
            videoView = null;
        }

        AnalyticsPlugin.handleApplicationClose();
    }

    /**
     * Set by videoCompleted(), and cleared by setDetailsAndPlay, goForward and goBackward.
     */
    protected boolean videoCompleted = false;
    /**
     * Order matters: the position is read for handleContinueWatching before destroyPlayer runs.
     * Nulling videoView afterwards stops onDestroy from releasing the player a second time.
     */
    protected void finishActivity()
    {
        Log.e("DEBUG", "_VideoPlayerBaseActivity finishActivity");

        if (videoView != null && videoView.getPlayerState() != null && hasGivenAccess)
        {
            handleContinueWatching(videoView.getPlayerState().position);
        }

        if (videoView != null)
        {
            videoView.notifyAkamaiAnalyticsDestroy();
            videoView.destroyPlayer();
            videoView = null;
        }

        finish();
    }

    /**
     * Receives the playback position when access was granted. It does nothing in this class.
     */
    public void handleContinueWatching(int position)
    {
    }
    ;

        @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The share item is hidden at first and kept in a field, so showControls can make it
        // visible.
        getMenuInflater().inflate(R.menu.menu_video_player, menu);
        shareItem = menu.findItem(R.id.action_share);
        shareItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the Retry button in showFailedAlert. It does nothing in this class.
     */
    protected void checkAccess()
    {
    }

    ;

    /**
     * Joins genre names with ", " and adds no trailing separator: [Nature, Travel] gives "Nature,
     * Travel". A null or empty list gives "".
     */
    protected String getGenreCustomDimen(ArrayList<Genre> genres)
    {
        String genre = "";

        if (genres != null && genres.size() != 0)
        {
            for (int i = 0; i < genres.size(); i++)
            {
                if (i != genres.size() - 1)
                {
                    genre += genres.get(i).name + ", ";
                }
                else
                {
                    genre += genres.get(i).name;
                }
            }
        }

        return genre;
    }

    /**
     * Checks run in this order: an "Attempt" event is always tracked, and nothing more happens
     * when videoView is null. Paid content first needs an account and a package check that returns
     * YES. A PIN-enabled, email-verified profile then goes to either the PIN screen or
     * geo-blocking. After that, mandatory parental control, then per-type age verification, and
     * finally geo-blocking directly. Example: a free clip with no account, parental control not
     * mandatory and shortClipAgeVerification on skips the paid checks, fails the profile test and
     * ends at showYesNoAlert.
     */
    protected void checkAccess(boolean isEp, boolean freeContent, String pgRatingValue, String packageName)
    {
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Attempt", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
        if (videoView != null)
        {
            isEpisode = isEp;
            hasGivenAccess = false;
            // Stops the current playback in state 2 before any dialog or new content appears.
            if (videoView.getPlayerState().state == 2)
            {
                videoView.stopPlaying();
            }

            if (!freeContent)
            {
                if (AppManager.getCurrentAccount() == null)
                {
                    showNoAccountWarningMessage();
                    return;
                }

                if (AppSettings.canAccessPackage(packageName) != AppConstants.ShowVerification.YES)
                {
                    showNoAccessWarningMessage();
                    return;
                }
            }

            // All four conditions must hold for the PIN path; if any one fails, the code drops to
            // the settings-driven branches below.
            if (AppManager.getCurrentAccount() != null
                    && AppManager.getCurrentProfile() != null
                    && AppManager.getCurrentProfile().isEmailVerified
                    && AppManager.getCurrentProfile().isPinCodeEnabled)
            {
                // The PIN is asked for only when the profile does not allow this rating; an
                // allowed rating goes straight on to geo-blocking.
                if (!AppManager.getCurrentProfile().isPGRatingAllowed(pgRatingValue))
                {
                    showPinVerification();

                    return;
                }
                else
                {
                    checkForGeoBlocking();
                    return;
                }
            }
            else if (AppManager.getSettings().parentalControlMandatory)
            {
                sendYouboraError(isEpisode ? VideoEpisodeActivity.getEpisodeSOLAAnalytics() : VideoClipActivity.getClipSOLAAnalytics(), "Unknown", "An unexpected error occurred.");
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Error:Unknown", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
                // Opens the profile screen on its parental-control section, then closes the player
                // through finishActivity.
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("userProfileSection", AppConstants.UserProfileMenu.PARENTAL.getIndex());
                startActivity(intent);
                finishActivity();

                return;
            }
            else if ((isEpisode && AppManager.getSettings().fullEpisodeAgeVerification) || (!isEpisode && AppManager.getSettings().shortClipAgeVerification))
            {
                showYesNoAlert(pgRatingValue);
                return;
            }
            else
            {
                checkForGeoBlocking();
                return;
            }
        }
    }

    /**
     * Reached after every successful access step and from the age and PIN dialogs. It does nothing
     * in this class.
     */
    public void checkForGeoBlocking()
    {
    }

    public void setDetailsAndPlay()
    {
        // Clears the completion flag; replay goes through this method as well.
        videoCompleted = false;
    }

    /**
     * Measures the view only while a cached dimension is zero. If it runs before layout, getHeight
     * returns 0 and the float ratio comes out as NaN, and the next call measures again. The fixed
     * pixel size stays until startPlaying or onAdFinished switches back to MATCH_PARENT.
     */
    protected void setInitialSizeForVideoView()
    {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if (videoViewContainerWidth == 0 || videoViewContainerHeight == 0)
        {
            videoViewContainerHeight = videoView.getHeight();
            videoViewContainerWidth = videoView.getWidth();
            videoViewContainerRatio = (1.0f * videoViewContainerWidth / videoViewContainerHeight);
        }
        videoParams.height = videoViewContainerHeight;
        videoParams.width = videoViewContainerWidth;
        videoView.setLayoutParams(videoParams);
    }

    protected void showFailedAlert()
    {
        showFailedAlert("");
    }

    protected void showFailedAlert(String messageBackEnd)
    {
        showControls();
        // An empty or null back-end message is replaced by the default server error text.
        String message = TextUtils.isEmpty(messageBackEnd) ? RestApi.getDefaultServerError() : messageBackEnd;

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(TranslationManager.getTString(R.string.video_player_warning_title))
                .setMessage(message)

                .setPositiveButton(TranslationManager.getTString(R.string.retry), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry restarts through the no-argument checkAccess, which subclasses may
                        // override.
                        checkAccess();
                    }
                })

                .setNegativeButton(TranslationManager.getTString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                })
                .show();
    }

    /**
     * The rating is formatted into the translated question. Yes continues to geo-blocking, while
     * No reports an AgeVerification error and leaves. Because the dialog cannot be cancelled, the
     * user has to pick a button.
     */
    protected void showYesNoAlert(String pgRatingValue)
    {
        showControls();
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(TranslationManager.getTString(R.string.video_player_warning_title))
                .setMessage(String.format(TranslationManager.getTString(R.string.video_player_warning_yes_no), pgRatingValue))

                .setPositiveButton(TranslationManager.getTString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkForGeoBlocking();
                    }
                })

                .setNegativeButton(TranslationManager.getTString(R.string.no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendYouboraError(isEpisode ? VideoEpisodeActivity.getEpisodeSOLAAnalytics() : VideoClipActivity.getClipSOLAAnalytics(), "AgeVerification", "The age verification has failed.");
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Error:AgeVerification", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
                        onBackPressed();
                    }
                })

                .setCancelable(false)
                .show();
    }

    /**
     * Tablets show the PIN screen as a dialog under the tag "check_pin_tag"; phones add it over
     * the content view with a slide-up animation. The result comes back through onPinOk or
     * onCancel.
     */
    protected void showPinVerification()
    {
        Log.e("DEBUG","showPinVerification");
        showControls();
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
        FragmentManager fm = getSupportFragmentManager();
        UserPinVerificationFragment fragment = UserPinVerificationFragment.newInstance();

        if (isTablet)
        {
            fragment.show(fm, "check_pin_tag");
        }
        else
        {
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_up, 0);
            ft.add(android.R.id.content, fragment).commit();
        }
    }

    protected void showExpiredAlert()
    {
        showControls();
        // The only button leaves the player through onBackPressed.
        new AlertDialog.Builder(this).
                setMessage(TranslationManager.getTString(R.string.video_player_warning_no_access_not_available))

                .setPositiveButton(TranslationManager.getTString(R.string.retry), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                }).show();
    }

    protected void showNoAccountWarningMessage()
    {
        showControls();
        new AlertDialog.Builder(this).
                setMessage(TranslationManager.getTString(R.string.video_player_warning_no_account))

                .setPositiveButton(TranslationManager.getTString(R.string.sign_in), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the sign-in screen and closes the player, so playback starts over
                        // after sign-in.
                        startActivity(new Intent(AppManager.getContext(), AuthenticationActivity.class));
                        finishActivity();
                    }
                })

                .setNegativeButton(TranslationManager.getTString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                })

                .setCancelable(false)
                .show();
    }

    protected void showNoAccessWarningMessage()
    {
        showControls();
        // The Unknown error is reported to Youbora and Google before the dialog appears.
        sendYouboraError(isEpisode ? VideoEpisodeActivity.getEpisodeSOLAAnalytics() : VideoClipActivity.getClipSOLAAnalytics(), "Unknown", "An unexpected error occurred.");
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Error:Unknown", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
        new AlertDialog.Builder(this).
                setMessage(TranslationManager.getTString(R.string.video_player_warning_no_access))

                .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                })

                .setCancelable(false)
                .show();
    }

    @Override
    public void onPinOk()
    {
        // A correct PIN continues to geo-blocking and starts hiding the toolbar and system bars.
        checkForGeoBlocking();
        hideControls();
    }

    @Override
    public void onCancel()
    {
        // Leaving the PIN screen counts as an IncorrectPIN error, and the player then closes.
        sendYouboraError(isEpisode ? VideoEpisodeActivity.getEpisodeSOLAAnalytics() : VideoClipActivity.getClipSOLAAnalytics(), "IncorrectPIN", "The parental control PIN is incorrect.");
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Error:IncorrectPIN", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
        onBackPressed();
    }

    @Override
    public void replay()
    {
        setDetailsAndPlay();
    }

    @Override
    public void goForward()
    {
        videoCompleted = false;
    }

    @Override
    public void goBackward()
    {
        videoCompleted = false;
    }

    @Override
    public void trackAnalyticsAction(String action)
    {
    }

    @Override
    public void videoCompleted()
    {
        videoCompleted = true;
    }

    @Override
    public void videoWillEndSoon()
    {
    }

    @Override
    public void videoLoadFailed()
    {
        // The refresh bar is hidden before the alert so the two do not show together.
        progressBar.hide();
        showFailedAlert();
    }

    /**
     * Set by startPlaying and never cleared in this class. It lets the system-UI listener show
     * player controls only after playback has begun.
     */
    private boolean isLoaded = false;
    @Override
    public void videoLoadSuccess(String url)
    {
        progressBar.hide();
    }

    @Override
    public void videoLoadFailed(String[] blockedResult)
    {
        // The second array element holds the message to show. With a null array or one of length 0
        // or 1, the default server error is used.
        if (blockedResult != null && blockedResult.length > 1)
        {
            showFailedAlert(blockedResult[1]);
        }
        else
        {
            showFailedAlert();
        }
    }

    @Override
    public void startPlaying()
    {
        isLoaded = true;
        if (videoView != null)
        {
            // The resize is posted through runOnUiThread, so it runs on the UI thread whichever
            // thread the player calls from. It undoes the fixed size from
            // setInitialSizeForVideoView.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoView.setLayoutParams(videoParams);
                }
            });

            GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Start", googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
        }
    }

    @Override
    public void hideControls()
    {
        hideToolbar();
    }

    @Override
    public void onAdStarted()
    {
        hideControls();
        // Stretches the ad container to fill the player with a black background while the ad
        // plays.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (videoView != null && videoView.adsHolder != null)
                {
                    FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) videoView.adsHolder.getLayoutParams();
                    adParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoView.adsHolder.setLayoutParams(adParams);
                    videoView.adsHolder.setBackgroundColor(Color.BLACK);

                }
            }
        });
    }

    @Override
    public void onAdFinished()
    {
        showControls();
        // The video view is stretched back to full size after the ad unless the player reports it
        // has already been resized.
        if (videoView != null && !videoView.hasBeenResized)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoView.setLayoutParams(videoParams);
                }
            });
        }
    }

    @Override
    public void showControls()
    {
        // Leaving out SYSTEM_UI_FLAG_FULLSCREEN brings the status bar back, which fires the
        // listener set up in onCreate and so shows the toolbar. In states 3 and 4 the
        // hide-navigation layout flag is not added.
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (videoView != null && videoView.getPlayerState().state != 3 &&  videoView.getPlayerState().state != 4)
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        if (shareItem != null)
            shareItem.setVisible(true);

        decorView.setSystemUiVisibility(uiVisibility);
    }

    protected void showToolbar()
    {
        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();

        // The top margin clears the status bar. The right margin clears the navigation bar width,
        // except on tablets or in states 3 and 4, where it is 0.
        int YMargin = AppMethods.getStatusBarHeight();
        int navigationXMargin = 0;
        if (videoView != null && videoView.getPlayerState().state != 3 &&  videoView.getPlayerState().state != 4)
        {
            navigationXMargin = AppMethods.getNavigationBarSize(getApplicationContext()).x;
        }

        toolbarParams.setMargins(0, YMargin, isTablet ? 0 : navigationXMargin, 0);
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setVisibility(View.VISIBLE);
        // Fades in over 1000 ms.
        toolbar.animate()
                .alpha(1)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    protected void hideToolbar()
    {
        // Fades out over 1000 ms. The toolbar stays VISIBLE at alpha 0; only the system bars are
        // hidden, and only once the fade finishes.
        toolbar.animate()
                .alpha(0)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

                        // Navigation is hidden too, except in states 3 and 4.
                        if (videoView != null && videoView.getPlayerState().state != 3 &&  videoView.getPlayerState().state != 4)
                            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

                        decorView.setSystemUiVisibility(uiVisibility);
                        // The animator keeps its listener for later animations, so it is cleared
                        // here. Otherwise the end of the next showToolbar fade-in would hide the
                        // bars again.
                        toolbar.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                }).start();
    }

    @Override
    public void hideStatusBarAndToolbar()
    {
        hideControls();
    }

    /**
     * Hides only the status bar, at once and without animation, and leaves the navigation bar
     * alone.
     */
    public void hideStatusBar()
    {
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiVisibility);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // The up arrow behaves like back, so it takes the same finishActivity path.
            case android.R.id.home:
                onBackPressed();
                return false;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void setTitleForToolbar(String title)
    {
        // The view is looked up lazily in case this runs before onCreate has assigned it.
        if (toolbarTitle == null)
        {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }

        // The logo is hidden whenever a title is set, and an empty title hides the title view as
        // well.
        toolbarLogo.setVisibility(View.GONE);

        toolbarTitle.setTText(title);
        toolbarTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void hideTitleForToolbar()
    {
        if (toolbarTitle == null)
        {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }

        toolbarTitle.setVisibility(View.GONE);
    }

    /**
     * A ViewStub removes itself from the layout when inflated, so a second call finds no stub.
     */
    public void loadVideoLayout(int layoutId)
    {
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutId);
        stub.inflate();
    }

    public void hideUserToolbarActions()
    {
        if (userToolbarActions != null)
        {
            userToolbarActions.setVisibility(View.GONE);
        }
    }

    protected int random()
    {
        // Math.random() is below 1, so the result runs from 0 to 2147483646 inclusive.
        return (int) Math.floor(Math.random() * 2147483647);
    }

    /**
     * After this runs, the lifecycle callbacks start forwarding activity state to the new ad
     * context.
     */
    protected void setupAdContext()
    {
        fwContext = AppManager.getAdManager().newContext();
        fwConstants = fwContext.getConstants();
        fwContext.setProfile("FREEWHEEL_PROFILE_PLACEHOLDER", null, null, null);
        fwContext.setActivity(this);
    }

    /**
     * Static, so it reads the shared isEpisode flag set by the latest checkAccess call.
     */
    public static void sendYouboraError(SOLAAnalytics soloAnalytics, String errorCode, String errorMsg)
    {
        YouboraManager.init(soloAnalytics, errorCode, errorMsg, isEpisode);
    }
}
