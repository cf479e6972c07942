/*
 * Shows the signed-in user's private messages as a list filled in numbered pages on a worker
 * thread. Loading starts only when initData finds a login email in the "USER" preferences.
 * refresh, guarded by the loading flag, shows the footer's loading state and runs getUserMessage.
 * That method fetches a page, posts its rows into messageList on the UI thread, then sends the
 * handler a what code: 0 binds, 1 refreshes, 2 ends. A null or failed page ends paging by swapping
 * in listeners that do nothing.
 */
package com.renlavex.fm.my.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.adapter.InfoMessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoMessageListActivity extends BaseActivity {

	InfoMessageListAdapter messageAdapter;
	ListView listView;
	View footerView;
	ProgressBar pbLoading;
	TextView txLoading;
	TextView txLoaded;
	TextView txTopTitle;
	String topTitle;
	private String message_id;
	/**
	 * One-based page number passed straight to Message.getMsg, so successive calls ask for pages
	 * 1, 2, 3 and so on.
	 */
	private int page = 1;
	private boolean loading = false;

	private String userEmail;
	private String userKey1;
	private String userKey2;
	private List<com.renlavex.fm.bbs.model.Message> messageList;
	private List<com.renlavex.fm.bbs.model.Message> pageMessages;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_infolist);
		messageList = new ArrayList<com.renlavex.fm.bbs.model.Message>();
		setView();
		setListener();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		message_id = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.info_userinfo_list);
		txTopTitle = (TextView) findViewById(R.id.info_userinfo_toptitle);
		footerView = View.inflate(this, R.layout.bbs_loading, null);
		pbLoading = (ProgressBar) footerView
				.findViewById(R.id.bbs_loading_probar);
		txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
		txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
		listView.addFooterView(footerView);
		listView.setAdapter(null);
	}
	
	private void initData() {
		txTopTitle.setText("我的私信");
		SharedPreferences preferences = getSharedPreferences("USER",
				Context.MODE_PRIVATE);
		userEmail = preferences.getString("EMAIL", null);
		// Without a stored email the toast is the only result and nothing is fetched.
		if (userEmail == null) {
			Toast.makeText(InfoMessageListActivity.this, "请先登录",
					Toast.LENGTH_LONG).show();
		} else {
			userKey1 = preferences.getString("S_KEY1", null);
			userKey2 = preferences.getString("S_KEY2", null);
			refresh();
		}
	}
	
	public void refresh()
	{
		// One load at a time: a footer tap or scroll end while a page loads starts no other
		if (loading) {
			return;
		}
		loading = true;
		pbLoading.setVisibility(View.VISIBLE);
		txLoading.setVisibility(View.VISIBLE);
		txLoaded.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getUserMessage();
			}
		}).start();
	}

	private void setListener() {
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(messageAdapter != null)
				{
					int count = messageAdapter.getCount();
					// Load the next page once the list has been scrolled to its end
					if (lastItem == count && scrollState == 0) {
						refresh();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row; the footer follows the adapter's rows at position
				// count, so lastItem == count means the footer is on screen.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared first so that after a bind or refresh the next footer tap or scroll to the
			// end can fetch again.
			loading = false;
			switch (msg.what) {
			case 0:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				// Bound only for the first page; the runnable posted ahead of this message has
				// already added that page to messageList.
				listView.setAdapter(messageAdapter);
				break;
			case 1:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				if (messageAdapter != null) {
					// Later pages reuse the bound adapter over the same messageList, so a change
					// notification is enough and the list keeps its scroll place.
					messageAdapter.notifyDataSetChanged();
				}
				break;

			// Reached only when the page came back null, including after an exception.
			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setText("私信已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				// No more data: stop any further loading from the footer or scrolling
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});

				break;
			}
		}
	};

	private void getUserMessage() {
		int what = 0;
		try {
			// page advances even if getMsg throws, and nothing takes it back.
			pageMessages = com.renlavex.fm.bbs.model.Message.getMsg(mContext ,page++);
			// messageList holds only earlier pages here, because the addAll is posted to the UI
			// thread, so an empty list means this is the first page.
			if (!messageList.isEmpty() && messageList.size() > 0) {
				what = 1;
			} else {
				messageAdapter = new InfoMessageListAdapter(mContext, messageList);
				what = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a failed page ends paging like a null one, not as the previous page again
			pageMessages = null;
		}

		// Only null ends paging here; an empty non-null page is appended as is and keeps what 0 or
		// 1.
		if (pageMessages != null) {
			// added on the main thread, where the bound list reads messageList, before the
			// message below refreshes it
			handler.post(new Runnable() {

				@Override
				public void run() {
					messageList.addAll(pageMessages);
				}
			});
		} else {
			what = 2;
		}
		handler.sendMessage(handler.obtainMessage(what));
	}
}
