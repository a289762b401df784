package VideoPlayer.interfaces;

/**
 * Interface used by PlayerSeekBarControls to report seeks and the end of the video. Positions
 * are in whole seconds.
 */
public interface VideoSeekInterface {

    public abstract void startSeek(int position);

    public abstract void seek(int position);

    public abstract void closeToEnd();

    public abstract void videoCompleted();
}
