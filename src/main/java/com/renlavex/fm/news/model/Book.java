/*
 * Describes one shelf entry at either of two levels: a category whose bookList holds its books, or
 * a leaf book whose bookId selects its stories. It is Serializable so that MainAdapter can pass a
 * whole Book to BookActivity in the "book" extra. The same object carries cover paths in three
 * sizes, a recommend picture, and the new and hot flags that MainAdapter reads.
 */
package com.renlavex.fm.news.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 书架节点：顶层是分类（bookList 为其下的书），叶子是一本书，bookId 即取故事列表用的 category_id。
 * Persisted to the "book" table of news.db (beside "story"); bookList is not stored.
 */
@Table(name = "book")
public class Book implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized Book objects readable while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 4186043316128590473L;

	/**
	 * Row key, separate from bookId, which is the value used to fetch stories.
	 */
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "id_book")
	private int bookId;

	@Column(name = "title")
	private String title;

	@Column(name = "desctext")
	private String desctext;

	@Column(name = "path_pic_icon")
	private String picPathIcon;

	@Column(name = "path_pic_big")
	private String picPathBig;

	@Column(name = "path_pic_small")
	private String picPathSmall;

	/**
	 * The grid adapter does not read this path; it chooses among the icon, big and small paths.
	 */
	@Column(name = "path_pic_recommend")
	private String picPathRecommend;

	/**
	 * Both flags drive the grid labels in MainAdapter, where isNew takes precedence over isHot.
	 */
	@Column(name = "is_new")
	private boolean isNew;

	@Column(name = "is_hot")
	private boolean isHot;

	private List<Book> bookList;

	public Book() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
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

	public String getPicPathIcon() {
		return picPathIcon;
	}

	public void setPicPathIcon(String picPathIcon) {
		this.picPathIcon = picPathIcon;
	}

	public String getPicPathBig() {
		return picPathBig;
	}

	public void setPicPathBig(String picPathBig) {
		this.picPathBig = picPathBig;
	}

	public String getPicPathSmall() {
		return picPathSmall;
	}

	public void setPicPathSmall(String picPathSmall) {
		this.picPathSmall = picPathSmall;
	}

	public String getPicPathRecommend() {
		return picPathRecommend;
	}

	public void setPicPathRecommend(String picPathRecommend) {
		this.picPathRecommend = picPathRecommend;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public List<Book> getBookList() {
		return bookList;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}

	@Override
	public String toString() {
		// Includes bookList, so printing a category also prints each of its child books.
		return "Book [id=" + id + ", bookId=" + bookId + ", title=" + title
				+ ", desctext=" + desctext + ", picPathIcon=" + picPathIcon
				+ ", picPathBig=" + picPathBig + ", picPathSmall=" + picPathSmall
				+ ", picPathRecommend=" + picPathRecommend + ", isNew=" + isNew
				+ ", isHot=" + isHot + ", bookList=" + bookList + "]";
	}
}
