/*
 * Holds one playable story as a row of the "story" table, mapped field by field through the
 * ahibernate annotations, and is Serializable so it can be passed around whole. Identity for
 * equals and hashCode rests only on bookname and storyid. Two instances for the same story of the
 * same book therefore match even when their database id, paths or last-play time differ.
 */
package com.renlavex.fm.news.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "story")
public class Story implements Serializable{
	
	private static final long serialVersionUID = -3014502644090652790L;
	
	@Id
	@Column(name = "id")
	private int id;
	
	@Column(name = "id_story")
	private String storyid;
	
	@Column(name = "path_pic")
	private String picPath;
	
	@Column(name = "path_media_HD")
	private String mediaHDPath;
	
	@Column(name = "path_media")
	private String mediaPath;
	
	@Column(name = "name")
	private String name;
	
	/**
	 * StoryBiz fills this from the DTO title. It is half of the identity that equals and hashCode
	 * compare.
	 */
	@Column(name = "bookname")
	private String bookname;
	
	/**
	 * StoryBiz fills this from the DTO content, not from a timestamp field.
	 */
	@Column(name = "time")
	private String time;

	@Column(name = "path_download")
	private String downloadPath;
	
	@Column(name = "time_lastPlay")
	private long lastTimePlay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoryid() {
		return storyid;
	}

	public void setStoryid(String storyid) {
		this.storyid = storyid;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getMediaHDPath() {
		return mediaHDPath;
	}

	public void setMediaHDPath(String mediaHDPath) {
		this.mediaHDPath = mediaHDPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public long getLastTimePlay() {
		return lastTimePlay;
	}

	public void setLastTimePlay(long lastTimePlay) {
		this.lastTimePlay = lastTimePlay;
	}

	@Override
	public String toString() {
		return "Story [id=" + id + ", storyid=" + storyid + ", picPath="
				+ picPath +", mediaPath="+ mediaPath + ", name=" + name + ", bookname=" + bookname + ", time="
				+ time + ", downloadPath=" + downloadPath + ", lastTimePlay=" + lastTimePlay + "]";
	}

	/**
	 * Combines only bookname and storyid with the usual multiplier 31, and a null field counts as
	 * 0, which keeps it consistent with equals. E.g. with both fields null: 31*1+0 = 31, then
	 * 31*31+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((bookname == null) ? 0 : bookname.hashCode());
		result = prime * result + ((storyid == null) ? 0 : storyid.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same runtime class, so a subclass instance never equals a Story. It
	 * then compares bookname and storyid null-safely, with two nulls counting as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Story other = (Story) obj;
		if (bookname == null) {
			if (other.bookname != null)
				return false;
		} else if (!bookname.equals(other.bookname))
			return false;
		if (storyid == null) {
			if (other.storyid != null)
				return false;
		} else if (!storyid.equals(other.storyid))
			return false;
		return true;
	}
}
