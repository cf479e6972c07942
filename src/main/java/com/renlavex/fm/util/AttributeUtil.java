/*
 * Static helpers for wifi and mobile checks, width-weighted character counting, wifi-only playback
 * gating, downloaded-story lookups, typed SharedPreferences access and filtering stories against a
 * favorite's list. isWifiOnlyBlocked combines checkNetworkConnection with isAlreadyDownload(int),
 * so playback is blocked only when wifi-only is on, wifi is down and the story is not downloaded.
 * The setShareData and getShareDate overloads pair by type, and a key must be read with the type
 * it was written with, or SharedPreferences throws ClassCastException.
 */
package com.renlavex.fm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class AttributeUtil {
	/**
	 * Each constant's value is the same string as its name.
	 */
	public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
	public static final String BABYFM_DATA = "BABYFM_DATA";
	public static final String PLAY_SHEZHI = "PLAY_SHEZHI";
	// 循环模式设置
	public static final String PLAY_SHEZHI_MODEL = "PLAY_SHEZHI_MODEL";
	// 当前播放列表设置
	public static final String PLAY_SHEZHI_ArePlay_LIST = "PLAY_SHEZHI_ArePlay_LIST";
	// 定时设置
	public static final String PLAY_SHEZHI_TIMING = "PLAY_SHEZHI_TIMING";
	// 仅限wifi设置
	public static final String PLAY_SHEZHT_WIFI = "PLAY_SHEZHT_WIFI";
	public static final String BABYFM_RECOMMEND_DATA = "BABYFM_RECOMMEND_DATA";
	// 年龄阶段数据
	public static final String BABYFM_AGE_DATA = "BABYFM_AGE_DATA";
	// 书架
	public static final String BABYFM_BOOKSHEIF_DATA = "BABYFM_BOOKSHEIF_DATA";
	public static final String BABYFM_BBSCATWGOR_DATA = "BABYFM_BBSCATWGOR_DATA";
	public static final String STORY_LIST = "STORY_LIST";

	/** Check if wifi is available */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only a wifi connection that is up counts (none on devices without wifi).
		if (wifi != null && wifi.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/** Check if there is 3G connectivity */
	public static boolean checkNetworkConnection3G(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// As above, only a mobile connection that is up counts (none on devices without one).
		if (mobile != null && mobile.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取字符数量
	 * 
	 * @param countstr
	 * @return
	 */
	public static int getWordCount(String countstr) {
		// Code points above 255 weigh 2 and the rest weigh 1, e.g. "ab中" gives 1+1+2 = 4. The loop
		// steps by char, so a surrogate pair is counted at both halves and weighs 4. A null
		// argument throws NullPointerException.
		int count = 0;
		for (int i = 0; i < countstr.length(); i++) {
			int codePoint = Character.codePointAt(countstr, i); // 该位置的码点
			if (codePoint < 0 || codePoint > 255) { // 非英文
				count += 2;
			} else {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * 根据字数返回字符位置
	 * 
	 * @param countstr
	 * @param count
	 * @return
	 */
	public static int getCount(String countstr, int count) {
		// Returns the index of the character whose weight makes the running total reach count,
		// e.g. "ab中c" with count 3 sums 1, 2, 4 and returns 2. Returns the string length when the
		// total never reaches count, including for an empty string.
		int length = 0;
		for (int i = 0; i < countstr.length(); i++) {
			int codePoint = Character.codePointAt(countstr, i); // 该位置的码点
			if (codePoint < 0 || codePoint > 255) { // 非英文
				length += 2;
			} else {
				length += 1;
			}

			if (length >= count) {
				return i;
			}
		}
		return countstr.length();
	}

	public static boolean isWifiOnlyBlocked(Context context, boolean wifiOnly,
			String toast, Story story) {
		// Stays false unless all three conditions hold, e.g. wifiOnly true, no wifi and a story
		// missing from the downloaded list shows the toast and returns true. story is only read on
		// that path, so it may be null otherwise.
		boolean blocked = false;
		boolean isWIFI = checkNetworkConnection(context);
		Log.d("coder", "没进去之前仅限wifi：" + wifiOnly + "---------当前wifi状态："
				+ isWIFI);
		if (wifiOnly) { // 如果仅限wifi
			if (isWIFI) { // 如果可用
				Log.d("coder", "仅限wifi：" + wifiOnly + "---------当前wifi状态："
						+ isWIFI);
				// 进行播放
			} else {
				// 判断是否下载
				if (!AttributeUtil.isAlreadyDownload(context, story.getId())) {
					// The concatenation shows "null" when toast is null.
					Toast.makeText(context, toast + "", Toast.LENGTH_SHORT).show();
					blocked = true;
				}
			}
		}
		return blocked;
	}
	
	/**
	 * 判断是否已经下载
	 * 
	 * @param cStoryId
	 * @return
	 */
	public static boolean isAlreadyDownload(Context context, int cStoryId) {
		boolean isAlrDwonload = false;
		// Loads the whole downloaded list on every call and stops at the first story with a
		// matching id.
		StoryDaoImpl storyDao = new StoryDaoImpl(context);
		List<Story> storyDwonload = storyDao.getDownloadedList();
		for (Story story : storyDwonload) { // 遍历已下载列表
			if (cStoryId == story.getId()) {
				isAlrDwonload = true;
				break;
			}
		}
		return isAlrDwonload;
	}
	
	/**
	 * 判断是否已经下载
	 * @param cStoryName
	 * @return
	 */
	public static boolean isAlreadyDownload(Context context, String cStoryName) {
		boolean isAlrDwonload = false;
		// The name is compared with equals from the argument's side, so a null name throws
		// NullPointerException when the downloaded list is non-empty.
		StoryDaoImpl storyDao = new StoryDaoImpl(context);
		List<Story> storyDwonload = storyDao.getDownloadedList();
		for (Story story : storyDwonload) { // 遍历已下载列表
			if (cStoryName.equals(story.getName())) {
				isAlrDwonload = true;
				break;
			}
		}
		return isAlrDwonload;
	}

	
	/**
	 * 设置配置文件
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param dataValue
	 */
	public static void setShareData(Context context, String dataName,
			String dataKey, String dataValue) {
		// MODE_PRIVATE limits the file to this app, and commit writes it before returning, unlike
		// apply.
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString(dataKey, dataValue);
		ed.commit();
	}
	
	/**
	 * 设置配置文件
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param dataValue
	 */
	public static void setShareData(Context context, String dataName,
			String dataKey, int dataValue) {
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putInt(dataKey, dataValue);
		ed.commit();
	}

	/**
	 * 设置配置文件
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param dataValue
	 */
	public static void setShareData(Context context, String dataName,
			String dataKey, Boolean dataValue) {
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		// dataValue is unboxed for putBoolean, so a null value throws NullPointerException.
		ed.putBoolean(dataKey, dataValue);
		ed.commit();
	}

	/**
	 * 获取配置文件信息
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param defaultValue
	 * @return
	 */
	public static String getShareDate(Context context, String dataName,
			String dataKey, String defaultValue) {
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		// defaultValue is returned only when the key is absent.
		String spfData = spf.getString(dataKey, defaultValue);
		return spfData;
	}
	
	/**
	 * 获取配置文件信息
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param defaultValue
	 * @return
	 */
	public static int getShareDate(Context context, String dataName,
			String dataKey, int defaultValue) {
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		int spfData = spf.getInt(dataKey, defaultValue);
		return spfData;
	}

	/**
	 * 获取配置文件信息
	 * 
	 * @param context
	 * @param dataName
	 * @param dataKey
	 * @param defaultValue
	 * @return
	 */
	public static boolean getShareDate(Context context, String dataName,
			String dataKey, Boolean defaultValue) {
		SharedPreferences spf = context.getSharedPreferences(dataName,
				Context.MODE_PRIVATE);
		// defaultValue is unboxed before the call, so a null default throws NullPointerException
		// even when the key exists.
		boolean spfData = spf.getBoolean(dataKey, defaultValue);
		return spfData;
	}
	
	/**
	 * 主要是添加歌曲对比
	 * @param favoriteId
	 * @param storylist
	 * @return
	 */
	public static List<Story> isStoryThere(Context mContext, int favoriteId,List<Story> storylist){
		// Keeps, in order, each story from storylist whose id matches no story loaded from the
		// favorite's comma-separated ids. For example, stored ids "3,5" and incoming ids [5, 7]
		// return only story 7. Duplicates inside storylist are both kept. Any exception returns
		// null, so callers must tell null apart from an empty list.
		List<Story> newStory = new ArrayList<Story>();
		
		try {
			FavoriteDaoImpl favDao = new FavoriteDaoImpl(mContext);
			String storyIds = favDao.get(favoriteId).getStoryIds();
			String[] idarrys = storyIds.split(",");
			StoryDaoImpl storyDaoImpl = new StoryDaoImpl(mContext);
			List<Story> oldStory = storyDaoImpl.getListByIds(idarrys);
			Story story;
			for(int i=0,isize=storylist.size();i<isize;i++){
				Boolean isNew = true;
				Log.d("coder", "要添加的列表故事 个数"+storylist.size()+"数:"+i);
				story = storylist.get(i);
				int storyId = story.getId();
				for(int j=0,jsize=oldStory.size();j<jsize;j++){
					Story storyold = oldStory.get(j);
					int oldStoryId = storyold.getId();
					Log.d("coder", "要添加的列表故事 "+storyId+"---------------列表里的故事："+oldStoryId);
					if(storyId==oldStoryId){
						Log.d("coder", "已经存在：要添加的列表故事 "+story.getName()+"---------------列表里的故事："+storyold.getName());
						isNew = false;
						break;
					}
				}
				if(isNew){
					Log.d("coder", "添加--------------------------------");
					newStory.add(story);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Log.d("coder", "返回的个数： "+newStory.size());
		return newStory;
	}
}
