/*
 * Floating overlay button, held as a single shared instance, that opens the player screen when
 * tapped and shows a pause or play icon matching MyService's media player. The constructor fills
 * in the window params taken from MyApplication. addView puts the button on screen above other
 * apps and removeView takes it off. Each time its window visibility changes, the icon is re-read
 * from the player state.
 */
package com.renlavex.fm.main.activity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.etc.MyApplication;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.util.DPIUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFloatView extends ImageView implements View.OnClickListener {

	/**
	 * Overwritten by every getInstance call, even once the instance exists, so onClick starts
	 * activities from the most recent context passed in.
	 */
	public static Context mContext;
	// 执行单例模式(volatile)、防止指令重排序
	private volatile static MyFloatView INSTANCE = null;

	private WindowManager wm;
	// 此wmParams变量为获取的全局变量，用以保存悬浮窗口的属性
	private WindowManager.LayoutParams wmParams;

	public static MyFloatView getInstance(Context mContext) {
		MyFloatView.mContext = mContext;
		if (INSTANCE == null) {
			synchronized (MyFloatView.class) {
				if (INSTANCE == null) {
					INSTANCE = new MyFloatView(mContext);
				}
			}
		}
		return INSTANCE;
	}

	private MyFloatView(Context context) {
		super(context);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The first context passed to getInstance must be the MyApplication object, or this cast
		// throws.
		wmParams = ((MyApplication) context).getMyWmParams();
		// TYPE_PHONE draws above other apps. NOT_FOCUSABLE leaves key input with the window below,
		// and NOT_TOUCH_MODAL lets touches outside the button pass through.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		// Two thirds down the screen: a 1920 px high screen gives y = 1280.
		wmParams.y = getDisplayHeight() * 2 / 3;
		wmParams.width = DPIUtil.dip2px(getContext(), 44.0F);
		wmParams.height = DPIUtil.dip2px(getContext(), 45.0F);
		setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private int getDisplayHeight() {
		int height;
		// getSize exists from API 13; older devices fall back to the deprecated getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			Display display = wm.getDefaultDisplay();
			height = display.getHeight();
		}
		return height;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, PlayOnLineMP3Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("media_is_play", true);
		// NEW_TASK is required because mContext may be an application context rather than an
		// activity.
		mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Log.d("VIEW",
				"\u62c9\u51fa\u6765\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
	}

	private boolean getMediaIsPlaying() {
		return MyService.mMediaPlayer != null ? MyService.mMediaPlayer.isPlaying() : false;
	}

	private void doPauseOrPlay(boolean isPlaying) {
		try {
			if (isPlaying) {
				MyService.mMediaPlayer.pause();
			} else {
				MyService.mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The icon follows the player's real state after the call, so it stays right even when
		// pause or start threw.
		setViewPauseOrPlay(getMediaIsPlaying());
	}

	private void setViewPauseOrPlay(boolean isPlaying) {
		try {
			if (isPlaying) {
				setImageResource(R.drawable.ic_media_pause);
			} else {
				setImageResource(R.drawable.ic_media_play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeView() {
		if (wm != null) {
			try {
				// This throws if the button is not attached; the catch means removing it twice, or
				// before addView, only logs a stack trace.
				wm.removeView(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addView() {
		wm.addView(this, wmParams);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		setViewPauseOrPlay(getMediaIsPlaying());
	}
}
