package nat.geo.play2.util;

import nat.geo.play2.model.Region;

/**
 * The app's constants: the content and profile service's URLs and the enums the screens share.
 * Every URL is built on SERVER_URL, the one setting that says where the service is.
 */
public final class AppConstants {

    /** The content and profile service; the identity service and the analytics base hang off it too. */
    public static String SERVER_URL = "http://127.0.0.1:8765";

    public static final String APPLICATION_URL = "http://127.0.0.1:8765/app";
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
}
