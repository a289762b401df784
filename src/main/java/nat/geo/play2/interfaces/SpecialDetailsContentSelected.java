/*
 * Single callback reporting an Episode chosen with its position and section.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;

public interface SpecialDetailsContentSelected {
    
    public void onEpisodeSelected(Episode episode, int position, int section);
    
}
