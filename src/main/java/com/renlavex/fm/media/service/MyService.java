/*
 * Runs one shared MediaPlayer in a service that can be both bound and started, and drives the
 * playback screen through the static fields of PlayOnLineMP3Activity. A start command either
 * restarts the current track through playMusic or toggles pause. playMusic prepares the track at
 * mCurrent asynchronously. Its prepared callback then starts the track, shows the float view and
 * notification, and launches a progress thread that updates the seek bar and the elapsed-time
 * label through the handler. When a track completes, NextPlay picks the next index by the saved
 * play mode, refreshes title, cover and download state, and calls playMusic again.
 */
package com.renlavex.fm.media.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.PublicMethod;
import com.renlavex.fm.main.activity.view.MyFloatView;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.util.AppConstant;
import com.renlavex.fm.media.util.MeidaNotification;
import com.renlavex.fm.util.AttributeUtil;
import com.renlavex.fm.util.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements Runnable ,MediaPlayer.OnCompletionListener{

	private int currentTime;
	private int duration;
	private int flag;
	/**
	 * Static, so other classes can reach the player; onCreate releases any instance left from an
	 * earlier service before making a new one, and onDestroy releases it and clears the field.
	 */
	public static MediaPlayer mMediaPlayer = null;
	private MyBinder myBinder;
	private static final String MUSIC_CURRENT = "com.alex.currentTime";
	private static final String MUSIC_DURATION = "com.alex.duration";

	private SharedPreferences spf;
	
	public ProgressDialog progressDialog;

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	/**
	 * Lets bound clients pause playback or set the sleep timer; each call forwards to the service
	 * method of the same name.
	 */
	public class MyBinder extends Binder {

		public void pause() {
			MyService.this.pause();
		}

		public MyBinder() {
			super();
		}

		public void setTimer(int delay) {
			MyService.this.setTimer(delay);
		}
	}

	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	private Timer timer;
	/**
	 * Volatile so that each running progress loop sees when a newer thread has replaced it, and
	 * stops.
	 */
	private volatile Thread progressThread;

	/**
	 * The delay is in milliseconds. Each call cancels the timer set before; 0 only cancels it.
	 * When it fires, playback is paused and PLAY_SHEZHI_TIMING is set to 0, but only if something
	 * is playing at that moment.
	 */
	public void setTimer(int delay) {
		if (timer != null) {
			timer.cancel();
		}
		if (delay <= 0) {
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					AttributeUtil.setShareData(getApplicationContext(),
							"PLAY_SHEZHI", "PLAY_SHEZHI_TIMING", 0);
				}

			}
		}, delay);
	}



	@Override
	public void onCreate() {
		super.onCreate();
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(errorListener);
		mMediaPlayer.setOnPreparedListener(prepareListener);
		myBinder = new MyBinder();
		// The sleep timer writes to this same preferences file, and NextPlay reads the play mode
		// from it.
		spf = getSharedPreferences("PLAY_SHEZHI", Context.MODE_PRIVATE);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// a sleep timer set earlier ends with the service
		setTimer(0);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		MyFloatView.getInstance(getApplicationContext()).removeView();
		MeidaNotification.removeNotification(this);
	}

	/**
	 * Default prepared listener: it sizes the seek bar to the track length and starts playback,
	 * and it is in force only until playMusic installs its own.
	 */
	private MediaPlayer.OnPreparedListener prepareListener = new MediaPlayer.OnPreparedListener() {

		@Override 
		public void onPrepared(MediaPlayer mp) {

			int total = mMediaPlayer.getDuration();
			
			PlayOnLineMP3Activity.mSeekBar.setMax(total);
			try {
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			// Returning true marks the error as handled, so the player does not go on to call
			// onCompletion and a failure does not trigger NextPlay.
			if (mp.isPlaying()) {
				mp.stop();
			}
			return true;
		}
	};

	private int MSG = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent is ignored, and 0 is returned instead of the default start mode.
		if (intent == null) {
			return 0;
		}

		// A missing MSG extra counts as PLAY_MAG, so a bare start intent replays the current
		// track.
		Integer msgInt = intent.getIntExtra("MSG", AppConstant.PlayerMag.PLAY_MAG);

		if (msgInt != null && !msgInt.equals("")) {
			MSG = intent.getIntExtra("MSG", AppConstant.PlayerMag.PLAY_MAG);
		} else {
			MSG = AppConstant.PlayerMag.PLAY_MAG;
		}

		if(mMediaPlayer==null){
			mMediaPlayer = new MediaPlayer() ;
		}
		
		if (MSG == AppConstant.PlayerMag.PLAY_MAG) {
			if (mMediaPlayer.isPlaying()) {
				
				mMediaPlayer.pause();

			} 
			// playMusic resets the player, so PLAY_MAG restarts the track at mCurrent from its
			// beginning when that entry exists.
			playMusic();
			
		}
		 // PAUSE toggles: a playing track pauses and the button shows the stopped image; otherwise
		 // playback resumes and the button shows the play image.
		 if (MSG == AppConstant.PlayerMag.PAUSE) {

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				PlayOnLineMP3Activity.btn_play.setBackgroundResource(R.drawable.ic_play_stop_default);
			} else {
				mMediaPlayer.start();
				PlayOnLineMP3Activity.btn_play.setBackgroundResource(R.drawable.ic_play_play_default);
			}
		 }
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void playMusic() {

		try {
			// flag 1 lets the position handler built in init broadcast the current time.
			flag=1;
			
		// Needs the track list and an entry at mCurrent; otherwise only a toast reports the
		// failure.
		if (PlayOnLineMP3Activity.mp3_all != null
				&& PlayOnLineMP3Activity.mp3_all[PlayOnLineMP3Activity.mCurrent] != null) {
			final String path = PlayOnLineMP3Activity.mp3_all[PlayOnLineMP3Activity.mCurrent];
			
			// reset returns the player to its idle state, so a new data source can be set whatever
			// was loaded before.
			mMediaPlayer.reset() ;
			
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync() ;

			
			
			
			// The wait dialog is shown only over a live screen and only when none is open; it
			// stays until the next prepared callback dismisses it.
			if(PlayOnLineMP3Activity.context!=null && !((Activity)PlayOnLineMP3Activity.context).isFinishing()){
				if(progressDialog==null){
					progressDialog = ProgressDialog.show(PlayOnLineMP3Activity.context, "请稍等...", "获取数据中...",	true);
					progressDialog.setCancelable(true);
				}
			}
			// This listener replaces the one set in onCreate. It closes the wait dialog, starts
			// playback and starts a new progress thread each time a track is prepared, which ends
			// the one before.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					
					// Paths starting with http count as online plays for analytics, and all others
					// as offline ones.
					if(path.startsWith("http")){
						MobclickAgent.onEvent(PlayOnLineMP3Activity.context, "Play_OnlineMusic");	
					}else{
						MobclickAgent.onEvent(PlayOnLineMP3Activity.context, "Play_OfflineMusic");	
					}

					if(PlayOnLineMP3Activity.context!=null && !((Activity)PlayOnLineMP3Activity.context).isFinishing()){
						if(progressDialog!=null){
							DialogUtil.dissmiss(progressDialog);
							progressDialog = null ;
						}
					}
					
					mMediaPlayer.start();
					// 悬浮按钮和通知随播放出现，服务停止时移除
					MyFloatView floatView = MyFloatView.getInstance(getApplicationContext());
					// The float view is added only when it is not yet attached, so later tracks
					// don't add it a second time.
					if (floatView.getParent() == null) {
						floatView.addView();
					}
					new MeidaNotification(MyService.this, PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent]);

					mMediaPlayer.setLooping(false);

					PlayOnLineMP3Activity.mSeekBar.setMax(mMediaPlayer
							.getDuration());
					PlayOnLineMP3Activity.isauto = true;
					progressThread = new Thread(MyService.this);
					progressThread.start();
				}
			});
		} else {
			new PublicMethod().showTextToast(
					PlayOnLineMP3Activity.context, "获取数据异常，请重试");
		}
		}catch (IllegalArgumentException e) {                             
				      e.printStackTrace();
				     } catch (IllegalStateException e) {
				     e.printStackTrace();
				    } catch (IOException e) {
				     e.printStackTrace();
				}    
	}

	@Override
	public void run() {
		int currentPosition = 0;
		int total = mMediaPlayer.getDuration();
		System.out.println("total :"+total);
		// The loop ends once the player field is null, once a newer progress thread has started,
		// or once the position read while playing reaches the duration taken at start. A paused
		// player keeps the loop going.
		while (mMediaPlayer != null && currentPosition < total
				&& Thread.currentThread() == progressThread) {
			try {
				Thread.sleep(1000);
				
				if (mMediaPlayer != null) {

					int nowTime = mMediaPlayer.getCurrentPosition();

					if (nowTime < total) {
						PlayOnLineMP3Activity.mSeekBar.setProgress(nowTime);
						// Example: 125300 ms becomes 125 s, so minute 2 and second 5 give 02:05;
						// minutes wrap at 60, so hours are dropped.
						nowTime = nowTime /1000;
						final int minute = nowTime / 60 % 60;
						final int second = nowTime % 60;
						// The formatted time goes to the handler as message 3, which sets the
						// elapsed-time label on the handler's thread.
						new Thread(new Runnable(){

							@Override
							public void run() {
								String time = String.format("%02d:%02d",	minute, second);
								handler.sendMessage(handler.obtainMessage(3, time));
							}}).start();

					}

					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						currentPosition = mMediaPlayer.getCurrentPosition();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PlayOnLineMP3Activity.mSeekBar.setProgress(currentPosition);
			
		}

	}

	/**
	 * Created without a looper, so it runs on the looper of the thread that creates the service;
	 * message 3 carries a ready time string and message 2 an Integer total.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 2:
				try {
					int total = (Integer) msg.obj;
					int nowTime = mMediaPlayer.getCurrentPosition();
					if (nowTime < total) {
						PlayOnLineMP3Activity.mSeekBar.setProgress(nowTime);
						PlayOnLineMP3Activity.mSeekBar.invalidate();
						nowTime = nowTime / 1000;
						int minute = nowTime / 60;
						final int second = nowTime % 60;
						minute %= 60;
						PlayOnLineMP3Activity.txt_start_time
									.setText(String.format("%02d:%02d",minute, second));
					}
					// Case 2 posts itself again at once, so after it first runs it keeps
					// refreshing the progress.
					sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			case 3:
				String time = (String)msg.obj;
				PlayOnLineMP3Activity.txt_start_time.setText(time);
				break;
			}

		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		NextPlay();
	}

	private void NextPlay() {
		int mNum = PlayOnLineMP3Activity.mMusiclist.size(); // 总歌曲数;
		int mCurrent = PlayOnLineMP3Activity.mCurrent; // 当前歌曲；
		int num = mCurrent; // 下一首歌曲的序号；

		// Mode 0 steps forward and wraps (with 5 tracks, current 4 gives 0), mode 2 picks any
		// index from 0 to the count minus 1, and mode 1 or any other value keeps the same index.
		Integer ischeck_recycle = spf.getInt("PLAY_SHEZHI_MODEL",0);
		if (ischeck_recycle == 0) // 全部列表循环
		{
			num = mCurrent + 1;
			if (num >= mNum) {
				num = 0;
			}
		} else if (ischeck_recycle == 2) // 随即列表循环
		{
			Random r = new Random();
			num = r.nextInt(mNum);
		} else if (ischeck_recycle == 1) {// 单曲循环
			
		}
		PlayOnLineMP3Activity.mCurrent = num;
		PlayOnLineMP3Activity.playHistory();

		// A play counts as offline only if the name is known locally and queryIsAlready returns
		// the string true, which also marks the download button. If the outer test fails, the play
		// is logged as online and the button gets its default image; if only the inner test fails,
		// nothing changes.
		if (PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent] != null && PlayOnLineMP3Activity.mld_story.queryLocalId().size()>0&&PlayOnLineMP3Activity.mAllMp3Name.contains(PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent])) {
			if (PlayOnLineMP3Activity.mld_story.queryIsAlready(PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent]
							.toString()).equals("true")) {
				MobclickAgent.onEvent(this, "offline_listen_a_story",PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent]);
				PlayOnLineMP3Activity.btnDownload.setBackgroundResource(R.drawable.ic_play_download_checked);
			} 
		}else {
			MobclickAgent.onEvent(this, "online_listen_a_story",PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent]);
			PlayOnLineMP3Activity.btnDownload.setBackgroundResource(R.drawable.ic_play_download_default);
		}
		
		// num is raised only for this test: if the chosen track is the last in the list (index 4
		// of 5 gives 5), the seek bar max is set to 0, and mCurrent keeps the chosen index.
		num++;
		
		if (num >= PlayOnLineMP3Activity.mMusiclist.size()) {
			PlayOnLineMP3Activity.mSeekBar.setMax(0);
		}

		String mAlbum = PlayOnLineMP3Activity.album[PlayOnLineMP3Activity.mCurrent].toString();
		String name = PlayOnLineMP3Activity.story_name[PlayOnLineMP3Activity.mCurrent].toString();
        String mTitle;
		// An empty album gives a placeholder in the title; otherwise album A and name B give 《A》B.
		if (mAlbum == null || mAlbum.equals("")) {
			mTitle = "《暂未找到》" + name;
		} else {
			mTitle = "《" + mAlbum + "》" + name;
		}
		
		PlayOnLineMP3Activity.txt_all_time.setText(PlayOnLineMP3Activity.time[PlayOnLineMP3Activity.mCurrent]);
		PlayOnLineMP3Activity.tvTitle.setText(mTitle);
		
		
		if(PlayOnLineMP3Activity.pic_all[PlayOnLineMP3Activity.mCurrent]!=null){
			
			// Covers not starting with http load from local storage and are shown only if a bitmap
			// comes back; web covers go through the shared ImageLoader.
			if(PlayOnLineMP3Activity.pic_all[PlayOnLineMP3Activity.mCurrent].indexOf("http")!=0){

				Bitmap bmp = PlayOnLineMP3Activity.asyncLoacalImageLoader.loadImageFromLocal(PlayOnLineMP3Activity.pic_all[PlayOnLineMP3Activity.mCurrent]);
				if(bmp!=null)
				PlayOnLineMP3Activity.ivImg.setImageBitmap(bmp);
			}else{
				ImageLoader mImageLoader = ImageLoader.getInstance();
				mImageLoader.displayImage(PlayOnLineMP3Activity.pic_all[PlayOnLineMP3Activity.mCurrent],PlayOnLineMP3Activity.ivImg);
			}
		}
		// setup and init run before playMusic, and playMusic then resets the player and installs
		// its own prepared listener in place of the one setup set.
		setup();
		init();
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		 
			playMusic();
		}
	
	


	/**
	 * Prepares the player synchronously when it isn't playing, installs a listener that posts
	 * message 1, and broadcasts the duration under MUSIC_DURATION in the duration extra.
	 */
	private void setup() {
		Intent intent = new Intent();
		intent.setAction(MUSIC_DURATION);

		try {
			
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.prepare();
			}
			
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {

				handler.sendEmptyMessage(1);
			}});
			
			
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		duration = mMediaPlayer.getDuration();
		intent.putExtra("duration", duration);
		sendBroadcast(intent);
	}

	/**
	 * Only when the handler field is null does this build a handler whose message 1 broadcasts the
	 * current position as currentTime while flag is 1, and repeats every 600 ms; otherwise nothing
	 * changes.
	 */
	private void init() {
		final Intent intent = new Intent();
		intent.setAction("com.alex.currentTime");
		if(handler==null){
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == 1) {

						if (flag == 1) {
							currentTime = mMediaPlayer.getCurrentPosition();

							intent.putExtra("currentTime", currentTime);
							sendBroadcast(intent);

						}
						handler.sendEmptyMessageDelayed(1, 600);
					}
				}
			};
		}
	}


}
