// A stand-in for the directory's REST API server, written from the app's calls (data: stubs/api-server/data.json).
package cz.seltevex.sluzby.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves /v2/ on 127.0.0.1. The data file is read afresh on every start(); writes stay in memory.
 * GET submissions lists the values of the forms sent so far: it is how a run reads what arrived.
 * Strings in the data may hold "{B}" (the base URL, put in on output), "{id}" and "{key}" (put
 * in where a firm's or commission's form or menu is served).
 */
public class ApiServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String REQUIRED = "Toto pole je povinné.";

	private final HttpServer http;
	private final JsonObject data;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> firmKeys = new HashMap<>();
	private final Map<String, Set<String>> jobKeys = new HashMap<>();
	private final Map<String, JsonObject> drafts = new HashMap<>();
	private final Map<Integer, byte[]> files = new HashMap<>();
	private final Map<Integer, String> fileNames = new HashMap<>();
	private final JsonArray submissions = new JsonArray();

	private record Session(String user, long expires) {
	}

	/** An error answer: {"message", "violations":[{"path","message"}]}. */
	private static class Fail extends RuntimeException {
		final int status;
		final JsonArray violations;

		Fail(int status, String message, JsonArray violations) {
			super(message);
			this.status = status;
			this.violations = violations;
		}
	}

	private static class Res {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		Map<String, String> headers = new HashMap<>();
	}

	private class Req {
		final String method;
		final String path;
		final String[] seg;
		final Map<String, String> query = new HashMap<>();
		final HttpExchange ex;
		byte[] body;
		boolean pathKnown;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			String p = ex.getRequestURI().getRawPath();
			if (!p.startsWith("/v2/") && !p.equals("/v2")) throw new Fail(404, "Nenalezeno.", null);
			path = p.length() > 4 ? trimSlash(p.substring(4)) : "";
			String[] raw = path.isEmpty() ? new String[0] : path.split("/");
			seg = new String[raw.length];
			for (int i = 0; i < raw.length; i++) seg[i] = decode(raw[i]);
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) for (String pair : q.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq)).replace("[]", "");
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				query.merge(k, v, (a, b) -> a + "," + b);
			}
			body = ex.getRequestBody().readAllBytes();
		}

		/** Matches method and path; "*" stands for one segment. Remembers a path match for 405. */
		boolean is(String m, String pattern) {
			String[] p = pattern.split("/");
			if (p.length != seg.length) return false;
			for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
			pathKnown = true;
			return m.equals(method);
		}

		String q(String k) {
			String v = query.get(k);
			return v == null ? "" : v.trim();
		}

		String header(String k) {
			return ex.getRequestHeaders().getFirst(k);
		}

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				if (e.isJsonObject()) return e.getAsJsonObject();
			} catch (RuntimeException ignored) {
			}
			throw new Fail(400, "Tělo požadavku musí být objekt JSON.", null);
		}
	}

	private ApiServer(File dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement f : arr(data, "storage")) {
			JsonObject o = f.getAsJsonObject();
			files.put(o.get("id").getAsInt(), Base64.getDecoder().decode(s(o, "base64")));
			fileNames.put(o.get("id").getAsInt(), s(o, "name"));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/v2/";
		http.createContext("/", this::handle);
		http.start();
	}

	public static ApiServer start() throws IOException {
		return new ApiServer(dataFile());
	}

	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** stubs/api-server/data.json, from the working directory (the project's, as Maven runs the tests). */
	private static File dataFile() throws IOException {
		File f = new File("stubs/api-server/data.json");
		if (!f.isFile()) throw new IOException(f.getAbsolutePath() + " not found");
		return f;
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		Res res;
		Req q = null;
		try {
			q = new Req(ex);
			String version = q.header("X-Orneo-App-Version");
			if (version != null && version.trim().matches("\\d+") && Integer.parseInt(version.trim()) < data.get("minAppVersion").getAsInt())
				throw new Fail(403, "Tato verze aplikace už není podporována. Nainstalujte si prosím aktuální verzi.", null);
			res = route(q);
			if (res == null) throw new Fail(q.pathKnown ? 405 : 404, q.pathKnown ? "Metoda není povolena." : "Nenalezeno.", null);
		} catch (Fail f) {
			JsonObject o = new JsonObject();
			o.addProperty("message", f.getMessage());
			if (f.violations != null) o.add("violations", f.violations);
			res = json(f.status, o);
			// the rich-text editor page is loaded in a WebView, which answers this challenge with id and token
			if (f.status == 401 && q != null && q.path.endsWith("/editor")) res.headers.put("WWW-Authenticate", "Basic realm=\"sluzby\"");
		} catch (RuntimeException e) {
			e.printStackTrace();
			JsonObject o = new JsonObject();
			o.addProperty("message", "Chyba serveru: " + e);
			res = json(500, o);
		}
		if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
		res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		if (res.status == 204 || res.status == 304) {
			ex.sendResponseHeaders(res.status, -1);
		} else {
			ex.sendResponseHeaders(res.status, res.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(res.body);
			}
		}
		ex.close();
	}

	private Res json(int status, JsonElement body) {
		Res r = new Res();
		r.status = status;
		r.body = GSON.toJson(body).replace("{B}", base).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private Res ok(JsonElement body) {
		return json(200, body);
	}

	private Res noContent() {
		Res r = new Res();
		r.status = 204;
		r.type = null;
		return r;
	}

	private Res html(String page) {
		Res r = new Res();
		r.body = page.replace("{B}", base).getBytes(StandardCharsets.UTF_8);
		r.type = "text/html; charset=utf-8";
		return r;
	}

	private Res message(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("message", text);
		return ok(o);
	}

	/** Answers 304 when If-Modified-Since is not older than the data's lastModified. */
	private Res conditional(Req q, JsonElement body) {
		String lm = s(data, "lastModified");
		String ims = q.header("If-Modified-Since");
		if (ims != null) {
			try {
				DateTimeFormatter f = DateTimeFormatter.RFC_1123_DATE_TIME;
				if (!ZonedDateTime.parse(ims.trim(), f).isBefore(ZonedDateTime.parse(lm, f))) {
					Res r = noContent();
					r.status = 304;
					r.headers.put("Last-Modified", lm);
					return r;
				}
			} catch (RuntimeException ignored) {
			}
		}
		Res r = ok(body);
		r.headers.put("Last-Modified", lm);
		return r;
	}

	// ---------------------------------------------------------------------------------------------
	// Routes

	private Res route(Req q) {
		String[] s = q.seg;
		if (q.is("GET", "config")) return ok(data.get("config"));
		if (q.is("POST", "account/token")) return token(q);
		if (q.is("GET", "account/info")) return accountInfo(user(q, true));
		if (q.is("GET", "account/firms")) return firmList(user(q, true), "firms", "{B}firms/%s/menu");
		if (q.is("GET", "account/favorites")) return firmList(user(q, true), "favorites", "{B}firms/%s");
		if (q.is("DELETE", "account/favorites/*")) return removeFavorite(q);
		if (q.is("DELETE", "account")) return deleteAccount(q);
		if (q.is("GET", "account/form")) return accountForm(q);
		if (q.is("PUT", "account")) return updateAccount(q);
		if (q.is("POST", "account")) return createAccount(q);
		if (q.is("GET", "account/password/form")) return ok(form("password"));
		if (q.is("POST", "account/password")) return forgottenPassword(q);
		if (q.is("GET", "categories")) return conditional(q, suggestions("categories"));
		if (q.is("GET", "localities")) return conditional(q, suggestions("localities"));
		if (q.is("GET", "localities/nearest")) return nearest(q);
		if (q.is("GET", "firms/search")) return search(q, false);
		if (q.is("GET", "ares/search")) return search(q, true);
		if (q.is("GET", "ares/*")) return ares(s[1]);
		if (q.is("GET", "firms/form")) return ok(registrationForm(q));
		if (q.is("POST", "firms")) return register(q);
		if (q.is("GET", "firms/*")) return ok(firmDetail(firm(s[1]), user(q, false)));
		if (q.is("GET", "firms/*/info")) return firmInfo(firm(s[1]));
		if (q.is("POST", "firms/*/login")) return firmLogin(q, firm(s[1]));
		if (q.is("POST", "firms/*/password")) return firmPassword(firm(s[1]));
		if (q.is("GET", "firms/*/menu")) return ok(fill(data.get("firmMenu"), owned(q, s[1]), ""));
		if (q.is("GET", "firms/*/forms/*")) return firmForm(q, s[1], s[3]);
		if (q.is("PUT", "firms/*/forms/*") || q.is("POST", "firms/*/forms/*")) return updateFirm(q, s[1], s[3]);
		if (q.is("GET", "firms/*/description/editor")) return editor(q, s[1]);
		if (q.is("PUT", "firms/*/description")) return description(q, s[1]);
		if (q.is("GET", "firms/*/images/*")) return imageSet(owned(q, s[1]), s[3]);
		if (q.is("GET", "firms/*/images/*/form")) return ok(fill(form("imageAdd"), owned(q, s[1]), s[3]));
		if (q.is("POST", "firms/*/images/*")) return addImage(q, owned(q, s[1]), s[3]);
		if (q.is("DELETE", "firms/*/images/*/*")) return deleteImage(owned(q, s[1]), s[3], s[4]);
		if (q.is("GET", "firms/*/ratings/form")) return ok(fill(form("rating"), firm(s[1]), ""));
		if (q.is("POST", "firms/*/ratings")) return addRating(q, firm(s[1]));
		if (q.is("GET", "commissions")) return commissions(q);
		if (q.is("GET", "commissions/form")) return ok(form("commission"));
		if (q.is("POST", "commissions")) return addCommission(q);
		if (q.is("GET", "commissions/*")) return ok(job(commission(s[1]), true, q));
		if (q.is("GET", "commissions/*/contact/form")) return ok(fill(form("commissionContact"), commission(s[1]), ""));
		if (q.is("POST", "commissions/*/contact")) return commissionKey(q, commission(s[1]));
		if (q.is("GET", "groups/*")) return conditional(q, named("groups", s[1]));
		if (q.is("GET", "choices/*")) return ok(named("choices", s[1]));
		if (q.is("GET", "forms/*")) return ok(form("form_" + s[1]));
		if (q.is("POST", "forms/*")) return showcaseStep(q, s[1]);
		if (q.is("POST", "forms/*/*")) return showcaseLast(q, s[1], s[2]);
		if (q.is("GET", "pages/*")) return page(s[1]);
		if (q.is("POST", "storage")) return upload(q);
		if (q.is("GET", "storage/*")) return download(s[1]);
		if (q.is("GET", "submissions")) {
			JsonObject o = new JsonObject();
			o.add("submissions", submissions);
			return ok(o);
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Account

	private Res token(Req q) {
		JsonObject b = q.json();
		String username = s(b, "username"), password = s(b, "password");
		JsonArray v = new JsonArray();
		if (empty(username)) violation(v, "username", REQUIRED);
		if (empty(password)) violation(v, "password", REQUIRED);
		if (v.size() > 0) throw new Fail(422, "Vyplňte přihlašovací údaje.", v);
		for (JsonElement e : arr(data, "users")) {
			JsonObject u = e.getAsJsonObject();
			if (username.trim().equalsIgnoreCase(s(u, "username")) && password.equals(s(u, "password"))) {
				String token = hex(16);
				long expires = System.currentTimeMillis() / 1000 + data.get("tokenValiditySeconds").getAsLong();
				sessions.put(token, new Session(s(u, "id"), expires));
				JsonObject o = new JsonObject();
				o.addProperty("id", u.get("id").getAsInt());
				o.addProperty("token", token);
				o.addProperty("validity", expires);
				return ok(o);
			}
		}
		throw new Fail(401, "Nesprávné přihlašovací jméno nebo heslo.", null);
	}

	/** The user of a valid "Authorization: Basic base64(id:token)"; null or 401 otherwise. */
	private JsonObject user(Req q, boolean required) {
		String h = q.header("Authorization");
		JsonObject user = null;
		if (h != null && h.startsWith("Basic ")) {
			try {
				String pair = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				Session session = colon < 0 ? null : sessions.get(pair.substring(colon + 1));
				if (session != null && session.user().equals(pair.substring(0, colon))
						&& session.expires() > System.currentTimeMillis() / 1000) {
					user = byId(arr(data, "users"), session.user);
				}
			} catch (IllegalArgumentException ignored) {
			}
		}
		if (user == null && required)
			throw new Fail(401, h == null ? "Přihlaste se prosím." : "Přihlášení vypršelo nebo je neplatné.", null);
		return user;
	}

	private Res accountInfo(JsonObject u) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"firstName", "lastName", "email", "username"}) o.add(k, u.get(k));
		return ok(o);
	}

	private Res firmList(JsonObject u, String key, String urlFormat) {
		JsonArray list = new JsonArray();
		for (JsonElement id : arr(u, key)) {
			JsonObject f = byId(arr(data, "firms"), id.getAsString());
			if (f == null) continue;
			JsonObject o = new JsonObject();
			o.add("id", f.get("id"));
			o.add("name", f.get("name"));
			o.addProperty("url", String.format(urlFormat, s(f, "id")));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("firms", list);
		return ok(o);
	}

	private Res removeFavorite(Req q) {
		JsonObject u = user(q, true);
		JsonObject f = firm(q.seg[2]);
		JsonArray fav = arr(u, "favorites");
		if (!fav.remove(f.get("id").getAsJsonPrimitive())) {
			throw new Fail(404, "Firma mezi oblíbenými není.", null);
		}
		u.add("favorites", fav);
		return noContent();
	}

	private Res deleteAccount(Req q) {
		JsonObject u = user(q, true);
		arr(data, "users").remove(u);
		sessions.values().removeIf(s -> s.user().equals(s(u, "id")));
		JsonObject o = new JsonObject();
		o.addProperty("deleted", true);
		o.addProperty("message", "Účet " + s(u, "username") + " byl smazán.");
		return ok(o);
	}

	private Res accountForm(Req q) {
		JsonObject u = user(q, false);
		if (u == null) return ok(form("accountNew"));
		JsonObject def = form("account");
		prefill(def, u, null);
		return ok(def);
	}

	private Res updateAccount(Req q) {
		JsonObject u = user(q, true);
		JsonObject b = q.json();
		JsonObject def = form("account");
		validate(def, b, q);
		String email = s(b, "email");
		if (!empty(email) && !email.equalsIgnoreCase(s(u, "email")) && userByName(email) != null)
			throw unprocessable("email", "Účet s tímto e-mailem už existuje.");
		String password = s(b, "password");
		b.remove("password");
		apply(def, b, u, null);
		if (!empty(password)) u.addProperty("password", password);
		if (!empty(email)) u.addProperty("username", email);
		store("account", b, u);
		return message("Údaje účtu byly uloženy.");
	}

	private Res createAccount(Req q) {
		JsonObject b = q.json();
		JsonObject def = form("accountNew");
		validate(def, b, q);
		JsonObject u = newUser(s(b, "email"), s(b, "password"));
		b.remove("password");
		apply(def, b, u, null);
		store("accountNew", b, u);
		JsonObject o = new JsonObject();
		o.addProperty("message", "Účet byl vytvořen. Přihlaste se e-mailem a heslem.");
		o.addProperty("userUsername", s(u, "username"));
		return ok(o);
	}

	private JsonObject newUser(String email, String password) {
		if (userByName(email) != null) throw unprocessable("email", "Účet s tímto e-mailem už existuje.");
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId(arr(data, "users")));
		u.addProperty("username", email);
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.add("firms", new JsonArray());
		u.add("favorites", new JsonArray());
		arr(data, "users").add(u);
		return u;
	}

	private Res forgottenPassword(Req q) {
		JsonObject b = q.json();
		validate(form("password"), b, q);
		if (userByName(s(b, "email")) == null) throw unprocessable("email", "Účet s tímto e-mailem neexistuje.");
		store("password", b, null);
		return message("Pokyny k obnovení hesla jsme poslali na " + s(b, "email") + ".");
	}

	private JsonObject userByName(String name) {
		for (JsonElement e : arr(data, "users"))
			if (name != null && name.trim().equalsIgnoreCase(s(e.getAsJsonObject(), "username"))) return e.getAsJsonObject();
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Suggestions and localities

	private JsonObject suggestions(String key) {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(data, key)) {
			JsonObject src = e.getAsJsonObject(), o = new JsonObject();
			for (String k : new String[]{"title", "value", "type", "alternatives"}) o.add(k, src.get(k));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("suggestions", list);
		return o;
	}

	private Res nearest(Req q) {
		String gps = q.q("gps").isEmpty() ? q.header("X-Orneo-App-Gps") : q.q("gps");
		double[] pos = gps(gps);
		if (pos == null) throw unprocessable("gps", "Zadejte polohu jako lat,lon.");
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement e : arr(data, "localities")) {
			JsonObject l = e.getAsJsonObject();
			if (!l.has("gps")) continue;
			double dist = distance(pos, l.getAsJsonObject("gps"));
			if (dist < bestDistance) {
				bestDistance = dist;
				best = l;
			}
		}
		JsonObject o = new JsonObject();
		o.add("name", best.get("title"));
		o.addProperty("title", s(best, "title") + " (" + s(byValue("localities", s(best, "region")), "title") + ")");
		o.add("uid", best.get("value"));
		return ok(o);
	}

	/** Whether a firm's or commission's city lies in the locality value (the city or its region). */
	private boolean inLocality(String city, String where) {
		if (empty(where) || where.equals(city)) return true;
		JsonObject c = byValue("localities", city);
		if (c != null && where.equals(s(c, "region"))) return true;
		if (byValue("localities", where) != null) return false;
		// not a locality value: free text against the city's and its region's names
		String text = c == null ? "" : names(c) + " " + names(byValue("localities", s(c, "region")));
		return norm(text).contains(norm(where));
	}

	private String names(JsonObject o) {
		if (o == null) return "";
		StringBuilder sb = new StringBuilder(s(o, "title"));
		for (JsonElement a : arr(o, "alternatives")) sb.append(' ').append(a.getAsString());
		return sb.toString();
	}

	private JsonObject byValue(String key, String value) {
		for (JsonElement e : arr(data, key)) if (s(e.getAsJsonObject(), "value").equals(value)) return e.getAsJsonObject();
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Search and firms

	private Res search(Req q, boolean aresSearch) {
		String what = q.q("what"), where = q.q("where");
		int page = Math.max(1, parseInt(q.q("page"), 1));
		JsonObject user = user(q, false);
		double[] here = gps(q.header("X-Orneo-App-Gps"));
		List<JsonObject> found = new ArrayList<>();
		JsonObject category = byValue("categories", what);
		for (JsonElement e : arr(data, aresSearch ? "ares" : "firms")) {
			JsonObject f = e.getAsJsonObject();
			if (!inLocality(s(f, "locality"), where)) continue;
			boolean match;
			if (category != null) {
				match = arr(f, "categories").contains(new JsonPrimitive(what));
			} else {
				StringBuilder text = new StringBuilder(s(f, "name") + " " + s(f, "description") + " " + s(f, "idNumber"));
				for (JsonElement c : arr(f, "categories")) text.append(' ').append(names(byValue("categories", c.getAsString())));
				match = true;
				for (String word : norm(what).split("\\s+")) match &= text.length() > 0 && norm(text.toString()).contains(word);
			}
			if (match) found.add(f);
		}
		JsonObject o = new JsonObject();
		if (found.isEmpty()) {
			o.addProperty("resultType", "message");
			o.addProperty("message", "Pro „" + what + "“" + (where.isEmpty() ? "" : " v lokalitě „" + title("localities", where) + "“")
					+ " jsme nic nenašli. Zkuste hledat jinak.");
			return ok(o);
		}
		found.sort(Comparator.<JsonObject, Boolean>comparing(f -> !bool(f, "isRecommended"))
				.thenComparing(f -> here == null || !f.has("gps") ? 0 : distance(here, f.getAsJsonObject("gps")))
				.thenComparing(f -> -rating(f)).thenComparing(f -> s(f, "name")));
		int size = data.get("pageSize").getAsInt(), from = (page - 1) * size, to = Math.min(found.size(), from + size);
		JsonArray firms = new JsonArray(), sections = new JsonArray();
		int recommended = (int) found.stream().filter(f -> bool(f, "isRecommended")).count();
		for (int i = from; i < to; i++) {
			JsonObject f = found.get(i);
			firms.add(aresSearch ? aresResult(f) : result(f, user, here));
			if (!aresSearch && (i == 0 && recommended > 0 || i == recommended)) {
				JsonObject sec = new JsonObject();
				sec.addProperty("position", i - from);
				sec.addProperty("title", i < recommended ? "Doporučené firmy" : "Další firmy");
				sec.addProperty("icon", i < recommended ? "recommended" : "list");
				sec.addProperty("itemsCount", i < recommended ? recommended : found.size() - recommended);
				sections.add(sec);
			}
		}
		JsonObject cursor = new JsonObject();
		cursor.addProperty("nextPage", to < found.size() ? page + 1 : null);
		cursor.addProperty("itemsCount", found.size());
		o.addProperty("resultType", "firms");
		o.add("firms", firms);
		o.add("sections", sections);
		o.add("cursor", cursor);
		return ok(o);
	}

	private JsonObject result(JsonObject f, JsonObject user, double[] here) {
		String id = s(f, "id");
		JsonObject o = new JsonObject();
		o.add("id", f.get("id"));
		o.add("idNumber", f.get("idNumber"));
		o.addProperty("detailUrl", "{B}firms/" + id);
		o.addProperty("address", s(f, "street") + ", " + title("localities", s(f, "locality")));
		o.addProperty("simpleAddress", s(f, "street") + ", " + s(f, "postcode") + " " + title("localities", s(f, "locality")));
		o.addProperty("addressCity", title("localities", s(f, "locality")));
		o.add("gps", f.get("gps"));
		common(o, f, user);
		o.addProperty("hasDetailData", false);
		o.addProperty("hasBasicData", true);
		o.addProperty("distance", here == null || !f.has("gps") ? 0 : (int) distance(here, f.getAsJsonObject("gps")));
		return o;
	}

	/** Fields shared by a search result and the detail. */
	private void common(JsonObject o, JsonObject f, JsonObject user) {
		String id = s(f, "id");
		for (String k : new String[]{"name", "description", "isRecommended", "phone", "phone2", "email", "web"}) o.add(k, f.get(k));
		o.addProperty("webUrl", "{B}firms/" + id + "/info"); // the firm's web page, served here
		o.addProperty("infoUrl", "{B}firms/" + id + "/info");
		o.addProperty("formUrl", "{B}firms/" + id + "/ratings/form");
		o.addProperty("isFavourite", user != null && arr(user, "favorites").contains(f.get("id")));
		o.addProperty("isOwned", user != null && arr(user, "firms").contains(f.get("id")));
		JsonArray names = new JsonArray();
		for (JsonElement c : arr(f, "categories")) names.add(title("categories", c.getAsString()));
		o.add("categoryNames", names);
		o.addProperty("ratingPercentage", rating(f));
		o.addProperty("ratingsCount", arr(f, "ratings").size());
		o.add("ratings", arr(f, "ratings"));
	}

	private JsonObject aresResult(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", 0);
		o.add("idNumber", a.get("idNumber"));
		o.add("name", a.get("name"));
		o.addProperty("detailUrl", "{B}ares/" + s(a, "idNumber"));
		o.addProperty("address", s(a, "street") + ", " + title("localities", s(a, "locality")));
		o.addProperty("simpleAddress", s(a, "street") + ", " + title("localities", s(a, "locality")));
		o.addProperty("addressCity", title("localities", s(a, "locality")));
		o.add("categoryNames", new JsonArray());
		o.add("ratings", new JsonArray());
		o.addProperty("hasBasicData", true);
		// all there is: detailUrl gives register data, not a firm detail, so the app loads nothing
		o.addProperty("hasDetailData", true);
		return o;
	}

	/** SearchResultDetail: detail fields, the address as an object. */
	private JsonObject firmDetail(JsonObject f, JsonObject user) {
		JsonObject o = new JsonObject();
		o.add("sluzbyId", f.get("id"));
		o.add("aresId", f.get("idNumber"));
		common(o, f, user);
		o.addProperty("simpleAddress", s(f, "street") + ", " + s(f, "postcode") + " " + title("localities", s(f, "locality")));
		JsonObject a = new JsonObject();
		a.add("name", f.get("name"));
		a.add("street", f.get("street"));
		a.addProperty("city", title("localities", s(f, "locality")));
		a.add("cityPart", f.get("cityPart"));
		a.add("gps", f.get("gps"));
		a.add("postcode", f.get("postcode"));
		o.add("address", a);
		o.addProperty("distance", 0);
		o.add("payerInfo", f.get("payerInfo"));
		return o;
	}

	private Res firmInfo(JsonObject f) {
		return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s(f, "name")) + "</title></head><body><h1>"
				+ esc(s(f, "name")) + "</h1><p>" + esc(s(f, "description")) + "</p><p>" + esc(s(f, "street")) + ", "
				+ esc(title("localities", s(f, "locality"))) + "</p></body></html>");
	}

	private Res ares(String idNumber) {
		for (JsonElement e : arr(data, "ares")) {
			JsonObject a = e.getAsJsonObject();
			if (s(a, "idNumber").equals(idNumber)) {
				JsonObject o = new JsonObject();
				o.add("groups", a.get("groups"));
				return ok(o);
			}
		}
		throw new Fail(404, "Subjekt s IČ " + idNumber + " v obchodním rejstříku není.", null);
	}

	private JsonObject firm(String id) {
		JsonObject f = byId(arr(data, "firms"), id);
		if (f == null) throw new Fail(404, "Firma " + id + " neexistuje.", null);
		return f;
	}

	/** The firm, when the caller owns it (or holds the key from the firm's password login). */
	private JsonObject owned(Req q, String id) {
		JsonObject f = firm(id);
		if (id.equals(firmKeys.get(q.q("key")))) return f;
		JsonObject u = user(q, true);
		if (!arr(u, "firms").contains(f.get("id"))) throw new Fail(401, "Tuto firmu nespravujete.", null);
		return f;
	}

	private Res firmLogin(Req q, JsonObject f) {
		String password = s(q.json(), "password");
		if (empty(password)) throw unprocessable("password", REQUIRED);
		if (!password.equals(s(f, "password"))) throw unprocessable("password", "Nesprávné heslo k firmě.");
		String key = hex(12);
		firmKeys.put(key, s(f, "id"));
		JsonObject o = new JsonObject();
		o.addProperty("url", "{B}firms/" + s(f, "id") + "/forms/basic?key=" + key);
		return ok(o);
	}

	private Res firmPassword(JsonObject f) {
		String email = s(f, "email");
		int at = email.indexOf('@');
		return message("Heslo k firmě jsme poslali na e-mail " + email.charAt(0) + "***" + email.substring(Math.max(at, 0)) + ".");
	}

	private Res firmForm(Req q, String id, String name) {
		JsonObject f = owned(q, id);
		String key = q.q("key").isEmpty() ? "" : "?key=" + q.q("key");
		JsonObject def = fill(form("firm_" + name), f, key).getAsJsonObject();
		prefill(def, f, lang(q));
		if (lang(q) != null) def.addProperty("submitUrl", s(def, "submitUrl") + (key.isEmpty() ? "?" : "&") + "lang=" + lang(q));
		return ok(def);
	}

	private Res updateFirm(Req q, String id, String name) {
		JsonObject f = owned(q, id);
		JsonObject b = q.json();
		JsonObject def = form("firm_" + name);
		validate(def, b, q);
		apply(def, b, f, lang(q));
		store("firm_" + name, b, null);
		return message("Údaje firmy " + s(f, "name") + " byly uloženy.");
	}

	private String lang(Req q) {
		String l = q.q("lang");
		return l.isEmpty() || l.equals("cs") ? null : l;
	}

	private Res editor(Req q, String id) {
		JsonObject f = owned(q, id);
		return html(s(data.getAsJsonObject("pages"), "editor").replace("{content}", s(f, "description")));
	}

	private Res description(Req q, String id) {
		JsonObject f = owned(q, id);
		String value = s(q.json(), "value");
		if (value == null) throw unprocessable("value", REQUIRED);
		f.addProperty("description", value);
		return noContent();
	}

	private Res imageSet(JsonObject f, String set) {
		JsonArray items = new JsonArray();
		for (JsonElement id : imageIds(f, set)) {
			JsonObject i = new JsonObject();
			i.addProperty("url", "{B}storage/" + id.getAsString());
			i.addProperty("deleteUrl", "{B}firms/" + s(f, "id") + "/images/" + set + "/" + id.getAsString());
			items.add(i);
		}
		JsonObject o = new JsonObject();
		o.add("items", items);
		o.addProperty("addUrl", "{B}firms/" + s(f, "id") + "/images/" + set + "/form");
		return ok(o);
	}

	private JsonArray imageIds(JsonObject f, String set) {
		JsonObject sets = f.getAsJsonObject("images");
		if (sets == null || !sets.has(set)) throw new Fail(404, "Sada obrázků " + set + " neexistuje.", null);
		return sets.getAsJsonArray(set);
	}

	private Res addImage(Req q, JsonObject f, String set) {
		JsonArray ids = imageIds(f, set);
		JsonObject b = q.json();
		validate(form("imageAdd"), b, q);
		JsonObject image = b.getAsJsonObject("image");
		if (bool(image, "delete")) throw unprocessable("image", "Vyberte obrázek.");
		ids.add(image.get("id").getAsInt());
		store("imageAdd", b, null);
		return message("Obrázek byl přidán.");
	}

	private Res deleteImage(JsonObject f, String set, String id) {
		if (!imageIds(f, set).remove(new JsonPrimitive(parseInt(id, -1))))
			throw new Fail(404, "Obrázek " + id + " v sadě není.", null);
		return noContent();
	}

	private Res addRating(Req q, JsonObject f) {
		JsonObject b = q.json();
		validate(form("rating"), b, q);
		JsonObject r = new JsonObject();
		r.addProperty("authorName", empty(s(b, "name")) ? "Anonym" : s(b, "name"));
		r.addProperty("text", s(b, "text"));
		double sum = 0;
		for (String k : new String[]{"price", "quality", "impression"}) sum += Double.parseDouble(s(b, k));
		r.addProperty("percentage", (int) Math.round(sum / 3 * 20));
		r.addProperty("date", LocalDate.now().toString());
		JsonArray list = arr(f, "ratings");
		list.add(r);
		f.add("ratings", list);
		store("rating", b, null);
		return message("Děkujeme za hodnocení firmy " + s(f, "name") + ".");
	}

	private int rating(JsonObject f) {
		JsonArray list = arr(f, "ratings");
		int sum = 0;
		for (JsonElement r : list) sum += r.getAsJsonObject().get("percentage").getAsInt();
		return list.size() == 0 ? 0 : Math.round((float) sum / list.size());
	}

	private JsonObject registrationForm(Req q) {
		Set<String> types = new LinkedHashSet<>(List.of(q.q("types").split(",")));
		types.remove("");
		JsonObject def = form("firmRegistration");
		for (String t : types) if (!arr(def, "types").contains(new JsonPrimitive(t))) throw new Fail(404, "Neznámý typ registrace: " + t, null);
		JsonArray groups = new JsonArray();
		for (JsonElement g : arr(def, "groups")) {
			JsonObject group = g.getAsJsonObject();
			boolean keep = !group.has("types");
			for (JsonElement t : arr(group, "types")) keep |= types.contains(t.getAsString());
			group.remove("types");
			if (keep) groups.add(group);
		}
		def.add("groups", groups);
		def.remove("types");
		def.addProperty("submitUrl", s(def, "submitUrl") + "?types=" + String.join(",", types));
		return def;
	}

	private Res register(Req q) {
		JsonObject b = q.json();
		validate(registrationForm(q), b, q);
		JsonObject user = user(q, false);
		String password = null;
		if (user == null) {
			password = hex(4);
			user = newUser(s(b, "email"), password);
			user.add("firstName", b.get("contactName"));
		}
		JsonObject f = new JsonObject();
		String id = nextId(arr(data, "firms"));
		f.addProperty("id", Integer.parseInt(id));
		for (String k : new String[]{"name", "idNumber", "description", "street", "postcode", "locality", "phone", "email", "web"})
			if (b.has(k)) f.add(k, b.get(k));
		JsonArray categories = new JsonArray();
		categories.add(s(b, "category"));
		f.add("categories", categories);
		if (b.has("gps")) f.add("gps", gpsObject(s(b, "gps")));
		f.addProperty("isRecommended", false);
		f.addProperty("password", hex(4));
		f.addProperty("types", q.q("types"));
		f.add("ratings", new JsonArray());
		JsonObject images = new JsonObject();
		images.add("gallery", new JsonArray());
		f.add("images", images);
		arr(data, "firms").add(f);
		arr(user, "firms").add(Integer.parseInt(id));
		b.remove("password");
		store("firmRegistration", b, user);
		JsonObject o = new JsonObject();
		o.addProperty("message", "Firma " + s(f, "name") + " byla zaregistrována.");
		o.addProperty("firmId", Integer.parseInt(id));
		o.add("userUsername", user.get("username"));
		if (password != null) o.addProperty("userPassword", password);
		return ok(o);
	}

	// ---------------------------------------------------------------------------------------------
	// Commissions

	private JsonObject commission(String id) {
		JsonObject c = byId(arr(data, "commissions"), id);
		if (c == null) throw new Fail(404, "Zakázka " + id + " neexistuje.", null);
		return c;
	}

	private Res commissions(Req q) {
		String category = q.q("category"), locality = q.q("locality"), firm = q.q("firm");
		int page = Math.max(1, parseInt(q.q("page"), 1));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : arr(data, "commissions")) {
			JsonObject c = e.getAsJsonObject();
			if (!category.isEmpty() && !arr(c, "categories").contains(new JsonPrimitive(category))) continue;
			if (!firm.isEmpty() && !firm.equals(s(c, "firm"))) continue;
			boolean inside = locality.isEmpty();
			for (JsonElement l : arr(c, "localities")) inside |= inLocality(l.getAsString(), locality);
			if (inside) found.add(c);
		}
		found.sort(Comparator.comparing((JsonObject c) -> s(c, "created")).reversed());
		int size = data.get("pageSize").getAsInt(), from = (page - 1) * size, to = Math.min(found.size(), from + size);
		JsonArray list = new JsonArray();
		for (int i = from; i < to; i++) list.add(job(found.get(i), false, q));
		JsonObject cursor = new JsonObject(), o = new JsonObject();
		cursor.addProperty("nextPage", to < found.size() ? page + 1 : null);
		cursor.addProperty("itemsCount", found.size());
		o.add("commissions", list);
		o.add("cursor", cursor);
		return ok(o);
	}

	/** A Job; the contact only with a key from the contact form or for a logged-in user. */
	private JsonObject job(JsonObject c, boolean detail, Req q) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(c, "id"));
		for (String k : new String[]{"title", "description", "advertiserName", "isActive", "created"}) o.add(k, c.get(k));
		o.addProperty("keyFormUrl", "{B}commissions/" + s(c, "id") + "/contact/form");
		JsonArray categories = new JsonArray(), localities = new JsonArray();
		for (JsonElement e : arr(c, "categories")) categories.add(title("categories", e.getAsString()));
		for (JsonElement e : arr(c, "localities")) localities.add(title("localities", e.getAsString()));
		o.add("categoryNames", categories);
		o.add("localityNames", localities);
		if (detail) {
			boolean open = user(q, false) != null || jobKeys.getOrDefault(s(c, "id"), Set.of()).contains(q.q("key"));
			o.add("contact", open ? c.get("contact") : new JsonObject());
		}
		return o;
	}

	private Res addCommission(Req q) {
		JsonObject b = q.json();
		validate(form("commission"), b, q);
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(arr(data, "commissions")));
		c.add("title", b.get("title"));
		c.add("description", b.get("description"));
		c.add("advertiserName", b.get("advertiserName"));
		JsonArray categories = new JsonArray(), localities = new JsonArray();
		categories.add(s(b, "category"));
		localities.add(s(b, "locality"));
		c.add("categories", categories);
		c.add("localities", localities);
		c.addProperty("isActive", true);
		c.addProperty("created", LocalDate.now().toString());
		JsonObject contact = new JsonObject();
		contact.add("email", b.get("email"));
		contact.add("phone", b.get("phone"));
		c.add("contact", contact);
		arr(data, "commissions").add(c);
		store("commission", b, user(q, false));
		return message("Zakázka „" + s(b, "title") + "“ byla zveřejněna.");
	}

	private Res commissionKey(Req q, JsonObject c) {
		JsonObject b = q.json();
		validate(form("commissionContact"), b, q);
		String key = hex(10);
		jobKeys.computeIfAbsent(s(c, "id"), k -> new HashSet<>()).add(key);
		b.add("commission", c.get("id"));
		store("commissionContact", b, null);
		JsonObject o = new JsonObject();
		o.addProperty("message", "Kontakt na zadavatele je odemčen.");
		o.addProperty("key", key);
		return ok(o);
	}

	// ---------------------------------------------------------------------------------------------
	// Forms: definitions, validation, storing

	private JsonObject form(String name) {
		JsonObject forms = data.getAsJsonObject("forms");
		if (!forms.has(name)) throw new Fail(404, "Formulář " + name + " neexistuje.", null);
		return forms.get(name).deepCopy().getAsJsonObject();
	}

	/** A copy of a definition or menu with {id} set to the entity's id and {key} to the given text
	 * (a firm form's "?key=..." or nothing, an image set's name). */
	private JsonElement fill(JsonElement template, JsonObject entity, String key) {
		return JsonParser.parseString(GSON.toJson(template).replace("{id}", s(entity, "id")).replace("{key}", key));
	}

	private static List<JsonObject> items(JsonObject def) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement g : arr(def, "groups"))
			for (JsonElement i : arr(g.getAsJsonObject(), "items")) list.add(i.getAsJsonObject());
		return list;
	}

	/** Puts the entity's stored values into the items' values (a language other than cs: name_lang). */
	private void prefill(JsonObject def, JsonObject entity, String lang) {
		for (JsonObject item : items(def)) {
			String field = s(item, "name") + (lang == null ? "" : "_" + lang);
			JsonElement v = entity.get(field);
			if (v == null || List.of("password", "image", "file").contains(s(item, "type"))) continue;
			if (v.isJsonObject() && v.getAsJsonObject().has("lat"))
				v = new JsonPrimitive(s(v.getAsJsonObject(), "lat") + "," + s(v.getAsJsonObject(), "lon"));
			item.add("value", v);
		}
	}

	/** Writes the submitted values of the definition's items into the entity. */
	private void apply(JsonObject def, JsonObject body, JsonObject entity, String lang) {
		for (JsonObject item : items(def)) {
			String name = s(item, "name"), type = s(item, "type");
			if (!body.has(name) || type.equals("password") || type.equals("hidden")) continue;
			JsonElement v = body.get(name);
			entity.add(name + (lang == null ? "" : "_" + lang), type.equals("gps") ? gpsObject(v.getAsString()) : v);
		}
	}

	private void store(String form, JsonObject values, JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("form", form);
		o.add("values", values);
		o.add("user", user == null ? JsonNull.INSTANCE : user.get("id"));
		o.addProperty("time", System.currentTimeMillis() / 1000);
		submissions.add(o);
	}

	/** Required items (of those shown), value formats and choices, and the checksum; 422 otherwise. */
	private void validate(JsonObject def, JsonObject body, Req q) {
		JsonArray v = new JsonArray();
		for (JsonObject item : items(def)) {
			String name = s(item, "name"), type = s(item, "type");
			if (!visible(item, body)) continue;
			JsonElement value = body.get(name);
			String text = str(value);
			if (text.isEmpty()) {
				if (bool(item, "isRequired") && !type.equals("hidden") && !type.equals("webview")) violation(v, name, REQUIRED);
				continue;
			}
			String error = check(item, type, value, text, body);
			if (error != null) violation(v, name, error);
		}
		if (def.has("checksumSequnce")) {
			StringBuilder sb = new StringBuilder();
			String key = q.header("X-Orneo-Api-Key");
			for (JsonElement e : arr(def, "checksumSequnce"))
				sb.append(e.getAsString().equals("SECURE_KEY") ? (key == null ? "" : key) : str(body.get(e.getAsString())));
			// the app hashes the bytes of its platform charset: UTF-8 on a device, maybe not on a test JVM
			String sum = s(body, "checksum") == null ? "" : s(body, "checksum");
			if (!md5(sb.toString(), StandardCharsets.UTF_8).equalsIgnoreCase(sum) && !md5(sb.toString(), Charset.defaultCharset()).equalsIgnoreCase(sum))
				violation(v, null, "Kontrolní součet formuláře nesouhlasí.");
		}
		if (v.size() > 0) throw new Fail(422, "Formulář obsahuje chyby.", v);
	}

	private String check(JsonObject item, String type, JsonElement value, String text, JsonObject body) {
		switch (type) {
			case "email":
				return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "Neplatný e-mail.";
			case "phone":
				return text.matches("\\+?[0-9 ]{9,17}") ? null : "Neplatné telefonní číslo.";
			case "int":
				return text.matches("-?\\d+") ? null : "Zadejte celé číslo.";
			case "float":
				return text.matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?") ? null : "Zadejte číslo.";
			case "checkbox":
				if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) return "Neplatná hodnota.";
				return bool(item, "isRequired") && !value.getAsBoolean() ? "Je třeba souhlasit." : null;
			case "date":
				try {
					LocalDate.parse(text);
					return null;
				} catch (RuntimeException e) {
					return "Neplatné datum.";
				}
			case "gps":
				return gps(text) == null ? "Neplatná poloha." : null;
			case "select":
			case "color_select":
			case "radio":
			case "image_list":
				return keys(choices(item)).contains(text) ? null : "Neplatná volba.";
			case "sectional_color_select": {
				Set<String> keys = new HashSet<>();
				for (JsonElement sec : arr(item, "sections"))
					if (visible(sec.getAsJsonObject(), body)) keys.addAll(keys(arr(sec.getAsJsonObject(), "choices")));
				return keys.contains(text) ? null : "Neplatná volba.";
			}
			case "checkbox_list": {
				Set<String> keys = keys(choices(item));
				for (String k : text.replaceAll("[\\[\\]'\"]", "").split(","))
					if (!k.trim().isEmpty() && !keys.contains(k.trim())) return "Neplatná volba: " + k.trim();
				return null;
			}
			case "smart_grouped_choice": {
				JsonArray groups = item.has("groups") ? arr(item, "groups") : arr(named("groups", last(s(item, "groupsUrl"))), "groups");
				for (JsonElement g : groups)
					if (keys(arr(g.getAsJsonObject(), "choices")).contains(text.replaceAll("\\.0$", ""))) return null;
				return "Neplatná volba.";
			}
			case "image":
			case "file": {
				if (!value.isJsonObject()) return "Neplatný soubor.";
				JsonObject f = value.getAsJsonObject();
				if (bool(f, "delete")) return bool(item, "isRequired") ? REQUIRED : null;
				return f.has("id") && files.containsKey(parseInt(str(f.get("id")), -1)) ? null : "Soubor nebyl nahrán.";
			}
			case "category": {
				JsonObject c = byValue("categories", text);
				if (c == null) return "Neznámý obor.";
				JsonArray types = arr(item, "suggestionTypes");
				return types.size() == 0 || types.contains(c.get("type")) ? null : "Obor sem nepatří.";
			}
			default:
				return null;
		}
	}

	/** An item (or section) is shown when every one of its visibility entries matches the body. */
	private static boolean visible(JsonObject item, JsonObject body) {
		if (!item.has("visibility") || !item.get("visibility").isJsonObject()) return true;
		for (Map.Entry<String, JsonElement> e : item.getAsJsonObject("visibility").entrySet())
			if (!str(e.getValue()).equals(str(body.get(e.getKey())))) return false;
		return true;
	}

	private JsonArray choices(JsonObject item) {
		return item.has("choices") ? arr(item, "choices") : arr(named("choices", last(s(item, "choicesUrl"))), "choices");
	}

	private static Set<String> keys(JsonArray choices) {
		Set<String> keys = new HashSet<>();
		for (JsonElement c : choices) keys.add(s(c.getAsJsonObject(), "k"));
		return keys;
	}

	private JsonObject named(String key, String name) {
		JsonObject all = data.getAsJsonObject(key);
		if (name == null || !all.has(name)) throw new Fail(404, "Nenalezeno: " + key + "/" + name, null);
		return all.getAsJsonObject(name);
	}

	/** Step 1 of a multi-step form: checked, kept as a draft, answered with the next step's definition. */
	private Res showcaseStep(Req q, String name) {
		JsonObject b = q.json();
		validate(form("form_" + name), b, q);
		JsonObject next = form("form_" + name + "_2");
		String draft = hex(8);
		drafts.put(draft, b);
		next.addProperty("submitUrl", "{B}forms/" + name + "/" + draft);
		return ok(next);
	}

	private Res showcaseLast(Req q, String name, String draft) {
		JsonObject first = drafts.get(draft);
		if (first == null) throw unprocessable(null, "Formulář vypršel, začněte prosím znovu.");
		JsonObject b = q.json();
		validate(form("form_" + name + "_2"), b, q);
		drafts.remove(draft);
		for (Map.Entry<String, JsonElement> e : first.entrySet()) if (!b.has(e.getKey())) b.add(e.getKey(), e.getValue());
		store("form_" + name, b, user(q, false));
		return message("Formulář byl odeslán (" + b.size() + " hodnot).");
	}

	private Res page(String name) {
		JsonObject pages = data.getAsJsonObject("pages");
		if (!pages.has(name)) throw new Fail(404, "Stránka " + name + " neexistuje.", null);
		return html(s(pages, name));
	}

	private Res upload(Req q) {
		if (q.body.length == 0) throw unprocessable("file", "Soubor je prázdný.");
		int id = files.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
		files.put(id, q.body);
		String name = q.header("X-Orneo-Filename");
		fileNames.put(id, name == null ? "soubor" + id : name);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return json(201, o);
	}

	private Res download(String id) {
		byte[] bytes = files.get(parseInt(id, -1));
		if (bytes == null) throw new Fail(404, "Soubor " + id + " neexistuje.", null);
		Res r = new Res();
		r.body = bytes;
		String name = fileNames.get(parseInt(id, -1)).toLowerCase();
		r.type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		return r;
	}

	// ---------------------------------------------------------------------------------------------
	// Little helpers

	private static Fail unprocessable(String path, String message) {
		JsonArray v = new JsonArray();
		violation(v, path, message);
		return new Fail(422, message, v);
	}

	private static void violation(JsonArray v, String path, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("path", path);
		o.addProperty("message", message);
		v.add(o);
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** String.valueOf of a value as the app had it: "" when absent, a number as written. */
	private static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean bool(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject byId(JsonArray a, String id) {
		for (JsonElement e : a) if (str(e.getAsJsonObject().get("id")).equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static String nextId(JsonArray a) {
		int max = 0;
		for (JsonElement e : a) max = Math.max(max, parseInt(str(e.getAsJsonObject().get("id")), 0));
		return String.valueOf(max + 1);
	}

	private String title(String key, String value) {
		JsonObject o = byValue(key, value);
		return o == null ? value : s(o, "title");
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String last(String url) {
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}

	private static double[] gps(String text) {
		if (text == null) return null;
		String[] p = text.split(",");
		try {
			return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JsonObject gpsObject(String text) {
		double[] p = gps(text);
		JsonObject o = new JsonObject();
		o.addProperty("lat", p[0]);
		o.addProperty("lon", p[1]);
		return o;
	}

	/** Metres between a position and a {lat, lon} object (equirectangular; fine for one country). */
	private static double distance(double[] a, JsonObject b) {
		double lat = Math.toRadians(b.get("lat").getAsDouble()), lon = Math.toRadians(b.get("lon").getAsDouble());
		double x = (lon - Math.toRadians(a[1])) * Math.cos((lat + Math.toRadians(a[0])) / 2), y = lat - Math.toRadians(a[0]);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static String norm(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String trimSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String md5(String s, Charset charset) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(charset))) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
