/*
 * Shows the home screen: a self-advancing carousel of recommended books with dot indicators above
 * a grid of books. RecommendTask loads both lists on a background thread, from JSON cached in the
 * BABYFM_DATA preferences when present or from BookBiz otherwise, then fills the pager, dots and
 * grid on the main thread. A Timer thread and the handler share currentPosition: the timer
 * increments it and posts message 1, touches toggle isContinue, and page changes write the
 * selected page back. Destroying the activity stops playback, ends the carousel loop and cancels
 * the timer in the timer field.
 */
package com.renlavex.fm.news.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.MainBottomActivity;
import com.renlavex.fm.main.activity.biz.MainBiz;
import com.renlavex.fm.media.model.dao.StoryDBHelp;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.activity.adapter.MainAdapter;
import com.renlavex.fm.news.activity.adapter.ViewPagerAdapter;
import com.renlavex.fm.news.activity.listener.RecommendImageLoadingListener;
import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.biz.BookBiz;
import com.renlavex.fm.news.model.dao.BookDaoImpl;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.view.Slide;
import com.renlavex.fm.util.DialogUtil;
import com.renlavex.fm.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsActivity extends MainBottomActivity {

	GridView gv;
	ArrayList<View> views;
	ViewPager vp;
	// 记录轮播图前面的点点point
	ImageView[] dots;
	ImageView iv_custom;
	ImageView iv_custom2;
	DisplayImageOptions options;

	Context mContext;
	int currentIndex;
	LinearLayout linearLayout;
	ImageView ivIconLabel;
	MyReceiver myReceiver;
    Timer timer;
	/** 取得屏幕的宽度值 */
	private int mScreenWidth = 0;
	/** 是否自动轮播 */
	public boolean isContinue = false;
	/** 界面已销毁，轮播线程退出 */
	private volatile boolean isDestroy = false;
	/** 轮播的初始位置 */
	private int initPositon = 0;
	/** 取得开始的位置 */
	private int currentPosition = initPositon;

	public boolean isloadSuccessRecommend = true;
	public boolean isloadSuccessBookList = true;
	String sign = "";

	private Dialog dialog;

	private RelativeLayout noNetwork;

	private ProgressDialog progressDialog;

	private ImageView reload;

	private Dialog dialog2;
	
	 SharedPreferences spf ;

	/**
	 * Runs on the main thread, so the timer and worker threads post message numbers here instead
	 * of touching views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vp.setCurrentItem(currentPosition);
				break;
			// Cases 2 and 3 start fresh background loads; their results are not applied to the
			// views here.
			case 2: // 加载轮播图的数据

				getRecommendData();
				break;

			case 3: // 加载列表的数据
				getBookListData();

				break;
			case 4:
				// Posted by openTiming when the grid is still empty 10 seconds after a load
				// starts.
				DialogUtil.dissmiss(progressDialog);
				noNetwork.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		MobclickAgent.onError(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		MobclickAgent.updateOnlineConfig(this);
		spf = getSharedPreferences("BABYFM_DATA",MODE_PRIVATE);

		setContentView(R.layout.activity_news_main);

		mContext = this;
		Display display = this.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth(); // 获取屏幕分辨率宽度
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		noNetwork = (RelativeLayout) findViewById(R.id.rl_wanglibugeili_news);
		reload = (ImageView) findViewById(R.id.iv_wanglibugeili_cxjz_news);
		noNetwork.setVisibility(View.GONE);
		vp = (ViewPager) findViewById(R.id.viewpager);
		ivIconLabel = (ImageView) findViewById(R.id.iv_icon_label);
		gv = (GridView) findViewById(R.id.gridview);

		// An empty adapter gives the grid a count of 0 until RecommendTask supplies the real list,
		// which openTiming relies on.
		List<Book> list = new ArrayList<Book>();
		MainAdapter mainAdapter = new MainAdapter(mContext, list, mImageLoader,
				true, mScreenWidth);
		gv.setAdapter(mainAdapter);
		initData(); // 确保默认收藏夹存在
		ImageButton ib = (ImageButton) findViewById(R.id.include).findViewById(
				R.id.ib_news);
		ib.setBackgroundResource(R.drawable.ic_bottombar_main_focused);
		new MainBiz().setMainBottomView(this);

		// The task's onPreExecute also starts the 10 second no-data check.
		new RecommendTask().execute();

		Slide slide = new Slide();
		slide.slidingControl(mContext, ivIconLabel);
		ivIconLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Slide slide = new Slide();
				slide.onClickView(ivIconLabel);
			}
		});
		
		timer = new Timer();
		// Runs on the timer thread 3 seconds after creation, until the activity is destroyed. While
		// isContinue is true it advances currentPosition every 3 seconds and posts message 1, so the
		// page change itself happens on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// One loop occupies the Timer thread for the activity's whole life; setting
				// isDestroy in onDestroy ends it within one 3 second sleep.
				while (!isDestroy) {
					if (isContinue) {
						currentPosition++;
						handler.sendEmptyMessage(1);
					}
					sleep(3000);
				}
			}
		}, 3000);
		
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(progressDialog != null){
					DialogUtil.dissmiss(progressDialog);
				}
				// Hiding any earlier progress dialog first keeps a second one from stacking on
				// top.
				new RecommendTask().execute();
			}
		});
		// Starts a background load of the book list alongside the task.
		handler.sendEmptyMessage(3);
	}

	/**
	 * 定时器（非严格）
	 * */
	private void openTiming() {
		// Replaces the object held in the timer field, so onDestroy cancels this Timer rather than
		// the carousel one created in onCreate.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// A count still at 0 means no book list arrived in time, so message 4 swaps the
				// dialog for the no-network panel.
				if (gv.getAdapter().getCount() <= 0) {
					
					handler.sendEmptyMessage(4);
				}
			}
		}, 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Slide slide = new Slide();
		slide.onResumeView(mContext, ivIconLabel);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	/**
	 * Makes sure a favorite folder named 我喜欢 exists, inserting one only when a title lookup
	 * returns no rows.
	 */
	private void initData() {
		FavoriteDaoImpl favoriteDao = new FavoriteDaoImpl(mContext);
		List<Favorite> likedFolders = favoriteDao.getListByFavoriteTitle("我喜欢");
		if(likedFolders.size()<=0){
			Favorite favorite = new Favorite();
			favorite.setName("我喜欢");
			favoriteDao.insert(favorite);
		}
	}
	

	/**
	 * 初始化Viewpager页面
	 */
	private void initViewPager(List<Book> result) {
		views = new ArrayList<View>();
		views.clear();
		// Keeps a 614:300 aspect ratio from the screen width; for a 1080 pixel screen the height
		// is 1080 / 614 * 300 = 527.69, truncated to 527.
		vp.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 614f * 300)));
		ImageView iv;
		for (Book book : result) {
			Logger.d("initViewPager book:" + book);
			iv = new ImageView(mContext);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 614f * 300)));
			iv.invalidate();
			iv.setPadding(5, 5, 5, 5);
			mImageLoader.displayImage(book.getPicPathRecommend(), iv, new RecommendImageLoadingListener(mScreenWidth));
			views.add(iv);
		}
		boolean isVp = true;
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(mContext, views,
				result);
		// When the pager has no adapter yet, getAdapter() returns null and the call throws; the
		// catch leaves isVp true, so the first load sets the adapter and later loads keep the
		// existing one.
		try {
			if (vp.getAdapter().getCount() > 0) {
				isVp = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (isVp) {
			vp.setAdapter(vpAdapter);
		}
		vp.setVisibility(View.VISIBLE);
		// Restores the carousel to the position the timer had reached.
		vp.setCurrentItem(currentPosition);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
		vp.setOnTouchListener(new MyTouchListener());
	}

	/**
	 * 初始化point
	 */
	private void initDots(List<Book> result) {
		ImageView ivCursor;
		linearLayout.removeAllViews();
		// The array is sized by result while the loop runs over views; both have one entry per
		// book because initViewPager built views from the same list.
		dots = new ImageView[result.size()];
		for (int i = 0; i < views.size(); i++) {
			ivCursor = new ImageView(mContext);
			ivCursor.setImageResource(R.drawable.ic_main_cursor_unselete);
			ivCursor.setPadding(7, 15, 7, 0);
			linearLayout.addView(ivCursor);
			dots[i] = ivCursor;
		}

		currentIndex = 0;
		// Needs at least one book; onPostExecute calls this only after checking that the list is
		// not empty.
		dots[currentIndex].setImageResource(R.drawable.ic_main_cursor_selete);
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {

		// Ignores out-of-range indexes and reselection of the current dot, so the old dot is
		// switched off only when a different one is switched on.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots[position].setImageResource(R.drawable.ic_main_cursor_selete);
		dots[currentIndex].setImageResource(R.drawable.ic_main_cursor_unselete);
		currentIndex = position;
	}

	// 当ViewPager中页面的状态发生改变时调用
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int pos) {
			// The modulo maps any page number onto a dot; with 5 views page 7 selects dot 2.
			setCurrentDot(pos % views.size());
			// Writing the position back means the next timer tick advances from the page the user
			// swiped to.
			currentPosition = pos;// 使当前轮播的位置保持正确
		}
	}

	// 收到广播后重新加载数据
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			// Both extras trigger the same full reload through RecommendTask.
			if (name.equals("书架")) {
				Log.d("QND", "广播：" + name);
				new RecommendTask().execute();
			} else if (name.equals("推荐")) {
				Log.d("QND", "广播：" + name);
				new RecommendTask().execute();
			}
		}
	}

	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步刷新轮播图数据
	 * */
	private void getRecommendData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("QND", "NewActoid中的每次都调");
				new BookBiz().getRecommendList(mContext);
			}
		}).start();
	}

	/**
	 * 书架异步刷新数据
	 * */
	private void getBookListData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("QND", "NewActoid中的每次都调");
				new BookBiz().getBookList(mContext);

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pausePlay();
		isContinue = false;
		isDestroy = true;
		timer.cancel();
	}

	private void pausePlay() {
		// Besides stopping MyService, every row in the play-story table is deleted, so no queued
		// stories survive the activity.
		mContext.stopService(new Intent(mContext, MyService.class));
		PlayStoryDaoImpl playStoryDaoImpl = new PlayStoryDaoImpl(new StoryDBHelp(mContext));
		playStoryDaoImpl.deleteAll();
	}

	class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Pauses the carousel while a finger is down or moving and resumes it on release;
				// returning false leaves the swipe to the ViewPager.
				isContinue = false;
				break;
			case MotionEvent.ACTION_UP:
				isContinue = true;
				break;

			default:

				break;
			}
			return false;
		}
	}

	public class RecommendTask extends AsyncTask<Object, Integer, Object[]> {

		private MainAdapter mainAdapter;

		/**
		 * Runs on the main thread before doInBackground.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			openTiming();
			noNetwork.setVisibility(View.GONE);
			//如果数据库里面有东西就不显示弹出框了
			BookDaoImpl bookDaoImpl = new BookDaoImpl(mContext);
			List<Book> storedBooks = bookDaoImpl.find();
			// The blocking dialog appears only when no books are stored; it can be cancelled with
			// back but not by tapping outside.
			if(storedBooks == null || storedBooks.size() <= 0){
				progressDialog = ProgressDialog.show(mContext, "请稍等...", "获取数据中...", true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
			}
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object[] result) {
			// Checks the array, then the recommend list, then the book list, returning early when
			// isNullShowErrorMessage reports true for any of them.
			if(isNullShowErrorMessage(result)){
				return;	
			}
			if(isNullShowErrorMessage(result[1])){
				return;	
			}
			if(isNullShowErrorMessage(result[0])){
				return;	
			}
				List<Book> list = (List<Book>) result[0];
				BookDaoImpl bookDaoImpl = new BookDaoImpl(mContext);
				// Stored books are deleted once both lists are present, before the new lists are
				// shown.
				bookDaoImpl.deleteAll();
				if (((List<Book>) result[1]).size() > 0
						&& ((List<Book>) result[1]).get(0).getBookList().size() > 0) {

					// The carousel uses only the book list of the first recommend entry, and only
					// when that list has books.
					List<Book> recommendList = ((List<Book>) result[1]).get(0)
							.getBookList();
					Log.d("QND","加载轮播图的size:"+recommendList.size());
					initViewPager(recommendList);
					initDots(recommendList);
				}
				mainAdapter = new MainAdapter(mContext, list, mImageLoader,
						true, mScreenWidth);
				gv.setAdapter(mainAdapter);
				noNetwork.setVisibility(View.GONE);
				DialogUtil.dissmiss(progressDialog);
			// Enabling the carousel last means the timer only advances pages after the pager has
			// an adapter.
			isContinue = true;
		}

		@Override
		protected Object[] doInBackground(Object... params) {
			
			Log.d("VIEW", "RecommendList----------------------------------------------------");
			List<Book> mRecommendList = null;
			String spfResult = spf.getString("BABYFM_RECOMMEND_DATA", "");
			// Only a completely empty string counts as no cache; any other value, whitespace
			// included, is parsed as cached data.
			if(spfResult.equals("") && spfResult.trim().equals("")){
				Log.d("QND", "推荐书架进数据异步了---------------服务器------------------------");
				BookBiz bookBiz = new BookBiz();
				mRecommendList = bookBiz.getRecommendList(mContext);
			}else{
				Log.d("QND", "推荐进数据异步了---------------缓存------------------------");
				mRecommendList = BookBiz.getBookListByDTOList(spfResult);
				// With cached data shown, message 2 also starts a background server load of the
				// recommend list.
				handler.sendEmptyMessage(2);
			}
			List<Book> mbookList = null;
			String spfBookList = spf.getString("BABYFM_BOOKSHEIF_DATA", "");
			if(spfBookList.equals("") && spfBookList.trim().equals("")){
				Log.d("QND", "书架进数据异步了---------------服务器------------------------");
				BookBiz bookBiz = new BookBiz();
				mbookList = bookBiz.getBookList(mContext);
			}else{

				Log.d("QND", "书架进数据异步了---------------缓存------------------------");
				mbookList = BookBiz.getBookListByDTOList(spfBookList);
				handler.sendEmptyMessage(3);
			
			}
			
			// Index 0 holds the grid's book list and index 1 the recommend list, matching how
			// onPostExecute reads them.
			return new Object[] { mbookList,mRecommendList };
		
			
		}
	}
}
