package nat.geo.play2;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stub.StandInServer;

/**
 * The start (not a test): starts the server stand-in and runs the app in its host from the launcher intent,
 * or from a VIEW intent with -Dstart.link, then takes the user's actions, one per line, from
 * -Dstart.actions (see AppDriver.act), printing the screen and writing a PNG of it after each.
 * Run through ./start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowGooglePlayServicesUtil.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start(java.net.URI.create(nat.geo.play2.util.AppConstants.SERVER_URL).getPort());
        AppDriver driver = new AppDriver(new File(System.getProperty("start.shots", "target/start")));
        String link = System.getProperty("start.link", "");
        Intent intent = AppDriver.launcher();
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setClassName(driver.app(), SyncActivity.class.getName());
        }
        driver.launch(intent);
        driver.settle(3000);
        driver.screen("start");
        String actions = System.getProperty("start.actions", "");
        List<String> lines = actions.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(new File(actions).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                driver.act(line);
            } catch (RuntimeException e) {
                System.out.println("!! " + line + ": " + e);
            }
            driver.screen(line.trim());
        }
    }
}
