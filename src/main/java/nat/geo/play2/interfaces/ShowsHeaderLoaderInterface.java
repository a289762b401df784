/*
 * Receives the loaded ShowsHeader, or an error message when it cannot load.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.ShowsHeader;

public interface ShowsHeaderLoaderInterface {
    
    public void onShowsHeaderLoaded(ShowsHeader featuredList);

    public void onShowsHeaderFailed(String error);
    
}
