/*
 * Keeps process-wide lookup tables in static fields; each setter stores the given reference as is
 * and each getter returns that same reference, so all callers share one copy. Lookups walk a list
 * in order and return the first entry whose id, code, name or title matches, or null. Setters must
 * run before the channel, provider and rating lookups, which iterate their list without a null
 * check; the gender methods instead return null when no list is set.
 */
package nat.geo.play2.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import nat.geo.play2.model.About;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Gender;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.model.PGRating;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.Region;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Webviews;

/**
 * Holds data which will be used across the entire application.
 */
public class AppData {

    /**
     * Null until setChannels runs; the three channel lookups below iterate it directly.
     */
    private static ArrayList<Channel> channels;
    private static ArrayList<Region> allRegions;
    private static ArrayList<Genre> genres;
    private static ArrayList<Provider> providers;
    private static ArrayList<MenuItem> menuItems;
    private static ArrayList<About> aboutItems;
    private static ArrayList<PGRating> pgRatings;
    private static Webviews webviewItems;
    private static Share shareTexts;
    private static ArrayList<Gender> gendersList;

    public static ArrayList<Channel> getChannels() {
        return channels;
    }

    public static void setChannels(ArrayList<Channel> channelsList) {
        channels = channelsList;
    }

    public static ArrayList<Genre> getGenres() {
        return genres;
    }

    public static void setGenres(ArrayList<Genre> genres) {
        AppData.genres = genres;
    }

    /**
     * Linear scan by numeric id; with duplicate ids the earlier entry wins, e.g. two channels with
     * id 5 yield the first one in the list.
     */
    public static Channel getChannelById(int id) {
        for (Channel tmp : channels) {
            if (tmp.id == id) {
                return tmp;
            }
        }
        return null;
    }

    public static Channel getChannelByPackageCode(String packageCode){
        for (Channel tmp : channels) {
            // Matching ignores case, so "ABC" finds a channel stored as "abc"; each stored channel
            // needs a non-null packageCode, since it is dereferenced before the compare.
            if (tmp.packageCode.equalsIgnoreCase(packageCode)) {
                return tmp;
            }
        }
        return null;
    }

    public static Channel getChannelByName(String name) {
        for (Channel tmp : channels) {
            if (tmp.name.equalsIgnoreCase(name)) {
                return tmp;
            }
        }
        return null;
    }

    public static ArrayList<Provider> getProviders() {
        return providers;
    }

    public static void setProviders(ArrayList<Provider> providers) {
        AppData.providers = providers;
    }

    public static Provider getProviderByCode(String providerCode) {
        // A null or empty code returns null before the providers list is touched, so this case
        // works even before setProviders runs.
        if (!TextUtils.isEmpty(providerCode)) {
            for (Provider tmp : providers) {
                if (tmp.code.equalsIgnoreCase(providerCode)) {
                    return tmp;
                }
            }
        }
        return null;
    }

    public static ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public static void setMenuItems(ArrayList<MenuItem> menuItemsList) {
        menuItems = menuItemsList;
    }

    public static ArrayList<Region> getAllRegions() {
        return allRegions;
    }

    public static void setAllRegions(ArrayList<Region> regionList) {
        allRegions = regionList;
    }

    public static ArrayList<About> getAboutItems() {
        return aboutItems;
    }

    public static void setAboutItems(ArrayList<About> aboutItemsList) {
        aboutItems = aboutItemsList;
    }

    public static ArrayList<PGRating> getPGRatings() {
        return pgRatings;
    }

    public static void setPGRatings(ArrayList<PGRating> pgRatingsList) {
        pgRatings = pgRatingsList;
    }

    public static PGRating getPGRatingById(int id) {
        for (PGRating tmp : pgRatings) {
            if (tmp.id == id) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * A null name never matches, since equalsIgnoreCase returns false for null, but each stored
     * rating needs a non-null name.
     */
    public static PGRating getPGRatingByName(String name) {
        for (PGRating tmp : pgRatings) {
            if (tmp.name.equalsIgnoreCase(name)) {
                return tmp;
            }
        }
        return null;
    }

    public static Webviews getWebviews() {
        return webviewItems;
    }

    public static void setWebviews(Webviews webviews) {
        AppData.webviewItems = webviews;
    }

    public static Share getShareTexts() {
        return shareTexts;
    }

    public static void setShareTexts(Share shareTexts) {
        AppData.shareTexts = shareTexts;
    }

    public static ArrayList<Gender> getGendersList() {
        return gendersList;
    }

    /**
     * Builds a new list of titles in gendersList order, so changing it leaves the stored genders
     * alone; returns null rather than an empty list when no genders are set.
     */
    public static ArrayList<String> getGendersStringList() {
        ArrayList<String> returnList = null;
        if(gendersList== null) return null;
        returnList = new ArrayList<>();
        for (Gender gender : gendersList) {
            returnList.add(gender.title);
        }
        return returnList;
    }

    public static void setGendersList(ArrayList<Gender> gendersList) {
        AppData.gendersList = gendersList;
    }

    public static Gender getGenderByName(String name) {
        if (gendersList != null) {
            for (Gender gender : gendersList) {
                // Entries with a null title are skipped instead of being dereferenced, and a null
                // name matches nothing.
                if (gender.title != null && gender.title.equalsIgnoreCase(name)) {
                    return gender;
                }
            }
        }
        return null;
    }

    public static Gender getGenderByTag(String tag) {
        if (gendersList != null) {
            // Single-letter tags map to fixed ids: "f" or "F" looks up id 0 and "m" or "M" id 1;
            // any other tag is matched as a title, e.g. "Female" goes through getGenderByName. The
            // tag must be non-null once genders are set, as it is dereferenced here.
            if (tag.equalsIgnoreCase("f")) {
                return getGenderByValue(0);
            } else if (tag.equalsIgnoreCase("m")) {
                return getGenderByValue(1);
            } else {
                return getGenderByName(tag);
            }

        }
        return null;
    }

    /**
     * Returns the first gender whose id equals value, or null when the list is unset or lacks that
     * id.
     */
    public static Gender getGenderByValue(int value) {
        if (gendersList != null) {
            for (Gender gender : gendersList) {
                if (gender.id == value) {
                    return gender;
                }
            }
        }
        return null;
    }

}
