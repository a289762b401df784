/*
 * Holds a special's details: title and url, which Share.getSpecialShare reads, plus its episodes
 * grouped into titled playlists.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

import nat.geo.play2.util.AppConstants;

public class SpecialDetails {

    public int id;
    public String title;
    public String description;
    public FICBaseImage thumbnail;
    public Channel channel;
    public FICImage images;
    public AppConstants.ShowVerification isAllowed;
    public String url;
    public ArrayList<SpecialDetailsPlaylist> playlists;

    public SpecialDetails() {
        super();
    }
}
