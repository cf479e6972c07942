/*
 * Shows an image in an ImageView. A local path is loaded through one shared
 * AsyncLoacalImageLoader, and an address starting with "http" goes through the Universal Image
 * Loader. Also derives a news picture height from the screen width.
 */
package com.renlavex.fm.bbs.hunluan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowPic {

	private static AsyncLoacalImageLoader asyncLoacalImageLoader = new AsyncLoacalImageLoader();
	
	public static void showPic(String picPath, ImageView imgView) {
		// Only a path beginning with "http" goes to the network loader. A local load that yields
		// null leaves the view unchanged, and a null picPath throws.
		if(picPath.indexOf("http") != 0){
			Bitmap bmp = asyncLoacalImageLoader.loadImageFromLocal(picPath);
			if(bmp != null){
				imgView.setImageBitmap(bmp);
			}
		}else{
			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(picPath, imgView);
		}
	}


	public static int showNewsPicHeight(Context context) {
		int screenWidth = screenWidth(context);
		// Keeps a 320:165 ratio to the screen width; for example, 720 px wide gives 720*165/320 =
		// 371 after integer division.
		return screenWidth * 165/320;
	}
	
	private static int screenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
}
