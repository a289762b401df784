/*
 * Checks search and sharing against the content the base class serves. Search must open with its
 * field shown, search from two characters and list results in a set order. Share must hand a
 * subject and a text with the item's web link to an outside chooser.
 */
package nat.geo.play2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import nat.geo.play2.util.AppConstants;

/** Search and share. */
public class SearchTest extends ContentTestBase {

    @Test
    public void theSearchFieldOpensWithTheScreenAndSearchesFromTwoCharacters() {
        home();
        driver.act("tap @id/searchIcon");
        reach(SearchActivity.class);
        assertTrue(driver.find("@id/search_src_text").isShown());
        driver.act("type @id/search_src_text m");
        // A single character shows no results yet.
        assertFalse(shown().contains("Mars Week"));
        driver.act("type @id/search_src_text ma");
        driver.act("scroll");
        List<String> shown = shown();
        // Mars Week must be present, and the three titles must appear in this order.
        assertTrue(shown.toString(), shown.indexOf("Mars Week") < shown.indexOf("Inside the Machine")
                && shown.indexOf("Inside the Machine") < shown.indexOf("Roman Ways") && shown.indexOf("Mars Week") >= 0);
        driver.act("type @id/search_src_text zzzz");
        assertTrue(driver.find("@id/noResultsTextView").isShown());
        // Back to ma after the empty search, so the list refills before a title is tapped.
        driver.act("type @id/search_src_text ma");
        driver.act("tap Inside the Machine");
        assertEquals(104, reach(ShowDetailsActivity.class).getIntent().getIntExtra("showId", 0));
    }

    @Test
    public void shareHandsTheTextsOfTheSyncFeedToTheChooser() {
        home();
        driver.act("tap Ocean Giants");
        reach(ShowDetailsActivity.class);
        driver.act("tap Share");
        // outside() records intents that leave the app; the first carries the subject and the text
        // with the show's web link.
        assertTrue(driver.outside().toString(), driver.outside().get(0).contains("android.intent.extra.SUBJECT=Ocean Giants, "
                + "android.intent.extra.TEXT=I'm watching Ocean Giants on Play: " + AppConstants.SERVER_URL + "/web/shows/101 - get the app: "
                + AppConstants.APPLICATION_URL));
        driver.act("tap @id/searchIcon");
        driver.act("type @id/search_src_text mars");
        driver.act("tap Share");
        // The second share, made after searching, links a special rather than a show.
        assertTrue(driver.outside().toString(), driver.outside().get(1).contains("I'm watching Mars Week on Play: "
                + AppConstants.SERVER_URL + "/web/specials/301"));
    }
}
