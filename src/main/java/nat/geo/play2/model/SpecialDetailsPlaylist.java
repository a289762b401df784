/*
 * Pairs a playlist title with the episodes listed under it.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class SpecialDetailsPlaylist {

    public String title;
    public ArrayList<Episode> episodes;

    public SpecialDetailsPlaylist() {
        super();
    }
}
