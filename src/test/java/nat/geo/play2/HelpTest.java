/*
 * Drives the welcome pages, the FAQ and the feedback form, and checks what shows on screen, the
 * latest toast and the requests logged by StandInServer. Each test starts from a launch or from
 * JobsTestBase.home(). It moves with tap, which settles 400 ms after each tap, and with drawer,
 * and it reads the request log through sent. The @Before in JobsTestBase clears that log, so an
 * index into sent(...) counts only this test's requests. Tests that stop the server start it again
 * on the port of AppConstants.SERVER_URL in a finally block, so later steps and tests still find
 * it running.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TranslationManager;
import stub.StandInServer;

/** Welcome pages, the FAQ and feedback. */
public class HelpTest extends JobsTestBase {

    @Test
    public void welcomePagesAskForBothTicksThenActivateGoesToTheProviderLoginAndLaterHome() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        // Each title is awaited for up to 2000 ms before it is asserted, then swipe(true) moves
        // on, so the four titles must appear in this order.
        for (String title : new String[]{"Watch the whole catalogue", "Every channel", "On all your devices",
                "Sign in with your TV provider"}) {
            driver.settleUntil(() -> driver.texts().contains(title), 2000);
            assertTrue(title, driver.texts().contains(title));
            driver.swipe(true);
        }
        // With neither box ticked, Activate gives the terms-and-privacy toast. With only the terms
        // box ticked it gives the privacy-only toast, so the ticks come in this order.
        tap("Activate");
        assertEquals(TranslationManager.getTString(R.string.about_terms_privacy_unchecked), ShadowToast.getTextOfLatestToast());
        tap("@id/termsCheckBox");
        tap("Activate");
        assertEquals(TranslationManager.getTString(R.string.about_privacy_unchecked), ShadowToast.getTextOfLatestToast());
        tap("@id/privacyCheckBox");
        tap("Activate");
        reach(AuthenticationActivity.class);

        // After the restart the app opens on Home, and the welcome pages are reached again through
        // the drawer, this time as AboutActivity.
        driver.restart();
        reach(MainActivity.class);
        drawer("¿Qué es Play?");
        reach(AboutActivity.class);
        // Three swipes from the first page reach the last one, where the boxes and buttons are;
        // welcome() in JobsTestBase uses the same count.
        for (int i = 0; i < 3; i++) {
            driver.swipe(true);
        }
        tap("@id/termsCheckBox");
        tap("@id/privacyCheckBox");
        tap("Later");
        reach(MainActivity.class);
        // Leaving with Later puts "Got it" on Home, the button that ContentTestBase.home() taps
        // after Later.
        assertTrue(driver.texts().contains("Got it"));
    }

    @Test
    public void theFaqListOpensAnAnswerAndAFailedLoadStopsTheSpinner() {
        home();
        drawer("FAQ");
        reach(FAQsActivity.class);
        tap("Account");
        tap("How many profiles can I create?");
        reach(FAQDetailsActivity.class);
        assertTrue(driver.texts().contains("Up to five profiles per account."));
        driver.back();
        reach(FAQsActivity.class);
        driver.back();
        reach(MainActivity.class);

        // With the server stopped, the FAQ list's load fails; the finally block restarts the
        // server even if an assertion throws.
        StandInServer.stop();
        try {
            drawer("FAQ");
            reach(FAQsActivity.class);
            // The 2000 ms settle lets the failed request end before the refresh bar must be GONE
            // and the "Account" category absent.
            driver.settle(2000);
            assertEquals(View.GONE, driver.find("@id/faqListView").getRootView().findViewById(R.id.refreshBar).getVisibility());
            assertFalse(driver.texts().contains("Account"));
        } finally {
            StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        }
    }

    @Test
    public void feedbackIsSentWithTheChosenEpisodeAndThanked() {
        home();
        drawer("Comentarios");
        reach(FeedbackActivity.class);
        // Tapping the content container picks the category that the form later logs as
        // category=content.
        tap("@id/contentContainer");
        // Waits up to 5000 ms for the show spinner to take clicks before it is tapped.
        driver.settleUntil(() -> driver.find("@id/showSpinner").hasOnClickListeners(), 5000);
        tap("@id/showSpinner");
        tap("Ocean Giants");
        // Picking Ocean Giants makes the app request show 101; the wait on that logged request and
        // the extra 500 ms come before the season spinner is used.
        driver.settleUntil(() -> !sent("GET /mx/shows/101").isEmpty(), 5000);
        driver.settle(500);
        tap("@id/seasonSpinner");
        tap("2");
        tap("@id/episodeSpinner");
        tap("1");
        driver.type("@id/emailEditText", "ana@example.com");
        driver.type("@id/commentsEditText", "The second season does not play.");
        tap("@id/sendFeedbackButton");
        // The first send, with the terms-and-privacy box unticked, is refused with the
        // create_profile_invalid toast and stays on the form.
        assertEquals(TranslationManager.getTString(R.string.create_profile_invalid), ShadowToast.getTextOfLatestToast());
        tap("@id/termsAndPrivacyCheckBox");
        tap("@id/sendFeedbackButton");
        reach(FeedbackThanksActivity.class);
        // get(0) is the only feedback POST so far. Its logged form must name the chosen show,
        // season 2 and episode 1, together with that episode's reference.
        String form = sent("POST /mx/feedback").get(0);
        for (String field : new String[]{"category=content", "contentShow=Ocean Giants", "contentSeason=2", "contentEpisode=1",
                "contentReference=guid-1021", "email=ana@example.com", "message=The second season does not play."}) {
            assertTrue(form, form.contains(field));
        }
    }

    @Test
    public void noPlaceholderProviderAndNoSeasonOfAnotherShowIsSent() {
        home();
        drawer("Comentarios");
        reach(FeedbackActivity.class);
        tap("@id/loginContainer");
        tap("@id/providerSpiner");
        // Picking the spinner's first row, the feedback_provider text, leaves no provider chosen
        // for the send that follows.
        tap(TranslationManager.getTString(R.string.feedback_provider)); // the placeholder row
        send("It does not start.");
        driver.back();
        reach(MainActivity.class);
        drawer("Comentarios");
        reach(FeedbackActivity.class);
        tap("@id/loginContainer");
        tap("@id/providerSpiner");
        tap("Cable Norte");
        tap("@id/technicalIssuesContainer"); // the provider shows its placeholder again
        send("It stops.");
        // Both sends so far are checked, and neither logged form may hold provider=.
        for (String form : sent("POST /mx/feedback")) {
            assertFalse(form, form.contains("provider="));
        }

        // feedback from a show's page names that show and the season shown; another show has none of it
        leave();
        // After leave(), the show's details start straight from an Intent with showId 101, so no
        // Home lies below them.
        driver.launch(new Intent(driver.app(), ShowDetailsActivity.class).putExtra("showId", 101));
        // Waits for "Season 1" so the details have loaded; the drawer is then opened by hand on
        // its start side.
        driver.settleUntil(() -> driver.texts().contains("Season 1"), 5000);
        ((DrawerLayout) driver.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        driver.settle(500);
        drawer("Comentarios");
        reach(FeedbackActivity.class);
        driver.settleUntil(() -> driver.find("@id/showSpinner").hasOnClickListeners(), 5000);
        tap("@id/showSpinner");
        tap("Ocean Giants");
        driver.settle(1000);
        tap("@id/seasonSpinner");
        tap("2");
        tap("@id/episodeSpinner");
        tap("1");
        // Switching to another show after a season and an episode are set must drop both. So the
        // third form names Inside the Machine but has no season, episode or reference.
        tap("@id/showSpinner");
        tap("Inside the Machine");
        send("No sound.");
        // get(2) is the third feedback POST, after the two provider sends.
        String form = sent("POST /mx/feedback").get(2);
        assertTrue(form, form.contains("contentShow=Inside the Machine"));
        assertFalse(form, form.contains("contentSeason="));
        assertFalse(form, form.contains("contentEpisode="));
        assertFalse(form, form.contains("contentReference="));
    }

    /**
     * Fills the e-mail and the comment, ticks the box and sends, ending on FeedbackThanksActivity.
     * Each call therefore adds one logged POST /mx/feedback.
     */
    private void send(String comment) {
        driver.type("@id/emailEditText", "ana@example.com");
        driver.type("@id/commentsEditText", comment);
        tap("@id/termsAndPrivacyCheckBox");
        tap("@id/sendFeedbackButton");
        reach(FeedbackThanksActivity.class);
    }
}
