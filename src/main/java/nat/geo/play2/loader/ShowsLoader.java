/*
 * Loads a list of shows, filtered by channel, genre and sort order, and reports it to a listener.
 * Callers build the filter map with getRequestParams and pass it to start. start cancels a
 * matching earlier request, builds the query URL from the same map, and queues a JSON request.
 * Responses go through parseReponse, which sends server errors and parse failures to failed and a
 * parsed list to completed. The isGeneric flag picks the tag for both cancelling and queuing: a
 * single fixed tag, or one derived from the filters.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nat.geo.play2.interfaces.ShowsLoaderInterface;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ShowsLoader {

	private final static String REQUEST_TAG = "shows";

	public static HashMap<String, String> getRequestParams(String channelId, String genreId, String sortBy) {

		HashMap<String, String> params = new HashMap<String, String>();
		// An empty value, or the value -5, leaves the key out of the map. For example, channelId
		// "-5", genreId "12" and sortBy "" give a map holding only genreId=12.
		if (!TextUtils.isEmpty(channelId) && !channelId.equals(Integer.toString(-5))) {
			params.put("channelId", channelId);
		}
		if (!TextUtils.isEmpty(genreId) && !genreId.equals(Integer.toString(-5))) {
			params.put("genreId", genreId);
		}
		if (!TextUtils.isEmpty(sortBy)) {
			params.put("sortBy", sortBy);
		}

		return params;
	}

	/**
	 * Builds the tag for one filter set; for example, {genreId=12} becomes shows_genreId=12, and
	 * an empty map gives just shows. Pairs follow the map's iteration order, and params must not
	 * be null here, unlike in getRequestUrl.
	 */
	private static String getRequestTag(HashMap<String, String> params) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(REQUEST_TAG);
		for (Map.Entry<String, String> param : params.entrySet()) {
			sBuilder.append("_").append(param.getKey()).append("=").append(param.getValue());
		}
		return sBuilder.toString();
	}

	/**
	 * Pairs are appended as given, in map order. For example, {genreId=12, sortBy=name} gives the
	 * shows URL followed by ?genreId=12&sortBy=name. A null or empty map gives the bare URL.
	 */
	private static String getRequestUrl(HashMap<String, String> params) {
		StringBuilder sBuilder = new StringBuilder(AppConstants.SHOWS_URL());
		if (params != null && params.size() > 0) {
			sBuilder.append("?");
		}
		int i = 0;
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The counter puts & before every pair except the first.
				if (i > 0) {
					sBuilder.append("&");
				}
				sBuilder.append(param.getKey()).append("=").append(param.getValue());
				i++;
			}
		}

		return sBuilder.toString();
	}

	/**
	 * Cancel the ongoing request to back-end.
	 */
	private static void cancel(HashMap<String, String> params, boolean isGeneric) {
		// Generic mode cancels only requests queued under the plain shows tag; requests tagged
		// with filters keep running.
		if (isGeneric) {
			RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
		} else {
			RequestManager.getRequestQueue().cancelAll(getRequestTag(params));
		}
	}

	private static void failed(String errorMessage, final ShowsLoaderInterface listener) {
		listener.onShowsFailed(TextUtils.isEmpty(errorMessage) ? RestApi.getDefaultServerError() : errorMessage);
	}

	private static void completed(ArrayList<Show> shows, final ShowsLoaderInterface listener) {
		listener.onShowsLoaded(shows);
	}

	/**
	 * Start the async loading of the data
	 */
	public static void start(HashMap<String, String> params, final ShowsLoaderInterface listener) {
		start(params, listener, false);
	}

	/**
	 * The cancel call and the addRequest branch at the end must derive the same tag from isGeneric
	 * and params, or a repeated start would not cancel its predecessor.
	 */
	public static void start(HashMap<String, String> params, final ShowsLoaderInterface listener, boolean isGeneric) {

		//Clear any potential ongoing requests
		cancel(params, isGeneric);

		JsonObjectRequest request = new JsonObjectRequest(getRequestUrl(params), null,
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

		if (isGeneric) {
			RequestManager.addRequest(request, REQUEST_TAG);
		} else {
			RequestManager.addRequest(request, getRequestTag(params));
		}
	}

	/**
	 * Parse response and if everything is ok, set the data.
	 */
	private static void parseReponse(JSONObject response, final ShowsLoaderInterface listener) {

		try {
			// A result of error, in any letter case, is reported with the server's message. A
			// missing message key, or a failure inside parseShows, falls through to the default
			// server error below.
			if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"), listener);
			} else {
				ArrayList<Show> shows = GenericParser.parseShows(response);
				completed(shows, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed(RestApi.getDefaultServerError(), listener);
		}
	}
}
