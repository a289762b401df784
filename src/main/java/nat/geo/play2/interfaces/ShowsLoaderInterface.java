/*
 * Receives the loaded list of Show objects, or an error message string.
 */
package nat.geo.play2.interfaces;

import java.util.ArrayList;

import nat.geo.play2.model.Show;

public interface ShowsLoaderInterface {
    
    public void onShowsLoaded(ArrayList<Show> showsList);

    public void onShowsFailed(String error);
    
}
