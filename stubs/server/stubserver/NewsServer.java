/*
 * Stand-in for the app's news server, NOT the real one: the real server can't be had, so this
 * small replacement answers the calls the app makes. It keeps its data in memory, loaded from
 * the JSON data it is given (see sample-data.json beside this folder), pages by offset and
 * count, counts what it holds and stores what is posted. Only the JDK and org.json are used.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class NewsServer implements HttpHandler {

	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

	private final HttpServer server;
	private final JSONObject data;
	/** What was posted, per kind: apptime, feedback, share, tuijian, upload. */
	private final Map<String, List<JSONObject>> posted = new HashMap<>();
	/** Bound accounts, keyed uid + "/" + sname. */
	private final Map<String, JSONObject> bound = new HashMap<>();

	private NewsServer(int port, String jsonText) throws IOException, JSONException {
		data = new JSONObject(jsonText);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static NewsServer start(int port, String jsonText) throws IOException, JSONException {
		return new NewsServer(port, jsonText);
	}

	public void stop() {
		server.stop(0);
	}

	/** The rows stored so far for one kind: apptime, feedback, share, tuijian or upload. */
	public synchronized List<JSONObject> posted(String kind) {
		List<JSONObject> l = posted.get(kind);
		return l == null ? new ArrayList<JSONObject>() : new ArrayList<>(l);
	}

	/** Usage: NewsServer <port> <data file>. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		System.out.println("stand-in news server on http://127.0.0.1:" + args[0]);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", png(path));
			return;
		}
		if (path.startsWith("/s/")) {
			ex.getResponseHeaders().set("Location", "/article.php?id=" + path.substring(3));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		Object reply;
		try {
			Map<String, byte[]> files = new HashMap<>();
			reply = reply(path, params(ex, files), files);
		} catch (Exception e) {
			reply = err(String.valueOf(e));
		}
		// null = no such page; a String is an HTML page; anything else is JSON.
		if (reply == null) {
			send(ex, 404, "text/html; charset=utf-8", html("未找到", "<p>未找到该页面</p>").getBytes(StandardCharsets.UTF_8));
		} else if (reply instanceof String) {
			send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object reply(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		String action = arg(p, "action");
		if (path.equals("/article.php") || path.equals("/api_v2.php") && action.equals("voteinfo")) {
			return htmlPage(action.equals("voteinfo"), arg(p, "id"));
		}
		if (path.equals("/api/upimg1.php")) {
			byte[] file = files.get("filedata");
			if (file == null || file.length == 0) {
				return err("请选择图片");
			}
			if (arg(p, "content").isEmpty()) {
				return err("内容不能为空");
			}
			store("upload", pick(p, "title", "content", "phone", "type", "avatar", "name", "uid").put("size", file.length));
			return ok().put("msg", "发送成功");
		}
		if (!path.equals("/api_v2.php")) {
			return null;
		}
		String id = arg(p, "id");
		String key = arg(p, "uid") + "/" + arg(p, "sname");
		switch (action) {
		case "home":
			return ok().put("msg", "").put("list", page(rows("home", arg(p, "sa")), p));
		case "list": {
			// lists[sa] is the list, or per parttype (e.g. one past issue) lists[sa][parttype]
			Object rows = find("lists") == null ? null : find("lists").opt(arg(p, "sa"));
			if (rows instanceof JSONObject) {
				rows = ((JSONObject) rows).optJSONArray(arg(p, "parttype"));
			}
			return rows == null ? err("没有该栏目") : ok().put("msg", "").put("list", page((JSONArray) rows, p));
		}
		case "listwp": {
			JSONArray rows = rows("listwp", arg(p, "sa"));
			JSONArray list = page(rows, p);
			int more = Math.max(0, num(p, "offset", 0)) + list.length() < rows.length() ? 1 : 0;
			return ok().put("msg", "").put("def", more).put("list", list).put("head", rows("heads", arg(p, "sa")));
		}
		case "ck": {
			JSONObject types = data.optJSONObject("listwp");
			for (Iterator<String> t = types == null ? null : types.keys(); t != null && t.hasNext();) {
				JSONArray rows = types.optJSONArray(t.next());
				for (int i = 0; rows != null && i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					if (row != null && row.optString("id").equals(id)) {
						String n = String.valueOf(Integer.parseInt(row.optString("xihuan", "0")) + 1);
						row.put("xihuan", n);
						return ok().put("xihuan", n);
					}
				}
			}
			return err("没有该条目");
		}
		case "commentlist": {
			if (id.isEmpty()) {
				return err("缺少id");
			}
			JSONArray rows = rows("comments", id);
			return ok().put("msg", "").put("count", String.valueOf(rows.length())).put("list", page(rows, p));
		}
		case "comment": {
			if (arg(p, "content").isEmpty()) {
				return err("内容不能为空");
			}
			JSONArray rows = rows("comments", id);
			if (rows.length() == 0) {
				JSONObject all = data.optJSONObject("comments");
				if (all == null) {
					data.put("comments", all = new JSONObject());
				}
				all.put(id, rows);
			}
			rows.put(pick(p, "name", "content").put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return ok().put("msg", "发表成功");
		}
		case "commentcount":
			return ok().put("count", rows("comments", id).length());
		case "picture":
			return page(rows("pictures", arg(p, "gid")), p);
		case "tb": {
			JSONObject tb = find("tb");
			return tb == null ? err("暂无链接") : ok().put("url", tb.optString("url"));
		}
		case "shortid":
			return id.isEmpty() ? err("缺少id") : ok().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/s/" + id);
		case "bind_userinfo": {
			JSONObject account = find("accounts", arg(p, "sname"), arg(p, "auth"));
			if (account == null) {
				return err("获取用户信息失败,未找到该账号");
			}
			bound.put(key, account);
			return ok().put("name", account.optString("name"))
					.put("profile_image_url", account.optString("profile_image_url")).put("id", account.optString("id"));
		}
		case "bind_tuijian":
			store("tuijian", pick(p, "uid", "sname", "state"));
			return ok();
		case "unbind":
			return bound.remove(key) == null ? err("未绑定") : ok();
		case "share":
			if (arg(p, "content").isEmpty()) {
				return err("内容不能为空");
			}
			if (!bound.containsKey(key)) {
				return err("未绑定");
			}
			store("share", pick(p, "uid", "sname", "content", "aid", "picurl"));
			return ok().put("msg", "分享成功");
		case "feedback":
			if (arg(p, "content").isEmpty()) {
				return err("内容不能为空");
			}
			store("feedback", pick(p, "uid", "content", "contact"));
			return ok().put("msg", "提交成功");
		case "apptime": {
			if (arg(p, "data").isEmpty()) {
				return err("缺少data");
			}
			JSONArray rows = new JSONArray(arg(p, "data"));
			List<JSONObject> got = new ArrayList<>();
			for (int i = 0; i < rows.length(); i++) {
				got.add(rows.getJSONObject(i));
			}
			for (JSONObject row : got) {
				store("apptime", row);
			}
			return ok().put("count", got.size());
		}
		case "weibo":
			return ok().put("list", page(rows("weibo", id), p));
		case "weather": {
			JSONObject w = find("weather", arg(p, "city"));
			if (w == null) {
				return err("暂无该城市天气信息");
			}
			return ok().put("msg", "").put("today", w.opt("today")).put("future", w.opt("future"));
		}
		default:
			return err("未知操作: " + action);
		}
	}

	/** An article page (articles[id]) or a vote page (votes[id]); null if there is none. */
	private String htmlPage(boolean vote, String id) {
		JSONObject o = find(vote ? "votes" : "articles", id);
		if (o == null) {
			return null;
		}
		String body = o.optString("body");
		if (vote) {
			StringBuilder sb = new StringBuilder("<ul>");
			JSONArray options = o.optJSONArray("options");
			for (int i = 0; options != null && i < options.length(); i++) {
				sb.append("<li>").append(options.optString(i)).append("</li>");
			}
			body = sb.append("</ul>").toString();
		}
		return html(o.optString("title"), body);
	}

	/** The page's init() and fontSize(s|m|b) are called by the app's article view. */
	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
				+ "function init(){}function fontSize(s){document.body.style.fontSize={s:'14px',m:'16px',b:'20px'}[s];}"
				+ "</script></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private JSONObject find(String... keys) {
		JSONObject o = data;
		for (String k : keys) {
			if (o == null) {
				return null;
			}
			o = o.optJSONObject(k);
		}
		return o;
	}

	/** data[key][sub] as an array, or an empty one. */
	private JSONArray rows(String key, String sub) {
		JSONObject o = find(key);
		JSONArray a = o == null ? null : o.optJSONArray(sub);
		return a == null ? new JSONArray() : a;
	}

	private static JSONArray page(JSONArray rows, Map<String, String> p) {
		int from = Math.max(0, num(p, "offset", 0));
		int to = Math.min(rows.length(), from + num(p, "count", 20));
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			out.put(rows.opt(i));
		}
		return out;
	}

	private void store(String kind, JSONObject row) {
		List<JSONObject> l = posted.get(kind);
		if (l == null) {
			posted.put(kind, l = new ArrayList<>());
		}
		l.add(row);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	private static JSONObject err(String msg) {
		try {
			return new JSONObject().put("code", 0).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject pick(Map<String, String> p, String... names) throws JSONException {
		JSONObject o = new JSONObject();
		for (String n : names) {
			o.put(n, arg(p, n));
		}
		return o;
	}

	private static String arg(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static int num(Map<String, String> p, String name, int def) {
		String v = arg(p, name).trim();
		return v.isEmpty() ? def : Integer.parseInt(v);
	}

	/** Query string merged with the body, either form-urlencoded or multipart (file parts go to files). */
	private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find()) {
					continue;
				}
				String value = part.substring(h + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					files.put(name.group(1), bytes);
				} else {
					p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 32x32 PNG of one colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		int w = 32, h = 32, rgb = path.hashCode() & 0xffffff;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] zipped = new byte[raw.length + 64];
		int n = deflater.deflate(zipped);
		deflater.end();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(head);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n' });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", Arrays.copyOf(zipped, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
