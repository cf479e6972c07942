/*
 * Dialog for naming a new favorite list, prefilled from the first story's book name. Save hands
 * the trimmed name and the stories to FavoriteBiz and closes only on success. A name clash keeps
 * the dialog open and shows a toast.
 */
package com.renlavex.fm.my.activity.biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.activity.biz.FavoriteBiz;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddFavoriteListDialog extends Dialog implements View.OnClickListener,
		View.OnTouchListener {
	Context mContext;
	EditText etName;
	TextView tvSave, tvCancel;
	List<Story> mStoryList;
	/**
	 * Set on the first touch of the name field, so only that touch selects all the text; later
	 * touches just show the keyboard.
	 */
	boolean firstSelectAll = false;

	public AddFavoriteListDialog(Context context, List<Story> mList) {
		super(context, R.style.FavoriteDialog);
		this.mContext = context;
		this.mStoryList = mList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_favorite_new);
		etName = (EditText) findViewById(R.id.et_name);
		tvSave = (TextView) findViewById(R.id.tv_save);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvSave.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		etName.setOnTouchListener(this);
		if (mStoryList != null && mStoryList.size() > 0) {
			String name = mStoryList.get(0).getBookname();
			// Names over 10 characters become their first 9 plus "...". For example, a
			// 15-character name becomes 9 characters plus "...", 12 in all.
			if (name.length() > 10) {
				name = name.substring(0, 9) + "...";
			}
			etName.setText(name);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == tvSave) {
			boolean saved = new FavoriteBiz().saveFavorite(mContext, etName
					.getText().toString().trim(), mStoryList);
			if (!saved) {
				Toast.makeText(mContext, "添加失败，已有相同名字列表存在了，请使用其他名字后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// 新建的列表名字计数统计
				MobclickAgent.onEvent(mContext, "Create_FavoriteTitle");
				DialogUtil.dissmiss(this);
			}
		} else if (v == tvCancel) {
			try {
				cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == etName) {
			if (!firstSelectAll) {
				firstSelectAll = true;
				etName.selectAll();
			}
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);// 显示输入法
			// Returning true consumes the touch, so the field's own touch handling does not run
			// and the keyboard is shown here instead.
			return true;
		}
		return false;
	}
}
