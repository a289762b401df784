/*
 * Fetches the device's geolocation with one Volley GET and passes the outcome to a
 * Listener_GeoLocation_Loader. start cancels any earlier request under the same tag before
 * queueing the new one, so a repeated call replaces the pending request. parseReponse turns an
 * error body or a parse exception into onGeoLocationFailed, and anything else into a GeoLocation
 * model passed to onGeoLocationLoaded. Both callbacks are skipped when the listener is null.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.Listener_GeoLocation_Loader;
import nat.geo.play2.model.GeoLocation;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.RequestManager;
import nat.geo.play2.util.TranslationManager;

import org.json.JSONObject;

public class GeoLocationLoader {

    /**
     * The single tag shared by all geolocation requests; start and cancel both depend on it
     * matching.
     */
    private static final String REQUEST_TAG = "request_geoLocation_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * A null or empty message, for example from a VolleyError without one, is replaced by the
     * localized connection_error text, so a listener never receives blank error text.
     */
    private static void failed(String errorMessage, Listener_GeoLocation_Loader listener) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = TranslationManager.getTString(R.string.connection_error);
        }

        if(listener != null) {
            listener.onGeoLocationFailed(errorMessage);
        }
    }

    private static void completed(GeoLocation geoLocation, Listener_GeoLocation_Loader listener) {
        if(listener != null) {
            listener.onGeoLocationLoaded(geoLocation);
        }
    }

    public static void start(final Listener_GeoLocation_Loader listener) {

        // Cancelling first stops an older pending request from answering after this one has been
        // queued.
        cancel();
        RequestManager.addRequest(

                new JsonObjectRequest(
                        AppConstants.getGeoLocationUrl(),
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

    private static void parseReponse(JSONObject response, Listener_GeoLocation_Loader listener) {
        try {
            // A body with "result" equal to "error" fails with the server's "message". If
            // "message" is absent, getString throws and the catch reports the generic text
            // instead.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // The whole response is handed to the GeoLocation constructor. Any exception it
                // throws lands in the catch below.
                GeoLocation geoLocation = new GeoLocation(response);
                completed(geoLocation, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(TranslationManager.getTString(R.string.connection_error), listener);
        }
    }

}
