/*
 * Search result events for shows, episodes and specials, each with its position. Shows and
 * specials can be selected, added to favourites or shared. Episodes can only be selected.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;

public interface SearchContentSelected {

    public void onShowSelected(Show show, int position);

    public void onEpisodeSelected(Episode episode, int position);

    public void onShowFavourites(Show show, int position);

    public void onShowShare(Show show, int position);

    public void onSpecialSelected(SpecialDetails special, int position);

    public void onSpecialFavourites(SpecialDetails special, int position);

    public void onSpecialShare(SpecialDetails special, int position);
    
}
