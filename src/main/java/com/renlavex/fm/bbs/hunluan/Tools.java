/*
 * Static helpers that read facts from Android system services: the app's version name, the
 * telephony device id, the screen size as a "width*height" string, the Wi-Fi MAC address, whether
 * external storage is mounted, and the path to that storage.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Tools {

	// 版本号
	public static String getVersionName(Context mContext) {
		String version = null;
		try {
			// Looks up the app's own package; if it is not found, null is returned.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = null;
		}
		return version;

	}

	// 手机的设备ID
	public static String getDeviceId(Context mcontxt) {
		TelephonyManager telephonyManager = ((TelephonyManager) mcontxt
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Reading the device id requires the READ_PHONE_STATE permission.
		String deviceId = telephonyManager.getDeviceId();
		return deviceId;
	}
	//手机分辨率
	public static String getScreenSize(Context mcontxt){
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced by the resources' metrics. For example, a 720 by 1280
		// screen gives "720*1280".
		dm = mcontxt.getResources().getDisplayMetrics();  
	     int screenWidth = dm.widthPixels;  
	     int screenHeight = dm.heightPixels;
		 return screenWidth+"*"+screenHeight;
	}
	
	public static String getLocalMacAddress(Context mcontxt) {
		String macAddress = null;
        WifiManager wifi = (WifiManager) mcontxt.getSystemService(Context.WIFI_SERVICE);
        // The MAC address is taken straight from the current Wi-Fi connection info.
        WifiInfo info = wifi.getConnectionInfo();
        macAddress = info.getMacAddress();
        return macAddress;
    }
	
	
	public static boolean sdCardIsExsit() {
		// True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD可用路径，SD卡不存在时返回null
	 */
	public static String getSdCardPath() {
		boolean exist = sdCardIsExsit();
		String sdpath = null;
		if (exist) {
			// Removes every "/mnt" substring, so /mnt/sdcard becomes /sdcard.
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath()
					.replace("/mnt", "");
		}
		return sdpath;
	}
	
}
