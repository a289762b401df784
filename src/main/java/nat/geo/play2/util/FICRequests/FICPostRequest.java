/*
 * Sends a POST with the parameter map as form body and, in the URL query, a token computed from
 * the same sorted entries; the reply must be a JSON object. Volley reads getParams to build the
 * body, then parseNetworkResponse turns the reply bytes into a JSONObject, which deliverResponse
 * passes to the listener.
 */
package nat.geo.play2.util.FICRequests;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FICPostRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;


    public FICPostRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener,
                          FICErrorListener errorListener) {
        // Four-argument callers always get a signed URL.
        this(url, params, reponseListener, errorListener, true);
    }

    public FICPostRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener,
                          FICErrorListener errorListener, boolean useEncodedRequest) {
        // A false flag replaces the token with "?skip=1"; either way the URL must not already hold
        // a query.
        super(Method.POST, url + RestApi.getEncryptionToken(params, useEncodedRequest), errorListener);
        Log.e("_DEBUG", "Requests: " + url + RestApi.getEncryptionToken(params, useEncodedRequest));
        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response parsed;
        try {
            // Decodes with the charset named in the Content-Type header, or Volley's default when
            // none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Empty bodies are reported as parse errors rather than as a success carrying an empty
            // object.
            if (TextUtils.isEmpty(jsonString) )throw new JSONException("Response is empty");
            parsed = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null){
            listener.onResponse(response);
        }
    }
}
