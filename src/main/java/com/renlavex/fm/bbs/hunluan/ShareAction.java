/*
 * Stores QQ login tokens in a private SharedPreferences file and uses them to post to QQ Weibo and
 * QQ Zone, either through the Tencent SDK's request calls or as a plain HTTP POST via httpPost.
 * saveQQTokenToPreferences writes the token, the openid and an absolute expiry time under keys
 * prefixed by a type. getQQzOAuth reads these back and builds a Tencent instance only while that
 * expiry lies in the future, so a save must come first. isQQLogin opens the login screen when no
 * valid session exists. shareToQQ hands back a shared field that the SDK listener fills in.
 */
package com.renlavex.fm.bbs.hunluan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.my.activity.QQLoginActivity;
import com.renlavex.fm.my.model.QqAppInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAction extends BDBaseAction {

	/**
	 * Name of the preferences file that every token method reads or writes; the keys inside are
	 * type plus "_token", "_openid", "_expires_in" and "_time".
	 */
	private String share_token_SharedPreferences = "share_outh_token";

	public static final String otherLogin_qq_wb = "qqwb";// 腾讯微博
	public static final String otherLogin_sina_wb = "weibo";// 新浪微博
	public static final String otherLogin_renren = "renren";// 人人网
	public static final String otherLogin_qq = "qqhl";// QQ互连
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Returns null when the server gives no reply, the reply is not valid JSON or it holds no info
	 * object.
	 */
	public static QqAppInfo getQqAppInfo(Context mContext, String path) {

		// A reply shaped like {"info":{"qq_appId":...,"qq_key":...}} fills both fields; a missing
		// key inside info becomes an empty string through optString.
		String qq_info_data = new InteractWithServer().getJsonObj(path,
				new MyCookie(mContext));
		if (qq_info_data != null) {
			try {
				JSONObject infojson = new JSONObject(qq_info_data)
						.getJSONObject("info");
				QqAppInfo info = new QqAppInfo();
				info.qq_appId = infojson.optString("qq_appId");
				info.qq_Key = infojson.optString("qq_key");
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public JSONObject shareQQWeibo(Tencent mTencent, Context mContext,
			String content, byte[] pic) {
		Bundle mBundle = new Bundle();
		// Token and openid come from the type_qq entries written by saveQQTokenToPreferences; if
		// none were saved, both are null.
		String access_token = getTokenByPreferences(mContext, Constants.type_qq);
		String openid = getOpenidByPreferences(mContext, Constants.type_qq);

		mBundle.putString("access_token", access_token);
		mBundle.putString("openid", openid);
		mBundle.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");
		mBundle.putString("content", content);
		mBundle.putByteArray("pic", pic);

		JSONObject data = null;
		// A non-null picture selects the picture endpoint t/add_pic_t; a null one posts text only
		// to t/add_t.
		if (pic != null && !pic.equals("")) {
			data = mTencent.request("t/add_pic_t", mBundle, "POST");
		} else {
			data = mTencent.request("t/add_t", mBundle, "POST");
		}
		return data;
	}

	public Tencent getQQzOAuth(Context mContext) {
		Tencent mTencent = null;

		String access_token = getTokenByPreferences(mContext, Constants.type_qq);

		// Token, openid and expiry must each be present and non-empty, otherwise null is returned.
		if (access_token != null && !access_token.equals("")) {
			String openid = getOpenidByPreferences(mContext, Constants.type_qq);
			if (openid != null && !openid.equals("")) {
				String time = getExpiresinByPreferences(mContext,
						Constants.type_qq);
				if (time != null && !time.equals("")) {
					long expires_in = Long.parseLong(time);
					// The stored value is an absolute time in milliseconds, so subtracting now and
					// dividing by 1000 gives the seconds left. For example, a stored 1,000,060,000
					// at a current time of 1,000,000,000 gives 60. A result of 0 or less means the
					// token has expired and null is returned. A non-numeric stored value makes
					// parseLong throw.
					expires_in = (expires_in - System.currentTimeMillis()) / 1000;
					if (expires_in > 0) {
						if (access_token != null && !access_token.equals("")) {
							mTencent = Tencent.createInstance(
									"YOUR_QQ_APP_ID",
									mContext.getApplicationContext());

							mTencent.setOpenId(openid);
							// The SDK is given the remaining seconds as a string, not the absolute
							// time.
							mTencent.setAccessToken(access_token, expires_in
									+ "");
						}
					}
				}
			}
		}
		return mTencent;
	}

	public void saveQQTokenToPreferences(Context mContext, QQLogin mQQLogin,
			String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit = mSharedPreferences.edit();

		mEdit.putString(type + "_token", mQQLogin.access_token);
		mEdit.putString(type + "_openid", mQQLogin.openid);

		// expires_in from the login is in seconds and is turned into an absolute millisecond time.
		// For example, now 1,000,000,000 plus 7200 s gives 1,007,200,000, which getQQzOAuth later
		// compares with the clock. parseLong throws if expires_in is null or not a number.
		String time = System.currentTimeMillis()
				+ (Long.parseLong(mQQLogin.expires_in) * 1000) + "";

		mEdit.putString(type + "_expires_in", time);
		// _time records when the token was saved; getTokenTimeByPreferences reads it back and
		// returns 0 when it is absent.
		mEdit.putLong(type + "_time", System.currentTimeMillis());
		mEdit.commit();
	}

	public String getOpenidByPreferences(Context mContext, String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(type + "_openid", null);
	}

	public String getExpiresinByPreferences(Context mContext, String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(type + "_expires_in", null);
	}

	public String getTokenByPreferences(Context mContext, String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(type + "_token", null);
	}

	public long getTokenTimeByPreferences(Context mContext, String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		return mSharedPreferences.getLong(type + "_time", 0);
	}

	public void deleteTokenByPreferences(Context mContext, String type) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				share_token_SharedPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit = mSharedPreferences.edit();
		// A null type wipes every entry in the file. Otherwise token and openid are set to empty
		// strings rather than removed, which the non-empty checks in this class treat like
		// absence, and _expires_in is left as it is.
		if (type == null) {
			mEdit.clear();
			mEdit.commit();
		} else {
			mEdit.putString(type + "_token", "");
			mEdit.commit();
			mEdit.putString(type + "_openid", "");
			mEdit.commit();
			// 与保存时一致以long存储，避免读取时类型不符
			mEdit.putLong(type + "_time", 0L);
			mEdit.commit();
		}
	}

	public boolean isQQLogin(Context mContext) {
		// Session validity comes from a fresh SDK instance, and the stored token must also be
		// non-empty. When not ready, mContext must be an Activity, because it is cast to start
		// QQLoginActivity with request code 10001. False is then returned at once, without waiting
		// for the login result.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);

		String access_token = getTokenByPreferences(mContext, Constants.type_qq);
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null && access_token != null
				&& !access_token.equals("");
		if (!ready) {
			Intent intent = new Intent();
			intent.setClass(mContext, QQLoginActivity.class);
			((Activity) mContext).startActivityForResult(intent,
					10001);
		}
		return ready;
	}

	/**
	 * 分享图文消息到QQ空间
	 */
	public JSONObject shareQQz(Tencent mTencent, String postUrl, String title,
			String summary, String imagesUrl, String site) {
		// Posts through the SDK's share/add_share call with a fixed fromurl and returns whatever
		// the SDK request gives back.
		Bundle mBundle = new Bundle();

		String fromurl = "http://app.example/home/320.html";

		mBundle.putString("url", postUrl);// 分享的URL
		mBundle.putString("title", title);// 分享的标题
		mBundle.putString("summary", summary);// 分享的消息摘要
		mBundle.putString("site", site);// 分享来源
		mBundle.putString("fromurl", fromurl);// 来源URL
		mBundle.putString("images", imagesUrl);// 图片地址

		JSONObject data = mTencent.request("share/add_share", mBundle,
				"POST");

		return data;
	}

	public JSONObject sharePicToQQz(Tencent mTencent, String title,
			String summary, byte[] picture) {
		// The summary gets a fixed suffix carrying the site name and link before it is uploaded.
		summary = summary + "...分享自专业的育儿网站 @示例育儿"
				+ "http://app.example/home/320.html";
		Bundle mBundle = new Bundle();

		mBundle.putString("title", title);// 照片的title
		mBundle.putString("photodesc", summary);// 照片的摘要
		mBundle.putString("fromurl", "http://app.example/home/320.html");// 来源URL
		mBundle.putByteArray("picture", picture);

		JSONObject data = mTencent.request("photo/upload_pic",
				mBundle, "POST");

		return data;
	}

	/**
	 * 通过HTTP接口分享图文消息到QQ空间
	 */
	public JSONObject addShareQQz(Context mContext, Tencent mTencent,
			String postUrl, String title, String summary, String imagesUrl,
			String site) {

		// Sends the same share fields as shareQQz, plus the token, openid and app id from
		// preferences, to the Graph API through httpPost instead of the SDK.
		BDRequestParameters mBDRequestParameters = new BDRequestParameters();
		String access_token = getTokenByPreferences(mContext, Constants.type_qq);
		String openid = getOpenidByPreferences(mContext, Constants.type_qq);
		String fromurl = "http://app.example/home/320.html";

		mBDRequestParameters.put("access_token", access_token);// 授权token
		mBDRequestParameters.put("openid", openid);// 授权openid
		mBDRequestParameters.put("oauth_consumer_key",// 授权appid
				"YOUR_QQ_APP_ID");

		mBDRequestParameters.put("type", "4");// 分享类型
		mBDRequestParameters.put("url", postUrl);// 分享后URL地址
		mBDRequestParameters.put("title", title);// 分享的标题
		mBDRequestParameters.put("summary", summary);// 分享的摘要
		mBDRequestParameters.put("site", site);// 分享来源
		mBDRequestParameters.put("fromurl", fromurl);// 来源URL

		mBDRequestParameters.put("images", imagesUrl);// 图片地址

		String result = httpPost(mContext,
				"https://graph.qq.com/share/add_share?", mBDRequestParameters);

		// A null reply, or one that is not JSON, gives null.
		if (result != null) {
			try {
				return new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Shared across calls: shareToQQ returns this field, and its listener replaces it with the SDK
	 * response only on completion; errors and cancels leave it unchanged.
	 */
	JSONObject data = new JSONObject();

	/**
	 * 分享图文消息到QQ，结果在回调中写入data
	 */
	public JSONObject shareToQQ(Context mContext, Tencent mTencent,
			String postUrl, String title, String summary, String imagesUrl,
			String site) {
		Bundle mBundle = new Bundle();
		String fromurl = "http://app.example/home/320.html";

		mBundle.putString("url", postUrl);// 分享的URL
		mBundle.putString("title", title);// 分享的标题
		mBundle.putString("summary", summary);// 分享的消息摘要
		mBundle.putString("site", site);// 分享来源
		mBundle.putString("fromurl", fromurl);// 来源URL
		mBundle.putString("images", imagesUrl);// 图片地址

		mTencent.shareToQQ((Activity) mContext, mBundle,
				new IUiListener() {

					@Override
					public void onError(UiError error) {
					}

					@Override
					public void onComplete(JSONObject response) {
						data = response;

					}

					@Override
					public void onCancel() {
					}
				});
		// Returned right after the SDK call, so it holds whatever onComplete has stored by then,
		// or the initial empty object if no share has completed.
		return data;
	}

	/**
	 * 通过HTTP接口上传图片到QQ空间相册
	 */
	public JSONObject uploadPicQQz(Context mContext, Tencent mTencent,
			String postUrl, String title, String summary, String imagesUrl,
			String sitestring) {

		// Sends a fixed title, the summary as the description and imagesUrl under picture,
		// together with the token, openid and app id from preferences, to the Graph API upload_pic
		// endpoint; the reply is parsed as in addShareQQz.
		BDRequestParameters mBDRequestParameters = new BDRequestParameters();
		String access_token = getTokenByPreferences(mContext, Constants.type_qq);
		String openid = getOpenidByPreferences(mContext, Constants.type_qq);

		mBDRequestParameters.put("access_token", access_token);// 授权token
		mBDRequestParameters.put("openid", openid);// 授权openid
		mBDRequestParameters.put("oauth_consumer_key",// 授权appid
				"YOUR_QQ_APP_ID");

		mBDRequestParameters.put("title", "bbapp.jpg");// 图片标题
		mBDRequestParameters.put("photodesc", summary);// 照片描述
		mBDRequestParameters.put("picture", imagesUrl);// 图片

		String result = httpPost(mContext,
				"https://graph.qq.com/photo/upload_pic?",
				mBDRequestParameters);

		if (result != null) {
			try {
				return new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
