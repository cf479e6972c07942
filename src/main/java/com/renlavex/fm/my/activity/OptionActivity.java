/*
 * Settings screen that shows the user's account, app version and cache size alongside the stored
 * playback options. From it the user can log out, open help and social pages, clear the cache, and
 * choose a sleep timer, a play mode or the Wi-Fi-only switch. The timer and mode settings are kept
 * in the PLAY_SHEZHI preferences as positions in the two lists built by initData, so each stored
 * int and its list must stay in step. onCreate binds the music service, and once the bind
 * completes the binder is used to set the timer and to pause playback. Timer and mode choices are
 * made in a popup from showWindow, whose item handler picks the setting to write by the view that
 * opened it.
 */
package com.renlavex.fm.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.etc.MyAppInfo;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.my.activity.adapter.GroupAdapter;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.recommend.activity.RecommendActivity;
import com.renlavex.fm.util.AttributeUtil;
import com.renlavex.fm.util.DPIUtil;
import com.renlavex.fm.util.DataCleanManager;
import com.renlavex.fm.util.DialogUtil;
import com.renlavex.fm.util.GetFileSizeUtil;
import com.renlavex.fm.util.SharePreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for every tappable view and routes each click in onClick
 * by comparing the clicked view with the fields bound in onCreate.
 */
public class OptionActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnLogout;
	TextView tvUserInfo;
	ImageView ivAvatar;
	TextView tvTuijian;
	TextView tvWeibo;
	TextView tvWechat;
	TextView tvFaq;
	TextView tvVersion;
	TextView timingPlay;
	TextView playModel;
	TextView timingText;
	TextView modelText;
	TextView clearCache;
	/**
	 * Holds the playback settings: PLAY_SHEZHI_MODEL and PLAY_SHEZHI_TIMING store positions in
	 * modelGroups and timingGroups, and PLAY_SHEZHT_WIFI stores the Wi-Fi-only flag.
	 */
	private SharedPreferences spfPlay;
	TextView clearCacheSize;
	ImageView ivWifi;
	TextView onlineService;
	private Context mContext;
	/**
	 * Shown while the cache is cleared and dismissed by message 1 in handler about one second
	 * later.
	 */
	ProgressDialog progressDialog;
	/**
	 * Item order matters: a position is both the stored PLAY_SHEZHI_TIMING value and the case in
	 * showWindow that picks the timer length.
	 */
	private List<String> timingGroups;
	private List<String> modelGroups;
	/**
	 * Replaced with a new PopupWindow on every showWindow call, while view and lv_group are
	 * inflated only on the first call and reused after that.
	 */
	private PopupWindow popupWindow;
	private ListView lv_group;
	private View view;
	/**
	 * Filled in by myServiceConnection once the bind completes; used for the sleep timer and for
	 * pausing playback.
	 */
	private com.renlavex.fm.media.service.MyService.MyBinder myBinder;
	// 播放服务的action, limited to this app's package (Android 5+ binds only explicit service intents)
	Intent intent = new Intent("com.renlavex.fm.media.activity.MUSIC_SERVICE")
			.setPackage("com.renlavex.babystory.ui");
	private ServiceConnection conn;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_option);

		mContext = this;

		btnLogout = (Button) findViewById(R.id.btn_logout);
		tvUserInfo = (TextView) findViewById(R.id.tv_userinfo);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvTuijian = (TextView) findViewById(R.id.tv_tuijian);
		tvWeibo = (TextView) findViewById(R.id.tv_weibo);
		tvWechat = (TextView) findViewById(R.id.tv_wechat);
		tvFaq = (TextView) findViewById(R.id.tv_faq);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		timingPlay = (TextView) findViewById(R.id.tv_timing_play);
		playModel = (TextView) findViewById(R.id.tv_play_model);
		timingText = (TextView) findViewById(R.id.tv_timing_text);
		modelText = (TextView) findViewById(R.id.tv_model_text);
		clearCache = (TextView) findViewById(R.id.tv_clear_cache);
		spfPlay = getSharedPreferences("PLAY_SHEZHI", MODE_PRIVATE);
		clearCacheSize = (TextView) findViewById(R.id.tv_clear_cache_size);
		ivWifi = (ImageView) findViewById(R.id.iv_wifi);
		onlineService = (TextView) findViewById(R.id.tv_online_service);

		// initData reads spfPlay, so that preference must be opened before this call.
		initData();

		btnLogout.setOnClickListener(this);
		tvUserInfo.setOnClickListener(this);
		tvTuijian.setOnClickListener(this);
		tvWeibo.setOnClickListener(this);
		tvWechat.setOnClickListener(this);
		tvFaq.setOnClickListener(this);
		tvVersion.setOnClickListener(this);
		timingPlay.setOnClickListener(this);
		playModel.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		ivWifi.setOnClickListener(this);
		onlineService.setOnClickListener(this);

		// When nobody is logged in, a default avatar is shown and the logout button is removed
		// from the layout, so the logout branch of onClick is reached only with a user logged in.
		User user = new User(mContext);
		if (UserBiz.isLogin(mContext)) {
			tvUserInfo.setText(user.getUsername());
			mImageLoader.displayImage(user.getIcon(), ivAvatar);
		} else {
			ivAvatar.setImageResource(R.drawable.ic_avatar);
			btnLogout.setVisibility(View.GONE);
		}

		//设置软件版本信息
		tvVersion.setText("版本" + " V" + new MyAppInfo(mContext).getVersionName());
		Log.d("coder", "版本v:" + new MyAppInfo(mContext).getVersionName());
		// BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
		// through the connection callback, not during this call.
		conn = new myServiceConnection();
		bindService(intent, conn, BIND_AUTO_CREATE);

		// Also refreshed in onResume, so the label tracks files added under the cache directory
		// while another screen was in front.
		showMemorySize();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showMemorySize();
	}

	/**
	 * 读取播放设置配置文件初始化数据
	 */
	private void initData() {

		// 定时时间选择数据
		timingGroups = new ArrayList<String>();
		timingGroups.add("取消定时");
		timingGroups.add("5分钟");
		timingGroups.add("10分钟");
		timingGroups.add("15分钟");
		timingGroups.add("30分钟");
		timingGroups.add("45分钟");
		timingGroups.add("60分钟");

		// 播放模式选择数据
		modelGroups = new ArrayList<String>();
		modelGroups.add("顺序循环");
		modelGroups.add("单曲循环");
		modelGroups.add("随机循环");
		//读取配置文件
		int spfModel = spfPlay.getInt("PLAY_SHEZHI_MODEL", 0);
		// The stored int is used directly as a list index: the default 0 shows the first mode, and
		// any value outside 0..2 would make get throw.
		modelText.setText(modelGroups.get(spfModel));
		// 读取配置文件当前设置的定时时间
		int spfTiming = spfPlay.getInt("PLAY_SHEZHI_TIMING", 0);
		// Same rule for the timer: 0 is the cancel entry and valid values run from 0 to 6.
		timingText.setText(timingGroups.get(spfTiming));
		// 读取配置文件当前是否启用仅WIFI连接选项
		boolean spfWifi = spfPlay.getBoolean("PLAY_SHEZHT_WIFI", false);
		if (spfWifi) {
			ivWifi.setImageResource(R.drawable.on_btn);
		} else {
			ivWifi.setImageResource(R.drawable.off_btn);
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate and must receive the same conn instance
		// passed there.
		unbindService(conn);
		super.onDestroy();
	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch the
	 * dialog and show toasts that the worker thread in the cache branch cannot.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtil.dissmiss(progressDialog);
				Toast.makeText(mContext, "清除成功", 2000).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		if (v == btnLogout) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("确定要退出吗");
			builder.setIcon(android.R.drawable.ic_dialog_info);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Logout removes EMAIL from "USER" (no EMAIL means no account, as the
							// profile and message screens read it) and overwrites the other stored
							// user fields with an empty string, then stores a new empty User and
							// closes this screen.
							SharedPreferences setting = mContext.getSharedPreferences(
									"USER", 0);
							SharedPreferences.Editor se = setting.edit();
							User user = new User();
							se.putString("STRING_USERNAME", "");
							se.remove("EMAIL");
							se.putString("PASSWORD", "");
							se.putString("AVATAR_URL", "");
							se.putString("SEX", "");
							se.putString("STR_UID", "");
							se.putString("MOBILE", "");
							se.putString("HOME", "");
							se.putString("STR_CHANNEL", "");
							se.putString("STR_GROUPID", "");
							se.commit();
							new SharePreferencesUtil<User>().set(mContext, user);
							Toast.makeText(mContext, "用户已注销", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else if (v == tvUserInfo) {
			// Logged-out users are sent to the login screen, logged-in users to their profile
			// screen.
			if (!UserBiz.isLogin(mContext)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				startActivity(new Intent(mContext, InfoUserActivity.class));
			}
		} else if (v == tvTuijian) {
			startActivity(new Intent(mContext, RecommendActivity.class));
		} else if (v == tvWeibo) {
			startActivity(new Intent(mContext, WebViewActivity.class).putExtra(
					"url", "http://social.example/exampleaccount"));
		} else if (v == tvWechat) {
			// An implicit ACTION_VIEW intent, so the system chooses an app able to open the link.
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://wechat.example/r/exampleid")));
		} else if (v == tvFaq) {
			startActivity(new Intent(mContext, WebViewActivity.class).putExtra(
					"url", "http://api.app.example/faq.php?controller=faq&action=faqAndroid"));
		} else if (v == timingPlay) {
			//如果点击了定时播放
			//通过弹出窗口提示选择框
			showWindow(v, timingGroups);
		} else if (v == playModel) {
			//如果点击了播放模式
			//通过弹出窗口提示选择
			showWindow(v, modelGroups);
		} else if (v == clearCache) {
			// The folder delete runs on the main thread right after the dialog is shown; the
			// worker thread below only waits one second and then posts message 1, which dismisses
			// the dialog and shows the success toast.
			progressDialog = ProgressDialog.show(mContext, "请稍等...", "清除缓存中...", true);
			int deletedFiles = DataCleanManager.clearCacheFolder(mContext.getCacheDir(),
					System.currentTimeMillis());
			// The WebView databases are stored as app databases rather than under the cache
			// directory, so they are deleted by name here.
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
			Log.d("VIEW", "清除缓存返回的值" + deletedFiles);
			// Recomputed at once so the size label reflects the deletion before the dialog closes.
			showMemorySize();
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				};
			}.start();

		} else if (v == ivWifi) {
			//仅咋wifi连接选项中间按钮的监听事件
			//记录当前状态，然后自动将图片切换，达到切换的效果
			boolean spfWifi = spfPlay.getBoolean("PLAY_SHEZHT_WIFI", false);
			if (spfWifi) {
				ivWifi.setImageResource(R.drawable.off_btn);
				SharedPreferences.Editor ed = spfPlay.edit();
				ed.putBoolean("PLAY_SHEZHT_WIFI", false);
				ed.commit();
				Toast.makeText(mContext, "仅限WIFI连接关闭", 2000).show();
			} else {
				ivWifi.setImageResource(R.drawable.on_btn);
				SharedPreferences.Editor ed = spfPlay.edit();
				ed.putBoolean("PLAY_SHEZHT_WIFI", true);
				ed.commit();
				Toast.makeText(mContext, "仅限WIFI连接开启", 2000).show();
				//当开启了当前选项，如果检测到没连接上wifi，则将正在播放的音乐暂停
				if (!AttributeUtil.checkNetworkConnection(mContext)) {
					//如果当前正在播放的数据没有下载成功，则直接暂停播放，否则不用
					try {
						//从缓存的数组中取出正在播放的ID值
						String storyName = PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent];
						Log.d("coder", "正在播放的ID：" + storyName);
						//判断当前的ID有没有下载成功，如果下载成功则返回一个true，否则返回一个false
						if (AttributeUtil.isAlreadyDownload(mContext,
								storyName)) {
							// Returning here skips the pause, so a story that is already
							// downloaded keeps playing.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					myBinder.pause();
				}
			}
		} else if (v == onlineService) {
			// A new dialog is built on each tap, and the OK listener closes whichever one the
			// dialog field holds at that moment.
			dialog = new Dialog(mContext, R.style.customDialog);
			dialog.setContentView(R.layout.mydialog_service);
			Button btOk = (Button) dialog
					.findViewById(R.id.bt_dialog_ok);
			TextView tvContent = (TextView) dialog
					.findViewById(R.id.tv_dialog_service_text);
			String content = "官方QQ：10000001，10000002 \n在线时间：工作日8:30-17:30\n官方微信：example_service\n微博：示例账号\n邮箱：service@example.com\n电话：4000000000\n";
			tvContent.setText(content);
			btOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	/**
	 * 用来获取app本地缓存的大小
	 */
	private void showMemorySize() {
		// The label is left empty when the size is 0 and otherwise shows the size formatted by
		// GetFileSizeUtil; if the size lookup throws, the error is printed and the label keeps its
		// old text.
		File file = mContext.getCacheDir();
		GetFileSizeUtil getFileSizeUtil = GetFileSizeUtil.getInstance();
		String bytes = "";
		try {
			long size = getFileSizeUtil.getFileSize(file);
			System.out.println("size :" + size);
			if (size > 0) {
				bytes = getFileSizeUtil.FormetFileSize(size);
				System.out.println("bytes :" + bytes);
			}
			clearCacheSize.setText(bytes);
			Log.d("VIEW", "查询缓存大小" + bytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击播放模式或者设置定时时，弹出的选择框
	 * 
	 * @param parent
	 * @param group
	 */
	private void showWindow(final View parent, final List<String> group) {
		Log.d("coder", "数据：" + group.size());
		// Row height in dp depends on list length: 7 items (timing) use 29, 3 items (modes) use
		// 31, and any other count uses 35. The popup height is the count times that height in px,
		// e.g. 3 × 31 dp = 93 dp for the mode list.
		int h = 35;
		if (group.size() == 7) {
			h = 29;
		} else if (group.size() == 3) {
			h = 31;
		}

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
		}

		// The width is a third of the screen, e.g. 360 px on a display 1080 px wide.
		popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay()
				.getWidth() / 3, group.size()
				* DPIUtil.dip2px(mContext, h));

		GroupAdapter groupAdapter = new GroupAdapter(OptionActivity.this,
				group);
		lv_group.setAdapter(groupAdapter);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset from the anchor is screen width minus popup width minus 40 dp; on a 1080 px
		// screen where 40 dp is 120 px this gives 1080 − 360 − 120 = 600 px.
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth() - DPIUtil.dip2px(mContext, 40f);
		// 显示在点击控件的下方
		popupWindow.showAsDropDown(parent, xPos, 0);

		// The listener is replaced on every call, and its captured parent decides which setting is
		// written; position indexes the same group list the adapter shows.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				//如果是定时使用
				if (parent == timingPlay) {
					//设置当前选中的文本标题
					timingText.setText(group.get(position));
					//设置配置文件记录当前选中的时间中内容
					SharedPreferences.Editor ed = spfPlay.edit();
					ed.putInt("PLAY_SHEZHI_TIMING", position);
					ed.commit();
					//根据选中的位置，启动定时停止的服务
					if (position == 0) {
						myBinder.setTimer(0);
					} else if (position == 1) {
						myBinder.setTimer(1000 * 60 * 5);
					} else if (position == 2) {
						myBinder.setTimer(1000 * 60 * 10);
					} else if (position == 3) {
						myBinder.setTimer(1000 * 60 * 15);
					} else if (position == 4) {
						myBinder.setTimer(1000 * 60 * 30);
					} else if (position == 5) {
						myBinder.setTimer(1000 * 60 * 45);
					} else if (position == 6) {
						myBinder.setTimer(1000 * 60 * 60);
					}

				} else if (parent == playModel) {
					//如果是播放模式使用
					Log.d("VIEW", "点击了播放模式");
					//设置当前选项的具体文本内容
					modelText.setText(group.get(position));
					//记录到配置文件
					SharedPreferences.Editor ed = spfPlay.edit();
					ed.putInt("PLAY_SHEZHI_MODEL", position);
					ed.commit();
				}
				// The popup closes after any choice, including a mode choice that only updates the
				// label and preferences without calling the service.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 设置和播放服务连接
	 */
	class myServiceConnection implements ServiceConnection {

		/**
		 * 获取连接成功的binder值
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only for a service in the same process whose onBind returns a
			// MyService.MyBinder.
			myBinder = (MyService.MyBinder) service;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
