/*
 * Extends TextView with a custom font, optional upper-casing of all text set through setTText, and
 * an optional bar drawn along its bottom edge. The attribute constructor reads these settings from
 * the TextViewCustom styleable. The other constructors skip the attributes, so they keep the
 * default font, mixed case and a hidden gray divider until the setters change them.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.TypeFaceProvider;

public class TextViewCustom extends TextView {

    private boolean shouldUseUppercase;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBottomDivider;
    private int dividerColor;

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

        // In the layout editor no attributes are applied, so font lookup and translation are
        // skipped there.
        if(!isInEditMode()) {
            int fontValue = arr.getInt(0, 0);
            // A font value of -1 keeps the inherited typeface; when the attribute is absent the
            // value is 0 and setFont(0) is applied.
            if(fontValue != -1) {
                setFont(fontValue);
            }

            // This is read before the text resource below, so text set from XML is already
            // upper-cased.
            shouldUseUppercase = arr.getBoolean(6, false);

            int textResourceId = arr.getResourceId(4, -1);
            if(textResourceId != -1) {
                setTText(textResourceId);
            }
            drawBottomDivider = arr.getBoolean(2, false);
            dividerColor = arr.getColor(3, 0);
            paint.setStyle(Paint.Style.FILL);
            arr.recycle();

            setup(context);
        }
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public TextViewCustom(Context context) {
        this(context, null, 0);
    }

    private void setup(final Context context) {
        setupPaint();
    }

    public void drawBottomDivider(boolean draw) {
        drawBottomDivider = draw;
        invalidate();
    }
    
    public void drawBottomDividerWithColor(boolean draw, int color) {
        drawBottomDivider = draw;
        paint.setColor(color);
        invalidate();
    }

    private void setupPaint() {

		// A colour of 0, whether absent or set explicitly, falls back to light gray.
		if (dividerColor == 0) {
			paint.setColor(getResources().getColor(R.color.ngp_light_gray));
		} else {
			paint.setColor(dividerColor);
		}
	}

    public void setFont(int fontValue) {
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.getFontNameForValue(getContext(), fontValue));
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (drawBottomDivider) {
        	// The bar spans the full width and the bottom ngp_divider_height pixels, drawn over
        	// the text: for a 48px-tall view and a 2px divider it covers y 46 to 48.
        	canvas.drawRect(0, this.getHeight() - getResources().getDimensionPixelSize(R.dimen.ngp_divider_height), this.getWidth(), this.getHeight(), paint);
		}
    };
    
    /**
     * Only later setTText calls are affected; text already shown keeps its case.
     */
    public void setShouldUseUppercase(boolean shouldUseUppercase) {
        this.shouldUseUppercase = shouldUseUppercase;
    }

    public void setTText(int resourceId) {
        if (shouldUseUppercase) {
            if(Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above, upper-cased text requests the lnum font feature, which
                // selects lining numerals.
                setFontFeatureSettings("lnum");
            }
            try {
                setText(TranslationManager.getTString(resourceId).toUpperCase());
            } catch (Exception error) {

            }
        } else {
            setTText(TranslationManager.getTString(resourceId));
        }
    }

    public void setTText(final CharSequence text) {
        if (shouldUseUppercase) {
            if(Build.VERSION.SDK_INT >= 21) {
                setFontFeatureSettings("lnum");
            }
            try {
                // A null text throws here and is caught, leaving the previous text in place.
                setText(text.toString().toUpperCase());
            } catch (Exception error) {

            }
        } else {
            setText(text);
        }
    }

}
