/*
 * Home-screen row that adds an id, a header flag with sub-row title and subtitle, a thumbnail and
 * an episode list to the shared row fields.
 */
package nat.geo.play2.model.Home;

import java.util.ArrayList;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;

public class RowSpecials extends RowGeneric
{
    public int id;

    public boolean displayHeader;

    public String titleSubRow;

    public String subTitleSubRow;

    public FICBaseImage thumbnail;

    public ArrayList<Episode> episodes;
}
