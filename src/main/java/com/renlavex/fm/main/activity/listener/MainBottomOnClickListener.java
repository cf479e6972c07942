/*
 * Handles taps on the bottom tab bar. Each of the five button ids logs a Click_MainBottom
 * analytics event with its tab label, then opens that tab's activity; any other id is ignored.
 */
package com.renlavex.fm.main.activity.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.BBSCategoryListActivity;
import com.renlavex.fm.my.activity.MyActivity;
import com.renlavex.fm.news.activity.AllActivity;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.recommend.activity.RecommendActivity;
import com.umeng.analytics.MobclickAgent;

public class MainBottomOnClickListener implements View.OnClickListener {

	/**
	 * The activity that starts the tab screens and is passed to the analytics calls.
	 */
	private Activity mActivity;

	public MainBottomOnClickListener(Activity context) {
		this.mActivity = context;
	}

	@Override
	public void onClick(View v) {
		// Every branch uses the same three flags. With CLEAR_TOP and SINGLE_TOP, a target already
		// in the task has the activities above it finished and receives the intent in onNewIntent
		// instead of being rebuilt. NO_ANIMATION drops the transition.
		if (R.id.ib_news == v.getId()) {
			// The third argument is the event label, so each tab's clicks are counted separately
			// under one event id.
			MobclickAgent.onEvent(mActivity, "Click_MainBottom", "主页");
			Intent intent = new Intent(mActivity, NewsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Example: with News and then All open, tapping 主页 finishes All and returns to the
			// existing News instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		} else if (R.id.ib_all == v.getId()) {
			MobclickAgent.onEvent(mActivity, "Click_MainBottom", "全年龄");
			Intent intent = new Intent(mActivity, AllActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		} else if (R.id.ib_my == v.getId()) {
			MobclickAgent.onEvent(mActivity, "Click_MainBottom", "我的");
			Intent intent = new Intent(mActivity, MyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		} else if (R.id.ib_bbs == v.getId()) {
			MobclickAgent.onEvent(mActivity, "Click_MainBottom", "论坛");
			Intent intent = new Intent(mActivity, BBSCategoryListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		} else if (R.id.ib_recommend == v.getId()) {
			MobclickAgent.onEvent(mActivity, "Click_MainBottom", "推荐");
			Intent intent = new Intent(mActivity, RecommendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		}
	}
}
