/*
 * Home-screen row whose content is a list of shows, on top of the shared row fields.
 */
package nat.geo.play2.model.Home;

import java.util.ArrayList;

import nat.geo.play2.model.Show;

public class RowPromos extends RowGeneric
{
    public ArrayList<Show> shows;
}
