package nat.geo.play2.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, created by init at application start.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    private RequestManager() { }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Tags the request so that getRequestQueue().cancelAll(tag) drops it, and queues it.
     */
    public static void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
