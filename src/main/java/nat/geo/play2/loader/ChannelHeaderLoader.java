/*
 * Loads the header shows of one channel and reports the list, or an error text, to the caller's
 * listener. Requests are tagged per channel id, so starting a load for one id cancels only that
 * id's pending request while other channels keep loading. A response body whose result is "error"
 * fails with its message. Any parsing exception fails with the default server error text.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.play2.interfaces.ChannelHeaderLoaderInterface;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class ChannelHeaderLoader
{

    private static final String REQUEST_TAG = "channelHeader";


    /**
     * Tags are built as "channelHeader_" plus the id, so id "7" cancels only "channelHeader_7".
     */
    public static void cancel(String id)
    {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG + "_" + id);
    }

    public static void failed(String error, ChannelHeaderLoaderInterface listener)
    {
        // A null or empty message is replaced by RestApi's default server error.
        listener.onChannelHeaderFailed(TextUtils.isEmpty(error) ? RestApi
                .getDefaultServerError() : error);
    }

    public static void completed(ArrayList<Show> channelHeader, ChannelHeaderLoaderInterface listener)
    {
        listener.onChannelHeaderLoaded(channelHeader);
    }

    public static void start(String id, final ChannelHeaderLoaderInterface listener)
    {
        cancel(id);
        // The id is substituted into the CHANNEL_HEADER_URL format string, which must take a
        // string argument.
        JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.CHANNEL_HEADER_URL(), id), null, new Response.Listener<JSONObject>()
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
        });
        // Must use the same tag format as cancel, or a later start for this id could not drop this
        // request.
        RequestManager.addRequest(request, REQUEST_TAG + "_" + id);
    }

    /**
     * A missing "message" in an error body, or any parser exception, ends in the default server
     * error text.
     */
    private static void parseReponse(JSONObject response, ChannelHeaderLoaderInterface listener)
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
                ArrayList<Show> channelHeader = GenericParser.parseChannelHeader(response);
                completed(channelHeader, listener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            failed(RestApi.getDefaultServerError(), listener);
        }
    }


}
