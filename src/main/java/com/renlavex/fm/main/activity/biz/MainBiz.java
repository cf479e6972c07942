/*
 * Wires the five bottom-bar buttons of a given activity to tab navigation. Each button gets its
 * own MainBottomOnClickListener, which picks the target screen from the clicked button's id.
 */
package com.renlavex.fm.main.activity.biz;

import android.app.Activity;
import android.widget.ImageButton;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.listener.MainBottomOnClickListener;

public class MainBiz {
	public void setMainBottomView(Activity mActivity) {
		// The activity's layout must already contain all five ids; a missing one yields null and
		// the setOnClickListener call below throws.
		ImageButton ib_main = (ImageButton) mActivity.findViewById(R.id.ib_news);
		ImageButton ib_all = (ImageButton) mActivity.findViewById(R.id.ib_all);
		ImageButton ib_my = (ImageButton) mActivity.findViewById(R.id.ib_my);
		ImageButton ib_bbs = (ImageButton) mActivity.findViewById(R.id.ib_bbs);
		ImageButton ib_recommend = (ImageButton) mActivity.findViewById(R.id.ib_recommend);
		ib_main.setOnClickListener(new MainBottomOnClickListener(mActivity));
		ib_all.setOnClickListener(new MainBottomOnClickListener(mActivity));
		ib_my.setOnClickListener(new MainBottomOnClickListener(mActivity));
		ib_bbs.setOnClickListener(new MainBottomOnClickListener(mActivity));
		ib_recommend.setOnClickListener(new MainBottomOnClickListener(mActivity));
	}
}
