/*
 * Checks the start-up sync. A first launch syncs channels and menu items and lands on the welcome
 * pages, and a restart goes through auto login to the main screen. With the server stopped, the
 * sync screen shows its alert until a tap retries.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.net.URI;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import stub.StandInServer;

/** Start and sync. */
public class SyncTest extends AppTestBase {

    @Test
    public void firstRunSyncsToTheWelcomePagesAndTheNextRunToAutoLogin() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        assertTrue(driver.texts(), driver.texts().contains("Watch the whole catalogue"));
        assertEquals(2, AppData.getChannels().size());
        assertFalse(AppData.getMenuItems().isEmpty());

        driver.restart();
        reach(MainActivity.class);
        // lastIndexOf picks the restart's SyncActivity, since the first run also passed through
        // it.
        assertEquals("AutoLoginActivity", driver.history.get(driver.history.lastIndexOf("SyncActivity") + 1));
    }

    @Test
    public void withTheServerDownTheBannerShowsAndATapRetries() {
        StandInServer.stop();
        try {
            driver.launch(AppDriver.launcher());
            // Gives the failed sync time to bring up the alert.
            driver.settle(3000);
            View alert = driver.current().findViewById(R.id.alertView);
            assertTrue(driver.current() instanceof SyncActivity);
            assertEquals(View.VISIBLE, alert.getVisibility());
        } finally {
            // In finally, so later tests get a server on the configured port even when an
            // assertion fails.
            StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        }
        driver.tap("@id/alertView");
        reach(AboutBaseActivity.class);
    }
}
