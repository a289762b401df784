/*
 * Runs the app's startup data sync over Volley. startSyncing fires the channels, providers and
 * genres requests together, and a successful channels response stores the channels and then issues
 * the launch feed request, so four responses are needed in all. Each successful response lowers a
 * shared counter, and the listener gets syncCompleted when the counter reaches zero. A network
 * error, a body whose "result" is "error", or a JSONException while handling a response cancels
 * all four tagged requests and reports syncFailed with the default server error. The launch feed
 * fills AppData and AppManager and builds the side menu from the channels already stored.
 */
package nat.geo.play2.loader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.SyncLoaderInterface;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Gender;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.model.PGRating;
import nat.geo.play2.model.Provider;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.FICRequests.RestApi;
import nat.geo.play2.util.RequestManager;
import nat.geo.play2.util.TranslationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nat.geo.play2.util.AppConstants.ContentType.CHANNEL;
import static nat.geo.play2.util.AppConstants.ContentType.CUSTOM;
import static nat.geo.play2.util.AppConstants.ContentType.FEEDBACK;
import static nat.geo.play2.util.AppConstants.ContentType.SPECIALS;
import static nat.geo.play2.util.AppConstants.ContentType.STATIC_FAQ;
import static nat.geo.play2.util.AppConstants.ContentType.STATIC_REGION;
import static nat.geo.play2.util.AppConstants.ContentType.STATIC_WHATIS;
import static nat.geo.play2.util.AppConstants.ContentType.VERSION;
import static nat.geo.play2.util.AppConstants.ContentType.WEBVIEW_PRIVACY;
import static nat.geo.play2.util.AppConstants.ContentType.WEBVIEW_TERMS;

public class SyncLoader {

    /**
     * Receives syncCompleted or syncFailed; both are called from inside the Volley response
     * callbacks below.
     */
    private SyncLoaderInterface listener;
    /**
     * Number of successful responses still needed. It starts at REQUESTS_COUNT and drops by one
     * for each successful channels, providers, genres or launch response.
     */
    private int requestsCount;
    /**
     * Guards the decrement of requestsCount.
     */
    private Lock lock = new ReentrantLock();

    /**
     * These tags let cancel() drop every pending request of each kind from the shared request
     * queue.
     */
    private static final String REQUEST_CHANNELS_TAG = "channels";
    private static final String REQUEST_LAUNCH_TAG = "launch";
    private static final String REQUEST_PROVIDERS_TAG = "providers";
    private static final String REQUEST_GENRES_TAG = "genres";

    /**
     * Three requests are started directly by startSyncing, and the fourth is the launch feed
     * chained from the channels response.
     */
    private static final int REQUESTS_COUNT = 4;

    public SyncLoader(SyncLoaderInterface listener) {
        this.listener = listener;
        // The count is also reset in startSyncing, so one loader can run another sync later.
        this.requestsCount = REQUESTS_COUNT;
    }

    /**
     * Static and keyed only on fixed tags, so it cancels these requests for every SyncLoader, not
     * just this one. It runs both before a new sync starts and when any single request fails.
     */
    public static void cancel() {
        RequestManager.getRequestQueue().cancelAll(SyncLoader.REQUEST_CHANNELS_TAG);
        RequestManager.getRequestQueue().cancelAll(SyncLoader.REQUEST_GENRES_TAG);
        RequestManager.getRequestQueue().cancelAll(SyncLoader.REQUEST_LAUNCH_TAG);
        RequestManager.getRequestQueue().cancelAll(SyncLoader.REQUEST_PROVIDERS_TAG);
    }

    public void startSyncing() {
        // Cancelling first stops requests left from an earlier sync from answering into the fresh
        // counter.
        cancel();
        requestsCount = REQUESTS_COUNT;
        // The launch feed is not started here; it follows a successful channels response, so it is
        // still one of the four expected responses.
        loadChannels();
        loadProviders();
        loadGenres();
    }

    private void cancelRequests(SyncLoaderInterface listener, String errorMessage) {
        cancel();
        // The remaining requests are cancelled before the listener hears of the failure.
        listener.syncFailed(errorMessage);
    }

    private void checkIfSyncCompleted() {
        lock.lock();
        // Each successful response reaches here once. With four expected, the fourth call takes
        // the count from 1 to 0 and triggers syncCompleted.
        requestsCount--;
        lock.unlock();

        if (requestsCount == 0)
            listener.syncCompleted();
    }

    public void loadLaunchFeed() {
        JsonObjectRequest request = new JsonObjectRequest(AppConstants.LAUNCH_URL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply that is valid JSON but carries "result": "error", in any
                            // case, counts as a failed request.
                            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                                    cancelRequests(listener, RestApi.getDefaultServerError());
                            } else {
                                // Each getJSONObject or getJSONArray argument throws JSONException
                                // when its key is missing, which fails the whole sync. Apart from
                                // setupMenu, the setup methods swallow their own parse errors.
                                // Order matters: sections and settings are stored before
                                // setupMenu, which filters entries by allowed section and takes
                                // the region title from the settings.
                                setupSections(response.getJSONObject("sections"));
                                setupPGRatings(response.getJSONObject("classifications").getJSONArray("entries"));
                                setupWebviews(response.getJSONObject("webviews"));
                                setupSettings(response.getJSONObject("settings"));
                                setupAbout(response.getJSONObject("about"));
                                setupMenu(response.getJSONObject("menu").getJSONArray("entries"));
                                setupShare(response.getJSONObject("share"));
                                setupGender(response.getJSONObject("profile"));
                                // Counts the launch feed as one of the four responses.
                                checkIfSyncCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancelRequests(listener, RestApi.getDefaultServerError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelRequests(listener, RestApi.getDefaultServerError());
            }
        });
        request.setTag(REQUEST_LAUNCH_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    public void setupSections(JSONObject section) throws JSONException {
        // Any exception is only printed, so the allowed sections keep whatever was set before and
        // the sync goes on.
        try {
            AppManager.setAllowedSections(GenericParser.parseSections(section));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupPGRatings(JSONArray pgRatingsList) throws JSONException {
        try {
            ArrayList<PGRating> pgRatings = new ArrayList<>();
            // Ratings keep feed order. If any entry fails to parse, the whole list is dropped and
            // AppData is not updated.
            for (int i=0; i<pgRatingsList.length(); i++) {
                pgRatings.add(GenericParser.parsePGRating(pgRatingsList.getJSONObject(i)));
            }
            AppData.setPGRatings(pgRatings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupWebviews(JSONObject webviews) throws JSONException {
        try {
            // A parse failure is printed and leaves the stored webviews untouched.
            AppData.setWebviews(GenericParser.parseWebviews(webviews));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupSettings(JSONObject settings) throws JSONException {
        try {
            // setupMenu later reads these settings for the region item's title. If parsing fails,
            // that title comes from whatever settings were stored before.
            AppManager.setSettings(GenericParser.parseSettings(settings));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupAbout(JSONObject about) throws JSONException {
        try {
            // A parse failure is printed and the stored about items stay as they were.
            AppData.setAboutItems(GenericParser.parseAbout(about));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupShare(JSONObject share) throws JSONException {
        try {
            // A parse failure is printed and the stored share texts stay as they were.
            AppData.setShareTexts(GenericParser.parseShare(share));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupGender(JSONObject profile) throws JSONException {
        try {
            // A missing genderList or entries key is caught below, so the gender list is left
            // unset instead of failing the sync.
            JSONArray gendersFeed = profile.getJSONObject("genderList").getJSONArray("entries");
            ArrayList<Gender> genders = new ArrayList<>();
            for (int i=0; i<gendersFeed.length(); i++) {
                genders.add(GenericParser.parseGender(gendersFeed.getJSONObject(i)));
            }
            AppData.setGendersList(genders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the menu in two passes. First, entries are grouped by content type in feed order.
     * Then each group becomes either a single row or a header with subitems. Fixed static rows are
     * appended last, and the list is stored in AppData.
     */
    public void setupMenu(JSONArray menu) throws JSONException {
        try {
            ArrayList<MenuItem> menuItems = new ArrayList<>();
            LinkedHashMap<String, ArrayList<MenuBaseItem>> groupItems = new LinkedHashMap<>();
            MenuBaseItem item;
            for (int i=0; i<menu.length(); i++) {
                item = GenericParser.parseMenuBaseItem(menu.getJSONObject(i));
                // An entry is dropped when it did not parse, has id -2, has no content type, or
                // belongs to a section that is not allowed.
                if (item != null && item.id != -2 && item.contentType != null
                        && AppManager.getAllowedSections().hasSection(item.contentType)) {
                    // The first item of a non-custom type opens a group keyed by the type's
                    // string, and later items of that type join it in the last branch.
                    // LinkedHashMap keeps the groups in the order their first item appeared.
                    if (!groupItems.containsKey(item.contentType.toString()) && item.contentType != CUSTOM) {
                        ArrayList<MenuBaseItem> items = new ArrayList<>();
                        items.add(item);
                        groupItems.put(item.contentType.toString(), items);
                    } else if (item.contentType == CUSTOM) {
                        // every custom item gets its own group
                        ArrayList<MenuBaseItem> items = new ArrayList<>();
                        items.add(item);
                        // The key is the type string, a space and the id, so custom entries with
                        // the same id share a key and the later one replaces the earlier.
                        groupItems.put(item.contentType.toString() + " " + item.id, items);
                    } else {
                        groupItems.get(item.contentType.toString()).add(item);
                    }
                }
            }

            MenuItem menuItem;
            // groupIndex numbers the top-level rows, and expandedIndex numbers every item across
            // all groups as if all were expanded. Example: entries SCHEDULE a, CHANNEL b, CHANNEL
            // c, CUSTOM d give a group 0 expanded 0, b group 1 child 0 expanded 1, c group 1 child
            // 1 expanded 2, and d group 2 expanded 3.
            int groupIndex = 0;
            int expandedIndex = 0;
            for (Map.Entry<String, ArrayList<MenuBaseItem>> groupItem : groupItems.entrySet()) {
                menuItem = new MenuItem();

                // A group of one is shown directly as its own row, with no header.
                if (groupItem.getValue().size() == 1) {
                    menuItem.baseItem = groupItem.getValue().get(0);
                    menuItem.baseItem.groupIndex = groupIndex;
                    menuItem.baseItem.expandedIndex = expandedIndex++;
                    groupIndex++;

                    switch (menuItem.baseItem.contentType) {
                        case SCHEDULE:
                            menuItem.baseItem.icon = R.drawable.ic_menu_3_gray;
                            break;
                        case CHANNEL:
                            try {
                                // filterParam holds the channel id. Any failure, such as a
                                // non-numeric value or no matching stored channel, is ignored, and
                                // the item keeps no logo or channel id.
                                Channel menuChannel = AppData.getChannelById(Integer.parseInt(menuItem.baseItem.filterParam));
                                menuItem.baseItem.logoUrl = menuChannel.bugURL;
                                menuItem.baseItem.channelId = menuChannel.id;
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                } else {
                    // Groups of two or more get a new header item, with the parsed entries as its
                    // subitems.
                    menuItem.baseItem = new MenuBaseItem();
                    menuItem.baseItem.groupIndex = groupIndex;
                    menuItem.subitems = new ArrayList<>();
                    // The subitems are the same objects as in the group, so the index fields set
                    // below are written onto the parsed entries themselves.
                    menuItem.subitems.addAll(0, groupItem.getValue());
                    for (int i = 0; i < menuItem.subitems.size(); i++) {
                        menuItem.subitems.get(i).groupIndex = groupIndex;
                        menuItem.subitems.get(i).childIndex = i;
                        menuItem.subitems.get(i).expandedIndex = expandedIndex++;

                        // Same channel lookup as for single rows, with failures ignored in the
                        // same way.
                        if (menuItem.subitems.get(i).contentType == CHANNEL) {
                            try {
                                Channel menuChannel = AppData.getChannelById(Integer.parseInt(menuItem.subitems.get(i).filterParam));
                                menuItem.subitems.get(i).logoUrl = menuChannel.bugURL;
                                menuItem.subitems.get(i).channelId = menuChannel.id;
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // The header takes the first subitem's id and a translated title for channel
                    // or special groups. For any other type with several entries, the header keeps
                    // the defaults of a new MenuBaseItem.
                    switch (menuItem.subitems.get(0).contentType) {
                        case CHANNEL:
                            menuItem.baseItem.id = menuItem.subitems.get(0).id;
                            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_channels);
                            menuItem.baseItem.contentType = CHANNEL;
                            break;
                        case SPECIALS:
                            menuItem.baseItem.id = menuItem.subitems.get(0).id;
                            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_specials);
                            menuItem.baseItem.contentType = SPECIALS;
                            break;
                    }

                    groupIndex++;
                }

                menuItems.add(menuItem);
            }

            // Static rows with fixed ids 100 to 106 follow the feed rows in this order: region,
            // what-is, FAQ, terms, privacy, feedback and version.
            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 100;
            menuItem.baseItem.contentType = STATIC_REGION;
            menuItem.baseItem.title = AppManager.getSettings().name;
            menuItem.baseItem.icon = R.drawable.ic_menu_1_gray;
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 101;
            menuItem.baseItem.contentType = STATIC_WHATIS;
            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_whatIs);
            menuItem.baseItem.icon = R.drawable.ic_menu_2_gray;
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 102;
            menuItem.baseItem.contentType = STATIC_FAQ;
            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_faq);
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 103;
            menuItem.baseItem.contentType = WEBVIEW_TERMS;
            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_termsAndConditions);
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 104;
            menuItem.baseItem.contentType = WEBVIEW_PRIVACY;
            menuItem.baseItem.title = TranslationManager.getTString(R.string.menu_privacy);
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 105;
            menuItem.baseItem.contentType = FEEDBACK;
            menuItem.baseItem.title = TranslationManager.getTString(R.string.feedback_title);
            menuItems.add(menuItem);

            menuItem = new MenuItem();
            menuItem.baseItem = new MenuBaseItem();
            menuItem.baseItem.id = 106;
            menuItem.baseItem.contentType = VERSION;
            menuItem.baseItem.title = "V " + AppManager.getAppVersionName();
            menuItems.add(menuItem);

            // The stored menu is replaced only after every step above has succeeded.
            AppData.setMenuItems(menuItems);
        } catch (Exception ex) {
            // Exceptions are passed on; a JSONException reaches the launch feed's catch and fails
            // the sync.
            throw ex;
        }
    }

    public void loadChannels() {
        JsonObjectRequest request = new JsonObjectRequest(AppConstants.CHANNELS_URL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Same failure handling as the launch feed. A failure here also means
                            // the launch feed is never requested.
                            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                                cancelRequests(listener, RestApi.getDefaultServerError());
                                Log.e("_DEBUG", "Failed to load channels " + response);
                            } else {
                                // setupChannels queues the launch feed before this response is
                                // counted.
                                setupChannels(response.getJSONArray("entries"));
                                checkIfSyncCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancelRequests(listener, RestApi.getDefaultServerError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("_DEBUG", "Failed to load channels " + volleyError.getMessage());
                cancelRequests(listener, RestApi.getDefaultServerError());
            }
        });
        request.setTag(REQUEST_CHANNELS_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * On success this also issues the launch feed request. If parsing throws, the sync fails.
     */
    private void setupChannels(JSONArray channels) throws JSONException {
        try {
            ArrayList<Channel> channelsList = new ArrayList<Channel>();
            for (int i = 0; i < channels.length(); i++) {
                channelsList.add(GenericParser.parseChannel(channels.getJSONObject(i)));
            }
            AppData.setChannels(channelsList);
            // the launch feed needs the channels to build the menu
            loadLaunchFeed();
        } catch (Exception ex) {
            // Wrapping every exception, runtime ones included, as a JSONException sends it to the
            // response handler's catch, which fails the sync.
            throw new JSONException("Error parsing channels " + ex.getMessage());
        }
    }

    public void loadGenres() {
        JsonObjectRequest request = new JsonObjectRequest(AppConstants.GENRES_URL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                                cancelRequests(listener, RestApi.getDefaultServerError());
                            } else {
                                // A genre parse error does not fail the sync. Nothing is stored,
                                // but the response still counts toward completion.
                                setupGenres(response.getJSONArray("entries"));
                                checkIfSyncCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancelRequests(listener, RestApi.getDefaultServerError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelRequests(listener, RestApi.getDefaultServerError());
            }
        });
        request.setTag(REQUEST_GENRES_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private void setupGenres(JSONArray genres) throws JSONException {
        try {
            ArrayList<Genre> genresList = new ArrayList<Genre>();
            for (int i = 0; i < genres.length(); i++) {
                genresList.add(GenericParser.parseGenre(genres.getJSONObject(i)));
            }
            AppData.setGenres(genresList);
        } catch (Exception ex) {
            // Only logged, so the stored genres stay as they were.
            Log.e("sync", "Error parsing genres " + ex.getMessage());
        }
    }

    public void loadProviders() {
        JsonObjectRequest request = new JsonObjectRequest(AppConstants.PROVIDERS_URL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                                cancelRequests(listener, RestApi.getDefaultServerError());
                            } else {
                                // As with genres, a parse error inside setupProviders still lets
                                // this response count as a success.
                                setupProviders(response.getJSONArray("entries"));
                                checkIfSyncCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancelRequests(listener, RestApi.getDefaultServerError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelRequests(listener, RestApi.getDefaultServerError());
            }
        });
        request.setTag(REQUEST_PROVIDERS_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private void setupProviders(JSONArray providers) throws JSONException {
        try {
            ArrayList<Provider> providersList = new ArrayList<Provider>();
            for (int i = 0; i < providers.length(); i++) {
                providersList.add(GenericParser.parseProvider(providers.getJSONObject(i)));
            }
            AppData.setProviders(providersList);
        } catch (Exception ex) {
            // Only logged; the response still counts toward completion with nothing new stored.
            Log.e("sync", "Error parsing providers " + ex.getMessage());
        }
    }
}
