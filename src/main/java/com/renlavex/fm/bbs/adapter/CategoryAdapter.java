/*
 * Shows forum categories as list rows, each with a post count and a name. For seven exact names it
 * also shows a fixed icon and a description taken from a string resource with its HTML markup
 * removed. Recycled rows are reused, but their child views are looked up again on every bind.
 * Tapping a row logs an analytics event with the category name and opens BBSTopicListActivity with
 * the category's fid, name and ptype.
 */
package com.renlavex.fm.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.BBSTopicListActivity;
import com.renlavex.fm.bbs.model.Forum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This list is read directly by getCount, so it must not be null when the list asks for a
	 * count.
	 */
	public List<Forum> mResult;

	public CategoryAdapter(Context context, List<Forum> result,
			ImageLoader imageLoader) {
		mResult = result;
		mContext = context;
	}

	public int getCount() {
		return mResult.size();
	}

	public Object getItem(int position) {
		return mResult.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// item and name are final so that the click handler below can use the values bound to this
		// row.
		final Forum item = (Forum) getItem(position);
		final String name = item.getName();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bbs_category, null);
		}

		final TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		final TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tv_title);
		final TextView tvDescription = (TextView) convertView
				.findViewById(R.id.tv_description);

		// Each row shows the label "帖子数：" followed by the forum's article count.
		tvNum.setText("帖子数：" + item.getArticle());
		tvTitle.setText(name);

		// Any name not listed here shows neither icon nor description, also on a recycled row.
		icon.setImageDrawable(null);
		tvDescription.setText("");
		// Names must match exactly, including the "▪" in "团购▪二手"; a null or empty name keeps the
		// cleared icon and description.
		if (name != null && !name.equals("")) {
			// 根据标题设置背景图标
			if (name.equals("亲亲小宝贝")) {
				icon.setImageResource(R.drawable.ic_bbs_kiss_little_baby);
				tvDescription.setText(description(mContext
						.getString(R.string.qin_qin_xiao_bao_bei)));
			} else if (name.equals("我上幼儿园")) {
				icon.setImageResource(R.drawable.ic_bbs_kindergarten);
				tvDescription.setText(description(mContext
						.getString(R.string.shang_you_er_yuan)));
			} else if (name.equals("亲子阅读")) {
				icon.setImageResource(R.drawable.ic_bbs_family_reading);
				tvDescription.setText(description(mContext
						.getString(R.string.qin_zi_yue_du)));
			} else if (name.equals("情感生活")) {
				icon.setImageResource(R.drawable.ic_bbs_emotional_life);
				tvDescription.setText(description(mContext
						.getString(R.string.qing_gan_sheng_huo)));
			} else if (name.equals("时尚健康")) {
				icon.setImageResource(R.drawable.ic_bbs_fashion_health);
				tvDescription.setText(description(mContext
						.getString(R.string.shi_shang_jian_kang)));
			} else if (name.equals("团购▪二手")) {
				icon.setImageResource(R.drawable.ic_bbs_buy_used);
				tvDescription.setText(description(mContext
						.getString(R.string.er_shou_tuan_gou)));
			} else if (name.equals("软件使用求助专区")) {
				icon.setImageResource(R.drawable.ic_bbs_help_support);
				tvDescription.setText(description(mContext
						.getString(R.string.qiu_zhu_ke_fu)));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event id is "Click_BBS_Category" and its label is the category name.
				MobclickAgent.onEvent(mContext, "Click_BBS_Category",
						item.getName());
				Intent intent = new Intent();
				intent.putExtra("fid", item.getFid());
				intent.putExtra("title", item.getName());
				// The cast selects the Serializable overload of putExtra; a ptype that is not
				// Serializable throws ClassCastException on click.
				intent.putExtra("ptype", (Serializable) item.getPtype());
				intent.setClass(mContext, BBSTopicListActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	// 描述
	private String description(String string) {
		// Html.fromHtml parses the markup and toString drops the styling, so "<b>x</b>" becomes
		// "x".
		return Html.fromHtml(string).toString();
	}

}
