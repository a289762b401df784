package VideoPlayer.widget;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Builds the playback of one HLS stream: the engine is prepared with the stream's URL.
 */
public class HlsRendererBuilder {

    private static final String TAG = "HlsRendererBuilder";

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    public void buildRenderers(ExoPlayer player) {
        Log.d(TAG, "Preparing " + url + " for " + userAgent);
        player.prepare(url);
    }
}
