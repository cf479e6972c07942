/*
 * Feeds a carousel of recommended covers to a ViewPager by cycling a fixed list of views.
 * instantiateItem maps any page position to a view by remainder and tags the view with that
 * position. destroyItem checks the tag, so a view already reattached for a newer page stays in
 * place.
 */
package com.renlavex.fm.news.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renlavex.fm.news.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐轮播：页码对图片个数取余循环显示，点一页打开那本书的故事列表
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<View> mViews;
	private List<Book> mBooks;

	public ViewPagerAdapter(Context context, ArrayList<View> views, List<Book> books) {
		this.mContext = context;
		this.mViews = views;
		this.mBooks = books;
	}

	@Override
	public int getCount() {
		int size = mViews == null ? 0 : mViews.size();
		// 三张及以上才无限轮播；少于三张时同一个 View 会同时占用相邻两页
		return size >= 3 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 5 views, page 7 uses view 7 % 5 = 2, and a tap there opens book 2 only when the
		// book list has that index.
		final int index = position % mViews.size();
		View view = mViews.get(index);
		// 同一个 View 循环使用，先从旧位置取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setTag(Integer.valueOf(position));
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBooks != null && index < mBooks.size()) {
					MainAdapter.startStoryActivity(mContext, mBooks.get(index));
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// 已被别的页重新使用的 View 不能移除
		if (Integer.valueOf(position).equals(view.getTag())) {
			container.removeView(view);
		}
	}
}
