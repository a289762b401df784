/*
 * Applies player events, posted as message codes, to the Player's views and saved state. It holds
 * the Player only through a weak reference, so a pending message never keeps it alive. Messages
 * that arrive after the Player is collected are dropped. Each code updates the spinner, the
 * controls, the seek bar or the saved position, using Player fields such as player and
 * playerSeekbar that must already be set up.
 */
package VideoPlayer.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import nat.geo.play2.R;

public class PlayerHandler extends Handler {
    public final WeakReference<Player> mClipView;

    public PlayerHandler(Player clipView) {
        mClipView = new WeakReference<>(clipView);
    }


    @Override
    public void handleMessage(Message msg) {
        Player clipView = mClipView.get();
        if (clipView != null) {
            switch (msg.what) {
                case 0:
                    // videoCompleted sets the completion flag on both the player and its seek bar,
                    // so the seek bar's own end check does not report completion again.
                    if (!clipView.completeAlreadyCalled) {
                        clipView.videoCompleted();
                    }
                    break;
                case 1:
                    Log.e("_ADS_DEBUG", "handleMessage  1 clipView.canReceiveMessages " + clipView.canReceiveMessages);
                    // If the Player no longer accepts messages, playback stops and the view setup
                    // below is skipped.
                    if (!clipView.canReceiveMessages) {
                        clipView.stopPlaying();
                        return;
                    }
                    clipView.videoFrame.setAlpha(1f);
                    long duration = clipView.player.getDuration();
                    Log.e("_ADS_DEBUG", "Video Duration " + " " + duration + " ms");
                    // Duration is in milliseconds and the seek bar counts seconds, so 125000 ms
                    // gives a maximum of 125. A duration of 0 switches the seek bar to its live
                    // layout.
                    clipView.playerSeekbar.setMax((int) duration / 1000);
                    clipView.progressBar.setVisibility(View.GONE);
                    clipView.playButton.setImageResource(R.drawable.ic_player_pause_white);

                    // Touch handling on the video frame is attached only once this message has
                    // been handled.
                    clipView.videoFrame.setOnTouchListener(clipView.touchListener);
                    break;
                case 2:
                    // Pauses playback, clears the stored video URL and hides the video player.
                    clipView.player.getPlayerControl().pause();
                    clipView.videoPlayerState.videoUrl = null;
                    clipView.progressBar.setVisibility(View.GONE);
                    clipView.showVideoPlayer(false);
                    break;
                case 3:
                    clipView.progressBar.setVisibility(View.VISIBLE);
                    clipView.showPlayerControls(false);
                    break;
                case 4:
                    clipView.progressBar.setVisibility(View.GONE);
                    clipView.showPlayerControls(true);
                    break;
                case 5:
                    // Converts the position to whole seconds (65432 ms becomes 65) and stores it
                    // on the seek bar and in the saved state.
                    int moveTo = (int) clipView.player.getCurrentPosition() / 1000;
                    clipView.playerSeekbar.setProgress(moveTo);
                    clipView.videoPlayerState.position = moveTo;
                    break;
                case 6:
                    // While the user holds the seek bar, hiding is postponed by reposting this
                    // message 10 seconds later. This repeats until the touch ends.
                    if (clipView.playerSeekbar.isTouching()) {
                        clipView.mHandler.sendEmptyMessageDelayed(6, 10000);
                    } else {
                        clipView.showPlayerControls(false);
                    }
                    break;
                case 7:
                    if (clipView.getPlayerState().state == 2) {
                        clipView.showPlayerControls(false);
                    }
                    break;
            }

            super.handleMessage(msg);
        }

    }
}
