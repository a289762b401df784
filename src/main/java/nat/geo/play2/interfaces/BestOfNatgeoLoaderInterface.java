/*
 * Receives either the loaded BestOf content or an error message string.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.BestOfNatgeo.BestOf;

public interface BestOfNatgeoLoaderInterface {
    
    public void onBestOfNatgeoLoaded(BestOf bestOf);

    public void onBestOfNatgeoFailed(String error);
    
}
