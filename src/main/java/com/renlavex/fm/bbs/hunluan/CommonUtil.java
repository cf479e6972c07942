/*
 * Stateless helpers used by the forum screens: time text, assets access, image download, URL
 * encoding, screen width, and removing user data on logout. Several methods only forward to
 * Common, AsyncLoacalImageLoader, URLHelper or BabyDaoImpl, so any instance can be used.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.graphics.Bitmap;

import com.renlavex.fm.media.util.Common;
import com.renlavex.fm.my.model.dao.BabyDaoImpl;
import com.renlavex.fm.util.web.URLHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	/**
	 * 服务器时间（Unix 秒或毫秒）转为 "yyyy-MM-dd HH:mm:ss"；其他文字原样返回，null 为 ""。
	 */
	public String timeFormatConversion(String postdate) {
		if (postdate == null) {
			return "";
		}
		String value = postdate.trim();
		// Text with anything other than digits, such as a value containing dashes, is returned
		// trimmed but otherwise unchanged.
		if (value.length() == 0 || !value.matches("[0-9]+")) {
			return value;
		}
		long time = Long.parseLong(value);
		// Fewer than 13 digits is read as seconds: "1400000000" (10 digits) becomes 1400000000000
		// ms. More than 19 digits makes parseLong throw. The result uses the device's default time
		// zone.
		if (value.length() < 13) {
			time = time * 1000;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * 打开 assets 中的文件，不存在时返回 null。
	 */
	public InputStream getFromAssets(Context context, String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 下载并解码网络图片，失败时返回 null（需在子线程调用）。
	 */
	public Bitmap getURLBitmap(String url) {
		return new AsyncLoacalImageLoader().loadImageFromNet(url);
	}

	/**
	 * 是否为非空的纯数字（如注册返回的 uid）
	 */
	public boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public String urlEncod(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 把图片 url 下载到 dirPath 下，文件名取 url 的最后一段；文件已存在时不再下载（需在子线程调用）。
	 * 
	 * @return 本地文件存在时为 true
	 */
	public boolean getConnction(String url, String dirPath) {
		if (url == null || url.trim().equals("") || dirPath == null) {
			return false;
		}
		// The file name is the last '/' segment. For example, ".../a/b.jpg" with dirPath "dir/"
		// saves to "dir/b.jpg". dirPath is concatenated directly, so it must end with a separator.
		String[] spiltUrl = url.split("/");
		String localPath = dirPath + spiltUrl[spiltUrl.length - 1];
		if (new File(localPath).exists()) {
			return true;
		}
		return URLHelper.getFileByUrl(url, localPath);
	}

	/**
	 * 故事时长显示文字，见 Common.getTime。
	 */
	public String getTime(String time) {
		return Common.getTime(time);
	}

	/**
	 * 登出时删除该用户的本地数据：登录时存入的宝宝（CommonDialog 写入 user.db）。收藏列表不属于用户，保留。
	 */
	public void deleteAllDataBase(Context context) {
		new BabyDaoImpl(context).deleteAll();
	}

	public Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		return Common.createBitmapBySize(bitmap, width, height);
	}
}
