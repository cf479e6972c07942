/*
 * Decodes the image in three stages: a bounds-only pass to read the size, a decode with a
 * power-of-two inSampleSize, and an exact proportional scale down to fit maxWidth x maxHeight. The
 * content is opened twice through the ContentResolver, once for each decode. Any exception gives
 * null.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * 选中的图片按最大宽高缩小后再上传
 */
public class PhotoProcess {

	/**
	 * 读取 uri 指向的图片，缩到不超过 maxWidth x maxHeight（保持比例）；读取失败返回 null
	 */
	public static Bitmap ResizedImageToBitmap(Uri uri, int maxWidth, int maxHeight, Context context) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}

			// 先按2的倍数采样，省内存
			int sample = 1;
			// Traced for 4000x3000 with a limit of 800x600: 2000>=800 gives 2, 1000>=800 gives 4,
			// then 500 and 375 are both below the limits, so sample is 4 and the decode is about
			// 1000x750.
			while (opts.outWidth / (sample * 2) >= maxWidth
					|| opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			// New options so that inJustDecodeBounds is off for the real decode.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap == null) {
				return null;
			}

			// 再精确缩放到范围内
			float scale = Math.min((float) maxWidth / bitmap.getWidth(),
					(float) maxHeight / bitmap.getHeight());
			if (scale < 1f) {
				// Math.max keeps each side at least 1 px for very thin images.
				int w = Math.max(1, (int) (bitmap.getWidth() * scale));
				int h = Math.max(1, (int) (bitmap.getHeight() * scale));
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			return bitmap;
		} catch (Exception e) {
			Log.d("PhotoProcess", "resize failed: " + e);
			return null;
		}
	}
}
