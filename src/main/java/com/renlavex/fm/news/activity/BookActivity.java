/*
 * Shows the child books of one Book in a grid. The Book comes as a Serializable under "book" in
 * the launching Intent; its title goes in the top bar and its getBookList feeds a BookAdapter
 * using the base class's image loader.
 */
package com.renlavex.fm.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.news.activity.adapter.BookAdapter;
import com.renlavex.fm.news.model.Book;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 儿童读物列表
 */
public class BookActivity extends BaseActivity {

	GridView gv;
	Context mContext;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_book);

		gv = (GridView) this.findViewById(R.id.gridview);
		TextView tvTop = (TextView) this.findViewById(R.id.top);
		mContext = this;
		// The Intent must carry extras with a "book" entry: without extras, bundle is null and the
		// next line fails.
		Bundle bundle = BookActivity.this.getIntent().getExtras();
		Book book = (Book) bundle.getSerializable("book");
		tvTop.setText(book.getTitle());

		gv.setAdapter(new BookAdapter(mContext,
				book.getBookList(), mImageLoader));

	}

}
