/*
 * Builds one flat record of analytics values for a video, filled partly from global app state and
 * partly from the video being played. The no-argument constructor reads the region, stored
 * authorization, current profile, package info, network, screen and OS. The two content
 * constructors call it first, then copy fields from an Episode or a Clip plus caller-supplied show
 * title, English title, genres and year. Most text fields fall back to an empty string when the
 * source is empty. showId and episodeId are ints; every other value is stored as a string, flags
 * included.
 */
package nat.geo.play2.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;

public class SOLAAnalytics {

    /**
     * Fixed text values that no constructor changes.
     */
    public String brand = "NGC";
    public String product = "Nat Geo Play";
    public String region;
    public String tvOperator;
    public String authenticationId;
    public String profileId;
    public String age;
    public String gender;
    public String appVersion;
    public String networkConnection;
    public String deviceBrand;
    public String orientation;
    public String fullscreen;
    public String deviceType;
    public String ficPlay25Percent;
    public String ficPlay50Percent;
    public String ficPlay75Percent;
    public String OS;
    public String OS_Version;
    public String channel;

    public int showId;

    public String showTitle;

    public String showEnglishTitle;
    public String year;
    public String season;
    public String episodeTitle;
    public String videoTitle;
    public String genre;
    public String packageCode;
    public String pgRating;
    public String duration;
    public String guid;
    public String episodeNumber;
    public String vtype;//SF or LF
    public int episodeId;
    public String mpxId;

    /**
     * Episode constructor. this() runs first, so the device and session fields are set before the
     * content fields. showTitle prefers the episode's own showTitle, then the parameter, then "":
     * an item showTitle of "" with a parameter of "Oceans" gives "Oceans".
     */
    public SOLAAnalytics(Episode item, String showTitle, String showEnglishTitle, ArrayList<Genre> genres, String year) {
        this();
        channel = item.getChannelName();
        vtype = "LF";
        showId = item.showId;
        duration = "" + item.duration;
        if (!TextUtils.isEmpty(item.showTitle))
            this.showTitle = item.showTitle;
        else if (!TextUtils.isEmpty(showTitle))
            this.showTitle = showTitle;
        else
            this.showTitle = "";
        if (!TextUtils.isEmpty(showEnglishTitle))
            this.showEnglishTitle = showEnglishTitle;
        else
            this.showEnglishTitle = "";
        if (!TextUtils.isEmpty(year)) {
            this.year = year;
        } else {
            this.year = "";
        }
        if (!TextUtils.isEmpty(item.seasonNumber)) {
            season = item.seasonNumber;
        } else {
            season = "";
        }
        if (!TextUtils.isEmpty(item.title)) {
            episodeTitle = item.title;
            videoTitle = item.title;
        } else {
            episodeTitle = "";
            videoTitle = "";
        }
        // With null or empty genres this yields "".
        genre = getGenreCustomDimen(genres);
        if (item.channel != null && !TextUtils.isEmpty(item.channel.packageCode)) {
            packageCode = item.channel.packageCode;
        } else {
            packageCode = "";
        }
        // Unlike the other content fields, pgRating and guid get no "" fallback and stay null when
        // the item's value is empty.
        if (!TextUtils.isEmpty(item.pgRating)) {
            pgRating = item.pgRating;
        }
        if (!TextUtils.isEmpty(item.guid)) {
            guid = item.guid;
        }
        // The episode number is stored as text, e.g. 7 becomes "7".
        episodeNumber = item.number + "";
        episodeId = item.id;
        mpxId = item.videoUrl;
    }

    /**
     * Clip constructor, the same steps as the Episode one except that vtype is "SF" and
     * episodeNumber is always "".
     */
    public SOLAAnalytics(Clip item, String showTitle, String showEnglishTitle, ArrayList<Genre> genres, String year) {
        this();
        channel = item.getChannelName();
        vtype = "SF";
        showId = item.showId;
        duration = "" + item.duration;
        if (!TextUtils.isEmpty(item.showTitle))
            this.showTitle = item.showTitle;
        else if (!TextUtils.isEmpty(showTitle))
            this.showTitle = showTitle;
        else
            this.showTitle = "";
        if (!TextUtils.isEmpty(showEnglishTitle))
            this.showEnglishTitle = showEnglishTitle;
        else
            this.showEnglishTitle = "";
        if (!TextUtils.isEmpty(year)) {
            this.year = year;
        } else {
            this.year = "";
        }
        if (!TextUtils.isEmpty(item.seasonNumber)) {
            season = item.seasonNumber;
        } else {
            season = "";
        }
        if (!TextUtils.isEmpty(item.title)) {
            episodeTitle = item.title;
            videoTitle = item.title;
        } else {
            episodeTitle = "";
            videoTitle = "";
        }
        genre = getGenreCustomDimen(genres);
        if (item.channel != null && !TextUtils.isEmpty(item.channel.packageCode)) {
            packageCode = item.channel.packageCode;
        } else {
            packageCode = "";
        }
        if (!TextUtils.isEmpty(item.pgRating)) {
            pgRating = item.pgRating;
        }
        if (!TextUtils.isEmpty(item.guid)) {
            guid = item.guid;
        }
        episodeNumber = "";
        episodeId = item.id;
        mpxId = item.videoUrl;
    }

    /**
     * Reads global AppManager state with no caller input. AppManager.getContext() is dereferenced
     * without a null check, so a context must be available before construction.
     */
    public SOLAAnalytics() {
        if (AppManager.getCurrentRegion() != null)
            region = AppManager.getSettings().countryCode;
        else
            region = "";
        // Operator name and authentication id are taken together from the stored authorization;
        // without one, both become "".
        if (AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored()) {
            tvOperator = AppManager.getAkamaiManager().storedAuthorization.idpsName;
            authenticationId = AppManager.getAkamaiManager().storedAuthorization.aisuid;
        } else {
            tvOperator = "";
            authenticationId = "";
        }
        // With no current profile, profileId, age and gender are all "". A profile with no gender
        // gives only gender as "".
        if (AppManager.getCurrentProfile() != null) {
            profileId = "" + AppManager.getCurrentProfile().id;
            age = "" + AppMethods.getAge(AppManager.getCurrentProfile().birthdate);
            if (AppManager.getCurrentProfile().gender != null) {
                gender = AppManager.getCurrentProfile().gender.title;
            } else {
                gender = "";
            }
        } else {
            profileId = "";
            age = "";
            gender = "";
        }
        // A NameNotFoundException while looking up this package leaves appVersion as "".
        try {
            PackageInfo pInfo = AppManager.getContext().getPackageManager().getPackageInfo(AppManager.getContext().getPackageName(), 0);
            appVersion = "" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        networkConnection = AppMethods.getNetworkClass(AppManager.getContext());
        deviceBrand = android.os.Build.BRAND;
        // Configuration orientation 1 is portrait; any other value, including undefined, is
        // reported as "Landscape".
        orientation = (AppManager.getContext().getResources().getConfiguration().orientation == 1 ? "Portrait" : "Landscape");
        fullscreen = "false";
        // The isTablet boolean resource picks the label, so the resource system decides between
        // "Tablet" and "Mobile".
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
        if (isTablet)
            deviceType = "Tablet";
        else
            deviceType = "Mobile";
        // The three progress flags and fullscreen start as the text "false".
        ficPlay25Percent = "false";
        ficPlay50Percent = "false";
        ficPlay75Percent = "false";
        OS = "Android";
        // The SDK level as text, e.g. 30 gives "30".
        OS_Version = "" + android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Joins genre names with ", " and adds no separator after the last one: names "Nature" and
     * "History" give "Nature, History", a single "Nature" gives "Nature", and a null or empty list
     * gives "".
     */
    private String getGenreCustomDimen(ArrayList<Genre> genres) {
        String result = "";
        if (genres == null || genres.size() == 0)
            return "";
        for (int i = 0; i < genres.size(); i++) {
            if (i != genres.size() - 1) {
                result += (genres.get(i).name + ", ");
            } else {
                result += (genres.get(i).name);
            }
        }
        return result;
    }
}
