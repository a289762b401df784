/*
 * Plain data holder for a curated collection of shows, with its id, text, images, thumbnail, link
 * and show list, all read and written through public fields.
 */
package nat.geo.play2.model.BestOfNatgeo;

import java.util.ArrayList;

import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.FICImage;
import nat.geo.play2.model.Show;

public class BestOf
{
    public String description;

    public String descriptionSection;

    public int id;

    public String title;

    public FICImage images;

    public FICBaseImage thumbnail;

    public String url;

    public ArrayList<Show> shows;
}
