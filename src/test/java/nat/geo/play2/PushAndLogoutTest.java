package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;

import nat.geo.play2.loader.GCMLoader;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;

/** J11 push notifications, J13 log out. */
public class PushAndLogoutTest extends JobsTestBase {

    @Test
    public void theDeviceRegistersAndAPushShowsANotificationWhoseTapOpensTheAppAndReportsIt() throws Exception {
        home();
        // no Play services on this host: the start showed Google's dialog and registered nothing
        assertTrue(sent("POST /notifications").isEmpty());

        // what the start does where Play services are present
        String key = GoogleCloudMessaging.getInstance(driver.app()).register("YOUR_GCM_SENDER_ID");
        GCMLoader.postGCM(key);
        driver.settleUntil(() -> AppManager.getPushNotificationsDeviceId() != -2, 5000);
        int device = AppManager.getPushNotificationsDeviceId();
        assertTrue(sent("POST /notifications/register").get(0).contains("country=mx"));
        GCMLoader.updateGCM(key, device);
        driver.settleUntil(() -> !sent("PUT /notifications/" + device + "/update").isEmpty(), 5000);
        assertTrue(sent("PUT /notifications/" + device + "/update").get(0).contains("key=" + key));

        driver.push("42 New episodes of Ocean Giants");
        driver.settleUntil(() -> !driver.notifications().isEmpty(), 90000); // the service waits 25 s first
        Notification note = driver.notifications().get(0);
        assertEquals("New episodes of Ocean Giants", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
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
        int before = driver.history.size();
        tap("Log out");
        reach(MainActivity.class);
        assertEquals(1, started("SyncActivity", before));
        assertNull(AppManager.getCurrentAccount());
        assertNull(AppManager.getCurrentProfile());
        assertFalse(AppSettings.canAutoLogin());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(driver.app()).contains("shared_key_fic_userId"));
    }
}
