/*
 * Receives either a list of featured Show objects for a channel header, or an error string.
 */
package nat.geo.play2.interfaces;

import java.util.ArrayList;

import nat.geo.play2.model.Show;

public interface ChannelHeaderLoaderInterface {
    
    public void onChannelHeaderLoaded(ArrayList<Show> featuredList);

    public void onChannelHeaderFailed(String error);
    
}
