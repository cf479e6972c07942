/*
 * Sends one file and a set of text fields to a URL as a multipart POST, carrying a single cookie
 * taken from a MyCookie, and returns the JSON object text cut out of a 200 reply. post builds the
 * request body, sets timeouts, keeps the client's cookie store in a field, and then calls
 * addCookie to refill that store before running the request. Any non-200 status, any reply without
 * a brace pair, and any parse or I/O failure gives null.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostPic {

	/**
	 * Shared by post and addCookie, this holds the cookie store of the client made by the latest
	 * post call.
	 */
	private CookieStore cookieStore;

	public String post(String urlString,
			ArrayList<NameValuePair> nameValuePaires, File file, MyCookie mCookie) {
		// 用HttPost方法在提交URL时就可以指定一个特定的URL
		HttpPost httpPost = new HttpPost(urlString);
		try {
			// 创建Http Client 对象
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// 创建多部分请求主体
			MultipartEntity mpEntity = new MultipartEntity();
			// 设置此HTTP请求的携带一组数据请求：每个参数一个文本段，值为 null 的参数不发送
			if (nameValuePaires != null) {
				for (NameValuePair pair : nameValuePaires) {
					if (pair.getValue() != null) {
						mpEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName(HTTP.UTF_8)));
					}
				}
			}
			// 文件参数对象的加入
			ContentBody cbFile = new FileBody(file, "image/jpeg");
			// The file always goes in a part named "icon" with type image/jpeg, whatever the file
			// actually holds.
			mpEntity.addPart("icon", cbFile);
			httpPost.setEntity(mpEntity);
			// 设置连接超时和 Socket 超时
			defaultHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
			defaultHttpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 600000);

			// The field is set here because addCookie clears and refills this store. Calling
			// addCookie before this line would find cookieStore null.
			cookieStore = defaultHttpClient.getCookieStore();
			// 添加cookie
			addCookie(mCookie, defaultHttpClient);
			// 取得HttpResponse
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			Logger.d("httpResponse.getStatusLine().getStatusCode():"
					+ httpResponse.getStatusLine().getStatusCode());
			// Only status 200 reads the body; every other status falls through to the final return
			// null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的字符串
				String result = EntityUtils.toString(httpResponse.getEntity());
				Logger.d("getJSONObj.result:" + result);
				// A body of zero or one character is never searched and gives null.
				if (result.length() > 1) {
					int start = result.indexOf("{");
					int end = result.lastIndexOf("}");
					// 返回内容中没有JSON对象
					if (start < 0 || end < start) {
						return null;
					}
					// Keeps the text from the first '{' to the last '}': for callback({"a":1});
					// start is 9 and end is 15, so substring(9, 16) gives {"a":1}.
					result = result.substring(start, end + 1);
					return result;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the whole shared store with one cookie built from mCookie's name, value, domain and
	 * date; when the name is null the store is left as it was.
	 */
	public void addCookie(MyCookie mCookie, DefaultHttpClient defaultHttpClient) {
		// 设置日期格式
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);
		// 存储cookie信息
		if (mCookie.getCookieName() != null) {
			try {
				// Clearing first means the request carries only this one cookie.
				cookieStore.clear();
				BasicClientCookie c = new BasicClientCookie(
						mCookie.getCookieName(), mCookie.getCookieValue());
				c.setDomain(mCookie.getCookieDoMain());
				c.setExpiryDate(new Date(mCookie.getCookieDate()));
				cookieStore.addCookie(c);
				defaultHttpClient.setCookieStore(cookieStore);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		}
	}

}
