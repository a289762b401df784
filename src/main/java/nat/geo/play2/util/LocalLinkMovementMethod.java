/*
 * Handles touches on a TextView's text so that lifting a finger over a clickable span calls the
 * listener instead of the span. Without setListener, a tap on a link does nothing; a null type
 * falls through to onPrivacyClick.
 */
package nat.geo.play2.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import nat.geo.play2.interfaces.OnLinkClickInterface;

/**
 * Keeps a tapped link inside the app: instead of opening the link's URL, it tells the listener,
 * onTermsClick for the WEBVIEW_TERMS type and onPrivacyClick for any other.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

    private AppConstants.ContentType type;
    private OnLinkClickInterface listener;

    public void setType(AppConstants.ContentType type) {
        this.type = type;
    }

    public void setListener(OnLinkClickInterface listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger's release picks a link; down and move events get the default handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        // Converts the touch from view coordinates to layout coordinates by taking off the padding
        // and adding the scroll, then finds the character offset under it.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }

        // Returning true without calling super keeps the span's own click from running, and the
        // tap is consumed even when no listener is set.
        if (listener != null) {
            if (type == AppConstants.ContentType.WEBVIEW_TERMS) {
                listener.onTermsClick();
            } else {
                listener.onPrivacyClick();
            }
        }
        return true;
    }
}
