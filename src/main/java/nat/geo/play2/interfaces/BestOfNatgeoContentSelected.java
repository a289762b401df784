/*
 * Reports an episode picked with its position and section, or a show to share or add to
 * favourites.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Show;

public interface BestOfNatgeoContentSelected {

    public void onEpisodeSelected(Episode episode, int position, int section);

    public void onShowShared(Show show, int position);

    public void onShowAddToFavourite(Show show, int position);

}
