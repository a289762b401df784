/*
 * Home-screen row whose content is a list of episodes, on top of the shared row fields.
 */
package nat.geo.play2.model.Home;

import java.util.ArrayList;

import nat.geo.play2.model.Episode;

public class RowLatest extends RowGeneric
{
    public ArrayList<Episode> episodes;
}
