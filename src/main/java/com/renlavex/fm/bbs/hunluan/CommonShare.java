/*
 * Builds share text for a forum post and hands it, optionally with an image file, to the system
 * share chooser. The post text is stripped of HTML and cut so that the text, header and link fit
 * in 140 characters.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.File;

public class CommonShare {
	
	/**
	 * 分享通用方法(论坛)，拼接分享内容，交给系统的分享面板
	 * @param context 上下文
	 * @param tid 帖子id
	 * @param content 微薄内容
	 * @param filepathSharePic 分享图片路径
	 * @param title 分享标题
	 * @param headTitle 微薄内容头标题
	 * @param picurl 分享图片链接
	 */
	public static void gotoShareActivity(Context context, String tid,  String content,
			String filepathSharePic, String title, String headTitle, String picurl) {
		
		// Nothing happens for a null or empty tid; a non-numeric tid throws NumberFormatException
		// from Integer.valueOf.
		if (tid != null && !tid.equals("")) {
			String netUrl;
			// Ids above 1000000 link to the post itself; smaller ids link to the site home page.
			if (Integer.valueOf(tid) > 1000000) {
				netUrl = " http://bbs.story.example/read.php?tid=" + tid;
			} else {
				netUrl = " http://www.story.example";
			}
			String shareTitle = headTitle + netUrl;
			int length = shareTitle.length();

			content = Html.fromHtml(content.replace("&nbsp;", " "))
					.toString();
			// Example: a 40-character shareTitle leaves 100 characters. Text of 100 or fewer is
			// kept whole; longer text keeps 97 characters plus "...", giving exactly 140.
			if (content.length() <= (140 - length)) {
				content = content + shareTitle;
			} else {
				content = content.subSequence(0, 140 - length - 3) + "..."
						+ shareTitle;
			}
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content);
			if (filepathSharePic != null) {
				send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepathSharePic)));
			}
			context.startActivity(Intent.createChooser(send, "分享到"));
		}
	}
	
	/**
	 * 分享通用方法(微贝)，拼接分享内容
	 * @param context 上下文
	 * @param content 微薄内容
	 * @param filepathSharePic 分享图片路径
	 * @param title 分享标题
	 * @param headTitle 微薄内容头标题
	 * @param picurl 分享图片链接
	 */
	public static void gotoShareActivity(Context context,  String content,
			String filepathSharePic, String title, String headTitle, String picurl) {
		
		String netUrl = " http://www.story.example";
		String shareTitle = headTitle + netUrl;
		content = content + shareTitle;
	}

}
