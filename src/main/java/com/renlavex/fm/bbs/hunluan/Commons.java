/*
 * UI helpers for the forum and player screens: group icons and titles, opening a post, location
 * and baby text, progress dialogs, the first-launch flag in SharedPreferences, and starting the
 * player. gotoPlayMp3 reads the play list through PlayStoryDaoImpl and either passes every track
 * to PlayOnLineMP3Activity or asks it to resume from MyService's player. Most methods return "" or
 * false on null input instead of throwing.
 */
package com.renlavex.fm.bbs.hunluan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.SearchDetailActivity;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDBHelp;
import com.renlavex.fm.util.DialogUtil;
import com.renlavex.fm.util.ToastUtil;

import java.util.List;

public class Commons {

	/**
	 * 用户组图标：组 4、5、18 有图标。设置了图标时返回 true。
	 */
	public boolean showGrade(String groupId, ImageView imageView) {
		if (groupId == null || imageView == null) {
			return false;
		}
		// Any other id, including "", returns false and leaves the image unchanged.
		if (groupId.equals("4")) {
			imageView.setImageResource(R.drawable.userlevel4);
		} else if (groupId.equals("5")) {
			imageView.setImageResource(R.drawable.userlevel5);
		} else if (groupId.equals("18")) {
			imageView.setImageResource(R.drawable.userlevel18);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * gid 等于 memberId 的等级名称，没有时返回 ""。
	 */
	public String levelValue(List<Level> listLevel, String memberId) {
		if (listLevel == null || memberId == null) {
			return "";
		}
		for (Level level : listLevel) {
			// The first level whose gid equals memberId exactly wins.
			if (memberId.equals(level.getGid())) {
				return level.getGrouptitle();
			}
		}
		return "";
	}

	/**
	 * 打开论坛帖子详情
	 */
	public void gotoBBSDetail(Context context, String tid) {
		Intent intent = new Intent(context, SearchDetailActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("type", "bbs");
		// Starting an activity from a non-Activity context such as a service or the application
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 所在地文字（地区全称），area 为 null 时为 ""。
	 */
	public String getCityFromArea(Areas area) {
		if (area == null) {
			return "";
		}
		// An empty joinname falls back to name, and a null name falls back to "".
		if (area.getJoinname() != null && !area.getJoinname().equals("")) {
			return area.getJoinname();
		}
		return area.getName() == null ? "" : area.getName();
	}

	/**
	 * 宝宝信息，如 "豆豆 2岁2月 "（后面接所在地，所以以空格结尾）；没有宝宝时为 ""。
	 */
	public String getBabyInfoString(List<Baby> babys) {
		StringBuilder sb = new StringBuilder();
		if (babys == null) {
			return "";
		}
		// Babies are appended in list order; each contributes its nickname and its age text, each
		// followed by a space.
		for (Baby baby : babys) {
			if (baby == null) {
				continue;
			}
			if (baby.getB_nicename() != null && !baby.getB_nicename().equals("")) {
				sb.append(baby.getB_nicename()).append(" ");
			}
			String birthday = baby.getBirthday();
			if (birthday != null && !birthday.equals("")) {
				try {
					sb.append(AgeUtil.getYearAndMonth(birthday)).append(" ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public ProgressDialog showProgress(ProgressDialog progressDialog, Context context, String msg) {
		// A dialog that is already showing is reused with the new message, so repeated calls do
		// not stack dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(msg);
			return progressDialog;
		}
		// Callers must keep the returned dialog, pass it back on later calls, and pass it to
		// dismissProgress.
		progressDialog = ProgressDialog.show(context, "", msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * 关闭进度框，返回 null 供调用者清空引用。
	 */
	public ProgressDialog dismissProgress(ProgressDialog progressDialog) {
		DialogUtil.dissmiss(progressDialog);
		return null;
	}

	/**
	 * 是否首次打开（prefs "app_state" 的 "is_first"，默认 true）
	 */
	public boolean getShared(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
		return sp.getBoolean("is_first", true);
	}

	/**
	 * 保存首次打开状态
	 */
	public void setShared(Context context, boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_first", isFirst);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 当前播放列表（story_list.db）中的故事数
	 */
	public int playList(Context context) {
		return new PlayStoryDaoImpl(new StoryDBHelp(context)).storyLength();
	}

	/**
	 * 打开播放界面，播放当前播放列表。
	 * 
	 * @param type
	 *            进入方式，1 为从悬浮播放图标进入；播放界面不读取它
	 * @param isPlay
	 *            true：服务正在播放，界面从播放列表恢复（media_is_play）；false：从头播放播放列表
	 */
	public void gotoPlayMp3(Context context, int type, boolean isPlay) {
		List<Story> storyList = new PlayStoryDaoImpl(new StoryDBHelp(context)).find();
		int len = storyList.size();
		// An empty list only shows a toast; nothing is started.
		if (len == 0) {
			new ToastUtil().showTextToast(context, "播放列表为空");
			return;
		}
		// 恢复时界面要取 MyService 的播放器
		if (MyService.mMediaPlayer == null) {
			// With no player, the full list is sent and playback starts from the beginning.
			isPlay = false;
		}
		// mCurrent is the last played index. If it is out of range for the current list, for
		// example 5 when the list has 3 stories, playback starts at 0.
		int pos = PlayOnLineMP3Activity.mCurrent;
		if (pos < 0 || pos >= len) {
			pos = 0;
		}
		Intent intent = new Intent(context, PlayOnLineMP3Activity.class);
		// SINGLE_TOP makes a player already on top receive this intent through onNewIntent instead
		// of opening a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("mp3_pos", pos);
		intent.putExtra("media_is_play", isPlay);
		intent.putExtra("is_load_story", true);
		// The arrays are built only when not resuming, and they are parallel: index i in each
		// describes the same story.
		if (!isPlay) {
			String[] all_mp3 = new String[len];
			String[] all_pic = new String[len];
			String[] title = new String[len];
			String[] time = new String[len];
			String[] album = new String[len];
			String[] artical_id = new String[len];
			for (int i = 0; i < len; i++) {
				Story story = storyList.get(i);
				all_mp3[i] = story.getMp3_url();
				all_pic[i] = story.getPic_url();
				title[i] = story.getTitle();
				time[i] = story.getTime();
				album[i] = story.getAlbum();
				artical_id[i] = story.getStoryid();
			}
			intent.putExtra("all_mp3", all_mp3);
			intent.putExtra("all_pic", all_pic);
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			intent.putExtra("album", album);
			intent.putExtra("artical_id", artical_id);
		}
		// NEW_TASK is always added, so callers without an Activity context can use this method.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
