/*
 * A forum section that is both parsed from the server and stored as a table row. getForums fetches
 * the list, caches the raw JSON in shared preferences, then rewrites the forum table through
 * ForumDaoImpl, in that order. ptype carries no column annotation, so it is only present on
 * freshly parsed objects.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;
import com.renlavex.fm.my.model.dao.ForumDaoImpl;
import com.renlavex.fm.util.AttributeUtil;
import com.renlavex.fm.util.Logger;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛版块。Gson 从 info.forums[i].child[] 填充 fid、name、article、ptype；
 * 通过 ForumDaoImpl 存入 "forum" 表（ptype 不存，读回的版块 ptype 为 null）。
 */
@Table(name = "forum")
public class Forum {

	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "fid")
	private String fid;

	@Column(name = "name")
	private String name;

	/** 帖子数 */
	@Column(name = "article")
	private String article;

	/**
	 * Not mapped to a column, so it is lost when rows are read back from the table.
	 */
	private ArrayList<Ptype> ptype;

	public Forum() {
	}

	/**
	 * 从服务器取版块列表：原始 JSON 存入 BABYFM_DATA / BABYFM_BBSCATWGOR_DATA，
	 * 版块行替换 forum 表中的旧行。出错时返回 null，缓存与表不变。
	 */
	public static List<Forum> getForums(Context context, int type) {
		String result = new UrlValue().getDataAccordingUrl(context, "forum",
				"getforums", type);
		List<Forum> list = new ParseJson().getForums(result);
		// A failed parse returns before any write, leaving the earlier cache and table untouched.
		if (list == null) {
			return null;
		}
		SharedPreferences.Editor ed = context.getSharedPreferences(
				AttributeUtil.BABYFM_DATA, 0).edit();
		ed.putString(AttributeUtil.BABYFM_BBSCATWGOR_DATA, result);
		// commit writes synchronously, so the cached JSON is stored before the table is rewritten.
		ed.commit();
		try {
			ForumDaoImpl dao = new ForumDaoImpl(context);
			// Deleting first and then inserting replaces the whole table. If either step throws,
			// the exception is only logged and the parsed list is still returned.
			dao.deleteAll();
			dao.insertAll(list);
		} catch (RuntimeException e) {
			Logger.d("forum table :" + e);
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getArticle() {
		return article;
	}


	public List<Ptype> getPtype() {
		return ptype;
	}

}
