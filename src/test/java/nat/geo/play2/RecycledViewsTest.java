/*
 * Checks that a view reused for a second item undoes what the first item hid. Cards get setDetails
 * twice, and adapter rows are created once and then bound to successive positions through bind. A
 * label, legend, list, title, pipe or favourites view hidden for the first item shows again only
 * if binding resets it. The static helpers build minimal Show, Episode and SpecialDetails values
 * for this.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import nat.geo.play2.adapters.BestOfNatgeo.BestOfAdapter;
import nat.geo.play2.adapters.LastChance.LastChanceAdapter;
import nat.geo.play2.model.LastChance;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.adapters.specialDetails.SpecialDetailsAdapter;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetailsPlaylist;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.cards.EpisodeCard;
import nat.geo.play2.widget.cards.ShowCard;

/** Cards and rows that hid a view for an item without its data show it again for the next item that has it. */
public class RecycledViewsTest extends ContentTestBase {

    /**
     * Set by each test from the screen it reaches and used as the context for every card, adapter
     * and parent it creates.
     */
    private Activity activity;

    /**
     * Passing null for label or legend makes an item without them; episodes starts empty so
     * callers can add to it.
     */
    private static Show show(int id, String label, String legend) {
        Show show = new Show();
        show.id = id;
        show.title = "Show " + id;
        show.description = "";
        show.label = label;
        show.legend = legend;
        show.isAllowed = AppConstants.ShowVerification.YES;
        show.episodes = new ArrayList<>();
        return show;
    }

    /**
     * Sets isOneOf from oneOf; the test binds true and then false, and expects the legend visible
     * after the false one.
     */
    private static Episode episode(boolean oneOf) {
        Episode episode = new Episode();
        episode.title = "Episode";
        episode.showTitle = "Show";
        episode.seasonNumber = "1";
        episode.number = 2;
        episode.expireDate = "";
        episode.isOneOf = oneOf;
        episode.isAllowed = AppConstants.ShowVerification.YES;
        return episode;
    }

    /**
     * Goes through the public bindViewHolder, as RecyclerView does, and returns the row so callers
     * can look up its views.
     */
    private View bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void cardsAndRowsShowAgainWhatTheyHidForAnEarlierItem() {
        driver.launch(AppDriver.launcher());
        activity = reach(AboutBaseActivity.class);

        ShowCard showCard = new ShowCard(activity, AppConstants.CardType.HEADER);
        showCard.setDetails(show(1, null, null));
        showCard.setDetails(show(2, "NEW SEASON", "Leaving soon"));
        assertEquals(View.VISIBLE, showCard.findViewById(R.id.labelTextView).getVisibility());
        assertEquals(View.VISIBLE, showCard.findViewById(R.id.legendTextView).getVisibility());
        // Measuring at an exact width of 1080 px with free height checks that the legend really
        // takes space, not just that its visibility flag is set.
        showCard.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(showCard.findViewById(R.id.legendTextView).getMeasuredHeight() > 0);

        EpisodeCard episodeCard = new EpisodeCard(activity, AppConstants.CardType.EPISODE_HOME);
        episodeCard.setDetails(episode(true));
        episodeCard.setDetails(episode(false));
        assertEquals(View.VISIBLE, episodeCard.findViewById(R.id.legendTextView).getVisibility());

        Show withEpisodes = show(4, null, null);
        withEpisodes.episodes.add(episode(false));
        BestOfAdapter bestOf = new BestOfAdapter(activity, new View(activity));
        bestOf.setItemsList(new ArrayList<>(Arrays.asList(show(3, null, null), withEpisodes)));
        // The holder gets the view type of position 1 and is bound to 1 and then 2, which this
        // test treats as the show without episodes and then the one with an episode.
        RecyclerView.ViewHolder row = bestOf.onCreateViewHolder(new FrameLayout(activity), bestOf.getItemViewType(1));
        bind(bestOf, row, 1);
        assertEquals(View.VISIBLE, bind(bestOf, row, 2).findViewById(R.id.horizontalListView).getVisibility());

        SpecialDetailsPlaylist untitled = new SpecialDetailsPlaylist(), titled = new SpecialDetailsPlaylist();
        untitled.episodes = new ArrayList<>();
        titled.episodes = new ArrayList<>();
        titled.title = "To the red planet";
        SpecialDetailsAdapter playlists = new SpecialDetailsAdapter(activity, new View(activity));
        // Bound at positions 1, 2 and 3 as titled, untitled and titled. The untitled playlist must
        // clear the earlier title to an empty string, and the third binding must show the pipe
        // view again.
        playlists.setItemsList(new ArrayList<>(Arrays.asList(titled, untitled, titled)));
        row = playlists.onCreateViewHolder(new FrameLayout(activity), playlists.getItemViewType(1));
        bind(playlists, row, 1);
        assertEquals("", ((TextView) bind(playlists, row, 2).findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, bind(playlists, row, 3).findViewById(R.id.pipeView).getVisibility());
    }

    @Test
    public void favouritesShowAgainForAnItemThatIsNotAFavouriteYet() throws Exception {
        // Signs in with show 101 and special 301 already favourites, so those hide the favourites
        // view, while 103 and 302 must show it.
        activity = signedIn("show:101", "special:301");
        BestOfAdapter bestOf = new BestOfAdapter(activity, new View(activity));
        bestOf.setItemsList(new ArrayList<>(Arrays.asList(show(101, null, null), show(103, null, null))));
        RecyclerView.ViewHolder row = bestOf.onCreateViewHolder(new FrameLayout(activity), bestOf.getItemViewType(1));
        assertEquals(View.GONE, bind(bestOf, row, 1).findViewById(R.id.favouritesTextView).getVisibility());
        assertEquals(View.VISIBLE, bind(bestOf, row, 2).findViewById(R.id.favouritesTextView).getVisibility());

        LastChance lastChance = new LastChance();
        lastChance.shows.addAll(Arrays.asList(show(101, null, null), show(103, null, null)));
        lastChance.specials.addAll(Arrays.asList(special(301), special(302)));
        LastChanceAdapter leaving = new LastChanceAdapter(activity);
        leaving.setItemsList(lastChance);
        // Positions 1 and 3 must hide the view and positions 2 and 4 must show it. A fresh holder
        // is created for each pair from the view type at its first position.
        for (int position = 1; position <= 3; position += 2) {
            row = leaving.onCreateViewHolder(new FrameLayout(activity), leaving.getItemViewType(position));
            assertEquals(View.GONE, bind(leaving, row, position).findViewById(R.id.favouritesTextView).getVisibility());
            assertEquals(View.VISIBLE, bind(leaving, row, position + 1).findViewById(R.id.favouritesTextView).getVisibility());
        }
    }

    /**
     * Builds a special whose title comes from its id, with an empty description.
     */
    private static SpecialDetails special(int id) {
        SpecialDetails special = new SpecialDetails();
        special.id = id;
        special.title = "Special " + id;
        special.description = "";
        return special;
    }
}
