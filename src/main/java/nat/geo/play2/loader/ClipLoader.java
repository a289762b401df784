/*
 * Fetches details for a single clip and reports them to an optional listener. A new call cancels
 * the previous one under one shared tag, whatever its clip id, so only the latest request can
 * answer. The body's result field, the parsed Clip and JSON exceptions decide whether
 * onClipDetailsSuccess or onClipDetailsFailed is called. Every listener call is guarded, so a null
 * listener just discards the outcome.
 */
package nat.geo.play2.loader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.ClipDetailsLoaderInterface;
import nat.geo.play2.model.Clip;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipLoader
{

    /**
     * One fixed tag for every clip id, so loading clip 2 cancels a pending load of clip 1.
     */
    private static final String REQUEST_CLIP_DETAILS_TAG = "clip_details";


    public static void cancel(String tag)
    {
        RequestManager.getRequestQueue().cancelAll(tag);
    }


    public static void loadClipDetails(int clipId, final ClipDetailsLoaderInterface listener)
    {
        cancel(REQUEST_CLIP_DETAILS_TAG);
        // Formats the URL with the integer clip id, for example as a %d argument, and logs it.
        Log.e("_DEBUG_P", "loadClipDetails from " + String.format(AppConstants.CLIP_DETAILS_URL(), clipId));

        JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.CLIP_DETAILS_URL(), clipId), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // An error body fails with the literal value of its "result" field, not with a
                    // message field.
                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error"))
                    {
                        cancel(REQUEST_CLIP_DETAILS_TAG);
                        if (listener != null)
                        {
                            listener.onClipDetailsFailed(response.getString("result"));
                        }
                    }
                    else
                    {
                        // A null Clip from the parser counts as failure. If the body has no
                        // "result" key, getString throws and the catch reports the exception
                        // message instead.
                        Clip clip = GenericParser.parseClip(response);
                        if (clip != null)
                        {
                            Log.e("_DEBUG_P", "Clip obtained " + clip.videoUrl);
                            if (listener != null)
                            {
                                listener.onClipDetailsSuccess(clip);
                            }
                        }
                        else
                        {
                            cancel(REQUEST_CLIP_DETAILS_TAG);
                            if (listener != null)
                            {
                                listener.onClipDetailsFailed(response.getString("result"));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Cancels the tag again and passes the JSON exception message to the listener.
                    e.printStackTrace();
                    cancel(REQUEST_CLIP_DETAILS_TAG);
                    if (listener != null)
                    {
                        listener.onClipDetailsFailed(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network errors report Volley's message, which may be null. The tag is not
                // cancelled on this path.
                if (listener != null)
                {
                    listener.onClipDetailsFailed(error.getMessage());
                }
            }
        });
        RequestManager.addRequest(request, REQUEST_CLIP_DETAILS_TAG);
    }

}
