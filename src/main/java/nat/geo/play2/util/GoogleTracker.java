/*
 * Sends Google Analytics screen views and events through one lazily built Tracker, created on
 * first use from the AppManager context and the googleAnalyticsId in its settings. Both tracking
 * methods copy each entry of the given dimension map onto the hit as a custom dimension before
 * sending it, and the nested enums supply display strings for event categories and screen names.
 */
package nat.geo.play2.util;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GoogleTracker {

    private static Tracker defaultTracker;

    /**
     * Synchronized so concurrent first calls build only one tracker; AppManager.init and its
     * settings must be in place, since both are read here.
     */
    private static synchronized Tracker getInstance() {
        if (defaultTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(AppManager.getContext());
            defaultTracker = ga.newTracker(AppManager.getSettings().googleAnalyticsId);
            defaultTracker.enableExceptionReporting(true);
            defaultTracker.setAnonymizeIp(true);
        }
        return defaultTracker;
    }

    /**
     * Clearing the field makes the next tracking call build a fresh tracker, reading the analytics
     * id from the settings again.
     */
    public static void disposeTracker() {
        defaultTracker = null;
    }

    public static void trackScreens(String screenName, HashMap<Integer, String> dimensionData) {
        Tracker tracker = getInstance();
        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // The map must be non-null; an empty map sends a plain screen view, while a key of 3 with
        // value "x" sets custom dimension 3 to "x".
        for (Map.Entry<Integer, String> dimen : dimensionData.entrySet()) {
            builder.setCustomDimension(dimen.getKey(), dimen.getValue());
        }
        tracker.send(builder.build());
    }

    public static void trackEvents(String category, String action, String label, HashMap<Integer, String> dimensionData) {
        Tracker tracker = getInstance();
        // A null or empty category, action or label is sent as an empty string.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(TextUtils.isEmpty(category) ? "" : category)
                .setAction(TextUtils.isEmpty(action) ? "" : action)
                .setLabel(TextUtils.isEmpty(label) ? "" : label);

        for (Map.Entry<Integer, String> dimen : dimensionData.entrySet()) {
            builder.setCustomDimension(dimen.getKey(), dimen.getValue());
        }
        tracker.send(builder.build());
    }

    public enum EventCategories {
        LOGIN("Login"),
        PLAYER("Player"),
        HOME_MODULES("Home Modules"),
        PROFILE("Profile"),
        FAVORITES("Favorites"),
        SOCIAL("Social"),
        SEARCH("Search"),
        FEEDBACK("Feedback");

        private final String name;

        EventCategories(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum ScreenNames {
        WELCOME("Welcome"),
        HOME("Home"),
        SEARCH("Search"),
        /**
         * Values ending in " - " read as prefixes that expect a name appended after them.
         */
        CHANNEL("Channel - "),
        SHOWS("Shows"),
        SHOWS_CUSTOM("Shows - "),
        SHOW("Show - "),
        SPECIALS("Specials"),
        SPECIAL("Special - "),
        BEST_OF("Best Of"),
        LAST_CHANCE("Last Chance"),
        KIDS("Kids"),
        PLAYER("Player"),
        SCHEDULE("Schedule"),
        PROFILE("Profile"),
        SETTINGS("Settings"),
        FEEDBACK("Feedback");

        private final String name;

        ScreenNames(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
