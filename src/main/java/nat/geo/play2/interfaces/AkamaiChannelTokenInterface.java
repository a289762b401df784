package nat.geo.play2.interfaces;

/**
 * Interface used for calls on return from the channel token api call.
 */
public interface AkamaiChannelTokenInterface {
    
    /**
     * Success delivers the token string; failure delivers an error message instead.
     */
    public void channelTokenLoaded(String channelToken);
    
    public void channelTokenFailed(String error);

}
