/*
 * Checks sign-in through a TV provider. Activate on the welcome pages opens the provider web page,
 * an authenticate URL loaded through the driver completes the login, and a restart then signs in
 * with no user action. A second case signs in through a provider whose package check fails. It
 * expects Home with no account and the fic_login_error toast.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;

/** TV-provider login and auto-login. */
public class LoginTest extends AppTestBase {

    @Test
    public void providerLoginCreatesTheAccountAndTheNextStartLogsInByItself() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        driver.act("swipe");
        driver.act("swipe");
        driver.act("swipe");
        driver.act("tap @id/termsCheckBox");
        driver.act("tap @id/privacyCheckBox");
        driver.act("tap @id/activateButton");
        AuthenticationActivity login = reach(AuthenticationActivity.class);
        // the Android operator list, though the feed names an iOS one too
        assertTrue(shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl().contains("/idp/tv-providers"));

        // Loading the server's authenticate URL with provider, username and password acts as the
        // user's login on the provider page.
        driver.web(nat.geo.play2.util.AppConstants.SERVER_URL + "/idp/authenticate?provider=cablenorte&username=ana&password=1234");
        reach(MainActivity.class);
        assertEquals("Cable Norte", AppManager.getCurrentProvider().name);
        int accountId = AppManager.getCurrentAccount().id;
        assertTrue(AppSettings.canAutoLogin());

        driver.restart();
        reach(MainActivity.class);
        // AutoLoginActivity in the history, together with the same account id, shows that the
        // second start logged in by itself.
        assertTrue(driver.history.contains("AutoLoginActivity"));
        assertEquals(accountId, AppManager.getCurrentAccount().id);
        assertTrue(AppManager.getCurrentAccount().isChannelAllowed("PKG_NGC"));
    }

    @Test
    public void aFailedPackageCheckLeavesTheLoginForHomeWithoutAnAccount() {
        signIn("satsur", "old");
        reach(MainActivity.class);
        assertNull(AppManager.getCurrentAccount());
        assertEquals(nat.geo.play2.util.TranslationManager.getTString(R.string.fic_login_error), ShadowToast.getTextOfLatestToast());
    }
}
