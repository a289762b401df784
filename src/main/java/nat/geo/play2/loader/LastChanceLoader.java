/*
 * Loads the "last chance" content with one Volley GET and passes a LastChance model to a
 * LastChanceLoaderInterface. start cancels any pending request under the shared tag before
 * queueing a new one, so repeated calls replace each other. parseReponse sends error bodies and
 * parse exceptions to onLastChanceFailed, and anything else through GenericParser.parseLastChance
 * to onLastChanceLoaded. cancel, failed and completed are public, so callers can drop the pending
 * request or drive the listener directly.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.LastChanceLoaderInterface;
import nat.geo.play2.model.LastChance;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class LastChanceLoader {

    private static final String REQUEST_TAG = "last_chance";


    /**
     * Drops the pending last-chance request. Volley then skips its callbacks, so the listener is
     * not called for it.
     */
    public static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * An empty or null message falls back to RestApi's default server error. The listener is
     * called without a null check, so it must not be null.
     */
    public static void failed(String errorMessage, LastChanceLoaderInterface listener) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = RestApi.getDefaultServerError();
        }

        listener.onLastChanceFailed(errorMessage);
    }

    public static void completed(LastChance rows, LastChanceLoaderInterface listener) {
        listener.onLastChanceLoaded(rows);
    }

    public static void start(final LastChanceLoaderInterface listener) {
        // Cancelling first leaves at most one last-chance request pending.
        cancel();
        RequestManager.addRequest(
                new JsonObjectRequest(
                        AppConstants.LAST_CHANCE_URL(),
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

    private static void parseReponse(JSONObject response, LastChanceLoaderInterface listener) {
        try {
            // A body with "result" equal to "error" fails with its "message". A missing "message"
            // throws, and the catch sends the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // The parser's result is passed to the listener unchanged. Exceptions from parsing
                // are reported through the catch as the default server error.
                LastChance rows = GenericParser.parseLastChance(response);
                completed(rows, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }

}
