/*
 * A thread category within a forum, filled by field name and passed between screens as part of a
 * serialized list.
 */
package com.renlavex.fm.bbs.model;

import java.io.Serializable;

/**
 * 版块内的帖子分类（标签页）。Gson 按字段名填充：id、fid、name。
 * id "0" 表示"全部"。整个列表作为 Serializable 随 Intent 传递。
 */
public class Ptype implements Serializable {

	/**
	 * A fixed id lets serialized lists keep deserializing; an incompatible field change needs a
	 * new value.
	 */
	private static final long serialVersionUID = 6152300761412708761L;

	private String id;
	private String fid;
	private String name;

	public Ptype() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
