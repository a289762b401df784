/*
 * Builds a list of regions from a JSON object and picks the app's current region from it. The
 * constructor reads an optional location code and an optional entries array, skipping any entry
 * that fails to parse. setCurrentRegion then publishes the list to AppData and chooses a region,
 * preferring a country URL saved in the default SharedPreferences over the parsed location code.
 */
package nat.geo.play2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation {
    public String locationCode;
    public ArrayList<Region> regions;

    public GeoLocation(){ }

    public GeoLocation(JSONObject item){
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field null.
            if (!item.isNull("location")) {
                locationCode = item.getString("location");
            }

            if (!item.isNull("entries")) {
                JSONArray entries = item.getJSONArray("entries");
                regions = new ArrayList<Region>();
                for (int i = 0; i < entries.length(); ++i) {
                    Region entryObj = null;
                    // A bad entry is dropped on its own, so one malformed region does not discard
                    // the rest of the list.
                    try	{
                        JSONObject entry = entries.getJSONObject(i);
                        entryObj = new Region(entry);
                        regions.add(entryObj);
                    }
                    catch(JSONException e) {
                        // skip entries that cannot be parsed
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the current region already matches the saved country URL. Otherwise it
     * returns true when some region's urlCode equals, ignoring case, the saved URL, or
     * locationCode if no URL is saved. The loops do not stop at the first match, so the last
     * matching region wins.
     */
    public boolean setCurrentRegion() {
        boolean regionIsSet = false;
        AppData.setAllRegions(regions);

        Context context = AppManager.getContext();
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(context);

        String countryUrl = settings.getString("countryUrl", "");
        if(!TextUtils.isEmpty(countryUrl) && AppManager.getCurrentRegion() != null && countryUrl.equalsIgnoreCase(AppManager.getCurrentRegion().urlCode)){
            regionIsSet = true;
        }
        else if(regions != null){
            if(TextUtils.isEmpty(countryUrl)){
                for (Region region : regions) {
                    if (locationCode != null && locationCode.equalsIgnoreCase(region.urlCode)) {
                        AppManager.setCurrentRegion(region);
                        regionIsSet = true;
                    }
                }
            }
            else{
                for (Region region : regions) {
                    if (countryUrl.equalsIgnoreCase(region.urlCode)) {
                        AppManager.setCurrentRegion(region);
                        regionIsSet = true;
                    }
                }
            }
        }
        return regionIsSet;
    }
}
