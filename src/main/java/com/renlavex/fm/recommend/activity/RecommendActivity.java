/*
 * Shows a two-tab recommendation screen: one WebView whose page is chosen by two toggle buttons.
 * onCreate lights the recommend icon in the shared bottom bar, wires both buttons to onClick and
 * opens on the first tab. Each click logs an analytics event, swaps the checked and default
 * backgrounds between the buttons, and loads that tab's page into the same WebView.
 */
package com.renlavex.fm.recommend.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.MainBottomActivity;
import com.renlavex.fm.main.activity.biz.MainBiz;
import com.umeng.analytics.MobclickAgent;

public class RecommendActivity extends MainBottomActivity implements View.OnClickListener {

	WebView webview;

	Button btnHuiben;
	Button btnJingpin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before the analytics call below uses it.
		mContext = this;
		setContentView(R.layout.activity_recommend);

		// Opening the screen is logged under the same event name as pressing the first button in
		// onClick.
		MobclickAgent.onEvent(mContext, "Click_Huiben");

		webview = (WebView) findViewById(R.id.webview);
		btnHuiben = (Button) findViewById(R.id.btn_huiben);
		btnJingpin = (Button) findViewById(R.id.btn_jingpin);
		((ImageButton) findViewById(R.id.include).findViewById(R.id.ib_recommend)).setBackgroundResource(R.drawable.ic_bottombar_recommend_focused);
		btnHuiben.setOnClickListener(this);
		btnJingpin.setOnClickListener(this);
		new MainBiz().setMainBottomView(this);

		// Same backgrounds and page as the first branch of onClick, so the initial state matches
		// pressing that button.
		btnHuiben.setBackgroundResource(R.drawable.bg_recommend_left_checked);
		btnJingpin.setBackgroundResource(R.drawable.bg_recommend_right_default);
		webview.loadUrl("http://edit.recommend.example/app2.5.php?controller=toy&action=gettoys&toy=118");
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// 绘本
		if (v == btnHuiben) {
			// Reloads the page even when this tab is already selected.
			MobclickAgent.onEvent(mContext, "Click_Huiben");
			btnHuiben.setBackgroundResource(R.drawable.bg_recommend_left_checked);
			btnJingpin.setBackgroundResource(R.drawable.bg_recommend_right_default);
			webview.loadUrl("http://edit.recommend.example/app2.5.php?controller=toy&action=gettoys&toy=118");
			// 精品
		} else if (v == btnJingpin) {
			MobclickAgent.onEvent(mContext, "Click_Jingpin");
			btnHuiben.setBackgroundResource(R.drawable.bg_recommend_left_default);
			btnJingpin.setBackgroundResource(R.drawable.bg_recommend_right_checked);
			webview.loadUrl("http://edit.recommend.example/appRecommend.php?controller=get&action=DoGetbabystoriesA");
		}
	}
}
