/*
 * Builds the "my" tab: a header for the signed-in user, entries that open settings, messages,
 * posts, comments, downloads, history and favorites, and an inline list of favorite lists.
 * onCreate binds the views and the bottom bar once. onResume runs on every return to the tab and
 * reloads the header, the download and history counts from StoryDaoImpl, and the favorite list, so
 * changes made on other screens show up with no extra calls. Entries that need an account go
 * through getLoginUid, which sends the user to LoginActivity instead. Adding a list uses a dialog
 * whose dismissal triggers another favorite refresh.
 */
package com.renlavex.fm.my.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.MainBottomActivity;
import com.renlavex.fm.main.activity.biz.MainBiz;
import com.renlavex.fm.my.activity.adapter.FavoriteListAdapter;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialog;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.news.view.Slide;

import java.io.File;

/**
 * “我的”：登录状态、设置、历史、下载、私信、我的帖子/评论、收藏列表
 */
public class MyActivity extends MainBottomActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private RelativeLayout rlLogin;
	private ImageView ivAvatar;
	private TextView tvUsername;
	private ImageView ivOption;
	private TextView tvPrivateLetter;
	private TextView tvTopic;
	private TextView tvComment;
	private TextView tvDownload;
	private TextView tvDownloadSize;
	private TextView tvHistory;
	private TextView tvHistorySize;
	private TextView tvFavoriteList;
	private RelativeLayout rlAddNew;
	private TextView tvAddNew;
	private ImageView ivAddList;
	private ListView listview;
	private ImageView ivIconLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_main);

		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		ivOption = (ImageView) findViewById(R.id.iv_option);
		tvPrivateLetter = (TextView) findViewById(R.id.tv_privateletter);
		tvTopic = (TextView) findViewById(R.id.textView1);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvDownload = (TextView) findViewById(R.id.tv_download);
		tvDownloadSize = (TextView) findViewById(R.id.tv_download_size);
		tvHistory = (TextView) findViewById(R.id.tv_history);
		tvHistorySize = (TextView) findViewById(R.id.tv_history_size);
		tvFavoriteList = (TextView) findViewById(R.id.textView2);
		rlAddNew = (RelativeLayout) findViewById(R.id.rl_add_new);
		tvAddNew = (TextView) findViewById(R.id.tv_add_new);
		ivAddList = (ImageView) findViewById(R.id.iv_add_list);
		listview = (ListView) findViewById(R.id.listview);
		ivIconLabel = (ImageView) findViewById(R.id.iv_icon_label_my);

		rlLogin.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		ivOption.setOnClickListener(this);
		tvPrivateLetter.setOnClickListener(this);
		tvTopic.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
		tvHistory.setOnClickListener(this);
		tvFavoriteList.setOnClickListener(this);
		rlAddNew.setOnClickListener(this);
		tvAddNew.setOnClickListener(this);
		ivAddList.setOnClickListener(this);

		// Marks the "my" button of the bottom bar included in this layout, before
		// MainBiz.setMainBottomView is called on this activity.
		ImageButton ib = (ImageButton) findViewById(R.id.include).findViewById(
				R.id.ib_my);
		ib.setBackgroundResource(R.drawable.ic_bottombar_my_focused);
		new MainBiz().setMainBottomView(this);

		new Slide().slidingControl(mContext, ivIconLabel);
		ivIconLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Slide().onClickView(ivIconLabel);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Slide().onResumeView(mContext, ivIconLabel);
		showUser();
		// Counts are read fresh on each resume, so downloads or plays finished on other screens
		// appear when the user comes back.
		StoryDaoImpl storyDao = new StoryDaoImpl(mContext);
		tvDownloadSize.setText(String.valueOf(storyDao.getDownloadedList().size()));
		tvHistorySize.setText(String.valueOf(storyDao.getHistoryList().size()));
		refreshFavorite();
	}

	/**
	 * 已登录显示昵称和头像，未登录显示“点击登录”
	 */
	private void showUser() {
		if (UserBiz.isLogin(mContext)) {
			User user = new User(mContext);
			String name = user.getUsername();
			// Falls back to the email when no nickname is stored, so a signed-in account shows a
			// name whenever its email is saved.
			if (name == null || name.length() == 0) {
				name = user.getEmail();
			}
			tvUsername.setText(name);
			String icon = user.getIcon();
			if (icon != null && icon.startsWith("http")) {
				mImageLoader.displayImage(icon, ivAvatar);
			} else if (icon != null && icon.length() > 0 && new File(icon).exists()) {
				mImageLoader.displayImage("file://" + icon, ivAvatar);
			} else {
				ivAvatar.setImageResource(R.drawable.ic_avatar);
			}
		} else {
			tvUsername.setText("点击登录");
			ivAvatar.setImageResource(R.drawable.ic_avatar);
		}
	}

	private void refreshFavorite() {
		// A new adapter over a fresh query replaces the old one, so the list matches the database
		// after lists are added or edited.
		listview.setAdapter(new FavoriteListAdapter(mContext, new FavoriteDaoImpl(mContext).find()));
	}

	@Override
	public void onClick(View v) {
		if (v == rlLogin || v == ivAvatar) {
			// the avatar opens the profile even without an account, which saves it locally
			if (v == ivAvatar || UserBiz.isLogin(mContext)) {
				startActivity(new Intent(mContext, InfoUserActivity.class));
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		} else if (v == ivOption) {
			startActivity(new Intent(mContext, OptionActivity.class));
		} else if (v == tvPrivateLetter) {
			startActivity(new Intent(mContext, InfoMessageListActivity.class));
		} else if (v == tvTopic) {
			// A null uid means getLoginUid has already shown the prompt and opened LoginActivity,
			// so nothing more happens here.
			String uid = getLoginUid();
			if (uid != null) {
				startActivity(new Intent(mContext, InfoTopicListActivity.class).putExtra("uid", uid));
			}
		} else if (v == tvComment) {
			String uid = getLoginUid();
			if (uid != null) {
				startActivity(new Intent(mContext, InfoCommentListActivity.class).putExtra("uid", uid));
			}
		} else if (v == tvDownload) {
			startActivity(new Intent(mContext, DownloadListActivity.class));
		} else if (v == tvHistory) {
			startActivity(new Intent(mContext, HistoryListActivity.class));
		} else if (v == tvFavoriteList) {
			startActivity(new Intent(mContext, FavoriteListActivity.class));
		} else if (v == rlAddNew || v == tvAddNew || v == ivAddList) {
			Dialog d = new AddFavoriteListDialog(mContext, null);
			// With this activity as the dismiss listener, onDismiss reloads the list however the
			// dialog closes.
			d.setOnDismissListener(this);
			d.show();
		}
	}

	/**
	 * 我的帖子、我的评论需要登录用户的 uid；未登录时转到登录页
	 */
	private String getLoginUid() {
		String uid = null;
		// UserBiz.isLogin decides first. The uid then comes from the stored User, and if that is
		// empty, from the "STR_UID" entry of the "USER" preferences file.
		if (UserBiz.isLogin(mContext)) {
			uid = new User(mContext).getUid();
			if (uid == null || uid.length() == 0) {
				uid = getSharedPreferences("USER", MODE_PRIVATE).getString("STR_UID", null);
			}
		}
		// Being signed out and having no uid from either source lead to the same result: a toast,
		// LoginActivity, and null.
		if (uid == null || uid.length() == 0) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(mContext, LoginActivity.class));
			return null;
		}
		return uid;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs when the add dialog closes, whether or not a list was created.
		refreshFavorite();
	}
}
