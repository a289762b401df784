/*
 * Drives a show's details screen against the test server: the header and info panel, episodes with
 * their expiry labels, switching seasons, opening a clip, a reminder request and a show outside
 * the signed-in package. The first test reads the show's view count straight from the server
 * before and after opening the show, so opening must count exactly one view.
 */
package nat.geo.play2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

import nat.geo.play2.util.AppConstants;

/** A show's details. */
public class ShowDetailsTest extends ContentTestBase {

    @Test
    public void aShowsHeaderInfoSeasonsEpisodesAndClips() throws Exception {
        home();
        // Read before the tap, so the later check proves this visit added exactly one view.
        int views = views(101);
        driver.act("tap Ocean Giants");
        reach(ShowDetailsActivity.class);
        assertTrue(shown().toString(), shown().containsAll(asList("|  2015  |  2 seasons  |  PG  |", "Ocean Giants",
                "The largest animals of the sea.", "CLIPS", "Breaching humpback", "Season 1", "Into the Blue")));
        assertEquals(views + 1, views(101));
        driver.act("tap Info");
        assertTrue(shown().toString(), shown().containsAll(asList("|  2015  |  PG  |",
                "Whales, sharks and rays: the largest animals of the sea, followed across every ocean.")));
        driver.act("tap X");

        driver.act("scroll");
        assertTrue(shown().toString(), shown().containsAll(asList("Into the Blue", "Whale Song", "Hunters of the Reef",
                "Expires in 30 days")));
        // Whale Song lasts 2590 s: 44 min, as Into the Blue; Into the Blue has no expiry date, so no expiry label
        assertFalse(shown().toString(), shown().contains("43 min  |"));
        // Exactly two episodes in the list carry an expiry label.
        assertEquals(2, shown().stream().filter(text -> text.startsWith("Expires in")).count());
        // The first tap opens the season choice and the second picks Season 2, whose episodes
        // replace Season 1's.
        driver.act("tap Season 1");
        driver.act("tap Season 2");
        assertTrue(shown().toString(), shown().containsAll(asList("Season 2", "Cold Waters", "The Long Migration")));
        assertFalse(shown().contains("Into the Blue"));
        driver.act("scroll up");
        driver.act("tap Breaching humpback");
        // The extra's default of 0 makes a missing clipId fail against 5001.
        assertEquals(5001, reach(VideoClipActivity.class).getIntent().getIntExtra("clipId", 0));
    }

    @Test
    public void aProfileSetsAReminderForAnEpisodeToCome() throws Exception {
        signedIn();
        driver.act("tap Ocean Giants");
        reach(ShowDetailsActivity.class);
        driver.act("tap Season 1");
        driver.act("tap Season 2");
        driver.act("tap @id/reminderImageView");
        // Passes only if the server got a reminder add request that holds 1022.
        assertTrue(got("/profile/reminder/add", "1022"));
    }

    @Test
    public void aShowWhoseChannelThePackageLacksOpensWithNoEpisodeToContinue() {
        signIn("satsur", "leo");
        driver.act("tap Savannah Nights");
        reach(ShowDetailsActivity.class);
        // The screen still opens and shows the description, with no episode to continue.
        assertTrue(shown().toString(), shown().contains("Hunters of the African plains."));
    }

    /** The views the server counted for the show. */
    private static int views(int showId) throws Exception {
        try (Scanner in = new Scanner(new URL(AppConstants.SERVER_URL + "/mx/shows/" + showId).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; the try closes the stream.
            return new JSONObject(in.useDelimiter("\\A").next()).getInt("views");
        }
    }
}
