/*
 * BbsApi: the forum/user part of the stand-in backend (see StubServer.java), not app code.
 * Answers api.service.example/index2.51.php?controller=<module>&action=<function>&...:
 *  - the forum/user API that the app's GetSpliceUrl builds: the conditions follow controller and
 *    action as parameters, read here by position (their names do not matter); the session is a
 *    cookie set by user/checkauth; uploads come as multipart bodies (part "icon");
 *  - the legacy form actions of BBPWebServiceWrapper (named fields, form or multipart POST).
 * Every answer is {"errCode","errMessage","info"}: errCode "0" on success, else errMessage says why.
 * All state (users, sessions, babies, forums, threads, comments, messages) is in memory, seeded
 * from seed.json. Calls are serialised by StubServer (synchronized on this object).
 */
package com.renlavex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class BbsApi {

	static final String COOKIE = "BBSSESSID";
	static final int PAGE = 20;

	static class User {
		int uid, credit;
		String email, password, username, gender = "3", mobile = "", home = "", icon, channel = "default", groupid = "-1",
				qqOpenid = "", source = "";
	}

	static class Baby {
		int bid, uid;
		String nicename, sex, birthday, icon = "", notifyReadAge = "";
	}

	static class Forum {
		int fid, group, order;
		String name;
		boolean audit, listed = true;
		List<String[]> ptypes = new ArrayList<String[]>(); // {id, name}
	}

	static class Topic {
		int tid, fid, typeid, uid, like;
		long postdate;
		String subject, content, topped = "0", digest = "0", locked = "0";
		boolean pending;
		List<String> attachs = new ArrayList<String>();
	}

	static class Reply {
		int pid, tid, uid, replypid;
		long postdate;
		String content;
		List<String> attachs = new ArrayList<String>();
	}

	static class Msg {
		int id, from, to;
		long createdtime;
		String title, content;
		boolean read;
	}

	final StubServer server;
	final JsonObject config;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final List<Baby> babies = new ArrayList<Baby>();
	final List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
	final Map<Integer, String> groups = new LinkedHashMap<Integer, String>();
	final Map<Integer, Forum> forums = new LinkedHashMap<Integer, Forum>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final List<Reply> replies = new ArrayList<Reply>();
	final List<Msg> messages = new ArrayList<Msg>();
	/** "uid:tid" -> replies by others the owner has seen (thread/readcomments). */
	final Map<String, Integer> seen = new HashMap<String, Integer>();
	final List<String> resetRequests = new ArrayList<String>();
	int nextUid = 10001, nextBid = 1, nextTid = 1000001, nextPid = 1, nextMsg = 1, uploadCount;

	BbsApi(StubServer server, JsonObject seed) {
		this.server = server;
		this.config = seed.getAsJsonObject("config");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uid = o.get("uid").getAsInt();
			u.email = s(o, "email");
			u.password = s(o, "password");
			u.username = s(o, "username");
			u.gender = s(o, "gender");
			u.mobile = s(o, "mobile");
			u.home = s(o, "home");
			u.groupid = s(o, "groupid");
			u.credit = o.has("credit") ? o.get("credit").getAsInt() : 0;
			u.icon = avatarUrl(u.uid);
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, u.uid + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("babies")) {
			JsonObject o = e.getAsJsonObject();
			Baby b = new Baby();
			b.bid = o.get("bid").getAsInt();
			b.uid = o.get("uid").getAsInt();
			b.nicename = s(o, "b_nicename");
			b.sex = s(o, "b_sex");
			b.birthday = s(o, "birthday");
			b.icon = server.imageUrl("baby", b.bid, 120, 120, "png");
			babies.add(b);
			nextBid = Math.max(nextBid, b.bid + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("levels")) {
			JsonObject o = e.getAsJsonObject();
			levels.add(StubServer.mapOf("gid", s(o, "gid"), "grouptitle", s(o, "grouptitle"), "grouppost", s(o, "grouppost")));
		}
		int order = 0;
		for (JsonElement e : seed.getAsJsonArray("forums")) {
			JsonObject g = e.getAsJsonObject();
			groups.put(g.get("fid").getAsInt(), s(g, "name"));
			for (JsonElement c : g.getAsJsonArray("child")) {
				JsonObject o = c.getAsJsonObject();
				Forum f = new Forum();
				f.fid = o.get("fid").getAsInt();
				f.group = g.get("fid").getAsInt();
				f.order = order++;
				f.name = s(o, "name");
				f.audit = o.has("audit") && o.get("audit").getAsBoolean();
				// the news (44) and game (47) forums hold posts but are not listed in the BBS tab
				f.listed = !o.has("listed") || o.get("listed").getAsBoolean();
				for (JsonElement p : o.getAsJsonArray("ptype")) {
					f.ptypes.add(new String[] { s(p.getAsJsonObject(), "id"), s(p.getAsJsonObject(), "name") });
				}
				forums.put(f.fid, f);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("threads")) {
			JsonObject o = e.getAsJsonObject();
			Topic t = new Topic();
			t.tid = o.get("tid").getAsInt();
			t.fid = o.get("fid").getAsInt();
			t.typeid = o.get("typeid").getAsInt();
			t.uid = o.get("uid").getAsInt();
			t.subject = s(o, "subject");
			t.content = s(o, "content");
			t.postdate = o.get("postdate").getAsLong();
			t.topped = s(o, "topped");
			t.digest = s(o, "digest");
			t.locked = s(o, "locked");
			t.like = o.get("like").getAsInt();
			if (o.has("attachs")) {
				for (JsonElement x : o.getAsJsonArray("attachs")) {
					t.attachs.add(server.imageUrl("thread", x.getAsString(), 640, 480, "jpg"));
				}
			}
			topics.put(t.tid, t);
			nextTid = Math.max(nextTid, t.tid + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			Reply c = new Reply();
			c.pid = o.get("pid").getAsInt();
			c.tid = o.get("tid").getAsInt();
			c.uid = o.get("uid").getAsInt();
			c.content = s(o, "content");
			c.postdate = o.get("postdate").getAsLong();
			c.replypid = o.get("replypid").getAsInt();
			replies.add(c);
			nextPid = Math.max(nextPid, c.pid + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject o = e.getAsJsonObject();
			Msg m = new Msg();
			m.id = o.get("id").getAsInt();
			m.from = o.get("from").getAsInt();
			m.to = o.get("to").getAsInt();
			m.title = s(o, "title");
			m.content = s(o, "content");
			m.createdtime = o.get("createdtime").getAsLong();
			m.read = o.get("read").getAsBoolean();
			messages.add(m);
			nextMsg = Math.max(nextMsg, m.id + 1);
		}
	}

	static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	String avatarUrl(int uid) {
		return server.imageUrl("avatar", uid, 120, 120, "png");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ------------------------------------------------------------------ envelope

	static Map<String, Object> ok(Object info) {
		return StubServer.mapOf("errCode", "0", "errMessage", "", "info", info);
	}

	static Map<String, Object> err(String message) {
		return err("1", message);
	}

	static Map<String, Object> err(String code, String message) {
		return StubServer.mapOf("errCode", code, "errMessage", message);
	}

	static final Map<String, Object> NOT_LOGGED_IN = err("2", "请先登录");

	static String arg(List<String> a, int i) {
		return i < a.size() && a.get(i) != null ? a.get(i).trim() : "";
	}

	static int num(String s, int def) {
		return StubServer.toInt(s, def);
	}

	User session(StubServer.Req r) {
		for (String v : r.cookies.values()) {
			Integer uid = sessions.get(v);
			if (uid != null) {
				return users.get(uid);
			}
		}
		return null;
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	static String sha512hex(String s) {
		try {
			// as the app hashes: every byte of the password in UTF-8, Android's default encoding
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			MessageDigest d = MessageDigest.getInstance("SHA-512");
			d.update(b);
			StringBuilder out = new StringBuilder();
			for (byte x : d.digest()) {
				out.append(String.format("%02x", x & 0xff));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ dispatch

	Object handle(StubServer.Req r, HttpExchange ex) {
		String route = (r.p("controller") + "/" + r.p("action")).toLowerCase(Locale.ROOT);
		List<String> a = r.args();
		switch (route) {
		case "user/checkauth":
			return login(a, ex);
		case "user/checkauthupgrade":
			return checkauthUpgrade(a);
		case "user/userregister":
			return register(a);
		case "user/isregister":
			return isRegister(a);
		case "user/get":
			return userGet(a, r);
		case "user/getbabys":
			return getBabys(r);
		case "user/update":
			return userUpdate(a, r);
		case "user/uploadicon":
			return uploadIcon(r);
		case "user/getlevel":
			return ok(StubServer.mapOf("group", levels));
		case "user/sendpwd":
		case "user/dolastpwd":
			return resetPassword(a.isEmpty() || !r.p("email").isEmpty() ? r.p("email") : arg(a, 0));
		case "user/douservalue":
			return legacyUserValue(r);
		case "user/douserbabyvalue":
			return legacyBabyValue(r);
		case "artical/createtopicsbyuser":
			return legacyCreateTopic(r);
		case "message/loginkey":
			return ok(StubServer.mapOf("qq_appId", s(config, "qq_appId"), "qq_key", s(config, "qq_key")));
		case "message/getunreadcount":
			return unreadCount(a, r);
		case "message/getmsg":
			return messageList(a, r, true);
		case "message/getsentmsg":
			return messageList(a, r, false);
		case "message/send":
			return sendMessage(a, r);
		case "message/markread":
			return markRead(a, r);
		case "forum/getforums":
			return getForums();
		case "forum/getptypes":
			return getPtypes(a);
		case "thread/getthreads":
			return threadList(a);
		case "thread/gettopthreads":
			return topThreads(a);
		case "thread/getuserthreads":
			return userThreads(a, r);
		case "thread/getusercomments":
			return userComments(a);
		case "thread/getthread":
			return threadDetail(a);
		case "thread/getcomments":
			return commentList(a);
		case "thread/reply":
			return reply(a, r);
		case "thread/post":
			return post(a, r);
		case "thread/readcomments":
			return readComments(a, r);
		default:
			return err("404", "未知接口：" + r.p("controller") + "/" + r.p("action"));
		}
	}

	// ------------------------------------------------------------------ users

	int posts(int uid) {
		int n = 0;
		for (Topic t : topics.values()) {
			n += t.uid == uid ? 1 : 0;
		}
		for (Reply c : replies) {
			n += c.uid == uid ? 1 : 0;
		}
		return n;
	}

	String memberid(int uid) {
		int posts = posts(uid);
		String gid = "";
		for (Map<String, Object> l : levels) {
			if (num((String) l.get("grouppost"), 0) <= posts) {
				gid = (String) l.get("gid");
			}
		}
		return gid;
	}

	static String sKey(User u, int n) {
		return sha512hex(u.uid + ":" + u.email + ":" + n).substring(0, 16);
	}

	Map<String, Object> userJson(User u) {
		String home = u.home == null ? "" : u.home;
		return StubServer.mapOf("uid", String.valueOf(u.uid), "username", u.username, "email", u.email, "icon", u.icon,
				"gender", u.gender, "mobile", u.mobile, "home", home,
				"province_id", home.length() >= 6 ? home.substring(0, 2) + "0000" : "",
				"city_id", home.length() >= 6 ? home.substring(0, 4) + "00" : "", "channel", u.channel, "groupid", u.groupid,
				"memberid", memberid(u.uid), "credit", String.valueOf(u.credit + 2 * posts(u.uid)), "s_key1", sKey(u, 1),
				"s_key2", sKey(u, 2));
	}

	Object login(List<String> a, HttpExchange ex) {
		String email = arg(a, 0), hash = arg(a, 1);
		if (email.isEmpty() || hash.isEmpty()) {
			return err("请输入邮箱和密码");
		}
		User u = byEmail(email);
		if (u == null) {
			return err("用户不存在");
		}
		if (!hash.equalsIgnoreCase(sha512hex(u.password)) && !hash.equals(u.password)) {
			return err("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.uid);
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		String expires = f.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Expires=" + expires + "; Path=/");
		return ok(userJson(u));
	}

	Object checkauthUpgrade(List<String> a) {
		User u = byEmail(arg(a, 0));
		if (u == null) {
			return err("用户不存在");
		}
		return ok(StubServer.mapOf("uid", String.valueOf(u.uid), "email", u.email, "needupgrade", "0"));
	}

	Object register(List<String> a) {
		String nicename = arg(a, 0), password = arg(a, 1), email = arg(a, 2), source = arg(a, 3), type = arg(a, 4),
				openid = arg(a, 5);
		if (email.isEmpty()) {
			return err("邮箱不能为空");
		}
		if (!email.matches("^[^@]+@[^.^@]+\\..+")) {
			return err("邮箱格式不正确");
		}
		if (password.isEmpty()) {
			return err("密码不能为空");
		}
		if (byEmail(email) != null) {
			return err("该邮箱已被注册");
		}
		if (type.equals("qq")) {
			if (openid.isEmpty()) {
				return err("缺少QQ openid");
			}
			for (User o : users.values()) {
				if (openid.equals(o.qqOpenid)) {
					return err("该QQ已绑定其他账号");
				}
			}
		}
		User u = new User();
		u.uid = nextUid++;
		u.email = email;
		u.password = password;
		u.username = nicename.isEmpty() ? "新用户" : nicename;
		u.icon = avatarUrl(u.uid);
		u.source = source;
		u.qqOpenid = type.equals("qq") ? openid : "";
		users.put(u.uid, u);
		return ok(StubServer.mapOf("uid", String.valueOf(u.uid)));
	}

	Object isRegister(List<String> a) {
		String type = arg(a, 0), openid = arg(a, 1);
		if (!type.equals("qq")) {
			return err("不支持的登录方式：" + type);
		}
		if (openid.isEmpty()) {
			return err("缺少QQ openid");
		}
		for (User u : users.values()) {
			if (openid.equals(u.qqOpenid)) {
				return ok("true");
			}
		}
		return ok("false");
	}

	Object userGet(List<String> a, StubServer.Req r) {
		User u = users.get(num(arg(a, 0), -1));
		if (u == null && arg(a, 0).isEmpty()) {
			u = session(r);
		}
		return u == null ? err("用户不存在") : ok(userJson(u));
	}

	Map<String, Object> babyJson(Baby b) {
		return StubServer.mapOf("bid", String.valueOf(b.bid), "b_nicename", b.nicename, "b_sex", b.sex, "birthday", b.birthday,
				"icon", b.icon, "notifyReadAge", b.notifyReadAge);
	}

	List<Object> babysOf(int uid) {
		List<Object> out = new ArrayList<Object>();
		for (Baby b : babies) {
			if (b.uid == uid) {
				out.add(babyJson(b));
			}
		}
		return out;
	}

	Object getBabys(StubServer.Req r) {
		User u = session(r);
		return u == null ? NOT_LOGGED_IN : ok(babysOf(u.uid));
	}

	String checkProfile(User u, String nicename, String gender, String home) {
		if (nicename.isEmpty()) {
			return "昵称不能为空";
		}
		for (User o : users.values()) {
			if (o != u && o.username.equals(nicename) && !nicename.equals("新用户")) {
				return "昵称已被使用";
			}
		}
		if (!gender.matches("[123]")) {
			return "性别不正确";
		}
		if (!home.isEmpty() && !home.matches("\\d{6}")) {
			return "地区编码不正确";
		}
		return null;
	}

	Object userUpdate(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		if (num(arg(a, 0), -1) != u.uid) {
			return err("不能修改其他用户的资料");
		}
		String nicename = arg(a, 1), gender = arg(a, 2), mobile = arg(a, 3), home = arg(a, 4);
		String problem = checkProfile(u, nicename, gender, home);
		if (problem != null) {
			return err(problem);
		}
		u.username = nicename;
		u.gender = gender;
		u.mobile = mobile;
		if (!home.isEmpty()) {
			u.home = home;
		}
		return ok("");
	}

	Object uploadIcon(StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		StubServer.Part f = r.file("icon");
		if (f == null || f.data.length == 0) {
			return err("没有收到头像图片");
		}
		u.icon = server.storeUpload("avatar", u.uid + "_" + (++uploadCount), f.data);
		return ok(StubServer.mapOf("icon", u.icon));
	}

	Object resetPassword(String email) {
		if (email.isEmpty()) {
			return err("请填写邮箱");
		}
		if (byEmail(email) == null) {
			return err("该邮箱未注册");
		}
		resetRequests.add(email);
		return ok("");
	}

	Object legacyUserValue(StubServer.Req r) {
		String email = r.p("email");
		if (email.isEmpty() || email.equals("null")) {
			return err("缺少参数email");
		}
		User u = byEmail(email);
		if (u == null) {
			return err("该邮箱未注册");
		}
		String nicename = r.p("nicename"), sex = r.p("sex").isEmpty() ? u.gender : r.p("sex");
		String problem = checkProfile(u, nicename, sex, "");
		if (problem != null) {
			return err(problem);
		}
		u.username = nicename;
		u.gender = sex;
		u.mobile = r.p("mobile");
		// the region as the area id of the city (or else the province)
		String region = r.p("city_id").isEmpty() ? r.p("province_id") : r.p("city_id");
		if (!region.isEmpty()) {
			u.home = region;
		}
		if (!r.files.isEmpty() && r.files.get(0).data.length > 0) {
			u.icon = server.storeUpload("avatar", u.uid + "_" + (++uploadCount), r.files.get(0).data);
		}
		return ok("");
	}

	/** Legacy CreateTopicsByUser: email, title, content, topics_category_id (the forum); picture as part "icon". */
	Object legacyCreateTopic(StubServer.Req r) {
		User u = byEmail(r.p("email"));
		if (u == null) {
			return err(r.p("email").isEmpty() ? "缺少参数email" : "该邮箱未注册");
		}
		Forum f = forums.get(num(r.p("topics_category_id"), -1));
		if (f == null) {
			return err("版块不存在");
		}
		if (r.p("title").isEmpty() || r.p("content").isEmpty()) {
			return err("标题和内容不能为空");
		}
		Topic t = addTopic(f, u, 0, r.p("title"), r.p("content"), r);
		return ok(StubServer.mapOf("tid", String.valueOf(t.tid)));
	}

	Object legacyBabyValue(StubServer.Req r) {
		User u = byEmail(r.p("email"));
		if (u == null) {
			return err(r.p("email").isEmpty() ? "缺少参数email" : "该邮箱未注册");
		}
		if (r.p("b_nicename").isEmpty()) {
			return err("宝宝昵称不能为空");
		}
		if (!r.p("birthday").isEmpty() && !r.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return err("生日格式不正确");
		}
		Baby b = null;
		for (Baby x : babies) {
			if (x.bid == num(r.p("baby_id"), -1)) {
				if (x.uid != u.uid) {
					return err("不能修改其他用户的宝宝");
				}
				b = x;
			}
		}
		if (b == null) {
			b = new Baby();
			b.bid = nextBid++;
			b.uid = u.uid;
			b.icon = server.imageUrl("baby", b.bid, 120, 120, "png");
			babies.add(b);
		}
		b.nicename = r.p("b_nicename");
		b.sex = r.p("b_sex");
		b.birthday = r.p("birthday");
		if (!r.files.isEmpty() && r.files.get(0).data.length > 0) {
			b.icon = server.storeUpload("baby", b.bid + "_" + (++uploadCount), r.files.get(0).data);
		}
		return ok(StubServer.mapOf("bid", String.valueOf(b.bid)));
	}

	// ------------------------------------------------------------------ messages

	int unread(int uid) {
		int n = 0;
		for (Msg m : messages) {
			n += m.to == uid && !m.read ? 1 : 0;
		}
		return n;
	}

	Object unreadCount(List<String> a, StubServer.Req r) {
		User u = arg(a, 0).isEmpty() ? session(r) : users.get(num(arg(a, 0), -1));
		if (u == null) {
			return arg(a, 0).isEmpty() ? NOT_LOGGED_IN : err("用户不存在");
		}
		return ok(StubServer.mapOf("uid", String.valueOf(u.uid), "unread", String.valueOf(unread(u.uid)), "credit",
				userJson(u).get("credit")));
	}

	/** Inbox (or sent box) page a[0] (1-based), newest first; the inbox page gets marked read. */
	Object messageList(List<String> a, StubServer.Req r, boolean inbox) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		int page = Math.max(1, num(arg(a, 0), 1));
		List<Msg> mine = new ArrayList<Msg>();
		for (Msg m : messages) {
			if ((inbox ? m.to : m.from) == u.uid) {
				mine.add(0, m);
			}
		}
		int unread = unread(u.uid);
		int from = (page - 1) * PAGE;
		if (from >= mine.size()) {
			return err(mine.isEmpty() ? "暂无私信" : "没有更多私信");
		}
		List<Object> list = new ArrayList<Object>();
		for (Msg m : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
			User other = users.get(inbox ? m.from : m.to);
			list.add(StubServer.mapOf("id", String.valueOf(m.id), "title", m.title, "sender", users.get(m.from).username,
					"receiver", users.get(m.to).username, "face", other.icon, "content", m.content, "createdtime",
					String.valueOf(m.createdtime), "read", m.read ? "1" : "0"));
			if (inbox) {
				m.read = true;
			}
		}
		return ok(StubServer.mapOf("count", String.valueOf(mine.size()), "unread", String.valueOf(unread), "messages", list));
	}

	Object sendMessage(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		String to = arg(a, 0), subject = arg(a, 2), content = arg(a, 3);
		if (to.isEmpty()) {
			return err("请填写收信人");
		}
		if (content.isEmpty()) {
			return err("私信内容不能为空");
		}
		User target = null;
		for (User o : users.values()) {
			// the newest account with that nickname, others before oneself
			if (o.username.equals(to) && (target == null || target == u || o != u)) {
				target = o;
			}
		}
		if (target == null) {
			return err("用户不存在：" + to);
		}
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = u.uid;
		m.to = target.uid;
		m.title = subject.isEmpty() ? "无主题" : subject;
		m.content = content;
		m.createdtime = now();
		messages.add(m);
		return ok("");
	}

	Object markRead(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		int id = num(arg(a, 0), -1), n = 0;
		for (Msg m : messages) {
			if (m.to == u.uid && (id < 0 || m.id == id)) {
				m.read = true;
				n++;
			}
		}
		return id >= 0 && n == 0 ? err("私信不存在") : ok(StubServer.mapOf("unread", String.valueOf(unread(u.uid))));
	}

	// ------------------------------------------------------------------ forums and threads

	List<Reply> repliesOf(int tid) {
		List<Reply> out = new ArrayList<Reply>();
		for (Reply c : replies) {
			if (c.tid == tid) {
				out.add(c);
			}
		}
		return out;
	}

	int article(int fid) {
		int n = 0;
		for (Topic t : topics.values()) {
			if (t.fid == fid && !t.pending) {
				n += 1 + repliesOf(t.tid).size();
			}
		}
		return n;
	}

	List<Object> ptypeJson(Forum f) {
		List<Object> out = new ArrayList<Object>();
		for (String[] p : f.ptypes) {
			out.add(StubServer.mapOf("id", p[0], "fid", String.valueOf(f.fid), "name", p[1]));
		}
		return out;
	}

	Object getForums() {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, String> g : groups.entrySet()) {
			List<Object> child = new ArrayList<Object>();
			for (Forum f : forums.values()) {
				if (f.group == g.getKey() && f.listed) {
					child.add(StubServer.mapOf("fid", String.valueOf(f.fid), "name", f.name, "article", String.valueOf(article(f.fid)),
							"ptype", ptypeJson(f)));
				}
			}
			list.add(StubServer.mapOf("fid", String.valueOf(g.getKey()), "name", g.getValue(), "child", child));
		}
		return ok(StubServer.mapOf("forums", list));
	}

	Object getPtypes(List<String> a) {
		Forum f = forums.get(num(arg(a, 0), -1));
		return f == null ? err("版块不存在") : ok(ptypeJson(f));
	}

	Map<String, Object> threadJson(Topic t) {
		User u = users.get(t.uid);
		return StubServer.mapOf("tid", String.valueOf(t.tid), "fid", String.valueOf(t.fid), "typeid", String.valueOf(t.typeid),
				"uid", String.valueOf(t.uid), "subject", t.subject, "author", u.username, "icon", u.icon, "postdate",
				String.valueOf(t.postdate), "replies", String.valueOf(repliesOf(t.tid).size()), "topped", t.topped, "digest",
				t.digest, "locked", t.locked, "ifupload", t.attachs.isEmpty() ? "0" : "1", "groupid", u.groupid, "memberid",
				memberid(u.uid), "channel", u.channel);
	}

	/** Visible threads of a forum, newest first; pinned or not, of ptype typeid (0 = all). */
	List<Topic> threadsOf(int fid, boolean pinned, int typeid) {
		List<Topic> out = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (t.fid == fid && !t.pending && (num(t.topped, 0) >= 1) == pinned && (typeid == 0 || t.typeid == typeid)) {
				out.add(t);
			}
		}
		Collections.sort(out, Comparator.comparingLong((Topic t) -> t.postdate).thenComparingInt(t -> t.tid).reversed());
		return out;
	}

	List<Object> json(List<Topic> list) {
		List<Object> out = new ArrayList<Object>();
		for (Topic t : list) {
			out.add(threadJson(t));
		}
		return out;
	}

	/** Args: fid, start, count, (page flag), typeId. */
	Object threadList(List<String> a) {
		Forum f = forums.get(num(arg(a, 0), -1));
		if (f == null) {
			return err("版块不存在");
		}
		int start = Math.max(0, num(arg(a, 1), 0)), count = num(arg(a, 2), PAGE), typeid = num(arg(a, 4), 0);
		count = count <= 0 ? PAGE : count;
		List<Topic> regular = threadsOf(f.fid, false, typeid);
		List<Topic> page = start >= regular.size() ? new ArrayList<Topic>() : regular.subList(start, Math.min(regular.size(), start + count));
		List<Topic> top = start == 0 && typeid == 0 ? threadsOf(f.fid, true, 0) : new ArrayList<Topic>();
		return ok(StubServer.mapOf("count", String.valueOf(regular.size()), "hasTopThreads", json(top), "threads", json(page)));
	}

	Object topThreads(List<String> a) {
		Forum f = forums.get(num(arg(a, 0), -1));
		return f == null ? err("版块不存在") : ok(json(threadsOf(f.fid, true, 0)));
	}

	int othersReplies(Topic t) {
		int n = 0;
		for (Reply c : repliesOf(t.tid)) {
			n += c.uid != t.uid ? 1 : 0;
		}
		return n;
	}

	/** Args: uid, offset, count. */
	Object userThreads(List<String> a, StubServer.Req r) {
		User u = arg(a, 0).isEmpty() ? session(r) : users.get(num(arg(a, 0), -1));
		if (u == null) {
			return err("用户不存在");
		}
		List<Topic> mine = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (t.uid == u.uid) {
				mine.add(0, t);
			}
		}
		int start = Math.max(0, num(arg(a, 1), 0)), count = num(arg(a, 2), PAGE);
		count = count <= 0 ? PAGE : count;
		if (start > 0 && start >= mine.size()) {
			return err("没有更多帖子");
		}
		List<Object> list = new ArrayList<Object>();
		for (Topic t : mine.subList(Math.min(start, mine.size()), Math.min(mine.size(), start + count))) {
			Integer s = seen.get(u.uid + ":" + t.tid);
			list.add(StubServer.mapOf("tid", String.valueOf(t.tid), "fid", String.valueOf(t.fid), "subject", t.subject, "replies",
					String.valueOf(repliesOf(t.tid).size()), "postdate", String.valueOf(t.postdate), "cnt",
					String.valueOf(Math.max(0, othersReplies(t) - (s == null ? 0 : s)))));
		}
		return ok(StubServer.mapOf("count", String.valueOf(mine.size()), "threads", list));
	}

	/** Args: uid, offset. */
	Object userComments(List<String> a) {
		User u = users.get(num(arg(a, 0), -1));
		if (u == null) {
			return err("用户不存在");
		}
		List<Reply> mine = new ArrayList<Reply>();
		for (Reply c : replies) {
			if (c.uid == u.uid && topics.containsKey(c.tid)) {
				mine.add(0, c);
			}
		}
		int start = Math.max(0, num(arg(a, 1), 0));
		if (start > 0 && start >= mine.size()) {
			return err("没有更多回复");
		}
		List<Object> list = new ArrayList<Object>();
		for (Reply c : mine.subList(Math.min(start, mine.size()), Math.min(mine.size(), start + PAGE))) {
			Topic t = topics.get(c.tid);
			list.add(StubServer.mapOf("pid", String.valueOf(c.pid), "tid", String.valueOf(t.tid), "fid", String.valueOf(t.fid),
					"subject", t.subject, "content", c.content, "postdate", String.valueOf(c.postdate)));
		}
		return ok(StubServer.mapOf("count", String.valueOf(mine.size()), "comments", list));
	}

	static List<Object> attachJson(List<String> urls) {
		List<Object> out = new ArrayList<Object>();
		for (String url : urls) {
			out.add(StubServer.mapOf("url", url, "miniurl", StubServer.miniOf(url)));
		}
		return out;
	}

	Object threadDetail(List<String> a) {
		Topic t = topics.get(num(arg(a, 0), -1));
		if (t == null || t.pending) {
			return err("帖子不存在");
		}
		User u = users.get(t.uid);
		Map<String, Object> m = threadJson(t);
		m.put("content", t.content);
		m.put("like", String.valueOf(t.like));
		m.put("home", u.home.isEmpty() ? "0" : u.home);
		m.put("babys", babysOf(u.uid));
		m.put("attachs", attachJson(t.attachs));
		return ok(m);
	}

	Reply reply(int pid) {
		for (Reply c : replies) {
			if (c.pid == pid) {
				return c;
			}
		}
		return null;
	}

	/** Args: tid, start, count, (flag), order (0 oldest first, 1 newest first). */
	Object commentList(List<String> a) {
		Topic t = topics.get(num(arg(a, 0), -1));
		if (t == null || t.pending) {
			return err("帖子不存在");
		}
		List<Reply> all = repliesOf(t.tid);
		if (arg(a, 4).equals("1")) {
			Collections.reverse(all);
		}
		int start = Math.max(0, num(arg(a, 1), 0)), count = num(arg(a, 2), PAGE);
		count = count <= 0 ? PAGE : count;
		if (start >= all.size()) {
			return err(all.isEmpty() ? "暂无评论" : "没有更多评论");
		}
		List<Object> list = new ArrayList<Object>();
		for (Reply c : all.subList(start, Math.min(all.size(), start + count))) {
			User u = users.get(c.uid);
			Reply to = c.replypid > 0 ? reply(c.replypid) : null;
			list.add(StubServer.mapOf("pid", String.valueOf(c.pid), "tid", String.valueOf(c.tid), "uid", String.valueOf(u.uid),
					"author", u.username, "icon", u.icon, "postdate", String.valueOf(c.postdate), "content", c.content, "replyfor",
					to == null ? "" : to.content, "home", u.home.isEmpty() ? "0" : u.home, "groupid", u.groupid, "memberid",
					memberid(u.uid), "channel", u.channel, "babys", babysOf(u.uid), "attachs", attachJson(c.attachs)));
		}
		return ok(StubServer.mapOf("count", String.valueOf(all.size()), "comments", list));
	}

	String attach(StubServer.Req r, String kind, int id) {
		StubServer.Part f = r.file("icon");
		if (f == null || f.data.length == 0) {
			return null;
		}
		return server.storeUpload("bbs", kind + id + "_" + (++uploadCount), f.data);
	}

	/** Args: tid, title, content (URL-encoded once more by the app), pid, width, height; picture as part "icon". */
	Object reply(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		Topic t = topics.get(num(arg(a, 0), -1));
		if (t == null || t.pending) {
			return err("帖子不存在");
		}
		if (t.locked.equals("1")) {
			return err("帖子已锁定，不能回复");
		}
		String content = StubServer.decode(arg(a, 2)).trim();
		int pid = num(arg(a, 3), 0);
		if (pid > 0) {
			Reply to = reply(pid);
			if (to == null || to.tid != t.tid) {
				return err("被回复的评论不存在");
			}
		}
		if (content.isEmpty() && r.files.isEmpty()) {
			return err("回复内容不能为空");
		}
		Reply c = new Reply();
		c.pid = nextPid++;
		c.tid = t.tid;
		c.uid = u.uid;
		c.replypid = pid;
		c.content = content;
		c.postdate = now();
		String url = attach(r, "c", c.pid);
		if (url != null) {
			c.attachs.add(url);
		}
		replies.add(c);
		return ok(StubServer.mapOf("pid", String.valueOf(c.pid)));
	}

	/** A new topic of u in f, held back where f is moderated; the request's "icon" part is its picture. */
	Topic addTopic(Forum f, User u, int typeid, String subject, String content, StubServer.Req r) {
		Topic t = new Topic();
		t.tid = nextTid++;
		t.fid = f.fid;
		t.typeid = typeid;
		t.uid = u.uid;
		t.subject = subject;
		t.content = content;
		t.postdate = now();
		t.pending = f.audit;
		String url = attach(r, "t", t.tid);
		if (url != null) {
			t.attachs.add(url);
		}
		topics.put(t.tid, t);
		return t;
	}

	/** Args: fid, subject, content, "", 1, 1, 0, 0, 0, typeId; picture as part "icon". */
	Object post(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		Forum f = forums.get(num(arg(a, 0), -1));
		if (f == null) {
			return err("版块不存在");
		}
		String subject = arg(a, 1), content = arg(a, 2);
		int typeid = num(arg(a, 9), 0);
		if (subject.isEmpty()) {
			return err("标题不能为空");
		}
		if (content.isEmpty()) {
			return err("内容不能为空");
		}
		boolean typeOk = typeid == 0;
		for (String[] p : f.ptypes) {
			typeOk |= p[0].equals(String.valueOf(typeid));
		}
		if (!typeOk) {
			return err("分类不存在");
		}
		Topic t = addTopic(f, u, typeid, subject, content, r);
		// a moderated forum keeps the post back: the app reads "317" as "sent, awaiting review"
		return f.audit ? err("317", "317") : ok(StubServer.mapOf("tid", String.valueOf(t.tid)));
	}

	Object readComments(List<String> a, StubServer.Req r) {
		User u = session(r);
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		Topic t = topics.get(num(arg(a, 0), -1));
		if (t == null) {
			return err("帖子不存在");
		}
		seen.put(u.uid + ":" + t.tid, othersReplies(t));
		return ok("");
	}

	/** read.php?tid=N: the thread and its replies as a plain page. */
	String threadPage(int tid) {
		Topic t = topics.get(tid);
		if (t == null || t.pending) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		b.append("<p>").append(StubServer.esc(users.get(t.uid).username)).append("：").append(StubServer.esc(t.content)).append("</p>\n<ol>\n");
		for (Reply c : repliesOf(tid)) {
			b.append("<li>").append(StubServer.esc(users.get(c.uid).username)).append("：").append(StubServer.esc(c.content)).append("</li>\n");
		}
		return StubServer.html(t.subject, b.append("</ol>").toString());
	}
}
