/*
 * Lists a forum's topics 20 at a time under a row of type tabs, 全部 first and then the forum's
 * named types. refresh starts a worker thread kept in loader; getTopicList fetches the first page
 * or the next one by offset and hands results to the UI thread through handler messages 0 (attach
 * adapter), 1 (update) and 2 (end reached, paging off). A message or page from a load that a later
 * refresh replaced is dropped by comparing its thread with loader. Pull-to-refresh goes through
 * GetDataTask instead, and a topic posted from BBSPostTopicActivity with RESULT_OK rebuilds the
 * screen by running onCreate again.
 */
package com.renlavex.fm.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.adapter.BBSTopicListAdapter;
import com.renlavex.fm.bbs.hunluan.Level;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.util.DPIUtil;
import com.renlavex.fm.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSTopicListActivity extends BaseActivity {

	protected BBSTopicListAdapter btla;
	/**
	 * topicList backs the adapter and is only changed on the UI thread; pageTopics is the last
	 * fetched page, written by worker threads.
	 */
	protected List<Threads> topicList, pageTopics;
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private String title, fid;
	ListView lvTopicList;
	ImageView ivRefresh, ivNewTopic;
	TextView txTopTitle;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int USER_LEVEL = 3;
	ProgressBar pbLoading;
	TextView txLoading;
	View footerView;
	TextView txLoaded;
	/**
	 * Pinned topics counted with the first page of 全部; the next page's offset is the adapter count
	 * minus this, for example 25 − 5 gives "20".
	 */
	private int topCount;
	private Level level = new Level();
	/**
	 * Replaced, not filled, by calculationLevel's thread, so an adapter built before that thread
	 * ends keeps this empty list.
	 */
	private List<Level> listLevel = new ArrayList<Level>();
	/**
	 * ptype is forwarded unchanged to the posting screen, while newPtype holds the tabs, 全部 first.
	 */
	private List<Ptype> ptype = new ArrayList<Ptype>();
	private List<Ptype> newPtype = new ArrayList<Ptype>();
	private String typeId = "0";// 如果为0显示全部
	private LinearLayout layout;
	/** The latest page load; the page and messages of a load started before it are dropped. */
	private volatile Thread loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bbs_topic_list);
		mContext = this;
		pageTopics = new ArrayList<Threads>();
		topicList = new ArrayList<Threads>();
		calculationLevel();
		initData();
		setView();
		setListener();
	}

	private void calculationLevel() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				listLevel = level.getLevel(mContext);
			}
		}).start();
	}

	private void setView() {
		ivNewTopic = (ImageView) findViewById(R.id.iv_new_topic);
		txTopTitle = (TextView) findViewById(R.id.tv_title);
		footerView = View.inflate(this, R.layout.footer_loading, null);
		pbLoading = (ProgressBar) footerView.findViewById(R.id.pb_loading);
		txLoading = (TextView) footerView.findViewById(R.id.tv_loading);
		txLoaded = (TextView) footerView.findViewById(R.id.tv_click_to_refresh);

		txTopTitle.setText(title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlv_comments);
		lvTopicList = mPullRefreshListView.getRefreshableView();
		// The footer is added before any adapter is set, which older ListView versions require.
		lvTopicList.addFooterView(footerView);
		addBootypeTextView(newPtype);
		refresh();
	}
	/** 动态添加TextView */
	private void addBootypeTextView(final List<Ptype> result) {
		for (int i = 0; i < result.size(); i++) {
			final int index = i;
			Ptype ptype = result.get(index);
			layout = (LinearLayout) findViewById(R.id.ll_scrollview);// 初始化
			TextView tv = new TextView(mContext);// 初始化
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 15;
			tv.setLayoutParams(lp);
			// The first tab, 全部, starts selected to match typeId "0".
			if (i == 0) {
				tv.setBackgroundResource(R.drawable.selected);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.GRAY);
			}
			// 设置Padding
			tv.setPadding(new DPIUtil().dip2px(mContext, 10), new DPIUtil().dip2px(mContext, 5), new DPIUtil().dip2px(mContext, 10), new DPIUtil().dip2px(mContext, 5));
			// 设置字体样式
			tv.setTextSize(16);

			tv.setGravity(Gravity.CENTER);
			tv.setText(ptype.getName());

			layout.addView(tv);

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setViewByForeach();
					topicList.clear();
					// btla is still null when a tab is tapped before the first page has arrived
					if (btla != null) {
						btla.notifyDataSetChanged();
					}
					pageAgain();
					v.setBackgroundResource(R.drawable.selected);
					TextView textView = (TextView) v;
					textView.setTextColor(Color.WHITE);
					typeId = result.get(index).getId();
					refresh();
				}

				// Every child of ll_scrollview is cast to TextView, so the row must hold only
				// these tabs.
				void setViewByForeach() {
					int childCount = layout.getChildCount();
					for (int j = 0; j < childCount; j++) {
						TextView textview = (TextView) layout.getChildAt(j);
						textview.setBackgroundColor(Color.WHITE);
						textview.setTextColor(Color.GRAY);
					}
				}
			});
		}
	}

	private void setListener() {
		ivNewTopic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MobclickAgent.onEvent(mContext, "Click_Posting_Button");
				Intent intent = new Intent();
				intent.putExtra("fid", fid);
				intent.putExtra("ptype", (Serializable) ptype);
				intent.setClass(BBSTopicListActivity.this, BBSPostTopicActivity.class);
				// Request code 1 is the one onActivityResult answers by rebuilding the list.
				startActivityForResult(intent, 1);
			}
		});

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL));
				pageAgain();
				new GetDataTask().execute();
			}
		});

		lvTopicList.setOnScrollListener(new OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the scroll stops exactly there; for example 20 topics with
				// firstVisibleItem 13 and 10 visible gives 13 + 10 − 3 = 20.
				if (lastItem == topicList.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					refresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 3;
			}
		});

		// Tapping the footer also loads the next page, until case 2 replaces this listener.
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				refresh();
			}
		});
	}

	/** A list that starts over (a type chosen, a pull) pages again, after case 2 ended the last one. */
	private void pageAgain() {
		// Case 2 replaced the footer and scroll listeners with empty ones; setListener puts them
		// all back.
		txLoaded.setText("点击加载更多");
		setListener();
	}

	private void initData() {
		title = getIntent().getExtras().getString("title");
		fid = getIntent().getExtras().getString("fid");
		ptype = (List<Ptype>) getIntent().getExtras().getSerializable("ptype");
		// onCreate runs again after a new topic: the tabs start over, at 全部
		typeId = "0";
		newPtype.clear();
		// 手动添加一个ptype数据
		Ptype pt = new Ptype();
		pt.setFid("0");
		pt.setId("0");
		pt.setName("全部");
		newPtype.add(pt);

		// Types with a null or empty name get no tab but remain in ptype for the posting screen.
		if (ptype != null && ptype.size() > 0) {
			for (int i = 0; i < ptype.size(); i++) {

				String name = ptype.get(i).getName();
				if (name != null && !name.equals("")) {
					newPtype.add(ptype.get(i));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful post with request code 1 reruns onCreate, rebuilding the views, lists
		// and tabs and loading the first page again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				onCreate(null);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Threads>> {
		@Override
		protected List<Threads> doInBackground(Void... params) {
			// Pull-to-refresh requests the first page from offset "0" into pageTopics, then posts
			// message 1 to refresh the list.
			pageTopics = Threads.getForumOrdinaryList(mContext, fid, "0", 20, 1, typeId);

			handler.sendMessage(handler.obtainMessage(1));
			return pageTopics;
		}

		/**
		 * A null result keeps the current topics; otherwise the first page replaces them. The
		 * adapter is created here if no load has made one yet.
		 */
		protected void onPostExecute(List<Threads> result) {
			if (btla == null) {
				btla = new BBSTopicListAdapter(BBSTopicListActivity.this, topicList , listLevel);
			}
			if (result != null) {
				topicList.clear();
				topicList.addAll(result);
			}
			lvTopicList.requestLayout();
			btla.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * The new thread becomes loader, so anything still coming from an earlier load is ignored.
	 */
	public void refresh() {
		pbLoading.setVisibility(View.VISIBLE);
		txLoading.setVisibility(View.VISIBLE);
		txLoaded.setVisibility(View.INVISIBLE);

		loader = new Thread(new Runnable() {
			public void run() {
				getTopicList();
			}
		});
		loader.start();
	}

	/**
	 * An empty topicList means a first page (what 0), anything else means the next page by offset
	 * (what 1); an empty or failed fetch becomes what 2.
	 */
	public void getTopicList() {
		final Thread load = Thread.currentThread();
		int what = 0;
		try {
			if (topicList == null || topicList.isEmpty() || topicList.size() <= 0) {
				pageTopics = Threads.getForumOrdinaryList(mContext, fid, "0", 20, 1, typeId);

				if (typeId.equals("0")) {// 只有当选择全部主题帖时加载置顶帖
					topCount = Threads.getTopThreads(mContext, fid).size();
				} else {
					topCount = 0;
				}

				// not for a load that a later one (a tab) has replaced: the list takes the later btla
				if (load == loader) {
					btla = new BBSTopicListAdapter(this, topicList , listLevel);
				}
				what = 0;
			} else {
				int count = btla.getCount();
				Logger.d("topCount :" + topCount);
				pageTopics = Threads.getForumOrdinaryList(this, fid, (count - topCount) + "", 20, 1, typeId);

				what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pageTopics != null && pageTopics.size() > 0) {
			// Kept in a local because another load may replace pageTopics before the posted
			// runnable runs.
			final List<Threads> page = pageTopics;
			// added on the UI thread, where the list view reads topicList, unless a later load
			// (a tab, a second tap) has started since
			handler.post(new Runnable() {
				public void run() {
					if (load == loader) {
						topicList.addAll(page);
					}
				}
			});
		} else {
			if (what == 0) {
				// an empty first page: the list still takes btla, so its footer shows the end text
				// and a later pull shows the topics posted since
				handler.sendMessage(handler.obtainMessage(0, load));
			}
			// Example: an empty first page sends 0 and then 2; an empty later page sends only 2.
			what = 2;
		}
		// Each message carries its load thread in obj for the handler's check; it is queued after
		// the posted runnable, so the page is already in topicList when case 0 or 1 runs.
		handler.sendMessage(handler.obtainMessage(what, load));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a message of an earlier page load; the pull's (GetDataTask) carries none
			if (msg.obj != null && msg.obj != loader) {
				return;
			}
			switch (msg.what) {
			// Setting the adapter here, on the UI thread, is how a first load shows its list.
			case 0:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				lvTopicList.setAdapter(btla);
				break;
			// Also ends a pull, which posts this message with no obj; calling onRefreshComplete
			// after a footer load does no harm.
			case 1:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				if (btla != null) {
					lvTopicList.requestLayout();
					btla.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			// Empty listeners stop further loading by scroll or footer tap until pageAgain
			// restores the real ones.
			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setText("帖子已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);

				footerView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				lvTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
				break;
			}
		}
	};
}
