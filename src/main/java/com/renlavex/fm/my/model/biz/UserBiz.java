/*
 * Wraps the account calls to the server. Each method sends a request to a user or thread endpoint,
 * logs the raw reply, and either returns it or parses it with ParseJson or ParseJsonData. Login
 * checks never send the plain password: they send its SHA-512 digest as lowercase hex, built by
 * sha512Encode and then byte2hex. They go through doLogin, which uses
 * InteractWithServer.getJsonObjWithCookie rather than UrlValue. isLogin reads only local
 * preferences and makes no request.
 */
package com.renlavex.fm.my.model.biz;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.GetSpliceUrl;
import com.renlavex.fm.bbs.hunluan.InteractWithServer;
import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.ParseJsonData;
import com.renlavex.fm.bbs.hunluan.UrlValue;
import com.renlavex.fm.bbs.model.UserComments;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

public class UserBiz {

	// 判断是否登陆
	public static boolean isLogin(Context context) {
		// A user counts as logged in when the stored User has a non-empty email. A stored user
		// whose email is null or empty counts as logged out.
		SharePreferencesUtil<User> su = new SharePreferencesUtil<User>();
		User userInfo = su.get(context, User.class);
		if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0)
			return true;
		return false;
	}

	/**
	 * 用户注册
	 * 
	 * @param mContext
	 * @param args
	 * @return 失败,成功uid
	 */
	public static String getUserRegister(Context mContext, Object... args) {
		String result = new UrlValue().getDataAccordingUrl(mContext, "user",
				"userRegister", args);
		Logger.d("getUserRegister result :" + result);
		String uid = new ParseJson().parseUserRegister(result);

		return uid;

	}

	/**
	 * 用户登录返回状态码
	 * 
	 * @param mContext
	 * @param username
	 * @param password
	 */
	public static Object[] loginInfo(Context mContext, String username,
			String password) {
		// The password is hashed before it is sent: the 64 digest bytes become a 128-character hex
		// string, which follows the username in the checkauth request.
		String hexString = UserBiz.byte2hex(UserBiz.sha512Encode(password));
		String result = doLogin("user", "checkauth", mContext, username,
				hexString);
		Logger.d("getCheckUserInfo result :" + result);
		// Sends the same checkauth request as getCheckUserInfo; only the parsing differs, giving
		// the login status fields as an Object array instead of User objects.
		return ParseJsonData.parseLoginData(result);
	}

	public static List<User> getUserInfo(Context mContext, Object... args) {
		String result = new UrlValue().getDataAccordingUrl(mContext, "user",
				"get", args);
		Logger.d("getUserInfo result :" + result);
		List<User> list = new ArrayList<User>();
		list = new ParseJson().parseUserInfo(result);

		return list;
	}

	public static List<User> getCheckUserInfo(Context mContext,
			String username, String password) {

		String hexString = UserBiz.byte2hex(UserBiz.sha512Encode(password));
		String result = doLogin("user", "checkauth", mContext, username,
				hexString);
		Logger.d("getCheckUserInfo result :" + result);

		List<User> list = new ArrayList<User>();
		list = new ParseJson().parseUserInfo(result);

		return list;
	}

	/**
	 * Builds the URL itself with GetSpliceUrl from object, method and args, in that order, then
	 * fetches it with getJsonObjWithCookie using the caller's Context. Returns the reply unparsed.
	 */
	private static String doLogin(String object, String method,
			Context mContext, Object... args) {

		GetSpliceUrl getSpliceUrl = new GetSpliceUrl();
		String url = getSpliceUrl.getURL(object, method, args);
		// the URL carries the credentials, so only the endpoint is logged
		Logger.d("url :" + object + "/" + method);
		String result = new InteractWithServer().getJsonObjWithCookie(url,
				mContext);
		Logger.d("result :" + result);

		return result;
	}

	public static List<UserComments> getUserComments(Context mContext,
			int page, String uid) {

		// The server receives the uid first, then the page number.
		String result = new UrlValue().getDataAccordingUrl(mContext, "thread",
				"getusercomments", uid, page);
		Logger.d("getusercomments result :" + result);
		List<UserComments> list = new ArrayList<UserComments>();
		list = new ParseJson().parseUserComments(result);

		return list;
	}

	public static String checkauthUpgrade(Context mContext, String email) {

		// Sends only the email through the cookie-carrying path and returns the raw reply for the
		// caller to interpret.
		String result = doLogin("user", "checkauthupgrade", mContext, email);
		Logger.d("checkauthUpgrade result :" + result);
		return result;
	}

	// 设置密码
	public static void getResetPassword(Context mContext, Object... args) {

		// The reply is only logged, so callers get no success or failure signal from this method.
		String result = new UrlValue().getDataAccordingUrl(mContext, "user",
				"sendPwd", args);
		Logger.d("getResetPassword result :" + result);
	}

	// 更新用户名信息
	public static String updataUserInfo(Context mContext, Object... args) {

		String result = new UrlValue().getDataAccordingUrl(mContext, "user",
				"update", args);
		Logger.d("getUpdataUserInfo result :" + result);
		// Returns only the error-message field that ParseJson.parseErrMsg pulls from the reply,
		// not the whole reply.
		String value = ParseJson.parseErrMsg(result);
		Logger.d("value :" + value);
		return value;
	}

	public static String getUploadUserAvatar(Object... args) {
		// 用户上传头像
		String result = new UrlValue().getAvatorUpload("user", "uploadicon",
				args);
		Logger.d("getUploadUserAvatar result :" + result);
		return result;
	}

	/**
	 * 将字节转换为16进制字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		String hex = "";
		String byteHex = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes into 0 to 255, so -1 gives "ff". A value under
			// 16 yields one digit and gets a leading 0 (10 gives "0a"), which keeps exactly two
			// characters per byte.
			byteHex = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (byteHex.length() == 1){
				hex = hex + "0" + byteHex;
				 
			}			
			else
				hex = hex + byteHex;
		}
		return hex;
	}

	/**
	 * 将输入字符串转换为指定的字节数组（SHA-512摘要）
	 * 
	 */
	public static byte[] sha512Encode(String in) {
		Digest digest = new SHA512Digest();
		// The string is encoded with the platform default charset. doFinal writes all 64 bytes of
		// the SHA-512 result into out and resets the digest.
		digest.update(in.getBytes(), 0, in.getBytes().length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}

}
