/*
 * A bar that slides into place to show a message with a retry button, and slides back out to hide.
 * It starts pushed down by one cell height. show() sets the text and animates the offset to zero;
 * hide() animates it back. The expanded flag and clickability change only when an animation ends,
 * so isExpanded() still reports the old state while a slide is running. One click listener serves
 * both the whole bar and its retry button.
 */
package nat.geo.play2.widget.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import nat.geo.play2.R;

/************************************************************************************************************
 *
 * This class is used for the alert view that shows a message with a retry button
 *
 **********************************************************************************************************/
public class AlertView extends RelativeLayout {

    /**
     * Length in milliseconds of both the show and the hide slide.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * UI
     */
    private ButtonCustom retryButton;
    private TextViewCustom alertMessageTextView;
    /**
     * Becomes true only when the show animation ends, and false only when the hide animation ends.
     */
    private boolean isExpanded;

    public AlertView(Context context) {
        this(context, null);
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_alert, this);

        // Descendants cannot take focus, so focus stays on the bar itself rather than moving to
        // the retry button.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        retryButton = (ButtonCustom) findViewById(R.id.retryButton);
        alertMessageTextView = (TextViewCustom) findViewById(R.id.alertMessageTextView);

        // The starting offset is the same dimension hide() animates back to, so the hidden resting
        // position matches the initial one.
        setTranslationY(getResources().getDimensionPixelSize(R.dimen.ngp_cell_height_m));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Passing the same listener to the button means a tap on either the bar or the button
        // reaches the caller.
        retryButton.setOnClickListener(l);
    }

    /**
     * Shows the alert view with the alert message
     */
    public void show(String alertMessage) {
        alertMessageTextView.setTText(alertMessage);

        // Both methods drive the view's single property animator and each sets its own listener,
        // so calling hide() during a show swaps in the hide listener.
        animate().
                translationY(0).
                setDuration(ANIMATION_DURATION).
                setListener(showAnimationListener);
    }

    private AnimatorListenerAdapter showAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isExpanded = true;
            setClickable(true);
            // Raises the bar above its siblings once it is fully shown.
            bringToFront();
        }
    };

    /**
     * Hides the alert view
     */
    public void hide() {
        animate().
                translationY(getResources().getDimensionPixelSize(R.dimen.ngp_cell_height_m)).
                setDuration(ANIMATION_DURATION).
                setListener(hideAnimationListener);
    }

    private AnimatorListenerAdapter hideAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // The bar stops taking clicks only once it has finished sliding out.
            setClickable(false);
            isExpanded = false;
        }
    };

    public boolean isExpanded() {
        return isExpanded;
    }
}
