/*
 * Shows the books of one shelf in the shared cover grid. isNews is false, so tapping a cover opens
 * its story list, and the cover size comes from the full display width.
 */
package com.renlavex.fm.news.activity.adapter;

import android.content.Context;

import com.renlavex.fm.news.model.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一个书架里的书（BookActivity），点开故事列表
 */
public class BookAdapter extends MainAdapter {

	public BookAdapter(Context context, List<Book> result, ImageLoader imageLoader) {
		super(context, result, imageLoader, false,
				context.getResources().getDisplayMetrics().widthPixels);
	}
}
