/*
 * Copies the given fields into a new LoadStory and inserts it through the LoadStoryAdapter passed
 * in.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.media.model.LoadStory;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;

public class StoryInsert {

	public static void storyInsert(String title, String time,
			String storyPhotoName, String album, String isAlready,
			String mp3url, String mp3hdurl, String articalId,
			LoadStoryAdapter mld_story, String flag) {
		LoadStory story = new LoadStory();
		story.title = title;
		story.time = time;
		// The photo name is stored in the path field, and mp3url goes into mp3_path.
		story.path = storyPhotoName;
		story.album = album;
		story.is_already = isAlready;
		story.artical_id = articalId;
		story.mp3_path = mp3url;
		story.flag = flag;
		mld_story.insert(story);
	}
}
