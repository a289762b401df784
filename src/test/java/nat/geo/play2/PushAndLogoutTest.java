/*
 * Drives the app through the inherited driver and checks the requests the fake server records. The
 * first test covers push registration on first start, an update on the next start, and a push that
 * becomes a notification whose tap reopens the main screen and reports the open. The second test
 * covers logging out from the profile screen.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.preference.PreferenceManager;

import org.junit.Test;

import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;

/** Push notifications and log out. */
public class PushAndLogoutTest extends JobsTestBase {

    @Test
    public void theFirstStartRegistersTheNextUpdatesAndAPushShowsANotificationWhoseTapOpensTheAppAndReportsIt() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        // Waits up to 5000 ms until the device id is no longer -2, which this test treats as not
        // yet registered; the update path below is built from the id read here.
        driver.settleUntil(() -> AppManager.getPushNotificationsDeviceId() != -2, 5000);
        int device = AppManager.getPushNotificationsDeviceId();
        String key = AppManager.getGCMRegistrationId();
        assertTrue(sent("POST /notifications/register").get(0).contains("key=" + key));
        driver.restart();
        reach(MainActivity.class);
        driver.settleUntil(() -> !sent("PUT /notifications/" + device + "/update").isEmpty(), 5000);
        assertTrue(sent("PUT /notifications/" + device + "/update").get(0).contains("key=" + key));
        // Still exactly one register call after the restart, so the second start only updates.
        assertEquals(1, sent("POST /notifications/register").size());

        // The leading 42 acts as the notification id: the shown text drops it, and the open is
        // reported to /notifications/42/open.
        driver.push("42 New episodes of Ocean Giants");
        driver.settleUntil(() -> !driver.notifications().isEmpty(), 90000); // the service waits 25 s first
        Notification note = driver.notifications().get(0);
        assertEquals("New episodes of Ocean Giants", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Leaving first means the notification tap must bring MainActivity back rather than find
        // it already on screen.
        leave();
        driver.openNotification();
        reach(MainActivity.class);
        assertEquals(1, sent("POST /notifications/42/open").size());
    }

    @Test
    public void logOutClearsTheSessionAndTheProfileAndSyncsOnce() {
        signIn("cablenorte", "ana");
        reach(MainActivity.class);
        tap("@id/userAvatar");
        reach(UserProfileActivity.class);
        // Taken before the tap so that started() counts only activities launched by logging out.
        int before = driver.history.size();
        tap("Log out");
        reach(MainActivity.class);
        assertEquals(1, started("SyncActivity", before));
        assertTrue(driver.find("@id/loginTxt").isShown()); // a new Home, signed out
        assertNull(driver.find("@id/userAvatar"));
        assertNull(AppManager.getCurrentAccount());
        assertNull(AppManager.getCurrentProfile());
        assertFalse(AppSettings.canAutoLogin());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(driver.app()).contains("shared_key_fic_userId"));
    }
}
