/*
 * Stand-in for the tourism POI web service (macro categories, categories, POI list and detail,
 * gallery and its images) and for the static map image service: a small HTTP server on
 * 127.0.0.1:80 for the tests and the start. Every answer is computed from the request and from
 * stubs/webservice/data.json; the images come from stubs/webservice/images.
 */
package webservice;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WebServiceStub {

	/** Prefisso delle immagini (conditions.path_images): /images/<poi_id>/<path>, /images/<poi_id>/thumb/<logo> */
	static final String PATH_IMAGES = "http://webservice.poidata.example/images/";
	static final File DIR = new File("stubs/webservice");
	/** cat=999999: tutte le categorie */
	static final String ALL_CATEGORIES = "999999";
	/** Campi del dettaglio, nell'ordine della issue, poi gli altri campi di POIDetail */
	static final String[] DETAIL = { "name", "stars", "subcategory_name", "rating", "rating_id", "wheelchair",
			"municipality", "address", "position", "list", "category_id", "macro_id", "elevation", "phone", "fax",
			"email", "url", "preview", "description", "distance", "logo", "subcategory_id", "zip", "locality",
			"fraction", "fraction_bis" };
	static final String[] LIST = { "name", "distance", "list", "category_id", "macro_id", "subcategory_id", "logo",
			"municipality", "address", "position", "wheelchair", "rating", "rating_id" };

	private static boolean started = false;
	private static JsonObject data;

	/**
	 * Avvia il server una volta per JVM. Se la porta è già occupata da un avvio precedente (anche
	 * da un altro class loader, es. la sandbox di Robolectric) il server è già in funzione.
	 */
	public static synchronized void start() {
		if (started)
			return;
		try (Reader reader = new InputStreamReader(new FileInputStream(new File(DIR, "data.json")),
				StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(reader).getAsJsonObject();
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", WebServiceStub::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "webservice");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes the daemon flag of the thread that starts the server.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			// already running in this JVM
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("web service stub not started", e);
		}
		started = true;
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String locale = q.containsKey("locale") ? q.get("locale") : "en";
			JsonObject json = null;
			byte[] png = null;
			if (path.equals("/apt/macro.json"))
				json = macros(q, locale);
			else if (path.equals("/apt/category.json"))
				json = categories(q, locale);
			else if (path.equals("/apt/poi"))
				json = q.containsKey("id") ? detail(q, locale) : pois(q, locale);
			else if (path.equals("/apt/gallery.json"))
				json = gallery(q, locale);
			else if (path.startsWith("/images/"))
				png = image(path.substring("/images/".length()));
			else if (path.equals("/maps/api/staticmap"))
				png = staticMap(q.get("size"));

			byte[] body;
			if (json != null) {
				// Non-ASCII characters as JSON escapes: the app decodes the body with the platform charset.
				String s = new GsonBuilder().disableHtmlEscaping().create().toJson(json);
				StringBuilder sb = new StringBuilder();
				for (char c : s.toCharArray())
					sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
				body = sb.toString().getBytes(StandardCharsets.US_ASCII);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else if (png != null) {
				body = png;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** Testo nella lingua chiesta: una stringa vale per tutte, un oggetto {en,it,de} ricade su en. */
	static JsonElement local(JsonElement e, String locale) {
		if (e == null || e.isJsonNull())
			return new JsonPrimitive("");
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			return o.has(locale) ? o.get(locale) : o.get("en");
		}
		return e;
	}

	static String text(JsonElement e, String locale) {
		return local(e, locale).getAsString();
	}

	static JsonObject macros(Map<String, String> q, String locale) {
		JsonObject map = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("macros")) {
			JsonObject m = e.getAsJsonObject();
			int id = m.get("macro_id").getAsInt();
			JsonObject o = new JsonObject();
			o.addProperty("tid", id);
			o.addProperty("macro_id", id);
			o.addProperty("position", map.entrySet().size() + 1);
			o.addProperty("locale", locale);
			o.addProperty("name", text(m.get("name"), locale));
			map.add(String.valueOf(id), o);
		}
		return answer("macro", map, 1, 1, map.entrySet().size(), q, locale);
	}

	static JsonObject categories(Map<String, String> q, String locale) {
		String macro = q.get("macro");
		JsonObject map = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (macro != null && !macro.equals(c.get("macro_id").getAsString()))
				continue;
			int id = c.get("category_id").getAsInt();
			JsonObject o = new JsonObject();
			o.addProperty("tid", id);
			o.addProperty("locale", locale);
			o.addProperty("category_id", id);
			o.addProperty("macro_id", c.get("macro_id").getAsInt());
			o.addProperty("name", text(c.get("name"), locale));
			o.addProperty("position", map.entrySet().size() + 1);
			map.add(String.valueOf(id), o);
		}
		return answer("category", map, 1, 1, map.entrySet().size(), q, locale);
	}

	static JsonObject pois(Map<String, String> q, String locale) {
		double[] from = coords(q.get("coords"));
		String macro = q.get("macro");
		String list = q.get("list");
		String cat = q.get("cat");
		List<String> cats = cat == null || cat.isEmpty() || cat.equals(ALL_CATEGORIES) ? null
				: Arrays.asList(cat.split(","));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("pois")) {
			JsonObject p = e.getAsJsonObject();
			double d = from == null ? -1 : distance(from, coords(p.get("position").getAsString()));
			if (from != null && q.containsKey("distance") && d > Double.parseDouble(q.get("distance")))
				continue;
			if (macro != null && !macro.equals(p.get("macro_id").getAsString()))
				continue;
			if (cats != null && !cats.contains(p.get("category_id").getAsString()))
				continue;
			if (list != null && !list.equals("all") && !list.equals(p.get("list").getAsString()))
				continue;
			found.add(poi(p, LIST, locale, d));
		}
		found.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("distance").getAsString())));

		int total = found.size();
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : total;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		int pages = limit > 0 ? (total + limit - 1) / limit : 1;
		JsonObject map = new JsonObject();
		for (int i = Math.max(0, (page - 1) * limit); i < Math.min(total, page * limit); i++)
			map.add(found.get(i).get("poi_id").getAsString(), found.get(i));
		JsonObject a = answer("poi", map, page, pages, total, q, locale);
		if (from != null)
			a.getAsJsonObject("conditions").addProperty("sort", "distance");
		return a;
	}

	static JsonObject detail(Map<String, String> q, String locale) {
		JsonObject p = find(q.get("id"));
		if (p == null)
			return null;
		double[] from = coords(q.get("coords"));
		JsonObject map = new JsonObject();
		map.add(p.get("poi_id").getAsString(),
				poi(p, DETAIL, locale, from == null ? -1 : distance(from, coords(p.get("position").getAsString()))));
		return answer("poi", map, 1, 1, 1, q, locale);
	}

	static JsonObject gallery(Map<String, String> q, String locale) {
		JsonObject p = find(q.get("id"));
		if (p == null)
			return null;
		JsonObject map = new JsonObject();
		if (p.has("gallery"))
			for (JsonElement path : p.getAsJsonArray("gallery")) {
				int n = map.entrySet().size() + 1;
				JsonObject o = new JsonObject();
				o.addProperty("tid", n);
				o.addProperty("locale", locale);
				o.addProperty("title", text(p.get("name"), locale) + " " + n);
				o.addProperty("path", path.getAsString());
				map.add(String.valueOf(n), o);
			}
		return answer("gallery", map, 1, 1, map.entrySet().size(), q, locale);
	}

	static JsonObject poi(JsonObject p, String[] fields, String locale, double km) {
		JsonObject o = new JsonObject();
		o.addProperty("poi_id", p.get("poi_id").getAsInt());
		o.addProperty("tid", p.get("poi_id").getAsString());
		o.addProperty("locale", locale);
		for (String f : fields) {
			if (f.equals("distance"))
				o.addProperty(f, km < 0 ? "-1" : String.format(Locale.US, "%.2f", km));
			else if (f.equals("rating"))
				o.add(f, local(data.getAsJsonObject("ratings").get(p.get("rating_id").getAsString()), locale));
			else
				o.add(f, local(p.get(f), locale));
		}
		return o;
	}

	static JsonObject answer(String key, JsonObject map, int page, int pages, int total,
			Map<String, String> q, String locale) {
		JsonObject meta = new JsonObject();
		meta.addProperty("page", page);
		meta.addProperty("count", map.entrySet().size());
		meta.addProperty("pages", pages);
		meta.addProperty("total", total);
		JsonObject conditions = new JsonObject();
		for (String f : new String[] { "page", "limit", "macro" })
			if (q.containsKey(f))
				conditions.addProperty(f, Integer.parseInt(q.get(f)));
		for (String f : new String[] { "list", "cat" })
			if (q.containsKey(f))
				conditions.addProperty(f, q.get(f));
		conditions.addProperty("format", "json");
		conditions.addProperty("locale", locale);
		conditions.addProperty("path_images", PATH_IMAGES);
		JsonObject a = new JsonObject();
		a.add(key, map);
		a.add("meta", meta);
		a.add("conditions", conditions);
		return a;
	}

	static JsonObject find(String id) {
		for (JsonElement e : data.getAsJsonArray("pois"))
			if (e.getAsJsonObject().get("poi_id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	/** "lat,lon" → {lat, lon}; null se assente o non valido */
	static double[] coords(String s) {
		try {
			String[] a = s.split(",");
			return new double[] { Double.parseDouble(a[0]), Double.parseDouble(a[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Distanza sul cerchio massimo, in km */
	static double distance(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** <poi_id>/<path> della galleria o <poi_id>/thumb/<logo>, se il poi li ha */
	static byte[] image(String rest) throws IOException {
		int i = rest.indexOf('/');
		JsonObject p = i < 0 ? null : find(rest.substring(0, i));
		if (p == null)
			return null;
		String name = rest.substring(i + 1);
		boolean has = false;
		if (name.startsWith("thumb/")) {
			name = name.substring("thumb/".length());
			has = name.equals(text(p.get("logo"), "en"));
		} else if (p.has("gallery")) {
			for (JsonElement e : p.getAsJsonArray("gallery"))
				has |= name.equals(e.getAsString());
		}
		File f = new File(DIR, "images/" + name);
		return has && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** PNG in tinta unita della dimensione chiesta (size=WxH) */
	static byte[] staticMap(String size) throws IOException {
		// Only the size parameter is read here: center, zoom, markers and every other parameter
		// are ignored, and each pixel gets the same flat colour, whereas the real static map
		// service returns a drawn map of the requested area.
		int w = 256, h = 256;
		if (size != null) {
			String[] a = size.split("x");
			w = Integer.parseInt(a[0]);
			h = Integer.parseInt(a[1]);
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, 0xE4E0D0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
