/*
 * Maps one favorite list to a row of the "favorite" table, holding its name and the ids of its
 * stories in a single string.
 */
package com.renlavex.fm.my.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 收藏列表。storyIds 是 news.db 中故事 id 的列表，每个后面跟一个逗号，如 "3,7,"。
 */
@Table(name = "favorite")
public class Favorite {

	/**
	 * Row key; MyActivity reads every row through FavoriteDaoImpl.find() to fill its list.
	 */
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "name")
	private String name; // 列表名称

	@Column(name = "story_ids")
	private String storyIds;

	public Favorite() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStoryIds() {
		return storyIds;
	}

	public void setStoryIds(String storyIds) {
		this.storyIds = storyIds;
	}

	@Override
	public String toString() {
		return "Favorite [id=" + id + ", name=" + name + ", storyIds=" + storyIds + "]";
	}
}
