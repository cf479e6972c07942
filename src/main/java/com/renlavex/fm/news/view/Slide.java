package com.renlavex.fm.news.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.util.AttributeUtil;

public class Slide {
	/**
	 * Move events of the last gesture. Shared by every Slide, as the click handler reads it through
	 * a new one.
	 */
	static int countSlide = 0;
	/**
	 * Lets the icon be dragged sideways. On release it snaps back to where the press started. More
	 * than four move events open the player, and fewer count as a click.
	 */
	public void slidingControl(final Context context, final ImageView ivIconLabel){
		ivIconLabel.setOnTouchListener(new View.OnTouchListener() {
			private int lastX;
			private int startLeft;
			public int startRight;
			public int startTop;
			public int startBottom;
			int mScreenWidth = new CommonUtil().screenWidth(context);
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The start position is saved so that ACTION_UP can put the view back. Each
					// gesture counts its moves from zero.
					countSlide = 0;
					lastX = (int) event.getRawX();
					startLeft = v.getLeft();
					startRight = v.getRight();
					startTop = v.getTop();
					startBottom = v.getBottom();
					break;
				case MotionEvent.ACTION_MOVE:
					countSlide++;
					// Only horizontal motion moves the view. Top and bottom stay as they are.
					int dx = (int) event.getRawX() - lastX;
					int left = v.getLeft() + dx;
					int top = v.getTop();
					int right = v.getRight() + dx;
					int bottom = v.getBottom();
					// Clamps the view inside 0 to the screen width while keeping its width
					// unchanged.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (right > mScreenWidth) {
						right = mScreenWidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					v.layout(startLeft, startTop, startRight, startBottom);
					Commons commons = new Commons();
					int playListcount = commons.playList(context);
					if (MyService.mMediaPlayer != null) {
						// more than a few move events counts as a slide, otherwise as a click
						if (countSlide > 4) {
							AttributeUtil.getShareDate(
									context,
									"PLAY_SHEZHI",
									"PLAY_SHEZHI_ArePlay_LIST", "");
							// The last argument is false only when nothing is playing and the play
							// list is empty.
							if (!MyService.mMediaPlayer.isPlaying()
									&& playListcount <= 0) {
								new Commons().gotoPlayMp3(context, 1, false);
							} else {
								new Commons().gotoPlayMp3(context, 1, true);
							}
							((Activity) context).overridePendingTransition(R.anim.push_huadong_left_in,R.anim.push_huadong_left_out);
						} else {
							System.out.println("触发点击事件");
						}	
					}
					
					
					break;
				}
				// Returning false leaves the event unconsumed, so the view's click handling still
				// runs; onClickView then reads countSlide to ignore the click of a slide.
				return false;
			}
		});
	}
	
	
	/**
	 * Shows the icon only while the play list is non-empty. Its image follows whether playback is
	 * running.
	 */
	public void onResumeView(Context context, ImageView ivIconLabel) {
		Commons commons = new Commons();
		int playListCount = commons.playList(context);
		if (playListCount != 0) {
			ivIconLabel.setVisibility(View.VISIBLE);
		} else {
			ivIconLabel.setVisibility(View.GONE);
		}
		
		if (MyService.mMediaPlayer != null) {
			if (MyService.mMediaPlayer.isPlaying()) {
				ivIconLabel.setImageResource(R.drawable.play_start);
			} else {
				ivIconLabel.setImageResource(R.drawable.play_stops);
			}
		}
	}
	
	/**
	 * Toggles playback and swaps the icon to match. Nothing happens without a media player.
	 */
	public void onClickView(ImageView ivIconLabel) {
		if (MyService.mMediaPlayer != null) {
			if (MyService.mMediaPlayer.isPlaying()) {
				if (countSlide <= 4) {
					ivIconLabel.setImageResource(R.drawable.play_stops);
					MyService.mMediaPlayer.pause();
				}
			} else {
				if (countSlide <= 4) {
					ivIconLabel.setImageResource(R.drawable.play_start);
					MyService.mMediaPlayer.start();
				}
			}
		}
	}
}
