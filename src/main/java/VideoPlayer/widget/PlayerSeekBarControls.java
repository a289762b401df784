/*
 * Wraps a SeekBar and two time labels into a seek control that counts whole seconds. The owner
 * sets the length with setMax and pushes playback ticks with setProgress. The user's drags go out
 * through startSeek and seek on the listener. setProgress also raises one videoCompleted when
 * progress reaches the maximum and one closeToEnd within 30 seconds of it; each re-arms once
 * progress moves away.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.VideoSeekInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;

public class PlayerSeekBarControls extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private boolean liveStream;
    /**
     * Time of the last drag release, used to ignore playback ticks for TIME_TO_CHANGE milliseconds
     * afterwards.
     */
    private long lastChangePosRequest = 0;
    private VideoSeekInterface listener;
    private static final int TIME_TO_CHANGE = 2000;
    private boolean closeToEndEventLaunched = false;
    private TextView totalTimeTextView;
    private TextView currentTimeTextView;

    public PlayerSeekBarControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_video_seek_bar, this);
        seekBar = (SeekBar) findViewById(R.id.seekBarCtrl);
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        totalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);
    }

    public void setSeekListener(VideoSeekInterface listener) {
        this.listener = listener;
    }

    public boolean isTouching() {
        return seekBar.isPressed();
    }


    public void disableSeekBar() {
        seekBar.setEnabled(false);
        seekBar.setVisibility(GONE);
    }

    public void setMax(int max) {
        // A maximum of 0 means a live stream. The bar is pinned full at 100, the total label shows
        // live text, the current time is hidden, and setProgress then ignores ticks.
        if (max == 0) {
            liveStream = true;
            seekBar.setMax(100);
            seekBar.setProgress(100);
            totalTimeTextView.setText(TranslationManager.getTString(R.string.video_live_feed));
            currentTimeTextView.setVisibility(INVISIBLE);
        } else {
            liveStream = false;
            seekBar.setMax(max);
            seekBar.setProgress(0);
            seekBar.setEnabled(true);
            totalTimeTextView.setText(getStringFromSeconds(max));
            currentTimeTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Formats as minutes and seconds without an hours field: 125 becomes "02:05" and 3725 becomes
     * "62:05".
     */
    private String getStringFromSeconds(int sg) {
        int minutes = sg / 60;
        int seconds = sg % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }


    public void setProgress(int progress) {
        if (!liveStream) {
            // Skips ticks while the thumb is pressed or within 2000 ms of a release, so an old
            // position does not jump the thumb back before the seek takes effect.
            if (!isTouching() && (System.currentTimeMillis() - lastChangePosRequest) > TIME_TO_CHANGE) {
                // Values above the maximum are dropped without moving the bar.
                if (progress <= seekBar.getMax()) {
                    seekBar.setProgress(progress);
                    currentTimeTextView.setText(getStringFromSeconds(progress));
                    if (progress == seekBar.getMax() && !completeAlreadyCalled) {
                        listener.videoCompleted();
                        completeAlreadyCalled = true;
                    } else if (progress != seekBar.getMax()) {
                        completeAlreadyCalled = false;
                    }
                }
            }
            // Checked on every non-live tick, including skipped ones. With a maximum of 600,
            // progress 571 counts as near the end and 570 does not.
            boolean reachingEnd = seekBar.getMax() - 30 < progress;
            if (reachingEnd && listener != null && !closeToEndEventLaunched) {
                listener.closeToEnd();
                closeToEndEventLaunched = true;
            } else if (!reachingEnd) {
                closeToEndEventLaunched = false;
            }
        }
    }

    /**
     * Public so the owning player can set it and prevent a second completion report.
     */
    public boolean completeAlreadyCalled = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Reports the position in seconds at which the drag began.
        int position = seekBar.getProgress();
        if (listener != null)
            listener.startSeek(position);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Recording the release time before seeking makes the next playback ticks wait until the
        // player catches up with the new position.
        lastChangePosRequest = System.currentTimeMillis();
        int position = seekBar.getProgress();
        if (listener != null)
            listener.seek(position);
        currentTimeTextView.setText(getStringFromSeconds(position));
    }


}
