/*
 * Hands forum image addresses or local paths to ShowPic, ignoring blank input so the view keeps
 * its current picture.
 */
package com.renlavex.fm.bbs.loadimg;

import android.content.Context;
import android.widget.ImageView;

import com.renlavex.fm.bbs.hunluan.ShowPic;

/**
 * 论坛图片显示：网络地址交给 Universal-Image-Loader，本地路径直接读取（见 ShowPic）
 */
public class ImageLoader {

	private Context mContext;

	public ImageLoader(Context context) {
		this.mContext = context;
	}

	public void displayImage(String url, ImageView imageView, Context context) {
		// 地址为空时不显示，保留控件原来的图片
		if (url == null || url.trim().length() == 0 || imageView == null) {
			return;
		}
		// Trimmed so surrounding whitespace never reaches ShowPic.
		ShowPic.showPic(url.trim(), imageView);
	}
}
