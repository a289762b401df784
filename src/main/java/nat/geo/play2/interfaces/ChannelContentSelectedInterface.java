/*
 * Single callback reporting a chosen Show together with its position.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Show;

public interface ChannelContentSelectedInterface {
    
    public void onShowSelected(Show show, int position);
    
}
