/*
 * One callback reporting a Show chosen from the shows list with its position.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Show;

public interface ShowsContentSelectedInterface {
    
    public void onShowSelected(Show show, int position);
    
}
