/*
 * Plain record for one load_storys row; ID stays -1 until convertToLoadStories fills it from _id.
 */
package com.renlavex.fm.media.model;

public class LoadStory {
	
	public String title;
	public String time;
	public String path;
	public String album;
	public String is_already;
	public String artical_id;
	public String mp3_path;
	public String ishd;
	public String flag;
	public int ID = -1;
}
