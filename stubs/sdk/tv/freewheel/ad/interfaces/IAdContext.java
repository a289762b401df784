// Stand-in for FreeWheel's IAdContext: one ad request (what is shown, where) and the slots it returns.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

public interface IAdContext {

    IConstants getConstants();

    void setProfile(String profile, String globalProfile, String serverProfile,
                    String clientProfile);

    void setActivity(Activity activity);

    Activity getActivity();

    void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String id, double duration, String location, int autoPlayType,
                       int videoPlayRandom, int networkId, int idType, int fallbackId,
                       int durationType);

    void addKeyValue(String key, String value);

    void setParameter(String name, String value, int level);

    void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height,
                                       String slotProfile, boolean acceptCompanion,
                                       String initialAdOption, String acceptContentType);

    void setActivityState(int activityState);

    void setVideoState(int videoState);

    void registerVideoDisplayBase(FrameLayout displayBase);

    void addEventListener(String eventName, IEventListener listener);

    /**
     * The answer comes later as the EVENT_REQUEST_COMPLETE event.
     */
    void submitRequest(double timeoutSeconds);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void dispose();
}
