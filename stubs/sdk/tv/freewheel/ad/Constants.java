// Stand-in for FreeWheel's constants object (IConstants): distinct names and values for events, keys and states.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

class Constants implements IConstants {

    @Override
    public String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    @Override
    public String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    @Override
    public String EVENT_AD_IMPRESSION() {
        return "adImpression";
    }

    @Override
    public String EVENT_REQUEST_CONTENT_VIDEO_RESUME() {
        return "requestContentVideoResume";
    }

    @Override
    public String EVENT_ERROR() {
        return "error";
    }

    @Override
    public String ERROR_NO_AD_AVAILABLE() {
        return "errorNoAdAvailable";
    }

    @Override
    public String ERROR_ADINSTANCE_UNAVAILABLE() {
        return "errorAdInstanceUnavailable";
    }

    @Override
    public String ERROR_INVALID_SLOT() {
        return "errorInvalidSlot";
    }

    @Override
    public String ERROR_MISSING_PARAMETER() {
        return "errorMissingParameter";
    }

    @Override
    public String ERROR_TIMEOUT() {
        return "errorTimeout";
    }

    @Override
    public String ERROR_UNKNOWN() {
        return "errorUnknown";
    }

    @Override
    public String INFO_KEY_SUCCESS() {
        return "success";
    }

    @Override
    public String INFO_KEY_CUSTOM_ID() {
        return "customId";
    }

    @Override
    public int TIME_POSITION_CLASS_PREROLL() {
        return 1;
    }

    @Override
    public int TIME_POSITION_CLASS_MIDROLL() {
        return 2;
    }

    @Override
    public int TIME_POSITION_CLASS_POSTROLL() {
        return 3;
    }

    @Override
    public int TIME_POSITION_CLASS_DISPLAY() {
        return 4;
    }

    @Override
    public int VIDEO_STATE_PLAYING() {
        return 1;
    }

    @Override
    public int VIDEO_STATE_PAUSED() {
        return 2;
    }

    @Override
    public int ACTIVITY_STATE_START() {
        return 1;
    }

    @Override
    public int ACTIVITY_STATE_RESTART() {
        return 2;
    }

    @Override
    public int ACTIVITY_STATE_RESUME() {
        return 3;
    }

    @Override
    public int ACTIVITY_STATE_PAUSE() {
        return 4;
    }

    @Override
    public int ACTIVITY_STATE_STOP() {
        return 5;
    }

    @Override
    public int ID_TYPE_CUSTOM() {
        return 1;
    }

    @Override
    public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() {
        return 1;
    }

    @Override
    public int VIDEO_ASSET_DURATION_TYPE_EXACT() {
        return 1;
    }

    @Override
    public int PARAMETER_LEVEL_GLOBAL() {
        return 1;
    }
}
