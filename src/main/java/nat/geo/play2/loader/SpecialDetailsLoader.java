/*
 * Fetches the details of one special by numeric id and reports them to a listener. start cancels
 * any request already queued for the same id, formats the id into the details URL, and queues a
 * new JSON request tagged with that id. Requests for different ids therefore run side by side. The
 * response goes through parseReponse, which sends server errors and parse failures to failed and a
 * parsed SpecialDetails to completed.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.SpecialDetailsLoaderInterface;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class SpecialDetailsLoader {

	private final static String REQUEST_TAG = "specialDetails";

	private static void cancel(int specialId) {
		// The tag is specialDetails_ plus the id, for example specialDetails_42. It must match the
		// tag passed to addRequest at the end of start.
		RequestManager.getRequestQueue().cancelAll(REQUEST_TAG + "_" + specialId);
	}

	private static void failed(String errorMessage, final SpecialDetailsLoaderInterface listener) {
		listener.onSpecialDetailsFailed(TextUtils.isEmpty(errorMessage) ? RestApi.getDefaultServerError() : errorMessage);
	}

	private static void completed(SpecialDetails specialDetails, final SpecialDetailsLoaderInterface listener) {
		listener.onSpecialDetailsLoaded(specialDetails);
	}

	/**
	 * Start the async loading of the data
	 */
	public static void start(int specialId, final SpecialDetailsLoaderInterface listener) {

		//Clear any potential ongoing requests
		cancel(specialId);

		// String.format substitutes the id into the URL template.
		JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.SPECIAL_DETAILS_URL(), specialId), null,
			new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					//Process response
					parseReponse(response, listener);
				}
			},
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					//Process errors
					failed(error.getMessage(), listener);
				}
			}
		);

		RequestManager.addRequest(request, REQUEST_TAG + "_" + specialId);
	}

	/**
	 * Parse response and if everything is ok, set the data.
	 */
	private static void parseReponse(JSONObject response, final SpecialDetailsLoaderInterface listener) {

		try {
			// Only a result value of error, in any letter case, counts as a server failure, and
			// the message key must then be present. Otherwise, and on any parser failure, the
			// catch below reports the default server error.
			if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"), listener);
			} else {
				SpecialDetails specialDetails = GenericParser.parseSpecialDetails(response);
				completed(specialDetails, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed(RestApi.getDefaultServerError(), listener);
		}
	}
}
