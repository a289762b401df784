/*
 * Shared base for home-screen rows, holding the row kind, the tile count and the title and
 * subtitle used by every row subclass.
 */
package nat.geo.play2.model.Home;

import nat.geo.play2.util.AppConstants;

public class RowGeneric
{
    public AppConstants.HomeRowType type;
    
    public int numTiles;
    
    public String title;
    
    public String subTitle;
}
