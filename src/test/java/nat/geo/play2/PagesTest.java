/*
 * Visits the later pages of the home pager, reached by swipe(n) from ContentTestBase.home(), and
 * checks their texts with shown(). shown() lists only TextViews that are laid out on screen, so
 * neighbouring pager pages do not count. The tests then open a special's details, a playlist or an
 * episode and read the player's Intent extras, or they check the spinner and the toast when a
 * page's load fails.
 */
package nat.geo.play2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import nat.geo.play2.util.AppConstants;
import stub.StandInServer;

/** Specials and a special's details, best of, last chance. */
public class PagesTest extends ContentTestBase {

    @Test
    public void aSpecialsPageAndLastChanceWithTheDetailsOfItsSpecial() {
        home();
        // Five swipes from Home reach the specials page and two more reach last chance, as the
        // expected texts show.
        swipe(5);
        assertTrue(shown().toString(), shown().containsAll(asList("Mars Week", "A week of programmes about the red planet.",
                "To the red planet", "The Rocket", "Cold Waters")));
        swipe(2);
        assertTrue(shown().toString(), shown().containsAll(asList("Expires today", "Ocean Giants", "Whale Song",
                "Whales, sharks and rays: the largest animals of the sea, followed across every ocean.", "Inside the Machine")));
        driver.act("scroll");
        driver.act("scroll");
        // After two scrolls the Specials section's header and its three specials must be on
        // screen.
        assertTrue(shown().toString(), shown().containsAll(asList("|  Specials  |", "Mars Week", "Ancient Roads", "Savannah Nights")));
        driver.act("tap Mars Week");
        assertEquals(301, reach(SpecialDetailsActivity.class).getIntent().getIntExtra("specialId", 0));
        assertTrue(shown().toString(), shown().containsAll(asList("Mars Week", "To the red planet", "The Rocket")));
        driver.act("tap Cold Waters");
        // The playlist gets the whole episode list plus an index into it. The entry at
        // episodeListCurrent must be Cold Waters, id 1021, and the title must be the special's.
        Intent player = reach(VideoPlaylistActivity.class).getIntent();
        java.util.ArrayList<nat.geo.play2.model.Episode> list = player.getParcelableArrayListExtra("episodeList");
        assertEquals(1021, list.get(player.getIntExtra("episodeListCurrent", 0)).id);
        assertEquals("Mars Week", player.getStringExtra("showTitle"));
    }

    @Test
    public void bestOfPlaysAnEpisodeOfItsShows() {
        home();
        swipe(6);
        assertTrue(shown().toString(), shown().containsAll(asList("The shows our viewers loved most this year.", "Savannah Nights")));
        driver.act("scroll");
        driver.act("tap Lions After Dark");
        Intent player = reach(VideoEpisodeActivity.class).getIntent();
        assertEquals(1211, player.getIntExtra("episodeId", 0));
        assertEquals("Savannah Nights", player.getStringExtra("showTitle"));
    }

    @Test
    public void aBestOfThatFailsClearsItsSpinnerAndSaysSo() {
        home();
        swipe(4);
        // The toast count is taken before the failure so that exactly one new toast can be
        // required.
        int toasts = ShadowToast.shownToastCount();
        StandInServer.stop();
        try {
            // This swipe runs while the server is stopped, so the load it starts fails with
            // Connection refused; finally restarts the server even if the swipe throws.
            driver.act("swipe");
        } finally {
            StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        }
        driver.act("swipe");
        assertEquals(View.GONE, driver.current().findViewById(R.id.refreshBar).getVisibility());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void onATabletLastChanceRoundsDurationsUpToTheMinute() {
        home();
        // Whale Song's 2590 s is 43 min 10 s, so rounding up gives "44 min", and "43 min" must be
        // absent.
        swipe(7);
        // Whale Song lasts 2590 s
        assertTrue(shown().toString(), shown().contains("44 min"));
        assertFalse(shown().contains("43 min"));
    }
}
