/*
 * Holds the session fields from a successful login and persists them in the app's default
 * SharedPreferences under six fixed keys. AuthManager builds one from the parsed login response
 * and calls store, loads it with getStoredData when constructed, and calls remove on logout.
 */
package nat.geo.play2.util.Akamai;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.sql.Timestamp;

import nat.geo.play2.util.AppManager;

public class Authorization {
	/**
	 * Expiry time in milliseconds since the epoch, as set by the login parser.
	 */
	public long timestamp;
	public String aisuid;
	public String queryToken;
	public String idpsName;
	public String idpsLogo;
	public String akamaiPlatformId;

	private static String SHARED_KEY_TIMESTAMP = "shared_key_timestamp";
	private static String SHARED_KEY_IDPS_NAME = "shared_key_idps_name";
	private static String SHARED_KEY_IDPS_LOGO = "shared_key_idps_logo";
	private static String SHARED_KEY_AISUID = "shared_key_aisuid";
	private static String SHARED_KEY_QUERY_TOKEN = "shared_key_query_token";
	private static String SHARED_KEY_USER_AKAMAI_PLATFORM = "shared_key_user_akamai_platform";

	/**
	 * The empty instance, used after logout, has null fields and timestamp 0.
	 */
	public Authorization () {
	}

	public Authorization(long timestamp, String aisuid, String queryToken, String idspName, String idspLogo, String akamaiPlatformId) {
		this.timestamp = timestamp;
		this.aisuid = aisuid;
		this.queryToken = queryToken;
		this.idpsName = idspName;
		this.idpsLogo = idspLogo;
		this.akamaiPlatformId = akamaiPlatformId;
	}

	public static Authorization getStoredData() {
		// Stays null only if reading preferences throws; missing keys still yield an object with
		// timestamp 0 and null strings.
		Authorization authorization = null;
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());

			long timestamp = sharedPrefs.getLong(SHARED_KEY_TIMESTAMP, 0);
			String aisuid = sharedPrefs.getString(SHARED_KEY_AISUID, null);
			String queryToken = sharedPrefs.getString(SHARED_KEY_QUERY_TOKEN, null);
			String idpsName = sharedPrefs.getString(SHARED_KEY_IDPS_NAME, null);
			String idspLogo = sharedPrefs.getString(SHARED_KEY_IDPS_LOGO, null);
			String akamaiPlatform = sharedPrefs.getString(SHARED_KEY_USER_AKAMAI_PLATFORM, null);

			authorization = new Authorization(timestamp, aisuid, queryToken, idpsName, idspLogo, akamaiPlatform);
		} catch (Exception e) {
		}

		return authorization;
	}

	public void remove() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(SHARED_KEY_TIMESTAMP);
		editor.remove(SHARED_KEY_AISUID);
		editor.remove(SHARED_KEY_QUERY_TOKEN);
		editor.remove(SHARED_KEY_IDPS_NAME);
		editor.remove(SHARED_KEY_IDPS_LOGO);
		editor.remove(SHARED_KEY_USER_AKAMAI_PLATFORM);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public void store() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong(SHARED_KEY_TIMESTAMP, timestamp);
		editor.putString(SHARED_KEY_AISUID, aisuid);
		editor.putString(SHARED_KEY_QUERY_TOKEN, queryToken);
		editor.putString(SHARED_KEY_IDPS_NAME, idpsName);
		editor.putString(SHARED_KEY_IDPS_LOGO, idpsLogo);
		editor.putString(SHARED_KEY_USER_AKAMAI_PLATFORM, akamaiPlatformId);
		editor.apply();
	}

	public boolean isExpired() {
		Timestamp current = new Timestamp(System.currentTimeMillis());
		Timestamp expires = new Timestamp(timestamp);
		// True once the current time is past the expiry; a never-stored timestamp of 0 always
		// counts as expired.
		return current.after(expires);
	}
}
