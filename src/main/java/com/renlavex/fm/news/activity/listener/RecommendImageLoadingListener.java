/*
 * Replaces a loaded carousel image with a copy scaled to the full screen width and a height in
 * that ratio; the other callbacks do nothing.
 */
package com.renlavex.fm.news.activity.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 轮播图加载完成后按屏幕宽度缩放成 614:300 的横幅
 */
public class RecommendImageLoadingListener implements ImageLoadingListener {

	private int mScreenWidth;

	public RecommendImageLoadingListener(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Skips scaling when there is no bitmap, no known width, or a target that is not an
		// ImageView, leaving the image as loaded.
		if (loadedImage == null || mScreenWidth <= 0 || !(view instanceof ImageView)) {
			return;
		}
		// Float division keeps the ratio until the cast truncates it: a width of 1080 gives 1080 /
		// 614 * 300 = 527.68, so the height is 527.
		int height = (int) (mScreenWidth / 614f * 300);
		Bitmap bm = Bitmap.createScaledBitmap(loadedImage, mScreenWidth, height, true);
		((ImageView) view).setImageBitmap(bm);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
