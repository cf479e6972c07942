/*
 * Shows the books of one age group in a grid, with one button per group for switching. onCreate
 * stamps the load time in preferences, installs an empty adapter and starts BookListTask. The task
 * arms a 10 second timer, opens a progress dialog, and reads the group list from the
 * BABYFM_AGE_DATA cache or from the server. onPostExecute builds the group buttons and shows the
 * group whose index is saved under DEFAULT_VALUE, a value that each button click overwrites. The
 * timer and the background refresh report back through the handler as messages 11 and 12.
 */
package com.renlavex.fm.news.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.MainBottomActivity;
import com.renlavex.fm.main.activity.biz.MainBiz;
import com.renlavex.fm.news.activity.adapter.MainAdapter;
import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.biz.BookBiz;
import com.renlavex.fm.news.model.dao.BookDaoImpl;
import com.renlavex.fm.news.view.Slide;
import com.renlavex.fm.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AllActivity extends MainBottomActivity {

	GridView gv;
	ProgressDialog progressDialog;
	SharedPreferences spf;
	private RelativeLayout noNetwork;

	private ImageView reload;
	private int mScreenWidth;

	Timer timer;

	private Dialog dialog;
	Map<String, String> map = new HashMap<String, String>();


	private ImageView ivIconLabel;
	private ImageView iv_custom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_all);
		mContext = this;

		// This preferences file holds the load stamp, the cached group list under BABYFM_AGE_DATA
		// and the chosen group index under DEFAULT_VALUE.
		spf = getSharedPreferences("BABYFM_DATA", Context.MODE_PRIVATE);

		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyyMMddhhmmss");
		String date = sDateFormat.format(new Date());

		// The load timestamp is kept both in the sign field and in preferences under
		// AllActivitySign.
		sign = date;

		SharedPreferences.Editor ed = spf.edit();
		ed.putString("AllActivitySign", date);
		ed.commit();

		// 取得窗口属性
		Display display = getWindowManager().getDefaultDisplay();
		// The width is handed to every MainAdapter built in this class.
		mScreenWidth = display.getWidth();

		noNetwork = (RelativeLayout) findViewById(R.id.rl_wanglibugeili_all);
		reload = (ImageView) findViewById(R.id.iv_wanglibugeili_cxjz_all);

		ivIconLabel = (ImageView) findViewById(R.id.iv_icon_label_all);
		noNetwork.setVisibility(View.GONE);
		gv = (GridView) findViewById(R.id.gridview);

		// The grid gets an empty adapter at once because the timer task calls
		// gv.getAdapter().getCount(), and that call needs an adapter to exist.
		List<Book> ageBookList = new ArrayList<Book>();
		gv.setAdapter(new MainAdapter(mContext, ageBookList, mImageLoader,
				false, mScreenWidth));

		View inclue = findViewById(R.id.include);
		ImageButton all = (ImageButton) inclue.findViewById(R.id.ib_all);
		// Marks the "all" tab of the bottom bar as the current one.
		all.setBackgroundResource(R.drawable.ic_bottombar_all_focused);
		
		new BookListTask().execute();
		MainBiz mainBiz=new MainBiz();
		mainBiz.setMainBottomView(this);

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes the previous dialog, if any, because the new task opens its own.
				if (progressDialog != null) {
					DialogUtil.dissmiss(progressDialog);
				}
				
				new BookListTask().execute();

			}
		});
		new Slide().slidingControl(mContext, ivIconLabel);
		ivIconLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Slide().onClickView(ivIconLabel);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		new Slide().onResumeView(mContext, ivIconLabel);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is set by the time this runs: execute in onCreate calls onPreExecute, and so
		// openTiming, synchronously on the UI thread.
		timer.cancel();
	}

	/**
	 * Starts a new Timer on every load in place of the last load's, and onDestroy cancels the last
	 * one. After 10 seconds, if the grid is still empty, message 11 shows the no-network view and
	 * closes the dialog.
	 */
	private void openTiming() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's thread, so it only reads the adapter count and leaves
				// the view changes to the handler.
				if (gv.getAdapter().getCount() <= 0) {
					handler.sendEmptyMessage(11);
				}
			}
		}, 10000);
	}

	/**
	 * Loads the age-group list off the UI thread and shows it. Each Book in the result is one age
	 * group whose getBookList holds that group's books.
	 */
	private class BookListTask extends
			AsyncTask<Object, Integer, List<Book>> {

		/**
		 * The row of group buttons, filled by addBootypeTextView and read when highlighting the
		 * selection.
		 */
		LinearLayout layout;
		private MainAdapter mainAdapter;
		Button tv;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The timer starts first, so the 10 seconds count from the start of each load,
			// including reloads.
			openTiming();

			noNetwork.setVisibility(View.GONE);

			progressDialog = ProgressDialog.show(mContext, "请稍等...", "获取数据中...",
					true);
			progressDialog.setCanceledOnTouchOutside(false);
			// The back key can cancel the dialog, but a touch outside it cannot.
			progressDialog.setCancelable(true);

		}

		@Override
		protected List<Book> doInBackground(Object... params) {
			Log.d("QND", "进异步线程.................................");
			List<Book> mAgebookList;
			String spfResult = spf.getString("BABYFM_AGE_DATA", "");
			// Since "".trim() is "", only an exactly empty cache goes to the server; any other
			// stored text, even spaces, is parsed as cached data.
			if (spfResult.equals("") && spfResult.trim().equals("")) {
				Log.d("QND", "去查询.................................");
				mAgebookList = new BookBiz().getAgeBookList(AllActivity.this);
			} else {
				Log.d("QND", "进缓存.................................");
				mAgebookList = BookBiz.getBookListByDTOList(spfResult);
				// Message 12 makes the handler start getData, a server fetch on another thread,
				// while the cached groups are shown.
				handler.sendEmptyMessage(12);
			}
			return mAgebookList;
		}

		/**
		 * 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
		 * 
		 * @param result
		 *            是 doInBackground(Params...) 的返回值
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(List<Book> result) {

			// On a null or empty result the dialog is left open. On a first load the grid is still
			// empty, so the timer's message 11 later closes the dialog and shows the no-network
			// view.
			if (isNullShowErrorMessage(result) || result.size() <= 0) {
				return;
			}

			new BookDaoImpl(mContext);

			// The buttons must exist before the selection code below, which reads and highlights
			// layout's children.
			addBootypeTextView(result);

			if (result != null && !result.equals("") && result.size() > 0) {
				
				final String attribute = spf.getString("DEFAULT_VALUE", "");
				// With no saved choice or the value "9", the last group is shown. Buttons are
				// added from the last index down, so that group is child 0; with 4 groups, child 0
				// is group 3.
				if (attribute.equals("")||attribute.trim().equals("")||attribute==null||attribute.equals("9")) {
					
					List<Book> ageBookList = result.get(result.size() - 1).getBookList();
					gv.setAdapter(new MainAdapter(mContext, ageBookList,
							mImageLoader, false, mScreenWidth));
					noNetwork.setVisibility(View.GONE);

					// layout is already the button row here, set by addBootypeTextView at the
					// start of this method.
					int childCount = layout.getChildCount();
					Button textview = (Button) layout.getChildAt(0);

					// Every button is reset to the unselected look with a 10 px top margin, then
					// the chosen one gets the selected look and 18 px.
					for (int j = 0; j < childCount; j++) {
						Button tv = (Button) layout.getChildAt(j);
						tv.setBackgroundResource(R.drawable.qnd_not_selected);
						setButtonPosition(tv, 10);

					}
					textview.setBackgroundResource(R.drawable.qnd_selected);
					setButtonPosition(textview, 18);

				}else {
					try {
						// A saved value that is not a number, or that is out of range for result,
						// throws here and lands in the outer catch, which shows an empty grid.
						Integer index =Integer.parseInt(attribute);
						List<Book> ageBookList = result.get(index).getBookList();
						gv.setAdapter(new MainAdapter(mContext, ageBookList,
								mImageLoader, false, mScreenWidth));
						noNetwork.setVisibility(View.GONE);
						
						int childCount = layout.getChildCount();
						layout = (LinearLayout) findViewById(R.id.rl_booktype);
						// Indexes map to children in reverse. With 4 groups and saved index 1, the
						// button is child 4 - 1 - 1 = 2.
						int childPosition=result.size() - 1 -index;
						Log.d("CESHI", "首选项：下标:"+attribute+"-----id:"+childPosition);
						Button textview;
						try {
							textview = (Button) layout.getChildAt(childPosition);
						} catch (Exception e) {
							e.printStackTrace();
							textview = (Button) layout.getChildAt(0);
						}
						
						for (int j = 0; j < childCount; j++) {
							Button tv = (Button) layout.getChildAt(j);
							tv.setBackgroundResource(R.drawable.qnd_not_selected);
							setButtonPosition(tv, 10);
						}
						textview.setBackgroundResource(R.drawable.qnd_selected);
						setButtonPosition(textview, 18);
					} catch (Exception e) {
						e.printStackTrace();
						List<Book> ageBookList=new ArrayList<Book>();
						gv.setAdapter(new MainAdapter(mContext, ageBookList,
								mImageLoader, false, mScreenWidth));
						Log.d("CESHI", "报错了：下标:");
					}
					
				}

				// Reached after either branch, including the caught failure, so the dialog closes
				// whenever a non-empty result arrives.
				DialogUtil.dissmiss(progressDialog);
			}
		}

		/**
		 * Adds one Button per group, from the last index down to 0. Each button's listener shows
		 * its own group and saves that group's index.
		 */
		private void addBootypeTextView(List<Book> result) {
			if (result != null && !result.equals("") && result.size() > 0) {
				layout = (LinearLayout) findViewById(R.id.rl_booktype);
				// A reload builds the buttons again in place of the earlier ones.
				layout.removeAllViews();
				for (int i = result.size() - 1; i >= 0; i--) {
					// index and book are copied into finals so that each listener keeps its own
					// group rather than the loop's last value.
					final int index = i;
					final Book book = result.get(i);
					Log.d("CESHI", "年段："+book.getTitle()+"下标:"+index);
					tv = new Button(mContext);
					setButtonPosition(tv, 10);
					tv.setTextSize(14);
					tv.setText(book.getTitle());
					tv.setBackgroundResource(R.drawable.qnd_not_selected);
					layout.addView(tv);

					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reports the click to Umeng with the label map holds for this group's
							// title.
							MobclickAgent.onEvent(mContext, "Click_AllAge",
									map.get(book.getTitle()));
							setViewByForeach();

							SharedPreferences.Editor ed = spf.edit();
							// Saves the index as text so the next load opens on this group.
							ed.putString("DEFAULT_VALUE", index+"");
							ed.commit();
							
							Log.d("CESHI", "年段："+book.getTitle()+"点的下标:"+index);
							Button textView = (Button) v;
							textView.setBackgroundResource(R.drawable.qnd_selected);
							setButtonPosition(textView, 18);
							// Reads from the result list captured when the buttons were built, not
							// from a fresh load.
							List<Book> ageBookList = result.get(index)
									.getBookList();

							gv.setAdapter(new MainAdapter(mContext, ageBookList,
									mImageLoader, false, mScreenWidth));
							noNetwork.setVisibility(View.GONE);

						}

						void setViewByForeach() {
							int childCount = layout.getChildCount();
							for (int j = 0; j < childCount; j++) {
								Button tv = (Button) layout.getChildAt(j);
								tv.setBackgroundResource(R.drawable.qnd_not_selected);
								setButtonPosition(tv, 10);
							}
						}
					});
				}
			}
		}

		/**
		 * 把充满线性布局中的按钮边距设置为三个边
		 * 
		 * @param textview
		 * @param distance
		 *            设置上边距（单位为px）
		 */
		@SuppressWarnings("deprecation")
		private void setButtonPosition(Button textview, int distance) {

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.leftMargin = 15;
			lp.topMargin = distance;
			textview.setLayoutParams(lp);

		}
	}

	/**
	 * Calls BookBiz.getAgeBookList on a plain new thread, apart from the AsyncTask. It runs when
	 * cached data is on screen, and the list returned is not kept by this method.
	 */
	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				Log.d("QND", "开线程去查询.................................");
				new BookBiz().getAgeBookList(AllActivity.this);
			}
		}).start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there. Message 11 comes
	 * from the timer and message 12 from doInBackground.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				noNetwork.setVisibility(View.VISIBLE);
				DialogUtil.dissmiss(progressDialog);
				break;
			case 12:
				getData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set to the load timestamp in onCreate.
	 */
	String sign = "";


}
