// Stand-in for FreeWheel's IConstants: the names and values of the ad service's events, keys and states.
package tv.freewheel.ad.interfaces;

public interface IConstants {

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_REQUEST_CONTENT_VIDEO_RESUME();

    String EVENT_ERROR();

    String ERROR_NO_AD_AVAILABLE();

    String ERROR_ADINSTANCE_UNAVAILABLE();

    String ERROR_INVALID_SLOT();

    String ERROR_MISSING_PARAMETER();

    String ERROR_TIMEOUT();

    String ERROR_UNKNOWN();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    int TIME_POSITION_CLASS_PREROLL();

    int TIME_POSITION_CLASS_MIDROLL();

    int TIME_POSITION_CLASS_POSTROLL();

    int TIME_POSITION_CLASS_DISPLAY();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int ACTIVITY_STATE_START();

    int ACTIVITY_STATE_RESTART();

    int ACTIVITY_STATE_RESUME();

    int ACTIVITY_STATE_PAUSE();

    int ACTIVITY_STATE_STOP();

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int PARAMETER_LEVEL_GLOBAL();
}
