/*
 * One callback reporting a Show picked from a custom list and its position.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Show;

public interface CustomListContentSelected {

    public void onShowSelected(Show show, int position);

}
