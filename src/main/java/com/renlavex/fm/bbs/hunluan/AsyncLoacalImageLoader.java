/*
 * Loads a bitmap from a URL or a file path, crops known 320- and 640-wide images, scales the
 * result to 120x80 and shows it in an ImageView. Both public methods go through loadDrawable,
 * using a callback that picks the source. A cache hit returns the sized bitmap at once. Otherwise
 * a background thread loads, crops, scales and caches the image under its URL, then posts it to a
 * Handler that sets it on the view registered for that URL. A null return means the image will
 * arrive later.
 */
package com.renlavex.fm.bbs.hunluan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步获取网络及本地图片
 * 
 */
public class AsyncLoacalImageLoader {
	/**
	 * Synchronized because the worker threads write to it while callers read it. Soft references
	 * let the collector free bitmaps under memory pressure; a cleared entry makes the next request
	 * load again.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private interface LoadCallBack{
		Bitmap load(String imageUrl);
	}
	/**
	 * The last ImageView that asked for a URL; the loaded image goes to it.
	 */
	private final HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	// 加载网络图片
	public Bitmap loadDrawableFromNet(final ImageView imageView,
			final String imageUrl) {
		return loadDrawable(imageView, imageUrl, new LoadCallBack() {
			
			@Override
			public Bitmap load(String imageUrl) {
				return loadImageFromNet(imageUrl);
			}
		});
	}
	// 加载本地图片
	public Bitmap loadDrawableFromLocal(final ImageView imageView,
			final String imageUrl) {
		return loadDrawable(imageView, imageUrl, new LoadCallBack() {
			
			@Override
			public Bitmap load(String imageUrl) {
				return loadImageFromLocal(imageUrl);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private Bitmap loadDrawable(final ImageView imageView,
			final String imageUrl,final LoadCallBack load) {
		CommonUtil commonUtil = new CommonUtil();

		// A hit is cropped and sized again on every call. If the reference was cleared or sizing
		// gives null, the code falls through to an asynchronous reload.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				//如果网络图片不符合要求，我们就把它裁剪一下。
				if(bitmap.getWidth()==320){
					bitmap = Bitmap.createBitmap(bitmap, 0, 93, 320, 240);
				}else if(bitmap.getWidth()==640){
					bitmap = Bitmap.createBitmap(bitmap, 0, 66, 640, 480);
				}
				Bitmap sizedBitmap = commonUtil.createBitmapBySize(bitmap, 120,80);
				if (sizedBitmap != null) {
					return sizedBitmap;
				}
			}
		}
		
		// 缓存map中无该地址，则启动一个新线程，下载并保存图片文件
		// 将所有正在进行异步下载任务的imageview都先放入该映射表，只有请求地址与当前地址匹配的imageview才能下载成功并显示
		imageViews.put(imageUrl, imageView);
		// The handler is bound to the calling thread's Looper, so callers must be on a thread that
		// has one, usually the UI thread. The view is looked up by URL when the message arrives,
		// so a later request for the same URL gets the image.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				imageViews.get(imageUrl).setImageBitmap((Bitmap) msg.obj);
			};
		};

		new Thread() {
			@Override
			public void run() {
				CommonUtil commonUtil = new CommonUtil();
				Bitmap bitmap = load.load(imageUrl);
				// A failed load ends quietly: nothing is cached, the view is unchanged and the
				// next request tries again.
				if (bitmap == null) {
					return;
				}
				//如果网络图片不符合要求，我们就把它裁剪一下；高度不够裁剪的图片原样缩放。
				if(bitmap.getWidth()==320 && bitmap.getHeight()>=93+240){
					bitmap = Bitmap.createBitmap(bitmap, 0, 93, 320, 240);
				}else if(bitmap.getWidth()==640 && bitmap.getHeight()>=66+480){
					bitmap = Bitmap.createBitmap(bitmap, 0, 66, 640, 480);
				}
				bitmap = commonUtil.createBitmapBySize(bitmap, 120,80);
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));

				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message); // 将下好的图片发送给主线程,显示到该线程请求的imageview中
			};
		}.start();
		return null;
	}

	public Bitmap loadImageFromNet(String imageUrl) {
		URL url;
		InputStream in = null;
		try {
			url = new URL(imageUrl);
			in = url.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		return bitmap;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap loadImageFromLocal(String imageFilePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
		return bitmap;
	}
}
