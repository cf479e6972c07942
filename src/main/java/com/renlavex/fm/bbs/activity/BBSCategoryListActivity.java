/*
 * Shows the forum category list on the BBS tab and falls back to a no-network panel. Each run of
 * GetCategoryListTask first shows forums stored locally through ForumDaoImpl. It then fills the
 * list from cached JSON in shared preferences or, when nothing is cached, from Forum.getForums.
 * The task, a timer and onRestart share the list view, the progress dialog and the handler.
 * Message 14 shows the no-network panel, and message 6, sent after a cache hit, calls
 * Forum.getForums again on a background thread.
 */
package com.renlavex.fm.bbs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.adapter.CategoryAdapter;
import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.main.activity.MainBottomActivity;
import com.renlavex.fm.main.activity.biz.MainBiz;
import com.renlavex.fm.my.model.dao.ForumDaoImpl;
import com.renlavex.fm.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BBSCategoryListActivity extends MainBottomActivity {

	ListView lv;

	/**
	 * Holds the creation timestamp that onCreate also writes to preferences.
	 */
	String sign = "";
	private Dialog dialog;
	SharedPreferences spfBBS;
	private RelativeLayout noNetwork;
	private ImageView reload;
	private ProgressDialog progressDialog;
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_category_list);

		spfBBS = mContext.getSharedPreferences("BABYFM_DATA", MODE_PRIVATE);

		// The "hh" pattern is a 12-hour clock, so a 3 pm start formats its hour as 03.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		String date = sDateFormat.format(new java.util.Date());
		sign = date;
		SharedPreferences.Editor ed = spfBBS.edit();
		ed.putString("BBSCategoryActivitySign", date);
		ed.commit();

		lv = (ListView) findViewById(R.id.listview);
		List<Forum> forumsList=new ArrayList<Forum>();
		CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, forumsList,mImageLoader);		
		lv.setAdapter(categoryAdapter);

		noNetwork = (RelativeLayout) findViewById(R.id.rl_wanglibugeili_bbs);
		reload = (ImageView) findViewById(R.id.iv_wanglibugeili_cxjz_bbs);
		noNetwork.setVisibility(View.GONE);
		View bottomBar=findViewById(R.id.include);
		ImageButton ib_bbs=(ImageButton) bottomBar.findViewById(R.id.ib_bbs);
		ib_bbs.setBackgroundResource(R.drawable.ic_bottombar_bbs_focused);

		// The task replaces the empty adapter set just above.
		new GetCategoryListTask().execute();
		new MainBiz().setMainBottomView(BBSCategoryListActivity.this);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismisses any dialog left from the previous run before a retry starts a new task
				// and timer.
				if (progressDialog != null)
					DialogUtil.dissmiss(progressDialog);
				new GetCategoryListTask().execute();

			}
		});

	}

	// Shows the no-network view if nothing has been loaded after 10 seconds
	private void openTiming() {
		// Each task run schedules its own timer, so a retry starts a fresh ten-second window.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (lv.getAdapter().getCount() <= 0) {

					// The timer runs off the UI thread, so the view change is posted through the
					// handler.
					handler.sendEmptyMessage(14);
				}
			}
		}, 10000);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An empty list on return is treated the same as a load that timed out.
		if (lv.getAdapter().getCount() <= 0) {
			handler.sendEmptyMessage(14);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				// Reached only after a cache hit; the thread calls Forum.getForums and discards
				// its result.
				getData();
				break;

			case 14:

				noNetwork.setVisibility(View.VISIBLE);
				// Also closes the loading dialog, so a failed load does not leave the screen
				// blocked.
				DialogUtil.dissmiss(progressDialog);
				break;
			}
		};

		private void getData() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Forum.getForums(BBSCategoryListActivity.this, 5);

				}
			}).start();

		}
	};

	class GetCategoryListTask extends AsyncTask<Integer, Integer, List<Forum>> {

		CategoryAdapter categoryAdapter;

		@Override
		protected List<Forum> doInBackground(Integer... params) {
			List<Forum> forumList;
			String spfResult = spfBBS.getString("BABYFM_BBSCATWGOR_DATA", "");
			// Only an exactly empty stored value takes the server path; any other value, even
			// whitespace, is parsed as cached JSON.
			if (spfResult.equals("")&&(spfResult.trim().equals(""))) {
				Log.d("QND", "进BBS查询服务器.................................");
				forumList = Forum.getForums(BBSCategoryListActivity.this, 5);

			} else {
				Log.d("QND", "进BBS缓存.................................");
				ParseJson pj = new ParseJson();
				forumList = pj.getForums(spfResult);
				// Runs on the background thread, but the handler delivers the message to the
				// thread it was created on.
				handler.sendEmptyMessage(6);
			}
			return forumList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			openTiming();
			noNetwork.setVisibility(View.GONE);
			
			ForumDaoImpl dao = new ForumDaoImpl(mContext);
			List<Forum> list = dao.find();

			// The blocking dialog appears only when there are no local forums to show meanwhile.
			if (list == null || list.size() <= 0) {				
				progressDialog = ProgressDialog.show(BBSCategoryListActivity.this.mContext,"请稍等...", "获取数据中...", true);
				progressDialog.setCancelable(true);
			}
			
			// Shows the locally stored forums at once, while doInBackground runs.
			categoryAdapter = new CategoryAdapter(mContext, list,mImageLoader);
			
			lv.setAdapter(categoryAdapter);

			noNetwork.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<Forum> result) {
			super.onPostExecute(result);
			// A null or failed result leaves the local list and the dialog in place, so the timer
			// can still show the no-network panel.
			if (!isNullShowErrorMessage(result)) {
			for(int i=0;i<result.size();i++){
				Forum forum=result.get(i);
				// Drops the category with this name from the displayed list.
				if(forum.getName().equals("软件使用求助专区")){
					result.remove(i);
				}
			}
				
				categoryAdapter = new CategoryAdapter(mContext, result,mImageLoader);
				lv.setAdapter(categoryAdapter);
				noNetwork.setVisibility(View.GONE);
				DialogUtil.dissmiss(progressDialog);
			}

		}

	}
}
