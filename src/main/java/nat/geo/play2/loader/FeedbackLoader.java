/*
 * Sends user feedback to the server and reports the outcome on the event bus as
 * EventFeedbackSuccess or EventFeedbackFailed, so callers subscribe to the bus instead of passing
 * a listener. sendFeedback builds a form-parameter map from the Feedback fields plus device and
 * app details, then posts it as an FICPostRequest on the shared Volley queue. The success and
 * error listeners come from the two factory methods at the bottom. A failure can come from three
 * places: an exception while building the request, a response body whose "result" is "error", or
 * either FICErrorListener callback. Most of these paths cancel the "feedback" tag before posting
 * the failure event.
 */
package nat.geo.play2.loader;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import nat.geo.play2.R;
import nat.geo.play2.event.EventFeedbackFailed;
import nat.geo.play2.event.EventFeedbackSuccess;
import nat.geo.play2.model.Feedback;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.FICRequests.FICErrorListener;
import nat.geo.play2.util.FICRequests.FICPostRequest;
import nat.geo.play2.util.RequestManager;
import nat.geo.play2.util.TranslationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackLoader {
    /**
     * Tag set on every request sendFeedback queues, so cancel(REQUEST_FEEDBACK_TAG) reaches queued
     * or in-flight feedback posts only.
     */
    private static final String REQUEST_FEEDBACK_TAG = "feedback";


    /**
     * Drops every request in the shared queue that carries the given tag. Any exception, including
     * one raised while getting the queue, is swallowed so that error paths can call this without
     * further handling.
     */
    public static void cancel(String tag) {
        try {
            RequestManager.getRequestQueue().cancelAll(tag);
        } catch (Exception e) {}
    }

    /**
     * Optional fields are put in the map only when non-empty, so a null or "" email, message or
     * content field is left out of the request instead of being sent blank. A null feedback throws
     * on the first field read and ends up in the catch below as a connection-error event.
     */
    public static void sendFeedback(Feedback feedback) {
        try {
            TreeMap<String, String> params = new TreeMap<>();
            if (!TextUtils.isEmpty(feedback.email)) {
                params.put("email", feedback.email);
            }
            if (!TextUtils.isEmpty(feedback.message)) {
                params.put("message", feedback.message);
            }
            if (!TextUtils.isEmpty(feedback.category)) {
                params.put("category", feedback.category);
            }
            if (!TextUtils.isEmpty(feedback.contentShow)) {
                params.put("contentShow", feedback.contentShow);
            }

            if (!TextUtils.isEmpty(feedback.contentSeason)) {
                params.put("contentSeason", feedback.contentSeason + "");
            }

            if (!TextUtils.isEmpty(feedback.contentEpisode)) {
                params.put("contentEpisode", feedback.contentEpisode + "");
            }

            if (!TextUtils.isEmpty(feedback.contentReference)) {
                params.put("contentReference", feedback.contentReference);
            }

            if (!TextUtils.isEmpty(feedback.provider)) {
                params.put("provider", feedback.provider);
            }


            // The platform, device and app fields below are sent on every request, whatever the
            // feedback content.
            params.put("platform", TranslationManager.getTString(R.string.feedback_android));
            params.put("deviceOs", "Android");
            // SDK_INT is the API level number, not the release name; level 28 is sent as the
            // string "28".
            params.put("deviceOsVersion", Build.VERSION.SDK_INT + "");
            params.put("deviceBrand", Build.MANUFACTURER);
            params.put("deviceModel", Build.MODEL);

            // getMemoryInfo fills the object it is given, so memInfo must be created before the
            // call. totalMem is in bytes; a device with 4 GiB sends "4294967296 bytes".
            ActivityManager actManager = (ActivityManager) AppManager.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            params.put("deviceMemory", totalMemory + " bytes");

            params.put("appVersion", AppManager.getAppVersionName());
            // If getCurrentRegion() returns null, the NullPointerException is caught below and
            // reported as a connection error.
            params.put("appRegion", AppManager.getCurrentRegion().name);

            FICPostRequest request = new FICPostRequest(AppConstants.FEEDBACK_URL(), params,
                    sendFeedbackSuccessListener(), sendFeedbackErrorListener());

            request.setTag(REQUEST_FEEDBACK_TAG);
            RequestManager.getRequestQueue().add(request);
        } catch (Exception ex) {
            // Clears any feedback request already queued under the tag, then posts the generic
            // connection-error text.
            cancel(REQUEST_FEEDBACK_TAG);
            BusProvider.getInstance().post(new EventFeedbackFailed(TranslationManager.getTString(R.string.connection_error)));
        }
    }

    /**
     * An HTTP success can still be a failure. A "result" field equal to "error" in any letter case
     * is reported as failed, and any other body, including one without "result", counts as
     * success.
     */
    private static Response.Listener<JSONObject> sendFeedbackSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                        cancel(REQUEST_FEEDBACK_TAG);
                        BusProvider.getInstance().post(new EventFeedbackFailed(TranslationManager.getTString(R.string.connection_error)));
                    } else {
                        BusProvider.getInstance().post(new EventFeedbackSuccess());
                    }
                } catch (JSONException e) {
                    // A JSON read error is logged, the tag is cancelled and the generic
                    // connection-error text is posted.
                    e.printStackTrace();
                    cancel(REQUEST_FEEDBACK_TAG);
                    BusProvider.getInstance().post(new EventFeedbackFailed(TranslationManager.getTString(R.string.connection_error)));
                }
            }
        };
    }

    /**
     * onServerErrorResponse receives the raw VolleyError and always reports the generic text.
     * onErrorResponse receives a JSON body and passes its "message" through.
     */
    private static FICErrorListener sendFeedbackErrorListener() {
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                cancel(REQUEST_FEEDBACK_TAG);
                BusProvider.getInstance().post(new EventFeedbackFailed(TranslationManager.getTString(R.string.connection_error)));
            }

            @Override
            public void onErrorResponse(JSONObject response) {
                try {
                    // When the body has no "message", the failure event carries an empty string;
                    // no default text is substituted here.
                    String message = "";
                    if (response.has("message")) {
                        message = response.getString("message");
                    }

                    BusProvider.getInstance().post(new EventFeedbackFailed(message));
                } catch (Exception e) {
                    // Reached, for example, when response is null. The outcome falls back to the
                    // same generic connection-error event.
                    cancel(REQUEST_FEEDBACK_TAG);
                    BusProvider.getInstance().post(new EventFeedbackFailed(TranslationManager.getTString(R.string.connection_error)));
                }
            }

        };
    }

}
