/*
 * Plays a list of stories whose paths or URLs, pictures, titles, albums, durations and ids arrive
 * as parallel arrays in the Intent extras, or are rebuilt from the stored play-list table when the
 * intent says media is already playing. Actual playback is done by MyService: playMusic starts it
 * with a command code, and the seek bar and the phone-call listener act on its player directly.
 * The static arrays and mCurrent hold the list and the current index for all methods, and the
 * static playHistory reads them too. Next and previous track follow a loop mode stored in the
 * PLAY_SHEZHI preferences, and a sleep timer posts GET_TIMER to myHandler to pause and close the
 * screen. onCreate must build the popup before setView, because setView takes the loop and timer
 * buttons from the popup's view.
 */
package com.renlavex.fm.media.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.AsyncLoacalImageLoader;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.DateUtil;
import com.renlavex.fm.bbs.hunluan.RenlavexSettings;
import com.renlavex.fm.bbs.hunluan.PublicMethod;
import com.renlavex.fm.bbs.hunluan.Story;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.media.model.dao.StoryDaoImpl;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.media.util.AppConstant;
import com.renlavex.fm.my.activity.biz.task.DownloadTaskOld;
import com.renlavex.fm.news.activity.listener.ClipCoverImageLoadingListener;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDBHelp;
import com.renlavex.fm.util.AttributeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PlayOnLineMP3Activity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "PlayOnLineMP3Activity";
	private Context mContext;
	private ListView mListView = null;
	public static ImageView ivImg;
	private MediaPlayer mMediaPlayer = null;
	public static Button btn_play = null;
	private Button btn_up;
	private Button btn_down;
	public static TextView txt_start_time = null;
	public static TextView txt_all_time;
	public static SeekBar mSeekBar = null;
	public static Button btnDownload;
	private Button btnMore;
	private Button btnRecycle;
	private Button btnTime;
	public static Context context;
	private TelephonyManager manager;
	private MyPhoneStateListener phoneStateListener;
	public static List<String> mMusiclist = null;
	public static boolean isauto = false;
	private final int SING_CHOICE_RECYCLE = 1;
	private final int SING_CHOICE_TIMING = 2;
	/**
	 * Index into the parallel story arrays. It is static, so it keeps its value between instances
	 * and is the default when the intent has no mp3_pos.
	 */
	public static int mCurrent = 0; // 当前播放
	public static boolean isrun = false;
	private int currentPosition; // 当前音乐播放的进度
	private int duration;// 播放长度

	private int pos;
	public static int ischeck_recycle = 0; // 记录单选框状态
	public static String mCurrentArticalID;
	private CommonUtil commonUtil;

	private PopupWindow popMore, popWX;// 定时弹窗
	private View view, viewToWX;
	private String path = Environment.getExternalStorageDirectory()
			+ "/myStoryImg/";
	public static List<String> mAllMp3Name = new ArrayList<String>();// 存放所有的item名字
	private List<String> all_id = new ArrayList<String>();// 存放所有的id
	/**
	 * Chooses the online or offline branch when starting playback, and which listening-time event
	 * onDestroy reports.
	 */
	public static boolean isLoadStory = false;// 是否在线情况下播放

	public static LoadStoryAdapter mld_story;

	/**
	 * Taken from the media_is_play extra. When true, the list is rebuilt from the play-list table
	 * instead of the intent, and onStart leaves that table alone.
	 */
	private boolean mediaIdPlay = false;

	public static TextView tvTitle;

	private TextView durationTime = null;// 时间

	/**
	 * Preferences file PLAY_SHEZHI. NextMusic and LastMusic read the loop mode from it under
	 * PLAY_SHEZHI_MODEL, and the loop dialog writes the mode there.
	 */
	private SharedPreferences spfPlay;
	/**
	 * Start times are set in onStart; onDestroy subtracts them from the current time to get a
	 * listening duration.
	 */
	private long offLineStartTime;
	private long onLineStartTime;

	/**
	 * Entry i of mp3_all, pic_all, time, album, articalId and story_name together describe one
	 * story. Each indexed read assumes all six arrays have the same length.
	 */
	public static String[] mp3_all; // 存放歌曲mp3路径数组
	public static String[] pic_all; // 存放歌曲pic路径数组
	public static String[] time;
	public static String[] album;
	public static String[] articalId;// 存放歌曲articalid数组
	public static String[] story_name; // 存放歌曲名字数组

	public static ProgressDialog progressDialog;

	public String mAccessToken = ""; // 授权令牌
	public String mOpenId = ""; // QQ用户号
	
	private String isHd = "0";
	
	private boolean isPull = false;

	// 微信

	public static final String APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Message codes for myHandler. FILE_BREAK, GET_URL_MP3, EXCEPTION_OS and GET_TIMER each have
	 * their own branch there; PROGRESS does not.
	 */
	public static final int FILE_BREAK = 2; // 文件受损
	public static final int EXCEPTION_OS = 6; // 移动端联网出错
	public static final int GET_URL_MP3 = 4;
	public static final int PROGRESS = 0;
	public static final int GET_TIMER = 5;

	PublicMethod publicMethod = new PublicMethod();

	public static AsyncLoacalImageLoader asyncLoacalImageLoader = new AsyncLoacalImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_mp3);
		mContext = this;

		context = this;
		commonUtil = new CommonUtil();
		mld_story = new LoadStoryAdapter(context);
		mld_story.openReadable();

		initPopupWindow();
		setView();
	}

	private void setReceiver() {
	}

	/**
	 * Main-thread handler for playback errors, a notice and the sleep timer. getTimer posts
	 * GET_TIMER to it with a delay.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Skips to the next story only while the shared progress dialog is showing; otherwise
			// the message does nothing.
			case EXCEPTION_OS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					NextMusic();
				}
				break;
			case FILE_BREAK:// 文件受损
				Toast.makeText(context, "该文件已受损！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case GET_URL_MP3:
				Toast.makeText(context, "正在下载故事MP3，如速度缓慢建议在WIFI或者3G网络下访问",
						Toast.LENGTH_SHORT).show();
				break;
			// Sends the pause command and resets the saved timer choice only if the service player
			// is playing. The screen closes in every case, and isPlaying can throw
			// IllegalStateException in some player states, which the catch absorbs.
			case GET_TIMER:
				try {
					if (MyService.mMediaPlayer.isPlaying()) {
						playMusic(AppConstant.PlayerMag.PAUSE);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 0);

						finish();

					}
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
				finish();
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}
	};

	/**
	 * Main-thread handler: 0 records a finished download, 1 reports a duplicate, 2 rewrites the
	 * play-list table, 6 dismisses a dialog passed in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String mediaPath = (String) msg.obj;
				String url = PlayOnLineMP3Activity.pic_all[mCurrent];
				// 定义图片本地地址
				String storyPhotoName = null;
				Log.d(TAG, "url: " + url);
				RenlavexSettings.createFile(path);
				if (url != null && !url.trim().equals("")) {
					String[] spiltUrl = url.split("/");
					storyPhotoName = path + spiltUrl[spiltUrl.length - 1];
				}
				// The cover download runs off the main thread so the network call cannot block the
				// UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						commonUtil.getConnction(url, path);
					}
				}).start();

				// A row is added only when the title is not among the stored titles; otherwise the
				// existing row is kept, which avoids duplicates.
				if (PlayOnLineMP3Activity.story_name[mCurrent].toString() != null
						&& mld_story.queryLocalId().size() > 0
						&& mAllMp3Name.contains(PlayOnLineMP3Activity.story_name[mCurrent])) {

				} else {
					StoryInsert.storyInsert(story_name[mCurrent], time[mCurrent],
							storyPhotoName, album[mCurrent], "true", mp3_all[mCurrent],
							mp3_all[mCurrent], mCurrentArticalID, mld_story, "0");
				}
				// Refreshes mAllMp3Name so later download-icon checks can see the row just
				// inserted.
				getAllMp3Name();
				btnDownload
						.setBackgroundResource(R.drawable.ic_play_download_checked);
				break;
			case 1:
				Toast.makeText(context, "已存在", Toast.LENGTH_SHORT).show();
				break;
			// Runs after the background thread in onStart has emptied the table, so the table ends
			// up holding exactly the current list, in array order. setView reads it back when
			// media_is_play is set.
			case 2:// 赋值
				PlayStoryDaoImpl storyDaoImpl = new PlayStoryDaoImpl(
						new StoryDBHelp(context));
				for (int i = 0; i < pic_all.length; i++) {
					Story mStory = new Story();
					mStory.setTitle(story_name[i]);
					mStory.setTime(time[i]);
					mStory.setMp3_url(mp3_all[i]);
					mStory.setPic_url(pic_all[i]);
					mStory.setAlbum(album[i]);
					mStory.setStoryid(articalId[i]);
					storyDaoImpl.insert(mStory);
				}
				break;

			case 6:// 删除对话框
				try {
					((Dialog) msg.obj).dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Broadcast actions matched by musicReceiver; its extras carry times in milliseconds.
	 */
	private static final String MUSIC_CURRENT = "com.alex.currentTime";
	private static final String MUSIC_DURATION = "com.alex.duration";

	// 播放进度广播接收者
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(MUSIC_CURRENT)) {
				// Each position update moves both the elapsed-time label and the seek bar,
				// formatted by toTime.
				currentPosition = intent.getExtras().getInt("currentTime");// currentPosition:当前播放位置
				txt_start_time.setText(toTime(currentPosition));
				mSeekBar.setProgress(currentPosition);
			} else if (action.equals(MUSIC_DURATION)) {
				duration = intent.getExtras().getInt("duration");// duration:文件总长度
				mSeekBar.setMax(duration);
				durationTime.setText(toTime(duration));
			}
		}

	};

	// 设置布局
	private void setView() {
		// Wires the views, loads the story list and starts playback. It ends by syncing the seek
		// bar to the service and registering the call listener.
		ivImg = (ImageView) findViewById(R.id.iv_img);
		mListView = (ListView) findViewById(R.id.lv_music);
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_down = (Button) findViewById(R.id.btn_down);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnMore = (Button) findViewById(R.id.btn_more);

		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_all_time = (TextView) findViewById(R.id.txt_all_time);

		mSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// These two buttons live in the popup layout, so initPopupWindow must already have set
		// view.
		btnRecycle = (Button) view.findViewById(R.id.btn_recycle);
		btnTime = (Button) view.findViewById(R.id.btn_time);

		Intent intent = getIntent();

		// The intent must carry extras; every list field is read from them.
		isLoadStory = intent.getExtras().getBoolean("is_load_story");

		mp3_all = intent.getExtras().getStringArray("all_mp3");
		pic_all = intent.getExtras().getStringArray("all_pic");
		story_name = intent.getExtras().getStringArray("title");
		articalId = intent.getExtras().getStringArray("artical_id");
		time = intent.getExtras().getStringArray("time");
		album = intent.getExtras().getStringArray("album");

		// With no mp3_pos extra, the index stays at the static mCurrent from earlier use.
		pos = intent.getExtras().getInt("mp3_pos", mCurrent);
		mediaIdPlay = intent.getExtras().getBoolean("media_is_play");

		spfPlay = getSharedPreferences("PLAY_SHEZHI", MODE_PRIVATE);

		mCurrent = pos;
		if (articalId != null && !articalId.equals("") && articalId.length > 0) {
			mCurrentArticalID = articalId[mCurrent];
		}

		if (mediaIdPlay) {
			MyService.mMediaPlayer.getCurrentPosition();
		}
		if (isHd.equals("1")){
			
		}
		// Playback is already running in the service, so the intent's arrays are replaced by the
		// saved play list and no new play command is sent.
		if (mediaIdPlay) {
			Log.d("VIEW", "进拉开服务......");
			// 服务拉开。播放被其他音乐销毁的音乐
			PlayStoryDaoImpl storyDaoImpl = new PlayStoryDaoImpl(new StoryDBHelp(
					context));
			List<Story> storyList = storyDaoImpl.find();

			int len = storyList.size();
			mp3_all = new String[len];
			pic_all = new String[len];
			time = new String[len];
			story_name = new String[len];
			album = new String[len];
			articalId = new String[len];
			for (int i = 0; i < len; i++) {
				mp3_all[i] = storyList.get(i).getMp3_url();
				pic_all[i] = storyList.get(i).getPic_url();
				time[i] = storyList.get(i).getTime();
				story_name[i] = storyList.get(i).getTitle();
				album[i] = storyList.get(i).getAlbum();
				articalId[i] = storyList.get(i).getStoryid();
			}

			isPull = true;
		} else {
			Log.d("CESHI", "进开启计时。。。。。。。。......");
			// Online stories are always sent to the service. Offline ones are checked first as a
			// local file.
			if (isLoadStory) {
				playMusic(AppConstant.PlayerMag.PLAY_MAG);
			} else {
				
				String mp3_path = mp3_all[mCurrent];
				File file = new File(mp3_path);
				if (!file.exists()) {
					
					// A missing file whose path begins with "h" is treated as a URL and played
					// anyway; any other missing path posts FILE_BREAK, which closes the screen.
					if (mp3_path.subSequence(0, 1).equals("h")){
						playMusic(AppConstant.PlayerMag.PLAY_MAG);
					}else{
						myHandler.sendMessage(myHandler.obtainMessage(FILE_BREAK));
					}
					
					Log.d("CESHI", "进1111111111。。。。。。。。......");
				}else{
					Log.d("CESHI", "进2222222222。。。。。。。。......");
					playMusic(AppConstant.PlayerMag.PLAY_MAG);
				}
			}
			
			Log.d("CESHI", "关闭计时。。。。。。。。......");
			isPull = false;
		}

		// Must run before setTitleValue and the icon check, both of which look up the title in
		// mAllMp3Name.
		getAllMp3Name();

		setTitleValue();

		// Download icon state: checked only when the title is stored locally and queryIsAlready
		// returns "true"; a stored title without "true" leaves the icon unchanged. It is set on the
		// main thread, after onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isLoadStory) {
					if (story_name[mCurrent].toString() != null
							&& mld_story.queryLocalId().size() > 0
							&& mAllMp3Name.contains(story_name[mCurrent]
									.toString())) {
						if (mld_story.queryIsAlready(
								story_name[mCurrent].toString()).equals("true")) {
							btnDownload
									.setBackgroundResource(R.drawable.ic_play_download_checked);
						}
					} else {
						btnDownload
								.setBackgroundResource(R.drawable.ic_play_download_default);
					}
				} else {
					if (story_name[mCurrent].toString() != null
							&& mld_story.queryLocalId().size() > 0
							&& mAllMp3Name.contains(story_name[mCurrent].toString())) {
						if (mld_story.queryIsAlready(
								story_name[mCurrent].toString()).equals("true")) {
							btnDownload
									.setBackgroundResource(R.drawable.ic_play_download_checked);
						}
					} else {
						btnDownload
								.setBackgroundResource(R.drawable.ic_play_download_default);
					}
				}
			}
		});

		// 设置图片。
		showPic();

		String tme = commonUtil.getTime(time[mCurrent]);
		txt_all_time.setText(tme);
		mMusiclist = new ArrayList<String>();

		mMediaPlayer = new MediaPlayer();
		// Errors on this activity's own player go to errorListener, which stops it.
		mMediaPlayer.setOnErrorListener(errorListener);

		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only user drags seek the service player; the setProgress calls from code
						// and broadcasts pass fromUser false and do not seek.
						if (fromUser) {
							MyService.mMediaPlayer.seekTo(progress);
							Log.d("QND", "音乐重新的地方播放：" + progress);
						}
					}
				});
		mSeekBar.setProgress(10000);

		// When the service player exists, the bar takes its real length and position, replacing
		// the 10000 set just above.
		if (MyService.mMediaPlayer != null) {

			mSeekBar.setMax(MyService.mMediaPlayer.getDuration());
			mSeekBar.setProgress(MyService.mMediaPlayer.getCurrentPosition());
			Log.d("QND", "音乐播放：" + MyService.mMediaPlayer.getCurrentPosition());

		}

		getValue();
		MusicList();
		phoneStateListener = new MyPhoneStateListener();
		// Registered here and removed in onDestroy with LISTEN_NONE, so call events reach this
		// screen only while it exists.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/*** 设置播放按钮背景和点击监听 */
	private void getValue() {
		// Sets the play icon and routes every button to onClick, including the two popup buttons.
		btn_play.setBackgroundResource(R.drawable.ic_play_play_default);
		btn_up.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_down.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnRecycle.setOnClickListener(this);
		btnTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_down) {// 下一首
			NextMusic();
		} else if (v.getId() == R.id.btn_up) {//上一首
			LastMusic();
		} else if (v.getId() == R.id.btn_play) {//播放暂停

			playMusic(AppConstant.PlayerMag.PAUSE);

		} else if (v.getId() == R.id.btn_download) {// 下载
			// Copies the current entry into the download model. DownloadTaskOld receives
			// btnDownload so it can update the button.
			com.renlavex.fm.news.model.Story story = new com.renlavex.fm.news.model.Story();
			story.setName(story_name[mCurrent]);
			story.setTime(time[mCurrent]);
			story.setPicPath(pic_all[mCurrent]);
			story.setBookname(album[mCurrent]);
			story.setMediaPath(mp3_all[mCurrent]);
			story.setStoryid(articalId[mCurrent]);

			DownloadTaskOld downloadTask = new DownloadTaskOld(context, story,
					btnDownload);

			String downloadStr = "";
			// Members get the path from getMediaHDPath, others the normal media path; it is passed
			// to execute as the task's argument.
			if (JudgeIsVip(mContext)) {
				downloadStr = story.getMediaHDPath();
			} else {
				downloadStr = story.getMediaPath();
			}
			downloadTask.execute(downloadStr);

		} else if (v.getId() == R.id.btn_more) {// 更多
			// The same button shows the popup at the bottom of the screen or hides it if it is
			// open.
			if (popMore.isShowing()) {
				popMore.dismiss();
			} else {
				popMore.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}

		} else if (v.getId() == R.id.btn_recycle) {// 循环

			popMore.dismiss();
			showDialog(SING_CHOICE_RECYCLE);

		} else if (v.getId() == R.id.btn_time) {// 计时
			popMore.dismiss();
			showDialog(SING_CHOICE_TIMING);

		}
	}

	// 判断用户是否是vip用户
	public boolean JudgeIsVip(Context mContext) {
		// True only when getSharedIsVip returns a non-empty date, meaning the member flag is set
		// and the stored date is not before today.
		boolean isVip = true;
		String time = getSharedIsVip(mContext);
		if (time == null || time.equals("")) {
			isVip = false;

		}
		return isVip;
	}

	// 读取会员时间，并判断是否过期,如果不过期返回时间，过期返回字符串“”
	public String getSharedIsVip(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"status_vip", MODE_PRIVATE);
		String time = "";
		// A stored date before today makes compareDate return 1, so the method returns "" and the
		// user counts as not a member.
		if (sharedPreferences.getBoolean("is_vip", false)) {
			time = sharedPreferences.getString("time", "");
			int status = compareDate(time);
			if (status > 0) {
				time = "";
			}
		}
		return time;
	}

	// Date 日期比较
	public int compareDate(String DATE1) {

		// Returns -1 when DATE1 is after today, 1 when it is before and 0 when they are equal; a
		// parse failure is caught and also returns 0. Both dates use the yyyy-MM-dd pattern.
		String current = DateUtil.getFormateCreatedDate3();

		int compare = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {

			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(current);
			// dt1 是否在dt2之前
			if (dt1.getTime() > dt2.getTime()) {
				compare = -1;
			} else if (dt1.getTime() == dt2.getTime()) {

			} else if (dt1.getTime() < dt2.getTime()) {
				compare = 1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return compare;
	}

	private boolean wxIsLogin() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Marks the start of the listening time that onDestroy reports.
		if (isLoadStory) {
			Date d = new Date();
			onLineStartTime = d.getTime();
		} else {
			Date d = new Date();
			offLineStartTime = d.getTime();
		}

		if (!mediaIdPlay) {

			// The delete runs on a worker thread; the re-insert runs afterwards on the main thread
			// through handler message 2, so the table is always emptied before it is filled again.
			new Thread(new Runnable() {
				public void run() {
					try {
						// 删除列表中所有数据后再添加进去
						PlayStoryDaoImpl storyDaoImpl = new PlayStoryDaoImpl(
								new StoryDBHelp(context));
						storyDaoImpl.deleteAll();

						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	/**
	 * Synchronized on the class, and builds a new StoryDaoImpl on each call.
	 */
	public static synchronized StoryDaoImpl getConnection(Context context)
			throws Exception {
		return new StoryDaoImpl(context);
	}

	// 又回到当前界面的时候，调用。
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Closes both popups so none is left showing over a paused screen.
		if (popMore != null) {
			popMore.dismiss();
		}

		if (popWX != null) {
			popWX.dismiss();
		}

	}

	@Override
	protected void onDestroy() {

		// Reports elapsed milliseconds under the online or offline event chosen by isLoadStory,
		// the same flag onStart used.
		if (isLoadStory) {
			Date d = new Date();
			Long onLineEndTime = d.getTime();
			MobclickAgent.onEventDuration(context, "online_listen_story_time",
					onLineEndTime - onLineStartTime);
		} else {
			Date d = new Date();
			Long offLineEndTime = d.getTime();
			MobclickAgent.onEventDuration(context, "offline_listen_story_time",
					offLineEndTime - offLineStartTime);
		}

		if (mld_story != null) {
			mld_story.close();
		}
		// Stops call events reaching this listener, then frees the local player.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		mMediaPlayer.release();

		super.onDestroy();

	}

	/***
	 * 下一首
	 */
	public void NextMusic() {
		// Moves mCurrent by the saved loop mode: 0 is sequential with wrap-around, 2 is random,
		// and any other value repeats the same story.
		int num = mMusiclist.size();
		// 返回夺标之前，将上次状态取出

		Integer ischeck_recycle_spf = spfPlay.getInt("PLAY_SHEZHI_MODEL", 0);

		// With 3 stories, index 2 becomes 3, which is at least num, so it wraps to 0.
		if (ischeck_recycle_spf == 0) {// 顺序
			if (++mCurrent >= num) {
				mCurrent = 0;
			}

		} else if (ischeck_recycle_spf == 2) {// 随机
			// nextInt rejects a bound of zero, so this branch needs a non-empty list.
			Random r = new Random();
			int idx = r.nextInt(num);
			mCurrent = idx;
		} else {
			mCurrent = mCurrent; // 单曲
		}
		if (articalId != null && articalId.length > 0) {
			mCurrentArticalID = articalId[mCurrent];
		}
		// The icon, stop, picture, duration label and play command all follow the index change, so
		// every step uses the new mCurrent.
		adjustIsDownLoad();
		StopMusic();

		// 设置图片。
		showPic();
		String tme = commonUtil.getTime(time[mCurrent]);
		txt_all_time.setText(tme);
		playMusic(AppConstant.PlayerMag.PLAY_MAG);// 播放歌曲
		playHistory();
	}

	/***
	 * 上一首
	 */
	public void LastMusic() {
		// 获取到上次选定的状态
		int num = mMusiclist.size();
		// 返回夺标之前，将上次状态取出
		Integer ischeck_recycle_spf = spfPlay.getInt("PLAY_SHEZHI_MODEL", 0);

		if (ischeck_recycle_spf == 0) {// 顺序
			// Index 0 becomes -1, which wraps to num - 1, the last story.
			if (--mCurrent < 0) {
				mCurrent = num - 1;
			}

		} else if (ischeck_recycle_spf == 2) {// 随机
			Random r = new Random();
			int idx = r.nextInt(num); // 产生随机数
			mCurrent = idx;
		} else {
			mCurrent = mCurrent; // 单曲

		}
		if (articalId != null && articalId.length > 0) {
			mCurrentArticalID = articalId[mCurrent];
		}
		adjustIsDownLoad();
		StopMusic();

		// 设置图片。
		showPic();
		String tme = commonUtil.getTime(time[mCurrent]);
		txt_all_time.setText(tme);
		playMusic(AppConstant.PlayerMag.PLAY_MAG);// 播放歌曲
		playHistory();

	}

	private void showPic() {
		String url = pic_all[mCurrent];
		// A URL not starting with "http", such as a local path, is shown through
		// ClipCoverImageLoadingListener; http URLs and null go through the plain call.
		if (url != null && url.indexOf("http") != 0) {
			mImageLoader.displayImage(url, ivImg, new ClipCoverImageLoadingListener(
					mContext));
		} else {
			mImageLoader.displayImage(url, ivImg);
		}
	}

	/**
	 * 暂停播放
	 */
	public void StopMusic() {
		// Clears isrun, shows the stopped icon and stops only this activity's own player. The
		// service player is not touched here.
		isrun = false;
		
		btn_play.setBackgroundResource(R.drawable.ic_play_stop_default);
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载歌曲
	 */
	public void MusicList() {

		try {
			// Copies every path into mMusiclist, whose size NextMusic and LastMusic use as the
			// story count. Any exception, such as a null array, is caught and leaves the list as
			// it was.
			if (mp3_all.length > 0) {
				
				for (int i = 0; i < mp3_all.length; i++) {
					String file = mp3_all[i].toString();
					mMusiclist.add(file);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, mMusiclist);
				mListView.setAdapter(adapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void ShowDialog(String str) {
		// Simple notice dialog whose OK button only closes it.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(str)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * MP3 文件的文件名过滤器
	 */
	class MusicFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {

			// The match is case-sensitive, so a name ending in ".MP3" is rejected.
			return name.endsWith(".mp3");
		}

	}

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true tells MediaPlayer the error was handled, so the completion listener
			// is not called.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
			return true;
		}
	};

	/**
	 * 播放歌曲
	 */
	public void playMusic(int action) {

		// An index past the end of the list makes this method do nothing.
		if (mCurrent < story_name.length) {
			
			String tme = commonUtil.getTime(time[mCurrent]);
			
			Log.d("QND", "开始播放的名称："+tme);
			
			playHistory();

			setTitleValue();

			//播放图标
			btn_play.setBackgroundResource(R.drawable.ic_play_play_default);
			/**
			 * 通知服务控制重新播放还是暂停
			 */
			Intent intent = new Intent();
			// The command code travels as the MSG extra; the service decides what PLAY_MAG or
			// PAUSE does.
			intent.putExtra("MSG", action);
			intent.setClass(context, MyService.class);
		    context.startService(intent);

		}
	}

	public static void playHistory() {
		// Runs the database write on a new thread, and any exception is swallowed.
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {

					// 更新收听过的故事。
					com.renlavex.fm.news.model.dao.StoryDaoImpl storyDaoImpl = new com.renlavex.fm.news.model.dao.StoryDaoImpl(
							context);

					for (int i = 0; i < pic_all.length; i++) {
						Log.d("QND", "articalId个数:"+articalId.length);
						
						// Each pass looks up the record for articalId[mCurrent], so it is the
						// current story's record that is refreshed and stamped with the current
						// time.
						List<com.renlavex.fm.news.model.Story> listByWebIds = storyDaoImpl.getListByWebIds(new String[]{articalId[mCurrent]});
						if (listByWebIds!=null && listByWebIds.size()>0){
							com.renlavex.fm.news.model.Story story = listByWebIds.get(0);
							story.setMediaPath(mp3_all[mCurrent]);
							story.setPicPath(pic_all[mCurrent]);
							story.setTime(time[mCurrent]);
							story.setBookname(album[mCurrent]);
							story.setName(story_name[mCurrent]);
							story.setStoryid(articalId[mCurrent]);
							story.setLastTimePlay(System.currentTimeMillis());
							storyDaoImpl.update(story);
						}

					}
				} catch (Exception e) {

				}

			}
		}.start();
	}

	private void setTitleValue() {
		
		String mTitle;
		// With an album the title reads 《album》 followed by the name; otherwise a fixed
		// placeholder goes in the brackets.
		if (album[mCurrent].toString() != null
				&& !album[mCurrent].toString().equals("")) {
			mTitle = "《" + album[mCurrent].toString() + "》"
					+ story_name[mCurrent].toString();
		} else {
			mTitle = "《暂未找到》" + story_name[mCurrent].toString();
		}
		
		adjustIsDownLoad();
		tvTitle.setText(mTitle);
	}

	private void adjustIsDownLoad() {
		// Depends on mAllMp3Name having been refreshed by getAllMp3Name. A title absent from the
		// store resets the icon to default.
		if (story_name[mCurrent].toString() != null
				&& mld_story.queryLocalId().size() > 0
				&& mAllMp3Name.contains(story_name[mCurrent].toString())) {
			if (mld_story.queryIsAlready(story_name[mCurrent].toString()).equals(
					"true")) {
				btnDownload
						.setBackgroundResource(R.drawable.ic_play_download_checked);
			}
		} else {
			btnDownload
					.setBackgroundResource(R.drawable.ic_play_download_default);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first closes an open popup and consumes the key. Otherwise it stops the local
		// player and finishes; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (popMore.isShowing()) {
					popMore.dismiss();
					return true;
				}
			} catch (Exception e) {

			}

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/** 循环选择项 */
	private class ChoiceOnClickListener implements
			DialogInterface.OnClickListener {
		/**
		 * Holds the last tapped row so the OK button can read it. Callers set it to the saved
		 * index first, so OK without a tap keeps the saved choice.
		 */
		private int which = 0;

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity.showDialog caches dialogs by id, so each dialog is built once and the saved
		// default is read only when it is first built.
		switch (id) {
		case SING_CHOICE_RECYCLE:
			// 循环选择
			AlertDialog.Builder builder_re = new AlertDialog.Builder(this);
			builder_re.setIcon(R.drawable.ic_launcher2);
			builder_re.setTitle("循环选择");
			final ChoiceOnClickListener choiceListener_re = new ChoiceOnClickListener();
			
			int defaultModelId = AttributeUtil.getShareDate(mContext,
					"PLAY_SHEZHI", "PLAY_SHEZHI_MODEL", 0);
			
			
			// Read through AttributeUtil with the same file and key names that spfPlay uses.
			choiceListener_re.which = defaultModelId;
			builder_re.setSingleChoiceItems(R.array.cycle, defaultModelId,
					choiceListener_re);
			DialogInterface.OnClickListener btnListener_re = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
					int choiceWhich = choiceListener_re.getWhich();

					SharedPreferences.Editor modelEd = spfPlay.edit();
					
					// Stores 0, 1 or 2 both in the static ischeck_recycle and under
					// PLAY_SHEZHI_MODEL, where NextMusic and LastMusic read it.
					if (choiceWhich == 0) {
						ischeck_recycle = 0;
						modelEd.putInt("PLAY_SHEZHI_MODEL", ischeck_recycle);// 序号
						modelEd.commit();
						
					} else if (choiceWhich == 1) { // 单曲
						ischeck_recycle = 1;
						modelEd.putInt("PLAY_SHEZHI_MODEL", ischeck_recycle);// 序号
						modelEd.commit();
						

					} else if (choiceWhich == 2){ // 随机

						ischeck_recycle = 2;
						modelEd.putInt("PLAY_SHEZHI_MODEL", ischeck_recycle);// 序号
						modelEd.commit();
						
					}

				}
			};
			builder_re.setPositiveButton("确定", btnListener_re);
			dialog = builder_re.create();
			break;
		case SING_CHOICE_TIMING:

			// 计时
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher2);
			builder.setTitle("定时选择");
			final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
			// 获取共享参数值
			int defaultTimingId = AttributeUtil.getShareDate(mContext,
					"PLAY_SHEZHI", "PLAY_SHEZHI_TIMING", 0);
			choiceListener.which = defaultTimingId;
			builder.setSingleChoiceItems(R.array.timing, defaultTimingId,
					choiceListener);
			// Row 0 cancels the timer. Rows 1–6 start timers of 5, 10, 15, 30, 45 and
			// 60 minutes; e.g. 5 * 60 * 1000 = 300000 ms.
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					int choiceWhich = choiceListener.getWhich();
					if (choiceWhich == 0) {
						myHandler.removeMessages(GET_TIMER);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 0);
					} else if (choiceWhich == 1) {
						getTimer(5 * 60 * 1000);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 1);
					} else if (choiceWhich == 2) {

						getTimer(10 * 60 * 1000);

						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 2);
					} else if (choiceWhich == 3) {
						getTimer(15 * 60 * 1000);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 3);
					} else if (choiceWhich == 4) {
						getTimer(30 * 60 * 1000);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 4);
					} else if (choiceWhich == 5) {
						getTimer(45 * 60 * 1000);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 5);
					} else if (choiceWhich == 6) {
						getTimer(60 * 60 * 1000);
						AttributeUtil.setShareData(mContext, "PLAY_SHEZHI",
								"PLAY_SHEZHI_TIMING", 6);
					}
				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();

			break;
		}
		return dialog;
	}

	/**
	 * Posts GET_TIMER to the main thread after delay milliseconds, replacing a timer still pending.
	 */
	private void getTimer(int delay) {
		myHandler.removeMessages(GET_TIMER);
		myHandler.sendEmptyMessageDelayed(GET_TIMER, delay);
	}

	private void initPopupWindow() {
		view = getLayoutInflater()
				.inflate(R.layout.play_pop_more, null);

		// The popup holds the loop and timer buttons. Focusable is set true in the constructor and
		// then false, with touches outside allowed; update applies these settings.
		popMore = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popMore.setAnimationStyle(kankan.wheel.R.style.wheel_anim);
		popMore.setOutsideTouchable(true);
		popMore.setFocusable(false);
		popMore.update();
	}

	// 获取数据库中所有mp3的名字。
	private void getAllMp3Name() {
		// Rebuilds the static title list from the local store: one queryTitle call for each id
		// that queryLocalId returns.
		all_id.clear();
		mAllMp3Name.clear();
		all_id = mld_story.queryLocalId();
		Log.d("aa", "all_id--->>>" + all_id);
		for (int i = 0; i < all_id.size(); i++) {
			String value = mld_story.queryTitle(all_id.get(i));
			mAllMp3Name.add(value);
		}
	}

	public String toTime(int time) { // 音乐播放进度条滑动，和时间变化

		// 125000 ms gives 125 s, shown as minute 2 and second 5, "02:05". Minutes are shown modulo
		// 60, so 3725000 ms also shows "02:05".
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	private void sharedPreferences(String type) {// 保存 type 到本地
		// Writes type under "type" in the cach_type preferences; commit writes synchronously.
		SharedPreferences pDownload = getSharedPreferences("cach_type", MODE_PRIVATE);
		SharedPreferences.Editor editorAdd = pDownload.edit();
		editorAdd.putString("type", type);
		editorAdd.commit();
	}

	/**
	 * 监听电话动作,该类要继承PhoneStateListener类
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		/**
		 * Remembers that a call interrupted playback, so the next idle state resumes it.
		 */
		private boolean isCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Pauses the service player on ringing, noting first whether it was playing.
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				Log.d(TAG, "有电话！");
				try {
					if (MyService.mMediaPlayer.isPlaying()) {

						isCall = true;
					}
					MyService.mMediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "出错,请您重新打开", 2000).show();
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态

				try {
					// After an interrupted call, playback resumes once and the flag is cleared.
					// With no flag, the player keeps its current state, and the icon is updated
					// only when mediaIdPlay is set.
					if (isCall) {// 通话
						MyService.mMediaPlayer.start();
						btn_play.setBackgroundResource(R.drawable.ic_play_play_default);
						isCall = false;
						return;
					}

					if (MyService.mMediaPlayer.isPlaying()) {
						MyService.mMediaPlayer.start();
						if (mediaIdPlay) {
							btn_play.setBackgroundResource(R.drawable.ic_play_play_default);
						}
					} else {

						MyService.mMediaPlayer.pause();
						if (mediaIdPlay) {
							btn_play.setBackgroundResource(R.drawable.ic_play_stop_default);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "出错,请您重新打开", 2000).show();
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:// 接电话
				try {
					// Answering a call without ringing first also pauses playback and marks it for
					// resuming.
					if (MyService.mMediaPlayer.isPlaying()) {// 表示播放时在接通电话
						isCall = true;
					}
					MyService.mMediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

}
