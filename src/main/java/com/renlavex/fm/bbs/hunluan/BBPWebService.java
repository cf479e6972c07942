/*
 * A request goes through two steps. getJSONObj builds the URL-encoded body, posts it through
 * postForm and cuts out the JSON object text; a typed getter then turns that object into MapEntity
 * values. List getters share toList through infoArray, single-record getters share toMap, and
 * every getter checks errCode through isOk first. map and value convert nested JSON recursively,
 * and BDBaseAction reuses postForm.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.media.util.MapEntity;
import com.renlavex.fm.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版服务接口（index2.51.php）的传输与解析。请求为表单 POST，应答为
 * {errCode, errMessage, info}。
 * 解析结果 MapEntity 的键为 JSON 字段名的 hashCode()，例如 map.getString("title".hashCode())；
 * 对象值为 MapEntity，数组值为 ArrayList。出错（无应答或 errCode 不为 "0"）时返回 null。
 */
public class BBPWebService {

	/**
	 * Timeouts are in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 8000;

	/**
	 * 以 UTF-8 表单 POST 到 url，返回应答的 JSON 对象；失败时返回 null。值为 null 的参数不发送。
	 */
	public static JSONObject getJSONObj(String url,
			ArrayList<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Pairs with a null name or value are skipped. For example, a=1, b=null and c="x
				// y" give the body "a=1&c=x+y".
				if (pair == null || pair.getName() == null
						|| pair.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(encode(pair.getName())).append('=')
						.append(encode(pair.getValue()));
			}
		}
		String result = postForm(url, body.toString());
		Logger.d("getJSONObj.result:" + result);
		if (result == null) {
			return null;
		}
		// Any text before the first '{' or after the last '}' is dropped; a reply with no braces
		// gives null.
		int start = result.indexOf("{");
		int end = result.lastIndexOf("}");
		if (start < 0 || end < start) {
			return null;
		}
		try {
			return new JSONObject(result.substring(start, end + 1));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 UTF-8 表单 POST 已编码的 body 到 url，返回应答正文；失败时返回 null。
	 */
	static String postForm(String url, String body) {
		HttpURLConnection conn = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming needs the exact byte count, so the length comes from the
			// UTF-8 bytes, not from the character count.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.d("postForm code :" + code);
				return null;
			}
			// read closes the input stream itself.
			return InteractWithServer.read(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected on every path, including errors.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 成功返回 null，否则返回错误提示。
	 */
	public static String doPostSomething(JSONObject obj) {
		// A null obj means getJSONObj got no reply or no parsable JSON.
		if (obj == null) {
			return "网络不给力，请稍后再试";
		}
		if (isOk(obj)) {
			return null;
		}
		String msg = obj.optString("errMessage", "");
		// For example, errCode "3" with an empty errMessage gives "操作失败（3）".
		return msg.length() > 0 ? msg : "操作失败（" + obj.optString("errCode") + "）";
	}

	/**
	 * The list getters differ only in name. Each returns null on error, an empty list when info
	 * holds no array, and skips items that are not objects.
	 */
	public static ArrayList<MapEntity> doSearchAll(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getTopicsCategory(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getTopics(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getArticalComment(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getUserTopics(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getUserComment(JSONObject obj) {
		return toList(obj);
	}

	public static ArrayList<MapEntity> getUserMessage(JSONObject obj) {
		return toList(obj);
	}

	/**
	 * The single-record getters return null on error and an empty MapEntity when info is missing
	 * or is not an object.
	 */
	public static MapEntity getInformationByArtical(JSONObject obj) {
		return toMap(obj);
	}

	public static MapEntity doGetNote(JSONObject obj) {
		return toMap(obj);
	}

	public static MapEntity doCreateNote(JSONObject obj) {
		return toMap(obj);
	}

	public static MapEntity doLogin(JSONObject obj) {
		return toMap(obj);
	}

	public static MapEntity doRegist(JSONObject obj) {
		return toMap(obj);
	}

	/**
	 * info 为数组（或含一个数组的对象），每项为记事 id 或含 note_id 的对象。
	 */
	public static int[] doGetUserAllNoteid(JSONObject obj) {
		JSONArray array = infoArray(obj);
		if (array == null) {
			return null;
		}
		// For example, info [12, {"note_id":7}] gives {12, 7}; an item that is neither an object
		// nor a number becomes 0.
		int[] ids = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			ids[i] = item != null ? item.optInt("note_id") : array.optInt(i);
		}
		return ids;
	}

	private static boolean isOk(JSONObject obj) {
		// optString turns a numeric 0 into "0", so errCode sent as either a string or a number
		// counts as success.
		return obj != null && "0".equals(obj.optString("errCode"));
	}

	/** info 本身是数组，或 info 对象里的第一个数组。 */
	private static JSONArray infoArray(JSONObject obj) {
		if (!isOk(obj)) {
			return null;
		}
		JSONArray array = obj.optJSONArray("info");
		if (array != null) {
			return array;
		}
		JSONObject info = obj.optJSONObject("info");
		if (info != null) {
			// With several arrays inside info, the first one met while iterating the keys is used.
			Iterator<String> keys = info.keys();
			while (keys.hasNext()) {
				JSONArray inner = info.optJSONArray(keys.next());
				if (inner != null) {
					return inner;
				}
			}
		}
		// A successful reply without any array yields an empty array, so callers get an empty list
		// instead of null.
		return new JSONArray();
	}

	private static ArrayList<MapEntity> toList(JSONObject obj) {
		JSONArray array = infoArray(obj);
		if (array == null) {
			return null;
		}
		ArrayList<MapEntity> list = new ArrayList<MapEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(map(item));
			}
		}
		return list;
	}

	private static MapEntity toMap(JSONObject obj) {
		if (!isOk(obj)) {
			return null;
		}
		JSONObject info = obj.optJSONObject("info");
		return info != null ? map(info) : new MapEntity();
	}

	private static MapEntity map(JSONObject json) {
		MapEntity entity = new MapEntity();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys are stored by hashCode, so lookups must use "name".hashCode(); two field names
			// with equal hash codes overwrite each other.
			entity.setValue(key.hashCode(), value(json.opt(key)));
		}
		return entity;
	}

	private static Object value(Object v) {
		if (v instanceof JSONObject) {
			return map((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(value(array.opt(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null; strings, numbers and booleans are kept as org.json
		// returns them.
		return v == JSONObject.NULL ? null : v;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback is not reached in
			// practice.
			return s;
		}
	}
}
