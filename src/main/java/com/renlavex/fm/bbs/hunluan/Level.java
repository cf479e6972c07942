/*
 * Holds a group's gid, title and post value, and also fetches data through UrlValue, parsing each
 * reply with ParseJson. getLevel asks for "user"/"getLevel" and returns the parsed list of Level
 * objects.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import java.util.List;

public class Level {
	private String gid;
	private String grouptitle;
	private String grouppost;
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getGrouptitle() {
		return grouptitle;
	}
	public void setGrouptitle(String grouptitle) {
		this.grouptitle = grouptitle;
	}
	public String getGrouppost() {
		return grouppost;
	}
	public void setGrouppost(String grouppost) {
		this.grouppost = grouppost;
	}
	
	public List<Level> getLevel(Context context){
		String result = new UrlValue().getDataAccordingUrl(context, "user", "getLevel");
		List<Level> listLevel = new ParseJson().parseLevel(result);
		return listLevel;
		
	}
	/**
	 * Unlike getLevel, this passes the caller's uid and asks for "message"/"getunreadcount".
	 */
	public String getCredit(Context context, String uid){
		String result = new UrlValue().getDataAccordingUrl(context, "message", "getunreadcount", uid);
		String value = new ParseJson().parseCredit(result);
		return value;
	}
	
}
