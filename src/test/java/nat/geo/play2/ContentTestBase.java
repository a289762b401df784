package nat.geo.play2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.widget.cards.ShowCard;
import stub.StandInServer;

/** Browsing from home, as a first run that leaves the welcome pages with "Later". */
public abstract class ContentTestBase extends AppTestBase {

    /** Home, on a first run: the welcome pages' "Later" with the terms accepted, then the tutorial's "Got it". */
    protected MainActivity home() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        for (int i = 0; i < 3; i++) {
            driver.act("swipe");
        }
        driver.act("tap @id/termsCheckBox");
        driver.act("tap @id/privacyCheckBox");
        driver.act("tap Later");
        MainActivity main = reach(MainActivity.class);
        driver.act("tap Got it");
        return main;
    }

    /**
     * Home, signed in as ana of cablenorte with a verified profile, Ana, that the server got as from another
     * device, with favourites ("show:101"). The server starts anew: no accounts from earlier tests.
     */
    protected MainActivity signedIn(String... favourites) throws Exception {
        StandInServer.stop();
        StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        signIn("cablenorte", "ana");
        int profile = post("/profile/create", "userId=" + AppManager.getCurrentAccount().id
                + "&name=Ana&email=ana%40example.com&birthdate=1990-01-01&gender=0").getInt("profileId");
        post("/profile/verify/request", "profileId=" + profile);
        for (String item : favourites) {
            String[] kindAndId = item.split(":");
            post("/profile/favourite/add", "profileId=" + profile + "&itemType=" + kindAndId[0] + "&itemId=" + kindAndId[1]);
        }
        driver.restart();
        reach(ProfileSelectActivity.class);
        driver.act("tap Ana");
        return reach(MainActivity.class);
    }

    @After
    public void leaveNoAccounts() {
        StandInServer.stop();
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.SERVER_URL + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Whether the server got a request whose line holds every part. */
    protected static boolean got(String... parts) {
        for (String request : new ArrayList<>(StandInServer.requests)) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Swipes from the page on screen to the nth next one. */
    protected void swipe(int pages) {
        for (int i = 0; i < pages; i++) {
            driver.act("swipe");
        }
    }

    /** The texts on screen, in order (views laid out off it, as a pager's neighbouring pages, left out). */
    protected List<String> shown() {
        List<View> views = new ArrayList<>();
        collect(driver.popup() != null ? driver.popup() : driver.dialog() != null
                ? driver.dialog().getWindow().getDecorView() : driver.current().getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString().trim());
            }
        }
        return texts;
    }

    /** The view on screen with the id that shows the text (or holds a view that does). */
    protected View shown(int id, String text) {
        List<View> views = new ArrayList<>();
        collect(driver.current().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v.getId() == id && (v instanceof TextView ? ((TextView) v).getText().toString().trim().equals(text)
                    : v.findViewById(R.id.titleTextView) != null
                    && ((TextView) v.findViewById(R.id.titleTextView)).getText().toString().equals(text))) {
                return v;
            }
        }
        return null;
    }

    /** The titles of the show cards in the list on screen with the id, in order. */
    protected List<String> cards(int listId) {
        List<String> titles = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(driver.current().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v.getId() == listId && v instanceof RecyclerView) {
                for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                    View card = ((RecyclerView) v).getChildAt(i);
                    if (card instanceof ShowCard) {
                        titles.add(((TextView) card.findViewById(R.id.titleTextView)).getText().toString());
                    }
                }
            }
        }
        return titles;
    }

    private static void collect(View v, List<View> views) {
        if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            views.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), views);
                }
            }
        }
    }
}
