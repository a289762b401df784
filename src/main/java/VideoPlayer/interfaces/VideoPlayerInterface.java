package VideoPlayer.interfaces;

/**
 * Interface used by Player to tell its activity what the playback is doing and to ask it for
 * the next or previous video.
 */
public interface VideoPlayerInterface {

    public abstract void startPlaying();

    public abstract void videoLoadSuccess(String url);

    public abstract void videoLoadFailed();

    /**
     * Receives the geo-block src and message, in that order.
     */
    public abstract void videoLoadFailed(String[] blockedResult);

    public abstract void onAdStarted();

    public abstract void onAdFinished();

    public abstract void showControls();

    public abstract void hideControls();

    public abstract void hideStatusBarAndToolbar();

    public abstract void goForward();

    public abstract void goBackward();

    public abstract void trackAnalyticsAction(String action);

    /**
     * Called once when playback enters its last 30 seconds.
     */
    public abstract void videoWillEndSoon();

    public abstract void videoCompleted();

    public abstract void replay();
}
