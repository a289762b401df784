/*
 * Signals that a sync finished, passing no data, or that it failed, passing a message.
 */
package nat.geo.play2.interfaces;

public interface SyncLoaderInterface {
    
    public void syncCompleted();

    public void syncFailed(String error);
    
}
