/*
 * Receives the loaded SpecialDetails for a special, or an error message on failure.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.SpecialDetails;

public interface SpecialDetailsLoaderInterface {
    
    public void onSpecialDetailsLoaded(SpecialDetails specialDetails);

    public void onSpecialDetailsFailed(String error);
    
}
