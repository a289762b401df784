/*
 * Home-screen row that adds to the shared row fields an id, a header flag with sub-row title and
 * subtitle, images, a link, a thumbnail and the shows it lists.
 */
package nat.geo.play2.model.Home;

import java.util.ArrayList;

import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.FICImage;
import nat.geo.play2.model.Show;

public class RowBestof extends RowGeneric
{
    public int id;

    public boolean displayHeader;

    public String titleSubRow;

    public String subTitleSubRow;

    public FICImage images;

    public String url;

    public FICBaseImage thumbnail;

    public ArrayList<Show> shows;
}
