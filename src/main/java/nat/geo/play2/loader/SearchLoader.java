/*
 * Runs a text search with one Volley GET and passes a Search model to a SearchLoaderInterface. All
 * searches share one tag, so start cancels whatever search is pending, whatever its query, before
 * queueing the new one. Only the most recent call can then reach its listener. parseReponse sends
 * error bodies and parse exceptions to onSearchFailed, and anything else through
 * GenericParser.parseSearch to onSearchLoaded.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.SearchLoaderInterface;
import nat.geo.play2.model.Search;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class SearchLoader {

    private static final String REQUEST_TAG = "search";


    /**
     * Public so callers can drop a pending search, for example when its results are no longer
     * wanted; Volley then skips that request's callbacks.
     */
    public static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * An empty or null message falls back to RestApi's default server error. The listener is
     * called without a null check, so it must not be null.
     */
    public static void failed(String errorMessage, SearchLoaderInterface listener) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = RestApi.getDefaultServerError();
        }

        listener.onSearchFailed(errorMessage);
    }

    public static void completed(Search rows, SearchLoaderInterface listener) {
        listener.onSearchLoaded(rows);
    }

    public static void start(final String searchQuery, final SearchLoaderInterface listener) {

        // Because the tag is not tied to the query, any earlier search is cancelled here, not only
        // one for the same text.
        cancel();

        RequestManager.addRequest(

                new JsonObjectRequest(
                        String.format(AppConstants.SEARCH_URL(), searchQuery),
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                parseReponse(response, listener);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failed(error.getMessage(), listener);
                            }
                        }),

                REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, SearchLoaderInterface listener) {
        try {
            // A body with "result" equal to "error" fails with its "message". A missing "message"
            // throws, and the catch sends the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                Search rows = GenericParser.parseSearch(response);
                completed(rows, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }
}
