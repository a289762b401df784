/*
 * Groups search results by kind into three lists, each created empty rather than left null.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class Search {

    public ArrayList<SpecialDetails> specials;
    public ArrayList<Show> shows;
    public ArrayList<Episode> episodes;

    public Search() {
        specials = new ArrayList<SpecialDetails>();
        shows = new ArrayList<Show>();
        episodes = new ArrayList<Episode>();
    }
}
