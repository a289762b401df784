package nat.geo.play2.util;

import nat.geo.play2.R;
import nat.geo.play2.model.Region;

/**
 * The app's constants: the content and profile service's URLs and the enums the screens share.
 * Every URL is built on SERVER_URL, the one setting that says where the service is.
 */
public final class AppConstants {

    /** The content and profile service; the identity service and the analytics base hang off it too. */
    public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8765");

    public static final String APPLICATION_URL = SERVER_URL + "/app";
    public static final String YOUBORA_ACCOUNT = "natgeoplay";

    public static final String NOTIFICATION_REGISTER_URL = SERVER_URL + "/notifications/register";
    public static final String NOTIFICATION_UPDATE_URL = SERVER_URL + "/notifications/%d/update";
    public static final String NOTIFICATION_OPEN_URL = SERVER_URL + "/notifications/%s/open";

    /** Content follows the chosen region: SERVER_URL/{region urlCode, lower case}/path. */
    private static String regionUrl(String path) {
        Region region = AppManager.getCurrentRegion();
        return SERVER_URL + "/" + (region != null ? region.urlCode.toLowerCase() : "xx") + "/" + path;
    }

    public static String getGeoLocationUrl() { return SERVER_URL + "/geolocation"; }
    public static String TRANSLATIONS_URL() { return regionUrl("translations"); }
    public static String LAUNCH_URL() { return regionUrl("launch"); }
    public static String CHANNELS_URL() { return regionUrl("channels"); }
    public static String GENRES_URL() { return regionUrl("genres"); }
    public static String PROVIDERS_URL() { return regionUrl("providers"); }
    public static String HOME_URL() { return regionUrl("home"); }
    public static String SHOWS_URL() { return regionUrl("shows"); }
    public static String SHOWS_HEADER_URL() { return regionUrl("shows/header"); }
    public static String CHANNEL_HEADER_URL() { return regionUrl("channels/%s/header"); }
    public static String SCHEDULE_URL() { return regionUrl("schedule/%s"); }
    public static String LAST_CHANCE_URL() { return regionUrl("lastchance"); }
    public static String BEST_OF_NATGEO_URL() { return regionUrl("bestof"); }
    public static String SEARCH_URL() { return regionUrl("search?q=%s"); }
    public static String SHOW_DETAILS_URL() { return regionUrl("shows/%d"); }
    public static String SPECIAL_DETAILS_URL() { return regionUrl("specials/%d"); }
    public static String EPISODE_DETAILS_URL() { return regionUrl("episodes/%d"); }
    public static String CLIP_DETAILS_URL() { return regionUrl("clips/%d"); }
    public static String VIEW_COUNT() { return regionUrl("viewcount"); }
    public static String FAQ_URL() { return regionUrl("faq"); }
    public static String FEEDBACK_URL() { return regionUrl("feedback"); }

    public static String CREATE_ACCOUNT_URL() { return SERVER_URL + "/account/create"; }
    public static String PROFILES_URL() { return SERVER_URL + "/account/profiles"; }
    public static String REGISTER_DEVICE_URL() { return SERVER_URL + "/account/device"; }
    public static String PROFILE_CREATE() { return SERVER_URL + "/profile/create"; }
    public static String PROFILE_EDIT() { return SERVER_URL + "/profile/edit"; }
    public static String PROFILE_REMOVE() { return SERVER_URL + "/profile/remove"; }
    public static String PROFILE_AVATAR() { return SERVER_URL + "/profile/avatar"; }
    public static String PROFILE_VERIFY_URL() { return SERVER_URL + "/profile/verify"; }
    public static String PROFILE_REQUEST_VERIFY_URL() { return SERVER_URL + "/profile/verify/request"; }
    public static String PROFILE_ACTIVITY_URL() { return SERVER_URL + "/profile/activity"; }
    public static String PROFILE_ADD_FAVOURITE() { return SERVER_URL + "/profile/favourite/add"; }
    public static String PROFILE_REMOVE_FAVOURITE() { return SERVER_URL + "/profile/favourite/remove"; }
    public static String PROFILE_ADD_REMINDER() { return SERVER_URL + "/profile/reminder/add"; }
    public static String PROFILE_REMOVE_REMINDER() { return SERVER_URL + "/profile/reminder/remove"; }
    public static String PROFILE_ADD_RATING() { return SERVER_URL + "/profile/rating/add"; }
    public static String PROFILE_ADD_CONTINUE_WATCHING() { return SERVER_URL + "/profile/continue/add"; }
    public static String PROFILE_REMOVE_CONTINUE_WATCHING() { return SERVER_URL + "/profile/continue/remove"; }
    public static String PROFILE_PIN_CREATE() { return SERVER_URL + "/profile/pin/create"; }
    public static String PROFILE_PIN_EDIT() { return SERVER_URL + "/profile/pin/edit"; }
    public static String PROFILE_PIN_RESET() { return SERVER_URL + "/profile/pin/reset"; }

    // ENUMS_BELOW

    /**
     * Menu and page types. The values are the menu feed's "ContentType"/"contentType" ints; the
     * static, web view, feedback and version types are only set by the app itself.
     */
    public enum ContentType {
        HOME(1),
        SHOWS(2),
        CHANNEL(3),
        SCHEDULE(4),
        SPECIALS(5),
        BEST_OF(6),
        LAST_CHANCE(7),
        CUSTOM(8),
        GENRE(9),
        KIDS(10),
        STATIC_REGION(11),
        STATIC_WHATIS(12),
        STATIC_FAQ(13),
        WEBVIEW_TERMS(14),
        WEBVIEW_PRIVACY(15),
        FEEDBACK(16),
        VERSION(17);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a value no type has.
         */
        public static ContentType fromInteger(int value) {
            for (ContentType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * The types that are pages of the main pager.
         */
        public static boolean isPrimary(ContentType type) {
            return type == HOME || type == SHOWS || type == CHANNEL || type == SCHEDULE || type == SPECIALS
                    || type == BEST_OF || type == LAST_CHANCE || type == CUSTOM || type == GENRE;
        }

        public static boolean isStatic(ContentType type) {
            return type == STATIC_REGION || type == STATIC_WHATIS || type == STATIC_FAQ;
        }

        public static boolean isWebView(ContentType type) {
            return type == WEBVIEW_TERMS || type == WEBVIEW_PRIVACY;
        }

        public static boolean isFeedback(ContentType type) {
            return type == FEEDBACK;
        }

        public static boolean isVersion(ContentType type) {
            return type == VERSION;
        }
    }

    /**
     * Home feed row types: the value is the row's view type, the key its "type" in the feed.
     */
    public enum HomeRowType {
        PROMOS(0, "promos"),
        LATEST(1, "latest"),
        BESTOFNATGEO(2, "bestofnatgeo"),
        SPECIALS(3, "specials");

        private final int value;
        private final String key;

        HomeRowType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public static HomeRowType fromInteger(int value) {
            for (HomeRowType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Ignores case; returns null for an unknown key.
         */
        public static HomeRowType fromString(String key) {
            for (HomeRowType type : values()) {
                if (type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Card layouts. The values are those of the CardModule styleable's first attribute.
     */
    public enum CardType {
        LANDSCAPE(0),
        HEADER(1),
        HEADER_SHOWS(2),
        PORTRAIT(3),
        LANDSCAPE_BESTOF(4),
        EPISODE_HOME(5),
        EPISODE_SHOWS(6),
        EPISODE_SHOW_DETAILS(7),
        EPISODE_CONTINUE_WATCHING(8),
        SEARCH(9);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CardType fromInteger(int value) {
            for (CardType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Show list sort orders, in the order the sort menus list them. The value is the shows
     * request's sortBy parameter (the menu feed's custom lists use the same words as their
     * FilterParam), the name the text shown.
     */
    public enum SortBy {
        HIGHEST_RATED("best", "Highest rated"),
        MOST_VIEWED("popular", "Most viewed"),
        NEWEST("recent", "Newest"),
        TITLE("name", "A-Z");

        private final String value;
        private final String name;

        SortBy(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Whether the current account may watch an item.
     */
    public enum ShowVerification {
        YES,
        NO,
        PROVIDER_ONLY
    }

    /**
     * Ad site sections: the value ends the ad site section id.
     */
    public enum AdSections {
        SECTION_HOMEPAGE("home"),
        SECTION_SHOWS("shows"),
        SECTION_SPECIAL("special"),
        SECTION_BESTOF("bestof"),
        SECTION_OTHER("other");

        private final String value;

        AdSections(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Where the feedback form was opened from.
     */
    public enum FeedbackType {
        FROM_OTHER("other"),
        FROM_LOGIN("login"),
        FROM_SHOW("show"),
        FROM_EPISODE("episode");

        private final String value;

        FeedbackType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Deep link targets.
     */
    public enum DeepLinkTypes {
        TYPE_SHOW("show"),
        TYPE_CLIP("clip"),
        TYPE_EPISODE("episode");

        private final String value;

        DeepLinkTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Profile item types; name is the itemType the profile service takes and gives back.
     */
    public enum ProfileItemType {
        SHOW("show"),
        EPISODE("show-episode"),
        SPECIAL("special");

        public final String name;

        ProfileItemType(String name) {
            this.name = name;
        }

        /**
         * Ignores case; returns null for an unknown value.
         */
        public static ProfileItemType fromValue(String value) {
            for (ProfileItemType type : values()) {
                if (type.name.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Profile activity lists; the value is the list adapter's view type.
     */
    public enum ProfileActivityType {
        CONTINUE_WATCHING(0),
        RECOMMENDATIONS(1),
        FAVOURITES(2),
        REMINDERS(3);

        private final int value;

        ProfileActivityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ProfileActivityType fromInteger(int value) {
            for (ProfileActivityType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Reminder types; name is the type the profile service takes.
     */
    public enum ReminderType {
        AVAILABILITY("availability");

        public final String name;

        ReminderType(String name) {
            this.name = name;
        }
    }

    /**
     * The profile menu's sections, in row order: the index is the row, the value its title.
     */
    public enum UserProfileMenu {
        RECENT_ACTIVITY(0, R.string.profile_manage_recent),
        RECOMMENDATIONS(1, R.string.profile_manage_recommendations),
        FAVOURITES(2, R.string.profile_manage_favourites),
        REMINDERS(3, R.string.profile_manage_reminders),
        PARENTAL(4, R.string.profile_manage_parental),
        MANAGE(5, R.string.profile_manage_profiles);

        private final int index;
        private final int titleId;

        UserProfileMenu(int index, int titleId) {
            this.index = index;
            this.titleId = titleId;
        }

        public int getIndex() {
            return index;
        }

        public String getValue() {
            return TranslationManager.getTString(titleId);
        }

        /**
         * Returns null for an index out of range.
         */
        public static UserProfileMenu getByIndex(int index) {
            for (UserProfileMenu item : values()) {
                if (item.index == index) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns null for a title no section has.
         */
        public static UserProfileMenu getByString(String value) {
            for (UserProfileMenu item : values()) {
                if (item.getValue().equals(value)) {
                    return item;
                }
            }
            return null;
        }

        public static String[] getStringArray() {
            String[] result = new String[values().length];
            for (UserProfileMenu item : values()) {
                result[item.index] = item.getValue();
            }
            return result;
        }
    }

    /**
     * TextViewCustom fonts: the value is the index in the fonts array (R.array.fonts or the
     * settings' font mapping).
     */
    public enum TextViewCustomFontStyle {
        VERLAG_BOOK(0),
        NEUE_HAAS_55(1);

        private final int value;

        TextViewCustomFontStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
