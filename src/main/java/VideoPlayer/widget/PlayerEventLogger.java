/*
 * Turns PlayerWrapper's info and internal-error callbacks into log lines, each stamped with the
 * seconds since startSession. startSession must run first; until it does, sessionStartTimeMs is 0,
 * so the stamps show the whole elapsed realtime since boot.
 */
package VideoPlayer.widget;

import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

/**
 * Logs one playback session: its start and end, the stream's load, seeks and internal errors,
 * each with the time since the session started.
 */
public class PlayerEventLogger implements PlayerWrapper.InfoListener,
        PlayerWrapper.InternalErrorListener {

    private static final String TAG = "PlayerEventLogger";

    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0.00]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onLoadCompleted(long durationMs) {
        Log.d(TAG, "loadCompleted [" + getSessionTimeString() + ", " + durationMs + " ms]");
    }

    @Override
    public void onSeek(long fromMs, long toMs) {
        Log.d(TAG, "seek [" + getSessionTimeString() + ", " + fromMs + " -> " + toMs + " ms]");
    }

    @Override
    public void onInternalError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + "]", e);
    }

    /**
     * Divides the elapsed milliseconds by 1000f and formats them with Locale.US, so the decimal
     * separator is always a dot whatever the device language; 1534 ms gives "1.53".
     */
    private String getSessionTimeString() {
        return String.format(Locale.US, "%.2f",
                (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
