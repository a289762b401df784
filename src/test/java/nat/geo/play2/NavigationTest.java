/*
 * Covers deep links, country choice, the drawer's rows and the terms and privacy pages, using the
 * helpers in JobsTestBase. link() sends each deep link as a VIEW intent to SyncActivity. leave()
 * finishes every activity between links, so each launch finds no screen open while the process and
 * its state stay. The country tests set the stub.location property and clear it in finally.
 * started() counts SyncActivity entries in driver.history from a recorded size, which proves that
 * each pick syncs once.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;

/** Deep links, region choice, home pager and drawer, terms and privacy pages. */
public class NavigationTest extends JobsTestBase {

    @Test
    public void showClipAndEpisodeLinksOpenTheirScreenOnceHomeIsReached() {
        // The link comes on a first run, so welcome("Later") must be passed before the show opens,
        // with showId 101 taken from the link's last part.
        driver.launch(link("natgeoplay://mx/SH/101"));
        welcome("Later");
        ShowDetailsActivity show = reach(ShowDetailsActivity.class);
        assertEquals(101, show.getIntent().getIntExtra("showId", 0));
        driver.settleUntil(() -> driver.texts().contains("The largest animals of the sea."), 5000);

        leave();
        // After leave() no welcome pages come back, so the clip link reaches its screen directly.
        // The next link's upper-case MX still opens the episode.
        driver.launch(link("natgeoplay://mx/CL/x/5001"));
        assertEquals(5001, reach(VideoClipActivity.class).getIntent().getIntExtra("clipId", 0));
        leave();
        driver.launch(link("natgeoplay://MX/EP/x/1012"));
        assertEquals(1012, reach(VideoEpisodeActivity.class).getIntent().getIntExtra("episodeId", 0));
    }

    @Test
    public void aLinkForAnotherCountryWarnsAndOneOfAnUnknownTypeOpensHomeAlone() {
        // An ar link shows the another-country message on Home once the welcome pages are passed;
        // the unknown type XX opens Home without it and leaves no deep link in AppManager.
        driver.launch(link("natgeoplay://ar/SH/101"));
        welcome("Later");
        reach(MainActivity.class);
        driver.settle(500);
        assertTrue(driver.texts(), driver.texts().contains("This link is for another country"));

        leave();
        driver.launch(link("natgeoplay://mx/XX/101"));
        reach(MainActivity.class);
        driver.settle(1000);
        assertTrue(driver.current() instanceof MainActivity);
        assertFalse(driver.texts().contains("This link is for another country"));
        assertNull(AppManager.getDeepLink());

        leave(); // an id that is not a number opens home alone too
        driver.launch(link("natgeoplay://mx/SH/ocean-giants"));
        reach(MainActivity.class);
        driver.settle(1000);
        assertTrue(driver.current() instanceof MainActivity);

        leave(); // a show the server doesn't have: its details say so and close
        driver.launch(link("natgeoplay://mx/SH/999999"));
        // The wait ends only once ShowDetailsActivity is in the history and Home is in front, or
        // after 8000 ms. The toast must be the REST layer's default server error.
        driver.settleUntil(() -> driver.history.contains("ShowDetailsActivity") && driver.current() instanceof MainActivity, 8000);
        assertEquals(RestApi.getDefaultServerError(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCountryIsPickedWhenNoneMatchesAndFromTheDrawerAndEachPickSyncsOnce() {
        System.setProperty("stub.location", "CL"); // the device is where no region is served
        try {
            driver.launch(AppDriver.launcher());
            RegionsBaseActivity regions = reach(RegionsBaseActivity.class);
            // Back on the region list is refused with the selectTheCountry toast.
            driver.back();
            assertEquals(TranslationManager.getTString(R.string.selectTheCountry), ShadowToast.getTextOfLatestToast());
            // The history size taken before the tap is where started() begins, so only
            // SyncActivity starts caused by this pick are counted.
            int before = driver.history.size();
            tap("Argentina");
            reach(AboutBaseActivity.class);
            assertEquals(1, started("SyncActivity", before));
            assertTrue(regions.isFinishing());
        } finally {
            System.clearProperty("stub.location");
        }
        // The pick is stored in the default shared preferences as countryUrl AR, and it is read
        // after the property is cleared.
        assertEquals("AR", PreferenceManager.getDefaultSharedPreferences(driver.app()).getString("countryUrl", ""));

        driver.restart();
        reach(MainActivity.class);
        // The drawer row carries the current country's name, Argentina, and opens the list where
        // Brasil is picked.
        drawer("Argentina");
        int before = driver.history.size();
        tap("Brasil");
        reach(MainActivity.class);
        assertEquals(1, started("SyncActivity", before));
        assertEquals("BR", AppManager.getCurrentRegion().urlCode);
        // A launch request for br shows that the new country was synced, not only selected.
        assertFalse(sent("GET /br/launch").isEmpty());
        assertFalse(sent("GET /br/home").isEmpty()); // a new Home, of the new country
    }

    @Test
    public void theCountryListOutlivesTheScreensRecreation() {
        System.setProperty("stub.location", "CL");
        try {
            driver.launch(AppDriver.launcher());
            // The region screen is recreated in place, and the list is checked again after a 500
            // ms settle.
            reach(RegionsBaseActivity.class).recreate();
            driver.settle(500);
            assertTrue(driver.texts(), driver.texts().contains("Argentina"));
        } finally {
            System.clearProperty("stub.location");
        }
    }

    @Test
    public void drawerRowsOpenTheirPagesAndScreensAndTwoBacksLeave() {
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        drawer("Schedule");
        assertEquals(4, pager.getCurrentItem()); // Home, Shows, the two channels, Schedule
        assertEquals("Schedule", ((android.widget.TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        drawer("Channels");
        tap("@id/iconMenuSubItem"); // the first channel's logo
        // The first channel's logo moves the pager to item 2, the first of the two channel pages
        // after Home and Shows.
        assertEquals(2, pager.getCurrentItem());
        // Each row opens its own screen over Home, and back must return to Home before the next
        // row.
        for (Object[] row : new Object[][]{{"FAQ", FAQsActivity.class}, {"¿Qué es Play?", AboutActivity.class},
                {"Comentarios", FeedbackActivity.class}}) {
            drawer((String) row[0]);
            reach((Class<?>) row[1]);
            driver.back();
            reach(MainActivity.class);
        }

        // The first back on Home only shows the exit_warning toast and keeps Home in front. The
        // second ends it, so no activity is current.
        driver.back();
        assertEquals(TranslationManager.getTString(R.string.exit_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof MainActivity);
        driver.back();
        driver.settle(200);
        assertNull(driver.current());
    }

    @Test
    public void aDrawerChoiceWhereHomeIsNotYetOpenOpensItOnThatPage() {
        home();
        leave();
        // the login page's FAQ link opens the FAQ with no Home below it
        driver.launch(new Intent(driver.app(), FAQsActivity.class));
        ((DrawerLayout) driver.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        driver.settle(500);
        // Schedule, chosen from the FAQ drawer with no Home open, must open Home on pager item 4,
        // the page that Home's own Schedule row selects.
        tap("Schedule");
        MainActivity main = reach(MainActivity.class);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void termsAndPrivacyOpenTheirPagesAgainAndAgain() {
        home();
        // Terms is opened twice, around Privacy, so a page closed with closeIcon must open again.
        // Each time the web view loads SERVER_URL plus the page's path.
        for (String[] page : new String[][]{{"Términos y condiciones", "/pages/terms"}, {"Privacidad", "/pages/privacy"},
                {"Términos y condiciones", "/pages/terms"}}) {
            drawer(page[0]);
            WebView web = (WebView) driver.find("@id/webView");
            assertEquals(AppConstants.SERVER_URL + page[1], shadowOf(web).getLastLoadedUrl());
            // The expected entry is the row's name followed by two spaces and the view id in
            // brackets, the form in which driver.texts() lists this title.
            assertTrue(driver.texts().contains(page[0] + "  [titleTextView]"));
            tap("@id/closeIcon");
            // After closeIcon no webView is found, so the page is gone before the next row is
            // tapped.
            assertNull(driver.find("@id/webView"));
        }
    }
}
