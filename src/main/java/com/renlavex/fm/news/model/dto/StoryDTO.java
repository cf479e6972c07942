/*
 * A data holder that Gson fills from the story list JSON. Its getters and setters store and return
 * values unchanged, and attach carries the nested AttachDTO objects.
 */
package com.renlavex.fm.news.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of the "artical" array of a book's story list, read with Gson: tid is the story id,
 * title the book, subject the story name, content its length, and attach the "mp3" and "img"
 * attachments (empty when the key is absent).
 */
public class StoryDTO {

	private String tid;
	private String title;
	private String subject;
	private String content;
	/**
	 * There is no setter, so only Gson writing the field directly, or a caller changing the list
	 * that getAttach returns, can alter it.
	 */
	private List<AttachDTO> attach = new ArrayList<AttachDTO>();

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<AttachDTO> getAttach() {
		return attach;
	}



	@Override
	public String toString() {
		return "StoryDTO [tid=" + tid + ", title=" + title + ", subject=" + subject + ", content=" + content + ", attach=" + attach + "]";
	}

}
