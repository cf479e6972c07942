/*
 * StubServer: a small working stand-in for the app's backend servers, which can't be had here.
 * Not app code; a test helper (stubs/server is a test source root). JDK com.sun.net.httpserver
 * on 127.0.0.1:80; stubs/hosts points every host name the app uses at 127.0.0.1.
 * State lives in memory, seeded from seed.json beside this file; every answer is computed from
 * that state and the request. Serves:
 *  - the catalogue api.example/api2.60.php (GetSubPlateL2, GetSubPlate, GetRecommend2, GetThreads);
 *  - api.service.example/index2.51.php: the forum/user API (controller=<module>&action=<function>,
 *    then the conditions as parameters in order) and the legacy form actions (BbsApi.java);
 *  - mp3 files of the catalogue's stories, images made on request (size from "_WxH" in the name),
 *    uploaded pictures, and the plain HTML pages the app opens (recommend tabs, FAQ, Weibo...).
 * Use StubServer.ensureStarted() from tests (once per JVM), or run main to serve by itself.
 */
package com.renlavex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	private static final String MARK = "renlavex-stub-server";
	private static StubServer running;
	private static boolean started;

	final Gson gson = new Gson();
	final JsonObject seed;
	final BbsApi bbs;
	/** Uploaded files by path, e.g. "/upload/avatar/10001_1.jpg". */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	final String imgHost;
	private HttpServer http;

	StubServer(JsonObject seed) {
		this.seed = seed;
		this.imgHost = seed.getAsJsonObject("config").get("img_host").getAsString();
		this.bbs = new BbsApi(this, seed);
	}

	/** Starts the server once per JVM on 127.0.0.1:80; later calls do nothing. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		if (ping(80)) {
			// already served on this machine (e.g. main running)
			started = true;
			return;
		}
		try {
			// started from a daemon thread, so the server's dispatcher thread is a daemon too
			final StubServer[] made = new StubServer[1];
			final IOException[] failed = new IOException[1];
			Thread t = new Thread(() -> {
				try {
					made[0] = start(80);
				} catch (IOException e) {
					failed[0] = e;
				}
			}, "stub-server-start");
			t.setDaemon(true);
			t.start();
			t.join();
			if (failed[0] != null) {
				throw failed[0];
			}
			running = made[0];
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (BindException e) {
			// port taken: fine only when it is this server (e.g. started by main)
			if (!ping(80)) {
				throw new IllegalStateException("port 80 is taken by something else", e);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("stub server listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(loadSeed());
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	static boolean ping(int port) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/__stub/ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(MARK);
		} catch (IOException e) {
			return false;
		}
	}

	static JsonObject loadSeed() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			String path = System.getProperty("stub.seed", "stubs/server/com/renlavex/server/seed.json");
			in = new FileInputStream(new File(path));
		}
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// ------------------------------------------------------------------ requests

	/** One request: ordered query pairs, named parameters (query + form body), uploaded files, cookies. */
	static class Req {
		String method, host, path;
		final List<String[]> query = new ArrayList<String[]>();
		final Map<String, String> params = new HashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();
		final Map<String, String> cookies = new HashMap<String, String>();
		String range;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The conditions after controller/action, in order (the forum API reads them by position). */
		List<String> args() {
			List<String> a = new ArrayList<String>();
			for (String[] kv : query) {
				if (!kv[0].equals("controller") && !kv[0].equals("action")) {
					a.add(kv[1]);
				}
			}
			return a;
		}

		Part file(String preferred) {
			for (Part f : files) {
				if (f.name.equals(preferred)) {
					return f;
				}
			}
			return files.isEmpty() ? null : files.get(0);
		}
	}

	static class Part {
		String name, filename;
		byte[] data;
	}

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		r.path = ex.getRequestURI().getRawPath();
		r.range = ex.getRequestHeaders().getFirst("Range");
		parsePairs(ex.getRequestURI().getRawQuery(), r.query);
		for (String[] kv : r.query) {
			r.params.put(kv[0], kv[1]);
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				int i = c.indexOf('=');
				if (i > 0) {
					r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
				}
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null) {
			if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
				if (m.find()) {
					for (Part part : parseMultipart(body, m.group(1))) {
						if (part.filename != null) {
							r.files.add(part);
						} else {
							r.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
						}
					}
				}
			} else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				List<String[]> form = new ArrayList<String[]>();
				parsePairs(new String(body, StandardCharsets.ISO_8859_1), form);
				for (String[] kv : form) {
					r.params.put(kv[0], kv[1]);
				}
			}
		}
		return r;
	}

	static void parsePairs(String raw, List<String[]> out) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String s : raw.split("&", -1)) {
			int i = s.indexOf('=');
			if (i < 0) {
				// a bare value (no name) still counts as a condition
				out.add(new String[] { "", decode(s) });
			} else {
				out.add(new String[] { decode(s.substring(0, i)), decode(s.substring(i + 1)) });
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static List<Part> parseMultipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int hdrEnd = indexOf(body, crlf2, start);
			if (hdrEnd > 0 && hdrEnd < next) {
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				Part p = new Part();
				Matcher n = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(headers);
				p.name = n.find() ? n.group(1) : "";
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				p.filename = f.find() ? f.group(1) : null;
				p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
				parts.add(p);
			}
			pos = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ responses

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
		if (!head && body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** JSON with every non-ASCII character escaped, so any client charset reads it right. */
	String json(Object o) {
		String s = gson.toJson(o);
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			if (c < 128) {
				b.append(c);
			} else {
				b.append(String.format("\\u%04x", (int) c));
			}
		}
		return b.toString();
	}

	void sendJson(HttpExchange ex, Object o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			String path = r.path;
			String lower = path.toLowerCase(Locale.ROOT);
			if (path.equals("/__stub/ping")) {
				send(ex, 200, "text/plain; charset=utf-8", MARK.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api2.60.php")) {
				sendJson(ex, catalogue(r));
			} else if (path.equals("/index2.51.php")) {
				Object answer;
				synchronized (bbs) {
					answer = bbs.handle(r, ex);
				}
				sendJson(ex, answer);
			} else if (uploads.containsKey(path) || lower.matches(".*_mini\\.(jpg|jpeg|png)$") && uploads.containsKey(path.replace("_mini", ""))) {
				sendUpload(ex, path);
			} else if (lower.endsWith(".mp3")) {
				sendMp3(ex, r);
			} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
				sendImage(ex, path);
			} else {
				String page;
				synchronized (bbs) {
					page = page(r);
				}
				if (page == null) {
					send(ex, 404, "text/html; charset=utf-8", html("找不到页面", "<p>" + esc(r.host + path) + "</p>").getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ catalogue (api2.60.php)

	JsonObject book(int id) {
		for (JsonElement e : seed.getAsJsonObject("catalogue").getAsJsonArray("books")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject story(int tid) {
		for (JsonElement b : seed.getAsJsonObject("catalogue").getAsJsonArray("books")) {
			for (JsonElement s : b.getAsJsonObject().getAsJsonArray("stories")) {
				if (s.getAsJsonObject().get("tid").getAsInt() == tid) {
					return s.getAsJsonObject();
				}
			}
		}
		return null;
	}

	String imageUrl(String kind, Object id, int w, int h, String ext) {
		return "http://" + imgHost + "/upload/system/" + kind + "/" + id + "_" + w + "x" + h + "." + ext;
	}

	Map<String, Object> plateJson(int id, String title) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("category_id", String.valueOf(id));
		m.put("title", title);
		m.put("pic_url", imageUrl("plate", id, 200, 200, "png"));
		m.put("heng_big_pic_url", imageUrl("plate", id, 614, 300, "png"));
		m.put("heng_pic_url", imageUrl("plate", id, 300, 150, "png"));
		m.put("heng_pic_url_top", imageUrl("plate", id, 614, 300, "png"));
		return m;
	}

	Map<String, Object> catalogue(Req r) {
		String action = r.p("action").toLowerCase(Locale.ROOT);
		int cat = toInt(r.p("category_id"), -1);
		List<Object> artical = new ArrayList<Object>();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("artical", artical);
		if (action.equals("getthreads")) {
			JsonObject b = book(cat);
			if (b != null) {
				for (JsonElement e : b.getAsJsonArray("stories")) {
					JsonObject s = e.getAsJsonObject();
					int tid = s.get("tid").getAsInt();
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("tid", String.valueOf(tid));
					m.put("title", b.get("title").getAsString());
					m.put("subject", s.get("subject").getAsString());
					m.put("content", s.get("time").getAsString());
					List<Object> attach = new ArrayList<Object>();
					attach.add(mapOf("type", "mp3", "attachurl", "http://" + imgHost + "/upload/system/story/mp3/" + tid + ".mp3"));
					attach.add(mapOf("type", "img", "attachurl", imageUrl("story/img", tid, 300, 400, "jpg")));
					m.put("attach", attach);
					artical.add(m);
				}
			}
			return answer;
		}
		String kind = action.equals("getsubplatel2") ? "shelf" : action.equals("getsubplate") ? "age"
				: action.equals("getrecommend2") ? "recommend" : null;
		if (kind == null) {
			answer.put("error", "未知接口：" + r.p("action"));
			return answer;
		}
		for (JsonElement e : seed.getAsJsonObject("catalogue").getAsJsonArray("plates")) {
			JsonObject p = e.getAsJsonObject();
			if (!p.get("kind").getAsString().equals(kind) || (!kind.equals("recommend") && p.get("parent").getAsInt() != cat)) {
				continue;
			}
			Map<String, Object> m = plateJson(p.get("id").getAsInt(), p.get("title").getAsString());
			List<Object> data = new ArrayList<Object>();
			for (JsonElement id : p.getAsJsonArray("books")) {
				JsonObject b = book(id.getAsInt());
				if (b == null) {
					continue;
				}
				Map<String, Object> bm = plateJson(b.get("id").getAsInt(), b.get("title").getAsString());
				bm.put("desctext", b.get("desctext").getAsString());
				bm.put("level", b.get("level").getAsString());
				bm.put("count", String.valueOf(b.getAsJsonArray("stories").size()));
				data.add(bm);
			}
			m.put("data", data);
			artical.add(m);
		}
		return answer;
	}

	static Map<String, Object> mapOf(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ------------------------------------------------------------------ files

	/** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), about the given seconds long. */
	static byte[] mp3(int seconds) {
		int frameLen = 417, frames = seconds * 38;
		byte[] out = new byte[frameLen * frames];
		for (int f = 0; f < frames; f++) {
			int o = f * frameLen;
			out[o] = (byte) 0xFF;
			out[o + 1] = (byte) 0xFB;
			out[o + 2] = (byte) 0x90;
			out[o + 3] = (byte) 0x64;
		}
		return out;
	}

	void sendMp3(HttpExchange ex, Req r) throws IOException {
		Matcher m = Pattern.compile("/(\\d+)\\.mp3$").matcher(r.path);
		if (!m.find() || story(toInt(m.group(1), -1)) == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such story".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = mp3(3);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher rg = r.range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.range);
		// A suffix range such as "bytes=-500" leaves the first number empty, so it skips this
		// branch and gets the whole file with status 200. The HTTP range rules would instead send
		// the last 500 bytes with status 206. A request that lists several ranges is also answered
		// with only the first one, where a server following those rules could send them all in a
		// multipart reply.
		if (rg != null && rg.find() && !rg.group(1).isEmpty()) {
			int from = Integer.parseInt(rg.group(1));
			int to = rg.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(rg.group(2)));
			if (from >= data.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, "audio/mpeg", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			send(ex, 206, "audio/mpeg", Arrays.copyOfRange(data, from, to + 1));
			return;
		}
		send(ex, 200, "audio/mpeg", data);
	}

	/** A picture made on request: size from "_WxH" in the name (else 300x400), colour from the name. */
	void sendImage(HttpExchange ex, String path) throws IOException {
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.\\w+$").matcher(path);
		int w = 300, h = 400;
		if (m.find()) {
			w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = path.hashCode();
		Color c = new Color(120 + (hash & 0x7f), 120 + ((hash >> 8) & 0x7f), 120 + ((hash >> 16) & 0x7f));
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		send(ex, 200, ext.equals("png") ? "image/png" : "image/jpeg", encode(img, ext.equals("png") ? "png" : "jpg"));
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** Stores an uploaded picture; returns its URL on the image host. */
	String storeUpload(String folder, String name, byte[] data) {
		String path = "/upload/" + folder + "/" + name + ".jpg";
		uploads.put(path, data);
		return "http://" + imgHost + path;
	}

	static String miniOf(String url) {
		return url.replaceAll("\\.jpg$", "_mini.jpg");
	}

	/** An upload as stored, or its "_mini" thumbnail (at most 200 px wide). */
	void sendUpload(HttpExchange ex, String path) throws IOException {
		byte[] data = uploads.get(path);
		if (data == null) {
			byte[] full = uploads.get(path.replace("_mini", ""));
			data = full;
			try {
				BufferedImage src = ImageIO.read(new ByteArrayInputStream(full));
				if (src != null && src.getWidth() > 200) {
					int h = Math.max(1, src.getHeight() * 200 / src.getWidth());
					BufferedImage dst = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = dst.createGraphics();
					g.drawImage(src, 0, 0, 200, h, null);
					g.dispose();
					data = encode(dst, "jpg");
				}
			} catch (IOException e) {
				data = full;
			}
		}
		String type = data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png" : "image/jpeg";
		send(ex, 200, type, data);
	}

	// ------------------------------------------------------------------ web pages

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h1>"
				+ esc(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	String pageText(String key) {
		JsonObject p = seed.getAsJsonObject("pages").getAsJsonObject(key);
		return html(p.get("title").getAsString(), "<p>" + esc(p.get("text").getAsString()) + "</p>");
	}

	/** Book list of the given catalogue plates (kind "recommend", "shelf", "age"). */
	String bookList(String kind) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : seed.getAsJsonObject("catalogue").getAsJsonArray("plates")) {
			JsonObject p = e.getAsJsonObject();
			if (!p.get("kind").getAsString().equals(kind)) {
				continue;
			}
			b.append("<h2>").append(esc(p.get("title").getAsString())).append("</h2>\n<ul>\n");
			for (JsonElement id : p.getAsJsonArray("books")) {
				JsonObject book = book(id.getAsInt());
				if (book != null) {
					b.append("<li><img src=\"").append(imageUrl("plate", id.getAsInt(), 200, 200, "png")).append("\" width=\"60\"> <b>")
							.append(esc(book.get("title").getAsString())).append("</b> ").append(esc(book.get("desctext").getAsString()))
							.append("（").append(book.getAsJsonArray("stories").size()).append("个故事）</li>\n");
				}
			}
			b.append("</ul>\n");
		}
		return b.toString();
	}

	String page(Req r) {
		String path = r.path;
		if (path.equals("/app2.5.php")) {
			return html("绘本推荐", "<p>编号 " + esc(r.p("toy")) + "</p>\n" + bookList("shelf"));
		}
		if (path.equals("/appRecommend.php")) {
			return html("精品推荐", bookList("recommend"));
		}
		if (path.equals("/faq.php")) {
			StringBuilder b = new StringBuilder("<dl>\n");
			for (JsonElement e : seed.getAsJsonArray("faq")) {
				b.append("<dt>").append(esc(e.getAsJsonObject().get("q").getAsString())).append("</dt><dd>")
						.append(esc(e.getAsJsonObject().get("a").getAsString())).append("</dd>\n");
			}
			return html("常见问题", b.append("</dl>").toString());
		}
		if (path.equals("/read.php")) {
			return bbs.threadPage(toInt(r.p("tid"), -1));
		}
		if (r.host.startsWith("social.")) {
			return pageText("weibo");
		}
		if (r.host.startsWith("wechat.")) {
			return pageText("wechat");
		}
		if (path.startsWith("/home/") || path.equals("/") || path.equals("/index.html")) {
			return pageText("home");
		}
		return null;
	}
}
