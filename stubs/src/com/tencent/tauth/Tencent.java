/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), an outside sign-in and sharing
 * service that no package registry serves: only the members the app calls, no network.
 * login completes at once through the caller's listener with an openid made from the app id and
 * scope (the same app and scope sign in as the same user) and an access token made from the
 * openid and the time; the session then stays valid for EXPIRES_IN seconds.
 * request answers {"ret":0,...} when the session is valid; shareToQQ always completes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String TAG = "Tencent";
	/** Lifetime of a new session, in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

	/** One instance per app id, as the SDK keeps its session between createInstance calls. */
	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId);
			instances.put(appId, tencent);
		}
		return tencent;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Unlike the real SDK, which opens QQ or a web sign-in page and reports to the listener only
	 * after onActivityResult passes back the result, this login never starts another activity or
	 * uses the network.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		long now = System.currentTimeMillis();
		String openid = md5(appId + ":" + scope);
		String token = md5(openid + ":" + now);
		setOpenId(openid);
		setAccessToken(token, String.valueOf(EXPIRES_IN));
		Log.d(TAG, "login " + scope + " -> " + openid);
		if (listener != null) {
			JSONObject values = new JSONObject();
			try {
				values.put("ret", 0);
				values.put("openid", openid);
				values.put("access_token", token);
				values.put("expires_in", EXPIRES_IN);
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
				return 0;
			}
			listener.onComplete(values);
		}
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// login and shareToQQ complete at once; no result comes back from another activity.
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	/**
	 * The real SDK sends this Graph API call over the network and can fail on connection errors;
	 * here only the local session decides the reply.
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		JSONObject result = new JSONObject();
		try {
			if (isSessionValid()) {
				result.put("ret", 0);
				result.put("msg", "ok");
			} else {
				result.put("ret", 100016);
				result.put("msg", "access token check failed");
			}
		} catch (JSONException e) {
			Log.e(TAG, "request " + graphPath, e);
		}
		Log.d(TAG, httpMethod + " " + graphPath + " -> " + result);
		return result;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresInSecs) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresInSecs);
		} catch (NumberFormatException e) {
			Log.e(TAG, "expires_in " + expiresInSecs, e);
		}
		this.expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	/** Sharing to QQ needs no sign-in; it completes at once with {"ret":0}. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// The real SDK opens QQ to share and reports back later through the listener; this stub
		// sends nothing anywhere.
		Log.d(TAG, "shareToQQ " + (params == null ? null : params.getString("url")));
		if (listener == null) {
			return;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(result);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
