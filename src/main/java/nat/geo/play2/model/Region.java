package nat.geo.play2.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country of the geolocation feed's entries: { "name": ..., "urlCode": ... }. urlCode picks
 * the region's content and is what the feed's "location" and the saved countryUrl are matched on.
 */
public class Region {
    public String name;
    public String urlCode;

    /**
     * Both keys are required; an entry without them throws and is skipped.
     */
    public Region(JSONObject item) throws JSONException {
        name = item.getString("name");
        urlCode = item.getString("urlCode");
    }
}
