/*
 * A stand-in of the WeChat HTTP API for local runs and tests; it is not the real service.
 *
 * It reads accounts (appid, secret) and their fans (openid and profile) from a JSON data file (see
 * example-data.json beside it) and keeps in memory what it is sent: access tokens, groups, menus,
 * media, news, customer / template / mass messages, QR tickets and OAuth codes. It answers the
 * addresses that the weixin_api_* and get_oauth_* settings name (the paths of the real API).
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=cn.com.torbelor.weixin.stub.WeixinApiStub -Dexec.args="18080 stubs/weixin-api/example-data.json"
 * Tests: WeixinApiStub.start(0, dataFile) starts it in-process on a free port; base() is its address.
 * Control: /stub/revoke forgets every access token (calls then answer 40001), /stub/expire lets
 * them all expire (42001).
 * OAuth: /connect/oauth2/authorize?appid=..&redirect_uri=..&state=..[&openid=..] hands out a code
 * for that openid (default: the account's first fan) and redirects to redirect_uri?code=..&state=..
 */
package cn.com.torbelor.weixin.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class WeixinApiStub implements HttpHandler {

	/** An account of the data file and what the API keeps for it. */
	public static class Account {
		public final String appid, secret;
		public final Map<String, JSONObject> fans = new LinkedHashMap<String, JSONObject>();
		public final Map<Integer, String> groups = new TreeMap<Integer, String>();
		public final Map<String, Integer> fanGroup = new HashMap<String, Integer>();
		public final Map<String, Media> media = new HashMap<String, Media>();
		public final Map<String, JSONArray> news = new HashMap<String, JSONArray>();
		/** Customer, template and preview messages as they were sent. */
		public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
		/** Mass messages by msg_id, each with its receivers under "to". */
		public final Map<String, JSONObject> mass = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
		public volatile JSONObject menu;

		Account(String appid, String secret) {
			this.appid = appid;
			this.secret = secret;
			groups.put(0, "未分组");
			groups.put(1, "黑名单");
			groups.put(2, "星标组");
		}
	}

	public static class Media {
		public String name, type, contentType;
		public byte[] bytes;
	}

	/** An API error: the errcode and errmsg of the reply. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final List<String> MEDIA_TYPES = Arrays.asList("image", "voice", "video", "thumb");
	static final Pattern NAME = Pattern.compile("(?i)(?:^|[; ])name=\"([^\"]*)\""), FILE = Pattern.compile("(?i)filename=\"([^\"]*)\""),
			TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.+?)\\s*$");

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** access token -> {Account, expiry in ms} */
	private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	/** OAuth code or refresh token -> {appid, openid} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>(), refreshTokens = new HashMap<String, String[]>();
	/** QR ticket -> {url, expiry in ms} */
	private final Map<String, Object[]> tickets = new HashMap<String, Object[]>();
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		WeixinApiStub stub = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("WeChat API stand-in listening at " + stub.base());
	}

	/** Reads the data file and serves on 127.0.0.1:port (0: a free port). */
	public static WeixinApiStub start(int port, String dataFile) throws IOException {
		WeixinApiStub stub = new WeixinApiStub();
		JSONObject data = JSONObject.fromObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		for (Object o : data.getJSONArray("accounts")) {
			JSONObject j = (JSONObject) o;
			Account a = new Account(j.getString("appid"), j.getString("secret"));
			JSONArray fans = j.optJSONArray("fans");
			for (int i = 0; fans != null && i < fans.size(); i++) {
				JSONObject fan = fans.getJSONObject(i);
				a.fans.put(fan.getString("openid"), fan);
				a.fanGroup.put(fan.getString("openid"), fan.optInt("groupid", 0));
			}
			stub.accounts.put(a.appid, a);
		}
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub);
		stub.server.start();
		return stub;
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Account account(String appid) {
		return accounts.get(appid);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			Map<String, Object[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
			for (Map.Entry<String, Object[]> e : form.entrySet()) {
				if (e.getValue()[0] == null) {
					q.put(e.getKey(), new String((byte[]) e.getValue()[2], StandardCharsets.UTF_8));
				}
			}
			JSONObject in = form.isEmpty() && body.length > 0 ? JSONObject.fromObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
			if (path.equals("/cgi-bin/showqrcode")) {
				Object[] t = tickets.get(q.get("ticket"));
				if (t == null || (Long) t[1] < System.currentTimeMillis()) {
					throw new Fail(40035, "invalid ticket");
				}
				send(ex, 200, "image/jpeg", qrcode((String) t[0]), null);
			} else if (path.equals("/connect/oauth2/authorize")) {
				authorize(ex, q);
			} else if (path.startsWith("/cgi-bin/") && !path.equals("/cgi-bin/token")) {
				Object[] t = tokens.get(q.get("access_token"));
				if (q.get("access_token") == null) {
					throw new Fail(41001, "access_token missing");
				} else if (t == null) {
					throw new Fail(40001, "invalid credential, access_token is invalid or not latest");
				} else if ((Long) t[1] < System.currentTimeMillis()) {
					throw new Fail(42001, "access_token expired");
				}
				Object r = api((Account) t[0], path, q, in, form);
				if (r instanceof Media) {
					Media m = (Media) r;
					send(ex, 200, m.contentType, m.bytes, "attachment; filename=\"" + m.name + "\"");
				} else {
					json(ex, (JSONObject) r);
				}
			} else {
				json(ex, open(path, q));
			}
		} catch (Fail f) {
			json(ex, error(f.code, f.getMessage()));
		} catch (JSONException e) {
			json(ex, error(47001, "data format error: " + e.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, error(-1, "system error: " + e));
		}
	}

	/** Addresses that take no access token: token, OAuth access and refresh tokens, control. */
	private synchronized JSONObject open(String path, Map<String, String> q) {
		JSONObject r = new JSONObject();
		// The real service requires grant_type=client_credential and lets a newly fetched token
		// make the previous one invalid after a short overlap. This stub ignores grant_type and
		// keeps every token it issued valid until that token's own expiry.
		if (path.equals("/cgi-bin/token")) {
			Account a = account(q.get("appid"), String.valueOf(q.get("secret")));
			String token = newId();
			tokens.put(token, new Object[] { a, System.currentTimeMillis() + 7200 * 1000L });
			r.put("access_token", token);
			r.put("expires_in", 7200);
		} else if (path.equals("/sns/oauth2/access_token")) {
			Account a = account(q.get("appid"), String.valueOf(q.get("secret")));
			String[] code = codes.remove(String.valueOf(q.get("code")));
			if (code == null || !code[0].equals(a.appid)) {
				throw new Fail(40029, "invalid code");
			}
			String refresh = newId();
			refreshTokens.put(refresh, code);
			return oauthToken(code[1], refresh);
		} else if (path.equals("/sns/oauth2/refresh_token")) {
			account(q.get("appid"), null);
			String[] code = refreshTokens.get(String.valueOf(q.get("refresh_token")));
			if (code == null || !code[0].equals(q.get("appid"))) {
				throw new Fail(40030, "invalid refresh_token");
			}
			return oauthToken(code[1], q.get("refresh_token"));
		} else if (path.equals("/stub/revoke")) {
			tokens.clear();
			return error(0, "ok");
		} else if (path.equals("/stub/expire")) {
			for (Object[] t : tokens.values()) {
				t[1] = 0L;
			}
			return error(0, "ok");
		} else {
			throw new Fail(-1, "no such api: " + path);
		}
		return r;
	}

	/** The calls made with an access token of account a. */
	private synchronized Object api(Account a, String path, Map<String, String> q, JSONObject in, Map<String, Object[]> form) throws IOException {
		long now = System.currentTimeMillis();
		JSONObject r = new JSONObject();
		if (path.equals("/cgi-bin/user/info")) {
			JSONObject fan = fan(a, q.get("openid"));
			if (fan.optInt("subscribe", 1) == 0) {
				r.put("subscribe", 0);
				r.put("openid", fan.get("openid"));
				return r;
			}
			r.put("subscribe", 1);
			r.putAll(fan);
			r.remove("groupid");
			return r;
		} else if (path.equals("/cgi-bin/user/get")) {
			List<String> ids = new ArrayList<String>(a.fans.keySet());
			String next = q.get("next_openid");
			int from = next == null || next.isEmpty() || next.equals("null") ? 0 : ids.indexOf(fan(a, next).getString("openid")) + 1;
			List<String> page = ids.subList(from, Math.min(ids.size(), from + 10000));
			r.put("total", ids.size());
			r.put("count", page.size());
			r.put("data", Collections.singletonMap("openid", page));
			r.put("next_openid", page.isEmpty() ? "" : page.get(page.size() - 1));
			return r;
		} else if (path.equals("/cgi-bin/message/custom/send") || path.equals("/cgi-bin/message/mass/preview")) {
			// The real service delivers customer messages only to fans who interacted within the
			// last 48 hours and answers 45015 otherwise. This stub checks only that the openid is
			// one of the account's fans and that the content is well formed.
			fan(a, in.optString("touser"));
			content(a, in);
			a.messages.add(in);
			r = error(0, "ok");
			if (path.endsWith("preview")) {
				r.put("msg_id", newId());
			}
			return r;
		} else if (path.equals("/cgi-bin/message/template/send")) {
			fan(a, in.optString("touser"));
			// Here any non-empty template_id passes and the data is not checked against a
			// template, whereas the real service rejects the id of a template the account does not
			// have.
			if (in.optString("template_id").isEmpty()) {
				throw new Fail(40037, "invalid template_id");
			}
			a.messages.add(in);
			r = error(0, "ok");
			r.put("msgid", now);
			return r;
		} else if (path.equals("/cgi-bin/media/upload") || path.equals("/cgi-bin/material/add_material")) {
			Object[] part = form.get("media");
			if (part == null || part[0] == null) {
				throw new Fail(41005, "media data missing");
			}
			if (!MEDIA_TYPES.contains(q.get("type"))) {
				throw new Fail(40004, "invalid media type");
			}
			Media m = new Media();
			m.name = (String) part[0];
			m.type = q.get("type");
			m.bytes = (byte[]) part[2];
			m.contentType = URLConnection.guessContentTypeFromName(m.name);
			m.contentType = m.contentType != null ? m.contentType : part[1] != null ? (String) part[1] : "application/octet-stream";
			String id = newId();
			a.media.put(id, m);
			r.put("media_id", id);
			if (path.endsWith("add_material")) {
				r.put("url", base() + "/mmbiz/" + id);
			} else {
				r.put("type", m.type);
				r.put("created_at", now / 1000);
			}
			return r;
		} else if (path.equals("/cgi-bin/media/get")) {
			Media m = a.media.get(q.get("media_id"));
			if (m == null) {
				throw new Fail(40007, "invalid media_id");
			}
			return m;
		} else if (path.equals("/cgi-bin/menu/create")) {
			if (in.optJSONArray("button") == null || in.getJSONArray("button").isEmpty()) {
				throw new Fail(40016, "invalid button size");
			}
			a.menu = in;
			return error(0, "ok");
		} else if (path.equals("/cgi-bin/menu/delete")) {
			a.menu = null;
			return error(0, "ok");
		} else if (path.equals("/cgi-bin/groups/create")) {
			String name = groupName(in);
			if (a.groups.size() >= 100) {
				throw new Fail(45018, "too many groups");
			}
			int id = Math.max(100, Collections.max(a.groups.keySet()) + 1);
			a.groups.put(id, name);
			JSONObject g = new JSONObject();
			g.put("id", id);
			g.put("name", name);
			r.put("group", g);
			return r;
		} else if (path.equals("/cgi-bin/groups/get")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, String> g : a.groups.entrySet()) {
				JSONObject j = new JSONObject();
				j.put("id", g.getKey());
				j.put("name", g.getValue());
				j.put("count", Collections.frequency(a.fanGroup.values(), g.getKey()));
				list.add(j);
			}
			r.put("groups", list);
			return r;
		} else if (path.equals("/cgi-bin/groups/getid")) {
			fan(a, in.optString("openid"));
			r.put("groupid", a.fanGroup.get(in.optString("openid")));
			return r;
		} else if (path.equals("/cgi-bin/groups/update")) {
			int id = group(a, in.optJSONObject("group") == null ? -1 : in.getJSONObject("group").optInt("id", -1));
			if (id < 100) {
				throw new Fail(45016, "system group can not be changed");
			}
			a.groups.put(id, groupName(in));
			return error(0, "ok");
		} else if (path.equals("/cgi-bin/groups/members/update")) {
			fan(a, in.optString("openid"));
			a.fanGroup.put(in.optString("openid"), group(a, in.optInt("to_groupid", -1)));
			return error(0, "ok");
		} else if (path.equals("/cgi-bin/media/uploadnews") || path.equals("/cgi-bin/material/add_news")) {
			JSONArray articles = in.optJSONArray("articles");
			if (articles == null || articles.isEmpty()) {
				throw new Fail(44003, "empty news data");
			}
			for (int i = 0; i < articles.size(); i++) {
				if (!a.media.containsKey(articles.getJSONObject(i).optString("thumb_media_id"))) {
					throw new Fail(40007, "invalid thumb_media_id");
				}
			}
			String id = newId();
			a.news.put(id, articles);
			if (path.endsWith("add_news")) {
				r = error(0, "ok");
			} else {
				r.put("type", "news");
				r.put("created_at", now / 1000);
			}
			r.put("media_id", id);
			return r;
		} else if (path.equals("/cgi-bin/message/mass/sendall") || path.equals("/cgi-bin/message/mass/send")) {
			List<String> to = new ArrayList<String>();
			if (path.endsWith("sendall")) {
				JSONObject filter = in.optJSONObject("filter");
				boolean all = filter != null && filter.optBoolean("is_to_all");
				int group = all ? 0 : group(a, filter == null ? -1 : filter.optInt("group_id", -1));
				for (String openid : a.fans.keySet()) {
					if (all || a.fanGroup.get(openid) == group) {
						to.add(openid);
					}
				}
			} else {
				JSONArray list = in.optJSONArray("touser");
				if (list == null || list.isEmpty()) {
					throw new Fail(40031, "invalid openid list");
				}
				for (int i = 0; i < list.size(); i++) {
					to.add(fan(a, list.getString(i)).getString("openid"));
				}
			}
			content(a, in);
			String id = String.valueOf(now * 1000 + a.mass.size());
			in.put("to", to);
			a.mass.put(id, in);
			r = error(0, "send job submission success");
			r.put("msg_id", id);
			return r;
		} else if (path.equals("/cgi-bin/message/mass/delete")) {
			JSONObject m = a.mass.get(in.optString("msg_id"));
			if (m == null) {
				throw new Fail(40035, "invalid msg_id");
			}
			m.put("deleted", true);
			return error(0, "ok");
		} else if (path.equals("/cgi-bin/qrcode/create")) {
			String action = in.optString("action_name");
			JSONObject info = in.optJSONObject("action_info");
			JSONObject scene = info == null ? null : info.optJSONObject("scene");
			int sceneId = scene == null ? 0 : scene.optInt("scene_id");
			boolean temp = action.equals("QR_SCENE");
			if (!temp && !action.equals("QR_LIMIT_SCENE")) {
				throw new Fail(40035, "invalid action_name");
			}
			if (sceneId <= 0 || (!temp && sceneId > 100000)) {
				throw new Fail(40035, "invalid scene_id");
			}
			int expire = Math.min(in.optInt("expire_seconds", 30), 2592000);
			String ticket = newId();
			// zxing's reader misses about 2 in 100 of the codes its writer draws for such urls: draw again until it reads back
			while (!readsBack(base() + "/q/" + ticket)) {
				ticket = newId();
			}
			tickets.put(ticket, new Object[] { base() + "/q/" + ticket, temp ? now + expire * 1000L : Long.MAX_VALUE });
			r.put("ticket", ticket);
			if (temp) {
				r.put("expire_seconds", expire);
			}
			r.put("url", base() + "/q/" + ticket);
			return r;
		}
		throw new Fail(-1, "no such api: " + path);
	}

	/** Hands out a single-use code for an openid and redirects to redirect_uri with code and state. */
	private synchronized void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
		Account a = account(q.get("appid"), null);
		String uri = q.get("redirect_uri");
		if (uri == null || uri.isEmpty()) {
			throw new Fail(40035, "redirect_uri missing");
		}
		// The real service takes the openid from the WeChat user who opens the link, after that
		// user's consent where the scope needs it. Here it comes from the query or the first fan,
		// and the redirect follows at once.
		String openid = q.containsKey("openid") ? q.get("openid") : a.fans.isEmpty() ? null : a.fans.keySet().iterator().next();
		fan(a, openid);
		String code = newId();
		codes.put(code, new String[] { a.appid, openid });
		String state = q.get("state") == null ? "" : q.get("state");
		ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	/** The account of appid (40013); a secret, unless null is passed for none, must match (40125). */
	private Account account(String appid, String secret) {
		Account a = accounts.get(appid);
		if (a == null) {
			throw new Fail(40013, "invalid appid");
		}
		if (secret != null && !secret.equals(a.secret)) {
			throw new Fail(40125, "invalid appsecret");
		}
		return a;
	}

	private JSONObject oauthToken(String openid, String refresh) {
		JSONObject r = new JSONObject();
		// This OAuth access token is not stored, so nothing in this stub accepts it later. The
		// scope is always snsapi_base, whatever was asked, while the real service reports the
		// scope that was granted.
		r.put("access_token", newId());
		r.put("expires_in", 7200);
		r.put("refresh_token", refresh);
		r.put("openid", openid);
		r.put("scope", "snsapi_base");
		return r;
	}

	private static JSONObject fan(Account a, String openid) {
		JSONObject fan = a.fans.get(openid);
		if (fan == null) {
			throw new Fail(40003, "invalid openid");
		}
		return fan;
	}

	private static int group(Account a, int id) {
		if (!a.groups.containsKey(id)) {
			throw new Fail(40050, "invalid group id");
		}
		return id;
	}

	private static String groupName(JSONObject in) {
		String name = in.optJSONObject("group") == null ? "" : in.getJSONObject("group").optString("name");
		if (name.isEmpty() || name.length() > 30) {
			throw new Fail(name.isEmpty() ? 40051 : 45017, "invalid group name");
		}
		return name;
	}

	/** Checks the content of a message by its msgtype: text, news, mpnews (a news media_id) or media. */
	private static void content(Account a, JSONObject in) {
		String type = in.optString("msgtype");
		JSONObject c = in.optJSONObject(type);
		if (type.isEmpty() || c == null || c.isNullObject()) {
			throw new Fail(40008, "invalid message type");
		} else if (type.equals("text")) {
			if (c.optString("content").isEmpty()) {
				throw new Fail(44004, "empty content");
			}
		} else if (type.equals("news")) {
			if (c.optJSONArray("articles") == null || c.getJSONArray("articles").isEmpty()) {
				throw new Fail(44003, "empty news data");
			}
		} else if (!(type.equals("mpnews") ? a.news : a.media).containsKey(c.optString("media_id"))) {
			throw new Fail(40007, "invalid media_id");
		}
	}

	/** A JPEG of a QR code of the text. */
	private static byte[] qrcode(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 430, 430);
			BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (com.google.zxing.WriterException e) {
			throw new IOException(e);
		}
	}

	/** Whether the QR code JPEG that /cgi-bin/showqrcode serves for the text decodes back to the text. */
	private static boolean readsBack(String text) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(qrcode(text)));
		try {
			return text.equals(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText());
		} catch (ReaderException e) {
			return false;
		}
	}

	/** Form parts by name: {file name (null for a plain field), content type, bytes}. */
	static Map<String, Object[]> multipart(String contentType, byte[] body) {
		Map<String, Object[]> parts = new HashMap<String, Object[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0 || !contentType.startsWith("multipart/")) {
			return parts;
		}
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) {
				continue;
			}
			String head = part.substring(0, h);
			Matcher file = FILE.matcher(head), type = TYPE.matcher(head);
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), new Object[] { file.find() ? file.group(1) : null, type.find() ? type.group(1) : null,
					data.getBytes(StandardCharsets.ISO_8859_1) });
		}
		return parts;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static JSONObject error(int code, String msg) {
		JSONObject r = new JSONObject();
		r.put("errcode", code);
		r.put("errmsg", msg);
		return r;
	}

	/** JSON goes out as text/plain, as the real API sends it; getMedia tells errors by "text". */
	private static void json(HttpExchange ex, JSONObject r) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data, String disposition) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (disposition != null) {
			ex.getResponseHeaders().set("Content-disposition", disposition);
		}
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
