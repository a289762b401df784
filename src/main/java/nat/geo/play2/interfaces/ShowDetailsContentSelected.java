/*
 * Events from a show details screen. Episode callbacks carry a position and a section, and clip
 * selection carries only a position. Show info, share and favourites take no arguments.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Clip;
import nat.geo.play2.model.Episode;

public interface ShowDetailsContentSelected {
    
    public void onEpisodeSelected(Episode episode, int position, int section);
    
    public void onClipSelected(Clip clip, int position);

    public void onEpisodeShare(Episode episode, int position, int section);
    
    public void onShowInfo();

    public void onShowShare();

    public void onEpisodeReminder(Episode episode, int position, int section);

    public void onShowFavourites();


}
