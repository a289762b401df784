/*
 * Covers profiles, e-mail checks, parental control, favourites, reminders, ratings, recent
 * activity and recommendations for ana of cablenorte. Every test gets a new server from @Before
 * and stops it in @After. State is set up the way another device would set it, with post() form
 * requests: anaWith signs in, keeps the account id and creates profiles, then choose restarts the
 * app and picks one on the grid. Results are checked both on screen and on the server, through
 * profiles(), activity() and ids(), and act() sends each UI step to the driver as one command
 * line.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import stub.StandInServer;

/** Profiles, e-mail verification, parental control and the profile's activity, signed in as ana of cablenorte. */
public class ProfileTest extends AppTestBase {

    /**
     * Set only by anaWith and sent as the user field by activity(), so any test that reads
     * activity must begin with anaWith.
     */
    private int account;

    /** Each test starts on a new server stand-in (no accounts yet) and leaves none behind for others. */
    @Before
    public void newServer() {
        // Stopping first drops a server that is still running, together with its accounts, before
        // a new one opens on SERVER_URL's port.
        StandInServer.stop();
        StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void j30CreatesAProfileFromTheFormAndSendsTheMailAgain() throws Exception {
        signIn("cablenorte", "ana");
        reach(MainActivity.class);
        act("tap @id/userAvatar");
        reach(UserProfileActivity.class);
        act("tap @id/completeProfileBtn");
        // the fill from Facebook reaches the SDK's login screen; back returns to the form
        act("tap @id/facebookButton");
        reach(com.facebook.FacebookActivity.class);
        act("back");
        reach(UserProfileActivity.class);
        act("type @id/profileNameTxt Ana");
        act("tap @id/genderTxt");
        act("tap Female");
        // the birth date's picker opens next: two years back from today
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        act("tap " + year);
        act("tap " + (year - 2));
        act("tap Aceptar");
        act("type @id/emailTxt ana@example.com");
        act("tap @id/saveButton");

        // Index 0 is the only profile. It must be the main one (is_main_profile 1), with Female
        // stored as "f".
        JSONObject ana = profiles().getJSONObject(0);
        assertEquals("Ana", ana.getString("name"));
        assertEquals("f", ana.getString("gender"));
        assertTrue(ana.getString("birthdate").startsWith((year - 2) + "-"));
        assertEquals(1, ana.getInt("is_main_profile"));
        assertEquals("Female", AppManager.getCurrentAccount().profiles.get(0).gender.title);
        assertTrue(driver.texts(), driver.texts().contains("Verify your e-mail address"));
        // The server's verify check answers "no" right after saving and "yes" only after
        // resendButton is tapped.
        assertEquals("no", post("/profile/verify", "profileId", ana.getString("id")).getString("result"));

        act("tap @id/resendButton");
        assertTrue(driver.texts(), driver.texts().contains("Verification e-mail sent"));
        assertEquals("yes", post("/profile/verify", "profileId", ana.getString("id")).getString("result"));
    }

    @Test
    public void j29AKidProfileAsksForItsPinBeforeHome() throws Exception {
        // Leo gets isKid 1 from ":kid", and a PIN of 4321 is set on the server before the restart
        // that shows the grid.
        anaWith("Ana", "Leo:kid");
        post("/profile/pin/create", "profileId", id("Leo"), "pin", "4321");
        driver.restart();
        reach(ProfileSelectActivity.class);

        act("tap Leo");
        keys("1 2 3 4");
        // After a wrong PIN the error is shown and the grid stays in front. profile_pin_clear
        // empties the entry before 4321 is typed.
        assertTrue(driver.current().findViewById(R.id.errorTextView).isShown());
        assertTrue(driver.current() instanceof ProfileSelectActivity);
        act("tap " + nat.geo.play2.util.TranslationManager.getTString(R.string.profile_pin_clear));
        keys("4 3 2 1");
        reach(MainActivity.class);
        assertEquals("Leo", AppManager.getCurrentProfile().name);

        act("tap @id/userAvatar");
        // Switch profile returns to the grid, where Ana, who has no PIN, opens Home at once.
        act("tap Switch profile");
        act("tap Ana");
        reach(MainActivity.class);
        assertEquals("Ana", AppManager.getCurrentProfile().name);
    }

    /** Deleting the current profile sends the user to the profile choice (a start from the application context). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j31EditsAProfileAndItsPictureKeepingItsRatingThenDeletesIt() throws Exception {
        anaWith("Ana", "Bea");
        String bea = id("Bea");
        post("/profile/pin/create", "profileId", bea, "pin", "1357");
        // Bea's PIN is enabled with serie-classification 3, which the edit below must keep as
        // pg_rating_id 3.
        post("/profile/pin/edit", "profileId", bea, "pin", "1357", "enabled", "1", "serie-classification", "3");
        choose("Bea");
        act("tap @id/userAvatar");
        act("tap Profiles");
        reach(UserProfileDetailsActivity.class);
        act("tap @id/editButton#2");
        act("tap @id/setPictureButton");
        java.io.File picture = java.io.File.createTempFile("bea", ".jpg");
        // A 640 by 480 RGB JPEG in a temp file is the picture handed to driver.pick.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        driver.pick(picture);
        act("type @id/profileNameTxt Beatriz");
        act("tap @id/saveButton");

        // Index 1 is Bea, the second profile anaWith created. Her avatar URL must carry her id
        // after /avatars/p.
        JSONObject edited = profiles().getJSONObject(1);
        assertEquals("Beatriz", edited.getString("name"));
        assertEquals(3, edited.getInt("pg_rating_id"));
        assertTrue(edited.getJSONObject("avatar").getString("url").contains("/avatars/p" + bea));
        assertTrue(driver.texts(), driver.texts().contains("Beatriz"));

        act("tap @id/editButton#2");
        act("tap @id/deleteButton");
        act("tap " + nat.geo.play2.util.TranslationManager.getTString(R.string.ok));
        reach(ProfileSelectActivity.class);
        // After the delete only Ana is left on the server and no profile is current.
        assertEquals(1, profiles().length());
        assertEquals(null, AppManager.getCurrentProfile());
    }

    @Test
    public void j32ASectionWaitsForTheMailCheckAndShowsOnceVerified() throws Exception {
        // The ":new" suffix skips the verify request, so Ana's e-mail is still unverified when the
        // section opens.
        anaWith("Ana:new");
        choose("Ana");
        assertFalse(AppManager.getCurrentProfile().isEmailVerified);
        act("tap @id/userAvatar");
        act("tap Favourites");
        reach(UserProfileDetailsActivity.class);
        assertTrue(driver.texts(), driver.texts().contains("Verify your e-mail address"));
        act("tap @id/resendButton");
        assertTrue(driver.texts(), driver.texts().contains("Verification e-mail sent"));

        // the mail's link followed on the phone, the app's check runs as it comes back
        act("away");
        // Once act("away") has run, the profile reads as verified, the notice is gone and the grid
        // is shown.
        assertTrue(AppManager.getCurrentProfile().isEmailVerified);
        assertFalse(driver.texts(), driver.texts().contains("Verify your e-mail address"));
        assertTrue(driver.current().findViewById(R.id.gridView).isShown());
    }

    /** A failed check while a screen comes back is no reason to leave it for home. */
    @Test
    public void aFailedMailCheckLeavesTheScreenInFront() throws Exception {
        anaWith("Ana:new");
        choose("Ana");
        act("tap @id/userAvatar");
        reach(UserProfileActivity.class);
        // With the server stopped the check fails on return, and after 3000 ms the profile screen
        // must still be in front.
        StandInServer.stop();
        act("away");
        driver.settle(3000);
        assertTrue(driver.current() instanceof UserProfileActivity);
    }

    @Test
    public void j33ParentalControlPinAndRatingLevelThenTheEpisodeAsksForThePin() throws Exception {
        anaWith("Ana");
        choose("Ana");
        act("tap @id/userAvatar");
        act("tap Parental control");
        act("tap @id/activateButton");
        // keys taps each digit, so eight taps enter 1234 twice. The server then holds PIN 1234,
        // enabled, with the screen showing G.
        keys("1 2 3 4 1 2 3 4");
        JSONObject ana = profiles().getJSONObject(0);
        assertEquals("1234", ana.getString("pin_protection"));
        assertEquals(1, ana.getInt("pin_protection_enabled"));
        assertTrue(driver.texts(), driver.texts().contains("G | All ages"));

        act("tap @id/modifyButton");
        act("tap @id/switchRatingBtn");
        act("tap PG-13 | Over 13");
        act("tap @id/saveControlEditButton");
        // Saving the new rating asks for the PIN. The server's pg_rating_id must then be 3,
        // matching PG-13.
        keys("1 2 3 4");
        assertEquals(3, profiles().getJSONObject(0).getInt("pg_rating_id"));
        assertTrue(driver.texts(), driver.texts().contains("PG-13 | Over 13"));

        // Deactivating asks for the PIN. Activating again with 5678 sets the new PIN, and the
        // rating goes back to id 1.
        act("tap @id/deactivateButton");
        keys("1 2 3 4");
        assertEquals(0, profiles().getJSONObject(0).getInt("pin_protection_enabled"));
        act("tap @id/activateButton");
        keys("5 6 7 8 5 6 7 8");
        ana = profiles().getJSONObject(0);
        assertEquals("5678", ana.getString("pin_protection"));
        assertEquals(1, ana.getInt("pin_protection_enabled"));
        assertEquals(1, ana.getInt("pg_rating_id"));

        act("tap @id/modifyButton");
        act("tap @id/saveControlEditButton");
        act("tap Forgot your PIN?");
        // The reset toast is read from the app's own resources, not from TranslationManager, and
        // then the cancel text is tapped.
        assertEquals(driver.app().getString(R.string.profile_pin_reset_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        act("tap " + nat.geo.play2.util.TranslationManager.getTString(R.string.cancel));

        // rated PG, above the profile's G
        act("back");
        act("back");
        reach(MainActivity.class);
        act("tap Ocean Giants");
        act("tap Into the Blue");
        reach(VideoEpisodeActivity.class);
        // The PIN prompt shows on the episode screen, and 5678 must clear it.
        assertTrue(driver.texts(), driver.texts().contains("Enter your PIN"));
        keys("5 6 7 8");
        assertFalse(driver.texts(), driver.texts().contains("Enter your PIN"));
    }

    @Test
    public void j34FavouritesFromShowDetailsAndSearchCardsThenTheListRemovesOne() throws Exception {
        anaWith("Ana");
        choose("Ana");
        act("tap Ocean Giants");
        reach(ShowDetailsActivity.class);
        act("tap @id/favouritesTextView");
        assertFalse(driver.current().findViewById(R.id.favouritesTextView).isShown());
        act("back");
        act("tap @id/searchIcon");
        reach(SearchActivity.class);
        act("type @id/search_src_text Savannah");
        act("tap @id/favouritesTextView");
        // The favourite added on show 101's page and then from the Savannah search card leave the
        // server's list as [101, 103], in that order.
        assertEquals("[101, 103]", ids("favorites"));

        act("back");
        act("tap @id/userAvatar");
        act("tap Favourites");
        act("tap @id/action_edit");
        // Delete in edit mode removes 101 and leaves [103]. The remaining card's image must then
        // open show 103.
        act("tap @id/deleteButton");
        assertEquals("[103]", ids("favorites"));
        act("tap @id/action_edit");
        act("tap @id/imageView");
        reach(ShowDetailsActivity.class);
        assertEquals(103, driver.current().getIntent().getIntExtra("showId", 0));
    }

    @Test
    public void j38RatesAShowFromItsDetails() throws Exception {
        anaWith("Ana");
        choose("Ana");
        act("tap Ocean Giants");
        act("touch @id/ratingBar 0.7");
        JSONArray ratings = activity().getJSONArray("ratings");
        assertEquals(101, ratings.getJSONObject(0).getInt("modelId"));
        // The touch at 0.7 along the bar must store a value of 3.5 within 0.6, so anything from
        // 2.9 to 4.1 passes, for show 101.
        assertEquals(3.5, ratings.getJSONObject(0).getDouble("ratingResourceValue"), 0.6);
        assertTrue(driver.texts(), driver.texts().contains("Thanks for your rating"));
    }

    /** A reminder card that cannot be opened yet keeps no tap of the reminder it showed before (a recycled card). */
    @Test
    public void j35RemindersFromTheScheduleAndTheLists() throws Exception {
        anaWith("Ana");
        // set a week ago on her other device, for an episode out since
        post("/profile/reminder/add", "profileId", id("Ana"), "type", "availability", "data", "{\"model\":\"episode\",\"modelId\":\"1021\"}",
                "datetime", "" + (System.currentTimeMillis() / 1000 - 7 * 86400));
        // The reminder posted above has a datetime of now minus 604800 s, seven days in epoch
        // seconds, and names episode 1021.
        choose("Ana");
        menu("Schedule");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Clicks the day tab whose whole text matches ".* 0?N", where N is tomorrow's day of
        // month. For the 6th, a text ending in " 06" or " 6" matches, but " 16" does not.
        for (android.view.View day : views(R.id.dayTextView)) {
            if (((android.widget.TextView) day).getText().toString().matches(".* 0?" + tomorrow.get(java.util.Calendar.DAY_OF_MONTH))) {
                day.performClick();
            }
        }
        driver.settle(2500);
        // After the 2500 ms settle, tapping the reminder icon must add 1022 after the 1021 that
        // the other device set.
        act("tap @id/reminderImageView");
        assertEquals("[1021, 1022]", ids("reminders"));
        act("tap @id/remindersButton");
        assertTrue(driver.texts(), driver.texts().contains("Cold Waters"));

        act("tap @id/userAvatar");
        act("tap Reminders");
        assertTrue(driver.texts(), driver.texts().contains("The Long Migration"));
        act("tap @id/action_edit");
        act("tap @id/deleteButton");
        // The delete in edit mode leaves only [1022] on the server.
        assertEquals("[1022]", ids("reminders"));
        act("back");
        act("back");
        act("tap @id/remindersButton");
        android.view.View card = driver.find("The Long Migration");
        // The card is found by climbing from the title's view to its ReminderCard. Clicking it
        // must not start VideoEpisodeActivity within 2500 ms.
        while (!(card instanceof nat.geo.play2.widget.cards.ReminderCard)) {
            card = (android.view.View) card.getParent();
        }
        card.performClick();
        driver.settle(2500);
        assertFalse(driver.history.toString(), driver.history.contains("VideoEpisodeActivity"));
    }

    @Test
    public void j36AnEpisodeWatchedAWhileIsInRecentActivityAndGoesFromIt() throws Exception {
        anaWith("Ana");
        choose("Ana");
        act("tap Savannah Nights");
        act("tap Lions After Dark");
        reach(VideoEpisodeActivity.class);
        // Eight seconds in the player, then back; the server's continue_watching must start with
        // episode 1211.
        act("wait 8000");
        act("back");
        JSONObject watched = activity().getJSONArray("continue_watching").getJSONObject(0);
        assertEquals(1211, watched.getInt("id"));
        act("back");
        reach(MainActivity.class);
        assertTrue(driver.texts(), driver.texts().contains("|  S1 E1  |"));

        act("tap @id/userAvatar");
        act("tap Recent activity");
        assertTrue(driver.texts(), driver.texts().contains("|  S1 E1  |"));
        act("tap @id/action_edit");
        act("tap @id/deleteButton");
        // The S1 E1 label shows on Home and in Recent activity, and deleting it there empties
        // continue_watching.
        assertEquals(0, activity().getJSONArray("continue_watching").length());
    }

    @Test
    public void j37RecommendationsFollowWhatTheProfileLikes() throws Exception {
        anaWith("Ana");
        // Show 103 is made a favourite before Ana is chosen. The recommendations must leave it
        // out, and their first id must be the show that the first card opens.
        post("/profile/favourite/add", "profileId", id("Ana"), "itemId", "103", "itemType", "show");
        choose("Ana");
        String recommended = ids("recommendations");
        act("tap @id/userAvatar");
        act("tap Recommendations");
        act("tap @id/imageView");
        reach(ShowDetailsActivity.class);
        assertTrue(recommended, recommended.startsWith("[" + driver.current().getIntent().getIntExtra("showId", 0) + ","));
        assertFalse(recommended, recommended.contains("103"));
    }

    // ---- the user's other device, and the server's state ----

    private java.util.List<android.view.View> views(int id) {
        // Breadth-first walk from the decor view that collects, in level order, the views with the
        // id that are shown. Children of hidden views are still queued, because only the match
        // tests isShown.
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(driver.current().getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v.getId() == id && v.isShown()) {
                found.add(v);
            }
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }

    /** A drawer menu item chosen. */
    private void menu(String title) {
        // Finds the group whose MenuItem has a baseItem title equal to the argument. It clicks
        // that group at its flat position plus the header count, since list positions count header
        // views, and throws AssertionError if no group matches.
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) driver.current().findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (title.equals(((nat.geo.play2.model.MenuItem) list.getExpandableListAdapter().getGroup(i)).baseItem.title)) {
                list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(i))
                        + list.getHeaderViewsCount(), 0);
                driver.settle(2500);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private JSONObject activity() throws Exception {
        // Reads the current profile's activity; the lists used above (favorites, reminders,
        // ratings, continue_watching, recommendations) come from this answer.
        return post("/profile/activity", "profile", "" + AppManager.getCurrentProfile().id, "user", "" + account);
    }

    /** The ids in a list of the current profile's activity on the server, e.g. "[101, 103]". */
    private String ids(String list) throws Exception {
        // The ids go into a List, whose toString gives the strings compared above: ids 101 and 103
        // become "[101, 103]", and an empty list becomes "[]".
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        JSONArray items = activity().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getInt("id"));
        }
        return ids.toString();
    }

    private void keys(String keys) {
        // Splits on single spaces and taps once per token, so "1 2 3 4" is four taps.
        for (String key : keys.split(" ")) {
            act("tap " + key);
        }
    }

    /** After a restart (auto-login), the profile chosen on the profile grid; on home. */
    private void choose(String name) {
        // The restart depends on the auto-login left by signIn in anaWith, so that the grid is
        // shown and not the welcome pages.
        driver.restart();
        reach(ProfileSelectActivity.class);
        act("tap " + name);
        reach(MainActivity.class);
    }

    /** Ana signed in, with profiles ("Name", "Name:kid", "Name:new" not yet verified) her other device made; on home. */
    private void anaWith(String... names) throws Exception {
        signIn("cablenorte", "ana");
        reach(MainActivity.class);
        account = AppManager.getCurrentAccount().id;
        for (String name : names) {
            String[] n = name.split(":");
            String id = post("/profile/create", "userId", "" + account, "name", n[0], "gender", "1", "birthdate", "1990-05-04",
                    "email", n[0].toLowerCase() + "@example.com", "isKid", name.endsWith(":kid") ? "1" : "0", "notifications", "0",
                    "serie-classification", "1").getString("profileId");
            // Only names without ":new" get a verify request, as from the other device.
            if (!name.endsWith(":new")) {
                post("/profile/verify/request", "profileId", id);
            }
        }
    }

    private String id(String name) throws Exception {
        // Linear search by exact name that returns the first match's id as a string, or throws
        // AssertionError.
        JSONArray list = profiles();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("name").equals(name)) {
                return list.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError("no profile " + name);
    }

    private JSONArray profiles() throws Exception {
        // Uses AppManager's current account, not the account field, so it also works after a plain
        // signIn, as in j30.
        return post("/account/profiles", "user", "" + AppManager.getCurrentAccount().id).getJSONArray("profiles");
    }

    /** A form POST to the server stand-in; returns its JSON answer. */
    static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time, URL-encoded and joined with '&', which leaves a trailing
        // '&'. For example, ("pin", "4321") becomes "pin=4321&". An odd count runs past the array.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.SERVER_URL + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // A status of 400 or more reads the error stream, so the server's JSON error comes back
        // where getInputStream would throw. The "\\A" delimiter reads the whole body as one token.
        return new JSONObject(new Scanner(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream(), "UTF-8")
                .useDelimiter("\\A").next());
    }

    private void act(String line) {
        // Hands one command line to the driver, which runs the UI step.
        driver.act(line);
    }
}
