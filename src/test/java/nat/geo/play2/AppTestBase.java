package nat.geo.play2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import stub.StandInServer;

/** The tests run the app through AppDriver, against the server stand-in at AppConstants.SERVER_URL. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowGooglePlayServicesUtil.class)
public abstract class AppTestBase {

    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        // Each test has a new application, and the app keeps its managers for the process's life: the
        // tests share one process, so each starts from a new AppManager, as a new process would.
        java.lang.reflect.Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppManager.init(org.robolectric.RuntimeEnvironment.getApplication());
        // Activities that earlier tests left started are still on the app's one event bus: it starts empty too.
        java.lang.reflect.Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((java.util.Map<?, ?>) handlers.get(nat.geo.play2.util.BusProvider.getInstance())).clear();
        StandInServer.start(URI.create(AppConstants.SERVER_URL).getPort());
        driver = new AppDriver(null);
    }

    /**
     * A first run through the welcome pages to the TV-provider login, signed in there as a subscriber of
     * the server stand-in's provider cablenorte or satsur (password 1234); returns the activity reached.
     */
    protected android.app.Activity signIn(String provider, String user) {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        for (int i = 0; i < 3; i++) {
            driver.act("swipe");
        }
        driver.act("tap @id/termsCheckBox");
        driver.act("tap @id/privacyCheckBox");
        driver.act("tap @id/activateButton");
        reach(AuthenticationActivity.class);
        driver.web(AppConstants.SERVER_URL + "/idp/authenticate?provider=" + provider + "&username=" + user
                + "&password=1234");
        driver.settleUntil(() -> !(driver.current() instanceof AuthenticationActivity), 15000);
        driver.settle(1000);
        return driver.current();
    }

    /** Settles until the activity in front is of the given class; returns it. */
    @SuppressWarnings("unchecked")
    protected <T> T reach(Class<T> type) {
        driver.settleUntil(() -> type.isInstance(driver.current()), 15000);
        org.junit.Assert.assertTrue("expected " + type.getSimpleName() + ", on "
                + (driver.current() == null ? null : driver.current().getClass().getSimpleName()),
                type.isInstance(driver.current()));
        return (T) driver.current();
    }
}
