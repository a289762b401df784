// Stand-in for the identity (TV provider sign-in) service and the account and profile service: accounts, profiles, PIN, activity, devices, push registrations.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static stub.StandInServer.Ans;
import static stub.StandInServer.Req;
import static stub.StandInServer.error;
import static stub.StandInServer.esc;
import static stub.StandInServer.html;
import static stub.StandInServer.list;
import static stub.StandInServer.obj;
import static stub.StandInServer.ok;
import static stub.StandInServer.put;
import static stub.StandInServer.success;
import static stub.StandInServer.toInt;

/**
 * Sign-in sessions, accounts and profiles, kept in memory. A subscriber of content.json signs in on the
 * provider page; the session token goes back to the app in the aisresponse of the redirect and then as the
 * aissession cookie. Each account is tied to the session's user id (aisuid).
 */
final class Members {
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int MAX_PROFILES = 5;

	static final class Session {
		String token, aisuid, provider;
		long expires;
	}

	static final class Account {
		int id;
		String aisuid;
		final List<Profile> profiles = new ArrayList<Profile>();
		final Map<String, String> devices = new LinkedHashMap<String, String>();
	}

	static final class Profile {
		int id, gender, rating;
		Account account;
		String name, email, birthdate, pin = "", avatarUrl;
		int avatarWidth, avatarHeight;
		boolean pinOn, kid, main, notifications, verified;
		/** Favourites as "kind:id"; reminders by alert id; continue watching, oldest first; ratings by show. */
		final Set<String> favourites = new LinkedHashSet<String>();
		final Map<Integer, long[]> reminders = new LinkedHashMap<Integer, long[]>();
		final Map<Integer, Integer> watching = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Double> ratings = new LinkedHashMap<Integer, Double>();
	}

	private final Catalogue catalogue;
	private final JSONObject identity;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<Integer, Profile> profiles = new HashMap<Integer, Profile>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final Map<Integer, Map<String, String>> pushDevices = new LinkedHashMap<Integer, Map<String, String>>();
	private final List<String> opened = new ArrayList<String>();
	private int nextAccount = 1000, nextProfile = 2000, nextAlert = 1, nextAvatar = 1;

	Members(Catalogue catalogue) {
		this.catalogue = catalogue;
		this.identity = catalogue.content.optJSONObject("identity");
	}

	/** The catalogue kind ("show", "episode", "special") of a ProfileItemType name the app sends. */
	static String kindOfName(String name) {
		for (String[] type : StandInServer.ITEM_TYPES) {
			if (type[1].equals(name)) {
				return type[0];
			}
		}
		return null;
	}

	/** The ProfileItemType value the app reads back for a catalogue kind. */
	static String valueOfKind(String kind) {
		for (String[] type : StandInServer.ITEM_TYPES) {
			if (type[0].equals(kind)) {
				return type[2];
			}
		}
		return null;
	}

	// ---- Identity service: the provider pages the login web view shows, and the REST calls of AuthManager ----

	Ans identity(Req r) throws Exception {
		String page = r.seg(1);
		String base = StandInServer.base + "/idp/";
		String links = "<p><a href=\"" + base + "faq\">Help</a> · <a href=\"" + base + "contact\">Contact us</a> · <a href=\""
				+ base + "continue\">Continue without signing in</a></p>";
		if (page.equals("tv-providers")) {
			StringBuilder list = new StringBuilder("<h1>Choose your TV provider</h1><ul>");
			for (JSONObject p : catalogue.providers.values()) {
				list.append("<li><a href=\"").append(base).append("login?provider=").append(p.optString("code"))
						.append("&responsemethod=redirect\">").append(esc(p.optString("name"))).append("</a></li>");
			}
			return html(200, "TV providers", list.append("</ul>").append(links).toString());
		} else if (page.equals("login") || page.equals("authenticate")) {
			JSONObject provider = catalogue.providers.get(String.valueOf(r.p("provider")));
			if (provider == null) {
				return html(404, "Unknown provider", "<p>Unknown provider.</p><p><a href=\"" + base + "tv-providers\">Back</a></p>");
			}
			if (page.equals("authenticate")) {
				for (JSONObject s : list(identity.optJSONArray("subscribers"))) {
					if (s.optString("provider").equals(provider.optString("code")) && s.optString("username").equals(r.p("username"))
							&& s.optString("password").equals(r.p("password"))) {
						Ans redirect = html(302, "Signed in", "<p>Signed in.</p>");
						redirect.location = base + "done?aisresponse=" + URLEncoder.encode(deflate(loginJson(signIn(s)).toString()), "UTF-8");
						return redirect;
					}
				}
			}
			return html(page.equals("login") ? 200 : 401, provider.optString("name"), "<h1>" + esc(provider.optString("name")) + "</h1>"
					+ (page.equals("login") ? "" : "<p>The user name or password is wrong.</p>")
					+ "<form method=\"post\" action=\"" + base + "authenticate\"><input type=\"hidden\" name=\"provider\" value=\""
					+ esc(provider.optString("code")) + "\"><input type=\"hidden\" name=\"responsemethod\" value=\"redirect\">"
					+ "<p><input name=\"username\" placeholder=\"User name\"></p><p><input name=\"password\" type=\"password\" "
					+ "placeholder=\"Password\"></p><p><button type=\"submit\">Sign in</button></p></form>" + links);
		} else if (page.equals("done")) {
			return html(200, "Signed in", "<p>You are signed in.</p>");
		} else if (page.equals("feedback") || page.equals("faq") || page.equals("contact") || page.equals("continue")) {
			return html(200, "Help", "<h1>Need help signing in?</h1><p>Use the user name and password of your TV provider.</p>"
					+ links + "<p><a href=\"" + base + "tv-providers\">Back to the providers</a></p>");
		} else if (page.equals("rest") && r.seg(3).equals(identity.optString("platform"))) {
			Session session = sessions.get(cookie(r.cookie, "aissession"));
			boolean live = session != null && session.expires > System.currentTimeMillis() / 1000;
			if (r.seg(4).equals("init")) {
				return ok(live ? loginJson(session) : obj("_type", "init", "authenticated", false));
			} else if (r.seg(4).equals("identity") && r.seg(5).equals("resourceAccess")) {
				if (!live) {
					return StandInServer.json(401, obj("_type", "error", "message", "Not signed in"));
				}
				if (!r.seg(6).isEmpty()) {
					return ok(resource(session, r.seg(6)));
				}
				JSONArray documents = new JSONArray();
				for (String resource : r.all("resource_id")) {
					documents.put(resource(session, resource));
				}
				return ok(obj("documents", documents));
			}
		}
		return error(404, "No such identity call");
	}

	private Session signIn(JSONObject subscriber) {
		Session s = new Session();
		s.token = token();
		s.provider = subscriber.optString("provider");
		s.aisuid = "u" + StandInServer.sha1(s.provider + ":" + subscriber.optString("username")).substring(0, 15);
		s.expires = System.currentTimeMillis() / 1000 + subscriber.optInt("sessionDays", identity.optInt("sessionDays", 30)) * 86400L;
		sessions.put(s.token, s);
		return s;
	}

	/** The sign-in answer: the provider under its code, with its code as its name (the app reads it as the code). */
	private JSONObject loginJson(Session s) {
		return obj("_type", "init", "authenticated", true, "expires", s.expires, "aisuid", s.aisuid, "querytoken", s.token,
				"platform_id", identity.optString("platform"), "idps", obj(s.provider, obj("name", s.provider,
						"logos", obj("full", StandInServer.base + "/img/provider-" + s.provider + ".png"))));
	}

	/** A package is granted when the session's provider carries it; the token is signed by the session. */
	private JSONObject resource(Session s, String packageCode) {
		JSONObject provider = catalogue.providers.get(s.provider);
		boolean granted = provider != null && provider.optJSONArray("packages").toString().contains("\"" + packageCode + "\"");
		return obj("resource", packageCode, "security_token", granted ? StandInServer.sha1(s.token + packageCode) : "",
				"expires", s.expires, "authorization", granted);
	}

	private static String cookie(String header, String name) {
		for (String part : header == null ? new String[0] : header.split("[;,]")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && pair[0].trim().equals(name)) {
				return pair[1].trim().replace("\"", "");
			}
		}
		return null;
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return StandInServer.sha1(Base64.getEncoder().encodeToString(bytes)).substring(0, 32);
	}

	/** Raw DEFLATE, then Base64: the way the sign-in answer travels in the redirect's aisresponse. */
	private static String deflate(String text) {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static String inflate(String base64) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		Inflater inflater = new Inflater(true);
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buffer);
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new IllegalArgumentException("truncated");
			}
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- Accounts, profiles, activity, devices ----

	Ans handle(Req r) throws Exception {
		String area = r.seg(0), what = r.seg(1), sub = r.seg(2);
		if (area.equals("avatars")) {
			byte[] image = avatars.get(what);
			return image == null ? error(404, "No such avatar") : new Ans(200, what.endsWith(".png") ? "image/png" : "image/jpeg", image);
		}
		if (!r.isPost()) {
			return error(405, "Use POST");
		}
		if (area.equals("notifications")) {
			return notifications(r, what, sub);
		} else if (area.equals("account")) {
			if (what.equals("create")) {
				return createAccount(r);
			} else if (what.equals("profiles")) {
				Account a = account(r.p("user"));
				return a == null ? error(404, "No such user") : ok(accountJson(a));
			} else if (what.equals("device")) {
				Account a = account(r.p("userId"));
				if (a == null || r.p("deviceCode") == null) {
					return error(404, "No such user");
				}
				a.devices.put(r.p("deviceCode"), r.p("deviceName"));
				return success();
			}
			return error(404, "No such account call");
		} else if (what.equals("create")) {
			return saveProfile(r, null);
		}
		Profile p = profiles.get(toInt(r.p(what.equals("activity") ? "profile" : "profileId")));
		if (what.equals("reminder") && sub.equals("remove")) {
			return removeReminder(toInt(r.p("alertId")));
		} else if (p == null) {
			return error(404, "No such profile");
		} else if (what.equals("edit")) {
			return saveProfile(r, p);
		} else if (what.equals("remove")) {
			if (p.main) {
				return error(400, "The main profile cannot be removed");
			}
			p.account.profiles.remove(p);
			profiles.remove(p.id);
			return success();
		} else if (what.equals("avatar")) {
			return avatar(p, r.p("avatar"));
		} else if (what.equals("verify") && sub.isEmpty()) {
			return ok(obj("result", p.verified ? "yes" : "no"));
		} else if (what.equals("verify") && sub.equals("request")) {
			// The stand-in's rule: asking for the mail again counts as following its link.
			p.verified = true;
			System.out.println("[stand-in] verification mail sent to " + p.email + " (profile " + p.id + " is now verified)");
			return success("message", "Verification e-mail sent");
		} else if (what.equals("activity")) {
			Account a = account(r.p("user"));
			return a != p.account ? error(403, "The profile is not on this account") : ok(activity(p));
		} else if (what.equals("pin")) {
			return pin(r, p, sub);
		}
		return activityChange(r, p, what, sub);
	}

	private Account account(String user) {
		Integer id = toInt(user);
		if (id != null) {
			return accounts.get(id);
		}
		for (Account a : accounts.values()) {
			if (a.aisuid.equals(user)) {
				return a;
			}
		}
		return null;
	}

	private Ans createAccount(Req r) {
		JSONObject login;
		try {
			login = new JSONObject(inflate(StandInServer.decode(r.p("aisresponse"))));
		} catch (Exception e) {
			return error(400, "The sign-in response cannot be read");
		}
		Session s = sessions.get(login.optString("querytoken"));
		if (s == null || !s.aisuid.equals(login.optString("aisuid"))) {
			return error(400, "The sign-in response is not from a live session");
		}
		if (account(s.aisuid) != null) {
			return error(409, "User already exists");
		}
		Account a = new Account();
		a.id = nextAccount++;
		a.aisuid = s.aisuid;
		accounts.put(a.id, a);
		return success("userId", a.id);
	}

	private JSONObject accountJson(Account a) {
		JSONArray list = new JSONArray();
		List<Profile> ordered = new ArrayList<Profile>(a.profiles);
		for (Profile p : ordered) {
			if (p.main) {
				ordered.remove(p);
				ordered.add(0, p);
				break;
			}
		}
		for (Profile p : ordered) {
			list.put(obj("id", p.id, "name", p.name, "gender", genderTag(p.gender), "email", p.email,
					"avatar", p.avatarUrl == null ? null : obj("url", p.avatarUrl, "width", p.avatarWidth, "height", p.avatarHeight),
					"birthdate", p.birthdate, "pg_rating_id", p.rating, "pin_protection", p.pin, "pin_protection_enabled", p.pinOn ? 1 : 0,
					"isKid", p.kid ? 1 : 0, "is_main_profile", p.main ? 1 : 0));
		}
		return obj("id", a.id, "profiles", list);
	}

	private String genderTag(int id) {
		for (JSONObject g : list(catalogue.launch.optJSONArray("genders"))) {
			if (g.optInt("Id") == id) {
				return g.optString("tag");
			}
		}
		return null;
	}

	private int firstRating() {
		return catalogue.launch.optJSONArray("classifications").optJSONObject(0).optInt("Id");
	}

	private boolean isRating(Integer id) {
		for (JSONObject c : list(catalogue.launch.optJSONArray("classifications"))) {
			if (id != null && c.optInt("Id") == id) {
				return true;
			}
		}
		return false;
	}

	/** Creates (p null) or edits a profile from the form; a new or changed e-mail must be verified again. */
	private Ans saveProfile(Req r, Profile p) {
		Account a = p != null ? p.account : account(r.p("userId"));
		if (a == null) {
			return error(404, "No such user");
		}
		Integer gender = toInt(r.p("gender")), rating = toInt(r.p("serie-classification"));
		String name = r.p("name"), email = r.p("email"), birthdate = r.p("birthdate");
		try {
			if (LocalDate.parse(birthdate).isAfter(LocalDate.now())) {
				return error(400, "The birth date is in the future");
			}
		} catch (Exception e) {
			return error(400, "The birth date is yyyy-MM-dd");
		}
		if (name == null || name.trim().isEmpty() || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				|| gender == null || genderTag(gender) == null) {
			return error(400, "Name, gender and e-mail are required");
		}
		if (p == null && a.profiles.size() >= MAX_PROFILES) {
			return error(400, "An account has at most " + MAX_PROFILES + " profiles");
		}
		boolean created = p == null;
		if (created) {
			p = new Profile();
			p.id = nextProfile++;
			p.account = a;
			p.main = a.profiles.isEmpty();
			a.profiles.add(p);
			profiles.put(p.id, p);
		}
		if (created || !email.equalsIgnoreCase(p.email)) {
			p.verified = false;
			System.out.println("[stand-in] verification mail sent to " + email + " (profile " + p.id + ")");
		}
		p.name = name.trim();
		p.email = email;
		p.birthdate = birthdate;
		p.gender = gender;
		p.rating = isRating(rating) ? rating : created ? firstRating() : p.rating;
		p.kid = "1".equals(r.p("isKid"));
		p.notifications = "1".equals(r.p("notifications"));
		return created ? success("profileId", p.id) : success();
	}

	private Ans avatar(Profile p, String base64) {
		BufferedImage image = null;
		byte[] bytes = null;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
			image = ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			// not an image: answered below
		}
		if (image == null) {
			return error(400, "The avatar is not an image");
		}
		String name = "p" + p.id + "-" + nextAvatar++ + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
		avatars.put(name, bytes);
		p.avatarUrl = StandInServer.base + "/avatars/" + name;
		p.avatarWidth = image.getWidth();
		p.avatarHeight = image.getHeight();
		return success("avatar", obj("url", p.avatarUrl, "width", p.avatarWidth, "height", p.avatarHeight));
	}

	private Ans pin(Req r, Profile p, String what) {
		String pin = r.p("pin"), newPin = r.p("new-pin");
		if (what.equals("reset")) {
			if (p.pin.isEmpty()) {
				return error(400, "The profile has no PIN");
			}
			// Only a line on standard output stands for the mail here; nothing is sent, and the
			// PIN itself is not in the printed line.
			System.out.println("[stand-in] PIN of profile " + p.id + " sent to " + p.email);
			return success();
		} else if (what.equals("create")) {
			if (!p.pin.isEmpty()) {
				return error(409, "The profile already has a PIN");
			} else if (pin == null || !pin.matches("\\d{4}")) {
				return error(400, "A PIN is four digits");
			}
			p.pin = pin;
			p.pinOn = true;
			p.rating = firstRating();
			return success();
		} else if (what.equals("edit")) {
			if (pin == null || !pin.equalsIgnoreCase(p.pin)) {
				return error(403, "Wrong PIN");
			} else if (newPin != null && !newPin.matches("\\d{4}")) {
				return error(400, "A PIN is four digits");
			} else if (r.p("serie-classification") != null && !isRating(toInt(r.p("serie-classification")))) {
				return error(400, "No such classification");
			}
			p.pinOn = "1".equals(r.p("enabled"));
			p.pin = newPin != null ? newPin : p.pin;
			// A PIN change or switch-off starts the profile again at the first classification, as the app does locally.
			p.rating = r.p("serie-classification") != null ? toInt(r.p("serie-classification")) : firstRating();
			return success();
		}
		return error(404, "No such PIN call");
	}

	private Ans activityChange(Req r, Profile p, String what, String change) {
		Integer id = toInt(r.p(what.equals("rating") ? "modelId" : "itemId"));
		if (what.equals("favourite")) {
			String kind = kindOfName(r.p("itemType"));
			if (kind == null || id == null || catalogue.poster(kind, id) == null) {
				return error(404, "No such item");
			}
			boolean changed = change.equals("add") ? p.favourites.add(kind + ":" + id) : p.favourites.remove(kind + ":" + id);
			return changed ? success() : error(change.equals("add") ? 409 : 404, change.equals("add") ? "Already a favourite" : "Not a favourite");
		} else if (what.equals("reminder") && change.equals("add")) {
			JSONObject data;
			Long when;
			try {
				data = new JSONObject(r.p("data"));
				when = Long.valueOf(r.p("datetime"));
			} catch (Exception e) {
				return error(400, "data and datetime are required");
			}
			Integer episode = toInt(data.optString("modelId"));
			if (!"episode".equals(data.optString("model")) || catalogue.poster("episode", episode == null ? -1 : episode) == null) {
				return error(404, "No such episode");
			}
			for (long[] reminder : p.reminders.values()) {
				if (reminder[0] == episode) {
					return error(409, "Already reminded");
				}
			}
			p.reminders.put(nextAlert, new long[]{episode, when});
			return success("alert_id", nextAlert++);
		} else if (what.equals("rating") && change.equals("add")) {
			Double value;
			try {
				value = Double.valueOf(r.p("ratingResourceValue"));
			} catch (Exception e) {
				value = null;
			}
			if (!StandInServer.RATING_TYPE_SHOW.equals(r.p("ratingResourceType")) || id == null || !catalogue.shows.containsKey(id)) {
				return error(404, "No such show");
			} else if (value == null || value < 0 || value > 5) {
				return error(400, "A rating is 0 to 5");
			}
			p.ratings.put(id, value);
			catalogue.vote(id, value);
			return success();
		} else if (what.equals("continue")) {
			Account a = account(r.p("userId"));
			Integer progress = toInt(r.p("progress"));
			if (a != p.account || !"episode".equals(kindOfName(r.p("itemType"))) || id == null || !catalogue.episodes.containsKey(id)) {
				return error(404, "No such episode on this profile");
			} else if (change.equals("remove")) {
				return p.watching.remove(id) != null ? success() : error(404, "Not being watched");
			} else if (progress == null || progress < 0 || progress > 100) {
				return error(400, "progress is 0 to 100");
			}
			p.watching.remove(id);
			p.watching.put(id, progress);
			return success();
		}
		return error(404, "No such profile call");
	}

	private Ans removeReminder(Integer alertId) {
		for (Profile p : profiles.values()) {
			if (alertId != null && p.reminders.remove(alertId) != null) {
				return success();
			}
		}
		return error(404, "No such reminder");
	}

	/** Favourites, reminders, continue watching (latest first), ratings, and shows recommended from them. */
	private JSONObject activity(Profile p) {
		ZoneId zone = catalogue.defaultZone();
		JSONArray favourites = new JSONArray(), reminders = new JSONArray(), watching = new JSONArray(), ratings = new JSONArray();
		Map<Integer, Integer> taste = new HashMap<Integer, Integer>();
		for (String favourite : p.favourites) {
			String kind = favourite.split(":")[0];
			int id = Integer.parseInt(favourite.split(":")[1]);
			favourites.put(obj("id", id, "type", valueOfKind(kind), "poster", catalogue.poster(kind, id)));
			if (kind.equals("show")) {
				like(taste, catalogue.shows.get(id));
			}
		}
		for (Map.Entry<Integer, long[]> reminder : p.reminders.entrySet()) {
			int id = (int) reminder.getValue()[0];
			JSONObject e = catalogue.episodes.get(id), show = catalogue.showOf(id);
			String available = Instant.ofEpochSecond(reminder.getValue()[1]).atZone(zone).format(DATE_TIME);
			reminders.put(obj("id", id, "type", valueOfKind("episode"), "poster", catalogue.poster("episode", id),
					"alert_id", reminder.getKey(), "availability", available,
					"expires", e.has("expires") ? Catalogue.day(zone, e.optInt("expires"), true)
							: Instant.ofEpochSecond(reminder.getValue()[1]).atZone(zone).plusYears(1).format(DATE_TIME),
					"title", show.optString("title"), "episode_title", e.optString("title"),
					"season_number", String.valueOf(catalogue.seasonOf(id)), "episode_number", String.valueOf(e.optInt("number"))));
		}
		List<Integer> latestFirst = new ArrayList<Integer>(p.watching.keySet());
		Collections.reverse(latestFirst);
		for (int id : latestFirst) {
			JSONObject e = catalogue.episodes.get(id), show = catalogue.showOf(id);
			watching.put(obj("id", id, "type", valueOfKind("episode"), "poster", catalogue.poster("episode", id),
					"show_id", show.optInt("id"), "expires", e.has("expires") ? Catalogue.day(zone, e.optInt("expires"), true) : null,
					"show", show.optString("title"), "title", e.optString("title"), "season_number", String.valueOf(catalogue.seasonOf(id)),
					"episode_number", String.valueOf(e.optInt("number")), "duration", e.optInt("duration"),
					"percentage_watched", p.watching.get(id)));
			like(taste, show);
		}
		for (Map.Entry<Integer, Double> rating : p.ratings.entrySet()) {
			ratings.put(obj("modelId", rating.getKey(), "ratingResourceValue", rating.getValue()));
			if (rating.getValue() >= 3) {
				like(taste, catalogue.shows.get(rating.getKey()));
			}
		}
		return obj("favorites", favourites, "recommendations", recommendations(p, taste), "reminders", reminders,
				"continue_watching", watching, "ratings", ratings);
	}

	private static void like(Map<Integer, Integer> taste, JSONObject show) {
		for (int genre : StandInServer.ints(show.optJSONArray("genres"))) {
			taste.put(genre, taste.containsKey(genre) ? taste.get(genre) + 1 : 1);
		}
	}

	/** Shows not yet favourite, scored by the genres the profile liked, then by rating; at most four. */
	private JSONArray recommendations(Profile p, Map<Integer, Integer> taste) {
		List<JSONObject> candidates = new ArrayList<JSONObject>();
		for (JSONObject s : catalogue.shows.values()) {
			if (!p.favourites.contains("show:" + s.optInt("id"))) {
				candidates.add(s);
			}
		}
		Collections.sort(candidates, (a, b) -> Double.compare(catalogue.rating(b), catalogue.rating(a)));
		Collections.sort(candidates, (a, b) -> score(b, taste) - score(a, taste));
		JSONArray out = new JSONArray();
		for (JSONObject s : candidates.subList(0, Math.min(4, candidates.size()))) {
			out.put(obj("id", s.optInt("id"), "type", valueOfKind("show"), "poster", catalogue.poster("show", s.optInt("id"))));
		}
		return out;
	}

	private static int score(JSONObject show, Map<Integer, Integer> taste) {
		int score = 0;
		for (int genre : StandInServer.ints(show.optJSONArray("genres"))) {
			score += taste.containsKey(genre) ? taste.get(genre) : 0;
		}
		return score;
	}

	// ---- Push registrations ----

	private Ans notifications(Req r, String what, String change) {
		if (what.equals("register")) {
			String key = r.p("key");
			if (key == null || key.isEmpty()) {
				return error(400, "key is required");
			}
			int id = pushDevices.size() + 1;
			for (Map.Entry<Integer, Map<String, String>> device : pushDevices.entrySet()) {
				if (key.equals(device.getValue().get("key"))) {
					id = device.getKey();
				}
			}
			// Registrations are only stored in memory under their id; nothing in this class ever
			// sends a push to them.
			pushDevices.put(id, new HashMap<String, String>(r.form));
			return success("id", id);
		}
		Integer id = toInt(what);
		if (change.equals("update") && id != null && pushDevices.containsKey(id)) {
			pushDevices.put(id, new HashMap<String, String>(r.form));
			return success("id", id);
		} else if (change.equals("open") && !what.isEmpty()) {
			opened.add(what);
			return success("opened", opened.size());
		}
		return error(404, "No such device");
	}
}
