/*
 * Sends profile-related POST requests through the shared Volley queue from RequestManager and
 * turns each reply into either a callback on a UserProfileActionsListener (create, edit, remove,
 * avatar) or an event posted on the BusProvider bus (activity, email verification, favourites,
 * reminders, ratings, continue watching, PIN). Each method that sends a request follows the same
 * shape: it puts string parameters into a TreeMap, builds an FICPostRequest with a success
 * listener and an FICErrorListener, tags it and adds it to the queue, so cancel with that tag
 * drops whatever is still pending. Loading or refreshing a profile's activity is a chain of two
 * requests: an email-verification check writes isEmailVerified on AppManager's current profile,
 * and only its reply queues the activity request, whose result is also stored on that profile.
 * Continue-watching updates likewise chain two requests. There is no instance state; the queue,
 * the current profile and the bus are the only state the methods share.
 */
package nat.geo.play2.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.play2.event.FICUser.EventAddRateSuccess;
import nat.geo.play2.event.FICUser.EventGenericProfileActionFailed;
import nat.geo.play2.event.FICUser.EventGenericProfileActionSuccess;
import nat.geo.play2.event.FICUser.EventLoadProfileActivityFailed;
import nat.geo.play2.event.FICUser.EventLoadProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventPINOperationFailed;
import nat.geo.play2.event.FICUser.EventPINOperationSuccess;
import nat.geo.play2.event.FICUser.EventRefreshProfileActivityFailed;
import nat.geo.play2.event.FICUser.EventRefreshProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailFailed;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailSuccess;
import nat.geo.play2.interfaces.UserProfileActionsListener;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.FICRequests.FICErrorListener;
import nat.geo.play2.util.FICRequests.FICPostRequest;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failure while building a request is reported from the calling method's own catch block before
 * it returns; otherwise the outcome arrives later through the listeners attached to the request.
 */
public class ProfileLoader {

    /**
     * These strings are Volley request tags; cancel(tag) drops every queued or running request
     * that carries the same tag, so operations sharing a tag displace one another.
     */
    private static final String REQUEST_PROFILE_CREATE_TAG = "profile_create";
    private static final String REQUEST_PROFILE_EDIT_TAG = "profile_edit";
    private static final String REQUEST_PROFILE_AVATAR_TAG = "profile_avatar";
    private static final String REQUEST_PROFILE_REMOVE_TAG = "profile_remove";
    /**
     * Used by both loadProfileActivity and refreshProfileActivity, so cancelling from either side
     * drops a pending load and a pending refresh alike.
     */
    private static final String REQUEST_PROFILE_ACTIVITY_TAG = "profile_activity";
    private static final String REQUEST_PROFILE_VERIFIED_TAG = "profile_verify";
    private static final String REQUEST_PROFILE_RE_VERIFY_TAG = "profile_request_verify";
    /**
     * Shared by adding and removing favourites.
     */
    private static final String REQUEST_PROFILE_FAVOURITE = "profile_add_favourite";
    /**
     * Shared by adding and removing reminders.
     */
    private static final String REQUEST_PROFILE_REMINDER = "profile_add_reminder";
    /**
     * Only a prefix: addRating appends an underscore and the item id, so each rated item gets its
     * own tag, for example profile_add_rating_42.
     */
    private static final String REQUEST_PROFILE_RATING = "profile_add_rating";
    private static final String REQUEST_PROFILE_ADD_CONTINUE_WATCHING = "profile_add_continue_watching";
    private static final String REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING = "profile_remove_continue_watching";
    private static final String REQUEST_PROFILE_PIN_CREATE = "profile_pin_create";
    private static final String REQUEST_PROFILE_PIN_RESET = "profile_pin_reset";
    /**
     * Shared by updatePGRating and updatePIN, so each of them cancels the other's pending request
     * before sending its own.
     */
    private static final String REQUEST_PROFILE_PIN_EDIT = "profile_pin_edit";

    /**
     * Any exception thrown while getting the queue or cancelling is swallowed, so the catch blocks
     * and error listeners that call this can go on to report their own failure.
     */
    public static void cancel(String tag) {

        try {
            RequestManager.getRequestQueue().cancelAll(tag);
        } catch (Exception e) {
        }
    }

    /**
     * Reports through onItemCreateSuccess with the new profile id or onItemCreateFailed with a
     * message. Any earlier create still pending is cancelled first, so only the latest call's
     * listener hears back.
     */
    public static void profileCreate(final UserProfileActionsListener listener,
                                     int userId,
                                     String name,
                                     int gender,
                                     String birthdate,
                                     String email,
                                     boolean terms,
                                     boolean isKid) {
        try {

            cancel(REQUEST_PROFILE_CREATE_TAG);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", userId + "");
            // Every value is sent as text; concatenating with an empty string turns a null name,
            // birthdate or email into the four letters null instead of throwing.
            params.put("name", name + "");
            params.put("gender", gender + "");
            params.put("birthdate", birthdate + "");
            params.put("email", email + "");
            // A new profile starts with the first entry of AppData.getPGRatings(); an empty list
            // throws IndexOutOfBoundsException, which the catch below turns into
            // onItemCreateFailed.
            params.put("serie-classification", AppData.getPGRatings().get(0).id + "");
            // The terms flag travels under the notifications key as 1 or 0, so true gives "1" and
            // false gives "0"; isKid is encoded the same way.
            params.put("notifications", (terms ? 1 : 0) + "");
            params.put("isKid", (isKid ? 1 : 0) + "");

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_CREATE(), params, profileCreateSuccessListener(listener),
                    profileCreateErrorListener(listener));

            request.setTag(REQUEST_PROFILE_CREATE_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception ex) {

            // Exceptions while building or queueing are reported at once with the exception's
            // message, which may be null.
            cancel(REQUEST_PROFILE_CREATE_TAG);
            listener.onItemCreateFailed(ex.getMessage());
        }
    }

    /**
     * Reads result case-insensitively: success reports profileId and error reports message. A body
     * without a result key, or with any other result value, reaches neither callback. A missing
     * profileId or message throws inside the try and is reported as a failure instead.
     */
    private static Response.Listener<JSONObject> profileCreateSuccessListener(final
                                                                              UserProfileActionsListener
                                                                                      listener) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        if(listener!=null)listener.onItemCreateSuccess(
                                response.getInt("profileId"));

                    } else if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error")) {
                        if (listener != null)
                            listener.onItemCreateFailed(response.getString("message"));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_CREATE_TAG);
                    if(listener!=null) listener.onItemCreateFailed(e.getMessage());
                }
            }
        };
    }

    /**
     * onServerErrorResponse receives a VolleyError and passes its message on; onErrorResponse
     * receives a JSON body and reports its message only when result is error, so an error body
     * with another result reports nothing. Both cancel the create tag first.
     */
    private static FICErrorListener profileCreateErrorListener(final
                                                               UserProfileActionsListener
                                                                       listener) {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_CREATE_TAG);
                if(listener!=null)listener.onItemCreateFailed(error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_CREATE_TAG);

                try {
                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error")) {

                        if(listener!=null)listener.onItemCreateFailed(response
                                .getString("message"));
                    }


                } catch (Exception ex) {

                    if(listener!=null)listener.onItemCreateFailed(ex.getMessage());
                }
            }
        };
    }

    /**
     * Mirrors profileCreate with profileId in place of userId, reporting through onItemEditSuccess
     * and onItemEditFailed. Unlike create, it resends the rating the profile already has rather
     * than the first rating in AppData's list.
     */
    public static void profileEdit(final UserProfileActionsListener listener,
                                    int profileId,
                                    String name,
                                    int gender,
                                    String birthdate,
                                    String email,
                                    boolean terms,
                                    boolean isKid) {
        try {

            cancel(REQUEST_PROFILE_EDIT_TAG);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId + "");
            params.put("name", name + "");
            params.put("gender", gender + "");
            params.put("birthdate", birthdate + "");
            params.put("email", email + "");
            // The profile keeps its rating: the current profile holds the latest, the account's list the rest.
            nat.geo.play2.model.User.Profile edited = AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().id == profileId
                    ? AppManager.getCurrentProfile() : AppManager.getCurrentAccount().getProfileById(profileId);
            // If the lookup yields null, or the current account is null, the NullPointerException
            // is caught below and reported through onItemEditFailed.
            params.put("serie-classification", edited.getPgRating().id + "");
            params.put("notifications", (terms ? 1 : 0) + "");
            params.put("isKid", (isKid ? 1 : 0) + "");

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_EDIT(), params, profileEditSuccessListener(listener),
                    profileEditErrorListener(listener));

            request.setTag(REQUEST_PROFILE_EDIT_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception ex) {

            cancel(REQUEST_PROFILE_EDIT_TAG);
            listener.onItemEditFailed(ex.getMessage());
        }
    }

    /**
     * A success result calls onItemEditSuccess with no data and an error result passes the
     * message; other result values and a missing result key reach neither callback.
     */
    private static Response.Listener<JSONObject> profileEditSuccessListener(final
                                                                              UserProfileActionsListener
                                                                                      listener) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        if(listener!=null)listener.onItemEditSuccess();

                    } else if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error")) {

                        if(listener!=null)listener.onItemEditFailed(response.getString("message"));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_EDIT_TAG);
                    listener.onItemEditFailed(e.getMessage());
                }
            }
        };
    }

    /**
     * Same two paths as the create error listener, reported through onItemEditFailed.
     */
    private static FICErrorListener profileEditErrorListener(final
                                                               UserProfileActionsListener
                                                                       listener) {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_EDIT_TAG);
                listener.onItemEditFailed(error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_EDIT_TAG);

                try {
                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("error")) {

                        if(listener!=null)listener.onItemEditFailed(response
                                .getString("message"));
                    }


                } catch (Exception ex) {

                    if(listener!=null)listener.onItemEditFailed(ex.getMessage());
                }
            }
        };
    }

    /**
     * Deletes one profile by id and reports through onItemRemovedSuccess or onItemRemovedFailed; a
     * pending remove is cancelled first.
     */
    public static void profileRemove(final UserProfileActionsListener listener,
                                    int profileId) {
        try {

            cancel(REQUEST_PROFILE_REMOVE_TAG);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId + "");

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_REMOVE(), params, profileRemoveSuccessListener(listener),
                    profileRemoveErrorListener(listener));

            request.setTag(REQUEST_PROFILE_REMOVE_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception ex) {

            cancel(REQUEST_PROFILE_REMOVE_TAG);
            listener.onItemRemovedFailed(ex.getMessage());
        }
    }

    /**
     * Any result other than success is a failure whose text is the result value itself, for
     * example error rather than a server message. A body without result throws JSONException
     * inside the try and is reported with that exception's message.
     */
    private static Response.Listener<JSONObject> profileRemoveSuccessListener(final
                                                                              UserProfileActionsListener
                                                                                      listener) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        listener.onItemRemovedSuccess();
                    } else {

                        listener.onItemRemovedFailed(response.getString("result"));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_REMOVE_TAG);
                    listener.onItemRemovedFailed(e.getMessage());
                }
            }
        };
    }

    /**
     * An error body is reported as its whole JSON text via toString, not as a single field.
     */
    private static FICErrorListener profileRemoveErrorListener(final
                                                               UserProfileActionsListener
                                                                       listener) {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_REMOVE_TAG);
                listener.onItemRemovedFailed(error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_REMOVE_TAG);
                listener.onItemRemovedFailed(response.toString());
            }
        };
    }

    /**
     * Uploads a new avatar inline as a Base64 string parameter and reports the image the server
     * stored through onAvatarSuccess.
     */
    public static void profileAvatar(final UserProfileActionsListener listener,
                                int profileId,
                                Bitmap avatar) {
        try {

            cancel(REQUEST_PROFILE_AVATAR_TAG);

            // The parameter is reassigned to the result of ImageUtils.scaleBitmap with 600 and
            // 600, so the encoded string is built from the scaled bitmap, not the one passed in.
            avatar = ImageUtils.scaleBitmap(avatar,600,600,true);
            String encodedImage = ImageUtils.getBase64String(avatar);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId + "");
            params.put("avatar", encodedImage);

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_AVATAR(), params, profileAvatarSuccessListener(listener),
                    profileAvatarErrorListener(listener));

            request.setTag(REQUEST_PROFILE_AVATAR_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception ex) {

            cancel(REQUEST_PROFILE_AVATAR_TAG);
            listener.onAvatarFailed(ex.getMessage());
        }
    }

    /**
     * On success the reply's avatar object is parsed by GenericParser.parseBaseImage and handed to
     * onAvatarSuccess; a missing avatar object or a parse failure lands in the catch and becomes
     * onAvatarFailed. Any other result is reported with the result value as the message.
     */
    private static Response.Listener<JSONObject> profileAvatarSuccessListener(final
                                                                              UserProfileActionsListener
                                                                                      listener) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        FICBaseImage newAvatar = GenericParser.parseBaseImage(response.getJSONObject("avatar"));
                        listener.onAvatarSuccess(newAvatar);
                    } else {

                        listener.onAvatarFailed(response.getString("result"));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_AVATAR_TAG);
                    listener.onAvatarFailed(e.getMessage());
                }
            }
        };
    }

    /**
     * As with removal, a VolleyError yields its message and an error body yields its whole JSON
     * text.
     */
    private static FICErrorListener profileAvatarErrorListener(final
                                                               UserProfileActionsListener
                                                                       listener) {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_AVATAR_TAG);
                listener.onAvatarFailed(error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_AVATAR_TAG);
                listener.onAvatarFailed(response.toString());
            }
        };
    }

    /**
     * Starts the two-step load: the email check runs first and its reply queues the activity
     * request; the outcome arrives as EventLoadProfileActivitySuccess or
     * EventLoadProfileActivityFailed on the bus.
     */
    public static void startProfileActivityLoad(int userId, int profileId){

        Log.e("_DEBUG","startProfileActivityLoad");
        isEmailVerified(userId, profileId, false);
    }

    /**
     * Same chain as startProfileActivityLoad, but it ends in the refresh events, so subscribers to
     * the load events do not receive refresh results.
     */
    public static void refreshProfileActivityLoad(int userId, int profileId){

        Log.e("_DEBUG","startProfileActivityLoad");
        isEmailVerified(userId, profileId, true);
    }

    /**
     * Asks whether the profile's email is verified; the refresh flag is carried into both
     * listeners so the chain ends in the matching load or refresh event.
     */
    private static void isEmailVerified(final int userId, final int profileId, final boolean refresh) {

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", "" +
                    profileId);

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_VERIFY_URL(), params, isEmailVerifiedSuccessListener(userId,
                    profileId,refresh), isEmailVerifiedErrorListener(refresh));

            request.setTag(REQUEST_PROFILE_VERIFIED_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            // A failure while building the request takes the same path as a failed reply, so the
            // current profile is marked unverified here too.
            failedEmailVerify(refresh);
        }
    }

    /**
     * A failed refresh posts the refresh failure, not the load failure that sends screens on. It
     * dereferences the current profile without a null check, so a current profile must exist.
     */
    private static void failedEmailVerify(boolean refresh) {
        cancel(REQUEST_PROFILE_VERIFIED_TAG);
        AppManager.getCurrentProfile().isEmailVerified = false;
        BusProvider.getInstance().post(refresh ? new EventRefreshProfileActivityFailed() : new EventLoadProfileActivityFailed());
    }

    /**
     * Any result value is enough to continue: yes, compared case-insensitively, sets
     * isEmailVerified to true and every other value sets it to false, and in both cases the
     * activity request follows. Only a body without result ends the chain with a failure event.
     */
    private static Response.Listener<JSONObject> isEmailVerifiedSuccessListener(final
                                                                                int userId,
                                                                                final int
                                                                                        profileId,
                                                                                final boolean
                                                                                        refresh) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result")) {

                        if (response.getString("result").equalsIgnoreCase("yes")) {
                            AppManager.getCurrentProfile().isEmailVerified = true;
                        }else{
                            AppManager.getCurrentProfile().isEmailVerified = false;
                        }
                        // The email check and the activity request run one after the other, not in
                        // parallel, because the activity request is only queued from inside this
                        // callback.
                        if(refresh){
                            refreshProfileActivity(userId, profileId);
                        }else {
                            loadProfileActivity(userId, profileId);
                        }

                    } else {

                        failedEmailVerify(refresh);
                    }

                } catch (JSONException e) {
                    failedEmailVerify(refresh);
                }
            }
        };
    }

    /**
     * Either kind of error ends the chain through failedEmailVerify, which also marks the current
     * profile unverified.
     */
    private static FICErrorListener isEmailVerifiedErrorListener(final boolean refresh) {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                failedEmailVerify(refresh);
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                failedEmailVerify(refresh);
            }
        };
    }

    /**
     * Second step of the load chain, reached only from the email-check reply. The activity
     * endpoint takes the ids under the keys profile and user, not profileId and userId as the
     * other requests do.
     */
    private static void loadProfileActivity(int userId, int profileId){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profile", "" + profileId);
            params.put("user", "" + userId);
            Log.e("pid/user",profileId + " "+userId);
            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ACTIVITY_URL(),
                    params, loadProfileActivitySuccessListener(),
                    loadProfileActivityErrorListener());

            request.setTag(REQUEST_PROFILE_ACTIVITY_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_ACTIVITY_TAG);
            BusProvider.getInstance().post(new EventLoadProfileActivityFailed());
        }
    }

    /**
     * Parses the whole reply with GenericParser.parseProfileActivity, stores it on the current
     * profile, then posts it; because storing comes first, a subscriber that reads the current
     * profile on receiving the event sees the new activity.
     */
    private static Response.Listener<JSONObject> loadProfileActivitySuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    ProfileActivity result = GenericParser.parseProfileActivity(response);
                    AppManager.getCurrentProfile().setProfileActivity(result);
                    BusProvider.getInstance().post(new EventLoadProfileActivitySuccess(result));

                } catch (JSONException e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                    // A parse failure posts EventLoadProfileActivityFailed, the same event as the
                    // transport and error responses below.
                    BusProvider.getInstance().post(new EventLoadProfileActivityFailed());
                }
            }
        };
    }

    /**
     * Both error kinds post the same bare load failure; no message is carried.
     */
    private static FICErrorListener loadProfileActivityErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                BusProvider.getInstance().post(new EventLoadProfileActivityFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                BusProvider.getInstance().post(new EventLoadProfileActivityFailed());
            }
        };
    }

    /**
     * Same request as loadProfileActivity; only the listeners differ, and they post the refresh
     * events.
     */
    private static void refreshProfileActivity(int userId, int profileId){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profile", "" + profileId);
            params.put("user", "" + userId);
            Log.e("pid/user",profileId + " "+userId);
            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ACTIVITY_URL(),
                    params, refreshProfileActivitySuccessListener(),
                    refreshProfileActivityErrorListener());

            request.setTag(REQUEST_PROFILE_ACTIVITY_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_ACTIVITY_TAG);
            BusProvider.getInstance().post(new EventRefreshProfileActivityFailed());
        }
    }

    /**
     * As the load listener, except that success posts EventRefreshProfileActivitySuccess and a
     * parse failure posts EventRefreshProfileActivityFailed.
     */
    private static Response.Listener<JSONObject> refreshProfileActivitySuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    ProfileActivity result = GenericParser.parseProfileActivity(response);
                    AppManager.getCurrentProfile().setProfileActivity(result);
                    BusProvider.getInstance().post(new EventRefreshProfileActivitySuccess(result));

                } catch (JSONException e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                    BusProvider.getInstance().post(new EventRefreshProfileActivityFailed());
                }
            }
        };
    }

    /**
     * Both error kinds post the bare refresh failure.
     */
    private static FICErrorListener refreshProfileActivityErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                BusProvider.getInstance().post(new EventRefreshProfileActivityFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_ACTIVITY_TAG);
                BusProvider.getInstance().post(new EventRefreshProfileActivityFailed());
            }
        };
    }

    /**
     * Asks the server to send a verification email for the profile. The outcome is posted as
     * EventSendVerificationEmailSuccess or EventSendVerificationEmailFailed with a message; a
     * failure while building the request uses RestApi's default server error text.
     */
    public static void requestEmailVerification(int profileId) {

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", "" + profileId);

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_REQUEST_VERIFY_URL(),
                    params, requestEmailVerificationSuccessListener(),
                    requestEmailVerificationErrorListener());

            request.setTag(REQUEST_PROFILE_RE_VERIFY_TAG);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_RE_VERIFY_TAG);
            BusProvider.getInstance().post(new EventSendVerificationEmailFailed(RestApi
                            .getDefaultServerError()));
        }
    }

    /**
     * The reply body is not read; reaching this listener is itself treated as success.
     */
    private static Response.Listener<JSONObject> requestEmailVerificationSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BusProvider.getInstance().post(new EventSendVerificationEmailSuccess());
            }
        };
    }

    /**
     * A VolleyError posts the default server error text without cancelling the tag; a JSON error
     * body cancels the tag first and then reports as below.
     */
    private static FICErrorListener requestEmailVerificationErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(new EventSendVerificationEmailFailed(RestApi
                        .getDefaultServerError()));
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_RE_VERIFY_TAG);

                try {

                    // An error response without a "message" key posts the default server error.
                    if (response.has("message")) {
                        BusProvider.getInstance().post(new EventSendVerificationEmailFailed(
                                        response.getString("message")));
                    } else {
                        BusProvider.getInstance().post(new EventSendVerificationEmailFailed(RestApi
                                .getDefaultServerError()));
                    }
                }catch (Exception ex){
                    // Any exception while reading the body also falls back to the default server
                    // error text.
                    BusProvider.getInstance().post(new EventSendVerificationEmailFailed(RestApi
                            .getDefaultServerError()));
                }
            }
        };
    }

    /**
     * Marks an item as a favourite of the profile, sending itemType by its name field. The outcome
     * arrives on the bus as EventGenericProfileActionSuccess(true) or
     * EventGenericProfileActionFailed(false).
     */
    public static void addFavourite(int profileId, AppConstants.ProfileItemType itemType, int itemId ){

        try {

            // No earlier favourite request is cancelled before queueing, so several adds and
            // removes can be in flight together and a cancel on the shared tag drops them all.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId+"");
            params.put("itemType", itemType.name);
            params.put("itemId", itemId+"");

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ADD_FAVOURITE(),
                    params, favouriteSuccessListener(true),
                    favouriteErrorListener());

            request.setTag(REQUEST_PROFILE_FAVOURITE);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            // A failure while building the request only cancels the tag; no event is posted, so a
            // bus subscriber waiting on the result hears nothing.
            cancel(REQUEST_PROFILE_FAVOURITE);
        }
    }

    /**
     * Reverse of addFavourite with the same parameters and error listener; its success listener is
     * built with false, so the success event carries false instead of true.
     */
    public static void removeFavourite(int profileId, AppConstants.ProfileItemType itemType, int itemId ){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId+"");
            params.put("itemType", itemType.name);
            params.put("itemId", itemId+"");

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_REMOVE_FAVOURITE
                    (), params, favouriteSuccessListener(false), favouriteErrorListener());

            request.setTag(REQUEST_PROFILE_FAVOURITE);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_FAVOURITE);
        }
    }

    /**
     * Success requires a result of success, compared case-insensitively; anything else, including
     * a missing result key, posts EventGenericProfileActionFailed(false). The flag changes only
     * the success event.
     */
    private static Response.Listener<JSONObject> favouriteSuccessListener(final boolean
                                                                                  showSuccessMessage) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        BusProvider.getInstance().post(new EventGenericProfileActionSuccess(showSuccessMessage));

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_FAVOURITE);
                    BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                }
            }
        };
    }

    /**
     * Both error kinds cancel the shared favourite tag, which also drops any other favourite
     * request still pending, then post the generic failure.
     */
    private static FICErrorListener favouriteErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_FAVOURITE);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_FAVOURITE);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }
        };
    }

    /**
     * Creates a reminder for an episode at the given time; timestamp is sent as the decimal text
     * of the long exactly as passed, with no unit conversion.
     */
    public static void addReminder(int profileId, long timestamp, AppConstants.ReminderType type, int itemId ){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId+"");
            params.put("datetime", timestamp + "");
            params.put("type", type.name);
            // data is a JSON object written as text, with the id quoted as a string: itemId 42
            // gives {"model":"episode","modelId":"42"}. The model is always episode; the reminder
            // type travels separately under the type key.
            params.put("data", String.format("{\"model\":\"episode\",\"modelId\":\"%d\"}",itemId));

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ADD_REMINDER(),
                    params, reminderSuccessListener(true), reminderErrorListener());

            request.setTag(REQUEST_PROFILE_REMINDER);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_REMINDER);
            BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
        }
    }

    /**
     * Deletes a reminder by its alert id alone, with no profile or item; its success event carries
     * false.
     */
    public static void removeReminder(int alertId){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("alertId", alertId+"");

            final FICPostRequest request = new FICPostRequest(AppConstants
                    .PROFILE_REMOVE_REMINDER (), params, reminderSuccessListener(false),
                    reminderErrorListener());

            request.setTag(REQUEST_PROFILE_REMINDER);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_REMINDER);
            BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
        }
    }


    /**
     * Same rules as the favourite listener: only a success result posts success, carrying the
     * given flag, and anything else posts the generic failure.
     */
    private static Response.Listener<JSONObject> reminderSuccessListener(final boolean showSuccessMessage) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        BusProvider.getInstance().post(new EventGenericProfileActionSuccess(showSuccessMessage));

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_REMINDER);
                    BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                }
            }
        };
    }

    /**
     * Both error kinds cancel the reminder tag, which adds and removes share, and post the generic
     * failure.
     */
    private static FICErrorListener reminderErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_REMINDER);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_REMINDER);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }
        };
    }

    /**
     * Rates an item for the profile. voteValue is sent through float-to-text conversion, so 4.5f
     * gives 4.5 and 4f gives 4.0; the resource type is always serie.
     */
    public static void addRating(int profileId, int itemId, float voteValue ){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId+"");
            params.put("modelId", itemId+"");
            params.put("ratingResourceValue", voteValue+"");
            params.put("ratingResourceType", "serie");

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ADD_RATING(),
                    params, addRatingSuccessListener(), addRatingErrorListener());

            // The item id in the tag keeps ratings of different items apart, so cancelling one
            // item's rating leaves the others queued. No earlier rating is cancelled before this
            // one is added.
            request.setTag(REQUEST_PROFILE_RATING + "_" + itemId);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_RATING + "_" + itemId);
            BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
        }
    }

    /**
     * Accepts either success or yes, case-insensitively, and posts EventAddRateSuccess rather than
     * the generic success event; other results post the generic failure. No path in this listener
     * cancels a tag.
     */
    private static Response.Listener<JSONObject> addRatingSuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && ( response.getString("result")
                            .equalsIgnoreCase("success") || response.getString("result")
                            .equalsIgnoreCase("yes"))) {

                        BusProvider.getInstance().post(new EventAddRateSuccess());

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                }
            }
        };
    }

    /**
     * Neither error kind cancels the rating tag; each posts only the generic failure.
     */
    private static FICErrorListener addRatingErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }
        };
    }

    /**
     * Records playback progress for an episode: the item type is always sent as show-episode and
     * progress as the integer passed. Success posts EventGenericProfileActionSuccess(false).
     */
    public static void addContinueWatching(int userId, int profileId, AppConstants.ProfileItemType type, int itemId, int progress ){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", userId+"");
            params.put("profileId", profileId+"");
            params.put("itemType", "show-episode");
            params.put("itemId", itemId+"");
            params.put("progress", progress+"");

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_ADD_CONTINUE_WATCHING(),
                    params, addContinueWatchingSuccessListener(), addContinueWatchingErrorListener());

            request.setTag(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
            BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
        }
    }

    /**
     * A non-success result posts the generic failure, but an exception while reading the reply
     * only cancels the tag and posts nothing.
     */
    private static Response.Listener<JSONObject> addContinueWatchingSuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        BusProvider.getInstance().post(new EventGenericProfileActionSuccess(false));

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
                }
            }
        };
    }

    /**
     * Both error kinds only cancel the tag; no failure event is posted for a failed add.
     */
    private static FICErrorListener addContinueWatchingErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
            }
        };
    }

    /**
     * Plain removal, reporting through removeContinueWatchingSuccessListener.
     */
    public static void removeContinueWatching(int userId, int profileId, AppConstants.ProfileItemType type, int itemId ){

        removeContinueWatching(userId, profileId, type, itemId, removeContinueWatchingSuccessListener());
    }

    // Removes the entry first and re-adds it with the new progress once the removal succeeds.
    public static void updateContinueWatching(final int userId, final int profileId, final AppConstants.ProfileItemType type, final int itemId, final int progress ){

        removeContinueWatching(userId, profileId, type, itemId, updateContinueWatchingSuccessListener(userId, profileId, type, itemId, progress));
    }

    /**
     * The removal request itself; the caller picks the success listener, which is how
     * updateContinueWatching attaches its re-add step. Errors always go through
     * removeContinueWatchingErrorListener, so a failed removal during an update posts the generic
     * failure and the add is never sent.
     */
    public static void removeContinueWatching(int userId, int profileId, AppConstants.ProfileItemType type, int itemId, Response.Listener<JSONObject> successListener ){

        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", userId+"");
            params.put("profileId", profileId+"");
            params.put("itemType", "show-episode");
            params.put("itemId", itemId+"");

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_REMOVE_CONTINUE_WATCHING(),
                    params, successListener, removeContinueWatchingErrorListener());

            request.setTag(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
            BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
        }
    }

    /**
     * Captures all five values so the add can be sent later with the same ids and the new
     * progress. The add goes out under its own tag and listeners, so an update finishes with the
     * add's success or failure event; a non-success removal result posts the failure and stops
     * there.
     */
    private static Response.Listener<JSONObject> updateContinueWatchingSuccessListener(final int userId, final int profileId, final AppConstants.ProfileItemType type, final int itemId, final int progress) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        addContinueWatching(userId, profileId, type, itemId, progress);

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    // An exception while reading the reply cancels the tag without posting an
                    // event and without sending the add.
                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                }
            }
        };
    }

    /**
     * Success posts EventGenericProfileActionSuccess(false) and a non-success result posts the
     * failure; an exception only cancels the tag.
     */
    private static Response.Listener<JSONObject> removeContinueWatchingSuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") && response.getString("result")
                            .equalsIgnoreCase("success")) {

                        BusProvider.getInstance().post(new EventGenericProfileActionSuccess(false));

                    } else {
                        BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                }
            }
        };
    }

    /**
     * Used by every removal, plain or part of an update; both error kinds cancel the tag and post
     * the generic failure.
     */
    private static FICErrorListener removeContinueWatchingErrorListener() {

        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new EventGenericProfileActionFailed(false));
            }
        };
    }

    /**
     * Sets a PIN on the profile; the outcome arrives as EventPINOperationSuccess or
     * EventPINOperationFailed, neither of which carries a message.
     */
    public static void createPIN(final int profileId, final String pin){
        try {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", profileId+"");
            params.put("pin", pin);

            // Any create still pending is dropped before the new one is queued.
            cancel(REQUEST_PROFILE_PIN_CREATE);

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_PIN_CREATE(),
                    params, createPINSuccessListener(pin), createPINErrorListener());

            request.setTag(REQUEST_PROFILE_PIN_CREATE);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_PIN_CREATE);
            BusProvider.getInstance().post(new EventPINOperationFailed());

        }
    }

    /**
     * The PIN is captured so that, once the server accepts it, the current profile is updated
     * locally through pinUpdated(pin, true). With no current profile the local update is skipped
     * but success is still posted.
     */
    private static Response.Listener<JSONObject> createPINSuccessListener(final String pin){
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") &&
                            response.getString("result").equalsIgnoreCase("success")) {

                        if(AppManager.getCurrentProfile()!=null) {
                            AppManager.getCurrentProfile().pinUpdated(pin, true);
                        }
                        BusProvider.getInstance().post(new EventPINOperationSuccess());
                    } else {
                        BusProvider.getInstance().post(new EventPINOperationFailed());
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_PIN_CREATE);

                    BusProvider.getInstance().post(new EventPINOperationFailed());
                }
            }
        };
    }

    /**
     * Both error kinds cancel the create tag and post the bare PIN failure.
     */
    private static FICErrorListener createPINErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_PIN_CREATE);

                BusProvider.getInstance().post(new EventPINOperationFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_PIN_CREATE);

                BusProvider.getInstance().post(new EventPINOperationFailed());
            }
        };
    }

    /**
     * Changes the profile's rating limit, sending the PIN with it and enabled as 1 or 0; the
     * outcome is posted with the same PIN events as the PIN operations.
     */
    public static void updatePGRating(final int profileId,  final String pin, final int pgRatingId, boolean enabled){

        try {

            TreeMap<String, String> params = new TreeMap<>();

            params.put("profileId", profileId+"");
            params.put("enabled", enabled? "1":"0");
            params.put("pin", pin);
            params.put("serie-classification", pgRatingId + "");

            cancel(REQUEST_PROFILE_PIN_EDIT);

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_PIN_EDIT(),
                    params, updatePGRatingSuccessListener(pgRatingId), updatePGRatingErrorListener());

            request.setTag(REQUEST_PROFILE_PIN_EDIT);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_PIN_EDIT);
            BusProvider.getInstance().post(new EventPINOperationFailed());

        }
    }

    /**
     * On success the current profile, if there is one, takes the new rating id through
     * pgRatingUpdated before the success event is posted.
     */
    private static Response.Listener<JSONObject> updatePGRatingSuccessListener(final int pgRatingId){
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") &&
                            response.getString("result").equalsIgnoreCase("success")) {
                        if(AppManager.getCurrentProfile()!=null) {
                            AppManager.getCurrentProfile().pgRatingUpdated(pgRatingId);
                        }
                        BusProvider.getInstance().post(new EventPINOperationSuccess());
                    } else {
                        BusProvider.getInstance().post(new EventPINOperationFailed());
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_PIN_EDIT);

                    BusProvider.getInstance().post(new EventPINOperationFailed());
                }
            }
        };
    }

    /**
     * Both error kinds cancel the PIN edit tag, which also drops a pending updatePIN, and post the
     * bare failure.
     */
    private static FICErrorListener updatePGRatingErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_PIN_EDIT);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_PIN_EDIT);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }
        };
    }

    /**
     * Changes or keeps the PIN and its enabled flag in one request to the same endpoint as
     * updatePGRating.
     */
    public static void updatePIN(int profileId,  final String pin, final String newPin, boolean enabled){

        try {

            TreeMap<String, String> params = new TreeMap<>();

            params.put("profileId", profileId+"");
            params.put("enabled", enabled? "1":"0");
            params.put("pin", pin);
            // new-pin is sent only when it is non-empty and differs from the current PIN ignoring
            // case: pin 1234 with newPin 5678 sends it, while newPin 1234 or an empty newPin does
            // not. A null newPin throws here and the catch below posts EventPINOperationFailed.
            if(!newPin.equalsIgnoreCase(pin) && !TextUtils.isEmpty(newPin)) {
                params.put("new-pin", newPin);
            }
            cancel(REQUEST_PROFILE_PIN_EDIT);

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_PIN_EDIT(),
                    params, updatePINSuccessListener(newPin, enabled), updatePINErrorListener());

            request.setTag(REQUEST_PROFILE_PIN_EDIT);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_PIN_EDIT);
            BusProvider.getInstance().post(new EventPINOperationFailed());

        }
    }

    /**
     * pinUpdated receives newPin as passed, whether or not new-pin was in the request, together
     * with the enabled flag.
     */
    private static Response.Listener<JSONObject> updatePINSuccessListener(final String newPin, final boolean enabled){
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("result") &&
                            response.getString("result").equalsIgnoreCase("success")) {
                        if(AppManager.getCurrentProfile()!=null) {
                            AppManager.getCurrentProfile().pinUpdated(newPin, enabled);
                        }
                        BusProvider.getInstance().post(new EventPINOperationSuccess());
                    } else {
                        BusProvider.getInstance().post(new EventPINOperationFailed());
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_PIN_EDIT);

                    BusProvider.getInstance().post(new EventPINOperationFailed());
                }
            }
        };
    }

    /**
     * Both error kinds cancel the PIN edit tag and post the bare failure.
     */
    private static FICErrorListener updatePINErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_PIN_EDIT);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_PIN_EDIT);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }
        };
    }

    /**
     * Asks for a reset of the profile's PIN; only the profile id is sent, and no local state
     * changes on either outcome.
     */
    public static void resetPIN(int profileId){

        try {

            TreeMap<String, String> params = new TreeMap<>();

            params.put("profileId", profileId+"");

            cancel(REQUEST_PROFILE_PIN_RESET);

            final FICPostRequest request = new FICPostRequest(AppConstants.PROFILE_PIN_RESET(),
                    params, resetPINSuccessListener(), resetPINErrorListener());

            request.setTag(REQUEST_PROFILE_PIN_RESET);

            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {

            cancel(REQUEST_PROFILE_PIN_RESET);
            BusProvider.getInstance().post(new EventPINOperationFailed());

        }
    }

    /**
     * Posts success for any reply that reaches it, without reading the body; the catch guards only
     * the post itself.
     */
    private static Response.Listener<JSONObject> resetPINSuccessListener(){
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    BusProvider.getInstance().post(new EventPINOperationSuccess());

                } catch (Exception e) {

                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_PIN_RESET);

                    BusProvider.getInstance().post(new EventPINOperationFailed());
                }
            }
        };
    }

    /**
     * Both error kinds cancel the reset tag and post the bare failure.
     */
    private static FICErrorListener resetPINErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {

                cancel(REQUEST_PROFILE_PIN_RESET);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }

            @Override
            public void onErrorResponse(JSONObject response) {

                cancel(REQUEST_PROFILE_PIN_RESET);
                BusProvider.getInstance().post(new EventPINOperationFailed());
            }
        };
    }
}
