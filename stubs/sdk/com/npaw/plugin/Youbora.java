// Stand-in for the Youbora SDK's Youbora: keeps the account and user it is given and logs each viewing session's player events.
package com.npaw.plugin;

import android.content.Context;

import com.google.android.exoplayer.ExoPlayer;
import com.npaw.plugin.utils.YouboraLog;

import java.util.Map;

public class Youbora {

    private static boolean created;
    private static boolean enabled;
    private static String accountCode;
    private static String user;

    public static void init(String accountCode, String user, Context context) {
        init(accountCode, user, context, null, true, false);
    }

    public static void init(String accountCode, String user, Context context,
                            Map<String, Object> options, boolean enabled, boolean httpSecure) {
        Youbora.accountCode = accountCode;
        Youbora.user = user;
        Youbora.enabled = enabled;
        created = true;
        YouboraLog.debug("init account=" + accountCode + ", user=" + user + ", enabled=" + enabled
                + ", options=" + options + ", httpSecure=" + httpSecure);
    }

    public static boolean isCreated() {
        return created;
    }

    /**
     * Logs the session's metadata and then every state, size and error the player reports, until
     * the player is released. Nothing is logged while Youbora is disabled.
     */
    public static void createSession(ExoPlayer player, YouboraMetadata metadata) {
        if (!enabled) {
            return;
        }
        final String session = accountCode + "/" + user;
        YouboraLog.debug("session " + session + ": " + metadata);
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                YouboraLog.debug("session " + session + ": state " + playbackState
                        + (playWhenReady ? ", playing" : ", paused"));
            }

            @Override
            public void onPlayerError(Exception e) {
                YouboraLog.error("session " + session + ": error " + e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                YouboraLog.debug("session " + session + ": video " + width + "x" + height);
            }
        });
    }
}
