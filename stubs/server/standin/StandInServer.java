/*
 * Server stand-in for every outside host the app names: the ad server (a.cyleren.mobi), the
 * analytics (s.cyleren.mobi) and install-notify (notify.example) hosts, the app's content server
 * (content.publisher.example), Facebook (graph.facebook.com, api.facebook.com) and Twitter
 * (api.twitter.com). It listens on this machine, on port 80 and, for the https hosts, on 443 with
 * the self-signed certificate in stubs/standin.p12; stubs/hosts maps the host names here. The ad
 * request, the analytics and the install-notify hosts, which get the device's identifiers, answer
 * plain http with a redirect to https. It answers from its input and the data files in
 * stubs/data, and records every request in hits.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers HTTP and HTTPS requests for the ad, analytics, notify, content, Facebook and Twitter
 * hosts from one handler that dispatches on the Host header, replying from stubs/data files and
 * in-memory token, status, photo and tweet maps. The ad, analytics and notify requests over plain
 * http get a 301 to https. Every request is appended to hits, and reset() restores the
 * server.properties settings and empties all recorded state between runs.
 */
public class StandInServer implements HttpHandler {

	private static final File DATA = new File("stubs/data");
	private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
	private static StandInServer instance;

	/** The ad the ad server serves: data file ad_NAME.json, or "down" to answer no ad request. */
	public volatile String ad;
	/** The content server's lists: "ok", "error" (HTTP 500), "empty" or "down". */
	public volatile String content;
	public final List<String> hits = Collections.synchronizedList(new ArrayList<>());

	private final Properties settings = new Properties();
	private final AtomicInteger ids = new AtomicInteger(100);
	private final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
	private final Map<String, Boolean> statuses = new ConcurrentHashMap<>();
	private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	private final Map<String, String> twitterVerifiers = new ConcurrentHashMap<>();
	private final Map<String, String> twitterTokens = new ConcurrentHashMap<>();
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<>());

	/** Starts the stand-in once per JVM and returns it. */
	public static synchronized StandInServer start() throws Exception {
		if (instance == null) {
			StandInServer handler = new StandInServer();
			try (FileInputStream in = new FileInputStream(new File(DATA, "server.properties"))) {
				handler.settings.load(in);
			}
			handler.reset();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
				keyStore.load(in, KEYSTORE_PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEYSTORE_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(80), 50), https }) {
				server.createContext("/", handler);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			instance = handler;
		}
		return instance;
	}

	/** Back to the settings of server.properties, with nothing recorded and nobody signed in. */
	public void reset() {
		ad = settings.getProperty("ad");
		content = settings.getProperty("content");
		for (Map<?, ?> map : List.of(facebookTokens, statuses, photos, twitterVerifiers, twitterTokens)) {
			map.clear();
		}
		hits.clear();
		tweets.clear();
	}

	/** The recorded requests that contain text. */
	public List<String> hits(String text) {
		synchronized (hits) {
			return hits.stream().filter(hit -> hit.contains(text)).collect(Collectors.toList());
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		hits.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(body));
		if (!(exchange instanceof HttpsExchange)
				&& (host.equals("s.cyleren.mobi") || host.equals("notify.example") || path.equals("/delivery/adapi.php"))) {
			exchange.getResponseHeaders().set("Location", "https://" + host + exchange.getRequestURI());
			send(exchange, 301, "");
			return;
		}
		if (path.startsWith("/files/")) {
			send(exchange, 200, Files.readAllBytes(new File(DATA, path.substring(7)).toPath()));
			return;
		}
		switch (host) {
		case "a.cyleren.mobi":
			adServer(exchange, path, body);
			break;
		case "s.cyleren.mobi":
			// the analytics id of a known user, else a new one
			String uId = params.getOrDefault("uId", "");
			exchange.getResponseHeaders().set("X-VSER-ANALYTIC-ID", uId.isEmpty() ? "" + ids.incrementAndGet() : uId);
			send(exchange, 200, "OK");
			break;
		case "notify.example":
			send(exchange, 200, "OK");
			break;
		case "content.publisher.example":
			contentServer(exchange, path, params);
			break;
		case "graph.facebook.com":
		case "api.facebook.com":
			facebook(exchange, path, params);
			break;
		case "api.twitter.com":
			twitter(exchange, path, params);
			break;
		default:
			send(exchange, 404, "unknown host " + host);
		}
	}

	private void adServer(HttpExchange exchange, String path, String body) throws Exception {
		switch (path) {
		case "/delivery/adapi.php":
			if ("down".equals(ad)) {
				// closes the connection without an answer, as an unreachable server does
				throw new IOException("ad server down");
			}
			send(exchange, 200, Files.readAllBytes(new File(DATA, "ad_" + ad + ".json").toPath()));
			break;
		case "/form.php":
			send(exchange, 200, "Thank you! We got " + URLDecoder.decode(body, StandardCharsets.UTF_8));
			break;
		case "/ping.php":
			send(exchange, 200, "Reminder set for " + form(exchange.getRequestURI().getRawQuery()).get("offer"));
			break;
		default:
			// notify, notify-once and timeout-notify: No Content
			send(exchange, 204, "");
		}
	}

	private void contentServer(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		String list = path.startsWith("/song") ? "songs.json" : "videos.json";
		if (path.endsWith("_stream.php")) {
			JSONArray items = new JSONArray(Files.readString(new File(DATA, list).toPath()));
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (String.valueOf(item.getInt("id")).equals(params.get("id"))) {
					send(exchange, 200, new JSONObject().put("url", item.getString("stream")).toString());
					return;
				}
			}
			send(exchange, 404, "no such id");
		} else if ("down".equals(content)) {
			throw new IOException("content server down");
		} else if ("error".equals(content)) {
			send(exchange, 500, "server error");
		} else {
			send(exchange, 200, "empty".equals(content) ? "[]" : Files.readString(new File(DATA, list).toPath()));
		}
	}

	private void facebook(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		String user = facebookTokens.get(params.getOrDefault("access_token", ""));
		if (path.equals("/oauth/access_token")) {
			// A token is issued for any request, with no check of client id, secret or code,
			// unlike Facebook, which rejects a token exchange without valid app credentials and
			// code.
			String token = "fb-" + ids.incrementAndGet();
			facebookTokens.put(token, settings.getProperty("facebook.user"));
			send(exchange, 200, new JSONObject().put("access_token", token).put("expires_in", "3600").toString());
		} else if (path.startsWith("/photos/")) {
			byte[] photo = photos.get(path);
			send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo);
		} else if (user == null) {
			send(exchange, 400, path.equals("/me")
					? "{\"error\":{\"message\":\"Invalid access token\",\"type\":\"OAuthException\"}}"
					: "{\"error_code\":190,\"error_msg\":\"Invalid access token\"}");
		} else if (path.equals("/me")) {
			send(exchange, 200, new JSONObject().put("id", "" + user.hashCode()).put("name", user).toString());
		} else {
			restMethod(exchange, user, params);
		}
	}

	private void restMethod(HttpExchange exchange, String user, Map<String, String> params) throws Exception {
		switch (params.getOrDefault("method", "")) {
		case "status.set":
			boolean repeat = statuses.putIfAbsent(user + "\n" + params.get("status"), true) != null;
			send(exchange, 200, repeat ? "{\"error_code\":100,\"error_msg\":\"Duplicate status\"}" : "true");
			break;
		case "photos.upload":
			String src = "/photos/" + ids.incrementAndGet() + ".png";
			photos.put(src, Base64.getDecoder().decode(params.get("picture")));
			send(exchange, 200, new JSONObject().put("pid", src).put("src", "http://graph.facebook.com" + src).toString());
			break;
		case "auth.expireSession":
			facebookTokens.remove(params.get("access_token"));
			send(exchange, 200, "true");
			break;
		default:
			send(exchange, 200, "{\"error_code\":3,\"error_msg\":\"Unknown method\"}");
		}
	}

	private void twitter(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		// the OAuth values of the Authorization header join the request's own params
		Map<String, String> oauth = new HashMap<>(params);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the quoted key="value" pairs of the header are read; oauth_signature, the nonce,
		// the timestamp and the consumer key are never checked here, unlike Twitter, which rejects
		// requests with a missing or wrong OAuth signature.
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		String token = oauth.getOrDefault("oauth_token", "");
		switch (path) {
		case "/oauth/request_token":
			String requestToken = "rt-" + ids.incrementAndGet();
			twitterVerifiers.put(requestToken, "v-" + ids.incrementAndGet());
			send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=rs-" + ids.incrementAndGet()
					+ "&oauth_callback_confirmed=true");
			break;
		case "/oauth/authenticate":
			// the sign-in page signs the user in and sends the browser on to the app's callback
			String verifier = twitterVerifiers.get(token);
			if (verifier == null) {
				send(exchange, 401, "unknown request token");
				break;
			}
			// The browser is always sent to the twitter.callback setting, whatever oauth_callback
			// the request_token call named; Twitter redirects to the callback given in that call.
			exchange.getResponseHeaders().set("Location", settings.getProperty("twitter.callback") + "?oauth_token="
					+ token + "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
			break;
		case "/oauth/access_token":
			if (!oauth.getOrDefault("oauth_verifier", "").equals(twitterVerifiers.remove(token))) {
				send(exchange, 401, "Invalid verifier");
				break;
			}
			String accessToken = "at-" + ids.incrementAndGet();
			String screenName = settings.getProperty("twitter.user");
			twitterTokens.put(accessToken, screenName);
			send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=as-" + ids.incrementAndGet()
					+ "&user_id=" + screenName.hashCode() + "&screen_name=" + screenName);
			break;
		default:
			String user = twitterTokens.get(token);
			if (user == null) {
				send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			} else if (path.equals("/1.1/account/verify_credentials.json")) {
				send(exchange, 200, twitterUser(user).toString());
			} else if (path.equals("/1.1/statuses/update.json")) {
				// Every status is accepted and recorded, repeats included, unlike Twitter, which
				// refuses a duplicate of a recent status.
				tweets.add(params.get("status"));
				send(exchange, 200, new JSONObject().put("id", ids.incrementAndGet()).put("text", params.get("status"))
						.put("created_at", twitterDate()).put("user", twitterUser(user)).toString());
			} else {
				send(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Not found\"}]}");
			}
		}
	}

	private static JSONObject twitterUser(String screenName) throws Exception {
		return new JSONObject().put("id", screenName.hashCode()).put("name", screenName).put("screen_name", screenName)
				.put("created_at", twitterDate());
	}

	private static String twitterDate() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH).format(new Date());
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
