/*
 * Receives the loaded Search result, or an error message on failure.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Search;

public interface SearchLoaderInterface {
    
    public void onSearchLoaded(Search search);

    public void onSearchFailed(String error);

}
