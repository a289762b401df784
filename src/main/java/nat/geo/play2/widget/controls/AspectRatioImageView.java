/*
 * An ImageView that fixes one side from the other using a width-to-height ratio. It can also draw
 * a gradient shadow over its lower half, tint the image and draw an icon in the centre. Settings
 * come from styleable attributes read by index in the constructor. onSizeChanged builds the
 * gradient, centres the icon, records the new size and tells the listener the view is ready for an
 * image, then reapplies the tint. onDraw paints the image, then the shadow rectangle, then the
 * icon, so the icon sits on top.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import nat.geo.play2.R;

public class AspectRatioImageView extends ImageView {
    private float ratio;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawShadow;

    private int widthPX;
    private int heightPX;

    private int shadowColorFrom;
    private int shadowColorTo;

    private int tintColor;

    public String imageUrl;

    private Drawable centerIcon;
    private int iconWidth;
    private int iconHeight;

    private LinearGradient shadowGradient;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);

        // A ratio of 0 turns off the aspect adjustment in onMeasure.
        ratio = arr.getFloat(0, 0);
        drawShadow = arr.getBoolean(1, false);
        // With no attribute set, the shadow fades from transparent to black.
        shadowColorFrom = arr.getColor(2, getResources().getColor(android.R.color.transparent));
        shadowColorTo = arr.getColor(3, getResources().getColor(android.R.color.black));
        // A value of 0 means no tint, so no colour filter is applied.
        tintColor = arr.getColor(4, 0);
        if (tintColor != 0)
            setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        // Before layout these are normally zero; onSizeChanged overwrites them with the real size.
        widthPX = getWidth();
        heightPX = getHeight();

        // The icon is loaded only for a positive resource id, and its size attributes default to
        // 0.
        if (arr.getResourceId(5, 0) > 0) {
            centerIcon = getResources().getDrawable(arr.getResourceId(5, 0));
            iconWidth = arr.getDimensionPixelSize(6, 0);
            iconHeight = arr.getDimensionPixelSize(7, 0);
        }

        arr.recycle();
    }

    public int getWidthPX() {
        return widthPX;
    }

    public int getHeightPX() {
        return heightPX;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /**
     * super.onMeasure is not called, so the drawable's own size has no effect on the result.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get dimension of view layout
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Adjust view bounds
        if (width > 0){
            // Width takes priority. For example, width 300 with ratio 1.5 gives height ceil(300 /
            // 1.5) = 200.
            if (ratio > 0)
                height = (int) Math.ceil(width / ratio);
            else
                height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (height > 0) {
            // Used only when the width is 0. For example, height 100 with ratio 1.5 gives width
            // ceil(150.0) = 150. If both sides are 0, the result is 0 by 0.
            if (ratio > 0)
                width = (int) Math.ceil(height * ratio);
            else
                width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Set dimension with the new view bounds
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawShadow) {
            // The gradient runs vertically from the midpoint to the bottom edge, matching the
            // rectangle drawn in onDraw. CLAMP holds the end colours beyond that range.
            shadowGradient =  new LinearGradient(0,
                    getHeight() / 2,
                    0,
                    getHeight(),
                    shadowColorFrom,
                    shadowColorTo,
                    Shader.TileMode.CLAMP);
            paint.setShader(shadowGradient);
        }

        if (centerIcon != null) {
            // This centres the icon. For example, a width of 400 and an icon width of 48 give left
            // = 200 - 24 = 176.
            int left = getWidth() / 2 - iconWidth / 2;
            int top = getHeight() / 2 - iconHeight / 2;
            centerIcon.setBounds(left,
                    top,
                    left + iconWidth,
                    top + iconHeight);
        }

        // These are stored before the listener runs, so getWidthPX and getHeightPX already return
        // the new size inside the callback.
        widthPX = w;
        heightPX = h;

        // The callback fires on every size change, not just the first.
        if (listener != null)
            listener.onReadyForImageToBeLoaded(this);

        if (tintColor != 0)
            setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawShadow)
            canvas.drawRect(0, getHeight() / 2, getWidth(), getHeight(), paint);

        if (centerIcon != null)
            centerIcon.draw(canvas);
    }

    /**
     * Interaction with parent
     */
    public AspectRatioImageViewInterface listener;

    /**
     * Lets the parent wait until the view has a size before loading an image into it.
     */
    public interface AspectRatioImageViewInterface {
        void onReadyForImageToBeLoaded(AspectRatioImageView view);
    }
}
