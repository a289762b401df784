/*
 * Fetches the details of one episode and reports them to an optional listener. The request tag is
 * the fixed prefix plus a caller-supplied designator, so calls with the same designator replace
 * each other while different designators load side by side. The body's result field, a null
 * Episode from the parser and JSON exceptions all lead to onEpisodeDetailsFailed. Otherwise
 * onEpisodeDetailsSuccess receives the parsed Episode.
 */
package nat.geo.play2.loader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.play2.interfaces.EpisodeDetailsLoaderInterface;
import nat.geo.play2.model.Episode;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeLoader
{

    private static final String REQUEST_EPISODE_DETAILS_TAG = "episode_details";


    public static void cancel(String tag)
    {
        RequestManager.getRequestQueue().cancelAll(tag);
    }


    /**
     * The designator is appended straight to the tag: "hero" gives "episode_detailshero", and null
     * gives "episode_detailsnull".
     */
    public static void loadEpisodeDetails(int episodeId, final String designator, final EpisodeDetailsLoaderInterface listener)
    {

        cancel(REQUEST_EPISODE_DETAILS_TAG + designator);
        Log.e("_DEBUG_P", "loadEpisodeDetails from " + String.format(AppConstants.EPISODE_DETAILS_URL(), episodeId));

        // The integer episode id is formatted into EPISODE_DETAILS_URL.
        JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.EPISODE_DETAILS_URL(), episodeId), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // Unlike the JSON-exception path, an error body reports failure without
                    // cancelling the tag.
                    if (response.has("result") && response.getString("result").equalsIgnoreCase("error"))
                    {
                        if (listener != null)
                        {
                            listener.onEpisodeDetailsFailed(response.getString("result"));
                        }
                    }
                    else
                    {
                        // A null Episode is a failure. Its message is the "result" value, and if
                        // that key is missing the resulting JSONException is caught below.
                        Episode episode = GenericParser.parseEpisode(response);
                        if (episode != null)
                        {
                            Log.e("_DEBUG_P", "Episode obtained " + episode.videoUrl);
                            if (listener != null)
                            {
                                listener.onEpisodeDetailsSuccess(episode);
                            }
                        }
                        else
                        {
                            if (listener != null)
                            {
                                listener.onEpisodeDetailsFailed(response.getString("result"));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Cancels this designator's tag and passes the exception message to the
                    // listener.
                    e.printStackTrace();
                    cancel(REQUEST_EPISODE_DETAILS_TAG + designator);
                    if (listener != null)
                    {
                        listener.onEpisodeDetailsFailed(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Volley's error message is passed on as is, and may be null.
                if (listener != null)
                {
                    listener.onEpisodeDetailsFailed(error.getMessage());
                }
            }
        });
        RequestManager.addRequest(request, REQUEST_EPISODE_DETAILS_TAG + designator);
    }

}
