/*
 * Pairs a custom-dimension index with a string value and assembles the full index-to-value map.
 * Two enums fix the indexes: user-level ones (1 to 4, 14, 16 and 17) and hit-level ones (5 to 13
 * and 15). buildCustomDimensions seeds every index with an empty string and fills the user-level
 * indexes from AppManager's settings, profile, account and provider. It then lets the caller's
 * dimensions override any entry.
 */
package nat.geo.play2.model;

import android.text.TextUtils;

import java.util.HashMap;

import nat.geo.play2.util.AppManager;

public class GoogleCustomDimen {
    public int key;
    public String value;

    public enum cdUser{
        fngRegion(1),
        fngProfileID(2),
        fngID(3),
        fngOperator(4),
        fngPlatformAccess(14),
        fngLoginType(16),
        fngUserType(17);

        private int value;

        cdUser(int num){
            this.value = num;
        }

        public int getValue(){
            return value;
        }

    }

    public enum cdHit{
        fngSerieID(5),
        fngEpisodeID(6),
        ficLocalSeriesName(7),
        fngEnglishSeriesName(8),
        fngSeasonNumber(9),
        fngEpisode(10),
        fngCustomInfo(11),
        fngGenre(12),
        fngChannel(13),
        fngSearchType(15);

        private int value;

        cdHit(int num){
            this.value = num;
        }

        public int getValue(){
            return value;
        }

    }

    /**
     * Both constructors store only the enum's numeric index, so dimensions from either enum end up
     * in one shared integer key space.
     */
    public GoogleCustomDimen(cdHit key, String value) {
        this.key = key.getValue();
        this.value = value;
    }

    public GoogleCustomDimen(cdUser key, String value) {
        this.key = key.getValue();
        this.value = value;
    }

    /**
     * Example: called with one GoogleCustomDimen(cdHit.fngEpisodeID, "42"), the result has all 17
     * keys. Key 6 is "42", the other hit keys stay empty, and keys 1 to 4, 14, 16 and 17 hold the
     * computed user values.
     */
    public static HashMap<Integer, String> buildCustomDimensions(GoogleCustomDimen... listOfDimens){

        HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
        cdHit[] cdHitMap = cdHit.values();
        cdUser[] cdUserMap = cdUser.values();

        // Seeding guarantees that every known index appears in the map even when nothing later
        // sets it.
        for (cdUser item : cdUserMap)
            customDimensions.put(item.getValue(), "");

        for (cdHit item : cdHitMap)
            customDimensions.put(item.getValue(), "");



        // Each user-level value is read inside its own try block, so a missing setting, profile,
        // account or provider yields the fallback, "" or "anonymous", instead of escaping as an
        // exception.
        for (cdUser item : cdUserMap) {
            String value = "";

            if(item.getValue() == cdUser.fngRegion.getValue()){
                try{
                    value = AppManager.getSettings().countryCode;
                    if(TextUtils.isEmpty(value)){
                        value = "";
                    }
                }
                catch (Exception e){
                    value = "";
                }
            }

            if(item.getValue() == cdUser.fngProfileID.getValue()){
                try {
                    // A missing profile throws here and lands in the catch, which reports
                    // "anonymous"; the account branch below works the same way.
                    value = "" + AppManager.getCurrentProfile().id;
                    if(TextUtils.isEmpty(value)){
                        value = "anonymous";
                    }
                }
                catch (Exception e){
                    value = "anonymous";
                }
            }

            if(item.getValue() == cdUser.fngID.getValue()){
                try {
                    value = "" + AppManager.getCurrentAccount().id;
                    if(TextUtils.isEmpty(value)){
                        value = "anonymous";
                    }
                }
                catch (Exception e){
                    value = "anonymous";
                }
            }

            if(item.getValue() == cdUser.fngOperator.getValue()){
                try {
                    value = AppManager.getCurrentProvider().name;
                    if(TextUtils.isEmpty(value)){
                        value = "";
                    }
                }
                catch (Exception e){
                    value = "";
                }
            }

            if(item.getValue() == cdUser.fngPlatformAccess.getValue()){
                value = "";
            }

            if(item.getValue() == cdUser.fngLoginType.getValue()){
                try {
                    // The login type is "Promo Code" when the provider code contains "ngcvip" in
                    // any letter case, and "Operator" otherwise; with no provider or code it is
                    // empty.
                    value = AppManager.getCurrentProvider().code.toLowerCase().contains("ngcvip") ? "Promo Code" : "Operator";
                    if(TextUtils.isEmpty(value)){
                        value = "";
                    }
                }
                catch (Exception e){
                    value = "";
                }
            }

            if(item.getValue() == cdUser.fngUserType.getValue()){
                try {
                    // This only compares with null and so does not throw; a missing account gives
                    // "No Authenticated".
                    value = AppManager.getCurrentAccount() != null ? "Authenticated" : "No Authenticated";
                    if(TextUtils.isEmpty(value)){
                        value = "";
                    }
                }
                catch (Exception e){
                    value = "";
                }
            }

            if(TextUtils.isEmpty(value)){
                value = "";
            }

            customDimensions.put(item.getValue(), value);
        }

        // Caller entries come last, so they overwrite both the seeded blanks and the computed user
        // values for the same index. A null or empty caller value is rewritten in place to ""
        // before it is stored.
        for (GoogleCustomDimen item : listOfDimens) {
            if(TextUtils.isEmpty(item.value)) {
                item.value = "";
            }
            customDimensions.put(item.key, item.value);
        }


        return customDimensions;
    }
}
