package nat.geo.play2.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner that screens show while a load is running and hide when it ends.
 */
public class RefreshProgressBar extends ProgressBar {

    public RefreshProgressBar(Context context) {
        super(context);
    }

    public RefreshProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no space and stops animating.
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
