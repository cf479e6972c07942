/*
 * Search results reuse the Threads fields unchanged, as a separate type for search lists.
 */
package com.renlavex.fm.bbs.model;

/**
 * 搜索结果中的一条帖子，字段与帖子列表相同。
 */
public class BBSSearch extends Threads {

	public BBSSearch() {
	}
}
