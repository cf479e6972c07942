/*
 * Lets the user write a message to the user named by the launching intent's "nickname" extra,
 * under that intent's "subject" extra. The post button checks for text and a login, then sends on
 * a worker thread. The worker reports to the handler by code: 2 when sending starts, 1 with an
 * error text, 0 on success. On code 0 the screen closes with RESULT_OK. The isPosting flag, shared
 * by the click listener and the handler, keeps a second tap from sending again. The cancel button
 * asks for confirmation before closing.
 */
package com.renlavex.fm.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.ToastUtil;

public class InfoPostMessageActivity extends BaseActivity {
	
	protected static final String TAG = "InfoPostMessage";
	/**
	 * Both subject and the recipient nickname are read once from the intent and passed unchanged
	 * to the send call.
	 */
	String subject;
	String artical_id ;
	String from ;
	
	EditText editText;
	TextView tvLabelValue;
	TextView tvToptitle;
	TextView tvTitle;
	ImageView ivCancel;
	ImageView ivAddPic;
	Button btnpost;
	
	private String mNickName;
	
	View footerView;
	ProgressBar pbSending;
	TextView txSending;
	RelativeLayout relativelayout;
	
	String topics_category_id;
	private Context mContext;
	
	/**
	 * Set to true once a send starts, so further taps send nothing; a refused message sets it
	 * back, so the text can be sent again.
	 */
	private boolean isPosting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_postmessage);
		// Stored before setListener runs, because the post listener uses it for the login check
		// and to start the login screen.
		mContext = this;
		getData();		
		initView();
		setView();
		setListener();
	}

	/**
	 * The launching intent must carry an extras bundle, or getExtras() returns null and the lookup
	 * throws; a missing key only leaves the field null.
	 */
	private void getData() {
		Intent i = getIntent();
		mNickName = i.getExtras().getString("nickname");
		subject = i.getExtras().getString("subject");
		Logger.d("mNickName ："+mNickName);
		Logger.d("subject ："+subject);
	}
	
	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		btnpost = (Button) findViewById(R.id.iv_confirm);
		tvToptitle = (TextView) findViewById(R.id.tv_toptitle);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLabelValue = (TextView) findViewById(R.id.tv_label_value);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		editText = (EditText) findViewById(R.id.et_content);
		
		ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
		ivAddPic.setVisibility(View.GONE);
		
		// The sending footer is inflated separately and added centred over the layout, so it
		// floats above the form rather than sitting in it.
		footerView = View.inflate(this, R.layout.bbs_sending, null);
		pbSending = (ProgressBar) footerView.findViewById(R.id.bbs_sending_probar);
		txSending = (TextView) footerView.findViewById(R.id.bbs_sending_text);
		tvLabelValue.setText("To: ");
		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativelayout.addView(footerView, footerViewLayoutParams);
	}
	
	private void setView() {
		tvToptitle.setText("To :"+mNickName);
		tvTitle.setText(mNickName);
	}
	
	private void setListener() {
		btnpost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPosting) {
					// Only zero length is refused; whitespace counts, so "  " (length 2) is sent.
					if (editText.getText().length() == 0) {
						new ToastUtil().showTextToast(
								InfoPostMessageActivity.this,
								"发送失败，内容不能为空");
					} else if (!UserBiz.isLogin(mContext)) {
						// isPosting stays false here, so the same tap can send once the user
						// returns logged in.
						startActivity(new Intent(InfoPostMessageActivity.this.mContext,
								LoginActivity.class));
					} else {
						// Set on the main thread before the worker starts, so a second tap that
						// lands before any reply already sees true.
						isPosting = true;
						footerView.setVisibility(View.INVISIBLE);
						pbSending.setVisibility(View.INVISIBLE);
						txSending.setVisibility(View.INVISIBLE);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Code 2 is posted before the send call; the screen stays until code
								// 0 or 1 tells how the send went.
								Message sendingMsg = handler.obtainMessage();
								sendingMsg.what = 2;
								handler.sendMessage(sendingMsg);
								// The text is read inside the worker, so it is whatever the field
								// holds when the thread runs, not when the button was tapped.
								String content = editText.getText().toString();
								String result = com.renlavex.fm.bbs.model.Message.getSendMsg(InfoPostMessageActivity.this, mNickName, "message",
										subject, content);
								Logger.d("result :" + result);
								// A non-empty result is an error text from the server
								if (result != null && result.length() > 0) {
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = result;
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}
			}
		});
		
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		ivAddPic.setOnClickListener(new View.OnClickListener() {
			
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
	 * Built during field setup with no looper given, so it binds to the thread creating the
	 * activity, the main thread, and its cases may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				Toast.makeText(InfoPostMessageActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				footerView.setVisibility(View.INVISIBLE);
				// the screen stays with the text, to be sent again
				isPosting = false;
				break;
			case 0:
				Toast.makeText(InfoPostMessageActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				// isPosting is left true because the screen is closing and no further sends should
				// start.
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				Toast.makeText(InfoPostMessageActivity.this, "正在发送", Toast.LENGTH_LONG).show();
				footerView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Confirming closes the screen and drops the typed text; cancelling only dismisses the dialog
	 * and keeps the text.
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
}
