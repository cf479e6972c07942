/*
 * Builds a gallery pick-and-crop intent, checks external storage, and turns the Intent returned by
 * a crop or camera activity into a local file path. doPickedPhoto prefers an inline Bitmap under
 * the "data" extra and writes it through saveBitmap into PHOTO_DIR under a timestamped name.
 * Failing that, it falls back to a file-scheme Uri. All methods are static and share only
 * PHOTO_DIR.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renlavex.fm.util.RenlavexSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 头像/图片：相册裁剪、拍照保存
 */
public class PhotoUtil {

	/** 拍照、裁剪后的图片保存目录 */
	public static final File PHOTO_DIR = new File(RenlavexSettings.PHOTO_FILE_PATH);

	/**
	 * 从相册选图并裁剪，返回的 Intent 带 "data"（裁剪后的小图）
	 * 
	 * @param outputX 输出宽
	 * @param outputY 输出高
	 * @param aspect  裁剪框宽高比例值（宽高相同即正方形）
	 */
	public static Intent cropImage(int outputX, int outputY, int aspect) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspect);
		intent.putExtra("aspectY", aspect);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// return-data asks for the cropped bitmap inline, which doPickedPhoto reads back from the
		// "data" extra.
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 是否有SD卡；有卡时顺便建好照片目录的上级目录（调用方只 mkdir 最后一级）
	 */
	public static boolean hasSDCard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File parent = PHOTO_DIR.getParentFile();
			// Only the parent chain is made here; the photo directory itself is created by the
			// mkdirs call in saveBitmap.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			return true;
		}
		return false;
	}

	/**
	 * 生成图片的文件名称
	 */
	public static String getGeneratedPhotoFileName() {
		// The name has one-second precision, so two saves within the same second get the same name
		// and FileOutputStream overwrites the first file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
	}

	/**
	 * 取出裁剪/拍照返回的图片，保存后返回本地路径；取不到时返回 null
	 */
	public static String doPickedPhoto(Intent data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// Assigning a non-Bitmap extra throws; the exception is swallowed so the Uri fallback
			// below still runs.
			bitmap = data.getParcelableExtra("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			return saveBitmap(bitmap);
		}
		Uri uri = data.getData();
		// Only file: Uris map straight to a path; any other scheme, such as content:, gives null.
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 存为 JPEG，返回路径；失败返回 null
	 */
	public static String saveBitmap(Bitmap bitmap) {
		// The mkdirs result is ignored; if the directory can't be made, FileOutputStream throws
		// and the catch returns null.
		PHOTO_DIR.mkdirs();
		File file = new File(PHOTO_DIR, getGeneratedPhotoFileName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG quality is 90 of 100. The stream is closed in finally either way, and a failing
			// close is ignored without changing the returned path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.d("PhotoUtil", "save photo failed: " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
