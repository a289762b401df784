/*
 * Configures itself from XML as a vertical grid: the constructor reads the span count and reverse
 * order from the LayoutManagerCustom attributes and installs a GridLayoutManager built from them.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import nat.geo.play2.R;

public class RecyclerViewGrid extends RecyclerView {

    private static final int DEFAULT_SPAN_COUNT = 1;
    private int spanCount;
    private int layoutOrientation;
    private boolean reverseLayout;
    private int verticalSpacing;
    private int horizontalSpacing;

    public RecyclerViewGrid(Context context) {
        this(context, null);
    }

    public RecyclerViewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arrItemDecoration = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewSpacingItemDecoration);
        // Index 1 of the spacing styleable is read as vertical spacing and index 0 as horizontal;
        // both default to 0.
        verticalSpacing = (int) arrItemDecoration.getDimension(1, 0);
        horizontalSpacing = (int) arrItemDecoration.getDimension(0, 0);
        arrItemDecoration.recycle();
        
        TypedArray arrLayout = context.obtainStyledAttributes(attrs, R.styleable.LayoutManagerCustom);
        // Orientation is fixed to vertical, and no orientation attribute is read.
        layoutOrientation = GridLayoutManager.VERTICAL;
        // Without a span count attribute the grid has one column and lays items out like a
        // vertical list.
        spanCount = arrLayout.getInt(2, DEFAULT_SPAN_COUNT);
        reverseLayout = arrLayout.getBoolean(1, false);
        arrLayout.recycle();
        
        setup();
    }

    private void setup() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, layoutOrientation, reverseLayout);
        setLayoutManager(layoutManager);
    }
}
