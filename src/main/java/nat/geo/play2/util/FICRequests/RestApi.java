/*
 * Provides static helpers for the FIC request classes: a query-string builder for repeated
 * parameters, the URL token that signs a parameter map, and toast display of error text.
 * getEncryptionToken takes the entries in the TreeMap's order, joins them, salts the text and
 * hashes it with SHA-1.
 */
package nat.geo.play2.util.FICRequests;

import android.net.Uri;
import android.widget.Toast;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nat.geo.play2.R;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;

public class RestApi {

    public static String getDefaultServerError() {
        return TranslationManager.getTString(R.string.connection_error);
    }



    /**
     * Builds "?n=a&n=b" from name n and values a and b; an empty list yields just "?", and a value
     * that fails to encode is left out.
     */
    public static String formatQueryString(String singleParamName, ArrayList<String> values){
        String result = "?";

        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            try {
                String value = (String)iterator.next();
                result += URLEncoder.encode(singleParamName, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + (iterator.hasNext() ? "&" : "");
            } catch (Exception e) {}
        }
        return result;
    }

    public static String getEncryptionToken(TreeMap<String, String> params){
        return getEncryptionToken(params, true);
    }

    public static String getEncryptionToken(TreeMap<String, String> params, boolean useEncodedRequest) {

        String concatenatedString = "";

        if (!useEncodedRequest){
            return "?skip=1";
        }

        // TreeMap iteration is in key order, so {b=2, a=1} always joins as "a=1b=2", with no
        // separator between pairs.
        Set set = params.entrySet();
        Iterator i = set.iterator();

        while(i.hasNext()) {
            Map.Entry mentry = (Map.Entry)i.next();

            try {
                concatenatedString += Uri.encode(mentry.getKey().toString(), "UTF-8") + "="
                        + Uri.encode(mentry.getValue().toString(), "UTF-8");
            }
            catch (Exception e){}
        }

        // Uri.encode leaves !, ( and ) as they are, so these three are escaped by hand; "f(x)"
        // becomes "f%28x%29".
        concatenatedString = concatenatedString.replace("!", "%21");
        concatenatedString = concatenatedString.replace("(", "%28");
        concatenatedString = concatenatedString.replace(")", "%29");

        String encryptSuffix = "YOUR_API_SALT";

        concatenatedString += encryptSuffix;

        try {
            concatenatedString = sha1(concatenatedString);
        }
        catch (Exception e){}

        return "?token="+concatenatedString;
    }

    private static String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA1");
        byte[] result = mDigest.digest(input.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
            // zero-padded pair: byte 0x0a gives "10a", then "0a".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    public static void handleErrorMessage(String error) {
        // A null message shows no toast.
        if (error != null) {
            Toast toast = Toast.makeText(AppManager.getContext(), error, Toast.LENGTH_LONG);
            toast.show();
        }
    }


}
