/*
 * Each test starts on the home screen, acts through the driver as a user would, and checks the
 * texts on screen, the card titles in the grid, or the ID extra of the activity reached.
 */
package nat.geo.play2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import nat.geo.play2.widget.controls.FilterBar;

/** Home rows, shows with their filters, a channel, a custom list and a genre. */
public class BrowseTest extends ContentTestBase {

    @Test
    public void homeRowsOpenTheShowAndTheEpisodePlayer() {
        home();
        assertTrue(shown().toString(), shown().containsAll(asList("Savannah Nights", "NEW SEASON", "Ocean Giants",
                "Latest episodes", "|  S01 E02  |  The Waterhole  |", "Best of")));
        driver.act("tap Ocean Giants");
        // The extra defaults to 0, so a show opened without its ID fails the assertion instead of
        // throwing.
        assertEquals(101, reach(ShowDetailsActivity.class).getIntent().getIntExtra("showId", 0));
        driver.act("back");
        driver.act("scroll");
        driver.act("scroll");
        assertTrue(shown().toString(), shown().containsAll(asList("Specials", "Mars Week", "|  The Rocket  |")));
        driver.act("tap The Rocket");
        assertEquals(1311, reach(VideoEpisodeActivity.class).getIntent().getIntExtra("episodeId", 0));
    }

    @Test
    public void showsAreSortedAndFilteredThroughTheFilterDialog() {
        home();
        driver.act("swipe");
        // This is the list before any sort: two shows in the order the page first shows them.
        assertEquals(asList("Savannah Nights", "Ocean Giants"), cards(R.id.gridView));
        driver.act("tap Highest rated");
        assertTrue(shown(R.id.filterTextView, "Highest rated").isSelected());
        driver.act("tap A-Z");
        assertEquals(asList("Ancient Roads", "Inside the Machine", "Ocean Giants", "Savannah Nights"), cards(R.id.gridView));
        // the card that held a show without a legend shows the legend of the show it holds now
        assertTrue(shown().toString(), shown().contains("Leaving soon"));

        // the list scrolled to its filter bar, so the floating one shows: it too marks the sort chosen
        FilterBar floating = (FilterBar) driver.current().findViewById(R.id.filterBar);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // Opening the floating bar's sort dropdown brings up the filter dialog again, which must
        // still mark A-Z, not the earlier Highest rated.
        floating.getSortByDropDown().getDropDownButton().performClick();
        driver.settle(1000);
        assertTrue(shown(R.id.filterTextView, "A-Z").isSelected());
        assertFalse(shown(R.id.filterTextView, "Highest rated").isSelected());
        // The dialog is closed through its X before the channel and genre filters are tried.
        driver.act("tap X");

        driver.act("tap Todos los canales");
        driver.act("tap Nat Geo");
        // The channel filter keeps the A-Z sort, so the three remaining shows stay in alphabetical
        // order.
        assertEquals(asList("Ancient Roads", "Inside the Machine", "Ocean Giants"), cards(R.id.gridView));
        driver.act("tap Todos los géneros");
        driver.act("tap History");
        // The genre filter narrows the channel's three shows to one.
        assertEquals(asList("Ancient Roads"), cards(R.id.gridView));
        driver.act("tap Ancient Roads");
        assertEquals(102, reach(ShowDetailsActivity.class).getIntent().getIntExtra("showId", 0));
    }

    @Test
    public void aChannelACustomListAndAGenreListTheirShows() {
        home();
        // Two swipes from home reach the channel page, whose shows come in their own order, not
        // the A-Z one.
        swipe(2);
        assertEquals(asList("Ocean Giants", "Ancient Roads", "Inside the Machine"), cards(R.id.gridView));
        driver.act("scroll");
        assertTrue(shown().toString(), shown().containsAll(asList("Inside the Machine", "ALL SHOWS")));
        // Savannah Nights is absent here, so the scroll stayed within the channel's list.
        assertFalse(shown().contains("Savannah Nights"));
        swipe(6);
        assertEquals("Most popular", ((android.widget.TextView) driver.current().findViewById(R.id.toolbarTitle)).getText());
        // The custom list is checked by its title and card count alone.
        assertEquals(4, cards(R.id.gridView).size());
        driver.act("swipe");
        assertEquals(asList("Ocean Giants", "Savannah Nights"), cards(R.id.gridView));
        driver.act("tap Savannah Nights");
        assertEquals(103, reach(ShowDetailsActivity.class).getIntent().getIntExtra("showId", 0));
    }
}
