/*
 * Resolves a playable stream address for an mpxId or clip id and reports the outcome to a
 * VideoLoadInterface listener. The chain is a Volley request for the item's JSON metadata, then a
 * request for the SMIL manifest named by its first media$content entry, then an XML pull parse of
 * that manifest. A video src yields loadingSuccess, and geo-block details otherwise yield
 * loadingFailed(String[]). With a stored authorization and no token yet, startLoadVideo first
 * obtains a channel token through this object's callbacks, and the token is then appended to the
 * final URL. The mpxId and securityToken fields carry state between those asynchronous steps, and
 * every request shares one cancel tag.
 */
package VideoPlayer.loader;

import VideoPlayer.interfaces.VideoLoadInterface;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import nat.geo.play2.VideoPlayerBaseActivity;
import nat.geo.play2.interfaces.AkamaiChannelTokenInterface;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class gets video url from akamai with the given mpxid;
 *
 */
public class VideoLoader implements AkamaiChannelTokenInterface {

    /**
     * Tag for each request this class queues, so cancelRequests can drop all of them at once.
     */
    private static final String VIDEO_REQUEST_TAG = "video";
    /**
     * Element name matched in the SMIL manifest. It has the same text as VIDEO_TAG, which is the
     * value callers pass in as the searched tag.
     */
    private static final String VIDEO_XML_TAG = "video";
    private static final String CONTENT_TAG = "content";
    private static final String VIDEO_TAG = "video";
    /**
     * Query parameter name under which the channel token is appended to the resolved URL.
     */
    private static final String TOKEN_TAG = "hdnea";
    /**
     * Width values, in preference order, compared with a content element's width attribute when
     * "content" is the searched tag.
     */
    private static final String[] FALLBACK_URLS = {"400", "480", "640", "720", "960", "1280"};
    private SOLAAnalytics solaAnalytics;
    /**
     * Set by channelTokenLoaded and never cleared here, so once a token is known later
     * startLoadVideo calls skip the access check and reuse it.
     */
    private String securityToken;
    /**
     * Kept so channelTokenLoaded, which receives only the token, can resume loading the same item.
     */
    private String mpxId;
    private VideoLoadInterface listener;
    HashMap<Integer, String> googleCustomDimensions;


    public VideoLoader(VideoLoadInterface listener) {
        this.listener = listener;
    }

    /**
     * Static method to cancel all requests which were tagged "video".
     */
    public static void cancelRequests() {
        // The queue is shared, so this also cancels "video" requests queued by any other
        // VideoLoader instance.
        RequestManager.getRequestQueue().cancelAll(VIDEO_REQUEST_TAG);
    }

    /**
     * Cancels all requests on the stack in VideoLoader's own tag, then loads the video.
     * If an account with a stored authorization exists and no security token is known yet,
     * package access is verified first and the video is loaded once the channel token arrives.
     *
     * @param mpxId this id is sent to loadVideo.
     * @param packageCode this id is sent to verifyPackageCodeAccess.
     * @param solaAnalytics a {@link SOLAAnalytics} object used for error reporting.
     * @param googleCustomDimensions custom dimensions used for event tracking.
     */
    public void startLoadVideo(String mpxId, String packageCode, SOLAAnalytics solaAnalytics,  HashMap<Integer, String> googleCustomDimensions) {
        // Stored before any branch because the verification path finishes later in
        // channelTokenLoaded, which reads this field.
        this.mpxId = mpxId;
        this.solaAnalytics = solaAnalytics;
        this.googleCustomDimensions = googleCustomDimensions;
        // Drops any in-flight metadata or manifest request so a stale response cannot reach the
        // listener after a new load starts.
        cancelRequests();

        // The account is null-checked first so the later verifyPackageCodeAccess call always has
        // an account. A non-empty token means verification already happened.
        if (AppManager.getCurrentAccount() != null &&
                (AppManager.getAkamaiManager().hasAuthorizationStored()) && TextUtils.isEmpty(securityToken)) {
            // This object is the callback, so the flow continues in channelTokenLoaded or
            // channelTokenFailed.
            AppManager.getCurrentAccount().verifyPackageCodeAccess(packageCode, this);
        } else {
            loadVideo(mpxId);
        }
    }

    /**
     * Special startLoad method to handle clips.
     * <p>
     * No AuthN/Z or external video token service.
     *
     * @param mpxId id of the clip to load.
     * @param packageCode not used for clips.
     * @param solaAnalytics a {@link SOLAAnalytics} object used for error reporting.
     * @param googleCustomDimensions custom dimensions used for event tracking.
     */
    public void startLoadClip(String mpxId, String packageCode, SOLAAnalytics solaAnalytics,  HashMap<Integer, String> googleCustomDimensions) {
        // Unlike startLoadVideo, this does not update the mpxId field, and no token is requested.
        this.solaAnalytics = solaAnalytics;
        this.googleCustomDimensions = googleCustomDimensions;
        cancelRequests();
        loadClip(mpxId);
    }

    //load the final video url from mpxid
    private void loadVideo(String mpxId) {
        // The id is appended directly to this base, so the base must end where the id belongs. For
        // example, a base ending in "/media/" with id 123 gives ".../media/123?form=json".
        String requestUrl = AppManager.getSettings().videoPlatformUrl;

        Log.e("_DEBUG_P","VideoLoader loadVideo from: " + requestUrl + mpxId + "?form=json");
        StringRequest request = new StringRequest(requestUrl + mpxId + "?form=json",
                createMyReqSuccessListener(), createMyReqErrorListener());
        // Caching is disabled so each load fetches current metadata rather than a cached copy.
        request.setShouldCache(false);
        request.setTag(VIDEO_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private void loadClip(String mpxId) {
        // Same request shape as loadVideo but against the clip base URL, with the same listeners
        // and cancel tag.
        String requestUrl = AppManager.getSettings().clipPlatformUrl;
        Log.e("_DEBUG_P","VideoLoader loadVideo from: " + requestUrl + mpxId + "?form=json");
        StringRequest request = new StringRequest(requestUrl + mpxId + "?form=json",
                createMyReqSuccessListener(), createMyReqErrorListener());
        request.setShouldCache(false);
        request.setTag(VIDEO_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("_DEBUG_P","loadVideo response" + response);
                    JSONObject responseOBJ = new JSONObject(response);
                    // A missing media$content key is reported as ReferenceNotFound. An empty array
                    // only notifies the listener and sends no analytics error.
                    if(responseOBJ.has("media$content")) {
                        JSONArray videos = responseOBJ.getJSONArray("media$content");

                        if(videos.length() > 0) {
                            // Only the first entry is used. Its plfile$url is the SMIL manifest
                            // address fetched next.
                            String videoUrl = videos.getJSONObject(0).getString("plfile$url");
                            Log.e("_DEBUG_P", videoUrl);
                            loadSmilUrl(videoUrl);
                        } else if (listener != null) {
                            listener.loadingFailed();
                        }
                    } else {
                        VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "ReferenceNotFound", "The manifest reference was not found in the media object.");
                        // The event carries the value stored under the fngEnglishSeriesName
                        // dimension key, together with the whole dimension map.
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:ReferenceNotFound",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
                        if (listener != null) {
                            listener.loadingFailed();
                        }
                    }
                } catch (JSONException e) {
                    // Any malformed JSON, or a first entry without plfile$url, ends here and is
                    // reported as MediaObjectNotFound.
                    e.printStackTrace();
                    VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "MediaObjectNotFound", "The media object was not found in MPX.");
                    GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:MediaObjectNotFound",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);
                    if (listener != null) {
                        listener.loadingFailed();
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("_DEBUG_P","loadVideo error " + error.getMessage());
                // A failure of the metadata request itself is reported the same way as unparseable
                // metadata.
                VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "MediaObjectNotFound", "The media object was not found in MPX.");
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:MediaObjectNotFound",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);

                if (listener != null) {
                    listener.loadingFailed();
                }
            }
        };
    }

    /**
     * Used only for the SMIL request, so a failure at that stage is reported as ManifestNotFound
     * instead of MediaObjectNotFound.
     */
    private Response.ErrorListener createMySmilReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("_DEBUG_P","loadVideo error " + error.getMessage());
                VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "ManifestNotFound", "The manifest was not found, returned a 404 or another error.");
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:ManifestNotFound",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);

                if (listener != null) {
                    listener.loadingFailed();
                }
            }
        };
    }

    // loads the SMIL manifest and extracts the video source or the geo-block information
    private void loadSmilUrl(String smilUrl) {
        StringRequest request = new StringRequest(smilUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns the src of the first video element, or null when none exists or parsing
                // fails. Null is treated as empty and falls through to the geo-block branch.
                String videoUrl = parseXMLForTag(VIDEO_TAG, response);
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (securityToken != null) {
                        // For example, a src of ".../master.m3u8?b=1" with token "t" becomes
                        // ".../master.m3u8?b=1&hdnea=t". Clips and unauthenticated loads leave the
                        // URL unchanged.
                        videoUrl = videoUrl + "&" + TOKEN_TAG + "=" + securityToken;
                    }
                    listener.loadingSuccess(videoUrl);
                } else {
                    // Yields {src, abstract} of a ref element when the manifest flags an
                    // exception, and {null, null} otherwise.
                    String[] blockedResult = parseXMLForGeoBlocked(response);
                    listener.loadingFailed(blockedResult);
                }
            }
        }, createMySmilReqErrorListener());
        // Shares the cancel tag so a new load also cancels a pending manifest request.
        request.setTag(VIDEO_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private void loadAsync(final String videoUrl) {
        AsyncTask<Void, Void, String> asyncBlockCheck = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... notUsed) {
                try {
                    Log.e("videoUrl", videoUrl);
                    URL url = new URL(videoUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setInstanceFollowRedirects( false );
                    String newUrl = "https://media-host.example/i/mpx/sample_stream/master.m3u8?__b__=300&" + TOKEN_TAG + "=" + AppManager.getAkamaiManager().storedAuthorization.queryToken;
                    return newUrl;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String newUrl) {
                // Runs on the main thread after doInBackground. A null result from a caught
                // exception takes the failure branch.
                if (TextUtils.isEmpty(newUrl)) {
                    if (listener != null) {
                        listener.loadingFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.loadingSuccess(newUrl);
                    }
                }
            }
        };
        asyncBlockCheck.execute();
    }

    private String parseXMLForTag(String searchedTag, String response) {
        XmlPullParser xpp;
        Log.e("response", response);
        String smilVideoUrl = null;
        try {
            xpp = Xml.newPullParser();
            // The response text is re-encoded as UTF-8 bytes and parsed with that same encoding.
            xpp.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")), "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    // Runs only when "content" is the searched tag. The first content element
                    // whose width matches any FALLBACK_URLS entry returns its url attribute.
                    if (CONTENT_TAG.equals(tag) && searchedTag.equals(CONTENT_TAG)) {
                        for (int i = 0; i < FALLBACK_URLS.length; i++) {
                            if (xpp.getAttributeValue(null, "width").equals(FALLBACK_URLS[i])) {
                                smilVideoUrl = xpp.getAttributeValue(null, "url");
                                return smilVideoUrl;
                            }
                        }
                    }
                    // Stops at the first matching element, so later video elements in the manifest
                    // are ignored.
                    if ((VIDEO_XML_TAG.equals(tag) && searchedTag.equals(VIDEO_TAG))) {
                        smilVideoUrl = xpp.getAttributeValue(null, "src");
                        Log.e("smil src", String.valueOf(smilVideoUrl));
                        return smilVideoUrl;
                    }

                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e1) {
            // A parse error reports ManifestNotFound and still returns null, which the caller
            // handles as a missing src.
            VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "ManifestNotFound", "The manifest was not found, returned a 404 or another error.");
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:ManifestNotFound",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);

            e1.printStackTrace();
        }
        return smilVideoUrl;
    }

    private String[] parseXMLForGeoBlocked(String response) {
        XmlPullParser xpp;
        String searchedTag = "ref";
        String geoBlockedUrl = null;
        String message = null;
        String isException = "";
        try {
            xpp = Xml.newPullParser();
            xpp.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")), "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    // Each ref element overwrites the previous values, so the last ref in the
                    // document wins.
                    if (tag.equals(searchedTag)) {
                        geoBlockedUrl = xpp.getAttributeValue(null, "src");
                        message = xpp.getAttributeValue(null, "abstract");
                    }
                    // Captures the value of a param element named isException, with the name
                    // compared ignoring case.
                    if (tag.equals("param") && xpp.getAttributeValue(null, "name").equalsIgnoreCase("isException")) {
                        isException = xpp.getAttributeValue(null, "value");
                    }

                }
                eventType = xpp.next();
            }
            // For example, a ref with src "u" and abstract "m" plus an isException param of "TRUE"
            // gives {"u", "m"}. Without that param the ref values are discarded.
            if (isException.equalsIgnoreCase("true")) {
                return new String[]{geoBlockedUrl, message};
            }
            return new String[]{null, null};
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, and returns the same shape as the not-blocked
        // result.
        return new String[]{null, null};
    }

    // when we get the token from akamai, we load the video
    @Override
    public void channelTokenLoaded(String receivedToken) {
        // Saved before loading so loadSmilUrl can append it, and so later startLoadVideo calls
        // skip verification.
        securityToken = receivedToken;
        loadVideo(mpxId);
    }

    @Override
    public void channelTokenFailed(String error) {
        // A denied token ends the load with an AuthZ report and a plain loadingFailed, and no
        // metadata request is made.
        VideoPlayerBaseActivity.sendYouboraError(solaAnalytics, "AuthZ", "The content playback was not authorized by the server.");
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),"Error:AuthZ",googleCustomDimensions.get(GoogleCustomDimen.cdHit.fngEnglishSeriesName.getValue()), googleCustomDimensions);

        if (listener != null) {
            listener.loadingFailed();
        }
    }
}
