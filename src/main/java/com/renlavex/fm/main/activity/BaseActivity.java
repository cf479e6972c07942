/*
 * Base activity that registers each instance with MyActivityManage while it is alive and reports
 * resume and pause to Umeng analytics. It also gives subclasses a context, the shared image
 * loader, and checks for empty data, network and storage.
 */
package com.renlavex.fm.main.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.renlavex.fm.util.MyActivityManage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

	public Context mContext;
	
	public ImageLoader mImageLoader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the manager holds only activities that are
		// not yet destroyed.
		MyActivityManage.getInstance().addActivity(this);
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onDestroy() {
		MyActivityManage.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 为null或空列表时返回true
	public boolean isNullShowErrorMessage(Object o) {
		if (null == o) {
			return true;
		}
		// Only an exact ArrayList counts as empty here; an empty LinkedList or ArrayList subclass
		// returns false.
		if (o.getClass() == ArrayList.class && ((List) o).size() <= 0) {
			return true;
		}
		return false;
	}

	public void nonConnectShowToast() {
		if (!isConnected()) {
			Toast.makeText(mContext, "抱歉，网络连接断开，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public boolean isConnected() {
		// Reads mContext, so it works only after onCreate has run.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the result is null, which counts as disconnected.
		if (activeNetInfo == null) {
			return false;
		} else {
			return activeNetInfo.isConnected();
		}
	}

	public boolean hasSdcard() {
		// A read-only or missing card reports another state, so only a writable mounted card
		// returns true.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
