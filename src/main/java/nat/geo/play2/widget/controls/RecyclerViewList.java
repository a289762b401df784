/*
 * Configures itself from XML as a linear list with gaps between items. The constructor reads
 * spacing, orientation and reverse order from styled attributes. setup then installs a
 * LinearLayoutManager and a SpacingItemDecoration with the same orientation, so the gaps fall
 * along the scroll axis.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import nat.geo.play2.R;

public class RecyclerViewList extends RecyclerView {

    private int spacing;
    private int layoutOrientation;
    private boolean reverseLayout;
    
    public RecyclerViewList(Context context) {
        this(context, null);
    }

    public RecyclerViewList(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arrItemDecoration = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewSpacingItemDecoration);
        int verticalSpacing = (int) arrItemDecoration.getDimension(1, 0);
        int horizontalSpacing = (int) arrItemDecoration.getDimension(0, 0);
        // Only one gap is used, the larger of the two spacings: vertical 8 and horizontal 12 gives
        // 12, and equal values keep the vertical one.
        spacing = horizontalSpacing <= verticalSpacing ? verticalSpacing : horizontalSpacing;
        arrItemDecoration.recycle();

        TypedArray arrLayout = context.obtainStyledAttributes(attrs, R.styleable.LayoutManagerCustom);
        // Without an orientation attribute the list scrolls horizontally.
        layoutOrientation = arrLayout.getInt(0, LinearLayoutManager.HORIZONTAL);
        reverseLayout = arrLayout.getBoolean(1, false);
        arrLayout.recycle();

        setup();
    }

    private void setup() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), layoutOrientation, reverseLayout);
        setLayoutManager(layoutManager);
        addItemDecoration(new SpacingItemDecoration(spacing, layoutOrientation));
    }

    /**
     * Offsets go only on the leading edge of every item after the first, so items have gaps
     * between them but none before the first or after the last.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int orientation;

        public SpacingItemDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Add spacing before every child except the first
            if(parent.getChildPosition(view) != 0) {
                if(orientation == LinearLayoutManager.VERTICAL) {
                    outRect.top = spacing;
                } else {
                    outRect.left = spacing;
                }
            }
        }
    }
}
