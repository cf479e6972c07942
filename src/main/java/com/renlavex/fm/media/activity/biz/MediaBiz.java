/*
 * Launches the online MP3 player for a list of stories. Each Story is flattened into six parallel
 * string arrays passed as Intent extras together with the starting index, and slot i of every
 * array describes story i.
 */
package com.renlavex.fm.media.activity.biz;

import android.content.Context;
import android.content.Intent;

import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.news.model.Story;

import java.util.List;

public class MediaBiz {

	
	public void startActivity2Play(Context context, List<Story> stories,
			int pos) {
		// A null list yields zero-length arrays rather than a failure.
		int storyCount = 0;
		if (stories != null) {
			storyCount = stories.size();
		}
		Intent mIntent = new Intent(context, PlayOnLineMP3Activity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String[] all_mp3 = new String[storyCount];
		String[] all_pic = new String[storyCount];
		String[] title = new String[storyCount];
		String[] time = new String[storyCount];
		String[] album = new String[storyCount];
		String[] artical_id = new String[storyCount];
		for (int i = 0; i < storyCount; i++) {
			Story story = stories.get(i);
			// A non-empty download path is preferred; otherwise the media path is sent, even when
			// it is null.
			if (null != story.getDownloadPath()
					&& story.getDownloadPath().length() > 0) {
				all_mp3[i] = story.getDownloadPath();
			} else {
				all_mp3[i] = story.getMediaPath();
			}

			all_pic[i] = story.getPicPath();
			time[i] = story.getTime();
			title[i] = story.getName();
			album[i] = story.getBookname();
			artical_id[i] = story.getStoryid();
		}
		mIntent.putExtra("is_load_story", true);
		mIntent.putExtra("artical_id", artical_id);
		mIntent.putExtra("all_mp3", all_mp3);
		mIntent.putExtra("all_pic", all_pic);
		mIntent.putExtra("title", title);
		mIntent.putExtra("time", time);
		mIntent.putExtra("album", album);
		// pos is passed on without any check against the array length.
		mIntent.putExtra("mp3_pos", pos);
		mIntent.putExtra("media_is_play", false);

		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
		context.startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

	}

}
