// Stand-in for ExoPlayer 1.x's ExoPlayer: a playback engine whose position moves on with wall-clock time.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads no media: every stream it is given lasts STREAM_DURATION_MS and has a 1280x720 picture.
 * prepare and each seek buffer for BUFFERING_MS, then the engine is ready; while it is ready and
 * playWhenReady is set the position moves on with SystemClock.elapsedRealtime, and the engine
 * ends at the duration. Listeners are called on the main looper, after the call that caused them.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long STREAM_DURATION_MS = 60000;
    private static final long BUFFERING_MS = 500;
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /**
     * The position at positionTimeMs (elapsed real time); it moves on from there only while
     * playing.
     */
    private long positionMs;
    private long positionTimeMs;

    private final Runnable bufferingDone = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_PREPARING) {
                for (Listener listener : listeners) {
                    listener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT);
                }
            }
            positionTimeMs = SystemClock.elapsedRealtime();
            if (positionMs >= durationMs) {
                end();
            } else {
                setState(STATE_READY);
                scheduleEnd();
            }
        }
    };

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            end();
        }
    };

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the stream at uri and starts buffering from the current position; an empty uri gives
     * an error and leaves the engine idle.
     */
    public void prepare(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(new IOException("No stream at \"" + uri + "\""));
                    }
                }
            });
            return;
        }
        durationMs = STREAM_DURATION_MS;
        positionMs = Math.min(positionMs, durationMs);
        setState(STATE_PREPARING);
        handler.postDelayed(bufferingDone, BUFFERING_MS);
    }

    /**
     * Before prepare this only sets the start position. Afterwards the engine buffers at the new
     * position and is ready (or ended, at the duration) again BUFFERING_MS later.
     */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        positionTimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING
                || playbackState == STATE_ENDED) {
            handler.removeCallbacks(endReached);
            handler.removeCallbacks(bufferingDone);
            setState(STATE_BUFFERING);
            handler.postDelayed(bufferingDone, BUFFERING_MS);
        }
    }

    /**
     * false pauses: the position stops where it is. The listeners hear of every change.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        handler.removeCallbacks(endReached);
        scheduleEnd();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return Math.min(durationMs,
                    positionMs + SystemClock.elapsedRealtime() - positionTimeMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Stops everything: no more position changes and no more listener calls.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        positionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
    }

    private void scheduleEnd() {
        if (playbackState == STATE_READY && playWhenReady) {
            handler.postDelayed(endReached, durationMs - positionMs);
        }
    }

    private void end() {
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int playbackState) {
        this.playbackState = playbackState;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
