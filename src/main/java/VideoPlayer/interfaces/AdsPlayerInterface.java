package VideoPlayer.interfaces;

/**
 * Interface used by AdsPlayer to hand the screen back to the content video or to take it for an
 * ad.
 */
public interface AdsPlayerInterface {

    public abstract void adFinishedAndCanPlayVideo(boolean shouldPostRoll);

    public abstract void pauseVideoToPlayAd();

    public abstract void hideStatusBarAndToolbar();
}
