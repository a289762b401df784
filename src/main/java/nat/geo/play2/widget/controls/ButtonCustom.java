/*
 * A Button that takes its typeface and translated text from the TextViewCustom attributes, and can
 * show that text in upper case. The constructor reads the uppercase flag before the text resource,
 * so the initial text already respects the flag. A later change to the flag affects only later
 * setTText calls, not the text already shown. Both setTText overloads share the same uppercase
 * path.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.TypeFaceProvider;

public class ButtonCustom extends Button {

    private boolean shouldUseUppercase = false;

    public ButtonCustom(Context context) {
        this(context, null);
    }

    public ButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

        // The default of 0 means a font is always applied unless the attribute is explicitly -1.
        int fontValue = arr.getInt(0, 0);
        if(fontValue != -1)
            setFont(fontValue);

        shouldUseUppercase = arr.getBoolean(6, false);

        // -1 means no text attribute, and the text is left untouched.
        int tText = arr.getResourceId(4, -1);
        if (tText != -1) {
            setTText(tText);
        }

        arr.recycle();
    }

    public void setShouldUseUppercase(boolean shouldUseUppercase) {
        this.shouldUseUppercase = shouldUseUppercase;
    }

    public void setFont(int fontValue) {
        // The numeric value is first mapped to a font name, and that name is then resolved to a
        // Typeface.
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(),
                TypeFaceProvider.getFontNameForValue(getContext(), fontValue));

        setTypeface(typeface);
    }

    public void setTText(int resourceId) {
        if (shouldUseUppercase) {
            // setFontFeatureSettings exists only from API 21. "lnum" asks the font for lining
            // numerals alongside the capital letters.
            if (Build.VERSION.SDK_INT >= 21)
                setFontFeatureSettings("lnum");

            try {
                // toUpperCase() uses the default locale. If anything here throws, the button keeps
                // its previous text.
                setText(TranslationManager.getTString(resourceId).toUpperCase());
            } catch (Exception e) {
            }
        } else
            setText(TranslationManager.getTString(resourceId));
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
