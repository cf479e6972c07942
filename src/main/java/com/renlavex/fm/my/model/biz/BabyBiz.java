/*
 * Fetches the current user's baby list. It asks the server for user/getBabys through UrlValue,
 * logs the raw reply and turns it into Baby objects with ParseJson.parseBabyInfo.
 */
package com.renlavex.fm.my.model.biz;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BabyBiz {
	
	/**
	 * 获取宝宝信息
	 * @param mContext
	 * @return
	 */
	public static List<Baby> getBabysInfo(Context mContext) {
		String result = new UrlValue().getDataAccordingUrl(mContext, "user",
				"getBabys");
		Logger.d("getBabysInfo result :" + result);

		List<Baby> list = new ArrayList<Baby>();
		list = new ParseJson().parseBabyInfo(result);
		return list;

	}

}
