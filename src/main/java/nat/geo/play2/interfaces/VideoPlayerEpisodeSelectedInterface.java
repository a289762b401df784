/*
 * Single callback reporting an Episode chosen in the video player with its position.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;

public interface VideoPlayerEpisodeSelectedInterface {
    
    public void onEpisodeSelected(Episode episode, int position);

}
