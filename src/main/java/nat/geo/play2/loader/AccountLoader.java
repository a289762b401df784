/*
 * Creates accounts, loads the current account profile and registers devices by queueing tagged
 * POST requests and reporting results on the event bus. createAccount sends the auth response to
 * the create endpoint. A created account, or an error saying the user already exists, chains into
 * loadAccount with the stored aisuid. loadAccount parses the profile, stores it through AppManager
 * and posts EventLoadAccountSuccess, or posts EventLoadAccountFailed. registerDevice only logs its
 * outcome and posts no event. On each failure path the matching tag is cancelled before the
 * failure event is posted.
 */
package nat.geo.play2.loader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.play2.event.FICUser.EventCreateAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.model.User.Account;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.FICRequests.FICErrorListener;
import nat.geo.play2.util.FICRequests.FICPostRequest;
import nat.geo.play2.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoader
{

    /**
     * Each request kind has its own queue tag, so cancelling one kind leaves the others queued.
     */
    private static final String REQUEST_CREATE_TAG = "create-user";
    private static final String REQUEST_PROFILES_TAG = "profiles";
    private static final String REQUEST_DEVICE_REGISTER_TAG = "device-register";

    /**
     * Compared case-insensitively against the "result" and "message" fields of a create-account
     * error body.
     */
    private static final String ERROR_CODE = "error";
    private static final String ALREADY_EXISTS_MESSAGE = "User already exists";


    /**
     * Cancels every queued request with this tag. Any exception from getting the queue or
     * cancelling is swallowed, so the failure paths that call this never throw from it.
     */
    public static void cancel(String tag)
    {
        try
        {
            RequestManager.getRequestQueue().cancelAll(tag);
        }
        catch (Exception e)
        {
        }
    }


    /**
     * result must contain "?aisresponse=". If it does not, indexOf returns -1 and substring(-1)
     * throws before the try block, so the exception reaches the caller and no failure event is
     * posted. Any failure inside the try, such as building the URL or the request, cancels the
     * create tag and posts EventCreateAccountFailed.
     */
    public static void createAccount(String result, String userName)
    {
        // Keeps everything after the marker. Because replace strips every copy of the marker,
        // "cb?aisresponse=T1" becomes "T1".
        String cleanRes = result.substring(result.indexOf("?aisresponse=")).replace("?aisresponse=", "");

        try
        {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("aisresponse", cleanRes);

            // Success goes to createAccountSuccessListener and error bodies to
            // createAccountErrorListener; both either chain into loadAccount or post
            // EventCreateAccountFailed.
            FICPostRequest createAccountRequest = new FICPostRequest(AppConstants.CREATE_ACCOUNT_URL(), params, createAccountSuccessListener(), createAccountErrorListener());

            createAccountRequest.setTag(REQUEST_CREATE_TAG);
            RequestManager.getRequestQueue().add(createAccountRequest);

        }
        catch (Exception e)
        {
            cancel(REQUEST_CREATE_TAG);
            BusProvider.getInstance().post(new EventCreateAccountFailed());
        }
    }

    /**
     * Builds a fresh listener per request. A success body must hold an integer userId, otherwise
     * getInt throws and the catch posts EventCreateAccountFailed.
     */
    private static Response.Listener<JSONObject> createAccountSuccessListener()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // throws if the response carries no user id
                    response.getInt("userId");
                    // The profile is fetched with the aisuid kept by the Akamai manager, not with
                    // the returned userId. Its outcome comes back as the load-account events.
                    loadAccount(AppManager.getAkamaiManager().storedAuthorization.aisuid);
                }
                catch (Exception e)
                {
                    cancel(REQUEST_CREATE_TAG);
                    BusProvider.getInstance().post(new EventCreateAccountFailed());
                }
            }
        };
    }

    /**
     * Server-level failures always fail account creation. Error bodies are sorted by
     * onErrorResponse below.
     */
    private static FICErrorListener createAccountErrorListener()
    {
        return new FICErrorListener()
        {
            @Override
            public void onServerErrorResponse(VolleyError error)
            {
                cancel(REQUEST_CREATE_TAG);
                BusProvider.getInstance().post(new EventCreateAccountFailed());
            }

            // An error body with result "error" and message "User already exists" (both
            // case-insensitive) continues like a success and loads the existing account. Any other
            // error body, or an exception here, posts EventCreateAccountFailed.
            @Override
            public void onErrorResponse(JSONObject response)
            {
                try
                {
                    String result = "";
                    if (response.has("result"))
                    {
                        result = response.getString("result");
                    }

                    String message = "";
                    if (response.has("message"))
                    {
                        message = response.getString("message");
                    }

                    if (result.equalsIgnoreCase(ERROR_CODE) && message.equalsIgnoreCase(ALREADY_EXISTS_MESSAGE))
                    {
                        loadAccount(AppManager.getAkamaiManager().storedAuthorization.aisuid);
                    }
                    else
                    {
                        cancel(REQUEST_CREATE_TAG);
                        BusProvider.getInstance().post(new EventCreateAccountFailed());
                    }
                }
                catch (Exception e)
                {
                    cancel(REQUEST_CREATE_TAG);
                    BusProvider.getInstance().post(new EventCreateAccountFailed());
                }
            }
        };
    }


    /**
     * Converts the numeric id to text, so 42 is sent as "42".
     */
    public static void loadAccount(int ficID)
    {
        loadAccount("" + ficID);
    }

    /**
     * Sends the identifier as the "user" parameter to the profiles endpoint. A failure while
     * building or queueing the request cancels the profiles tag and posts EventLoadAccountFailed.
     */
    public static void loadAccount(String userIdentifier)
    {
        try
        {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("user", userIdentifier);

            FICPostRequest getAccountRequest = new FICPostRequest(AppConstants.PROFILES_URL(), params, loadAccountSuccessListener(), loadAccountErrorListener());

            getAccountRequest.setTag(REQUEST_PROFILES_TAG);
            RequestManager.getRequestQueue().add(getAccountRequest);

        }
        catch (Exception e)
        {
            cancel(REQUEST_PROFILES_TAG);
            BusProvider.getInstance().post(new EventLoadAccountFailed());
        }
    }

    /**
     * A body whose "result" is "error" in any case fails the load. Any other body is parsed as an
     * Account, which becomes the current account before the success event is posted, so
     * subscribers can already read it through AppManager.
     */
    private static Response.Listener<JSONObject> loadAccountSuccessListener()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error"))
                    {
                        cancel(REQUEST_PROFILES_TAG);
                        BusProvider.getInstance()
                                .post(new EventLoadAccountFailed());
                    }
                    else
                    {
                        // Only JSONException is caught here. Any other exception from the parser
                        // leaves this method without posting an event.
                        Account result = GenericParser.parseAccount(response);
                        AppManager.setCurrentAccount(result);
                        BusProvider.getInstance().post(new EventLoadAccountSuccess(result));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    cancel(REQUEST_PROFILES_TAG);
                    BusProvider.getInstance().post(new EventLoadAccountFailed());
                }
            }
        };
    }

    /**
     * Both kinds of error end the same way: the profiles tag is cancelled and
     * EventLoadAccountFailed is posted.
     */
    private static FICErrorListener loadAccountErrorListener()
    {
        return new FICErrorListener()
        {
            @Override
            public void onServerErrorResponse(VolleyError error)
            {
                cancel(REQUEST_PROFILES_TAG);
                BusProvider.getInstance().post(new EventLoadAccountFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response)
            {
                cancel(REQUEST_PROFILES_TAG);
                BusProvider.getInstance().post(new EventLoadAccountFailed());
            }
        };
    }

    /**
     * Registration outcomes are only logged; listeners get no event for success or a server reply.
     * A failure while building the request posts EventLoadAccountFailed.
     */
    public static void registerDevice(int userId, String deviceName, String deviceCode)
    {
        try
        {
            // Drops any registration still queued, so only the latest call is sent.
            cancel(REQUEST_DEVICE_REGISTER_TAG);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", "" + userId);
            // String concatenation turns a null name or code into the text "null" instead of
            // throwing.
            params.put("deviceName", "" + deviceName);
            params.put("deviceCode", "" + deviceCode);

            FICPostRequest deviceRegisterRequest = new FICPostRequest(AppConstants.REGISTER_DEVICE_URL(), params, registerDeviceSuccessListener(deviceCode), registerDeviceErrorListener());

            deviceRegisterRequest.setTag(REQUEST_DEVICE_REGISTER_TAG);
            RequestManager.getRequestQueue().add(deviceRegisterRequest);

        }
        catch (Exception e)
        {
            cancel(REQUEST_DEVICE_REGISTER_TAG);
            BusProvider.getInstance().post(new EventLoadAccountFailed());
        }
    }

    /**
     * deviceCode is captured only so the success log can name the device.
     */
    private static Response.Listener<JSONObject> registerDeviceSuccessListener(final String deviceCode)
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error"))
                    {
                        Log.e("_DEBUG", "failed to register device " + response);
                    }
                    else
                    {
                        Log.e("_DEBUG", "Registered device " + deviceCode);
                    }
                }
                catch (JSONException e)
                {
                    Log.e("_DEBUG", "failed to register device " + e.getMessage());
                }
            }
        };
    }

    /**
     * Both error paths just log the error message or the error body.
     */
    private static FICErrorListener registerDeviceErrorListener()
    {
        return new FICErrorListener()
        {
            @Override
            public void onServerErrorResponse(VolleyError error)
            {
                Log.e("_DEBUG", "failed to register device " + error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response)
            {
                Log.e("_DEBUG", "failed to register device " + response);
            }
        };
    }

}
