package nat.geo.play2.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import nat.geo.play2.ProfileSelectActivity;
import nat.geo.play2.loader.AccountLoader;
import nat.geo.play2.model.DeepLink;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.Region;
import nat.geo.play2.model.Sections;
import nat.geo.play2.model.Settings;
import nat.geo.play2.model.User.Account;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.Akamai.AuthManager;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * Manages global settings and allowed permission of the application.
 */
public class AppManager {

    /**
     * Every static accessor below reads through instance, so init must have run first or they
     * throw NullPointerException.
     */
    private static AppManager instance;
    private CallbackManager facebookCallback;
    /**
     * Holds current allowed sections
     */
    private Sections allowedSections;
    /**
     * Holds global application settings
     */
    private Settings settings;
    /**
     * Holds the global application context
     */
    private Context context;
    /**
     * The current region of the application.
     */
    private Region currentRegion;
    /**
     * The current Akamai manager for the application.
     */
    private AuthManager akamaiManager;
    /**
     * Holds data related to current account.
     */
    private Account currentAccount;
    /**
     * Holds data related to current profile used by
     * the application. This is temporary data.
     */
    private Profile currentProfile;
    /**
     * Holds current DeepLink information
     */
    private DeepLink deeplink;
    /**
     * Reference to the IAdManager class which is
     * responsible for playing ads
     */
    private static IAdManager adManager;

    private AppManager(Context context) {
        this.context = context;
        facebookCallback = CallbackManager.Factory.create();
    }

    /**
     * Only the first call builds the instance, and later contexts are ignored. adManager is static
     * and checked on its own, so it is also created at most once.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        if (adManager == null) {
            adManager = AdManager.getInstance(context);
        }
    }

    public static IAdManager getAdManager() {
        return adManager;
    }

    public static void setDeepLink(DeepLink deeplink) {
        instance.deeplink = deeplink;
    }

    public static DeepLink getDeepLink() {
        return instance.deeplink;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static Sections getAllowedSections() {
        return instance.allowedSections;
    }

    public static void setAllowedSections(Sections allowedSectionsParsed) {
        instance.allowedSections = allowedSectionsParsed;
    }

    public static Settings getSettings() {
        return instance.settings;
    }

    public static void setSettings(Settings settings) {
        instance.settings = settings;
    }

    public static CallbackManager getFacebookCallbackManager() {
        return instance.facebookCallback;
    }

    public static Region getCurrentRegion() {
        return instance.currentRegion;
    }

    /**
     * region must not be null. The order is: keep the region, persist its urlCode under
     * "countryUrl" with a synchronous commit, apply the locale, then replace the Akamai manager.
     * The previous AuthManager instance is dropped.
     */
    public static void setCurrentRegion(Region region) {
        instance.currentRegion = region;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("countryUrl", region.urlCode);
        editor.commit();

        forceLocale();
        // if we have selected the region, let's reset the Akamai manager
        instance.akamaiManager = new AuthManager();
    }

    /**
     * Does nothing until settings are loaded, because getLocale returns null then. Otherwise it
     * sets the JVM default locale and the app resources' configuration.
     */
    public static void forceLocale() {
        Locale locale;
        locale = getLocale();
        if (locale != null) {
            Locale.setDefault(locale);
            Resources resources = getContext().getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, null);
        }
    }

    public static TimeZone getTimezone() {
        // Settings must be loaded. TimeZone.getTimeZone falls back to GMT for an id it cannot
        // parse.
        return TimeZone.getTimeZone(AppManager.getSettings().timezone);
    }

    public static Locale getLocale() {
        // Built from languageCode and countryCode, for example "en" and "US" give en_US.
        return AppManager.getSettings() == null ? null : new Locale(getSettings().languageCode, getSettings().countryCode);
    }

    public static AuthManager getAkamaiManager() {
        return instance.akamaiManager;
    }

    /**
     * Any failure along the chain yields null instead of an exception. This covers no manager, no
     * stored authorization, or a failed provider lookup.
     */
    public static Provider getCurrentProvider() {
        Provider provider = null;
        try {
            provider = AppData.getProviderByCode(getAkamaiManager().storedAuthorization.idpsName);
        } catch (Exception ignored) {
        }
        return provider;
    }

    public static Account getCurrentAccount() {
        return instance.currentAccount;
    }

    /**
     * A null account clears only the account. The current profile is left as it is.
     */
    public static void setCurrentAccount(Account currentAccount) {
        if (currentAccount == null) {
            instance.currentAccount = null;
        } else {
            // store the current account details
            currentAccount.store();

            // if the account is the same, we have to refresh the profile list
            if (instance.currentAccount != null && instance.currentAccount.id == currentAccount.id) {
                // For the same account id, the existing Account object is kept and only its
                // profile list is replaced with a copy of the new one. store() was still called on
                // the passed object.
                instance.currentAccount.profiles = new ArrayList<>();
                instance.currentAccount.profiles.addAll(currentAccount.profiles);
            } else { // it is a new account
                instance.currentAccount = currentAccount;
            }

            // If no profile exists with the id, we should send to the Profile Selection screen.
            if (instance.currentProfile != null && instance.currentAccount.getProfileById(instance.currentProfile.id) == null) {

                // if there was no profile, reset it
                setCurrentProfile(null);
                registerDevice();

                getContext().startActivity(new Intent(getContext(), ProfileSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (instance.currentProfile != null) {
                // Profile exists, update it
                instance.currentProfile.refreshData(instance.currentAccount.getProfileById(instance.currentProfile.id));
            }
        }
    }

    /**
     * Registers only with an account and a registration id that is non-empty and valid for this
     * app version. The device name joins manufacturer and product with no separator.
     */
    private static void registerDevice() {
        if (instance.currentAccount != null) {
            String deviceId = getGCMRegistrationId();
            if (!TextUtils.isEmpty(deviceId)) {
                String deviceName = Build.MANUFACTURER + Build.PRODUCT;
                AccountLoader.registerDevice(instance.currentAccount.id, deviceName, deviceId + "");
            }
        }
    }

    public static Profile getCurrentProfile() {
        return instance.currentProfile;
    }

    public static void setCurrentProfile(Profile currentProfile) {
        instance.currentProfile = currentProfile;
    }

    public static void logout() {
        if (instance.akamaiManager != null) {
            instance.akamaiManager.logout();
            instance.akamaiManager = new AuthManager();
        }
        Account.logout();
    }

    /**
     * Stores on Shared Preferences the current logged in
     * user's push notifications device id.
     *
     * @param pushNotificationsDeviceId Push Notification
     *                                  Device Id.
     */
    public static void setPushNotificationsDeviceId(int pushNotificationsDeviceId) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("push_notification_device_id", pushNotificationsDeviceId);
        // apply writes asynchronously, so a read in the same process still sees the new value.
        editor.apply();
    }

    /**
     * Returns the Push Notifications Device
     * Id of the current logged in user.
     *
     * @return the Id or -2 if it isn't found
     */
    public static int getPushNotificationsDeviceId() {
        // -2 means nothing has been stored yet.
        return PreferenceManager
                .getDefaultSharedPreferences(AppManager.getContext())
                .getInt("push_notification_device_id", -2);
    }

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Stores the registration ID and the app versionCode in the application's SharedPreferences.
     */
    public static void setGCMRegistrationId(String regId) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AppManager.getContext());
        // The version code is stored next to the id so that getGCMRegistrationId can reject an id
        // saved by an older build.
        int appVersion = getAppVersionCode();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration ID is not available or the application version
     * has changed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getGCMRegistrationId() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AppManager.getContext());
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Looking up this app's own package is not expected to fail. If it does, the checked exception
     * is rethrown unchecked.
     */
    public static int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getContext()
                    .getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
