/*
 * Maps one row of the "story" table: each field is bound to a column by the annotations, with _id
 * as the id column. StoryMeida subclasses it, so both classes share exactly this field set and
 * column layout.
 */
package com.renlavex.fm.bbs.hunluan;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 当前播放列表中的一条（story_list.db 的 "story" 表）。PlayStoryDaoImpl 用它读写。
 * media.model.StoryMeida and bbs.hunluan.Story map the same table and columns, so whichever of the
 * two StoryDBHelp classes opens story_list.db first creates the same table.
 */
@Table(name = "story")
public class Story {

	/**
	 * Row key mapped to the _id column. It has a getter but no setter, so code here can only read
	 * it.
	 */
	@Id
	@Column(name = "_id")
	private int _id;

	/**
	 * Web id of the story, the column PlayStoryDaoImpl.getListByWebIds queries.
	 */
	@Column(name = "id_story")
	private String storyid;

	/**
	 * Every column is stored as a string, including time. Readers do any numeric parsing, as
	 * Common.getTime does for durations.
	 */
	@Column(name = "title")
	private String title; // 故事名

	@Column(name = "time")
	private String time; // 时长

	@Column(name = "mp3_url")
	private String mp3_url; // 音频地址

	@Column(name = "pic_url")
	private String pic_url; // 图片地址

	@Column(name = "album")
	private String album; // 专辑（书名）

	public Story() {
	}

	public int get_id() {
		return _id;
	}


	public String getStoryid() {
		return storyid;
	}

	public void setStoryid(String storyid) {
		this.storyid = storyid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMp3_url() {
		return mp3_url;
	}

	public void setMp3_url(String mp3_url) {
		this.mp3_url = mp3_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	@Override
	public String toString() {
		// Lists every mapped field, which helps when logging a row.
		return "Story [_id=" + _id + ", storyid=" + storyid + ", title=" + title + ", time=" + time + ", mp3_url=" + mp3_url + ", pic_url=" + pic_url + ", album=" + album + "]";
	}
}
