/*
 * Receives the loaded ShowDetails, or an error message string when loading fails.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.ShowDetails;

public interface ShowDetailsLoaderInterface {
    
    public void onShowDetailsLoaded(ShowDetails showDetails);

    public void onShowDetailsFailed(String error);
    
}
