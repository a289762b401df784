/*
 * Registers the device for push notifications, updates that registration, and reports when a
 * notification is opened, all through the shared Volley queue. postGCM POSTs the registration key
 * with device and region fields and stores the server-assigned "id" via
 * AppManager.setPushNotificationsDeviceId. updateGCM sends the same fields by PUT to a URL built
 * from the given deviceId and stores the returned id again. postNotificationOpened posts no form
 * fields. All three are fire-and-forget: their error listeners are empty and exceptions while
 * building requests are swallowed, so callers get no failure signal.
 */
package nat.geo.play2.loader;

import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.FICRequests.FICErrorListener;
import nat.geo.play2.util.FICRequests.FICPostRequest;
import nat.geo.play2.util.FICRequests.FICPutRequest;
import nat.geo.play2.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMLoader {

    /**
     * Each kind of request gets its own tag, so cancelling one kind by tag leaves the other two
     * queued.
     */
    private static final String REQUEST_GCM_TAG = "gcm";
    private static final String REQUEST_UPDATE_GCM_TAG = "update";
    private static final String REQUEST_OPEN_TAG = "open";

    public static void postGCM(String registrationId) {
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // "push_enabled" and "app_id" are fixed at "1". "country" is the region's urlCode in
            // lower case, so "US" is sent as "us". A null region throws here and is swallowed by
            // the outer catch.
            params.put("key", registrationId);
            // Manufacturer and model are joined with one space into a single field. os_version is
            // the release string, not the API level.
            params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("country", AppManager.getCurrentRegion().urlCode.toLowerCase());
            params.put("push_enabled", "1");
            params.put("app_id", "1");

            FICPostRequest request = new FICPostRequest(AppConstants.NOTIFICATION_REGISTER_URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The id is stored only when it is present and not JSON null. A value that
                    // getInt cannot read as an integer throws, the exception is ignored, and the
                    // stored id is left unchanged.
                    if (response.has("id") && !response.isNull("id")) {
                        try {
                            AppManager.setPushNotificationsDeviceId(response.getInt("id"));
                        } catch (JSONException e) {
                        }
                    }
                }
            }, new FICErrorListener() {
                @Override
                public void onServerErrorResponse(VolleyError error) {

                }

                @Override
                public void onErrorResponse(JSONObject response) {

                }
            }, false);

            request.setTag(REQUEST_GCM_TAG);
            RequestManager.getRequestQueue().add(request);
        } catch (Exception ex) { }
    }

    public static void updateGCM(String registrationId, int deviceId) {
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // The parameters match postGCM field for field, so the server receives the same
            // registration data on update.
            params.put("key", registrationId);
            params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("country", AppManager.getCurrentRegion().urlCode.toLowerCase());
            params.put("push_enabled", "1");
            params.put("app_id", "1");

            // deviceId is substituted into the NOTIFICATION_UPDATE_URL format string, so the
            // target resource is chosen by the URL rather than by a form field.
            FICPutRequest request = new FICPutRequest(String.format(AppConstants.NOTIFICATION_UPDATE_URL, deviceId), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only the presence of "id" is checked here. A JSON null id makes getInt
                    // throw, and that exception is caught and printed.
                    if (response.has("id")) {
                        try {
                            AppManager.setPushNotificationsDeviceId(response.getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new FICErrorListener() {
                @Override
                public void onServerErrorResponse(VolleyError error) {

                }

                @Override
                public void onErrorResponse(JSONObject response) {

                }
            }, false);

            request.setTag(REQUEST_UPDATE_GCM_TAG);
            RequestManager.getRequestQueue().add(request);
        } catch (Exception ex) { }
    }

    public static void postNotificationOpened(String notificationId) {
        try {
            // notificationId is placed into the NOTIFICATION_OPEN_URL format string as given.
            // Params are null, so the POST carries no form fields, and the response is not read.
            FICPostRequest request = new FICPostRequest(String.format(AppConstants.NOTIFICATION_OPEN_URL, notificationId), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new FICErrorListener() {
                @Override
                public void onServerErrorResponse(VolleyError error) {

                }

                @Override
                public void onErrorResponse(JSONObject response) {

                }
            }, false);

            request.setTag(REQUEST_OPEN_TAG);
            RequestManager.getRequestQueue().add(request);
        } catch (Exception ex) { }
    }

}
