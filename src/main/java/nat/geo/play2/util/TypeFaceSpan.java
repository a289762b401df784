package nat.geo.play2.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures its text in a font file from the assets, loaded through TypeFaceProvider.
 */
public class TypeFaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypeFaceSpan(Context context, String fontKey) {
        typeface = TypeFaceProvider.getTypeFace(context, fontKey);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // Subpixel positioning keeps the custom font's glyphs evenly spaced.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
