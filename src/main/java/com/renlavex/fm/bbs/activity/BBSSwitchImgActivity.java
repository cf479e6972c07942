/*
 * Shows each image URL from the "attach" string array extra as one page of a ViewFlipper, with one
 * FIT_CENTER ImageView per URL loaded through ImageLoader, and a "current/total" counter in tvNum.
 * A GestureDetector is fed from onTouchEvent and turns flings and single taps into showNext or
 * showPrevious. Both of those flip only when there are at least two images, and then refresh the
 * counter.
 */
package com.renlavex.fm.bbs.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.loadimg.ImageLoader;
import com.renlavex.fm.main.activity.BaseActivity;

/**
 * 帖子图片浏览：传入的 "attach" 图片地址逐张显示，左右滑动或点击切换
 */
public class BBSSwitchImgActivity extends BaseActivity {

	private ViewFlipper viewFlipper;
	private TextView tvNum;
	private GestureDetector gestureDetector;
	/**
	 * Number of pages added. It stays 0 when the extra is missing, which makes showNum show the
	 * empty text and stops flipping.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_switch_flip);
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
		tvNum = (TextView) findViewById(R.id.tv_num);

		String[] attach = getIntent().getStringArrayExtra("attach");
		ImageLoader imageLoader = new ImageLoader(mContext);
		if (attach != null) {
			for (String url : attach) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				viewFlipper.addView(iv);
				imageLoader.displayImage(url, iv, mContext);
			}
			count = attach.length;
		}
		// Runs after all pages are added, so the first child is displayed and the counter starts
		// at "1/N".
		showNum();

		gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown keeps the detector receiving the rest of the gesture;
				// without it onFling and onSingleTapConfirmed would not fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				// Only horizontal distance counts. For example, a finger moving from x=200 to x=50
				// gives dx=-150, which is below -80 and shows the next image; a move of 80 px or
				// less in either direction is ignored.
				float dx = e2.getX() - e1.getX();
				if (dx < -80) {
					showNext();
					return true;
				} else if (dx > 80) {
					showPrevious();
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				showNext();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the detector does not consume fall through to the default handling.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void showNext() {
		// ViewFlipper wraps from the last child to the first, so repeated taps cycle through the
		// images.
		if (count > 1) {
			viewFlipper.setInAnimation(mContext, android.R.anim.fade_in);
			viewFlipper.setOutAnimation(mContext, android.R.anim.fade_out);
			viewFlipper.showNext();
			showNum();
		}
	}

	private void showPrevious() {
		if (count > 1) {
			viewFlipper.setInAnimation(mContext, android.R.anim.fade_in);
			viewFlipper.setOutAnimation(mContext, android.R.anim.fade_out);
			viewFlipper.showPrevious();
			showNum();
		}
	}

	// 显示 “当前张/总张数”
	private void showNum() {
		if (count > 0) {
			// getDisplayedChild is zero-based, so the third of five images reads "3/5".
			tvNum.setText((viewFlipper.getDisplayedChild() + 1) + "/" + count);
		} else {
			tvNum.setText("暂无图片");
		}
	}
}
