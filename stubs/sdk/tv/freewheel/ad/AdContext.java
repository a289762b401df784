// Stand-in for FreeWheel's ad context (IAdContext): gathers one ad request, logs it and answers it asynchronously with no ad slots.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * The stand-in serves no ads: a submitted request completes successfully, on the main looper
 * after submitRequest returns, and every time position class then has an empty slot list.
 */
class AdContext implements IAdContext {

    private static final String TAG = "FreeWheel";

    private final AdManager adManager;
    private final IConstants constants = new Constants();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Map<String, String> keyValues = new LinkedHashMap<>();
    private final List<String> nonTemporalSlots = new ArrayList<>();
    private Activity activity;
    private String profile;
    private String siteSection;
    private String videoAsset;

    AdContext(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void setProfile(String profile, String globalProfile, String serverProfile,
                           String clientProfile) {
        this.profile = profile;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setSiteSection(String id, int pageViewRandom, int networkId, int idType,
                               int fallbackId) {
        siteSection = id + " (page view " + pageViewRandom + ")";
    }

    @Override
    public void setVideoAsset(String id, double duration, String location, int autoPlayType,
                              int videoPlayRandom, int networkId, int idType, int fallbackId,
                              int durationType) {
        videoAsset = id + " (" + duration + " s)";
    }

    @Override
    public void addKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    /**
     * Only logs the name and value, and the level is ignored. FreeWheel's context keeps the
     * parameter at that level for the ad request, while this stub's request never sees it.
     */
    @Override
    public void setParameter(String name, String value, int level) {
        Log.d(TAG, "parameter " + name + "=" + value);
    }

    /**
     * Keeps only the custom id, for the request log. The size, slot profile, companion and
     * content-type options are ignored, whereas FreeWheel's context asks the ad server for a
     * display slot with them.
     */
    @Override
    public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width,
                                              int height, String slotProfile,
                                              boolean acceptCompanion, String initialAdOption,
                                              String acceptContentType) {
        nonTemporalSlots.add(customId);
    }

    @Override
    public void setActivityState(int activityState) {
        Log.d(TAG, "activity state " + activityState);
    }

    @Override
    public void setVideoState(int videoState) {
        Log.d(TAG, "video state " + videoState);
    }

    /**
     * Only logs the layout. FreeWheel's context draws its video ads inside this base.
     */
    @Override
    public void registerVideoDisplayBase(FrameLayout displayBase) {
        Log.d(TAG, "video display base " + displayBase);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        List<IEventListener> forName = listeners.get(eventName);
        if (forName == null) {
            forName = new ArrayList<>();
            listeners.put(eventName, forName);
        }
        forName.add(listener);
    }

    @Override
    public void submitRequest(double timeoutSeconds) {
        Log.d(TAG, "request to " + adManager.server + ", network " + adManager.networkId
                + ", profile " + profile + ", site section " + siteSection + ", video asset "
                + videoAsset + ", key-values " + keyValues + ", non-temporal slots "
                + nonTemporalSlots + ", timeout " + timeoutSeconds + " s");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                data.put(constants.INFO_KEY_SUCCESS(), "true");
                dispatch(constants.EVENT_REQUEST_COMPLETE(), data);
            }
        });
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        return new ArrayList<>();
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    /**
     * No events come after this, not even a pending request completion.
     */
    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void dispatch(String type, Map<String, Object> data) {
        List<IEventListener> forType = listeners.get(type);
        if (forType == null) {
            return;
        }
        IEvent event = new Event(type, data);
        for (IEventListener listener : new ArrayList<>(forType)) {
            listener.run(event);
        }
    }

    private static class Event implements IEvent {
        private final String type;
        private final Map<String, Object> data;

        Event(String type, Map<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    }
}
