package VideoPlayer.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one ExoPlayer for the Player widget. Every listener call comes on the main thread. While
 * the engine plays, the position is reported in seconds once a second, and once more when the
 * video ends; positions and durations read from here are in milliseconds.
 */
public class PlayerWrapper implements ExoPlayer.Listener {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onPositionUpdate(long displayPosition);
    }

    /**
     * Playback details that only get logged.
     */
    public interface InfoListener {
        void onLoadCompleted(long durationMs);

        void onSeek(long fromMs, long toMs);
    }

    public interface InternalErrorListener {
        void onInternalError(Exception e);
    }

    private static final int POSITION_UPDATE_INTERVAL_MS = 1000;

    private final HlsRendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final BandwidthMeter bandwidthMeter = new BandwidthMeter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private boolean loadCompleted;
    private int seekBarMax = -1;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            // The engine may have ended just before this tick; the end is reported on its own.
            if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
                reportPosition();
                mainHandler.postDelayed(this, POSITION_UPDATE_INTERVAL_MS);
            }
        }
    };

    public PlayerWrapper(HlsRendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = new ExoPlayer();
        player.addListener(this);
        playerControl = new PlayerControl();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void prepare() {
        rendererBuilder.buildRenderers(player);
    }

    /**
     * The engine renders no pictures, so it needs no surface.
     */
    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void seekTo(long positionMs) {
        if (infoListener != null) {
            infoListener.onSeek(player.getCurrentPosition(), positionMs);
        }
        player.seekTo(positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        player.release();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    public ExoPlayer getExoPlayer() {
        return player;
    }

    /**
     * Sets the seek bar's maximum to the duration in whole seconds, the first time and whenever
     * the duration changes, so a resume or a seek does not put the bar back to 0.
     */
    public void startedPlaying(PlayerSeekBarControls seekBar) {
        int max = (int) (player.getDuration() / 1000);
        if (max != seekBarMax) {
            seekBarMax = max;
            seekBar.setMax(max);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        mainHandler.removeCallbacks(positionUpdate);
        if (playbackState == ExoPlayer.STATE_READY) {
            if (!loadCompleted && infoListener != null) {
                infoListener.onLoadCompleted(player.getDuration());
            }
            loadCompleted = true;
            if (playWhenReady) {
                positionUpdate.run();
            }
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            reportPosition();
        }
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        mainHandler.removeCallbacks(positionUpdate);
        if (internalErrorListener != null) {
            internalErrorListener.onInternalError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void reportPosition() {
        long position = player.getCurrentPosition() / 1000;
        for (Listener listener : listeners) {
            listener.onPositionUpdate(position);
        }
    }

    /**
     * Play and pause for the controls; playing means the engine plays whenever it is ready.
     */
    public class PlayerControl {
        public boolean isPlaying() {
            return player.getPlayWhenReady();
        }

        public void start() {
            player.setPlayWhenReady(true);
        }

        public void pause() {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * The engine downloads no media, so there is never a bitrate estimate.
     */
    public static class BandwidthMeter {
        public static final long NO_ESTIMATE = -1;

        public long getBitrateEstimate() {
            return NO_ESTIMATE;
        }
    }
}
