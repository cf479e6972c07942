/*
 * Holds the reply-order choice in memory, true until set. It is written only when saveSetting is
 * called, through AttributeUtil into BBS_SETTING under BBS_COMMONT_ORDER.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.renlavex.fm.util.AttributeUtil;

/**
 * 论坛设置。回复排序：true 为最先回复（order 0），false 为最新回复（order 1）。
 */
public class Config {

	public static final String BBS_SETTING = "BBS_SETTING";
	public static final String BBS_COMMONT_ORDER = "BBS_COMMONT_ORDER";

	private boolean bbsCommontOrder = true;

	public void setBbsCommontOrder(boolean bbsCommontOrder) {
		this.bbsCommontOrder = bbsCommontOrder;
	}

	public void saveSetting(Context context) {
		AttributeUtil.setShareData(context, BBS_SETTING, BBS_COMMONT_ORDER,
				Boolean.valueOf(bbsCommontOrder));
	}
}
