/*
 * Device test that only runs a download of one fixed MP3 URL; the returned path is not checked.
 */
package com.renlavex.fm.my.activity.biz;

import android.test.AndroidTestCase;

public class FavoriteBizTest extends AndroidTestCase {
	public void testShowFavoriteView() {
		new DownloadBiz().downloadFile("http://img.example/upload/system/story/mp3/2013-05-02-10-12-27-1367460747.mp3");
	}
}
