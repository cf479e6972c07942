/*
 * Book table access through BaseDaoImpl on the news database, adding a bulk delete and a bulk
 * insert on top of the inherited single-row calls.
 */
package com.renlavex.fm.news.model.dao;

import android.content.Context;

import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.dao.helper.NewsDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BookDaoImpl extends BaseDaoImpl<Book> {

	public BookDaoImpl(Context context) {
		super(new NewsDBHelper(context));
	}

	/**
	 * Loads every row with find() first, then deletes each one by its id, one call per row.
	 */
	public void deleteAll() {
		List<Book> bookList = find();
		for (Book book : bookList) {
			delete(book.getId());
		}
	}

	public List<Book> insertAll(List<Book> bookList) {
		for (Book book : bookList) {
			insert(book);
		}
		return bookList;
	}
}
