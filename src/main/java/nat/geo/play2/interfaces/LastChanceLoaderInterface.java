/*
 * Receives the loaded LastChance model, or an error message when loading fails.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.LastChance;

public interface LastChanceLoaderInterface {
    
    public void onLastChanceLoaded(LastChance lastChance);
    
    public void onLastChanceFailed(String error);
    
}
