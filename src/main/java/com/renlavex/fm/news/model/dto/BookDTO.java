/*
 * A plain data holder with no logic of its own: Gson writes the private fields by reflection,
 * which is why most of them have only getters, and every getter returns the stored value
 * unchanged.
 */
package com.renlavex.fm.news.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of the "artical" array of the shelf, age and recommendation lists, read with Gson;
 * the field names are the JSON keys. data holds the books under a shelf and stays empty when the
 * key is absent; level "1" marks a new book and "2" a hot one.
 */
public class BookDTO {

	/**
	 * Kept in snake_case because Gson matches each field name to a JSON key one to one, with no
	 * renaming annotation.
	 */
	private String category_id;
	private String title;
	private String desctext;
	private String pic_url;
	private String heng_big_pic_url;
	private String heng_pic_url;
	private String heng_pic_url_top;
	private String level;
	/**
	 * getData returns this same list object, not a copy, so a caller's changes show up here;
	 * setData replaces the list outright.
	 */
	private List<BookDTO> data = new ArrayList<BookDTO>();

	public String getCategory_id() {
		return category_id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesctext() {
		return desctext;
	}

	public void setDesctext(String desctext) {
		this.desctext = desctext;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getHeng_big_pic_url() {
		return heng_big_pic_url;
	}


	public String getHeng_pic_url() {
		return heng_pic_url;
	}


	public String getHeng_pic_url_top() {
		return heng_pic_url_top;
	}


	public String getLevel() {
		return level;
	}


	public List<BookDTO> getData() {
		return data;
	}

	public void setData(List<BookDTO> data) {
		this.data = data;
	}


	@Override
	public String toString() {
		// Prints nested data through each child's own toString, so the output for a shelf grows
		// with every book under it.
		return "BookDTO [category_id=" + category_id + ", title=" + title + ", desctext=" + desctext + ", pic_url=" + pic_url + ", heng_big_pic_url=" + heng_big_pic_url + ", heng_pic_url=" + heng_pic_url + ", heng_pic_url_top=" + heng_pic_url_top + ", level=" + level + ", data=" + data + "]";
	}

}
