/*
 * An EditText that applies a custom font, translated text and a translated hint from the
 * TextViewCustom attributes. Optionally it acts on focus: when it gains focus it hides the cursor
 * and fires its own click listener, if one is set. The clickOnFocus flag is read from attributes
 * before setup() runs, because setup() installs the focus listener only when the flag is true. In
 * the layout editor, the constructor returns before any of this.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.TypeFaceProvider;

public class EditTextCustom extends EditText {

    private boolean clickOnFocus = false;

    public EditTextCustom(Context context) {
        this(context, null);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle keeps the standard edit-text styling when no style is
        // given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

        // Returns before font lookup and translation, so the editor preview shows only plain
        // attributes.
        if (isInEditMode())
            return;

        int fontValue = arr.getInt(0, 0);
        if(fontValue != -1)
            setFont(fontValue);

        int tText = arr.getResourceId(4, -1);
        if (tText != -1) {
            setTText(tText);
        }

        // -1 means no hint attribute was given.
        int tHint = arr.getResourceId(5, -1);
        if (tHint != -1) {
            setTHint(tHint);
        }

        clickOnFocus = arr.getBoolean(7,false);

        arr.recycle();

        // Must come after clickOnFocus is read, since setup() checks the flag only once.
        setup(context);
    }

    private void setup(Context context) {
        if (clickOnFocus) {
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Once the field has focus, the cursor is hidden and a set click listener
                        // runs as if the field had been tapped.
                        setCursorVisible(false);
                        if (hasOnClickListeners()) {
                            callOnClick();
                        }
                    }

                    // This background is set on every focus change, whether focus is gained or
                    // lost.
                    setBackgroundResource(R.drawable.d_gray_input);
                }
            });
        }
    }

    public void setFont(int fontValue) {
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(),
                TypeFaceProvider.getFontNameForValue(getContext(), fontValue));

        setTypeface(typeface);
    }

    public void setTText(int resourceId) {
        setText(TranslationManager.getTString(resourceId));
    }

    public void setTText(CharSequence text) {
        setText(text);
    }

    /**
     * Both hint setters are final and cannot be overridden by subclasses.
     */
    public final void setTHint(int resourceId) {
        setHint(TranslationManager.getTString(resourceId));
    }

    public final void setTHint(CharSequence hint) {
        setHint(hint);
    }
}
