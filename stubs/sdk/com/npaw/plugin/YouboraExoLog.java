// Stand-in for the Youbora SDK's YouboraExoLog: the log of its ExoPlayer plugin (the same log as YouboraLog).
package com.npaw.plugin;

import com.npaw.plugin.utils.YouboraLog;

public class YouboraExoLog extends YouboraLog {
}
