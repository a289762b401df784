/*
 * Text helpers: wrap a whole title in a TypeFaceSpan, and append upper-cased text to a
 * TextViewCustom with lining numerals where the platform supports them.
 */
package nat.geo.play2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import nat.geo.play2.widget.controls.TextViewCustom;

public class TextFormatUtils {

    public static SpannableStringBuilder getSpannableTitle(Context context, CharSequence title, String fontKey) {
        SpannableStringBuilder sBuilder = SpannableStringBuilder.valueOf(title);
        // EXCLUSIVE_EXCLUSIVE covers the whole current text, so text inserted later at either edge
        // does not get the font.
        sBuilder.setSpan(new TypeFaceSpan(context, fontKey), 0, sBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sBuilder;
    }

    @SuppressLint("NewApi")
    public static void forceCasingAppend(final String toAppend, final TextViewCustom controller) {
        // setFontFeatureSettings exists only from API 21; older devices just get the upper-cased
        // append.
        if (Build.VERSION.SDK_INT >= 21) {
            controller.setFontFeatureSettings("lnum");
        }
        controller.append(toAppend.toUpperCase());
    }
}
