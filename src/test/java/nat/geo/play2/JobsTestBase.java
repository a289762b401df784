package nat.geo.play2;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import stub.StandInServer;

/** The ways into the start and navigation jobs that their tests share. */
public abstract class JobsTestBase extends AppTestBase {

    @org.junit.Before
    public void forgetRequests() {
        StandInServer.requests.clear();
    }

    /** A VIEW intent with a deep link, as another app sends it. */
    protected static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(
                org.robolectric.RuntimeEnvironment.getApplication(), SyncActivity.class.getName());
    }

    /** The first run's welcome pages: the last page, both boxes ticked, then the button (Activate or Later). */
    protected void welcome(String button) {
        reach(AboutBaseActivity.class);
        for (int i = 0; i < 3; i++) {
            driver.swipe(true);
        }
        tap("@id/termsCheckBox");
        tap("@id/privacyCheckBox");
        tap(button);
    }

    /** A tap, and a moment for what it starts. */
    protected void tap(String target) {
        driver.tap(target);
        driver.settle(400);
    }

    /** Home, not signed in: a first run to the welcome pages, then a start that goes on to Home. */
    protected MainActivity home() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        driver.restart();
        MainActivity main = reach(MainActivity.class);
        return main;
    }

    /** Opens the drawer (the toolbar's menu button) if it is closed, and taps a row, scrolling the list to it if need be. */
    protected void drawer(String row) {
        if (!((android.support.v4.widget.DrawerLayout) driver.current().findViewById(R.id.drawer_layout))
                .isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
            tap("@nav");
        }
        if (driver.find(row) == null) {
            driver.scroll("@id/left_drawer");
            driver.settle(100);
        }
        tap(row);
    }

    /** The user closes the app: every activity ends, the process stays. */
    protected void leave() {
        while (driver.current() != null) {
            driver.current().finish();
            driver.settle(100);
        }
    }

    /** How many times an activity was started since the history had the given size. */
    protected int started(String activity, int since) {
        int n = 0;
        for (String name : driver.history.subList(since, driver.history.size())) {
            n += name.equals(activity) ? 1 : 0;
        }
        return n;
    }

    /** The requests the server got that start with the given "METHOD /path" (the log has the query and form after it). */
    protected static List<String> sent(String start) {
        List<String> found = new ArrayList<>();
        synchronized (StandInServer.requests) {
            for (String request : StandInServer.requests) {
                if (request.startsWith(start)) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
