/*
 * Loads the TV schedule for one date and passes a list of ScheduleChannel to a
 * ScheduleLoaderInterface. Requests are tagged per date, so a new request for a date cancels only
 * the pending request for that same date, and loads for different dates run side by side. The date
 * string is inserted into SCHEDULE_URL, and the JSON response is parsed by
 * GenericParser.parseSchedule. Error bodies, network errors and parse exceptions all end in
 * onScheduleFailed.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.play2.interfaces.ScheduleLoaderInterface;
import nat.geo.play2.model.Schedule.ScheduleChannel;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ScheduleLoader {

    private static final String REQUEST_TAG = "schedule";

    private static void cancel(String date) {
        // Builds the per-date tag: for date X the tag is "schedule_X". This must match the tag
        // built in start, or the cancel will miss the request.
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG + "_" + date);
    }

    private static void failed(String errorMessage, ScheduleLoaderInterface listener) {
        // An empty or null message is replaced by RestApi's default server error. The listener has
        // no null check, so it must not be null.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = RestApi.getDefaultServerError();
        }

        listener.onScheduleFailed(errorMessage);
    }

    private static void completed(ArrayList<ScheduleChannel> rows, ScheduleLoaderInterface listener) {
        listener.onScheduleLoaded(rows);
    }

    public static void start(String date, final ScheduleLoaderInterface listener) {

        // Only a pending request for this exact date string is cancelled; requests for other dates
        // keep running.
        cancel(date);

        JsonObjectRequest request = new JsonObjectRequest(
                String.format(AppConstants.SCHEDULE_URL(), date),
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
                });

        // The tag is rebuilt with the same pattern used in cancel, so a later start for the same
        // date can find and cancel this request.
        RequestManager.addRequest(request, REQUEST_TAG + "_" + date);
    }

    private static void parseReponse(JSONObject response, ScheduleLoaderInterface listener) {
        try {
            // A body with "result" equal to "error" fails with its "message". A missing "message"
            // throws, and the catch sends the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                ArrayList<ScheduleChannel> result = GenericParser.parseSchedule(response);
                completed(result, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }
}
