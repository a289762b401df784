package VideoPlayer.interfaces;

/**
 * Interface used by VideoLoader to communicate to other classes.
 */
public interface VideoLoadInterface {

    public abstract void loadingSuccess(String videoURL);

    public abstract void loadingFailed();

    /**
     * Receives the geo-block src and message, in that order; both may be null.
     */
    public abstract void loadingFailed(String[] message);
}
