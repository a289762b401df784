// Stand-in for Akamai media analytics' AnalyticsPlugin: takes and logs the data and playback events the player reports.
package com.akamai.android.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Play, pause and play end are logged with the stream position and length that the session's
 * callbacks give.
 */
public class AnalyticsPlugin {

    private static final String TAG = "AkamaiAnalytics";

    private final String configUrl;
    private PluginCallBacks callBacks;

    /**
     * The configuration URL only goes into log lines; this stub loads nothing from it and sends no
     * data, where the real plugin reports sessions to the analytics service.
     */
    public AnalyticsPlugin(Context context, String configUrl) {
        this.configUrl = configUrl;
        Log.d(TAG, "plugin, configuration " + configUrl);
    }

    public static void setViewerId(String viewerId) {
        Log.d(TAG, "viewer " + viewerId);
    }

    public static void handleApplicationClose() {
        Log.d(TAG, "application close");
    }

    public void setData(String name, String value) {
        Log.d(TAG, "data " + name + "=" + value);
    }

    public void handleSessionInit(PluginCallBacks callBacks, boolean isInitBuffering) {
        this.callBacks = callBacks;
        Log.d(TAG, "session init (" + configUrl + "), initial buffering " + isInitBuffering);
    }

    public void handleError(String errorCode) {
        Log.d(TAG, "error " + errorCode);
    }

    public void handlePlayEnd(String endReasonCode) {
        Log.d(TAG, "play end " + endReasonCode + streamPosition());
    }

    public void handleBufferStart() {
        Log.d(TAG, "buffer start");
    }

    public void handleBufferEnd() {
        Log.d(TAG, "buffer end");
    }

    public void handlePlay() {
        Log.d(TAG, "play" + streamPosition());
    }

    public void handleSeekStart(float position) {
        Log.d(TAG, "seek start at " + position);
    }

    public void handleSeekEnd(float position) {
        Log.d(TAG, "seek end at " + position);
    }

    public void handleResume(boolean isUserAction) {
        Log.d(TAG, "resume, by the user " + isUserAction);
    }

    public void handlePause() {
        Log.d(TAG, "pause" + streamPosition());
    }

    public void handleEnterBackground() {
        Log.d(TAG, "enter background");
    }

    private String streamPosition() {
        if (callBacks == null) {
            return "";
        }
        return " at " + callBacks.streamHeadPosition() + " of " + callBacks.streamLength();
    }
}
