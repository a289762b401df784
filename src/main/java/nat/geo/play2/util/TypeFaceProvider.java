/*
 * Caches Typefaces loaded from assets, keyed by file name, and maps an integer font value to a
 * font file name. The name list comes from the settings' fontMapping when it is non-empty, and
 * from R.array.fonts otherwise.
 */
package nat.geo.play2.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import nat.geo.play2.R;

public class TypeFaceProvider {

    /**
     * A static cache that lasts for the whole process; each put and get is synchronized, but two
     * threads can both miss and both load the same font.
     */
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(4); // cache of typeface
    private static ArrayList<String> fontsList;

    public static Typeface getTypeFace(Context context, String fileName) {
        Typeface tempTypeface = sTypeFaces.get(fileName);
        if (tempTypeface == null) {
            tempTypeface = Typeface.createFromAsset(context.getAssets(), fileName);
            sTypeFaces.put(fileName, tempTypeface);
        }
        return tempTypeface;
    }

    public static String getFontNameForValue(Context context, int fontValue) {

        String fontFile;
        // Rebuilt on every call, so it always follows the current settings.
        fontsList = new ArrayList<>();

        if (AppManager.getSettings() != null && AppManager.getSettings().fontMapping != null && AppManager.getSettings().fontMapping.size() > 0) {
            Collections.addAll(fontsList, AppManager.getSettings().fontMapping.toArray(new String[AppManager.getSettings().fontMapping.size()]));
        } else {
            Collections.addAll(fontsList, context.getResources().getStringArray(R.array.fonts));
        }

        try {
            // An out-of-range value falls back to the first font, so value 7 with three fonts
            // gives index 0; an empty list makes the fallback throw as well.
            fontFile = fontsList.get(fontValue);
        } catch (Exception e) {
            fontFile = fontsList.get(0);
        }

        return fontFile;
    }

    public static String getFontNameForValue(int fontValue) {
        return getFontNameForValue(AppManager.getContext(), fontValue);
    }
}
