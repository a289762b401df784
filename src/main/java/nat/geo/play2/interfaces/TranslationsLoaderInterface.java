/*
 * Receives translations as a map from Integer keys to String values, or an error string.
 */
package nat.geo.play2.interfaces;

import java.util.HashMap;

public interface TranslationsLoaderInterface {
    
    public void loadComplete(HashMap<Integer, String> resultHolder);

    public void loadFailed(String error);
    
}
