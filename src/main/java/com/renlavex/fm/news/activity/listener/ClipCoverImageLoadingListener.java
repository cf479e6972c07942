package com.renlavex.fm.news.activity.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renlavex.fm.util.DPIUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Crops each loaded image to a 3:2 band (all of a wider image's height) and scales it to a 115x80
 * dp cover. Failures, starts and cancels are ignored.
 */
public class ClipCoverImageLoadingListener implements ImageLoadingListener{
	
	Context mContext;
	
	public ClipCoverImageLoadingListener(Context context) {
		mContext = context;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			int bitmapWidth = loadedImage.getWidth();
			int bitmapHeight = loadedImage.getHeight();

			int targetBitmapHeight = (bitmapWidth * 2) / 3;
			// The band is centred on the line one third down. E.g. a 300x600 image gives height
			// 200 and top 600/3 - 100 = 100, so rows 100 to 299 are kept. A wider image keeps its
			// top rows, at most its whole height.
			int top = Math.max(0, (bitmapHeight / 3) - (targetBitmapHeight / 2));
			int left = 0;
			int width = bitmapWidth;
			int height = Math.min(targetBitmapHeight, bitmapHeight);

			// Crop a 3:2 band around the upper third of the image
			Bitmap bm = Bitmap.createBitmap(loadedImage, left, top, width, height);

			// Scale to the cover size
			bm = Bitmap.createScaledBitmap(bm, DPIUtil.dip2px(mContext, 115), DPIUtil.dip2px(mContext, 80), false);

			// The view passed to the loader must be an ImageView.
			ImageView imageView = ((ImageView) view);

			// Show the clipped cover
			imageView.setImageBitmap(bm);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
