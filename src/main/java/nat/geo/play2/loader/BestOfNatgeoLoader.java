/*
 * Fetches the Best of Nat Geo feed with a single JSON GET and hands the parsed BestOf, or an error
 * text, to the caller's listener. start cancels any earlier fetch under the same tag, so at most
 * one is queued at a time. Network errors and error bodies both end in failed, which falls back to
 * the default server error text when the message is null or empty.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.BestOfNatgeoLoaderInterface;
import nat.geo.play2.model.BestOfNatgeo.BestOf;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class BestOfNatgeoLoader
{

    private static final String REQUEST_TAG = "bestOfNatgeo";


    public static void cancel()
    {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * An empty or null error becomes RestApi's default server error, so the listener always gets
     * some text.
     */
    public static void failed(String error, BestOfNatgeoLoaderInterface listener)
    {
        listener.onBestOfNatgeoFailed(TextUtils.isEmpty(error) ? RestApi
                .getDefaultServerError() : error);
    }

    public static void completed(BestOf bestOf, BestOfNatgeoLoaderInterface listener)
    {
        listener.onBestOfNatgeoLoaded(bestOf);
    }

    public static void start(final BestOfNatgeoLoaderInterface listener)
    {
        cancel();
        // With a null body Volley's JsonObjectRequest issues a GET. RequestManager queues it under
        // REQUEST_TAG so the next start or cancel can drop it.
        RequestManager.addRequest(new JsonObjectRequest(AppConstants.BEST_OF_NATGEO_URL(), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                failed(error.getMessage(), listener);
            }
        }), REQUEST_TAG);
    }

    /**
     * An error body passes its "message" to the listener. If that key is missing, getString throws
     * and the catch reports the default server error instead. Parser exceptions end the same way.
     */
    private static void parseReponse(JSONObject response, BestOfNatgeoLoaderInterface listener)
    {
        try
        {
            if (response.has("result") && response.getString("result")
                    .equalsIgnoreCase("error"))
            {
                failed(response.getString("message"), listener);
            }
            else
            {
                BestOf bestOfNatgeo = GenericParser.parseBestOfNatgeo(response);
                completed(bestOfNatgeo, listener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }
}
