/*
 * A CheckedTextView with the same font, translated text and uppercase handling as the custom
 * button. The two-argument constructor reads the TextViewCustom attributes by index. The
 * three-argument constructor only calls the superclass, and the one-argument constructor goes
 * through it, so views built those ways get no font or text from attributes. In the layout editor,
 * attribute handling stops before any font or text is applied.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.TypeFaceProvider;

public class CheckedTextViewCustom extends CheckedTextView {

    private boolean shouldUseUppercase = false;

    public CheckedTextViewCustom(Context context) {
        this(context, null, 0);
    }

    public CheckedTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

        // When the editor renders a preview, the method returns before touching the font provider
        // or translations.
        if (isInEditMode())
            return;

        int fontValue = arr.getInt(0, 0);
        if(fontValue != -1)
            setFont(fontValue);

        // Read before the text resource so that the first setTText call respects it.
        shouldUseUppercase = arr.getBoolean(6, false);

        // -1 signals that no translated text was given.
        int tText = arr.getResourceId(4, -1);
        if (tText != -1) {
            setTText(tText);
        }

        arr.recycle();
    }

    public CheckedTextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFont(int fontValue) {
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(),
                TypeFaceProvider.getFontNameForValue(getContext(), fontValue));

        setTypeface(typeface);
    }

    public void setTText(int resourceId) {
        if (shouldUseUppercase) {
            // Lining numerals, available only from API 21.
            if (Build.VERSION.SDK_INT >= 21)
                setFontFeatureSettings("lnum");

            try {
                // If the translation or uppercasing throws, the previous text stays.
                setText(TranslationManager.getTString(resourceId).toUpperCase());
            } catch (Exception e) {
            }
        } else
            setTText(TranslationManager.getTString(resourceId));
    }

    public void setTText(CharSequence text) {
        if (shouldUseUppercase) {
            if (Build.VERSION.SDK_INT >= 21)
                setFontFeatureSettings("lnum");

            try {
                setText(text.toString().toUpperCase());
            } catch (Exception e) {
            }
        } else
            setText(text);
    }
}
