/*
 * Downloads the FAQ entries, groups them into sections with their questions and posts the grouped
 * list as EventFAQLoad on the event bus. Only a network error posts EventRequestFailed. An error
 * body or malformed JSON cancels the tag and posts nothing. setupFAQs does the grouping in two
 * passes: it first builds insertion-ordered groups keyed by section id, then turns each group into
 * a FAQItem with group and child indexes.
 */
package nat.geo.play2.loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nat.geo.play2.event.EventFAQLoad;
import nat.geo.play2.event.EventRequestFailed;
import nat.geo.play2.model.FAQBaseItem;
import nat.geo.play2.model.FAQItem;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQLoader
{

    private static final String REQUEST_FAQ_TAG = "faq";


    public static void cancel()
    {
        RequestManager.getRequestQueue().cancelAll(REQUEST_FAQ_TAG);
    }

    public static void failed(EventRequestFailed errorMessage)
    {
        BusProvider.getInstance().post(errorMessage);
    }

    public static void completed(EventFAQLoad event)
    {
        BusProvider.getInstance().post(event);
    }

    /**
     * start does not cancel an earlier FAQ request, so repeated calls can queue several, all under
     * REQUEST_FAQ_TAG.
     */
    public static void start()
    {
        RequestManager.addRequest(new JsonObjectRequest(AppConstants.FAQ_URL(), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    if (response.has("result") && response.getString("result").equalsIgnoreCase("error"))
                    {
                        cancel();
                    }
                    else
                    {
                        // A body without an "entries" array throws here and ends in the silent
                        // cancel below.
                        JSONArray entries = response.getJSONArray("entries");
                        setupFAQs(entries);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    cancel();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                failed(new EventRequestFailed(error.getMessage()));
            }
        }), REQUEST_FAQ_TAG);
    }

    /**
     * Example: A(id 5, section -2), B(id 6, section 5) and C(id 7, section 5) form group "5" = [A,
     * B, C]. That becomes one FAQItem with header A at groupIndex 0 and subItems B (0, 0) and C
     * (0, 1).
     */
    public static void setupFAQs(JSONArray entries) throws JSONException
    {
        ArrayList<FAQItem> parentItems = new ArrayList<>();

        //parse subItems
        int currentHeader = 0;
        // LinkedHashMap keeps groups in the order their headers appear in the feed, and that order
        // becomes parentIndex.
        LinkedHashMap<String, ArrayList<FAQBaseItem>> map = new LinkedHashMap<>();
        for (int i = 0; i < entries.length(); i++)
        {
            FAQBaseItem baseItem = GenericParser.parseFAQBaseItem(entries.getJSONObject(i));

            // Null parses and items with id -2 are skipped.
            if (baseItem != null && baseItem.id != -2)
            {

                try
                {
                    // An item with a real section joins the group keyed by that section number. If
                    // no header with that id came earlier, get returns null, the add throws, and
                    // the empty catch drops the item.
                    if (map.containsKey("" + baseItem.id) || baseItem.section != -2)
                    {
                        //mapped section already exists
                        map.get("" + baseItem.section).add(baseItem); // -> subItems
                    }
                    else
                    {
                        //does not contain -> this is a parent
                        //check -2 to avoid parent collisions
                        ArrayList<FAQBaseItem> subItems = new ArrayList<>();
                        // Only a section -2 item whose id is not yet a key starts a group, so
                        // every group begins with its header.
                        subItems.add(baseItem);
                        currentHeader = baseItem.id;
                        map.put("" + currentHeader, subItems);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        //REORGANIZE


        int parentIndex = 0;
        // Second pass: each group becomes one FAQItem, numbered by parentIndex in map order.
        for (Map.Entry<String, ArrayList<FAQBaseItem>> entry : map.entrySet())
        {
            FAQItem item = new FAQItem();

            // Moves the header out of the list into baseItem, so only the questions remain for
            // subItems.
            if (entry.getValue().get(0).section == -2)
            {
                //transform it into the parent
                item.baseItem = entry.getValue().get(0);
                item.baseItem.groupIndex = parentIndex;
                entry.getValue().remove(0);
            }

            item.subItems = new ArrayList<>();
            item.subItems.addAll(0, entry.getValue());

            for (int i = 0; i < item.subItems.size(); i++)
            {
                // groupIndex ties each question to its header and childIndex is its position
                // within the group, counting from 0.
                item.subItems.get(i).groupIndex = parentIndex;
                item.subItems.get(i).childIndex = i;
            }

            parentIndex++;
            parentItems.add(item);

        }

        // Posted on the bus, so subscribers receive the grouped list in feed order.
        completed(new EventFAQLoad(parentItems));
    }


}
