/*
 * Fills a grid of square covers from a list of Book items, serving both the shelf overview and a
 * single shelf. getView builds each cell once with a ViewHolder and sizes its cover from the
 * screen width. On every call it sets the title, the cover image, the new or hot label, and a
 * click handler chosen by isNews. startStoryActivity is shared with ViewPagerAdapter, so the
 * extras for StoryActivity are built in one place.
 */
package com.renlavex.fm.news.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.news.activity.BookActivity;
import com.renlavex.fm.news.activity.StoryActivity;
import com.renlavex.fm.news.model.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书架网格。isNews 为 true 时每格是一个书架（点开 BookActivity），
 * 为 false 时每格是一本书（点开 StoryActivity）。
 */
public class MainAdapter extends BaseAdapter {

	/** 每行的格数 */
	public static final int COLUMNS = 3;

	protected Context mContext;
	protected List<Book> mResult;
	protected ImageLoader mImageLoader;
	protected boolean isNews;
	protected int mScreenWidth;

	public MainAdapter(Context context, List<Book> result, ImageLoader imageLoader,
			boolean isNews, int screenWidth) {
		this.mContext = context;
		this.mResult = result;
		this.mImageLoader = imageLoader;
		this.isNews = isNews;
		this.mScreenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		// 空列表计 0，页面的超时判断靠它
		return mResult == null ? 0 : mResult.size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_cover, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.imageview);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textview);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.iv_new_recommend);
			// 封面宽度按屏幕宽度均分
			int width = mScreenWidth / COLUMNS - 16;
			// For a 1080-pixel screen, each cover is 1080 / 3 - 16 = 344 pixels square. A screen
			// under 51 pixels wide gives 0 or less, and the layout size is left alone. Sizing
			// happens only on inflation, so recycled cells keep their size.
			if (width > 0) {
				ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
				lp.width = width;
				lp.height = width;
				holder.ivCover.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Book book = (Book) getItem(position);
		holder.tvTitle.setText(book.getTitle());
		// Cleared first so a recycled cell never shows the previous book's cover while the new one
		// loads.
		holder.ivCover.setImageDrawable(null);
		mImageLoader.displayImage(getCoverPath(book), holder.ivCover);

		// Labels appear only in single-shelf mode; a book flagged both new and hot shows "新".
		if (!isNews && book.isNew()) {
			holder.tvLabel.setText("新");
			holder.tvLabel.setVisibility(View.VISIBLE);
		} else if (!isNews && book.isHot()) {
			holder.tvLabel.setText("热");
			holder.tvLabel.setVisibility(View.VISIBLE);
		} else {
			holder.tvLabel.setVisibility(View.GONE);
		}

		// A new listener on each call binds the click to the book at this position, because
		// recycled cells change books.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNews) {
					Intent intent = new Intent(mContext, BookActivity.class);
					intent.putExtra("book", book);
					mContext.startActivity(intent);
				} else {
					startStoryActivity(mContext, book);
				}
			}
		});
		return convertView;
	}

	private String getCoverPath(Book book) {
		// Prefers the icon path, then the big picture, then the small one, which may itself be
		// null or empty.
		if (book.getPicPathIcon() != null && book.getPicPathIcon().length() > 0) {
			return book.getPicPathIcon();
		}
		if (book.getPicPathBig() != null && book.getPicPathBig().length() > 0) {
			return book.getPicPathBig();
		}
		return book.getPicPathSmall();
	}

	/**
	 * 打开一本书的故事列表（StoryActivity 读 bookId、titile、desctext）
	 */
	public static void startStoryActivity(Context context, Book book) {
		Intent intent = new Intent(context, StoryActivity.class);
		intent.putExtra("bookId", book.getBookId());
		intent.putExtra("titile", book.getTitle());
		// A null description is sent as an empty string, so the receiver always gets text.
		intent.putExtra("desctext", book.getDesctext() == null ? "" : book.getDesctext());
		context.startActivity(intent);
	}

	/**
	 * Child views cached once per inflated cell and kept as the cell's tag.
	 */
	static class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvLabel;
	}
}
