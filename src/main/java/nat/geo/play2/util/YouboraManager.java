/*
 * Reports a playback error to the Youbora service in two chained requests. init stores the asset
 * and error details in static fields and requests the data endpoint. parseResponse takes the error
 * host, code and ping time from the JSONP reply. sendError then builds a GET URL of query
 * parameters plus URL-encoded JSON properties. Because init and the callbacks share this static
 * state, a second init before the first reply arrives overwrites the details the first report
 * sends.
 */
package nat.geo.play2.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nat.geo.play2.R;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.SOLAAnalytics;
import nat.geo.play2.model.User.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class YouboraManager {

    /**
     * These finals are evaluated when the class loads, so AppManager settings must already be
     * available by then.
     */
    private static final String BASE_URL = AppConstants.SERVER_URL + "/nqs/";
    private static final String SYSTEM = AppManager.getSettings().youboraId;
    private static final String API_KEY = AppManager.getSettings().youboraId;
    private static final String PLUGIN_VERSION = "4.0.5_android_exo";
    private static final String REQUEST_TAG = "youbora";
    private static final String REQUEST_ERROR_TAG = "error";

    /**
     * Not final: init replaces it with the formatted result, and later calls format a string that
     * no longer has placeholders, which leaves it unchanged.
     */
    private static String initUrl = BASE_URL + "data?system=%1$s&pluginVersion=%2$s&outputformat=jsonp";
    private static SOLAAnalytics asset;
    private static String error, message;
    private static boolean isEpisode;

    public static void init(final SOLAAnalytics assetModel, String errorCode, String errorMessage, final boolean isEp) {
        asset = assetModel;
        error = errorCode;
        message = errorMessage;
        isEpisode = isEp;

        initUrl = String.format(initUrl, SYSTEM, PLUGIN_VERSION);

        // The single-URL StringRequest constructor issues a GET.
        StringRequest stringRequest = new StringRequest(initUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("", "");
                    }
                }
        );


        RequestManager.addRequest(stringRequest, REQUEST_TAG);

    }

    private static void parseResponse(String response) {
        String s;
        // Removes a seven-character JSONP prefix (callback name and opening parenthesis) and the
        // final closing character, leaving the JSON object.
        s = response.substring(7, response.length() - 1);//getting only what is in brackets using the substring

        try {
            // Defaults: with no "h" the URL keeps its literal placeholder, and a missing code or
            // ping becomes the text "null" when concatenated later.
            String apiBaseErrorUrl = "http://%1$s/error", apiCode = null, apiPing = null;
            JSONObject jsonObject = new JSONObject(s);
            JSONObject json = null;
            if (jsonObject.has("q")) // "q" contains the data we need
                json = jsonObject.getJSONObject("q");

            if (json != null && json.has("h")) // "h" is the main url for the error
                apiBaseErrorUrl = String.format(apiBaseErrorUrl, json.get("h"));

            if (json != null && json.has("c")) // "c" is a code always required to send the error
                apiCode = json.getString("c");

            if (json != null && json.has("pt")) // "pt" is the ping time, it's required for the error.
                apiPing = json.getString("pt");

            sendError(apiBaseErrorUrl, apiCode, apiPing);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendError(String url, String code, String ping) {
        if (asset != null) {
            try {
                String param4 = "";
                // param4 is the provider code when an aisuid is stored and a provider exists,
                // "FTA" for non-episodes with an aisuid but no provider, and empty otherwise.
                if (AppManager.getAkamaiManager().storedAuthorization.aisuid != null) {
                    Provider p = AppManager.getCurrentProvider();
                    if (p != null)
                        param4 = p.code;
                    else if (!isEpisode)
                        param4 = "FTA";
                    else param4 = "";
                } else param4 = "";

                // Free-text values are URL-encoded, while code, ping, system and version are
                // appended raw; "properties=" is left at the end so the encoded JSON can be
                // appended afterwards.
                String finalUrl = url + "?title=" + URLEncoder.encode(asset.guid + "::" + asset.episodeTitle, "UTF-8") +
                        "&resource=" + URLEncoder.encode((isEpisode ? AppManager.getSettings().videoPlatformUrl : AppManager.getSettings().clipPlatformUrl) + asset.mpxId + "?form=json", "UTF-8") +
                        "&user=" + (AppManager.getAkamaiManager().hasAuthorizationStored() ? AppManager.getAkamaiManager().storedAuthorization.aisuid : (AppManager.getCurrentProfile() == null ? "" : AppManager.getCurrentProfile().id)) +
                        "&live=false" +
                        "&referrer=" +
                        "&totalBytes=0" +
                        "&param1=" + AppManager.getAppVersionName() +
                        "&param2=" + "NG_PLAY_" + AppManager.getCurrentRegion().urlCode.toUpperCase() +
                        "&param3=" + URLEncoder.encode(TextUtils.isEmpty(asset.showEnglishTitle) ? asset.showTitle : asset.showEnglishTitle, "UTF-8") +
                        "&param4=" + (!TextUtils.isEmpty(param4) ? URLEncoder.encode(param4, "UTF-8") : "") +
                        "&cdn=" + "AKAMAI" +
                        "&code=" + code +
                        "&system=" + SYSTEM +
                        "&pingTime=" + ping +
                        "&pluginVersion=" + PLUGIN_VERSION +
                        "&player=" +
                        "&errorCode=" + URLEncoder.encode(error, "UTF-8") +
                        "&msg=" + URLEncoder.encode(message, "UTF-8") +
                        "&properties=" +
                        "";

                JSONObject properties = new JSONObject();
                properties.put("transaction_type", AppManager.getAkamaiManager().hasAuthorizationStored() ? "subscriber" : "anonymous");
                properties.put("filename", asset.mpxId);
                properties.put("content_id", asset.guid);
                properties.put("content_type", asset.vtype);
                properties.put("quality", "");
                Object o = null;
                // The username is the aisuid when authorized, otherwise the profile id for
                // non-episodes, otherwise an empty string.
                if (AppManager.getAkamaiManager().hasAuthorizationStored() && AppManager.getAkamaiManager().storedAuthorization.aisuid != null)
                    o = AppManager.getAkamaiManager().storedAuthorization.aisuid;
                try {
                    if (o == null) {
                        if (!isEpisode && AppManager.getCurrentProfile() != null) {
                            o = AppManager.getCurrentProfile().id;
                        } else
                            o = "";
                    }
                    properties.put("username", (Object) o);
                } catch (Exception e) {
                    properties.put("username", "");
                }


                JSONObject contentMetadata = new JSONObject();
                contentMetadata.put("title", asset.showTitle);
                contentMetadata.put("show", TextUtils.isEmpty(asset.showEnglishTitle) ? asset.showTitle : asset.showEnglishTitle);
                contentMetadata.put("channel", asset.channel);
                contentMetadata.put("genre", asset.genre);
                contentMetadata.put("language", "");
                contentMetadata.put("year", "");
                contentMetadata.put("duration", asset.duration);
                contentMetadata.put("parental", asset.pgRating);
                contentMetadata.put("episode", asset.episodeNumber);
                contentMetadata.put("season", asset.season);
                // Repeating a key replaces the earlier value, so "parental" ends up as an empty
                // string when pgRating is null.
                contentMetadata.put("channel", asset.channel);
                contentMetadata.put("cast", "");
                contentMetadata.put("director", "");
                contentMetadata.put("parental", asset.pgRating != null ? asset.pgRating : "");
                String ratingParam = "";
                if (AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().getProfileActivity().ratings != null) {
                    for (ProfileActivity.Rating rating : AppManager.getCurrentProfile().getProfileActivity().ratings) {
                        // Ids are compared with ==, and if several ratings match, the last one is
                        // used.
                        if (rating.modelId == asset.showId) {
                            ratingParam = "" + rating.ratingResourceValue;

                        }
                    }
                }

                if (TextUtils.isEmpty(ratingParam))
                    ratingParam = "";

                contentMetadata.put("rating", ratingParam);
                properties.put("content_metadata", contentMetadata);
                boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
                JSONObject device = new JSONObject();
                device.put("manufacturer", Build.MANUFACTURER);
                device.put("type", isTablet ? "Tablet" : "Mobile");
                device.put("year", "");
                device.put("firmware", Build.FINGERPRINT);
                properties.put("device", device);


                // The encoded properties JSON becomes the value of the trailing "properties="
                // parameter.
                finalUrl += URLEncoder.encode(properties.toString(), "UTF-8");

                //lets send the call to youbora
                StringRequest stringRequest = new StringRequest(finalUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("", "");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("", "");
                            }
                        }
                );

                RequestManager.addRequest(stringRequest, REQUEST_ERROR_TAG);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
