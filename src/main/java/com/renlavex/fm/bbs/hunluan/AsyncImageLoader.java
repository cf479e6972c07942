/*
 * Caches downloaded drawables per URL through soft references, so they can be dropped under memory
 * pressure and are then fetched again. loadDrawable answers a cache hit synchronously. On a miss
 * it starts a new thread that downloads through AsyncLoacalImageLoader, caches the result and
 * posts the callback to the main looper. Callers must use the return value for hits and the
 * callback for misses.
 */
package com.renlavex.fm.bbs.hunluan;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片（头像），按地址软引用缓存
 */
public class AsyncImageLoader {

	/**
	 * Read and written only inside synchronized blocks, because download threads put into it
	 * concurrently.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * 缓存里有就直接返回；否则返回 null，在子线程下载，完成后在主线程回调
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback) {
		if (imageUrl == null || imageUrl.trim().length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		// Bound to the main looper, so imageLoaded runs on the UI thread whichever thread called
		// loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// When a download fails nothing is cached and the callback is never called.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public static Drawable loadImageFromUrl(String url) {
		Bitmap bitmap = new AsyncLoacalImageLoader().loadImageFromNet(url);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
