/*
 * Sends view count increments for shows and episodes without waiting for a result. Each call posts
 * the item id and its type name to the view count endpoint. Both listeners only log the outcome,
 * so callers get nothing back.
 */
package nat.geo.play2.loader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.FICErrorListener;
import nat.geo.play2.util.FICRequests.FICPostRequest;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ViewCountLoader {

    private static final String REQUEST_TAG = "increment_view_count";

    public static void incrementShowCount(int showId) {
        incrementItemCount(showId, AppConstants.ProfileItemType.SHOW);
    }

    public static void incrementEpisodeCount(int episodeId) {
        incrementItemCount(episodeId, AppConstants.ProfileItemType.EPISODE);
    }

    public static void incrementItemCount(int itemId, AppConstants.ProfileItemType type) {
        try {
            // Both values are sent as strings, and the TreeMap keeps the keys sorted with itemId
            // before itemType.
            TreeMap<String, String> data = new TreeMap<>();
            data.put("itemId", "" + itemId);
            data.put("itemType", "" + type.name);

            FICPostRequest request = new FICPostRequest(AppConstants.VIEW_COUNT(), data, incrementCountSuccessListener(), incrementCountErrorListener());
            request.setTag(REQUEST_TAG);
            RequestManager.getRequestQueue().add(request);
        } catch (Exception ignored) {
            // If building or queueing fails, every pending increment with this tag is cancelled,
            // not only this one.
            RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
        }
    }

    private static Response.Listener<JSONObject> incrementCountSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "result" of "success", in any case, counts as success; any other
                    // body, including one without "result", is logged as a failure.
                    if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        Log.e("_DEBUG", "View count increment SUCCESS");
                    } else {
                        Log.e("_DEBUG", "View count increment FAILED Response: " + response);
                    }
                } catch (Exception ex) {
                    Log.e("_DEBUG", "View count increment FAILED Error" + ex.getMessage());
                }
            }
        };
    }

    /**
     * FICErrorListener reports either a VolleyError or a JSONObject response, and both are only
     * logged.
     */
    private static FICErrorListener incrementCountErrorListener() {
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                Log.e("_DEBUG", "View count increment FAILED VolleyError" + error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {
                Log.e("_DEBUG", "View count increment FAILED JSONObject" + response);
            }
        };
    }
}
