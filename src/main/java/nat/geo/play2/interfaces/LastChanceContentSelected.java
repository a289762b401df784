/*
 * Events from a last-chance screen covering shows, episodes and specials. Shows and specials can
 * be selected, shared or added to favourites. Episodes can be played or shared, and those calls
 * also carry a section number.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;

public interface LastChanceContentSelected {

    public void onShowSelected(Show show, int position);

    public void onEpisodePlay(Episode episode, int position, int section);

    public void onShowShare(Show show, int position);

    public void onEpisodeShare(Episode episode, int position, int section);

    public void onShowFavourites(Show show, int position);

    public void onSpecialSelected(SpecialDetails special, int position);

    public void onSpecialShare(SpecialDetails special, int position);

    public void onSpecialFavourites(SpecialDetails special, int position);
    
}
