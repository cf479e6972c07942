/*
 * Lists Favorite playlists for a dialog, and each row shows a selection image, a name and the
 * playlist id. The constructor reorders the given list in place so that any "我喜欢" entry moves to
 * the front. Names longer than 14 by AttributeUtil.getWordCount are cut and end with "...". The
 * row whose shown name equals selection gets the selected image, the row with id 10000 has its
 * image hidden, and the other rows get the not_selected image.
 */
package com.renlavex.fm.news.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.util.AttributeUtil;

import java.util.List;

public class StoryDialogListAdapter extends BaseAdapter {
	private List<Favorite> favorites;
	private Context mContext;
	private String selection;

	public StoryDialogListAdapter(Context mContext, List<Favorite> favorites,
			String selection) {
		// Move the "我喜欢" list to the top
		for (int i = 0; i < favorites.size(); i++) {
			Favorite favorite = favorites.get(i);
			String favoriteName = favorite.getName();
			if (favoriteName.equals("我喜欢")) {
				favorites.remove(i);
				favorites.add(0, favorite);
			}
		}
		this.favorites = favorites;
		this.mContext = mContext;
		this.selection = selection;
	}

	@Override
	public int getCount() {
		return this.favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return this.favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the Favorite itself, not from the row position.
		return this.favorites.get(position).getId();
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, with no parent.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_favorite_new_list_item, null);
		ImageView img = (ImageView) v.findViewById(R.id.iv_dialog_img);
		TextView tvName = (TextView) v.findViewById(R.id.tv_dialog_text);
		TextView tvId = (TextView) v.findViewById(R.id.tv_dialog_id);

		Favorite favo = favorites.get(position);
		String name = favo.getName();

		int lengthSize = AttributeUtil.getWordCount(name);
		if (lengthSize > 14) {
			// The cut index comes from AttributeUtil.getCount for 14 units, and the shown name is
			// that prefix followed by "...".
			name = name.substring(0, AttributeUtil.getCount(name, 14)) + "...";
		}

		// The comparison uses the name after any shortening.
		if (name.equals(selection))
			img.setImageResource(R.drawable.selected_1);
		else
			if(favo.getId()==10000){
				Log.d("QND","新建列表进一次");
				img.setVisibility(View.GONE);
			}else {
				Log.d("QND","不是新建列表进一次");
				img.setImageResource(R.drawable.not_selected);
			}

		tvName.setText(name);
		tvId.setText(favo.getId() + "");

		return v;
	}
}
