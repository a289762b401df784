/*
 * Receives the home screen rows as RowGeneric objects, or an error string when loading fails.
 */
package nat.geo.play2.interfaces;

import java.util.ArrayList;

import nat.geo.play2.model.Home.RowGeneric;

public interface HomeLoaderInterface {
    
    public void onHomeLoaded(ArrayList<RowGeneric> rows);

    public void onHomeFailed(String error);
    
}
