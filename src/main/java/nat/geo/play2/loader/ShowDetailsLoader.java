/*
 * Loads the details of one show with a Volley GET and passes a ShowDetails model to a
 * ShowDetailsLoaderInterface. Requests are tagged per show id, so repeating a request for the same
 * show cancels its pending request, while requests for other shows continue. showId is carried
 * from start into parseReponse, which hands it to the parser and also uses it to fill in an unset
 * id. Error bodies, network errors and parse exceptions all end in onShowDetailsFailed.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.ShowDetailsLoaderInterface;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ShowDetailsLoader {

    private static final String REQUEST_TAG = "showDetails";

    private static void cancel(int showId) {
        // Builds the per-show tag: for show 42 the tag is "showDetails_42". This must match the
        // tag set in start.
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG + "_" + showId);
    }

    private static void failed(String errorMessage, ShowDetailsLoaderInterface listener) {
        // An empty or null message falls back to RestApi's default server error. The listener has
        // no null check, so it must not be null.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = RestApi.getDefaultServerError();
        }

        listener.onShowDetailsFailed(errorMessage);
    }

    private static void completed(ShowDetails showDetails, ShowDetailsLoaderInterface listener) {
        listener.onShowDetailsLoaded(showDetails);
    }

    public static void start(final int showId, final ShowDetailsLoaderInterface listener) {

        // Only a pending request for the same showId is cancelled.
        cancel(showId);

        JsonObjectRequest request = new JsonObjectRequest(
                String.format(AppConstants.SHOW_DETAILS_URL(), showId),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // showId comes from the enclosing call, not from the response, so the
                        // parser still has the requested id when the body lacks one.
                        parseReponse(showId, response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failed(error.getMessage(), listener);
                    }
                });

        RequestManager.addRequest(request, REQUEST_TAG + "_" + showId);
    }

    private static void parseReponse(int showId, JSONObject response, ShowDetailsLoaderInterface listener) {

        try {
            // A body with "result" equal to "error" fails with its "message". A missing "message"
            // throws, and the catch sends the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                ShowDetails showDetails = GenericParser.parseShowDetails(showId, response);
                // An id of 0 is treated as unset. With showId 42 and a parsed id of 0, the
                // listener receives id 42; any non-zero parsed id is kept as returned.
                if(showDetails.id == 0) {
                    // In case backend does not send showId, we set it here
                    showDetails.id = showId;
                }
                completed(showDetails, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }
}
