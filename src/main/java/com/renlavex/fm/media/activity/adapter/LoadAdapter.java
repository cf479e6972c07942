/*
 * Binds LoadStory entries to list rows. Each row shows a two-digit number, the album in brackets,
 * a shortened title, a formatted time and a thumbnail loaded from the item's local path. In edit
 * mode, the row, delete-icon and select-icon handlers add or remove the row's position in set and
 * flip the two icons, so set holds the current selection. The constructor flags drive bulk changes
 * while rows are drawn: mCount 2 with mCancelOrSelect selects every position, and mCount 1 without
 * it clears the selection. Listeners are reattached on every getView so that they capture the
 * current position.
 */
package com.renlavex.fm.media.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.AsyncLoacalImageLoader;
import com.renlavex.fm.media.model.LoadStory;
import com.renlavex.fm.media.util.Common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists LoadStory rows. When mEditMode is set, each row toggles between a delete icon and a selected
 * icon, and the selected positions are kept in set.
 */
public class LoadAdapter extends BaseAdapter {
	/**
	 * Held by reference, so getCount and each getView read the caller's list as it stands.
	 */
	private ArrayList<LoadStory> mLoadList;
	private Context mContext;
	private boolean mEditMode;
	/**
	 * Select-all request from the constructor; getView clears it after filling set once, so later
	 * redraws fall through to the stored per-row state.
	 */
	private boolean mCancelOrSelect;
	/**
	 * Mode counter: 2 with mCancelOrSelect selects all, and 1 without it clears set while drawing
	 * and drops to 0 after the last row.
	 */
	private int mCount;
	private LayoutInflater mInflater;
	private AsyncLoacalImageLoader asynImageLoader = new AsyncLoacalImageLoader();
	/**
	 * Shared by every getView call; only the value just loaded for the current row is used.
	 */
	private Bitmap bmp;
	public ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Positions of the selected rows, not item ids; being a HashSet, repeated adds of one position
	 * keep a single entry.
	 */
	public Set<Integer> set = new HashSet<Integer>();
	
	private final String TAG = "LoadAdapter";

	public LoadAdapter(Context context, ArrayList<LoadStory> loadList, boolean editMode,
			boolean cancel_or_all_bl, int count) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLoadList = loadList;
		mEditMode = editMode;
		mCancelOrSelect = cancel_or_all_bl;
		mCount = count;
	}

	@Override
	public int getCount() {
		return mLoadList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the LoadStory at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.load_item, null);

			holder.loadDetailLin = (LinearLayout) convertView
					.findViewById(R.id.load_detail_linearlayout);
			holder.load_img_pic = (ImageView) convertView
					.findViewById(R.id.load_img_pic); // 大图
			holder.img_isselect = (ImageView) convertView
					.findViewById(R.id.img_isselect);
			holder.img_delete = (ImageView) convertView
					.findViewById(R.id.img_delete);
			holder.load_txt_pic_title = (TextView) convertView
					.findViewById(R.id.load_txt_pic_title);
			holder.load_txt_pic_time = (TextView) convertView
					.findViewById(R.id.load_txt_pic_time); // 时间
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvAlbum = (TextView) convertView.findViewById(R.id.tv_album);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Selection icons and their click handlers are wired only in edit mode; otherwise rows just
		// show data.
		if (mEditMode) {
			// Tapping the row body toggles its state: a selected position is removed and shows the
			// delete icon, and an unselected one is added and shows the select icon.
			holder.loadDetailLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (set.contains(position)) {
						holder.img_delete.setVisibility(View.VISIBLE);
						holder.img_isselect.setVisibility(View.GONE);
						set.remove(position);
					} else {
						holder.img_delete.setVisibility(View.GONE);
						holder.img_isselect.setVisibility(View.VISIBLE);
						set.add(position);
					}
				}
			});
			if (mCancelOrSelect) {
				holder.img_delete.setVisibility(View.GONE);
				holder.img_isselect.setVisibility(View.VISIBLE);
				// The position test holds for any position the list asks for, so mCount == 2
				// decides. The first row drawn fills set with every index, e.g. 0..4 for five
				// items, and clearing mCancelOrSelect stops a repeat.
				if (position <= mLoadList.size() - 1 && mCount == 2) {
					for (int i = 0; i <= mLoadList.size() - 1; i++) {
						set.add(i);
					}
					mCancelOrSelect = false;
				}
			} else {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_isselect.setVisibility(View.GONE);
				// With mCount 1, every row drawn clears set. The last row, e.g. position 4 of
				// five, also lowers mCount to 0, so later redraws keep what the user selects.
				if (position < mLoadList.size() - 1 && mCount == 1) {
					set.clear();
				} else if (position == mLoadList.size() - 1 && mCount == 1) {
					set.clear();
					mCount--;
				}
			}

			// The stored selection sets the final icons, overriding the visibility set just above.
			if (set.contains(position)) {
				holder.img_delete.setVisibility(View.GONE);
				holder.img_isselect.setVisibility(View.VISIBLE);
			} else {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_isselect.setVisibility(View.GONE);
			}

			// A delete-icon click only selects the row; it does not remove the item from
			// mLoadList.
			holder.img_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.img_delete.setVisibility(View.GONE);
					holder.img_isselect.setVisibility(View.VISIBLE);
					set.add(position);
				}
			});

			holder.img_isselect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.img_delete.setVisibility(View.VISIBLE);
					holder.img_isselect.setVisibility(View.GONE);
					// When list holds exactly one entry, list is emptied and set keeps this
					// position; otherwise the position leaves set.
					if (list.size() == 1) {
						list.clear();
					} else {
						set.remove(position);
					}
				}
			});
		}
		String mAlbum = mLoadList.get(position).album;
		if(mAlbum == null || mAlbum.equals("")){
			holder.tvAlbum.setText("《暂未找到》");
		}else{
			holder.tvAlbum.setText("《"+mAlbum+"》");
		}
		// The shown number is one-based and padded to two digits: position 0 shows 01, position 9
		// shows 10 and position 99 shows 100.
		int num = position+1;
		if(num<10){
			holder.tvNum.setText("0"+num);
		}else{
			holder.tvNum.setText(""+num);
		}
		String title = mLoadList.get(position).title;
		// Titles over 9 characters keep their first 8 plus an ellipsis, so a 12-character title
		// shows 11 characters, and one of exactly 9 stays whole. A null title throws here.
		if (title.length() > 9) {
			title = title.substring(0, 8) + "...";
		}

		holder.load_txt_pic_title.setText(title);
		holder.load_txt_pic_time.setText(Common.getTime(mLoadList.get(position).time));

		// Rows with a null or empty path skip image loading and show no image, as do images that
		// fail to load, so a recycled row never keeps the picture of another item.
		holder.load_img_pic.setImageDrawable(null);
		if (mLoadList.get(position).path != null
				&& !mLoadList.get(position).path.toString().equals("")) {
			bmp = asynImageLoader.loadImageFromLocal(mLoadList.get(position).path);
			if (bmp != null) {
				// Known widths are cropped to a 4:3 band before scaling when the image is tall
				// enough: a 320 wide image of at least 333 px keeps rows 93..332, a 640 wide image of
				// at least 546 px keeps rows 66..545. Shorter ones, e.g. 320x240 or 640x480, are
				// scaled whole.
				if (bmp.getWidth() == 320 && bmp.getHeight() >= 333) {
					bmp = Bitmap.createBitmap(bmp, 0, 93, 320, 240);
				} else if (bmp.getWidth() == 640 && bmp.getHeight() >= 546) {
					bmp = Bitmap.createBitmap(bmp, 0, 66, 640, 480);

				}
				// Every loaded image, cropped or not, goes through createBitmapBySize with 100 and
				// 66 before display.
				bmp = Common.createBitmapBySize(bmp, 100, 66);
				holder.load_img_pic.setImageBitmap(bmp);
			}
		}

		return convertView;
	}

	/**
	 * Child views are stored as the row's tag, so a recycled convertView skips findViewById.
	 */
	class ViewHolder {
		private LinearLayout loadDetailLin;
		private ImageView load_img_pic, img_isselect, img_delete;
		private TextView load_txt_pic_title, load_txt_pic_time,tvNum,tvAlbum;
	}
}
