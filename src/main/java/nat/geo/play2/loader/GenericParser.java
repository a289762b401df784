/*
 * Turns JSON objects and arrays from the app's content feeds into model objects: channels, genres,
 * shows, episodes, clips, specials, home rows, settings, profiles and profile activity. Most
 * parsers start from a fresh model and copy only the keys that are present, often trying several
 * alternative key names in a fixed order, so one parser accepts several feed shapes. Many fields
 * are read inside their own try, so a malformed value resets or skips just that field; reads
 * outside a try let the JSONException reach the caller, and most list parsers then drop that
 * element. Larger parsers call smaller ones: shows call episodes, which call the channel and image
 * parsers. The show, episode and special list parsers drop items that AppSettings denies, and
 * episodes that have expired. Some steps depend on AppManager's context (screen density, string
 * resources) and on channel, gender and rating lookups in AppData.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nat.geo.play2.model.About;
import nat.geo.play2.model.BestOfNatgeo.BestOf;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Clip;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FAQBaseItem;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.FICImage;
import nat.geo.play2.model.Gender;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.Home.RowBestof;
import nat.geo.play2.model.Home.RowGeneric;
import nat.geo.play2.model.Home.RowLatest;
import nat.geo.play2.model.Home.RowPromos;
import nat.geo.play2.model.Home.RowSpecials;
import nat.geo.play2.model.LastChance;
import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.model.PGRating;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.Schedule.ScheduleChannel;
import nat.geo.play2.model.Search;
import nat.geo.play2.model.Season;
import nat.geo.play2.model.Sections;
import nat.geo.play2.model.Settings;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.model.ShowsHeader;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.model.SpecialDetailsPlaylist;
import nat.geo.play2.model.User.Account;
import nat.geo.play2.model.User.AllowedPackages;
import nat.geo.play2.model.User.FacebookUser;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.model.Webviews;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericParser {

    /**
     * Reads an image reference made of url, width and height. A width or height that cannot be
     * read as an int, such as a non-numeric string, is set to 0 instead of failing. Absent keys
     * leave the fields at FICBaseImage's own starting values. Called wherever a feed carries a
     * thumbnail, logo, poster or avatar object.
     */
    public static FICBaseImage parseBaseImage(JSONObject item) throws JSONException {

        FICBaseImage obj = new FICBaseImage();
        if (item.has("url")) {
            obj.url = item.getString("url");
        }
        try {
            if (item.has("width")) {
                obj.width = item.getInt("width");
            }
        } catch (Exception ex) {
            obj.width = 0;
        }
        try {
            if (item.has("height")) {
                obj.height = item.getInt("height");
            }
        } catch (Exception ex) {
            obj.height = 0;
        }
        return obj;
    }

    /**
     * Picks one image per slot (promo, slider, poster) for the current screen. Density is read
     * from AppManager's context for each slot, so that context must be set before parsing. Below
     * density 2 the base key is used. At 2 or more the _retina key is preferred and the base key
     * is the fallback. Example: density 1.5 with both promo_web_big and promo_web_big_retina
     * present gives promo_web_big; density 3.0 gives the retina one.
     */
    public static FICImage parseImages(JSONObject item) throws JSONException {

        FICImage result = new FICImage();

        // Each slot has its own try, so a slot whose value is not a JSON object is left unset
        // while the other slots are still read.
        try {
            if (item.has("promo_web_big")) {
                float dpi = AppManager.getContext().getResources().getDisplayMetrics().density;
                if (dpi < 2) {
                    result.promo_default = GenericParser.parseBaseImage(item.getJSONObject("promo_web_big"));
                } else {
                    if (item.has("promo_web_big_retina")) {
                        result.promo_default = GenericParser.parseBaseImage(item.getJSONObject("promo_web_big_retina"));
                    } else {
                        result.promo_default = GenericParser.parseBaseImage(item.getJSONObject("promo_web_big"));
                    }
                }
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("slider_web")) {
                float dpi = AppManager.getContext().getResources().getDisplayMetrics().density;
                if (dpi < 2) {
                    result.slider_default = GenericParser.parseBaseImage(item.getJSONObject("slider_web"));
                } else {
                    if (item.has("slider_web_retina")) {
                        result.slider_default = GenericParser.parseBaseImage(item.getJSONObject("slider_web_retina"));
                    } else {
                        result.slider_default = GenericParser.parseBaseImage(item.getJSONObject("slider_web"));
                    }
                }
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("poster_app")) {
                float dpi = AppManager.getContext().getResources().getDisplayMetrics().density;
                if (dpi < 2) {
                    result.poster_default = GenericParser.parseBaseImage(item.getJSONObject("poster_app"));
                } else {
                    if (item.has("poster_app_retina")) {
                        result.poster_default = GenericParser.parseBaseImage(item.getJSONObject("poster_app_retina"));
                    } else {
                        result.poster_default = GenericParser.parseBaseImage(item.getJSONObject("poster_app"));
                    }
                }
            }
        } catch (JSONException ex) {
        }
        return result;
    }


    /**
     * Builds a channel from either a channel record (id, name) or an embedded channel object
     * (channel_id, channel_name); the prefixed key wins when both exist. An id that cannot be read
     * as an int becomes -2, the marker this file uses for an id it could not read. A missing or
     * null bug logs an error but does not stop parsing. A logo that is not an object is skipped.
     */
    public static Channel parseChannel(JSONObject item) throws JSONException {
        Channel channel = new Channel();
        try {
            if (item.has("channel_id")) {
                channel.id = item.getInt("channel_id");
            } else if (item.has("id")) {
                channel.id = item.getInt("id");
            }
        } catch (JSONException ex) {
            channel.id = -2;
        }
        if (item.has("channel_name")) {
            channel.name = item.getString("channel_name");
        } else if (item.has("name")) {
            channel.name = item.getString("name");
        }
        if (item.has("channel_code")) {
            channel.code = item.getString("channel_code");
        }
        if (item.has("package_code")) {
            channel.packageCode = item.getString("package_code");
        }
        if (item.has("channel_colour")) {
            channel.colour = item.getString("channel_colour");
        }
        if (item.has("sort_type")) {
            channel.sortType = item.getString("sort_type");
        }
        // isNull guards the bug URL, so a JSON null is treated the same as an absent key and takes
        // the log branch.
        if (item.has("bug") && !item.isNull("bug")) {
            channel.bugURL = item.getString("bug");
        } else {
            Log.e("_DEBUG", "Failed to load channel bug");
        }
        try {
            if (item.has("logo")) {
                channel.logo = parseBaseImage(item.getJSONObject("logo"));
            }
        } catch (JSONException ex) {
        }
        return channel;
    }

    /**
     * Parses every element of the array as a genre. An element that is not a JSON object, or whose
     * genre parse throws, is left out, so the result can be shorter than the array but is never
     * null.
     */
    public static ArrayList<Genre> parseGenres(JSONArray array) throws JSONException {

        ArrayList<Genre> result = new ArrayList<Genre>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                Genre itemObj = GenericParser.parseGenre(item);
                result.add(itemObj);
            } catch (JSONException ex) {
            }
        }
        return result;
    }

    /**
     * Accepts both prefixed keys (genre_id, genre_name, genre_code) and plain keys (id, name,
     * code), and prefers the prefixed one for each field independently. Example:
     * {"genre_id":"7","name":"Wildlife"} gives id 7, because getInt accepts a numeric string, and
     * name Wildlife. An id that is not numeric becomes -2.
     */
    public static Genre parseGenre(JSONObject item) throws JSONException {
        Genre genre = new Genre();
        try {
            if (item.has("genre_id")) {
                genre.id = item.getInt("genre_id");
            } else if (item.has("id")) {
                genre.id = item.getInt("id");
            }
        } catch (JSONException ex) {
            genre.id = -2;
        }
        if (item.has("genre_name")) {
            genre.name = item.getString("genre_name");
        } else if (item.has("name")) {
            genre.name = item.getString("name");
        }
        if (item.has("genre_code")) {
            genre.code = item.getString("genre_code");
        } else if (item.has("code")) {
            genre.code = item.getString("code");
        }
        return genre;
    }

    /**
     * Reads a package entitlement record: the resource code, security token, expiry timestamp and
     * authorization flag. All four reads share one try, so the first value that fails to convert
     * stops the rest, while fields set earlier stay set. Example: if expires is not numeric,
     * packageCode and token are filled, but timestamp and authorization keep their starting
     * values.
     */
    public static AllowedPackages parseAllowedPackages(JSONObject item) throws JSONException {
        AllowedPackages channel = new AllowedPackages();
        try {
            if(item.has("resource")) {
                channel.packageCode = item.getString("resource");
            }
            if(item.has("security_token")) {
                channel.token = item.getString("security_token");
            }
            if(item.has("expires")) {
                channel.timestamp = item.getLong("expires");
            }
            if(item.has("authorization")) {
                channel.authorization = item.getBoolean("authorization");
            }
        }catch (Exception e) {

        }
        return channel;
    }

    /**
     * provider_id is required in practice. A missing, null or empty value gives -2, and a
     * non-numeric one makes getInt throw out of this method. package_codes becomes a list of
     * strings only when it is present and non-empty. If it is not an array, the catch leaves
     * packageCodes unset.
     */
    public static Provider parseProvider(JSONObject item) throws JSONException {

        Provider provider = new Provider();
        if (item.isNull("provider_id") || TextUtils.isEmpty(item.getString("provider_id"))) {
            provider.id = -2;
        } else {
            provider.id = item.getInt("provider_id");
        }
        if (item.has("provider_name")) {
            provider.name = item.getString("provider_name");
        }
        if (item.has("provider_code")) {
            provider.code = item.getString("provider_code");
        }
        try {
            // The string check rejects an empty-string value before getJSONArray is tried. An
            // array value turns into its JSON text, which is never empty, so an empty array still
            // yields an empty, non-null list.
            if (item.has("package_codes") && !TextUtils.isEmpty(item.getString("package_codes"))) {
                JSONArray codes = item.getJSONArray("package_codes");
                provider.packageCodes = new ArrayList<>();
                if (codes != null && codes.length() > 0) {
                    for (int i = 0; i < codes.length(); i++) {
                        provider.packageCodes.add(codes.getString(i));
                    }
                }
            }
        } catch (JSONException ex) {
        }
        return provider;
    }

    /**
     * Reads which top-level sections are enabled. An absent or null key keeps the Sections
     * starting value. A value that cannot be read as a boolean falls back to a fixed default: true
     * for home and false for the others. getBoolean also accepts the strings "true" and "false".
     * kids is never read from the JSON and always ends up false.
     */
    public static Sections parseSections(JSONObject item) throws JSONException {
        Sections obj = new Sections();
        try {
            if (item.has("home") && !item.isNull("home")) {
                obj.home = item.getBoolean("home");
            }
        } catch (Exception ex) {
            obj.home = true;
        }
        try {
            if (item.has("shows") && !item.isNull("shows")) {
                obj.shows = item.getBoolean("shows");
            }
        } catch (Exception ex) {
            obj.shows = false;
        }
        try {
            if (item.has("channels") && !item.isNull("channels")) {
                obj.channels = item.getBoolean("channels");
            }
        } catch (Exception ex) {
            obj.channels = false;
        }
        try {
            if (item.has("bestof") && !item.isNull("bestof")) {
                obj.bestof = item.getBoolean("bestof");
            }
        } catch (Exception ex) {
            obj.bestof = false;
        }
        try {
            if (item.has("special") && !item.isNull("special")) {
                obj.special = item.getBoolean("special");
            }
        } catch (Exception ex) {
            obj.special = false;
        }
        try {
            obj.kids = false;
        } catch (Exception ex) {
            obj.kids = false;
        }
        return obj;
    }

    /**
     * Reads a parental rating that may use capitalised or lower-case keys. For the id, the
     * capitalised Id is tried first, and -2 is used when neither key is usable; a non-numeric id
     * throws out of the method. For name and description, both keys are read in turn, so the
     * lower-case value wins when both exist. Example: {"Name":"A","name":"B"} gives name B.
     */
    public static PGRating parsePGRating(JSONObject item) throws JSONException {

        PGRating obj = new PGRating();
        if (item.has("Id") && !item.isNull("Id") && !TextUtils.isEmpty(item.getString("Id"))) {
            obj.id = item.getInt("Id");
        } else if (item.has("id") && !item.isNull("id") && !TextUtils.isEmpty(item.getString("id"))) {
            obj.id = item.getInt("id");
        } else {
            obj.id = -2;
        }
        if (item.has("Name")) {
            obj.name = item.getString("Name");
        }
        if (item.has("name")) {
            obj.name = item.getString("name");
        }

        if (item.has("Description")) {
            obj.description = item.getString("Description");
        }
        if (item.has("description")) {
            obj.description = item.getString("description");
        }

        return obj;
    }

    /**
     * Collects the URLs for the app's web pages. Each key is read in its own try and only when it
     * is present and not null, so any subset may be missing and the matching fields stay unset.
     */
    public static Webviews parseWebviews(JSONObject item) throws JSONException {
        Webviews obj = new Webviews();
        try {
            if (item.has("feedback_Url") && !item.isNull("feedback_Url")) {
                obj.feedback = item.getString("feedback_Url");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("privacyPolicy_Url") && !item.isNull("privacyPolicy_Url")) {
                obj.privacyPolicy = item.getString("privacyPolicy_Url");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("termsAndConditions_Url") && !item.isNull("termsAndConditions_Url")) {
                obj.termsAndConditions = item.getString("termsAndConditions_Url");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("AndroidOperatorList_Url") && !item.isNull("AndroidOperatorList_Url")) {
                obj.tvOperatorList = item.getString("AndroidOperatorList_Url");
            }
        } catch (Exception ex) {
        }
        // The iOS operator list URL is used only as a fallback, when the Android one was absent,
        // null or empty. The order of these two blocks matters, because this check reads
        // tvOperatorList as it was set just above.
        try {
            if (item.has("iOSOperatorList_Url") && !item.isNull("iOSOperatorList_Url") && TextUtils.isEmpty(obj.tvOperatorList)) {
                obj.tvOperatorList = item.getString("iOSOperatorList_Url");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("cookiePolicy_Url") && !item.isNull("cookiePolicy_Url")) {
                obj.cookiePolicy = item.getString("cookiePolicy_Url");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("whyCantISeeThis_Url") && !item.isNull("whyCantISeeThis_Url")) {
                obj.whyCantISeeThis = item.getString("whyCantISeeThis_Url");
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Reads the per-market app settings. In the first group, flags are JSON booleans. When such a
     * value is present but unreadable, the field gets the fallback in its catch; an absent or null
     * key leaves the Settings starting value. Later keys are guarded by isNull alone, which is
     * true both for a missing key and for JSON null, so has() is not needed there.
     */
    public static Settings parseSettings(JSONObject item) throws JSONException {
        Settings obj = new Settings();
        try {
            if (item.has("shortClipAgeVerification") && !item.isNull("shortClipAgeVerification")) {
                obj.shortClipAgeVerification = item.getBoolean("shortClipAgeVerification");
            }
        } catch (Exception ex) {
            obj.shortClipAgeVerification = true;
        }
        try {
            if (item.has("pgRatingLogo") && !item.isNull("pgRatingLogo")) {
                obj.pgRatingLogo = item.getBoolean("pgRatingLogo");
            }
        } catch (Exception ex) {
            obj.pgRatingLogo = false;
        }

        try {
            if (item.has("googleAnalyticsId") && !item.isNull("googleAnalyticsId")) {
                obj.googleAnalyticsId = item.getString("googleAnalyticsId");
            }
        } catch (Exception ex) {
            obj.googleAnalyticsId = null;
        }
        try {
            if (item.has("fiveColumnLayout") && !item.isNull("fiveColumnLayout")) {
                obj.fiveColumnLayout = item.getBoolean("fiveColumnLayout");
            }
        } catch (Exception ex) {
            obj.fiveColumnLayout = false;
        }
        try {
            if (item.has("authenticationRequired") && !item.isNull("authenticationRequired")) {
                obj.authenticationRequired = item.getBoolean("authenticationRequired");
            }
        } catch (Exception ex) {
            obj.authenticationRequired = false;
        }
        try {
            if (item.has("fullEpisodeAgeVerification") && !item.isNull("fullEpisodeAgeVerification")) {
                obj.fullEpisodeAgeVerification = item.getBoolean("fullEpisodeAgeVerification");
            }
        } catch (Exception ex) {
            obj.fullEpisodeAgeVerification = false;
        }
        // enableAds, enableTiering and parentalControlMandatory are integer flags, and only the
        // number 1 (or the string "1") turns them on. Example: 0 or 2 gives false, and a JSON true
        // makes getInt throw, so the catch sets false.
        try {
            if (item.has("enableAds") && !item.isNull("enableAds")) {
                obj.enableAds = item.getInt("enableAds") == 1;
            }
        } catch (Exception ex) {
            obj.enableAds = false;
        }
        try {
            if (item.has("enableTiering") && !item.isNull("enableTiering")) {
                obj.enableTiering = item.getInt("enableTiering") == 1;
            }
        } catch (Exception ex) {
            obj.enableTiering = false;
        }
        try {
            if (item.has("parentalControlMandatory") && !item.isNull("parentalControlMandatory")) {
                obj.parentalControlMandatory = item.getInt("parentalControlMandatory") == 1;
            }
        } catch (Exception ex) {
            obj.parentalControlMandatory = false;
        }

        try {
            if (!item.isNull("facebookAppId")) {
                obj.facebookAppId = item.getString("facebookAppId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("akaPluginConfUrl")) {
                obj.akaPluginConfUrl = item.getString("akaPluginConfUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // enableYoubora follows the same rule, where 1 means on. A value that is not numeric falls
        // back to false.
        try {
            if (!item.isNull("enableYoubora")) {
                obj.enableYoubora = item.getInt("enableYoubora") == 1;
            }
        } catch (JSONException e) {
            obj.enableYoubora = false;
        }
        // youboraId falls back to AppConstants.YOUBORA_ACCOUNT only if reading a present value
        // throws. When the key is absent or null, the field is left untouched.
        try {
            if (!item.isNull("youboraId")) {
                obj.youboraId = item.getString("youboraId");
            }
        } catch (JSONException e) {
            obj.youboraId = AppConstants.YOUBORA_ACCOUNT;
        }

        try {
            if (!item.isNull("countryCode")) {
                obj.countryCode = item.getString("countryCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("languageCode")) {
                obj.languageCode = item.getString("languageCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("name")) {
                obj.name = item.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("englishName")) {
                obj.englishName = item.getString("englishName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!item.isNull("timezone")) {
                obj.timezone = item.getString("timezone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("videoPlatformUrl")) {
                obj.videoPlatformUrl = item.getString("videoPlatformUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("clipPlatformUrl")) {
                obj.clipPlatformUrl = item.getString("clipPlatformUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!item.isNull("videoAdsUrl")) {
                obj.videoAdsUrl = item.getString("videoAdsUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // clipAdsUrl falls back to videoAdsUrl when the clip key is absent or null, so clips use
        // the video ad URL unless a separate one is given.
        try {
            if (!item.isNull("clipAdsUrl")) {
                obj.clipAdsUrl = item.getString("clipAdsUrl");
            } else if (!item.isNull("videoAdsUrl")) {
                obj.clipAdsUrl = item.getString("videoAdsUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The interstitial ids are built only when interstitialBase is present. Each one keeps a
        // literal %s placeholder between the base and a fixed section suffix. Example: a base of
        // "/net/app" gives homeInterstitialId "/net/app/%s/Interstitial/Home".
        try {
            if (!item.isNull("interstitialBase")) {
                obj.interstitialBase = item.getString("interstitialBase");

                obj.bestOfInterstitialId = obj.interstitialBase + "/%s/Interstitial/BestOf";
                obj.homeInterstitialId = obj.interstitialBase + "/%s/Interstitial/Home";
                obj.showsInterstitialId = obj.interstitialBase + "/%s/Interstitial/Shows";
                obj.specialsInterstitialId = obj.interstitialBase + "/%s/Interstitial/Specials";
                obj.othersInterstitialId = obj.interstitialBase + "/%s/Interstitial/BestOf";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When font_mapping_rebrand is present, it replaces fontMapping with a new list built in
        // array order. If the value is not an array, fontMapping is not replaced. If an element is
        // unreadable, the catch keeps the entries added before the failure.
        try {
            if (!item.isNull("font_mapping_rebrand")) {
                JSONArray arr = item.getJSONArray("font_mapping_rebrand");
                obj.fontMapping = new ArrayList<String>();

                for (int i = 0; i < arr.length(); i++) {
                    String font = arr.getString(i).replace("@string/", "");
                    // Each entry names a string resource, optionally written as "@string/name".
                    // The prefix is stripped and the name is looked up in the app's own package.
                    // getIdentifier gives 0 for an unknown name, and such an entry is skipped.
                    int resourceId = AppManager.getContext().getResources().getIdentifier(font, "string", AppManager.getContext().getPackageName());
                    if (resourceId != 0) {
                        // getString returns the resource's text for the current configuration, so
                        // the mapping holds resolved values, not resource names.
                        obj.fontMapping.add(AppManager.getContext().getString(resourceId));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Builds up to four About pages in the fixed order catalogue, channels, devices, profile. A
     * missing, null or empty-string key is skipped, so a page's list position depends on which
     * keys are present. A value that is not an object is caught and also skipped. Example: with
     * only channels and profile present, the result is a two-element list with channels first.
     */
    public static ArrayList<About> parseAbout(JSONObject item) throws JSONException {

        ArrayList<About> obj = new ArrayList<>();
        try {
            if (item.has("catalogue") && !item.isNull("catalogue") && !item.getString("catalogue").isEmpty()) {
                obj.add(parseAboutItem(item.getJSONObject("catalogue")));
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("channels") && !item.isNull("channels") && !item.getString("channels").isEmpty()) {
                obj.add(parseAboutItem(item.getJSONObject("channels")));
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("devices") && !item.isNull("devices") && !item.getString("devices").isEmpty()) {
                obj.add(parseAboutItem(item.getJSONObject("devices")));
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("profile") && !item.isNull("profile") && !item.getString("profile").isEmpty()) {
                obj.add(parseAboutItem(item.getJSONObject("profile")));
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Copies the optional text fields of one About page. Each field is read in its own try and
     * only when it is present and not null, so an incomplete page still yields an About with the
     * other fields unset.
     */
    private static About parseAboutItem(JSONObject item) throws JSONException {
        About obj = new About();
        try {
            if (item.has("title") && !item.isNull("title")) {
                obj.title = item.getString("title");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("description") && !item.isNull("description")) {
                obj.description = item.getString("description");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("image") && !item.isNull("image")) {
                obj.imageUrl = item.getString("image");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("activate") && !item.isNull("activate")) {
                obj.activate = item.getString("activate");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("later") && !item.isNull("later")) {
                obj.later = item.getString("later");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("terms") && !item.isNull("terms")) {
                obj.terms = item.getString("terms");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("privacy") && !item.isNull("privacy")) {
                obj.privacy = item.getString("privacy");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("create") && !item.isNull("create")) {
                obj.create = item.getString("create");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("signin") && !item.isNull("signin")) {
                obj.signin = item.getString("signin");
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Reads the share texts for videos and for shows. Within each group, the title comes from
     * title, or from the key tile when title is missing, null or empty. The description is taken
     * only when it is non-empty. A group whose value is not an object is caught, and both of its
     * fields stay unset.
     */
    public static Share parseShare(JSONObject item) throws JSONException {
        Share obj = new Share();
        try {
            if (item.has("videos") && !item.isNull("videos") && !item.getString("videos").isEmpty()) {
                JSONObject videosObj = item.getJSONObject("videos");
                if (videosObj.has("title") && !videosObj.isNull("title") && !videosObj.getString("title").isEmpty()) {
                    obj.videoTitle = videosObj.getString("title");
                } else if (videosObj.has("tile") && !videosObj.isNull("tile") && !videosObj.getString("tile").isEmpty()) {
                    obj.videoTitle = videosObj.getString("tile");
                }
                if (videosObj.has("description") && !videosObj.isNull("description") && !videosObj.getString("description").isEmpty()) {
                    obj.videoDescription = videosObj.getString("description");
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("shows") && !item.isNull("shows") && !item.getString("shows").isEmpty()) {
                JSONObject showsObj = item.getJSONObject("shows");
                if (showsObj.has("title") && !showsObj.isNull("title") && !showsObj.getString("title").isEmpty()) {
                    obj.showTitle = showsObj.getString("title");
                } else if (showsObj.has("tile") && !showsObj.isNull("tile") && !showsObj.getString("tile").isEmpty()) {
                    obj.showTitle = showsObj.getString("tile");
                }
                if (showsObj.has("description") && !showsObj.isNull("description") && !showsObj.getString("description").isEmpty()) {
                    obj.showDescription = showsObj.getString("description");
                }
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Reads a gender entry, preferring the capitalised Id and Title over their lower-case forms. A
     * missing, null or empty value skips that key. A non-numeric id is caught and leaves id unset,
     * not -2.
     */
    public static Gender parseGender(JSONObject item) throws JSONException {
        Gender obj = new Gender();
        try {
            if (item.has("Id") && !item.isNull("Id") && !item.getString("Id").isEmpty()) {
                obj.id = item.getInt("Id");
            } else if (item.has("id") && !item.isNull("id") && !item.getString("id").isEmpty()) {
                obj.id = item.getInt("id");
            }
        } catch (Exception ex) {
        }
        try {
            if (item.has("Title") && !item.isNull("Title") && !item.getString("Title").isEmpty()) {
                obj.title = item.getString("Title");
            } else if (item.has("title") && !item.isNull("title") && !item.getString("title").isEmpty()) {
                obj.title = item.getString("title");
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Reads a navigation menu entry. Id must be numeric when present: a missing, null or empty
     * value gives -2, and other non-numeric text throws out of the method. For the title, content
     * type, tooltip and expiry count, the lower-case key is read after the capitalised one, so it
     * wins when both are usable. The content type arrives as an integer and is mapped through
     * AppConstants.ContentType.fromInteger.
     */
    public static MenuBaseItem parseMenuBaseItem(JSONObject item) throws JSONException {
        MenuBaseItem obj = new MenuBaseItem();
        if (item.isNull("Id") || TextUtils.isEmpty(item.getString("Id"))) {
            obj.id = -2;
        } else {
            obj.id = item.getInt("Id");
        }
        if (item.has("Title") && !TextUtils.isEmpty(item.getString("Title"))) {
            obj.title = item.getString("Title");
        }
        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            obj.title = item.getString("title");
        }
        if (item.has("ContentType") && !item.isNull("ContentType") && !TextUtils.isEmpty(item.getString("ContentType"))) {
            obj.contentType = AppConstants.ContentType.fromInteger(item.getInt("ContentType"));
        }
        if (item.has("contentType") && !item.isNull("contentType") && !TextUtils.isEmpty(item.getString("contentType"))) {
            obj.contentType = AppConstants.ContentType.fromInteger(item.getInt("contentType"));
        }
        if (item.has("FilterParam")) {
            obj.filterParam = item.getString("FilterParam");
        }
        if (item.has("topLineColour")) {
            obj.colour = item.getString("topLineColour");
        }
        if (item.has("Tooltip") && !item.isNull("Tooltip") && !TextUtils.isEmpty(item.getString("Tooltip"))) {
            obj.helpText = item.getString("Tooltip");
        }
        if (item.has("tooltip") && !item.isNull("tooltip") && !TextUtils.isEmpty(item.getString("tooltip"))) {
            obj.helpText = item.getString("tooltip");
        }
        // Num_expiring and num_expiring fill itemCount. A non-numeric value is not caught here and
        // aborts the whole item.
        if (item.has("Num_expiring") && !item.isNull("Num_expiring") && !TextUtils.isEmpty(item.getString("Num_expiring"))) {
            obj.itemCount = item.getInt("Num_expiring");
        }
        if (item.has("num_expiring") && !item.isNull("num_expiring") && !TextUtils.isEmpty(item.getString("num_expiring"))) {
            obj.itemCount = item.getInt("num_expiring");
        }
        return obj;
    }

    /**
     * Dispatches one home row, by its type string, to the matching row parser. type is read
     * without a has check, so a row without it throws. The row parsers return lists because Best
     * of and Specials rows are split into one entry per tile. A type outside the four cases leaves
     * the result null, and the Specials parser can also return null, so callers must handle a null
     * list.
     */
    public static ArrayList<RowGeneric> parseHomeRowGeneric(JSONObject item) throws JSONException {
        AppConstants.HomeRowType type = AppConstants.HomeRowType.fromString(item.getString("type"));
        ArrayList<RowGeneric> result = null;
        switch (type) {
            case PROMOS:
                result = parseHomeRowPromos(item);
                break;
            case LATEST:
                result = parseHomeRowLatest(item);
                break;
            case BESTOFNATGEO:
                result = parseHomeRowBestof(item);
                break;
            case SPECIALS:
                result = parseHomeRowSpecials(item);
                break;
        }
        return result;
    }

    /**
     * Builds a single promo row: the header fields plus at most six shows from tiles, after access
     * filtering. num_tiles is stored but does not limit the list; the cap is the fixed 6 passed to
     * parseShows. A num_tiles that is not numeric becomes 0.
     */
    public static ArrayList<RowGeneric> parseHomeRowPromos(JSONObject item) throws JSONException {
        final RowPromos obj = new RowPromos();
        try {
            if (item.has("num_tiles") && !TextUtils.isEmpty(item.getString("num_tiles"))) {
                obj.numTiles = item.getInt("num_tiles");
            }
        } catch (JSONException ex) {
            obj.numTiles = 0;
        }
        if (item.has("type") && !TextUtils.isEmpty(item.getString("type"))) {
            obj.type = AppConstants.HomeRowType.fromString(item.getString("type"));
        }
        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            obj.title = item.getString("title");
        }
        if (item.has("subtitle") && !TextUtils.isEmpty(item.getString("subtitle"))) {
            obj.subTitle = item.getString("subtitle");
        }
        try {
            if (item.has("tiles") && !TextUtils.isEmpty(item.getString("tiles"))) {
                obj.shows = parseShows(item.getJSONArray("tiles"), 6);
            }
        } catch (JSONException ex) {
        }

        // The double-brace form creates an anonymous ArrayList subclass holding just this row,
        // which is why obj must be final or effectively final.
        return new ArrayList<RowGeneric>() {{
            add(obj);
        }};
    }

    /**
     * Builds a single latest row whose tiles are episodes. parseEpisodes drops expired episodes
     * and those AppSettings rejects, so the row can hold fewer episodes than num_tiles, or none at
     * all.
     */
    public static ArrayList<RowGeneric> parseHomeRowLatest(JSONObject item) throws JSONException {
        final RowLatest obj = new RowLatest();
        try {
            if (item.has("num_tiles") && !TextUtils.isEmpty(item.getString("num_tiles"))) {
                obj.numTiles = item.getInt("num_tiles");
            }
        } catch (JSONException ex) {
            obj.numTiles = 0;
        }
        if (item.has("type") && !TextUtils.isEmpty(item.getString("type"))) {
            obj.type = AppConstants.HomeRowType.fromString(item.getString("type"));
        }
        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            obj.title = item.getString("title");
        }
        if (item.has("subtitle") && !TextUtils.isEmpty(item.getString("subtitle"))) {
            obj.subTitle = item.getString("subtitle");
        }
        try {
            if (item.has("tiles") && !TextUtils.isEmpty(item.getString("tiles"))) {
                obj.episodes = parseEpisodes(item.getJSONArray("tiles"));
            }
        } catch (JSONException ex) {
        }

        return new ArrayList<RowGeneric>() {{
            add(obj);
        }};
    }

    /**
     * Flattens a Best of row into one RowBestof per tile. Each entry copies the row's numTiles,
     * type, title and subtitle, and adds its own id, main_text, description, thumbnail, images and
     * shows. displayHeader is set only for the tile at array index 0. Example: three tiles give
     * three entries with displayHeader true, false, false. A missing or empty tiles key gives an
     * empty list, not null.
     */
    public static ArrayList<RowGeneric> parseHomeRowBestof(JSONObject item) throws JSONException {
        ArrayList<RowGeneric> result = new ArrayList<RowGeneric>();
        final RowBestof objRow = new RowBestof();
        try {
            if (item.has("num_tiles") && !TextUtils.isEmpty(item.getString("num_tiles"))) {
                objRow.numTiles = item.getInt("num_tiles");
            }
        } catch (JSONException ex) {
            objRow.numTiles = 0;
        }
        if (item.has("type") && !TextUtils.isEmpty(item.getString("type"))) {
            objRow.type = AppConstants.HomeRowType.fromString(item.getString("type"));
        }
        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            objRow.title = item.getString("title");
        }
        if (item.has("subtitle") && !TextUtils.isEmpty(item.getString("subtitle"))) {
            objRow.subTitle = item.getString("subtitle");
        }
        try {
            if (item.has("tiles") && !TextUtils.isEmpty(item.getString("tiles"))) {
                JSONArray array = item.getJSONArray("tiles");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // a tile that fails to parse is skipped
                        try {
                            JSONObject tile = array.getJSONObject(i);
                            RowBestof obj = new RowBestof();
                            obj.numTiles = objRow.numTiles;
                            obj.type = objRow.type;
                            obj.title = objRow.title;
                            obj.subTitle = objRow.subTitle;
                            // displayHeader is keyed to the array index i, not to how many entries
                            // have been added to result.
                            obj.displayHeader = (i == 0);

                            try {
                                if (tile.has("id") && !TextUtils.isEmpty(tile.getString("id"))) {
                                    obj.id = tile.getInt("id");
                                }
                            } catch (JSONException ex) {
                                obj.id = -2;
                            }
                            if (tile.has("main_text") && !TextUtils.isEmpty(tile.getString("main_text"))) {
                                obj.titleSubRow = tile.getString("main_text");
                            }
                            if (tile.has("description") && !TextUtils.isEmpty(tile.getString("description"))) {
                                obj.subTitleSubRow = tile.getString("description");
                            }
                            try {
                                if (tile.has("thumbnail")) {
                                    obj.thumbnail = parseBaseImage(tile.getJSONObject("thumbnail"));
                                }
                            } catch (JSONException ex) {
                            }
                            try {
                                if (tile.has("images")) {
                                    obj.images = parseImages(tile.getJSONObject("images"));
                                }
                            } catch (JSONException ex) {
                            }
                            // shows is read outside any inner try, so a tile whose shows value is
                            // not an array throws, and the outer per-tile catch drops the whole
                            // tile.
                            if (tile.has("shows") && !TextUtils.isEmpty(tile.getString("shows"))) {
                                obj.shows = parseShows(tile.getJSONArray("shows"));
                            }
                            result.add(obj);
                        } catch (JSONException ex) {
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Flattens a Specials row the same way as Best of, one RowSpecials per tile, but each sub-row
     * takes its title from title and carries episodes instead of shows. Unlike Best of, a missing
     * or empty-string tiles key, or an empty array, returns null. If tiles is present but not an
     * array, the catch falls through and an empty list is returned.
     */
    public static ArrayList<RowGeneric> parseHomeRowSpecials(JSONObject item) throws JSONException {
        ArrayList<RowGeneric> result = new ArrayList<RowGeneric>();
        final RowSpecials objRow = new RowSpecials();
        try {
            if (item.has("num_tiles") && !TextUtils.isEmpty(item.getString("num_tiles"))) {
                objRow.numTiles = item.getInt("num_tiles");
            }
        } catch (JSONException ex) {
            objRow.numTiles = 0;
        }
        if (item.has("type") && !TextUtils.isEmpty(item.getString("type"))) {
            objRow.type = AppConstants.HomeRowType.fromString(item.getString("type"));
        }
        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            objRow.title = item.getString("title");
        }
        if (item.has("subtitle") && !TextUtils.isEmpty(item.getString("subtitle"))) {
            objRow.subTitle = item.getString("subtitle");
        }
        try {
            if (item.has("tiles") && !TextUtils.isEmpty(item.getString("tiles"))) {
                JSONArray array = item.getJSONArray("tiles");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // a tile that fails to parse is skipped
                        try {
                            JSONObject tile = array.getJSONObject(i);
                            RowSpecials obj = new RowSpecials();
                            obj.numTiles = objRow.numTiles;
                            obj.type = objRow.type;
                            obj.title = objRow.title;
                            obj.subTitle = objRow.subTitle;
                            obj.displayHeader = (i == 0);


                            try {
                                if (tile.has("id") && !TextUtils.isEmpty(tile.getString("id"))) {
                                    obj.id = tile.getInt("id");
                                }
                            } catch (JSONException ex) {
                                obj.id = -2;
                            }
                            if (tile.has("title") && !TextUtils.isEmpty(tile.getString("title"))) {
                                obj.titleSubRow = tile.getString("title");
                            }
                            if (tile.has("description") && !TextUtils.isEmpty(tile.getString("description"))) {
                                obj.subTitleSubRow = tile.getString("description");
                            }
                            try {
                                // The string check also rejects an empty-string thumbnail before
                                // getJSONObject is tried.
                                if (tile.has("thumbnail") && !TextUtils.isEmpty(tile.getString("thumbnail"))) {
                                    obj.thumbnail = parseBaseImage(tile.getJSONObject("thumbnail"));
                                }
                            } catch (JSONException ex) {
                            }

                            // As with Best of shows, an episodes value that is not an array
                            // throws, and the per-tile catch drops the whole tile.
                            if (tile.has("episodes") && !TextUtils.isEmpty(tile.getString("episodes"))) {
                                obj.episodes = parseEpisodes(tile.getJSONArray("episodes"));
                            }
                            result.add(obj);
                        } catch (JSONException ex) {
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Default overload, which leaves expired episodes out.
     */
    public static ArrayList<Episode> parseEpisodes(JSONArray array) throws JSONException {
        return parseEpisodes(array, false);
    }

    /**
     * Parses each element and keeps it only when parseEpisode returned a value and access is not
     * NO. parseEpisode returns null for an expired episode unless includeExpired is true. Elements
     * that are not objects, or whose parse throws, are skipped, so one bad entry does not empty
     * the list.
     */
    public static ArrayList<Episode> parseEpisodes(JSONArray array, boolean includeExpired) throws JSONException {

        ArrayList<Episode> result = new ArrayList<Episode>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                Episode itemObj = GenericParser.parseEpisode(item, includeExpired);
                if (itemObj != null) {
                    if (itemObj.isAllowed != AppConstants.ShowVerification.NO) {
                        result.add(itemObj);
                    }
                }
            } catch (JSONException ex) {
            }
        }
        return result;
    }

    public static Episode parseEpisode(JSONObject item) throws JSONException {
        return parseEpisode(item, false);
    }

    /**
     * Fills an Episode from any of several feed shapes, trying alternative keys in a fixed order
     * for each field, for example id before episode_id, and four keys for the title. Numeric reads
     * that fail fall back to -2 for ids and 0 for counts and durations. String reads outside a try
     * can throw to the caller. After the fields are set, it asks AppSettings whether the episode
     * may be shown. Last, it drops an expired episode by returning null, unless includeExpired is
     * set.
     */
    public static Episode parseEpisode(JSONObject item, boolean includeExpired) throws JSONException {
        Episode result = new Episode();

        try {
            if (item.has("id")) {
                result.id = item.getInt("id");
            } else if (item.has("episode_id")) {
                result.id = item.getInt("episode_id");
            }
        } catch (JSONException ex) {
            result.id = -2;
        }

        try {
            if (item.has("video_guid")) {
                result.guid = item.getString("video_guid");
            }
        } catch (JSONException ex) {
            result.guid = "";
        }

        try {
            if (item.has("show")) {
                result.showId = item.getInt("show");
            } else if (item.has("show_id")) {
                result.showId = item.getInt("show_id");
            }
        } catch (JSONException ex) {
            result.showId = -2;
        }

        // When both episode_title and title exist, title names the show and episode_title names
        // the episode. So title becomes the show title here, and the episode title is read from
        // episode_title below. With only title present, showTitle stays unset and title is used as
        // the episode title.
        try {
            if (item.has("show_title")) {
                result.showTitle = item.getString("show_title");
            } else if (item.has("episode_title") && item.has("title")) {
                result.showTitle = item.getString("title");

            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("show_english_title")) {
                result.showEnglishTitle = item.getString("show_english_title");
            } else if (item.has("original_title")) {
                result.showEnglishTitle = item.getString("original_title");
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("number")) {
                result.number = item.getInt("number");
            } else if (item.has("episode_number")) {
                result.number = item.getInt("episode_number");
            }
        } catch (JSONException ex) {
            result.number = 0;
        }

        // The season number is kept as a string, taken from season, season_number or
        // episode_season in that order.
        if (item.has("season")) {
            result.seasonNumber = item.getString("season");
        } else if (item.has("season_number")) {
            result.seasonNumber = item.getString("season_number");
        } else if (item.has("episode_season")) {
            result.seasonNumber = item.getString("episode_season");
        }

        // The episode title comes from episode_title, title, main_text or subtitle, in that order,
        // so a tile that carries only main_text or subtitle still gets a title.
        if (item.has("episode_title")) {
            result.title = item.getString("episode_title");
        } else if (item.has("title")) {
            result.title = item.getString("title");
        } else if (item.has("main_text")) {
            result.title = item.getString("main_text");
        } else if (item.has("subtitle")) {
            result.title = item.getString("subtitle");
        }

        try {
            if (item.has("duration")) {
                result.duration = item.getInt("duration");
            } else if (item.has("episode_duration")) {
                result.duration = item.getInt("episode_duration");
            }
        } catch (JSONException ex) {
            result.duration = 0;
        }
        // Channel resolution order: an embedded channel_object is parsed in full; otherwise
        // channel_id is looked up by id in AppData; otherwise channel is looked up by name. The id
        // and name branches skip null or empty values. If channel_object is not an object, the
        // catch leaves channel unset without trying the other keys.
        try {
            if (item.has("channel_object")) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            } else if (item.has("channel_id") && !item.isNull("channel_id") && !TextUtils.isEmpty(item.getString("channel_id"))) {
                result.channel = AppData.getChannelById(item.getInt("channel_id"));
            } else if (item.has("channel") && !item.isNull("channel") && !TextUtils.isEmpty(item.getString("channel"))) {
                result.channel = AppData.getChannelByName(item.getString("channel"));
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("rating")) {
                result.rating = item.getDouble("rating");
            }
        } catch (JSONException ex) {
            result.rating = 0;
        }

        // Availability and expiry each accept three key names, tried in order, and the value stays
        // a string.
        if (item.has("available")) {
            result.availableDate = item.getString("available");
        } else if (item.has("available_date")) {
            result.availableDate = item.getString("available_date");
        } else if (item.has("availability_date")) {
            result.availableDate = item.getString("availability_date");
        }
        // Date-only values are padded to a full timestamp: any non-empty string shorter than 12
        // characters gets " 00:00:00" appended. Example: a 10-character date becomes 19 characters
        // with midnight as the time, while a value that already has a time is left as it is.
        if ((!TextUtils.isEmpty(result.availableDate)) && (result.availableDate.length() < 12)) {
            result.availableDate = result.availableDate + " 00:00:00";
        }
        if (item.has("expires")) {
            result.expireDate = item.getString("expires");
        } else if (item.has("expire_date")) {
            result.expireDate = item.getString("expire_date");
        } else if (item.has("expiration_date")) {
            result.expireDate = item.getString("expiration_date");
        }
        if ((!TextUtils.isEmpty(result.expireDate)) && (result.expireDate.length() < 12)) {
            result.expireDate = result.expireDate + " 00:00:00";
        }

        // text_to_display is preferred over subtitle for the subtitle line. When subtitle was also
        // used as the title above, because no other title key existed, the equality check below
        // clears it again.
        if (item.has("text_to_display")) {
            result.subTitle = item.getString("text_to_display");
        } else if (item.has("subtitle")) {
            result.subTitle = item.getString("subtitle");
        }

        if (item.has("description")) {
            result.description = item.getString("description");
        }
        if (item.has("label")) {
            result.label = item.getString("label");
        }
        // A subtitle equal to the title, ignoring case, is cleared so the same text is not stored
        // twice. The try covers a null title, which would throw on equalsIgnoreCase.
        try {
            if (result.title.equalsIgnoreCase(result.subTitle)) {
                result.subTitle = "";
            }
        } catch (Exception ex) {
        }

        if (item.has("pgrating")) {
            result.pgRating = item.getString("pgrating");
        }
        if (item.has("video_url")) {
            result.videoUrl = item.getString("video_url");
        }

        try {
            if (item.has("product_placement")) {
                result.productPlacement = item.getBoolean("product_placement");
            }
        } catch (JSONException ex) {
            result.productPlacement = false;
        }

        if (item.has("url")) {
            result.url = item.getString("url");
        }

        try {
            if (item.has("kids")) {
                result.kids = item.getBoolean("kids");
            }
        } catch (JSONException ex) {
            result.kids = false;
        }

        // The thumbnail comes from thumbnail, or from image when thumbnail is absent. A value that
        // is not an object is skipped.
        try {
            if (item.has("thumbnail")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("thumbnail"));
            } else if (item.has("image")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("image"));
            }
        } catch (JSONException ex) {
        }
        // Access is decided here, so AppSettings sees every field set above. The fields set after
        // this line (previous, next, isOneOf, dateAiring, status) are not yet filled when it runs.
        result.isAllowed = AppSettings.canAccessEpisode(result);

        // previous and next are read without has, so a missing key throws and becomes -2, the same
        // marker as an unreadable value.
        try {
            result.previous = item.getInt("previous");
        } catch (JSONException ex) {
            result.previous = -2;
        }

        try {
            result.next = item.getInt("next");
        } catch (JSONException ex) {
            result.next = -2;
        }

        try {
            if (item.has("show_type") && !item.isNull("show_type")) {
                // isOneOf is true only for the show_type value one-of, matched case-insensitively.
                // Any other value, a null or a missing key gives false.
                result.isOneOf = item.getString("show_type").equalsIgnoreCase("one-of");
            } else {
                result.isOneOf = false;
            }
        } catch (JSONException ex) {
            result.isOneOf = false;
        }

        if (item.has("datetime")) {
            result.dateAiring = item.getString("datetime");
        }

        if (!TextUtils.isEmpty(result.expireDate) && result.expireDate.length() < 12) {
            result.expireDate = result.expireDate + " 00:00:00";
        }

        if(item.has("status")){
            result.status = item.getString("status");
        }

        // Expiry is checked last, on the finished object, using Episode.isExpired. Returning null
        // is how parseEpisodes learns to skip the episode; parseShowsHeader can receive a null
        // featured episode the same way.
        if (result.isExpired() && !includeExpired) {
            result = null;
        }

        return result;
    }

    /**
     * Unlimited overload; -1 means no cap.
     */
    public static ArrayList<Show> parseShows(JSONArray array) throws JSONException {
        return parseShows(array, -1);
    }

    /**
     * Collects shows until the array ends or maxNo shows have been kept. The cap counts kept
     * shows, not elements read, so rejected or malformed entries do not use up slots. Example:
     * maxNo 6 over ten entries, where the second is denied access, keeps entries 1 and 3 to 7. A
     * maxNo of 0 stops before the first element and returns an empty list.
     */
    public static ArrayList<Show> parseShows(JSONArray array, int maxNo) throws JSONException {

        ArrayList<Show> result = new ArrayList<Show>();
        for (int i = 0; i < array.length() && (maxNo == -1 || result.size() != maxNo); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                Show itemObj = GenericParser.parseShow(item);
                if (itemObj != null) {
                    if (itemObj.isAllowed != AppConstants.ShowVerification.NO) {
                        result.add(itemObj);
                    }
                }
            } catch (JSONException ex) {
            }
        }
        return result;
    }

    /**
     * Fills a Show, trying alternative keys for each field. Channel resolution prefers
     * channel_object, then a name lookup, then an id lookup, which is a different order from
     * parseEpisode. Nested episodes go through parseEpisodes, so expired or denied ones are left
     * out. Access is decided last, on the finished show.
     */
    public static Show parseShow(JSONObject item) throws JSONException {
        Show result = new Show();
        try {
            if (item.has("id")) {
                result.id = item.getInt("id");
            }
        } catch (JSONException ex) {
            result.id = -2;
        }

        try {
            if (item.has("year")) {
                result.year = item.getInt("year");
            }
        } catch (JSONException ex) {
            result.year = 0;
        }

        // Shows accept the tile-style keys main_text and sub_text as fallbacks for title and
        // subtitle, and description_long when description is missing.
        if (item.has("title")) {
            result.title = item.getString("title");
        } else if (item.has("main_text")) {
            result.title = item.getString("main_text");
        }
        if (item.has("english_title")) {
            result.englishTitle = item.getString("english_title");
        } else if (item.has("show_english_title")) {
            result.englishTitle = item.getString("show_english_title");
        }
        if (item.has("subtitle")) {
            result.subTitle = item.getString("subtitle");
        } else if (item.has("sub_text")) {
            result.subTitle = item.getString("sub_text");
        }
        if (item.has("label")) {
            result.label = item.getString("label");
        }
        if (item.has("description")) {
            result.description = item.getString("description");
        } else if (item.has("description_long")) {
            result.description = item.getString("description_long");
        }
        if (item.has("description_short")) {
            result.descriptionShort = item.getString("description_short");
        }
        try {
            if (item.has("channel_object")) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            } else if (item.has("channel")) {
                result.channel = AppData.getChannelByName(item.getString("channel"));
            } else if (item.has("channel_id")) {
                result.channel = AppData.getChannelById(item.getInt("channel_id"));
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("thumbnail")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("thumbnail"));
            }
        } catch (JSONException ex) {
        }
        if (item.has("available_date")) {
            result.availableDate = item.getString("available_date");
        }

        if (item.has("pgrating")) {
            result.pgRating = item.getString("pgrating");
        }

        // numberOfSeasons is the length of available_seasons. This read has no try, so a value
        // that is not an array throws, and parseShows then drops the whole show.
        if (item.has("available_seasons")) {
            result.numberOfSeasons = item.getJSONArray("available_seasons").length();
        }

        try {
            if (item.has("rating")) {
                result.rating = (float) item.getDouble("rating");
            }
        } catch (JSONException ex) {
            result.rating = 0;
        }

        try {
            if (item.has("url")) {
                result.url = item.getString("url");
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("views")) {
                result.views = item.getInt("views");
            }
        } catch (JSONException ex) {
            result.views = 0;
        }

        if (item.has("section")) {
            result.section = item.getString("section");
        }

        if (item.has("legend")) {
            result.legend = item.getString("legend");
        }

        if (item.has("published_date")) {
            result.publishedDate = item.getString("published_date");
        }

        try {
            if (item.has("images")) {
                result.images = parseImages(item.getJSONObject("images"));
            }
        } catch (JSONException ex) {

        }
        try {
            // Episodes embedded in a show are filtered like any other episode list. An
            // empty-string value is rejected before getJSONArray is tried.
            if (item.has("episodes") && !TextUtils.isEmpty(item.getString("episodes"))) {
                result.episodes = parseEpisodes(item.getJSONArray("episodes"));
            }
        } catch (JSONException ex) {
        }

        result.isAllowed = AppSettings.canAccessShow(result);

        return result;
    }

    /**
     * Reads one season of a show. season_poster may be either an image object or a plain URL
     * string. getJSONObject throws for a string, and the catch then stores the string as imageUrl
     * instead of images.
     */
    public static Season parseSeason(JSONObject item) throws JSONException {
        Season result = new Season();

        if (item.has("season_number")) {
            result.number = item.getString("season_number");
        }

        try {
            if (item.has("season_poster")) {
                result.images = parseBaseImage(item.getJSONObject("season_poster"));
            }
        } catch (JSONException ex) {
            if (item.has("season_poster")) {
                result.imageUrl = item.getString("season_poster");
            }
        }
        try {
            if (item.has("episodes")) {
                result.episodes = parseEpisodes(item.getJSONArray("episodes"));
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Reads the full detail record of one show. The id in the JSON is used when it is readable;
     * otherwise the id argument is used, so a response without an id still carries one. The
     * channel is tried under four keys. Related shows, seasons and clips are parsed with their own
     * helpers, and clips are not access-filtered.
     */
    public static ShowDetails parseShowDetails(int id, JSONObject item) throws JSONException {

        ShowDetails result = new ShowDetails();

        try {
            result.id = item.getInt("id");
        } catch (JSONException ex) {
            result.id = id;
        }

        if (item.has("title")) {
            result.title = item.getString("title");
        }
        if (item.has("english_title")) {
            result.englishTitle = item.getString("english_title");
        }

        try {
            if (item.has("year")) {
                result.year = item.getInt("year");
            }
        } catch (JSONException ex) {
            result.year = 0;
        }

        if (item.has("description")) {
            result.description = item.getString("description");
        } else if (item.has("description_long")) {
            result.description = item.getString("description_long");
        }
        if (item.has("description_short")) {
            result.descriptionShort = item.getString("description_short");
        }
        // A detail record may carry the channel as a capitalised Channel object, which is tried
        // before channel_object, the name lookup and the id lookup.
        try {
            if (item.has("Channel")) {
                result.channel = parseChannel(item.getJSONObject("Channel"));
            } else if (item.has("channel_object")) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            } else if (item.has("channel")) {
                result.channel = AppData.getChannelByName(item.getString("channel"));
            } else if (item.has("channel_id")) {
                result.channel = AppData.getChannelById(item.getInt("channel_id"));
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("thumbnail")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("thumbnail"));
            }
        } catch (JSONException ex) {
        }
        if (item.has("pgrating")) {
            result.pgRating = item.getString("pgrating");
        }
        try {
            if (item.has("rating")) {
                result.rating = (float) item.getDouble("rating");
            }
        } catch (JSONException ex) {
            result.rating = 0;
        }
        try {
            if (item.has("images")) {
                result.images = parseImages(item.getJSONObject("images"));
            }
        } catch (JSONException ex) {

        }

        if (item.has("url")) {
            result.url = item.getString("url");
        }

        try {
            if (item.has("genre")) {
                result.genres = parseGenres(item.getJSONArray("genre"));
            }
        } catch (JSONException ex) {
        }
        // related is parsed with parseShows, so denied shows are left out. An empty-string value
        // leaves related unset.
        try {
            if (item.has("related") && !TextUtils.isEmpty(item.getString("related"))) {
                result.related = new ArrayList<Show>();
                result.related = parseShows(item.getJSONArray("related"));
            }
        } catch (JSONException ex) {
        }

        // One try wraps the whole seasons loop, so an element that is not an object ends the loop,
        // while the seasons parsed before it stay in the list.
        try {
            if (item.has("seasons_available")) {
                JSONArray seasonsArray = item.getJSONArray("seasons_available");
                result.seasons = new ArrayList<Season>();
                for (int i = 0; i < seasonsArray.length(); i++) {
                    result.seasons.add(parseSeason(seasonsArray.getJSONObject(i)));
                }
            }
        } catch (JSONException ex) {
        }

        // These counts use -2 when the value is present but not numeric, and keep the ShowDetails
        // starting value when the key is absent.
        try {
            if (item.has("number_of_seasons_available")) {
                result.seasonsAvailableCount = item.getInt("number_of_seasons_available");
            }
        } catch (JSONException ex) {
            result.seasonsAvailableCount = -2;
        }

        try {
            if (item.has("number_of_episodes_available")) {
                result.totalEpisodeCount = item.getInt("number_of_episodes_available");
            }
        } catch (JSONException ex) {
            result.totalEpisodeCount = -2;
        }

        try {
            if (item.has("number_of_episodes_expiring_this_week")) {
                result.expiringEpisodeCount = item.getInt("number_of_episodes_expiring_this_week");
            }
        } catch (JSONException ex) {
            result.expiringEpisodeCount = -2;
        }
        try {
            if (item.has("clips")) {
                result.clips = parseClips(item.getJSONArray("clips"));
            }
        } catch (JSONException ex) {
        }
        return result;
    }

    /**
     * Reads an account id and its profiles. profiles is always set to a list, which is empty when
     * the key is missing, null or empty. There is no per-profile catch, so one malformed profile
     * throws out of parseAccount.
     */
    public static Account parseAccount(JSONObject item) throws JSONException {
        Account account = new Account();
        if (item.isNull("id") || TextUtils.isEmpty(item.getString("id"))) {
            account.id = -2;
        } else {
            account.id = item.getInt("id");
        }

        account.profiles = new ArrayList<>();
        if (item.has("profiles") && !item.isNull("profiles") && !TextUtils.isEmpty(item.getString("profiles"))) {
            JSONArray profilesJSONArray = item.getJSONArray("profiles");
            for (int i = 0; i < profilesJSONArray.length(); i++) {
                account.profiles.add(parseProfile(profilesJSONArray.getJSONObject(i)));
            }
        }

        return account;
    }

    /**
     * Reads one user profile. Only the id must be numeric; every other field has its own try. The
     * gender and parental rating are resolved through AppData lookups rather than stored as raw
     * values, and the birthdate is converted with TimeUtils.
     */
    public static Profile parseProfile(JSONObject item) throws JSONException {

        Profile profile = new Profile();
        if (item.isNull("id") || TextUtils.isEmpty(item.getString("id"))) {
            profile.id = -2;
        } else {
            profile.id = item.getInt("id");
        }

        try {
            if (item.has("name") && !item.isNull("name")) {
                profile.name = item.getString("name");
            }
        } catch (JSONException ex) {
        }

        try {
            // gender holds whatever AppData.getGenderByTag returns for the tag text.
            if (item.has("gender") && !item.isNull("gender")) {
                profile.gender = AppData.getGenderByTag(item.getString("gender"));
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("email") && !item.isNull("email")) {
                profile.email = item.getString("email");
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("avatar") && !item.isNull("avatar")) {
                profile.avatar = parseBaseImage(item.getJSONObject("avatar"));
            }
        } catch (JSONException ex) {
        }

        try {
            // birthdate holds the result of TimeUtils.getDateFromString for the given text.
            if (item.has("birthdate") && !item.isNull("birthdate")) {
                profile.birthdate = TimeUtils.getDateFromString(item.getString("birthdate"));
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("pg_rating_id") && !item.isNull("pg_rating_id")) {
                profile.pgRating = AppData.getPGRatingById(item.getInt("pg_rating_id"));
            }
        } catch (JSONException ex) {
        }

        // The rating name is used only when pg_rating_id was absent or its lookup gave null. This
        // works because the block runs after the id lookup and checks profile.pgRating.
        try {
            if (item.has("pg_rating") && !item.isNull("pg_rating") && profile.pgRating == null) {
                String pgRatingTxt = item.getString("pg_rating");
                profile.pgRating = AppData.getPGRatingByName(pgRatingTxt);
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("pin_protection") && !item.isNull("pin_protection")) {
                profile.pinCode = item.getString("pin_protection");
            }
        } catch (JSONException ex) {
        }

        // pin_protection_enabled is read without has. When it is missing or not numeric, the flag
        // falls back to whether a non-empty pin was read above, so this block must stay after the
        // pin block. Example: no flag but a non-empty pin gives true; flag 0 with a pin gives
        // false.
        try {
            profile.isPinCodeEnabled = (item.getInt("pin_protection_enabled") == 1);
        } catch (JSONException ex) {
            profile.isPinCodeEnabled = !TextUtils.isEmpty(profile.pinCode);
        }

        // isKid and isMainProfile are set only for the number 1; missing or non-numeric values
        // give false.
        try {
            profile.isKid = (item.getInt("isKid") == 1);
        } catch (JSONException ex) {
            profile.isKid = false;
        }

        try {
            profile.isMainProfile = (item.getInt("is_main_profile") == 1);
        } catch (JSONException ex) {
            profile.isMainProfile = false;
        }

        return profile;
    }

    /**
     * Reads the five activity lists. A list field is created only when its key is present and
     * non-empty, so an absent list keeps the ProfileActivity starting value. Reminders and
     * continue-watching entries that have expired come back null and are skipped. No element has
     * its own catch, so one malformed element throws out of this method.
     */
    public static ProfileActivity parseProfileActivity(JSONObject item) throws JSONException {
        ProfileActivity obj = new ProfileActivity();

        if (item.has("favorites") && !item.isNull("favorites") && !TextUtils.isEmpty(item.getString("favorites"))) {
            JSONArray jsonArray = item.getJSONArray("favorites");
            obj.favorites = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                obj.favorites.add(parseFavorite(jsonArray.getJSONObject(i)));
            }
        }

        if (item.has("recommendations") && !item.isNull("recommendations") && !TextUtils.isEmpty(item.getString("recommendations"))) {
            JSONArray jsonArray = item.getJSONArray("recommendations");
            obj.recommendations = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                obj.recommendations.add(parseRecommendation(jsonArray.getJSONObject(i)));
            }
        }

        if (item.has("reminders") && !item.isNull("reminders") && !TextUtils.isEmpty(item.getString("reminders"))) {
            JSONArray jsonArray = item.getJSONArray("reminders");
            obj.reminders = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileActivity.Reminder reminder = parseReminder(jsonArray.getJSONObject(i));
                if (reminder != null)
                    obj.reminders.add(reminder);
            }
        }

        if (item.has("continue_watching") && !item.isNull("continue_watching") && !TextUtils.isEmpty(item.getString("continue_watching"))) {
            JSONArray jsonArray = item.getJSONArray("continue_watching");
            obj.continueWatching = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileActivity.ContinueWatching continueWatching = parseContinueWatching(jsonArray.getJSONObject(i));
                if (continueWatching != null)
                    obj.continueWatching.add(continueWatching);
            }
        }

        if (item.has("ratings") && !item.isNull("ratings") && !TextUtils.isEmpty(item.getString("ratings"))) {
            JSONArray jsonArray = item.getJSONArray("ratings");
            obj.ratings = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileActivity.Rating rating = parseRating(jsonArray.getJSONObject(i));
                if (rating != null) {
                    obj.ratings.add(rating);
                }
            }
        }

        return obj;
    }

    /**
     * Fills the fields shared by all activity items into obj and returns the same object. id must
     * be numeric when present. type falls back to SHOW when it is absent, empty, unreadable, or
     * when fromValue gives null. A poster that is not an object is skipped.
     */
    public static ProfileActivity._BaseItem parseProfileActivityBase(JSONObject item, ProfileActivity._BaseItem obj) throws JSONException {
        if (item.isNull("id") || TextUtils.isEmpty(item.getString("id"))) {
            obj.id = -2;
        } else {
            obj.id = item.getInt("id");
        }

        try {
            if (item.has("type") && !TextUtils.isEmpty(item.getString("type"))) {
                obj.type = AppConstants.ProfileItemType.fromValue(item.getString("type"));
            }
            if (obj.type == null) {
                obj.type = AppConstants.ProfileItemType.SHOW;
            }
        } catch (Exception ex) {
            obj.type = AppConstants.ProfileItemType.SHOW;
        }

        try {
            if (item.has("poster") && !TextUtils.isEmpty(item.getString("poster"))) {
                obj.image = parseBaseImage(item.getJSONObject("poster"));
            }
        } catch (Exception ex) {
        }

        return obj;
    }

    /**
     * Favorite is an inner class, so a throwaway ProfileActivity is created only to act as its
     * enclosing instance. Recommendation, Reminder, ContinueWatching and Rating are built the same
     * way.
     */
    public static ProfileActivity.Favorite parseFavorite(JSONObject item) throws JSONException {
        ProfileActivity.Favorite obj = (new ProfileActivity()).new Favorite();
        parseProfileActivityBase(item, obj);
        return obj;
    }

    public static ProfileActivity.Recommendation parseRecommendation(JSONObject item) throws JSONException {
        ProfileActivity.Recommendation obj = (new ProfileActivity()).new Recommendation();
        parseProfileActivityBase(item, obj);
        return obj;
    }

    /**
     * Adds the reminder-only fields after the shared ones. alert_id follows the id rule: a
     * missing, null or empty value gives -2, and other non-numeric text throws. A reminder whose
     * expires date, parsed with TimeUtils.getDateFromString, is before TimeUtils.getCurrentTime()
     * returns null, and the remaining fields are not read.
     */
    public static ProfileActivity.Reminder parseReminder(JSONObject item) throws JSONException {
        ProfileActivity.Reminder obj = (new ProfileActivity()).new Reminder();
        parseProfileActivityBase(item, obj);
        if (item.isNull("alert_id") || TextUtils.isEmpty(item.getString("alert_id"))) {
            obj.alertId = -2;
        } else {
            obj.alertId = item.getInt("alert_id");
        }

        try {
            if (item.has("availability") && !item.isNull("availability")) {
                obj.availabilityDate = TimeUtils.getDateFromString(item.getString("availability"));
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("expires") && !item.isNull("expires")) {
                obj.expiresDate = TimeUtils.getDateFromString(item.getString("expires"));
                if (obj.expiresDate != null && obj.expiresDate.before(TimeUtils.getCurrentTime().getTime())) {
                    return null;
                }
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("title") && !item.isNull("title")) {
                obj.showTitle = item.getString("title");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("episode_title") && !item.isNull("episode_title")) {
                obj.episodeTitle = item.getString("episode_title");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("season_number") && !item.isNull("season_number")) {
                obj.seasonNumber = item.getString("season_number");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("episode_number") && !item.isNull("episode_number")) {
                obj.episodeNumber = item.getString("episode_number");
            }
        } catch (JSONException ex) {
        }
        return obj;
    }

    /**
     * Adds the continue-watching fields after the shared ones. Its expiry is parsed with
     * TimeUtils.getDateTimeFromString and compared with Calendar.getInstance(), unlike reminders.
     * An expired item returns null, while an item whose date parses to null is kept.
     */
    public static ProfileActivity.ContinueWatching parseContinueWatching(JSONObject item) throws JSONException {
        ProfileActivity.ContinueWatching obj = (new ProfileActivity()).new ContinueWatching();
        parseProfileActivityBase(item, obj);

        try {
            if (item.has("show_id") && !item.isNull("show_id")) {
                obj.showId = item.getInt("show_id");
            }

        } catch (JSONException ex) {
        }
        try {
            if (item.has("expires") && !item.isNull("expires")) {
                obj.expires = item.getString("expires");
                Date expiresDate = TimeUtils.getDateTimeFromString(obj.expires);
                if (expiresDate != null && expiresDate.before(Calendar.getInstance().getTime())) {
                    return null;
                }
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("show") && !item.isNull("show")) {
                obj.showTitle = item.getString("show");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("title") && !item.isNull("title")) {
                obj.episodeTitle = item.getString("title");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("season_number") && !item.isNull("season_number")) {
                obj.seasonNumber = item.getString("season_number");
            }
        } catch (JSONException ex) {
        }
        // episode_season is read after season_number, so it wins when both are present. Example:
        // season_number 2 and episode_season 3 give seasonNumber 3.
        try {
            if (item.has("episode_season") && !item.isNull("episode_season")) {
                obj.seasonNumber = item.getString("episode_season");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("episode_number") && !item.isNull("episode_number")) {
                obj.episodeNumber = item.getString("episode_number");
            }
        } catch (JSONException ex) {
        }
        // duration and percentage_watched are ints; a non-numeric value is caught and leaves the
        // field unset.
        try {
            if (item.has("duration") && !item.isNull("duration")) {
                obj.duration = item.getInt("duration");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("percentage_watched") && !item.isNull("percentage_watched")) {
                obj.completedPercentage = item.getInt("percentage_watched");
            }
        } catch (JSONException ex) {
        }
        return obj;
    }

    /**
     * Reads ratingResourceValue as a float and modelId as an int. Both are optional, and this
     * method does not return null.
     */
    public static ProfileActivity.Rating parseRating(JSONObject item) throws JSONException {
        ProfileActivity.Rating obj = (new ProfileActivity()).new Rating();
        try {
            if (item.has("ratingResourceValue") && !item.isNull("ratingResourceValue")) {
                obj.ratingResourceValue = (float) item.getDouble("ratingResourceValue");
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("modelId") && !item.isNull("modelId")) {
                obj.modelId = item.getInt("modelId");
            }
        } catch (JSONException ex) {
        }
        return obj;
    }

    /**
     * Reads one FAQ entry. id is read with getString without has, so a missing key throws and
     * becomes -2, as do empty and non-numeric values. section also uses -2 for missing, empty and
     * non-numeric values.
     */
    public static FAQBaseItem parseFAQBaseItem(JSONObject item) throws JSONException {
        FAQBaseItem obj = new FAQBaseItem();
        try {
            if (!TextUtils.isEmpty(item.getString("id"))) {
                obj.id = item.getInt("id");
            } else {
                obj.id = -2;
            }
        } catch (JSONException ex) {
            obj.id = -2;
        }

        try {
            if (item.has("section") && !TextUtils.isEmpty(item.getString("section"))) {
                obj.section = item.getInt("section");
            } else {
                obj.section = -2;
            }
        } catch (JSONException ex) {
            obj.section = -2;
        }

        if (item.has("title") && !TextUtils.isEmpty(item.getString("title"))) {
            obj.title = item.getString("title");
        }
        if (item.has("description") && !TextUtils.isEmpty(item.getString("description"))) {
            obj.description = item.getString("description");
        }
        return obj;
    }

    /**
     * Parses every element as a special and keeps those AppSettings does not deny.
     * parseSpecialDetails does not return null, so there is no null check. Elements that are not
     * objects are skipped.
     */
    public static ArrayList<SpecialDetails> parseSpecials(JSONArray array) throws JSONException {

        ArrayList<SpecialDetails> result = new ArrayList<SpecialDetails>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                SpecialDetails itemObj = GenericParser.parseSpecialDetails(item);
                if (itemObj.isAllowed != AppConstants.ShowVerification.NO) {
                    result.add(itemObj);
                }

            } catch (JSONException ex) {
            }
        }
        return result;
    }

    /**
     * Reads a special: title, description, url, thumbnail, images and its playlists. The channel
     * is taken only from an embedded channel_object; there is no id or name lookup here. Access is
     * decided last, on the finished object.
     */
    public static SpecialDetails parseSpecialDetails(JSONObject item) throws JSONException {

        SpecialDetails result = new SpecialDetails();

        try {
            if (item.has("id")) {
                result.id = item.getInt("id");
            }
        } catch (JSONException ex) {
            result.id = -2;
        }

        if (item.has("title")) {
            result.title = item.getString("title");
        }

        try {
            if (item.has("channel_object")) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            }
        } catch (JSONException ex) {
        }
        if (item.has("description")) {
            result.description = item.getString("description");
        }
        try {
            if (item.has("thumbnail")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("thumbnail"));
            }
        } catch (JSONException ex) {
        }
        if (item.has("url")) {
            result.url = item.getString("url");
        }
        try {
            if (item.has("images")) {
                result.images = parseImages(item.getJSONObject("images"));
            }
        } catch (JSONException ex) {
        }
        try {
            if (item.has("playlists") && !TextUtils.isEmpty(item.getString("playlists"))) {
                result.playlists = parseSpecialDetailsPlaylists(item.getJSONArray("playlists"));
            }
        } catch (JSONException ex) {
        }
        result.isAllowed = AppSettings.canAccessSpecial(result);

        return result;
    }

    /**
     * Keeps every playlist, with no access filter at this level; the episodes inside each playlist
     * are filtered by parseEpisodes.
     */
    public static ArrayList<SpecialDetailsPlaylist> parseSpecialDetailsPlaylists(JSONArray array) throws JSONException {

        ArrayList<SpecialDetailsPlaylist> result = new ArrayList<SpecialDetailsPlaylist>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);

                SpecialDetailsPlaylist itemObj = GenericParser.parseSpecialDetailsPlaylist(item);
                result.add(itemObj);

            } catch (JSONException ex) {
            }
        }
        return result;
    }

    public static SpecialDetailsPlaylist parseSpecialDetailsPlaylist(JSONObject item) throws JSONException {

        SpecialDetailsPlaylist result = new SpecialDetailsPlaylist();
        if (item.has("title")) {
            result.title = item.getString("title");
        }
        try {
            if (item.has("episodes") && !TextUtils.isEmpty(item.getString("episodes"))) {
                result.episodes = parseEpisodes(item.getJSONArray("episodes"));
            }
        } catch (JSONException ex) {
        }

        return result;
    }


    /**
     * Reads the shows of a channel header from rows.tiles, capped at six. rows starts as an empty
     * JSONObject, so when rows is missing or not an object the tiles check finds nothing and the
     * method returns an empty list rather than null.
     */
    public static ArrayList<Show> parseChannelHeader(JSONObject item) throws JSONException {

        ArrayList<Show> result = new ArrayList<Show>();
        JSONObject rows = new JSONObject();
        try {
            if (item.has("rows") && !TextUtils.isEmpty(item.getString("rows"))) {
                rows = item.getJSONObject("rows");
            }
        } catch (JSONException ex) {
        }
        try {
            if (rows.has("tiles") && !TextUtils.isEmpty(rows.getString("tiles"))) {
                result = GenericParser.parseShows(rows.getJSONArray("tiles"), 6);
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * This overload takes the wrapping object rather than the array and reads the shows from
     * entries, with no cap. Java chooses between this and the JSONArray overload by the argument's
     * static type.
     */
    public static ArrayList<Show> parseShows(JSONObject item) throws JSONException {

        ArrayList<Show> result = new ArrayList<Show>();
        try {
            if (item.has("entries") && !TextUtils.isEmpty(item.getString("entries"))) {
                result = GenericParser.parseShows(item.getJSONArray("entries"));
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Reads the featured show, the featured episode and the related shows of the shows page. The
     * featured episode goes through parseEpisode with expired episodes excluded, so it can be
     * null. Related shows are capped at three.
     */
    public static ShowsHeader parseShowsHeader(JSONObject item) throws JSONException {

        ShowsHeader result = new ShowsHeader();

        try {
            if (item.has("featured_main_show") && !TextUtils.isEmpty(item.getString("featured_main_show"))) {
                JSONObject featuredShowJson = item.getJSONObject("featured_main_show");
                try {
                    if (featuredShowJson.has("featured_serie") && !TextUtils.isEmpty(featuredShowJson.getString("featured_serie"))) {
                        // featured_serie holds the featured show. It is parsed with parseShow,
                        // which does not return null, but its isAllowed may be NO because no list
                        // filter applies here.
                        result.featuredShow = parseShow(featuredShowJson.getJSONObject("featured_serie"));
                    }
                } catch (JSONException ex) {
                }
                try {
                    if (featuredShowJson.has("featured_episode") && !TextUtils.isEmpty(featuredShowJson.getString("featured_episode"))) {
                        result.featuredEpisode = parseEpisode(featuredShowJson.getJSONObject("featured_episode"));
                    }
                } catch (JSONException ex) {
                }
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("related_shows") && !TextUtils.isEmpty(item.getString("related_shows"))) {
                JSONObject relatedShows = item.getJSONObject("related_shows");
                if (relatedShows.has("tiles") && !TextUtils.isEmpty(relatedShows.getString("tiles"))) {
                    result.relatedShows = parseShows(relatedShows.getJSONArray("tiles"), 3);
                }
            }
        } catch (JSONException ex) {
        }
        return result;
    }

    /**
     * Reads the Best of page. The page description comes from the top level; every other field
     * comes from the first element of entries only, and later entries are ignored. entries and
     * entry start as empty JSON values, so a missing list leaves the item fields unset instead of
     * throwing. Shows are capped at four.
     */
    public static BestOf parseBestOfNatgeo(JSONObject item) throws JSONException {

        BestOf result = new BestOf();
        if (item.has("description")) {
            result.descriptionSection = item.getString("description");
        }
        JSONArray entries = new JSONArray();
        try {
            if (item.has("entries") && !TextUtils.isEmpty(item.getString("entries"))) {
                entries = item.getJSONArray("entries");
            }
        } catch (JSONException ex) {
        }
        JSONObject entry = new JSONObject();
        try {
            if (entries.length() > 0) {
                entry = entries.getJSONObject(0);
            }
        } catch (JSONException ex) {
        }
        try {
            if (entry.has("id")) {
                result.id = entry.getInt("id");
            }
        } catch (JSONException ex) {
            result.id = -2;
        }
        if (entry.has("main_text")) {
            result.title = entry.getString("main_text");
        }
        if (entry.has("description")) {
            result.description = entry.getString("description");
        }
        if (entry.has("url")) {
            result.url = entry.getString("url");
        }
        try {
            if (entry.has("thumbnail")) {
                result.thumbnail = parseBaseImage(entry.getJSONObject("thumbnail"));
            }
        } catch (JSONException ex) {
        }
        try {
            if (entry.has("images")) {
                result.images = parseImages(entry.getJSONObject("images"));
            }
        } catch (JSONException ex) {
        }
        try {
            if (entry.has("shows") && !TextUtils.isEmpty(entry.getString("shows"))) {
                result.shows = GenericParser.parseShows(entry.getJSONArray("shows"), 4);
            }
        } catch (JSONException ex) {
        }
        return result;
    }

    /**
     * Parses every clip with no access or expiry filtering, unlike parseEpisodes. An element that
     * is not an object, or whose parse throws, is skipped.
     */
    public static ArrayList<Clip> parseClips(JSONArray array) throws JSONException {

        ArrayList<Clip> result = new ArrayList<Clip>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                Clip itemObj = GenericParser.parseClip(item);
                result.add(itemObj);
            } catch (JSONException ex) {
            }
        }
        return result;
    }

    /**
     * Reads a clip using the same key fallbacks as an episode for the id, channel, rating and
     * dates, but with fewer alternatives for the show id and title. Dates are kept as given:
     * unlike parseEpisode, date-only values are not padded with a time. The description falls back
     * to text_to_display, which parseEpisode uses for the subtitle instead.
     */
    public static Clip parseClip(JSONObject item) throws JSONException {
        Clip result = new Clip();
        try {
            if (item.has("id")) {
                result.id = item.getInt("id");
            }
        } catch (JSONException ex) {
            result.id = -2;
        }

        try {
            if (item.has("video_guid")) {
                result.guid = item.getString("video_guid");
            }
        } catch (JSONException ex) {
            result.guid = "";
        }

        try {
            if (item.has("show")) {
                result.showId = item.getInt("show");
            }
        } catch (JSONException ex) {
            result.showId = -2;
        }

        try {
            if (item.has("show_title")) {
                result.showTitle = item.getString("show_title");
            }
        } catch (JSONException ex) {
        }


        if (item.has("season")) {
            result.seasonNumber = item.getString("season");
        } else if (item.has("season_number")) {
            result.seasonNumber = item.getString("season_number");
        }

        if (item.has("title")) {
            result.title = item.getString("title");
        } else if (item.has("main_text")) {
            result.title = item.getString("main_text");
        }


        if (item.has("label")) {
            result.label = item.getString("label");
        }

        try {
            if (item.has("duration")) {
                result.duration = item.getInt("duration");
            }
        } catch (JSONException ex) {
            result.duration = 0;
        }
        try {
            if (item.has("channel_object")) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            } else if (item.has("channel_id") && !item.isNull("channel_id") && !TextUtils.isEmpty(item.getString("channel_id"))) {
                result.channel = AppData.getChannelById(item.getInt("channel_id"));
            } else if (item.has("channel") && !item.isNull("channel") && !TextUtils.isEmpty(item.getString("channel"))) {
                result.channel = AppData.getChannelByName(item.getString("channel"));
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("rating")) {
                result.rating = item.getDouble("rating");
            }
        } catch (JSONException ex) {
            result.rating = 0;
        }

        if (item.has("description")) {
            result.description = item.getString("description");
        } else if (item.has("text_to_display")) {
            result.description = item.getString("text_to_display");
        }

        if (item.has("pgrating")) {
            result.pgRating = item.getString("pgrating");
        }
        if (item.has("video_url")) {
            result.videoUrl = item.getString("video_url");
        }
        if (item.has("url")) {
            result.url = item.getString("url");
        }

        try {
            if (item.has("kids")) {
                result.kids = item.getBoolean("kids");
            }
        } catch (JSONException ex) {
            result.kids = false;
        }

        try {
            if (item.has("thumbnail")) {
                result.thumbnail = parseBaseImage(item.getJSONObject("thumbnail"));
            }
        } catch (JSONException ex) {
        }
        if (item.has("available")) {
            result.availableDate = item.getString("available");
        } else if (item.has("available_date")) {
            result.availableDate = item.getString("available_date");
        } else if (item.has("availability_date")) {
            result.availableDate = item.getString("availability_date");
        }
        if (item.has("expires")) {
            result.expireDate = item.getString("expires");
        } else if (item.has("expire_date")) {
            result.expireDate = item.getString("expire_date");
        } else if (item.has("expiration_date")) {
            result.expireDate = item.getString("expiration_date");
        }
        return result;
    }

    /**
     * Reads the schedule as one entry per channel from entries. That key is required, and a
     * missing entries key throws to the caller. Channels the user may not access come back null
     * and are left out.
     */
    public static ArrayList<ScheduleChannel> parseSchedule(JSONObject item) throws JSONException {
        ArrayList<ScheduleChannel> result = new ArrayList<ScheduleChannel>();

        JSONArray rows = item.getJSONArray("entries");

        for (int i = 0; i < rows.length(); i++) {
            ScheduleChannel scheduleChannel = parseScheduleChannel(rows.getJSONObject(i));
            if (scheduleChannel != null) {
                result.add(scheduleChannel);
            }
        }

        return result;
    }

    /**
     * Builds one channel's schedule. The channel is resolved from channel_object, then by name,
     * then by id. The row is kept only when canAccessChannel is exactly YES, a stricter test than
     * the != NO used for shows and episodes. If resolving the channel throws, the catch skips that
     * check. Episodes are parsed with includeExpired true, so those isExpired reports as expired
     * stay in the list.
     */
    public static ScheduleChannel parseScheduleChannel(JSONObject item) throws JSONException {
        ScheduleChannel result = new ScheduleChannel();
        result.episodes = new ArrayList<Episode>();
        try {
            if (item.has("channel_object") && !TextUtils.isEmpty(item.getString("channel_object"))) {
                result.channel = parseChannel(item.getJSONObject("channel_object"));
            } else if (item.has("channel") && !TextUtils.isEmpty(item.getString("channel"))) {
                result.channel = AppData.getChannelByName(item.getString("channel"));
            } else if (item.has("channel_id") && !TextUtils.isEmpty(item.getString("channel_id"))) {
                result.channel = AppData.getChannelById(item.getInt("channel_id"));
            }

            if (AppSettings.canAccessChannel(result.channel) != AppConstants.ShowVerification.YES) {
                return null;
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("schedule") && !TextUtils.isEmpty(item.getString("schedule"))) {
                result.episodes = GenericParser.parseEpisodes(item.getJSONArray("schedule"), true);
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Reads search results grouped as specials, series and episodes, each under an items array
     * inside its own object. All three lists start empty, so a missing group gives an empty list,
     * never null. Series map to shows. Specials and shows are access-filtered; episodes are
     * filtered by access and by expiry.
     */
    public static Search parseSearch(JSONObject item) throws JSONException {
        Search result = new Search();
        result.specials = new ArrayList<SpecialDetails>();
        result.shows = new ArrayList<Show>();
        result.episodes = new ArrayList<Episode>();
        JSONObject entry = new JSONObject();
        try {
            if (item.has("specials") && !TextUtils.isEmpty(item.getString("specials"))) {
                entry = item.getJSONObject("specials");
            }
        } catch (JSONException ex) {
        }
        try {
            if (entry.has("items") && !TextUtils.isEmpty(entry.getString("items"))) {
                result.specials = GenericParser.parseSpecials(entry.getJSONArray("items"));
            }
        } catch (JSONException ex) {
        }

        JSONObject seriesEntry = new JSONObject();
        try {
            if (item.has("series") && !TextUtils.isEmpty(item.getString("series"))) {
                seriesEntry = item.getJSONObject("series");
            }
        } catch (JSONException ex) {
        }
        try {
            if (seriesEntry.has("items") && !TextUtils.isEmpty(seriesEntry.getString("items"))) {
                result.shows = GenericParser.parseShows(seriesEntry.getJSONArray("items"));
            }
        } catch (JSONException ex) {
        }

        JSONObject episodesEntry = new JSONObject();
        try {
            if (item.has("episodes") && !TextUtils.isEmpty(item.getString("episodes"))) {
                episodesEntry = item.getJSONObject("episodes");
            }
        } catch (JSONException ex) {
        }

        try {
            if (episodesEntry.has("items") && !TextUtils.isEmpty(episodesEntry.getString("items"))) {
                result.episodes = GenericParser.parseEpisodes(episodesEntry.getJSONArray("items"));
            }
        } catch (JSONException ex) {
        }
        return result;
    }

    /**
     * Reads the last-chance page: shows, specials and the week list, each from an entries array
     * inside its own object. As in parseSearch, each list starts empty, and an empty JSONObject
     * placeholder lets a missing group fall through to that empty list.
     */
    public static LastChance parseLastChance(JSONObject item) throws JSONException {
        LastChance result = new LastChance();
        result.specials = new ArrayList<SpecialDetails>();
        result.shows = new ArrayList<Show>();
        result.showsWeek = new ArrayList<Show>();


        JSONObject showsEntry = new JSONObject();
        try {
            if (item.has("shows") && !TextUtils.isEmpty(item.getString("shows"))) {
                showsEntry = item.getJSONObject("shows");
            }
        } catch (JSONException ex) {
        }
        try {
            if (showsEntry.has("entries") && !TextUtils.isEmpty(showsEntry.getString("entries"))) {
                result.shows = GenericParser.parseShows(showsEntry.getJSONArray("entries"));
            }
        } catch (JSONException ex) {
        }

        JSONObject specialsEntry = new JSONObject();
        try {
            if (item.has("specials") && !TextUtils.isEmpty(item.getString("specials"))) {
                specialsEntry = item.getJSONObject("specials");
            }
        } catch (JSONException ex) {
        }
        try {
            if (specialsEntry.has("entries") && !TextUtils.isEmpty(specialsEntry.getString("entries"))) {
                result.specials = GenericParser.parseSpecials(specialsEntry.getJSONArray("entries"));
            }
        } catch (JSONException ex) {
        }

        JSONObject weekEntry = new JSONObject();
        try {
            if (item.has("week") && !TextUtils.isEmpty(item.getString("week"))) {
                weekEntry = item.getJSONObject("week");
            }
        } catch (JSONException ex) {
        }

        try {
            if (weekEntry.has("entries") && !TextUtils.isEmpty(weekEntry.getString("entries"))) {
                result.showsWeek = parseShows(weekEntry.getJSONArray("entries"));
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    /**
     * Copies id, name, email, birthday and gender from a Facebook user object as strings. Unlike
     * the other parsers it declares no exception. Each field has its own catch, so a missing field
     * leaves only that field unset.
     */
    public static FacebookUser parseFacebookUser(JSONObject result) {
        FacebookUser fbUser = new FacebookUser();
        try {
            fbUser.id = result.getString("id");
        } catch (Exception e) {

        }
        try {
            fbUser.name = result.getString("name");
        } catch (Exception e) {

        } try {
            fbUser.email = result.getString("email");
        } catch (Exception e) {

        } try {
            fbUser.birthday = result.getString("birthday");
        } catch (Exception e) {

        } try {
            fbUser.gender = result.getString("gender");
        } catch (Exception e) {

        }
        return fbUser;
    }

}
