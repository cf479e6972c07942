package com.renlavex.fm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.model.Theme;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.adapter.InfoTopicListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoTopicListActivity extends BaseActivity {
	View footerView;
	protected InfoTopicListAdapter topicAdapter;
	ListView listView;
	ProgressBar pbLoading;
	TextView txLoading;
	TextView txLoaded;
	String topTitle;
	protected int count = 0;
	private boolean loading = false;
	private List<Theme> listThemes;
	private String uid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_notoplist);
		listThemes = new ArrayList<Theme>();
		setView();
		// initData runs before setListener, so the first load may already be in progress when the
		// listeners are attached.
		initData();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.info_topic_comment_list);
		footerView = View.inflate(this, R.layout.bbs_loading, null);
		pbLoading = (ProgressBar) footerView
				.findViewById(R.id.bbs_loading_probar);
		txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
		txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
		listView.addFooterView(footerView);
		listView.setAdapter(null);
	}

	private void setListener() {
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer click shows the loading indicator and loads the next page.
				pbLoading.setVisibility(View.VISIBLE);
				txLoading.setVisibility(View.VISIBLE);
				txLoaded.setVisibility(View.INVISIBLE);
				loadMore();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (topicAdapter != null) {
					count = topicAdapter.getCount();
					// Load the next page once the list has been scrolled to its end
					if (lastItem == count && scrollState == 0) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * Loads the next page off the UI thread, like the first load. The number of topics already
	 * loaded serves as the next offset. Nothing starts while a page loads.
	 */
	private void loadMore() {
		if (loading) {
			return;
		}
		loading = true;
		count = topicAdapter == null ? 0 : topicAdapter.getCount();
		new Thread(new Runnable() {

			@Override
			public void run() {
				getUserTopic(count);
			}
		}).start();
	}

	private void initData() {
		Intent intent = getIntent();
		uid = intent.getExtras().getString("uid");
		loading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				getUserTopic(count);
			}
		}).start();
	}

	private void getUserTopic(int count) {
		int what;
		// Requests 20 topics starting at offset count.
		final List<Theme> themes = Threads.getUserThreads(this, uid, count, 20, 1);
		// The 0 set here is replaced by 2 when no topics arrive.
		if (themes != null && themes.size() > 0) {
			what = 1;
		} else {
			what = 0;
		}
		// The adapter over listThemes is built with the first topics, and case 0 binds the list to
		// it; later pages only refresh it in case 1, so the list keeps its place.
		if (topicAdapter == null && what == 1) {
			topicAdapter = new InfoTopicListAdapter(this, listThemes);
			what = 0;
		}
		if (themes != null && themes.size() > 0) {
			// added on the main thread, where the bound list reads listThemes, before the message
			// below refreshes it
			handler.post(new Runnable() {

				@Override
				public void run() {
					listThemes.addAll(themes);
				}
			});
		} else {
			what = 2;
		}
		handler.sendMessage(handler.obtainMessage(what));
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			switch (msg.what) {
			case 0:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				listView.setAdapter(topicAdapter);
				break;

			case 1:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				if (topicAdapter != null) {
					topicAdapter.notifyDataSetChanged();
				}
				break;

			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				// The scroll and footer listeners stay in place, so reaching the end again repeats
				// the request.
				txLoaded.setText("帖子已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

}
