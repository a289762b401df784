// Stand-in for Akamai media analytics' PluginCallBacks: what the plugin asks the player about its stream.
package com.akamai.android.analytics;

public interface PluginCallBacks {

    float streamHeadPosition();

    float streamLength();

    float getFps();

    String streamURL();

    boolean isLive();

    String videoSize();

    String viewSize();

    long bytesLoaded();

    String serverIP();

    float playBackRate();

    int droppedFrames();

    boolean isPlaying();
}
