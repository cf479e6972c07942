/*
 * Sends a photo file that was just taken to the system crop activity, then turns the crop result
 * back into a saved path through PhotoUtil.
 */
package com.renlavex.fm.bbs.hunluan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 用户头像：拍照后裁剪，取回裁剪结果
 */
public class UserPhoto {

	/** 裁剪结果的请求码（InfoUserActivity 的 case 4） */
	public static final int CROP_PHOTO = 4;

	/**
	 * 裁剪刚拍的照片
	 */
	public static void doCropPhoto(Activity activity, File file) {
		if (file == null) {
			return;
		}
		try {
			// Uses the camera app's crop action; the extras request a 1:1 box, output scaled to
			// 500x500, and the bitmap returned inline under "data".
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			intent.putExtra("return-data", true);
			// The result arrives in the activity's onActivityResult with request code CROP_PHOTO.
			activity.startActivityForResult(intent, CROP_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
			// Starting an action that no installed app handles throws; it is caught here and shown
			// as a toast instead.
			Toast.makeText(activity, "没有找到裁剪图片的程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存裁剪后的头像，返回本地路径
	 */
	public static String doPickedPhoto(Intent data) {
		return PhotoUtil.doPickedPhoto(data);
	}
}
