package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import VideoPlayer.widget.Player;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;
import stub.StandInServer;

/** An episode, a clip, a special's playlist and the interstitial, on the engine and ad stand-ins. */
public class VideoTest extends AppTestBase {

    @Before
    public void freshServer() {
        // No accounts or profiles left by earlier tests, and this server's request log.
        StandInServer.stop();
        StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        StandInServer.requests.clear();
    }

    @After
    public void leaveNoAccounts() {
        StandInServer.stop();
    }

    @Test
    public void anEpisodeFromItsShowPlaysWithItsControlsOffersTheNextAndKeepsWhereItStopped() throws Exception {
        signInWithProfile();
        driver.act("tap Savannah Nights");
        reach(ShowDetailsActivity.class);
        driver.act("tap Lions After Dark");
        reach(VideoEpisodeActivity.class);
        // the controls come up with play/pause and go after 4 s
        assertTrue(driver.settleUntil(() -> driver.find("@id/playButton") != null, 3000));
        assertTrue(driver.settleUntil(() -> driver.find("@id/playButton") == null, 5000));
        assertTrue(playing());
        // cablenorte's package of the channel, the stream through the identity service, the feed, its SMIL; the view
        for (String call : new String[]{"GET /mx/episodes/1211", "GET /idp/rest/1.0/ngplay/identity/resourceAccess/PKG_NGW",
                "GET /vp/mx/media/ep1211?form=json", "GET /vp/mx/smil/ep1211", "itemId=1211, itemType=show-episode"}) {
            assertTrue(call, got(call) > 0);
        }
        assertTrue(player().getPlayerState().videoUrl.contains("&hdnea="));
        assertTrue(logged("FreeWheel", "video asset guid-1211"));
        assertTrue(logged("Youbora", "param3=Night Hunters of the Savannah"));
        assertTrue(logged("AkamaiAnalytics", "play at"));

        // pause stops the position, play moves it on again; a tap in the bar's middle seeks there
        showControls();
        driver.act("tap @id/playButton");
        int paused = position();
        driver.settle(2000);
        assertEquals(paused, position());
        driver.act("tap @id/playButton");
        assertTrue(position() > paused);

        driver.act("tap @id/seekBarCtrl");
        assertTrue(position() >= 30);
        // near the end the next episode's card; at the end (no ads left) continue-watching is kept
        View card = driver.current().findViewById(R.id.nextEpisodeCard);
        assertTrue(driver.settleUntil(() -> card.isShown() && card.getAlpha() == 1, 8000));
        assertTrue(driver.settleUntil(() -> got("/profile/continue/add", "itemId=1211") == 1, 40000));

        // the card plays the next episode with its own analytics; leaving keeps where it stopped
        driver.act("tap The Waterhole");
        assertTrue(playing());
        assertEquals(1212, VideoEpisodeActivity.getEpisodeSOLAAnalytics().episodeId);
        assertTrue(logged("AkamaiAnalytics", "ficEpisodeId=1212"));
        driver.back();
        reach(ShowDetailsActivity.class);
        assertEquals(1, got("/profile/continue/add", "itemId=1212"));
        // Lions After Dark again resumes where it ended (52 s): its ad request says so
        driver.act("tap Lions After Dark");
        assertTrue(logged("FreeWheel", "cw=t"));
    }

    @Test
    public void anEpisodeOutsideThePackageIsRefusedTheLastEndsBesideRelatedShowsAndAnEmptyAddressStopsAtTheAlert() {
        signIn("satsur", "leo");
        while (driver.current() != null) {
            driver.current().finish();
            driver.settle(100);
        }
        // Sat Sur's package has Nat Geo only: The Waterhole (Nat Geo Wild) from a link is refused
        driver.launch(link("natgeoplay://mx/EP/the-waterhole/1212"));
        reach(VideoEpisodeActivity.class);
        String refusal = TranslationManager.getTString(R.string.video_player_warning_no_access);
        assertTrue(driver.settleUntil(() -> driver.texts().contains(refusal), 5000));
        driver.act("tap " + TranslationManager.getTString(R.string.ok));
        reach(MainActivity.class);
        assertEquals(0, got("/vp/mx/media/ep1212"));

        driver.act("tap Cold Waters");
        reach(VideoEpisodeActivity.class);
        assertTrue(playing());
        showControls();
        driver.act("tap @id/seekBarCtrl");
        // the last episode: related shows near its end, and the countdown ticks beside a plain card
        View related = driver.current().findViewById(R.id.relatedContainer);
        assertTrue(driver.settleUntil(() -> related.isShown() && related.getAlpha() == 1, 8000));
        driver.settle(3000);
        // Previous: near the end of the episode before, its card and not the last one's related shows
        showControls();
        driver.act("tap @id/backwardButton");
        assertTrue(playing());
        showControls();
        driver.act("tap @id/seekBarCtrl");
        View card = driver.current().findViewById(R.id.nextEpisodeCard);
        assertTrue(driver.settleUntil(() -> card.isShown() && card.getAlpha() == 1, 8000));
        assertFalse(related.isShown());

        // a loader that answers no address: the alert, and the engine is not handed ""
        String url = player().getPlayerState().videoUrl;
        player().loadingSuccess("");
        driver.settle(1000);
        assertNotNull(driver.dialog());
        assertEquals(url, player().getPlayerState().videoUrl);
        assertFalse("Video error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClipFromALinkPlaysAndClosesAtItsEndAlsoWhenTheUserSkipsThere() {
        driver.launch(link("natgeoplay://mx/CL/breaching-humpback/5001"));
        reach(AboutBaseActivity.class);
        AppManager.getSettings().englishName = "";  // a region with no English name
        for (String action : new String[]{"swipe", "swipe", "swipe", "tap @id/termsCheckBox", "tap @id/privacyCheckBox", "tap Later"}) {
            driver.act(action);
        }
        reach(VideoClipActivity.class);
        assertTrue(playing());
        for (String call : new String[]{"GET /mx/clips/5001", "GET /vp/mx/clips/clip5001?form=json", "GET /vp/mx/smil/clip5001"}) {
            assertTrue(call, got(call) > 0);
        }
        assertTrue(logged("FreeWheel", "site section natgeoplay_mobile_android_phone_shows "));

        // a drag to the end: the engine ends before the seek bar shows it, and the clip closes
        showControls();
        seekTo(1f);
        reach(MainActivity.class);
    }

    @Test
    public void aSpecialsPlaylistPlaysFromTheTappedEpisodeAndMovesToTheNext() {
        signIn("cablenorte", "ana");
        for (int i = 0; i < 5; i++) {
            driver.act("swipe");
        }
        assertFalse(logged("FreeWheel", "slots [Display"));  // Mexico's settings have no ads: no interstitial
        driver.act("tap The Rocket");
        VideoPlaylistActivity list = reach(VideoPlaylistActivity.class);
        assertTrue(playing());
        assertTrue(got("GET /vp/mx/smil/ep1311") > 0);

        // at its end the list moves on to Cold Waters
        showControls();
        seekTo(1f);
        assertTrue(driver.settleUntil(() -> got("GET /vp/mx/smil/ep1021") > 0, 8000));
        assertTrue(playing());
        assertEquals(1, list.currentVideoPosition);
    }

    @Test
    public void withAdsOnTheInterstitialFindsNoAdAndTheScreensGoOn() {
        // A viewer who chose Argentina, whose settings turn the ads on.
        PreferenceManager.getDefaultSharedPreferences(driver.app()).edit().putString("countryUrl", "AR").commit();
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        for (String action : new String[]{"swipe", "swipe", "swipe", "tap @id/termsCheckBox", "tap @id/privacyCheckBox", "tap Later"}) {
            driver.act(action);
        }
        MainActivity main = reach(MainActivity.class);
        assertTrue(AppManager.getSettings().enableAds);
        // home's interstitial asks for a display slot, gets no ad and goes; show details' does the same
        assertTrue(logged("FreeWheel", "site section natgeoplay_Argentina_mobile_android_phone_home "));
        assertTrue(driver.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("interstitial_dialog") == null, 3000));

        driver.act("tap Ocean Giants");
        reach(ShowDetailsActivity.class);
        assertTrue(logged("FreeWheel", "site section natgeoplay_Argentina_mobile_android_phone_shows "));
        driver.act("tap Breaching humpback");
        reach(VideoClipActivity.class);
        assertTrue(playing());
    }

    // ---- helpers ----

    /** Signs in as ana, gives her account a verified profile on the server (as from another device), and picks it. */
    private void signInWithProfile() throws Exception {
        signIn("cablenorte", "ana");
        String created = post("/profile/create", "userId=" + AppManager.getCurrentAccount().id
                + "&name=Ana&email=ana%40example.com&birthdate=1990-01-01&gender=0");
        post("/profile/verify/request", "profileId=" + new JSONObject(created).getInt("profileId"));
        driver.restart();
        reach(ProfileSelectActivity.class);
        driver.act("tap Ana");
        reach(MainActivity.class);
    }

    private Intent link(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        link.setClassName(driver.app(), SyncActivity.class.getName());
        return link;
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.SERVER_URL + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** How many requests the server got whose line holds every part. */
    private static int got(String... parts) {
        int n = 0;
        for (String request : new ArrayList<>(StandInServer.requests)) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private Player player() {
        return (Player) driver.current().findViewById(R.id.videoDialogView);
    }

    /** The position the player last showed, in seconds. */
    private int position() {
        return player().getPlayerState().position;
    }

    /** Whether the content plays and its position moves. */
    private boolean playing() {
        if (!driver.settleUntil(() -> player().getPlayerState().state == 2 && position() >= 1, 12000)) {
            return false;
        }
        int from = position();
        driver.settle(2000);
        return player().getPlayerState().state == 2 && position() > from;
    }

    /** A tap on the video shows or hides its controls: taps until the play button shows. */
    private void showControls() {
        for (int i = 0; i < 2 && driver.find("@id/playButton") == null; i++) {
            driver.act("tap @id/video_frame");
        }
        assertNotNull(driver.find("@id/playButton"));
    }

    /** A drag of the seek bar's thumb to that part of the bar. */
    private void seekTo(float part) {
        SeekBar bar = (SeekBar) driver.find("@id/seekBarCtrl");
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
