/*
 * Downloads the translation table, flattens its nested "entries" object into a map from Android
 * string resource id to text, and hands the map to the listener. Each loader holds one result map.
 * The recursive walk fills it, and the listener gets it once the top-level walk has finished.
 */
package nat.geo.play2.loader;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Iterator;

import nat.geo.play2.interfaces.TranslationsLoaderInterface;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;

import org.json.JSONObject;

public class TranslationsLoader {

    /**
     * Filled across all recursion levels; this same map instance is passed to loadComplete.
     */
    private HashMap<Integer, String> result;
    private static final String REQUEST_TRANSLATION_TAG = "translation";

    public TranslationsLoader() {
        // Drops a translation request still pending from an earlier loader, because the tag is
        // shared.
        cancel();
        result = new HashMap<>();
    }

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TRANSLATION_TAG);
    }

    private void failed(String error, TranslationsLoaderInterface listener) {
        // An empty or null Volley message falls back to the default server error text.
        if (TextUtils.isEmpty(error))
            error = RestApi.getDefaultServerError();

        if (listener != null)
            listener.loadFailed(error);
    }

    private void completed(TranslationsLoaderInterface listener) {
        Log.e("_DEBUG", "Translations loaded " + result.size());
        listener.loadComplete(result);
    }

    public void load(final TranslationsLoaderInterface listener) {
        Log.e("_DEBUG", "Started translations");
        JsonObjectRequest request = new JsonObjectRequest(AppConstants.TRANSLATIONS_URL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject entries = response.getJSONObject("entries");
                            // Level 0 marks the top call, which is the only one that reports
                            // completion.
                            parseReponse(entries, listener, 0);
                        } catch (Exception ex) {
                            // Covers a missing "entries" object. Here the exception message is
                            // passed on as it is.
                            if (listener != null)
                                listener.loadFailed(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                failed(volleyError.getMessage(), listener);
            }
        });
        RequestManager.addRequest(request, REQUEST_TRANSLATION_TAG);
    }

    // Walks nested objects; every leaf key is mapped to the string resource of the same name.
    private void parseReponse(JSONObject object, TranslationsLoaderInterface listener, int level) {
        String key;
        Iterator<?> keys = object.keys();
        int idres;
        JSONObject json;
        while (keys.hasNext()) {
            key = (String) keys.next();
            // A value that cannot be read is skipped without stopping the walk.
            try {
                if (object.get(key) instanceof JSONObject) {
                    json = object.getJSONObject(key);
                    parseReponse(json, listener, level + 1);
                } else {
                    // getIdentifier returns 0 for a name with no string resource, so every unknown
                    // key lands under 0, each replacing the last. Only the leaf key is used, so
                    // equal names in different nested objects also overwrite each other.
                    idres = AppManager.getContext().getResources().getIdentifier(key, "string", AppManager.getContext().getPackageName());
                    result.put(idres, object.getString(key));
                }
            } catch (Exception ignored) {
            }
        }

        if (level == 0 && listener != null)
            completed(listener);
    }
}
