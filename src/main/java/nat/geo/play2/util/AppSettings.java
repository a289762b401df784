package nat.geo.play2.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import nat.geo.play2.loader.ViewCountLoader;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants.ProfileItemType;
import nat.geo.play2.util.AppConstants.ShowVerification;

/**
 * Access checks and user related settings of the application.
 */
public class AppSettings {

    /**
     * Returns null for a null channel, and also when neither the channel nor the AppData entry
     * with its id has a non-empty packageCode. An empty code is never returned.
     */
    public static String getPackageCodeWithFailSafe(Channel channel) {
        String value = null;
        if (channel != null) {
            if (!TextUtils.isEmpty(channel.packageCode)) {
                value = channel.packageCode;
            } else {
                // if the channel is to be used to check for permissions
                // we might have the situation when only the channelID is
                // set on the Show/Episode and the packageCode can be found
                // int the CHANNELS list
                Channel tmp = AppData.getChannelById(channel.id);
                if (tmp != null) {
                    value = tmp.packageCode;
                    if (TextUtils.isEmpty(value)) {
                        value = null;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Access defaults to YES. Tiering off, no channel, an unknown channel id, or a channel without
     * a package code all allow access. Only a resolved package code goes to canAccessPackage.
     * Settings must be loaded.
     */
    public static ShowVerification canAccessShow(Show show) {
        ShowVerification status;
        if (!AppManager.getSettings().enableTiering) {
            status = ShowVerification.YES;
        } else if (show.channel == null) {
            status = ShowVerification.YES;
        } else if (!TextUtils.isEmpty(show.channel.packageCode)) {
            status = canAccessPackage(show.channel.packageCode);
        } else {
            // if the channel is to be used to check for permissions
            // we might have the situation when only the channelID is
            // set on the Show/Episode and the packageCode can be found
            // int the CHANNELS list
            Channel tmp = AppData.getChannelById(show.channel.id);
            if (tmp == null) {
                status = ShowVerification.YES;
            } else {
                String packageCode = tmp.packageCode;
                status = !TextUtils.isEmpty(packageCode) ? canAccessPackage(packageCode) : ShowVerification.YES;
            }
        }
        return status;
    }

    /**
     * Same decision order as canAccessShow, applied to the episode's channel.
     */
    public static ShowVerification canAccessEpisode(Episode episode) {
        ShowVerification status;
        if (!AppManager.getSettings().enableTiering) {
            status = ShowVerification.YES;
        } else if (episode.channel == null) {
            status = ShowVerification.YES;
        } else if (!TextUtils.isEmpty(episode.channel.packageCode)) {
            status = canAccessPackage(episode.channel.packageCode);
        } else {
            // if the channel is to be used to check for permissions
            // we might have the situation when only the channelID is
            // set on the Show/Episode and the packageCode can be found
            // int the CHANNELS list
            Channel tmp = AppData.getChannelById(episode.channel.id);
            if (tmp == null) {
                status = ShowVerification.YES;
            } else {
                String packageCode = tmp.packageCode;
                status = !TextUtils.isEmpty(packageCode) ? canAccessPackage(packageCode) : ShowVerification.YES;
            }
        }
        return status;
    }

    /**
     * Same decision order as canAccessShow, applied to the special's channel.
     */
    public static ShowVerification canAccessSpecial(SpecialDetails special) {
        ShowVerification status;
        if (!AppManager.getSettings().enableTiering) {
            status = ShowVerification.YES;
        } else if (special.channel == null) {
            status = ShowVerification.YES;
        } else if (!TextUtils.isEmpty(special.channel.packageCode)) {
            status = canAccessPackage(special.channel.packageCode);
        } else {
            // if the channel is to be used to check for permissions
            // we might have the situation when only the channelID is
            // set on the Show/Episode and the packageCode can be found
            // int the CHANNELS list
            Channel tmp = AppData.getChannelById(special.channel.id);
            if (tmp == null) {
                status = ShowVerification.YES;
            } else {
                String packageCode = tmp.packageCode;
                status = !TextUtils.isEmpty(packageCode) ? canAccessPackage(packageCode) : ShowVerification.YES;
            }
        }
        return status;
    }

    /**
     * Checks run in this order: tiering, empty code, no account, account entitlement. Each of
     * these returns YES.
     */
    public static ShowVerification canAccessPackage(String packageCode) {
        ShowVerification status;
        if (!AppManager.getSettings().enableTiering) {
            status = ShowVerification.YES;
        } else if (TextUtils.isEmpty(packageCode)) {
            status = ShowVerification.YES;
        } else if (AppManager.getCurrentAccount() == null) {
            status = ShowVerification.YES;
        } else if (AppManager.getCurrentAccount().isChannelAllowed(packageCode)) {
            status = ShowVerification.YES;
        } else {
            // if the package code is not available for the account
            // we need to check if the provider/idp has it available
            // and login should be done in this case
            Provider provider = AppManager.getCurrentProvider();
            if (provider == null) { // if there is no provider, access is allowed
                status = ShowVerification.YES;
            } else {
                status = provider.packageCodes.contains(packageCode) ? ShowVerification.PROVIDER_ONLY : ShowVerification.NO;
            }
        }
        return status;
    }

    /**
     * Same decision order as canAccessShow. A null channel is allowed.
     */
    public static ShowVerification canAccessChannel(Channel channel) {
        ShowVerification status;
        if (!AppManager.getSettings().enableTiering) {
            status = ShowVerification.YES;
        } else if (channel == null) {
            status = ShowVerification.YES;
        } else if (!TextUtils.isEmpty(channel.packageCode)) {
            status = canAccessPackage(channel.packageCode);
        } else {
            // if the channel is to be used to check for permissions
            // we might have the situation when only the channelID is
            // set on the Show/Episode and the packageCode can be found
            // int the CHANNELS list
            Channel tmp = AppData.getChannelById(channel.id);
            if (tmp == null) {
                status = ShowVerification.YES;
            } else {
                String packageCode = tmp.packageCode;
                status = !TextUtils.isEmpty(packageCode) ? canAccessPackage(packageCode) : ShowVerification.YES;
            }
        }
        return status;
    }

    public static void showViewed(int showId) {
        ViewCountLoader.incrementShowCount(showId);
    }

    public static void videoViewed(int episodeId) {
        ViewCountLoader.incrementEpisodeCount(episodeId);
    }

    public static boolean isFirstTime() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        // Defaults to true while the key has never been written.
        return sharedPrefs.getBoolean("isFirstTime", true);
    }

    /**
     * Can auto login.
     *
     * @return true, if successful
     */
    public static boolean canAutoLogin() {
        return AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored();
    }

    public static boolean canAddToFavorites(int id, ProfileItemType type) {

        /* verify the account to be available */
        if(AppConstants.ProfileItemType.EPISODE == type  || AppManager.getCurrentAccount() == null || AppManager.getCurrentProfile() == null || !AppManager.getCurrentProfile().isEmailVerified) return false;

        return AppManager.getCurrentProfile().canAddFavorite(id, type);
    }

    public static boolean canAddRating(int itemId) {
        if(AppManager.getCurrentAccount() == null || AppManager.getCurrentProfile() == null || !AppManager.getCurrentProfile().isEmailVerified) return false;
        boolean result = AppManager.getCurrentProfile().canAddRating(itemId);
        return result;
    }

    /**
     * The date must lie between now and one year from now. Both bounds are inclusive, since only
     * before and after are rejected.
     */
    public static boolean canSetReminder(int id, AppConstants.ProfileItemType type, Date date) {
        Calendar calendar = TimeUtils.getCurrentTime();
        if (date.before(calendar.getTime())) {
            return false;
        }
        // This mutates calendar, so the lower bound has to be checked first.
        calendar.add(Calendar.YEAR, 1);
        if (date.after(calendar.getTime())) {
            return false;
        }

        /* verify the account to be available */
        if(AppManager.getCurrentAccount() == null || AppManager.getCurrentProfile() == null || id == -2 || !AppManager.getCurrentProfile().isEmailVerified) return false;

        return AppManager.getCurrentProfile().canAddReminder(id, type);
    }

    /**
     * Method can be used to check if the play button should be displayed
     * @param episode Episode to be checked
     * @return true|false
     */
    public static boolean canDisplayPlayButton(Episode episode) {
        // An id of -2 never shows the button. Expiry is checked before availability.
        if(episode.id == -2) return false;
        if(episode.isExpired()) return false;

        return episode.isAvailable();
    }
}
