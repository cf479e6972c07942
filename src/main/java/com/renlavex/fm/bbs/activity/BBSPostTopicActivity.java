/*
 * Screen for writing and sending a new forum topic with a title, a body, an optional picture and
 * an optional type. The launching intent supplies the forum id, whether a picture is required and
 * the forum's types, from which getData builds a wheel dialog. Confirm checks the fields, then
 * processPublication uploads on a worker thread and reports back through handler messages 2
 * (sending), 0 (done) and 1 (error text). A picked image arrives in onActivityResult and is
 * resized and saved, and its path in photoFilePath feeds both the required-picture check and the
 * upload.
 */
package com.renlavex.fm.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.adapter.ChoiceClassificationAdapter;
import com.renlavex.fm.bbs.hunluan.PhotoProcess;
import com.renlavex.fm.bbs.hunluan.PhotoUtil;
import com.renlavex.fm.bbs.loadimg.ImageLoader;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.util.ToastUtil;

import java.io.File;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Implements the wheel's change listener itself, so turning the type wheel updates the chosen type
 * and its label at once.
 */
public class BBSPostTopicActivity extends BaseActivity implements OnWheelChangedListener{

	/*
	 * 发帖子界面
	 */
	RelativeLayout relativelayout;
	EditText etTitle, etComment;
	TextView tvTopTitle, tvLabelValue, tvChoiceClassification;
	ImageView ivAddPic, ivCancel;
	Button btnConfirm;
	String from, mFid, email;
	/**
	 * A reply of "317" for forum "2" is not shown as an error: case 1 treats it as posted but
	 * awaiting review and closes the screen.
	 */
	final int FAQ_FORUM_ID = 2;
	final int FAQ_FORUM_ERROR_CODE = 317;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Empty means no picture; the required-picture check tests for this, and the upload is still
	 * given a File built from it.
	 */
	private String photoFilePath = "";
	/**
	 * Stays null and 0 until a type is chosen, so a forum without types posts with type 0.
	 */
	private String postsClassification = null;
	private int classificationId = 0;
	ProgressBar pbSending;
	TextView txSending;
	View loadView;
	private boolean mIsRequiredPic;
	private int[] mTypeIds;
	private String[] mTypeNames;
	private AlertDialog classificationDialog;

	/**
	 * oldValue and newValue are ignored and the wheel's current item is read instead, which lets
	 * the dialog's button pass a placeholder 0.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// mTypeNames and mTypeIds are parallel arrays indexed by wheel position, so both must have
		// the same length and order.
		postsClassification = mTypeNames[wheel.getCurrentItem()];
		classificationId = mTypeIds[wheel.getCurrentItem()];
		tvChoiceClassification.setText(postsClassification);
	}

	/**
	 * initView must run before getData, because getData reveals tvChoiceClassification, and
	 * mImageLoader must exist before any picked image comes back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		mContext = this;
		mImageLoader = new ImageLoader(mContext);
		initView();
		getData();
		setListener();
	}

	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.rl_container);
		ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		etTitle = (EditText) findViewById(R.id.et_title);
		etComment = (EditText) findViewById(R.id.et_content);
		tvTopTitle = (TextView) findViewById(R.id.tv_toptitle);
		tvLabelValue = (TextView) findViewById(R.id.tv_label_value);
		tvChoiceClassification = (TextView) findViewById(R.id.tv_choice_classification);
		tvLabelValue.setText(R.string.theme_title);
		tvTopTitle.setText(R.string.post_new_topic);

		// The sending overlay is added centred over the form; processPublication shows it and case
		// 1 hides it again.
		loadView = View.inflate(this, R.layout.fragment_sending, null);
		pbSending = (ProgressBar) loadView.findViewById(R.id.pb_sending);
		txSending = (TextView) loadView.findViewById(R.id.tv_sending);
		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativelayout.addView(loadView, footerViewLayoutParams);
	}

	/** 每次回到此界面光标自动回到EditText的末尾 */
	@Override
	protected void onResume() {
		super.onResume();
		etTitle.setSelection(etTitle.getText().length());
	}

	private void getData() {
		Intent i = getIntent();
		// The caller must supply extras; mFid is later dereferenced in the handler's case 1.
		mFid = i.getExtras().getString("fid");
		mIsRequiredPic = i.getExtras().getBoolean("IsRequiredPic", false);
		// The forum's types, handed on by the topic list. Without any, the topic posts with type 0.
		List<Ptype> ptype = (List<Ptype>) i.getExtras().getSerializable("ptype");
		if (ptype != null && ptype.size() > 0) {
			mTypeNames = new String[ptype.size()];
			mTypeIds = new int[ptype.size()];
			for (int k = 0; k < ptype.size(); k++) {
				mTypeNames[k] = ptype.get(k).getName();
				// Each type id must be a decimal integer string, or parseInt throws and onCreate
				// stops here.
				mTypeIds[k] = Integer.parseInt(ptype.get(k).getId());
			}
			// One wheel and one dialog are built per screen and reused each time the type label is
			// tapped.
			final WheelView wheel = (WheelView) View.inflate(this, R.layout.posts_classification, null);
			wheel.setViewAdapter(new ChoiceClassificationAdapter(this, mTypeNames, mTypeNames.length));
			wheel.addChangingListener(this);
			classificationDialog = new AlertDialog.Builder(this).setView(wheel).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// the type under the wheel is chosen even when the wheel was not turned
					onChanged(wheel, 0, wheel.getCurrentItem());
				}
			}).create();
			tvChoiceClassification.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);

				// Checked in order title, body, picture; the first failure shows its toast and
				// nothing is sent. Only a length of 0 fails, so whitespace passes.
				if (etTitle.getText().length() == 0) {
					new ToastUtil().showTextToast(BBSPostTopicActivity.this, "发送失败，标题不能为空");
				} else if (etComment.getText().length() == 0) {
					new ToastUtil().showTextToast(BBSPostTopicActivity.this, "发送失败，内容不能为空");
				} else if (mIsRequiredPic && (photoFilePath == null || photoFilePath.equals(""))) {
					new ToastUtil().showTextToast(BBSPostTopicActivity.this, "发送失败，二手交易帖子需要图片哟~");
				} else {
					processPublication();
				}
			}
		});

		ivCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog();
			}
		});

		tvChoiceClassification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				classificationDialog.show();
			}
		});

		// Request code 2 routes the chosen image to case 2 of onActivityResult.
		ivAddPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Created on the main thread, so these cases run where views may be touched: 0 is success, 1
	 * carries the server's error text in obj, 2 means sending has started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BBSPostTopicActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				// Example: forum "2" with reply "317" finishes without setResult, so the topic
				// list does not reload; any other text is shown and the form stays.
				if (mFid.equals(String.valueOf(FAQ_FORUM_ID)) && msg.obj.equals(String.valueOf(FAQ_FORUM_ERROR_CODE))) {
					Toast.makeText(BBSPostTopicActivity.this, "发送成功，但需审核", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(BBSPostTopicActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				loadView.setVisibility(View.INVISIBLE);
				// a failed post stays on the screen with its text, to be sent again
				btnConfirm.setEnabled(true);
				break;
			case 2:
				Toast.makeText(BBSPostTopicActivity.this, "正在发送……", Toast.LENGTH_LONG).show();
				// Message 2 is sent before the upload starts; the screen stays until message 0 or 1
				// tells how the post went.

				break;
			}
		}
	};

	/**
	 * When not logged in only the login screen opens and nothing is sent; the text stays for
	 * another try.
	 */
	private void processPublication() {
		if (!UserBiz.isLogin(mContext)) {
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			loadView.setVisibility(View.VISIBLE);
			pbSending.setVisibility(View.VISIBLE);
			txSending.setVisibility(View.VISIBLE);
			// Disabled so a second tap cannot start a second upload; case 1 turns it back on.
			btnConfirm.setEnabled(false);
			new Thread(new Runnable() {
				String result;

				@Override
				public void run() {
					Message sendingMsg = handler.obtainMessage();
					sendingMsg.what = 2;
					handler.sendMessage(sendingMsg);

					String title = etTitle.getText().toString();
					String content = etComment.getText().toString();
					File file = new File(photoFilePath);
					// A null result means success, otherwise it is the error text that case 1
					// shows.
					result = MyThread.getThreadPost(BBSPostTopicActivity.this, file, mFid, title, content, "", 1, 1, 0, 0, 0, classificationId);
					if (result == null) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except cancel is handled; a cancelled pick leaves photoFilePath unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 2:
				if (data != null) {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						cursor.close();
					}
					Bitmap bitmap = PhotoProcess.ResizedImageToBitmap(uri, 600, 1500, mContext);
					// The saved bitmap's path replaces any earlier picture and is shown on the
					// add-picture button.
					photoFilePath = new BBSPostCommentActivity().doPickedPhoto(bitmap);
					mImageLoader.displayImage(photoFilePath, ivAddPic, mContext);
				}
				break;
			}
			/**
			 * 调用系统相机返回,保存图片
			 */
			if (requestCode == 3) {
				photoFilePath = PhotoUtil.doPickedPhoto(data);
				mImageLoader.displayImage(photoFilePath, ivAddPic, mContext);
			}
		}

	}

	/**
	 * Confirming discards the form by finishing the screen; cancelling only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");

		builder.setTitle("提示");

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both open the discard confirmation dialog, and only its 确定 leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
