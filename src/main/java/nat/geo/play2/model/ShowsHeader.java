/*
 * Bundles one featured show, one featured episode and related shows.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class ShowsHeader {
	
	public Show featuredShow;
    public Episode featuredEpisode;
    public ArrayList<Show> relatedShows;    

    public ShowsHeader() {
		super();
	}
}
