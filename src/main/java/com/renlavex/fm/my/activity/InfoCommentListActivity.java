/*
 * Shows a user's comments as a list that grows in pages of 20, loaded off the UI thread; the user
 * id comes from the "uid" intent extra. refresh starts a worker thread running getUserCommment,
 * which posts the new rows to the UI thread and then sends a what code: 0 binds the new adapter, 1
 * refreshes it, 2 marks the end. The handler applies that code to the footer and the list. The
 * loading flag, set in refresh and cleared by the handler, keeps one fetch in flight, and an empty
 * or failed page turns loading off.
 */
package com.renlavex.fm.my.activity;

import android.content.Context;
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
import com.renlavex.fm.bbs.model.UserComments;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.adapter.InfoCommentListAdapter;
import com.renlavex.fm.my.model.biz.UserBiz;

import java.util.ArrayList;
import java.util.List;

public class InfoCommentListActivity extends BaseActivity {
	View footerView;
	InfoCommentListAdapter commentAdapter;
	ListView listView;
	ProgressBar pbLoading;
	TextView txLoading;
	TextView txLoaded;
	String topTitle;
	private Context mContext;
	private List<UserComments> pageComments;
	private List<UserComments> commentList;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_notoplist);
		mContext = this;
		Intent intent = getIntent();
		uid = intent.getExtras().getString("uid");
		commentList = new ArrayList<UserComments>();
		setView();
		setListener();
		initData();
	}

	@Override
	protected void onStart()
	{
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


	private void initData() {
		refresh();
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
				getUserCommment();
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
				if(commentAdapter != null)
				{
					int count = commentAdapter.getCount();
					// Load the next page once the list has been scrolled to its end
					if (lastItem == count && scrollState == 0) {
						refresh();
					}
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row. The footer sits at position count, after the
				// adapter's rows, so with 20 comments and rows 12 to 20 on screen, lastItem is
				// 12+9-1 = 20 and an idle scroll loads more.
				lastItem = firstVisibleItem + visibleItemCount - 1;
					
			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared for every outcome so refresh can run again, unless case 2 below has replaced
			// the listeners that call it.
			loading = false;
			switch (msg.what) {
			// First page only: by now the addAll posted ahead of this message has filled
			// commentList, and the adapter is bound to it.
			case 0:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				listView.setAdapter(commentAdapter);
				break;
				
			case 1:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				if (commentAdapter != null) {
					listView.requestLayout();
					commentAdapter.notifyDataSetChanged();
				}
				break;
				
			// Reached when a page is empty or fails; with an empty first page the new adapter is
			// never bound and only the footer remains.
			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setText("回复已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				// No more data: stop any further loading from the footer or scrolling
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
				
				break;
				
			}
		}
	};
	
	/**
	 * Zero-based page counter; the request offset is page*20, so the calls ask for offsets 0, 20,
	 * 40 and so on.
	 */
	private int page = 0;
	private boolean loading = false;
	private void getUserCommment() {
		int what = 0;
		try {
			// page advances before the call returns, so it has already moved on even if this call
			// throws; the else branch below takes it back.
			pageComments = UserBiz.getUserComments(mContext, (page++)*20, uid);
			// commentList does not yet hold this page, since its rows are added later on the UI
			// thread, so an empty list marks the first page and what 0.
			if (!commentList.isEmpty() && commentList.size() > 0)  {
				what = 1;
			} else {
				commentAdapter = new InfoCommentListAdapter(this, commentList);
				what = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a failed page counts as an empty one, not as the previous page again
			pageComments = null;
		}
		if (pageComments != null && pageComments.size() > 0) {
			// added on the main thread, where the bound list reads commentList, before the
			// message below refreshes it
			handler.post(new Runnable() {

				@Override
				public void run() {
					commentList.addAll(pageComments);
				}
			});
		} else {
			// Undoes the advance so the counter again names the page that returned nothing.
			page --;
			what = 2;
		}
		handler.sendMessage(handler.obtainMessage(what));
	}

}
