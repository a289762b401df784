/*
 * Receives either the loaded Clip details or an error message string.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Clip;

public interface ClipDetailsLoaderInterface {
    
    public void onClipDetailsSuccess(Clip clip);

    public void onClipDetailsFailed(String error);

}
