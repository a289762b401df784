/*
 * Signed-in account state, covering its profiles, the stored user id and the per-package channel
 * tokens. The user id is kept in default shared preferences under one key: store writes it,
 * getStoredData reads it and logout removes it and also clears the current account and profile
 * held by AppManager. Channel access requests go out through the Akamai manager. The resulting
 * package-code-to-token map is installed with setAllowedChannels, and from then on
 * isChannelAllowed and getChannelToken answer from it. When a package code is missing from the
 * map, the token methods fall back to the query token of the stored authorization.
 */
package nat.geo.play2.model.User;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import nat.geo.play2.interfaces.AkamaiChannelTokenInterface;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.model.Provider;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;

public class Account
{
    public int id;
    public String userOperator;

    public ArrayList<Profile> profiles;

    private TreeMap<String, String> allowedChannels;

    /**
     * Returns the saved user id, or -2 when no id has been stored or it has been removed by
     * logout.
     */
    public static int getStoredData()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        return prefs.getInt("shared_key_fic_userId", -2);
    }

    /**
     * apply writes the removal in the background, but the in-memory account and profile are
     * cleared at once.
     */
    public static void logout()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("shared_key_fic_userId");
        edit.apply();

        AppManager.setCurrentAccount(null);
        AppManager.setCurrentProfile(null);
    }

    public boolean canAddProfile()
    {
        // Caps an account at five profiles; a null list counts as empty, so adding is allowed.
        return (profiles == null || profiles.size() < 5);
    }

    public boolean canSelectProfile()
    {
        // Requires at least one profile; a null list means nothing can be selected.
        return (profiles != null && profiles.size() > 0);
    }

    public String getProviderLogo()
    {
        // Reads the logo from the stored authorization, so that authorization must already be set.
        String providerURL = AppManager.getAkamaiManager().storedAuthorization.idpsLogo;
        return providerURL;
    }

    /**
     * Returns false when there is no current provider. Otherwise it requests channel access for
     * all of the provider's package codes and returns true, so the result shows only that a
     * request was issued, not that access was granted.
     */
    public Boolean verifyPackageCodeAccess()
    {
        Boolean canVerify = true;
        
        Provider akProvider = AppManager.getCurrentProvider();
        if (akProvider == null) canVerify = false;
        else
        {
            AppManager.getAkamaiManager().getChannelAccess(akProvider.packageCodes);
        }
        
        return canVerify;
    }

    /**
     * Same check as the no-argument form, but it requests access for one package code and passes
     * the callback on with the request.
     */
    public Boolean verifyPackageCodeAccess(String packageCode, AkamaiChannelTokenInterface akChannelCB)
    {
        Boolean canVerify = true;
        
        Provider provider = AppManager.getCurrentProvider();
        if (provider == null) canVerify = false;
        else
        {
            AppManager.getAkamaiManager().getChannelAccess(packageCode, akChannelCB);
        }
        
        return canVerify;
    }

    /**
     * Persists this account's id under the same key that getStoredData reads.
     */
    public void store()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("shared_key_fic_userId", id);
        edit.apply();
    }

    /**
     * Replaces the whole token map and then rebuilds the menu items. Any exception from the
     * rebuild is printed and swallowed, so the new map stays in place.
     */
    public void setAllowedChannels(TreeMap<String, String> packageCodes)
    {
        Log.e("_DEBUG", "setAllowedChannels " + packageCodes);
        this.allowedChannels = packageCodes;

        try
        {
            MenuItem.adaptMenuItems();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keys of the map are package codes; before any map is set, every code is disallowed.
     */
    public boolean isChannelAllowed(String packageCode)
    {
        return (allowedChannels != null && allowedChannels.containsKey(packageCode));
    }

    /**
     * An unknown channel id falls back to the generic query token; a known channel is resolved
     * through its package code.
     */
    public String getChannelToken(int channelId)
    {
        Channel c = AppData.getChannelById(channelId);
        if (c == null)
        {
            return AppManager.getAkamaiManager().storedAuthorization.queryToken;
        }

        return getChannelToken(c.packageCode);
    }

    public String getChannelToken(String packageCode)
    {
        // For example, with a map holding only "A" mapped to "t1", code "A" gives "t1" and code
        // "B" gives the stored authorization's query token.
        return (allowedChannels != null && allowedChannels.containsKey(packageCode)) ? allowedChannels.get(packageCode) : AppManager.getAkamaiManager().storedAuthorization.queryToken;
    }

    /**
     * Linear search that returns the first profile with a matching id, or null. The profiles list
     * must be non-null here, because a for-each over null throws.
     */
    public Profile getProfileById(int id)
    {
        for (Profile p : profiles)
        {
            if (p.id == id) return p;
        }
        return null;
    }
}
