/*
 * Reports which filter-bar choice was picked: a Channel, a Genre or an AppConstants.SortBy value,
 * each with its position.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.util.AppConstants;

public interface FilterBarContentSelected {
    
    public void onChannelSelected(Channel channel, int position);

    public void onGenreSelected(Genre genre, int position);

    public void onSortBySelected(AppConstants.SortBy sortBy, int position);
}
