/*
 * Receives the Episode whose details loaded successfully, or an error message instead.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;

public interface EpisodeDetailsLoaderInterface {
    
    public void onEpisodeDetailsSuccess(Episode episode);

    public void onEpisodeDetailsFailed(String error);
    
}
