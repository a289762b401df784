/*
 * Reports shows and episodes picked on the home screen. Every call carries the item, its position,
 * the AppConstants.HomeRowType of its row and the row index.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;

public interface HomeContentSelectedInterface {

    public void onShowSelected(Show show, int position, AppConstants.HomeRowType homeRowType, int row);

    public void onEpisodeSelected(Episode episode, int position, AppConstants.HomeRowType homeRowType, int row);

    /**
     * The playlist variant also passes an integer playlist id before the episode.
     */
    public void onPlaylistEpisodeSelected(int playlistId, Episode episode, int position, AppConstants.HomeRowType homeRowType, int row);

}
