/*
 * Looks up strings by resource id, using a static map set through setTranslations before Android
 * resources, and formats them with the app locale. Lookup and format failures fall back to the
 * empty or unformatted string; only getTQuantityString(id, quantity, args) can throw, when the id
 * is unknown.
 */
package nat.geo.play2.util;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TranslationManager {

    /**
     * Shared by all callers and replaced as a whole by setTranslations; while it is null, only
     * resources are used.
     */
    private static HashMap <Integer,String> translations;

    private Method getResourceBagTextMethod;

    public static void setTranslations(HashMap<Integer, String> feedTranslations) {
        translations = feedTranslations;
    }

    public static String getTString(int key) {
        String s;
        // A map entry wins even when its value is null.
        if(translations != null && translations.containsKey(key))
            s = translations.get(key);
        else {
            // Stays empty if the id is not found in resources.
            s = "";
            try {
                s = (String) AppManager.getContext().getString(key);
            }
            catch(Exception e) {
            }
        }
        return s;
    }

    public static String getTString(int resId, Object... formatArgs) {
        String raw = getTString(resId);

        try {
            // On bad format arguments, the unformatted string is returned.
            raw = String.format(AppManager.getLocale(), raw, formatArgs);
        }
        catch(Exception e) {
            // happens when found wrong format args
        }

        return raw;
    }

    public static String getTQuantityString(int id, int quantity, Object... formatArgs) {
        // Plurals come only from resources, not from the translations map, and this lookup is
        // outside the try, so an unknown id throws.
        String raw = AppManager.getContext().getResources().getQuantityText(id, quantity).toString();

        try {
            raw = String.format(AppManager.getLocale(), raw, formatArgs);
        }
        catch(Exception e) {
            // happens when found wrong format args
        }

        return raw;
    }

    public static String getTQuantityString(int idOne, int idMany, int quantity){
        String s = "";
        try{
            // idOne is chosen only when quantity is exactly 1; 0 and every other value use idMany.
            s = quantity==1? String.format(getTString(idOne), quantity):String.format(getTString(idMany), quantity);
        } catch (Exception e){
            //do nothing
        }
        return s;
    }
}
