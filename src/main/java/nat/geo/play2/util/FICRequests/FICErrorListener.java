package nat.geo.play2.util.FICRequests;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class FICErrorListener implements Response.ErrorListener{

    /**
     * Parses the error response body as JSON and passes it on; if there is no body or it
     * cannot be parsed, the raw error is passed to {@link #onServerErrorResponse(VolleyError)}.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            String responseTxt = new String(error.networkResponse.data);
            JSONObject responseJSON = new JSONObject(responseTxt);
            onErrorResponse(responseJSON);
        }
        catch (Exception e){
            onServerErrorResponse(error);
        }
    }

    public abstract void onErrorResponse(JSONObject response);

    public abstract void onServerErrorResponse(VolleyError error);
}
