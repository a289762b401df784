/*
 * Drives ad playback around a content video through the ad SDK context. The constructor registers
 * the ad display area and submits the ad request at once. When the request completes, the returned
 * slots are split into preroll, midroll and postroll lists, event listeners are registered, and
 * prerolls start. Each slot's end event plays the next slot of the same kind, while midrolls are
 * started from outside by checkForMidroll with the video time in seconds. isAdPlaying,
 * allAdsComplete and currentSlot are shared by all these paths, and the listener used in every
 * callback must be set before the request completes.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.AdsPlayerInterface;
import VideoPlayer.model.VideoPlayerState;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nat.geo.play2.R;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.TextViewCustom;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdsPlayer {
    private IAdContext fwContext = null;
    private IConstants fwConstants = null;
    private List<ISlot> fwPrerollSlots;
    private List<ISlot> fwMidrollSlots;
    private List<ISlot> fwPostrollSlots;
    public ISlot currentSlot;

    /**
     * Once true, checkForMidroll stops starting midrolls. It is set when no slots remain or the
     * request fails.
     */
    public boolean allAdsComplete = false;
    public boolean isAdPlaying = false;
    private double SAFETY_MARGIN = .5;
    private FrameLayout adsHolder;
    /**
     * Seconds left in the current ad, recomputed by positionUpdate.
     */
    private int remainingTime = 0;
    private VideoPlayerState videoPlayerState;
    private TextViewCustom timerTextView;
    private ProgressBar progressBar;
    private RelativeLayout timerParent;
    private AdsPlayerInterface listener;
    private PlayerWrapper player;

    public AdsPlayer(IAdContext fwContext, FrameLayout adsHolder, VideoPlayerState videoPlayerState) {

        this.fwContext = fwContext;
        this.adsHolder = adsHolder;
        this.videoPlayerState = videoPlayerState;
        // Configures the shared ad manager with a fixed server host and network id before any
        // request is made.
        AppManager.getAdManager().setServer("6021c.v.fwmrm.net");
        AppManager.getAdManager().setNetwork(393756);

        this.fwConstants = fwContext.getConstants();

        timerParent = (RelativeLayout) adsHolder.findViewById(R.id.timeOverlay);
        timerTextView = (TextViewCustom) adsHolder.findViewById(R.id.timerTextView);
        progressBar = (ProgressBar) adsHolder.findViewById(R.id.adProgressBar);
        // The request is sent from the constructor, so setListener should follow construction
        // straight away.
        submitAdRequest();
    }

    public void setPlayer(PlayerWrapper player) {
        this.player = player;
    }

    public void setListener(AdsPlayerInterface listener) {
        this.listener = listener;
    }

    private void submitAdRequest() {

        fwContext.registerVideoDisplayBase(adsHolder);

        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
            public void run(IEvent e) {
                String eType = e.getType();
                // The success flag is read from the event data as text and parsed. Any value other
                // than "true" (case ignored) counts as failure.
                String eSuccess = e.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString();
                if (fwConstants != null) {
                    if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
                        handleAdManagerRequestComplete();
                    } else {
                        // On failure the content is released at once, and allAdsComplete stops
                        // later midroll checks.
                        listener.adFinishedAndCanPlayVideo(true);
                        allAdsComplete = true;
                    }
                }
            }
        });

        // Reset before submitting, so an earlier completion does not block midrolls for this
        // request.
        allAdsComplete = false;
        fwContext.submitRequest(3);
    }

    private void handleAdManagerRequestComplete() {

        fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());
        fwMidrollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_MIDROLL());
        fwPostrollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_POSTROLL());

        // With no slot of any kind, the content is released immediately and no slot listeners are
        // registered.
        if (((fwPrerollSlots == null) || (fwPrerollSlots.size() == 0)) && (fwMidrollSlots == null || fwMidrollSlots.size() == 0) && (fwPostrollSlots == null || fwPostrollSlots.size() == 0)) {
            allAdsComplete = true;
            listener.adFinishedAndCanPlayVideo(true);
            return;
        }

        // Sorting by ascending time position lets playMidroll find the earliest due slot by
        // scanning from the front.
        Collections.sort(fwMidrollSlots, new Comparator<ISlot>() {
            public int compare(ISlot lhs, ISlot rhs) {
                return lhs.getTimePosition() < rhs.getTimePosition() ? -1 : 1;
            }
        });

        // Chains playback. When a slot ends, the countdown stops, the timer overlay is hidden and
        // the next slot of the same time class is tried.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), new IEventListener() {
            public void run(IEvent e) {
                String completedSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
                ISlot completedSlot = fwContext.getSlotByCustomId(completedSlotID);
                handler.removeCallbacks(positionUpdate);
                isAdPlaying = false;
                timerParent.setVisibility(View.GONE);

                if (completedSlot != null) {
                    if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
                        playPreroll();
                    }
                    if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_MIDROLL()) {
                        // Player position is in milliseconds; dividing by 1000 gives the seconds
                        // that slot positions are compared against. Without a player, the content
                        // is released instead.
                        if (player != null)
                            checkForMidroll(player.getCurrentPosition() / 1000L);
                        else
                            listener.adFinishedAndCanPlayVideo(true);
                    }
                    if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_POSTROLL()) {
                        playPostroll();
                    }
                } else {
                    // A slot end that cannot be matched to a known slot releases the content.
                    listener.adFinishedAndCanPlayVideo(true);
                }
            }

        });

        // On impression, the spinner is hidden and remainingTime is seeded with the slot's full
        // duration. The countdown runs once right away and then reposts itself every second.
        fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), new IEventListener() {
            public void run(IEvent event) {
                Log.e("ad", "starting");
                progressBar.setVisibility(View.GONE);

                remainingTime = (int) currentSlot.getTotalDuration();
                positionUpdate.run();
                timerParent.setVisibility(View.VISIBLE);
                timerParent.bringToFront();
                timerTextView.bringToFront();
            }
        });

        // When the SDK asks for content to resume, no ad counts as playing and the content is
        // released.
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_CONTENT_VIDEO_RESUME(), new IEventListener() {
            public void run(IEvent event) {
                isAdPlaying = false;
                listener.adFinishedAndCanPlayVideo(true);
            }
        });

        fwContext.addEventListener(fwConstants.ERROR_NO_AD_AVAILABLE(), new IEventListener() {
            public void run(IEvent iEvent) {
                isAdPlaying = false;
                listener.adFinishedAndCanPlayVideo(true);
            }
        });

        // Content is paused before prerolls. If there are none, playPreroll reports at once that
        // content can play.
        listener.pauseVideoToPlayAd();
        playPreroll();
    }

    /**
     * Removes the head preroll before playing it, so each one plays only once. The slot-ended
     * listener calls this again after each preroll until the list is empty, and then the content
     * is released.
     */
    public void playPreroll() {
        if (fwPrerollSlots != null) {
            if (fwPrerollSlots.size() > 0) {
                currentSlot = fwPrerollSlots.remove(0);
                progressBar.setVisibility(View.VISIBLE);
                currentSlot.play();
                isAdPlaying = true;
            } else {
                remainingTime = 0;
                // All ads count as complete only if no midroll or postroll is waiting; otherwise
                // midroll checks continue.
                if ((fwMidrollSlots == null || fwMidrollSlots.size() == 0) && (fwPostrollSlots == null || fwPostrollSlots.size() == 0))
                    allAdsComplete = true;

                isAdPlaying = false;
                listener.adFinishedAndCanPlayVideo(true);
            }
        } else {
            remainingTime = 0;
            isAdPlaying = false;
            listener.adFinishedAndCanPlayVideo(true);
        }
    }

    /**
     * Returns true only when a midroll was started. With slots at 300 and 600 seconds and
     * videoTime 610, the 300 slot plays and is removed. When it ends, the slot-ended listener
     * checks again and picks the 600 slot.
     */
    public boolean playMidroll(long videoTime) {

        if (fwMidrollSlots != null) {
            if (fwMidrollSlots.size() > 0) {
                int midPosition = -1;
                for (int i = 0; i < fwMidrollSlots.size(); i++) {
                    // Because isAdPlaying is in the condition, no slot is chosen while another ad
                    // is playing.
                    if ((videoTime >= fwMidrollSlots.get(i).getTimePosition()) && !isAdPlaying) {
                        midPosition = i;
                        break;
                    }
                }

                if (midPosition != -1) {
                    isAdPlaying = true;
                    currentSlot = fwMidrollSlots.remove(midPosition);
                    progressBar.setVisibility(View.VISIBLE);
                    listener.pauseVideoToPlayAd();
                    currentSlot.play();
                    return true;
                } else {
                    return false;
                }
            } else {
                // An empty midroll list with no postrolls left ends all ads.
                if (fwPostrollSlots == null || fwPostrollSlots.size() == 0) {
                    allAdsComplete = true;
                }
                isAdPlaying = false;
                return false;
            }
        } else {
            isAdPlaying = false;
            return false;
        }

    }

    /**
     * The slot-ended listener calls this again after each postroll. An empty or absent list
     * releases the content and marks all ads complete.
     */
    public void playPostroll() {
        if (fwPostrollSlots != null) {
            if (fwPostrollSlots.size() > 0) {
                isAdPlaying = true;
                currentSlot = fwPostrollSlots.remove(0);
                progressBar.setVisibility(View.VISIBLE);
                listener.pauseVideoToPlayAd();
                currentSlot.play();
            } else {
                isAdPlaying = false;
                allAdsComplete = true;
                listener.adFinishedAndCanPlayVideo(true);
            }
        } else {
            isAdPlaying = false;
            allAdsComplete = true;
            listener.adFinishedAndCanPlayVideo(true);
        }
    }

    /**
     * Entry point for periodic checks with the current video time in seconds. It does nothing
     * during an ad or after all ads have finished.
     */
    public void checkForMidroll(long videoTime) {
        if (!isAdPlaying && !allAdsComplete) {
            playMidroll(videoTime);
        }
    }

    private Handler handler = new Handler();
    /**
     * Sets the countdown to duration minus playhead, truncated to whole seconds: 30.0 total and
     * 12.4 played give 17. Values under 1 leave the last text in place. It reposts every 1000 ms
     * until the slot-ended listener removes it.
     */
    private Runnable positionUpdate = new Runnable() {
        public void run() {
            if (currentSlot != null) {
                remainingTime = (int) (currentSlot.getTotalDuration() - currentSlot.getPlayheadTime());
                if (remainingTime >= 1) {
                    timerTextView.setText(String.format(TranslationManager.getTQuantityString(R.string.ad_remaining_time_singular, R.string.ad_remaining_time_plural, remainingTime), remainingTime));
                }
                handler.postDelayed(positionUpdate, 1000);
            }
        }
    };

    /**
     * Disposes the context and stops the current slot. Nulling both makes a second call do
     * nothing.
     */
    public void destroy() {
        if (fwContext != null) {
            fwContext.dispose();
            fwContext = null;
        }

        if (currentSlot != null) {
            currentSlot.stop();
            currentSlot = null;
        }

    }
}
