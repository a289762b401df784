/*
 * Loads the home screen as a flat list of RowGeneric entries and hands it to a
 * HomeLoaderInterface. start cancels the previous home request by tag, then queues a Volley GET on
 * HOME_URL. parseReponse reads the "rows" array and lets GenericParser expand each row object into
 * zero or more RowGeneric items. Error bodies, network errors and parse exceptions are all
 * reported through onHomeFailed, with RestApi's default server error used when no message is
 * available.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.play2.interfaces.HomeLoaderInterface;
import nat.geo.play2.model.Home.RowGeneric;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeLoader {

    private static final String REQUEST_HOME_TAG = "home";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_HOME_TAG);
    }

    private static void failed(String errorMessage, HomeLoaderInterface listener) {
        // An empty or null message is replaced by RestApi's default server error, so onHomeFailed
        // never receives blank text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = RestApi.getDefaultServerError();
        }

        // The listener is called without a null check, so start must be given a non-null listener.
        listener.onHomeFailed(errorMessage);
    }

    private static void completed(ArrayList<RowGeneric> rows, HomeLoaderInterface listener) {
        listener.onHomeLoaded(rows);
    }

    public static void start(final HomeLoaderInterface listener) {

        // Cancelling first leaves at most one home request pending under this tag.
        cancel();

        RequestManager.addRequest(

                new JsonObjectRequest(
                        AppConstants.HOME_URL(),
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

                REQUEST_HOME_TAG);
    }

    private static void parseReponse(JSONObject response, HomeLoaderInterface listener) {
        try {
            // A body with "result" equal to "error" fails with the server's "message". If
            // "message" is missing, getString throws and the catch sends the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // The response must contain a "rows" array; otherwise getJSONArray throws and the
                // whole load fails.
                JSONArray rows = response.getJSONArray("rows");

                ArrayList<RowGeneric> home = new ArrayList<>();
                // Each row object can expand into several entries. Null or empty results are
                // skipped, and order is kept: if row A yields 2 items, B yields none and C yields
                // 1, the list holds A1, A2, C1.
                for (int i = 0; i < rows.length(); i++) {
                    ArrayList<RowGeneric> rowsObj = GenericParser.parseHomeRowGeneric(rows.getJSONObject(i));
                    if(rowsObj != null && rowsObj.size() > 0) {
                        home.addAll(rowsObj);
                    }
                }

                // An empty "rows" array still counts as success and delivers an empty list.
                completed(home, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }
}
