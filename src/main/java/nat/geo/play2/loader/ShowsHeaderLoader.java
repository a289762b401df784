/*
 * Fetches the shows header over Volley and reports it to a listener. start first cancels any
 * request still queued under the fixed tag, then queues a JSON request for the header address. A
 * network error goes to failed. A response body goes to parseReponse, which either passes the
 * server's error message to failed or parses a ShowsHeader and hands it to completed. Because each
 * start clears the shared tag, a newer call cancels an older one still in the queue.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.ShowsHeaderLoaderInterface;
import nat.geo.play2.model.ShowsHeader;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ShowsHeaderLoader {

	/**
	 * Shared by cancel and start, so that any earlier header request is dropped before a new one
	 * is queued.
	 */
	private final static String REQUEST_TAG = "showsHeader";

	public static void cancel() {
		RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
	}

	public static void failed(String errorMessage, final ShowsHeaderLoaderInterface listener) {
		// A null or empty message is replaced by the default server error, so the listener never
		// gets a blank text.
		listener.onShowsHeaderFailed(TextUtils.isEmpty(errorMessage) ? RestApi.getDefaultServerError() : errorMessage);
	}

	public static void completed(ShowsHeader showsHeader, final ShowsHeaderLoaderInterface listener) {
		listener.onShowsHeaderLoaded(showsHeader);
	}

	/**
	 * Start the async loading of the data
	 */
	public static void start(final ShowsHeaderLoaderInterface listener) {

		cancel();

		JsonObjectRequest request = new JsonObjectRequest(AppConstants.SHOWS_HEADER_URL(), null,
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

		RequestManager.addRequest(request, REQUEST_TAG);
	}

	/**
	 * Parse response and if everything is ok, set the data.
	 */
	private static void parseReponse(JSONObject response, final ShowsHeaderLoaderInterface listener) {

		try {
			// Only a result value of error, in any letter case, counts as failure, and a body
			// without a result key is treated as success. In the failure case the message key must
			// exist; otherwise the exception below reports the default error instead.
			if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"), listener);
			} else {
				ShowsHeader showsHeader = GenericParser.parseShowsHeader(response);
				completed(showsHeader, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a parser failure, ends in the default server error and not
			// in the exception's own text.
			failed(RestApi.getDefaultServerError(), listener);
		}
	}
}
