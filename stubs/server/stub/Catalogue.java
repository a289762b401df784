// Stand-in for the content service (catalogue, launch feed, schedule, search), the video platform feed and SMIL, and Youbora's NQS calls.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.StandInServer.Ans;
import static stub.StandInServer.Req;
import static stub.StandInServer.arr;
import static stub.StandInServer.error;
import static stub.StandInServer.ints;
import static stub.StandInServer.list;
import static stub.StandInServer.obj;
import static stub.StandInServer.ok;
import static stub.StandInServer.put;
import static stub.StandInServer.toInt;

/**
 * The catalogue of content.json, indexed by id, and every answer computed from it. Dates in the data are
 * day offsets from today; they become dates in the region's time zone at each request.
 */
final class Catalogue {
	/**
	 * Fixed-width fields ordered from year to second, so comparing two of these strings as text
	 * gives their order in time; isOn, lastChance and showDetails rely on that.
	 */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The schedule is built from 7 days back to 13 days ahead; other days have no airings. */
	private static final int SCHEDULE_DAYS_BACK = 7, SCHEDULE_DAYS_AHEAD = 13, SLOTS_PER_DAY = 12;

	/**
	 * The parsed data files as loaded; the constructor writes a "number" into each of content's
	 * episodes, while launch is only read or copied before any edit.
	 */
	final JSONObject content, launch, regions;
	/**
	 * Keys are lower-cased url codes, so region() finds "AR" and "ar" alike.
	 */
	final Map<String, JSONObject> regionByCode = new LinkedHashMap<String, JSONObject>();
	/**
	 * Each map is keyed by the item's "id" and keeps file order, which is the order the list
	 * answers start from before any sort.
	 */
	final Map<Integer, JSONObject> channels = new LinkedHashMap<Integer, JSONObject>(), genres = new LinkedHashMap<Integer, JSONObject>(),
			shows = new LinkedHashMap<Integer, JSONObject>(), episodes = new LinkedHashMap<Integer, JSONObject>(),
			clips = new LinkedHashMap<Integer, JSONObject>(), specials = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, JSONObject> providers = new LinkedHashMap<String, JSONObject>();
	/** Episode or clip id → its show; episode id → season number; show id → its episode ids in order. */
	private final Map<Integer, JSONObject> showOf = new HashMap<Integer, JSONObject>();
	private final Map<Integer, Integer> seasonOf = new HashMap<Integer, Integer>();
	private final Map<Integer, List<Integer>> episodeOrder = new HashMap<Integer, List<Integer>>();
	/** Views by "kind:id", and the ratings given to each show. */
	private final Map<String, Integer> views = new HashMap<String, Integer>();
	private final Map<Integer, List<Double>> votes = new HashMap<Integer, List<Double>>();
	/** Youbora view codes handed out, and the errors reported with them. */
	private final Set<String> youboraCodes = new LinkedHashSet<String>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();

	/**
	 * Builds the indexes once; after this only views, votes, youboraCodes and feedback change, and
	 * each answer is computed from them afresh.
	 */
	Catalogue(JSONObject content, JSONObject launch, JSONObject regions) {
		this.content = content;
		this.launch = launch;
		this.regions = regions;
		for (JSONObject r : list(regions.optJSONArray("regions"))) {
			regionByCode.put(r.optString("urlCode").toLowerCase(), r);
		}
		index(content.optJSONArray("channels"), channels);
		index(content.optJSONArray("genres"), genres);
		index(content.optJSONArray("shows"), shows);
		index(content.optJSONArray("specials"), specials);
		for (JSONObject p : list(content.optJSONArray("providers"))) {
			providers.put(p.optString("code"), p);
		}
		for (JSONObject show : shows.values()) {
			List<Integer> order = new ArrayList<Integer>();
			for (JSONObject season : list(show.optJSONArray("seasons"))) {
				int number = 0;
				for (JSONObject e : list(season.optJSONArray("episodes"))) {
					// The counter advances for every episode of the season, so one without
					// "number" takes its place in the season (the third gets 3) whatever numbers
					// the others carry; the result is written into content itself.
					put(e, "number", e.optInt("number", ++number));
					episodes.put(e.optInt("id"), e);
					showOf.put(e.optInt("id"), show);
					seasonOf.put(e.optInt("id"), season.optInt("number"));
					order.add(e.optInt("id"));
				}
			}
			// Ids are listed season by season in file order; neighbour, schedule and lastChance
			// walk this list.
			episodeOrder.put(show.optInt("id"), order);
			for (JSONObject c : list(show.optJSONArray("clips"))) {
				clips.put(c.optInt("id"), c);
				showOf.put(c.optInt("id"), show);
			}
		}
	}

	/**
	 * A later item with the same id replaces the earlier one in the map.
	 */
	private static void index(JSONArray array, Map<Integer, JSONObject> into) {
		for (JSONObject o : list(array)) {
			into.put(o.optInt("id"), o);
		}
	}

	JSONObject region(String code) {
		return regionByCode.get(code.toLowerCase());
	}

	/** The zone of the region the geolocation names: used where a call carries no region. */
	ZoneId defaultZone() {
		JSONObject r = region(regions.optString("location"));
		// A location that names no region falls back to UTC; a region's "timezone" must be a zone
		// id that ZoneId.of accepts.
		return ZoneId.of(r != null ? r.optString("timezone") : "UTC");
	}

	// ---- Dates ----

	/** Day offset → "yyyy-MM-dd HH:mm:ss" at the start (or the last second) of that day in the zone. */
	static String day(ZoneId zone, int offset, boolean endOfDay) {
		// Offset 0 is today in the zone and -1 yesterday; with endOfDay the time is 23:59:59,
		// otherwise 00:00:00.
		LocalDate d = LocalDate.now(zone).plusDays(offset);
		return (endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay()).format(DATE_TIME);
	}

	static String now(ZoneId zone) {
		return LocalDateTime.now(zone).format(DATE_TIME);
	}

	/** Whether the episode (or special) is on now: available, and not expired. Text dates compare in order. */
	static boolean isOn(JSONObject item, ZoneId zone) {
		String now = now(zone);
		// An item without "available" counts as offset 0, so it is on from midnight today; with
		// "expires" 0 it stays on until 23:59:59 today, when the two strings are equal and the
		// check fails.
		return day(zone, item.optInt("available", 0), false).compareTo(now) <= 0
				&& (!item.has("expires") || day(zone, item.optInt("expires"), true).compareTo(now) > 0);
	}

	// ---- JSON of the catalogue's items, as the app's parsers read them ----

	static JSONObject image(String name, int width, int height) {
		// Every image is a PNG under base/img named after the item, e.g. "show-7-poster", with the
		// sizes given here.
		return obj("url", StandInServer.base + "/img/" + name + ".png", "width", width, "height", height);
	}

	static JSONObject images(String name) {
		return obj("promo_web_big", image(name + "-promo", 640, 360), "slider_web", image(name + "-slider", 1280, 480),
				"poster_app", image(name + "-poster", 400, 600));
	}

	JSONObject channelJson(int id) {
		JSONObject c = channels.get(id);
		// Null for an id with no channel, and callers pass that on as the channel_object value.
		return c == null ? null : obj("channel_id", id, "channel_name", c.optString("name"), "channel_code", c.optString("code"),
				"package_code", c.optString("package"), "channel_colour", c.optString("colour"), "sort_type", c.optString("sort"),
				"bug", StandInServer.base + "/img/channel-" + id + "-bug.png", "logo", image("channel-" + id + "-logo", 300, 100));
	}

	JSONObject genreJson(int id) {
		JSONObject g = genres.get(id);
		return obj("genre_id", id, "genre_name", g.optString("name"), "genre_code", g.optString("code"));
	}

	double rating(JSONObject show) {
		// The stored rating counts as one vote. With no votes given it is returned unchanged;
		// otherwise the result is the mean of it and every vote, rounded to one decimal. A stored
		// 4.0 with one vote of 4.5 gives 8.5 / 2 = 4.25, which times 10 rounds to 43, so 4.3. A
		// show with no rating starts from 0.
		double sum = show.optDouble("rating", 0);
		List<Double> given = votes.get(show.optInt("id"));
		if (given == null) {
			return sum;
		}
		for (double v : given) {
			sum += v;
		}
		return Math.round(sum / (given.size() + 1) * 10) / 10.0;
	}

	/**
	 * Votes for a show id are kept even when no show has that id; only rating() reads them.
	 */
	void vote(int showId, double value) {
		if (!votes.containsKey(showId)) {
			votes.put(showId, new ArrayList<Double>());
		}
		votes.get(showId).add(value);
	}

	int views(String kind, int id) {
		// Views are counted under "kind:id", e.g. "show:7"; an item never counted has 0.
		Integer n = views.get(kind + ":" + id);
		return n == null ? 0 : n;
	}

	JSONObject showJson(JSONObject s, ZoneId zone, boolean withEpisodes) {
		int id = s.optInt("id");
		List<String> seasons = new ArrayList<String>();
		for (JSONObject season : list(s.optJSONArray("seasons"))) {
			seasons.add(String.valueOf(season.optInt("number")));
		}
		// The English title falls back to the title, and label and legend fall back to null when
		// absent; seasons are listed as strings of their numbers.
		JSONObject o = obj("id", id, "year", s.optInt("year"), "title", s.optString("title"),
				"english_title", s.optString("english_title", s.optString("title")), "label", s.optString("label", null),
				"legend", s.optString("legend", null),
				"description", s.optString("description"), "description_short", s.optString("description_short"),
				"channel_object", channelJson(s.optInt("channel")), "thumbnail", image("show-" + id, 320, 180),
				"pgrating", s.optString("pgrating"), "available_seasons", arr(seasons), "rating", rating(s),
				"url", StandInServer.base + "/web/shows/" + id, "views", views("show", id),
				"published_date", day(zone, s.optInt("published"), false), "images", images("show-" + id));
		// Only episodes on now are included, in season order.
		if (withEpisodes) {
			List<JSONObject> on = new ArrayList<JSONObject>();
			for (int e : episodeOrder.get(id)) {
				if (isOn(episodes.get(e), zone)) {
					on.add(episodeJson(e, zone));
				}
			}
			put(o, "episodes", arr(on));
		}
		return o;
	}

	JSONObject episodeJson(int id, ZoneId zone) {
		JSONObject e = episodes.get(id), s = showOf.get(id);
		// The id must be an indexed episode. Previous and next are found from its place in the
		// show's order and skip episodes not on now, even when this episode is itself off.
		List<Integer> order = episodeOrder.get(s.optInt("id"));
		return obj("id", id, "video_guid", "guid-" + id, "show", s.optInt("id"), "show_title", s.optString("title"),
				"show_english_title", s.optString("english_title", s.optString("title")), "number", e.optInt("number"),
				"season", String.valueOf(seasonOf.get(id)), "episode_title", e.optString("title"), "duration", e.optInt("duration"),
				"channel_object", channelJson(s.optInt("channel")), "rating", rating(s), "pgrating", s.optString("pgrating"),
				"available", day(zone, e.optInt("available"), false),
				"expires", e.has("expires") ? day(zone, e.optInt("expires"), true) : null,
				"description", e.optString("description"), "video_url", "ep" + id, "url", StandInServer.base + "/web/episodes/" + id,
				"thumbnail", image("episode-" + id, 320, 180), "show_type", s.optBoolean("oneOf") ? "one-of" : null,
				"previous", neighbour(order, order.indexOf(id), -1, zone), "next", neighbour(order, order.indexOf(id), 1, zone));
	}

	/** The nearest episode of the show before or after, among those on now; null when there is none. */
	private Integer neighbour(List<Integer> order, int from, int step, ZoneId zone) {
		// The search starts one step from "from", so from may be order.size() to search back from
		// the last episode: for order [10, 11, 12] and step -1 it tries 12, then 11, then 10.
		for (int i = from + step; i >= 0 && i < order.size(); i += step) {
			if (isOn(episodes.get(order.get(i)), zone)) {
				return order.get(i);
			}
		}
		return null;
	}

	JSONObject clipJson(int id) {
		JSONObject c = clips.get(id), s = showOf.get(id);
		// Unlike an episode, a clip takes its season from its own "season" field and has no
		// availability dates or neighbours.
		return obj("id", id, "video_guid", "guid-clip-" + id, "show", s.optInt("id"), "show_title", s.optString("title"),
				"season", String.valueOf(c.optInt("season")), "title", c.optString("title"), "duration", c.optInt("duration"),
				"channel_object", channelJson(s.optInt("channel")), "rating", rating(s), "description", c.optString("description"),
				"pgrating", s.optString("pgrating"), "video_url", "clip" + id, "url", StandInServer.base + "/web/clips/" + id,
				"thumbnail", image("clip-" + id, 320, 180));
	}

	JSONObject specialJson(JSONObject sp, ZoneId zone, boolean withPlaylists) {
		int id = sp.optInt("id");
		JSONObject o = obj("id", id, "title", sp.optString("title"), "channel_object", channelJson(sp.optInt("channel")),
				"description", sp.optString("description"), "thumbnail", image("special-" + id, 320, 180),
				"url", StandInServer.base + "/web/specials/" + id, "images", images("special-" + id));
		if (withPlaylists) {
			JSONArray playlists = new JSONArray();
			for (JSONObject p : list(sp.optJSONArray("playlists"))) {
				// Each playlist keeps only the ids that are indexed episodes on now, in the
				// playlist's order.
				playlists.put(obj("title", p.optString("title"), "episodes", arr(episodesOn(ints(p.optJSONArray("episodes")), zone))));
			}
			put(o, "playlists", playlists);
		}
		return o;
	}

	private List<JSONObject> episodesOn(List<Integer> ids, ZoneId zone) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int e : ids) {
			if (episodes.containsKey(e) && isOn(episodes.get(e), zone)) {
				out.add(episodeJson(e, zone));
			}
		}
		return out;
	}

	/** The poster of a profile-activity item, or null when the catalogue has no such item. */
	JSONObject poster(String kind, int id) {
		// Only items the catalogue holds get a poster, and viewCount uses this as its existence
		// check; episodes get a 320x180 thumbnail, shows and specials a 400x600 poster.
		if (kind.equals("show") && shows.containsKey(id)) {
			return image("show-" + id + "-poster", 400, 600);
		} else if (kind.equals("special") && specials.containsKey(id)) {
			return image("special-" + id + "-poster", 400, 600);
		} else if (kind.equals("episode") && episodes.containsKey(id)) {
			return image("episode-" + id, 320, 180);
		}
		return null;
	}

	JSONObject showOf(int episodeOrClipId) {
		return showOf.get(episodeOrClipId);
	}

	int seasonOf(int episodeId) {
		// The id must be an indexed episode, since a missing entry cannot be unboxed to int.
		return seasonOf.get(episodeId);
	}

	// ---- Answers ----

	Ans geolocation() {
		// One entry per region, in the order regions.json lists them.
		JSONArray entries = new JSONArray();
		for (JSONObject r : regionByCode.values()) {
			entries.put(obj("id", r.optInt("id"), "name", r.optString("name"), "urlCode", r.optString("urlCode")));
		}
		// Where the caller is: regions.json's location, or the system property stub.location (a place no region serves, say).
		return ok(obj("location", System.getProperty("stub.location", regions.optString("location")), "entries", entries));
	}

	Ans page(String name) {
		// Page bodies are HTML fragments from the launch feed's "pages"; an unknown name gives a
		// 404 page.
		String body = launch.optJSONObject("pages").optString(name, null);
		return body == null ? StandInServer.html(404, "Not found", "<p>No such page.</p>") : StandInServer.html(200, name, body);
	}

	Ans content(Req r, String regionCode) {
		JSONObject region = region(regionCode);
		ZoneId zone = ZoneId.of(region.optString("timezone"));
		// Segment 1 names the resource and segment 2 its id, which may be empty.
		String what = r.seg(1), id = r.seg(2);
		// Only these two calls change state, and only they require POST; every other resource is
		// answered whatever the method.
		if (what.equals("viewcount") || what.equals("feedback")) {
			if (!r.isPost()) {
				return error(405, "Use POST");
			}
			return what.equals("viewcount") ? viewCount(r) : feedback(r, region);
		}
		if (what.equals("translations")) {
			JSONObject t = regions.optJSONObject("translations").optJSONObject(region.optString("languageCode"));
			return ok(obj("entries", t != null ? t : new JSONObject()));
		} else if (what.equals("launch")) {
			return ok(launch(region, zone));
		} else if (what.equals("channels") && id.isEmpty()) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int c : channels.keySet()) {
				out.add(channelJson(c));
			}
			return ok(obj("entries", arr(out)));
		} else if (what.equals("channels") && r.seg(3).equals("header")) {
			return channelHeader(toInt(id), zone);
		} else if (what.equals("genres")) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int g : genres.keySet()) {
				out.add(genreJson(g));
			}
			return ok(obj("entries", arr(out)));
		} else if (what.equals("providers")) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : providers.values()) {
				out.add(obj("provider_id", p.optInt("id"), "provider_name", p.optString("name"), "provider_code", p.optString("code"),
						"package_codes", p.optJSONArray("packages")));
			}
			return ok(obj("entries", arr(out)));
		} else if (what.equals("home")) {
			return ok(home(zone));
		} else if (what.equals("shows") && id.isEmpty()) {
			return shows(r, zone);
		} else if (what.equals("shows") && id.equals("header")) {
			return showsHeader(zone);
		} else if (what.equals("shows")) {
			return showDetails(toInt(id), zone);
		} else if (what.equals("schedule")) {
			return schedule(id, zone);
		} else if (what.equals("lastchance")) {
			return ok(lastChance(zone));
		} else if (what.equals("bestof")) {
			return ok(bestOf(zone));
		} else if (what.equals("search")) {
			return search(r.query.get("q"), zone);
		} else if (what.equals("specials") && specials.containsKey(toInt(id))) {
			return ok(specialJson(specials.get(toInt(id)), zone, true));
		} else if (what.equals("episodes") && episodes.containsKey(toInt(id))) {
			return ok(episodeJson(toInt(id), zone));
		} else if (what.equals("clips") && clips.containsKey(toInt(id))) {
			return ok(clipJson(toInt(id)));
		} else if (what.equals("faq")) {
			return ok(obj("entries", content.optJSONArray("faq")));
		}
		return error(404, "Not found: " + what + (id.isEmpty() ? "" : " " + id));
	}

	private JSONObject launch(JSONObject region, ZoneId zone) {
		JSONObject webviews = new JSONObject();
		JSONObject paths = launch.optJSONObject("webviews");
		for (Iterator<String> keys = paths.keys(); keys.hasNext(); ) {
			String key = keys.next();
			put(webviews, key, StandInServer.base + paths.optString(key));
		}
		String rc = region.optString("urlCode").toLowerCase();
		// Settings and about are copied so per-region edits never reach the shared launch feed;
		// without the copies, one region's values would show up in the next region's answer.
		JSONObject settings = copy(launch.optJSONObject("settings"));
		// The layers are applied in order, each overriding the one before: the launch feed's
		// settings, then the region's names, language and zone, then the region's own settings,
		// then the two platform URLs, which no region can override.
		for (String key : new String[]{"name", "englishName", "countryCode", "languageCode", "timezone"}) {
			put(settings, key, region.optString(key));
		}
		// A region may have settings of its own (Argentina's turn the ads on), over the launch feed's.
		JSONObject own = region.optJSONObject("settings");
		// The empty iterator lets a region without settings skip the loop.
		for (Iterator<String> keys = own != null ? own.keys() : Collections.<String>emptyIterator(); keys.hasNext(); ) {
			String key = keys.next();
			put(settings, key, own.opt(key));
		}
		put(settings, "videoPlatformUrl", StandInServer.base + "/vp/" + rc + "/media/");
		put(settings, "clipPlatformUrl", StandInServer.base + "/vp/" + rc + "/clips/");
		JSONObject about = copy(launch.optJSONObject("about"));
		for (Iterator<String> keys = about.keys(); keys.hasNext(); ) {
			JSONObject page = about.optJSONObject(keys.next());
			put(page, "image", StandInServer.base + "/img/" + page.optString("image") + ".png");
		}
		JSONArray menu = new JSONArray();
		for (JSONObject item : list(launch.optJSONArray("menu"))) {
			JSONObject m = copy(item);
			// The feed's "type" name is replaced by its content type code; the last-chance item
			// also carries how many entries lastChance lists now.
			put(m, "ContentType", StandInServer.CONTENT_TYPE.get(m.optString("type")));
			m.remove("type");
			if (item.optString("type").equals("LAST_CHANCE")) {
				put(m, "Num_expiring", expiringCount(zone));
			}
			menu.put(m);
		}
		JSONArray genders = new JSONArray();
		for (JSONObject g : list(launch.optJSONArray("genders"))) {
			genders.put(obj("Id", g.optInt("Id"), "Title", g.optString("Title")));
		}
		return obj("sections", launch.optJSONObject("sections"),
				"classifications", obj("entries", launch.optJSONArray("classifications")),
				"webviews", webviews, "settings", settings, "about", about, "menu", obj("entries", menu),
				"share", launch.optJSONObject("share"), "profile", obj("genderList", obj("entries", genders)));
	}

	/**
	 * A round trip through text makes a deep copy, so nested objects such as the about pages are
	 * new and can be edited.
	 */
	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject home(ZoneId zone) {
		JSONArray rows = new JSONArray();
		// Rows follow the launch feed's "home" list; a row that ends up with no tiles, including
		// one of an unknown type, is left out.
		for (JSONObject def : list(launch.optJSONArray("home"))) {
			String type = def.optString("type");
			List<JSONObject> tiles = new ArrayList<JSONObject>();
			if (type.equals("PROMOS")) {
				List<JSONObject> promos = new ArrayList<JSONObject>();
				for (JSONObject s : shows.values()) {
					if (s.optBoolean("promo")) {
						promos.add(s);
					}
				}
				for (JSONObject s : byRating(promos)) {
					tiles.add(showJson(s, zone, false));
				}
			} else if (type.equals("LATEST")) {
				List<JSONObject> on = new ArrayList<JSONObject>();
				for (JSONObject e : episodes.values()) {
					if (isOn(e, zone)) {
						on.add(e);
					}
				}
				// Newest first, since a higher available offset means a later day. The sort is
				// stable, so equal offsets keep map order; num_tiles defaults to 8.
				Collections.sort(on, (a, b) -> b.optInt("available") - a.optInt("available"));
				for (JSONObject e : on.subList(0, Math.min(on.size(), def.optInt("num_tiles", 8)))) {
					tiles.add(episodeJson(e.optInt("id"), zone));
				}
			} else if (type.equals("BESTOFNATGEO")) {
				tiles.addAll(list(bestOf(zone).optJSONArray("entries")));
			} else if (type.equals("SPECIALS")) {
				for (JSONObject sp : specials.values()) {
					if (!isOn(sp, zone)) {
						continue;
					}
					// A special's tile merges the episodes of all its playlists, in playlist
					// order, and keeps those on now; a special not on now gets no tile.
					List<Integer> ids = new ArrayList<Integer>();
					for (JSONObject p : list(sp.optJSONArray("playlists"))) {
						ids.addAll(ints(p.optJSONArray("episodes")));
					}
					tiles.add(obj("id", sp.optInt("id"), "title", sp.optString("title"), "description", sp.optString("description"),
							"thumbnail", image("special-" + sp.optInt("id"), 320, 180), "episodes", arr(episodesOn(ids, zone))));
				}
			}
			if (!tiles.isEmpty()) {
				rows.put(obj("type", StandInServer.HOME_ROW_TYPE.get(type), "title", def.optString("title", null),
						"subtitle", def.optString("subtitle", null), "num_tiles", tiles.size(), "tiles", arr(tiles)));
			}
		}
		return obj("rows", rows);
	}

	private List<JSONObject> byRating(List<JSONObject> list) {
		// Sorts a copy, highest rating first, and leaves the caller's list in its order; the sort
		// is stable, so equal ratings keep their previous order.
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, (a, b) -> Double.compare(rating(b), rating(a)));
		return sorted;
	}

	private Ans shows(Req r, ZoneId zone) {
		Integer channel = toInt(r.query.get("channelId")), genre = toInt(r.query.get("genreId"));
		// A channelId or genreId that is given but cannot be read as a number is refused rather
		// than ignored as a filter.
		if ((r.query.containsKey("channelId") && channel == null) || (r.query.containsKey("genreId") && genre == null)) {
			return error(400, "channelId and genreId are numbers");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : shows.values()) {
			if ((channel == null || s.optInt("channel") == channel) && (genre == null || ints(s.optJSONArray("genres")).contains(genre))) {
				found.add(s);
			}
		}
		// String.valueOf turns a missing sortBy into "null", which matches no sort, so the shows
		// stay in file order.
		String sortBy = String.valueOf(r.query.get("sortBy"));
		if (sortBy.equals(StandInServer.SORT_HIGHEST_RATED) || sortBy.equals(StandInServer.SORT_POPULAR)) {
			found = byRating(found);
		}
		// Popular sorts the rating-ordered list again by views; the stable sort leaves shows with
		// equal views in rating order.
		if (sortBy.equals(StandInServer.SORT_POPULAR)) {
			Collections.sort(found, (a, b) -> views("show", b.optInt("id")) - views("show", a.optInt("id")));
		} else if (sortBy.equals(StandInServer.SORT_RECENT)) {
			Collections.sort(found, (a, b) -> b.optInt("published") - a.optInt("published"));
		} else if (sortBy.equals(StandInServer.SORT_TITLE)) {
			Collections.sort(found, (a, b) -> a.optString("title").compareToIgnoreCase(b.optString("title")));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : found) {
			out.add(showJson(s, zone, false));
		}
		return ok(obj("entries", arr(out)));
	}

	/** The newest promoted show and its latest episode on now, with up to three shows sharing a genre. */
	private Ans showsHeader(ZoneId zone) {
		JSONObject featured = null;
		for (JSONObject s : shows.values()) {
			// The strict comparison keeps the first of several promoted shows published on the
			// same day.
			if (s.optBoolean("promo") && (featured == null || s.optInt("published") > featured.optInt("published"))) {
				featured = s;
			}
		}
		if (featured == null) {
			return ok(new JSONObject());
		}
		List<Integer> order = episodeOrder.get(featured.optInt("id"));
		// Starting past the end makes neighbour return the last episode that is on now, or null.
		Integer latest = neighbour(order, order.size(), -1, zone);
		return ok(obj("featured_main_show", obj("featured_serie", showJson(featured, zone, false),
				"featured_episode", latest == null ? null : episodeJson(latest, zone)),
				"related_shows", obj("tiles", arr(related(featured, zone)))));
	}

	private List<JSONObject> related(JSONObject show, ZoneId zone) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Integer> genresOf = ints(show.optJSONArray("genres"));
		// At most three shows, highest rated first, each sharing at least one genre with the show
		// and not the show itself.
		for (JSONObject s : byRating(new ArrayList<JSONObject>(shows.values()))) {
			List<Integer> shared = ints(s.optJSONArray("genres"));
			shared.retainAll(genresOf);
			if (s != show && !shared.isEmpty() && out.size() < 3) {
				out.add(showJson(s, zone, false));
			}
		}
		return out;
	}

	private Ans channelHeader(Integer channel, ZoneId zone) {
		if (channel == null || !channels.containsKey(channel)) {
			return error(404, "No such channel");
		}
		List<JSONObject> tiles = new ArrayList<JSONObject>();
		for (JSONObject s : byRating(new ArrayList<JSONObject>(shows.values()))) {
			if (s.optInt("channel") == channel) {
				tiles.add(showJson(s, zone, false));
			}
		}
		return ok(obj("rows", obj("tiles", arr(tiles))));
	}

	private Ans showDetails(Integer id, ZoneId zone) {
		JSONObject s = id == null ? null : shows.get(id);
		if (s == null) {
			return error(404, "No such show");
		}
		JSONObject o = showJson(s, zone, false);
		JSONArray seasons = new JSONArray(), genreList = new JSONArray(), clipList = new JSONArray();
		int onNow = 0, expiringThisWeek = 0;
		// Unlike showJson with episodes, every episode is listed here whether it is on or not. The
		// counts tell which are on now and which expire by the end of the seventh day from today;
		// the second count goes by the expiry date alone.
		String weekEnd = day(zone, 7, true);
		for (JSONObject season : list(s.optJSONArray("seasons"))) {
			List<JSONObject> eps = new ArrayList<JSONObject>();
			for (JSONObject e : list(season.optJSONArray("episodes"))) {
				eps.add(episodeJson(e.optInt("id"), zone));
				onNow += isOn(e, zone) ? 1 : 0;
				expiringThisWeek += e.has("expires") && day(zone, e.optInt("expires"), true).compareTo(weekEnd) <= 0 ? 1 : 0;
			}
			seasons.put(obj("season_number", String.valueOf(season.optInt("number")),
					"season_poster", image("show-" + id + "-season-" + season.optInt("number"), 400, 600), "episodes", arr(eps)));
		}
		for (int g : ints(s.optJSONArray("genres"))) {
			genreList.put(genreJson(g));
		}
		for (JSONObject c : list(s.optJSONArray("clips"))) {
			clipList.put(clipJson(c.optInt("id")));
		}
		put(o, "genre", genreList);
		put(o, "related", arr(related(s, zone)));
		put(o, "seasons_available", seasons);
		put(o, "number_of_seasons_available", seasons.length());
		put(o, "number_of_episodes_available", onNow);
		put(o, "number_of_episodes_expiring_this_week", expiringThisWeek);
		put(o, "clips", clipList);
		return ok(o);
	}

	/** Each channel airs its shows' episodes in turn, one every two hours, from a grid fixed by the date. */
	private Ans schedule(String date, ZoneId zone) {
		LocalDate day;
		try {
			// A date that is not in yyyy-MM-dd form is refused.
			day = LocalDate.parse(date);
		} catch (Exception e) {
			return error(400, "The date is yyyy-MM-dd");
		}
		long fromToday = day.toEpochDay() - LocalDate.now(zone).toEpochDay();
		// Outside the built window every channel is still listed, with an empty schedule.
		boolean built = fromToday >= -SCHEDULE_DAYS_BACK && fromToday <= SCHEDULE_DAYS_AHEAD;
		JSONArray entries = new JSONArray();
		for (int channel : channels.keySet()) {
			// The pool holds all episodes of the channel's shows, in file order, whether they are
			// on now or not.
			List<Integer> pool = new ArrayList<Integer>();
			for (JSONObject s : shows.values()) {
				if (s.optInt("channel") == channel) {
					pool.addAll(episodeOrder.get(s.optInt("id")));
				}
			}
			JSONArray airings = new JSONArray();
			for (int slot = 0; built && !pool.isEmpty() && slot < SLOTS_PER_DAY; slot++) {
				// The position in the pool runs on across days. With 5 episodes, slot 0 of epoch
				// day 20000 takes 240000 % 5 = 0 and slot 1 takes 1, while the next day starts at
				// 240012 % 5 = 2. The same date always gives the same grid.
				int episode = pool.get((int) ((day.toEpochDay() * SLOTS_PER_DAY + slot) % pool.size()));
				JSONObject airing = episodeJson(episode, zone);
				// 12 slots over 24 hours put an airing every two hours, from 00:00 to 22:00, on
				// the requested date.
				put(airing, "datetime", day.atTime(slot * 24 / SLOTS_PER_DAY, 0).format(DATE_TIME));
				airings.put(airing);
			}
			entries.put(obj("channel_object", channelJson(channel), "schedule", airings));
		}
		return ok(obj("entries", entries));
	}

	/** Shows and specials leaving by the end of today, and shows with episodes leaving in the week after. */
	private JSONObject lastChance(ZoneId zone) {
		// An episode that is still on cannot expire before today, so "going today" means expires
		// offset 0 and "this week" means offsets 1 to 7; only episodes on now count.
		String todayEnd = day(zone, 0, true), weekEnd = day(zone, 7, true);
		List<JSONObject> today = new ArrayList<JSONObject>(), week = new ArrayList<JSONObject>(), leaving = new ArrayList<JSONObject>();
		for (JSONObject s : shows.values()) {
			List<JSONObject> goingToday = new ArrayList<JSONObject>();
			boolean goingThisWeek = false;
			for (int e : episodeOrder.get(s.optInt("id"))) {
				JSONObject ep = episodes.get(e);
				if (!ep.has("expires") || !isOn(ep, zone)) {
					continue;
				}
				String expires = day(zone, ep.optInt("expires"), true);
				if (expires.compareTo(todayEnd) <= 0) {
					goingToday.add(episodeJson(e, zone));
				} else if (expires.compareTo(weekEnd) <= 0) {
					goingThisWeek = true;
				}
			}
			if (!goingToday.isEmpty()) {
				// A show with episodes in both groups appears in both lists.
				today.add(put(showJson(s, zone, false), "episodes", arr(goingToday)));
			}
			if (goingThisWeek) {
				week.add(showJson(s, zone, false));
			}
		}
		for (JSONObject sp : specials.values()) {
			if (sp.has("expires") && isOn(sp, zone) && day(zone, sp.optInt("expires"), true).compareTo(todayEnd) <= 0) {
				leaving.add(specialJson(sp, zone, false));
			}
		}
		return obj("shows", obj("entries", arr(today)), "specials", obj("entries", arr(leaving)), "week", obj("entries", arr(week)));
	}

	private int expiringCount(ZoneId zone) {
		JSONObject lc = lastChance(zone);
		// Sums all three lists, so a show that is in both today's list and the week's list adds 2.
		return lc.optJSONObject("shows").optJSONArray("entries").length() + lc.optJSONObject("specials").optJSONArray("entries").length()
				+ lc.optJSONObject("week").optJSONArray("entries").length();
	}

	private JSONObject bestOf(ZoneId zone) {
		JSONObject data = content.optJSONObject("bestof");
		JSONArray entries = new JSONArray();
		for (JSONObject entry : list(data.optJSONArray("entries"))) {
			List<JSONObject> picked = new ArrayList<JSONObject>();
			for (int s : ints(entry.optJSONArray("shows"))) {
				// Each show id of an entry must be in the catalogue; its tile carries its episodes
				// that are on now.
				picked.add(showJson(shows.get(s), zone, true));
			}
			int id = entry.optInt("id");
			entries.put(obj("id", id, "main_text", entry.optString("main_text"), "description", entry.optString("description"),
					"url", StandInServer.base + "/web/bestof/" + id, "thumbnail", image("bestof-" + id, 320, 180),
					"images", images("bestof-" + id), "shows", arr(picked)));
		}
		return obj("description", data.optString("description"), "entries", entries);
	}

	/** Titles that contain the query, ignoring case: specials, shows (or their English titles) and episodes. */
	private Ans search(String query, ZoneId zone) {
		// A missing or blank query finds nothing. Shows match on either title regardless of
		// availability, while specials and episodes must also be on now.
		String q = query == null ? "" : query.trim().toLowerCase();
		List<JSONObject> foundSpecials = new ArrayList<JSONObject>(), foundShows = new ArrayList<JSONObject>(),
				foundEpisodes = new ArrayList<JSONObject>();
		for (JSONObject sp : specials.values()) {
			if (!q.isEmpty() && sp.optString("title").toLowerCase().contains(q) && isOn(sp, zone)) {
				foundSpecials.add(specialJson(sp, zone, false));
			}
		}
		for (JSONObject s : shows.values()) {
			if (!q.isEmpty() && (s.optString("title").toLowerCase().contains(q) || s.optString("english_title").toLowerCase().contains(q))) {
				foundShows.add(showJson(s, zone, false));
			}
		}
		for (JSONObject e : episodes.values()) {
			if (!q.isEmpty() && e.optString("title").toLowerCase().contains(q) && isOn(e, zone)) {
				foundEpisodes.add(episodeJson(e.optInt("id"), zone));
			}
		}
		return ok(obj("specials", obj("items", arr(foundSpecials)), "series", obj("items", arr(foundShows)),
				"episodes", obj("items", arr(foundEpisodes))));
	}

	private Ans viewCount(Req r) {
		// Only kinds that Members.kindOfName returns and ids that poster() finds are counted; the
		// answer carries the new total.
		String kind = Members.kindOfName(r.p("itemType"));
		Integer id = toInt(r.p("itemId"));
		if (kind == null || id == null || poster(kind, id) == null) {
			return error(404, "No such item");
		}
		views.put(kind + ":" + id, views(kind, id) + 1);
		return StandInServer.success("views", views(kind, id));
	}

	private Ans feedback(Req r, JSONObject region) {
		String message = r.p("message");
		if (message == null || message.trim().isEmpty()) {
			return error(400, "The message is empty");
		}
		// The whole form is stored along with the region's url code; the id returned is the count
		// after adding, so the first feedback gets 1.
		JSONObject sent = new JSONObject(r.form);
		put(sent, "region", region.optString("urlCode"));
		feedback.add(sent);
		System.out.println("[stand-in] feedback #" + feedback.size() + ": " + sent);
		return StandInServer.success("id", feedback.size());
	}

	// ---- Video platform: the media feed of an id, and its SMIL ----

	Ans videoPlatform(Req r) {
		// Path segments 1 to 3 are the region code, the kind (media, clips or smil) and the media
		// id.
		String regionCode = r.seg(1), kind = r.seg(2), mpxId = r.seg(3);
		if (region(regionCode) == null) {
			return error(404, "No such region");
		}
		ZoneId zone = ZoneId.of(region(regionCode).optString("timezone"));
		JSONObject item = media(kind, mpxId);
		if (item == null) {
			return StandInServer.json(404, obj("title", "ObjectNotFoundException", "isException", true, "responseCode", 404,
					"description", "No media with id " + mpxId));
		}
		if (!kind.equals("smil")) {
			// The media feed points at this id's SMIL in the same region, and availability is
			// decided there.
			if (!"json".equals(r.query.get("form"))) {
				return error(400, "Only form=json is served");
			}
			return ok(obj("id", mpxId, "title", item.optString("title"), "guid", "guid-" + mpxId, "media$content", new JSONArray()
					.put(obj("plfile$url", StandInServer.base + "/vp/" + regionCode + "/smil/" + mpxId, "plfile$format", "M3U",
							"plfile$contentType", "video", "plfile$duration", item.optInt("duration")))));
		}
		JSONArray blocked = item.optJSONArray("blocked");
		// The JSON text of the blocked list is searched for the quoted, upper-cased region code,
		// so ["ar","mx"] blocks both "AR" and "ar", and the quotes stop a code from matching
		// inside a longer one.
		boolean geoBlocked = blocked != null && blocked.toString().toUpperCase().contains("\"" + regionCode.toUpperCase() + "\"");
		// A geo block takes precedence over availability: a blocked item that is also off is
		// refused as GeoLocationBlocked.
		String refusal = geoBlocked ? "This video is not available in your location." : !isOn(item, zone) ? "This video is not available now." : null;
		String body = refusal != null
				? "<ref src=\"" + StandInServer.base + "/vp/unavailable.mp4\" title=\"Unavailable\" abstract=\"" + refusal + "\">"
				+ "<param name=\"isException\" value=\"true\"/><param name=\"exception\" value=\""
				+ (geoBlocked ? "GeoLocationBlocked" : "Expired") + "\"/></ref>"
				: "<video src=\"" + StandInServer.base + "/streams/" + mpxId + "/master.m3u8?b=300\" title=\""
				+ StandInServer.esc(item.optString("title")) + "\" dur=\"" + item.optInt("duration") + "s\"/>";
		return StandInServer.text(200, "application/smil+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<smil xmlns=\"http://www.w3.org/2005/SMIL21/Language\"><head/><body><seq>" + body + "</seq></body></smil>");
	}

	/** The episode ("ep<id>", under media/ and smil/) or clip ("clip<id>", under clips/ and smil/) a media id names. */
	private JSONObject media(String kind, String mpxId) {
		// "ep12" names episode 12 and "clip12" names clip 12; a clip id under media/ or an episode
		// id under clips/ finds nothing.
		if (mpxId.startsWith("ep") && (kind.equals("media") || kind.equals("smil"))) {
			return episodes.get(toInt(mpxId.substring(2)));
		} else if (mpxId.startsWith("clip") && (kind.equals("clips") || kind.equals("smil"))) {
			return clips.get(toInt(mpxId.substring(4)));
		}
		return null;
	}

	// ---- Youbora NQS: data hands out a view code and the error host; error takes the report ----

	Ans youbora(Req r) {
		if (r.seg(1).equals("data")) {
			String system = r.query.get("system");
			if (system == null || system.isEmpty()) {
				return error(400, "system is required");
			}
			// Codes count up across all systems: the first call with system "abc" gets "Vabc1",
			// and a following call with "xyz" gets "Vxyz2".
			String code = "V" + system + (youboraCodes.size() + 1);
			youboraCodes.add(code);
			// The error host is this server's own nqs path, so later error reports come back here.
			String data = obj("q", obj("h", r.host + "/nqs", "c", code, "pt", "5")).toString();
			return StandInServer.text(200, "application/json", "jsonp".equals(r.query.get("outputformat")) ? "nqsapi(" + data + ")" : data);
		} else if (r.seg(1).equals("error")) {
			// A code that was never handed out is still logged but answered with 403, while a
			// known one gets 200; both answers have an empty body.
			boolean known = youboraCodes.contains(r.query.get("code"));
			System.out.println("[stand-in] youbora error " + r.query.get("errorCode") + " (" + r.query.get("msg") + ") code "
					+ r.query.get("code") + (known ? "" : " unknown"));
			return new Ans(known ? 200 : 403, "application/json; charset=utf-8", new byte[0]);
		}
		return error(404, "No such NQS call");
	}
}
