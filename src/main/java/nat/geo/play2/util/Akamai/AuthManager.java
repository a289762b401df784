/*
 * Handles sign-in against a remote identity service and asks it which channel packages the user
 * may play. A login arrives either as a compressed, Base64 payload in a callback URL
 * (webviewLogin) or from an "init" request that sends the stored query token as a cookie
 * (autoLogin). Both paths end in parseLoginReponse, which replaces and persists
 * storedAuthorization. That authorization supplies the platform id in every URL and the cookie
 * value, so channel checks depend on a prior login. Results are posted as bus events or, for one
 * channel, sent to a listener.
 */
package nat.geo.play2.util.Akamai;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import nat.geo.play2.event.Akamai.EventAutoLoginFailed;
import nat.geo.play2.event.Akamai.EventAutoLoginSuccess;
import nat.geo.play2.event.Akamai.EventResourceCheckFailed;
import nat.geo.play2.event.Akamai.EventResourceCheckSuccess;
import nat.geo.play2.interfaces.AkamaiChannelTokenInterface;
import nat.geo.play2.loader.GenericParser;
import nat.geo.play2.model.User.AllowedPackages;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.FICRequests.RestApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthManager {
	/**
	 * Loaded from preferences at construction. It may be null if loading failed; then URLs get an
	 * empty platform segment and no cookie is sent.
	 */
	public Authorization storedAuthorization;

	/**
	 * Replaced with a fresh client on every request, so only the latest one is held.
	 */
	private AsyncHttpClient mClient;
	private static final String AUTHZ_TYPE = "authz_query";
	private static final String LOGOUT_TYPE = "logout_result";
	private static final String REQUEST_AKAMAI_CHECK_TAG = "REQUEST_AKAMAI_CHECK_TAG";
	private static final String REQUEST_AKAMAI_GET_RESOURCE_TAG = "REQUEST_AKAMAI_GET_RESOURCE_TAG";


	public AuthManager() {
		storedAuthorization = Authorization.getStoredData();
	}

	private String getBaseUrl () {
		// With platform id "p1" this gives SERVER_URL + "/idp/rest/1.0/p1/"; with no stored
		// authorization it ends in "1.0//".
		return AppConstants.SERVER_URL + "/idp/rest/1.0/"+((storedAuthorization != null) ? storedAuthorization.akamaiPlatformId : "")+"/";
	}

	public boolean webviewLogin(String callbackUrl) {
		// Null when the URL lacks the response parameter or its payload cannot be decoded; that
		// case and an empty payload both return false.
		String decodedResponse = decodeResponse(callbackUrl);

		if (decodedResponse != null && !decodedResponse.isEmpty())
			return parseLoginReponse(decodedResponse);

		return false;
	}

	public void autoLogin () {
		mClient = createClientWithCookie();
		String url = getBaseUrl()+"init";

		mClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					// True only for an authenticated "init" response, which also overwrites and
					// persists storedAuthorization before the success event.
					if (parseLoginReponse(new String(responseBody, "UTF-8")))
						BusProvider.getInstance().post(new EventAutoLoginSuccess());
					else
						BusProvider.getInstance().post(new EventAutoLoginFailed(""));

				} catch (Exception e) {
					BusProvider.getInstance().post(new EventAutoLoginFailed(e.getMessage()));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				BusProvider.getInstance().post(new EventAutoLoginFailed(error.getMessage()));
			}
		});
	}

	public void getChannelAccess(ArrayList<String> channelPackageCodes) {

		mClient = createClientWithCookie();
		String url = getBaseUrl() + "identity/resourceAccess/" +  RestApi.formatQueryString("resource_id", channelPackageCodes);

		mClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				BusProvider.getInstance().post(new EventResourceCheckFailed(error.getMessage()));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));

					if (jsonResponse.has("documents") && !jsonResponse.isNull("documents")) {
						JSONArray documents = jsonResponse.getJSONArray("documents");
						// Maps package code to channel token, sorted by code; a code seen twice
						// keeps the token of the later authorized document.
						TreeMap<String, String> result = new TreeMap<String, String>();

						for (int i =0; i < documents.length(); i++) {
							AllowedPackages pck = GenericParser.parseAllowedPackages(documents.getJSONObject(i));

							// Unauthorized packages are left out, so an all-denied answer gives an
							// empty map that still replaces the account's channels and still posts
							// success.
							if (pck.authorization)
								result.put(pck.getChannel().packageCode, pck.token);
						}

						Log.e("_DEBUG", "Package verification result: "+result.keySet());

						if (result.size() == 0) {
							Log.e("_DEBUG", "Response "+jsonResponse.getString("documents"));
						}

						AppManager.getCurrentAccount().setAllowedChannels(result);

						BusProvider.getInstance().post(new EventResourceCheckSuccess());
					} else {
						BusProvider.getInstance().post(new EventResourceCheckFailed("Could not parse"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					BusProvider.getInstance().post(new EventResourceCheckFailed(e.getMessage()));
				}
			}
		});
	}

	public void getChannelAccess(String channelPackageCode, final AkamaiChannelTokenInterface listener) {
		mClient = createClientWithCookie();
		final String url = getBaseUrl() +"identity/resourceAccess/"+  channelPackageCode ;

		mClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure is reported both on the bus and to the listener, while
				// failures inside onSuccess reach only the listener.
				BusProvider.getInstance().post(new EventResourceCheckFailed(error.getMessage()));
				listener.channelTokenFailed(error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
					AllowedPackages pck = GenericParser.parseAllowedPackages(jsonResponse);

					// A response counts as granted only when it is authorized and carries a
					// non-empty token.
					if (TextUtils.isEmpty(pck.token) || !pck.authorization) {
						Log.e("_DEBUG", "Package verification result: " + url + " " + responseBody);
						listener.channelTokenFailed(RestApi.getDefaultServerError());
					} else {
						listener.channelTokenLoaded(pck.token);
					}

					Log.e("_DEBUG", "Package verification result: " + pck.authorization);


				} catch (Exception e) {
					e.printStackTrace();
					listener.channelTokenFailed(e.getMessage());
				}
			}
		});

	}

	public void logout() {
		// Clears the persisted fields and leaves an empty Authorization, so hasAuthorizationStored
		// then returns false and no cookie is sent.
		storedAuthorization.remove();
		storedAuthorization = new Authorization();
	}

	public boolean hasAuthorizationStored() {
		return storedAuthorization != null && !TextUtils.isEmpty(storedAuthorization.queryToken) ;
	}

	/* INTERNALS */

	private AsyncHttpClient createClientWithCookie () {
		// When a token is stored, it is sent as the "aissession" cookie for the identity service's
		// host. The store is cleared first so no earlier cookie goes with it.
		AsyncHttpClient client = new AsyncHttpClient();
		if (hasAuthorizationStored()) {
			BasicClientCookie newCookie = new BasicClientCookie("aissession", storedAuthorization.queryToken);
			newCookie.setVersion(1);
			newCookie.setDomain(android.net.Uri.parse(AppConstants.SERVER_URL).getHost());
			newCookie.setPath("/");
			newCookie.setSecure(AppConstants.SERVER_URL.startsWith("https"));

			PersistentCookieStore myCookieStore = new PersistentCookieStore(AppManager.getContext());
			myCookieStore.clear();
			myCookieStore.addCookie(newCookie);

			client.setCookieStore(myCookieStore);
		}
		return client;
	}

	private String decodeResponse(String url) {
		return decodeResponse(url, "?aisresponse=");
	}

	private String decodeResponse(String url, String queryName) {
		String outString = null;

		try {
			// Takes the text after queryName; if queryName is absent, indexOf gives -1, substring
			// throws, and the method returns null.
			String responseBase64 = url.substring(url.indexOf(queryName)).replace(queryName, "");
			// The parameter value is percent-decoded first, then Base64-decoded into the
			// compressed bytes.
			byte[] inflatedData = Base64.decode(URLDecoder.decode(responseBase64, "UTF-8"), Base64.DEFAULT);

			// The response is raw DEFLATE data without a zlib header
			Inflater decompresser = new Inflater(true);
			try {
				decompresser.setInput(inflatedData, 0, inflatedData.length);

				ByteArrayOutputStream bos = new ByteArrayOutputStream(inflatedData.length);
				byte[] buf = new byte[1024];
				while (!decompresser.finished()) {
					int count = decompresser.inflate(buf);
					// Getting no output while the inflater wants more input or a dictionary means
					// the data cannot finish; throwing here stops an endless loop.
					if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
						throw new DataFormatException("Incomplete data");
					bos.write(buf, 0, count);
				}
				bos.close();

				byte[] decompressedData = bos.toByteArray();
				outString = new String(decompressedData, "UTF-8");
			} finally {
				decompresser.end();
			}
		} catch (Exception e) {}
		return outString;
	}

	private boolean parseLoginReponse(String response) {

		try {
			String idpsName = "";
			String idpsLogo = "";
			JSONObject jsonResponse = new JSONObject(response);
			String type = jsonResponse.getString("_type");

			// Only an "init" response with authenticated true goes on; "chooser" and any other
			// type return false without touching storedAuthorization.
			if (type.equalsIgnoreCase("chooser")) {
				return false;
			} else if (type.equalsIgnoreCase("init")) {
				if (!jsonResponse.getBoolean("authenticated"))
					return false;
			} else {
				return false;
			}


			// The server gives expiry in seconds and it is kept in milliseconds, e.g. 1000 becomes
			// 1000000.
			long timestamp = jsonResponse.getLong("expires")*1000;
			// If any of these keys is missing, the call throws and the method returns false, so
			// nothing is stored.
			String aisuid = jsonResponse.getString("aisuid");
			String queryToken = jsonResponse.getString("querytoken");
			String akamaiPlatformID = jsonResponse.getString("platform_id");

			JSONObject idpsJson = jsonResponse.getJSONObject("idps");
			Iterator<?> keys = idpsJson.keys();

			// Each object entry overwrites idpsName, so the last one iterated wins; the logo
			// changes only for a non-empty "full" value, and a missing "logos" is ignored.
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (idpsJson.get(key) instanceof JSONObject) {
					idpsName = ((JSONObject) idpsJson.get(key)).getString("name");
					try {
						JSONObject logos = ((JSONObject) idpsJson.get(key)).getJSONObject("logos");
						if (logos.has("full") && !TextUtils.isEmpty(logos.getString("full")))
							idpsLogo = logos.getString("full");
					} catch (Exception ex) {
					}
				}
			}

			storedAuthorization = new Authorization(timestamp, aisuid, queryToken, idpsName, idpsLogo, akamaiPlatformID);
			storedAuthorization.store();

			return true;

		} catch (Exception e) {
			return false;
		}
	}
}
