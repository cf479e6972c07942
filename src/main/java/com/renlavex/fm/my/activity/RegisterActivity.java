/*
 * Lets a user create an email account. register() checks the form on the main thread, then a
 * worker thread calls UserBiz.getUserRegister. When that returns a numeric id, the worker logs in,
 * moves locally stored data to the new account and saves the login through CommonDialog. The
 * worker reports only through handler messages, which on success open InfoUserActivity and on
 * failure show the returned text. A progress dialog covers the request when a connection exists,
 * and the terms of service appear as a managed dialog.
 */
package com.renlavex.fm.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.bbs.hunluan.PublicMethod;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final int REGISTER_SUCCESS = 1;
	private static final int REGISTER_FAILED = 2;

	private EditText etEmail;
	private EditText etPwd;
	private EditText etPwdAgain;
	private CheckBox checkBox;
	private RelativeLayout rlRegister;
	private Context mContext;
	private ProgressDialog progressDialog;
	private PublicMethod publicMethod;
	private CommonDialog commonDialog;
	private TextView tvTermsService;
	private ImageView ivTermsService;
	private AlertDialog dialog;

	/**
	 * Id of the managed terms dialog; showDialog passes it in and onCreateDialog compares against
	 * it.
	 */
	private int DIALOG_LAW = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		commonDialog = new CommonDialog();
		publicMethod = new PublicMethod();
		setView();
	}

	/**
	 * 初始化控件信息
	 */
	private void setView() {
		etEmail = (EditText) findViewById(R.id.et_email);
		etPwd = (EditText) findViewById(R.id.et_password);
		etPwdAgain = (EditText) findViewById(R.id.et_password_again);
		checkBox = (CheckBox) findViewById(R.id.cb_agree);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		tvTermsService = (TextView) findViewById(R.id.tv_terms_service);
		ivTermsService = (ImageView) findViewById(R.id.iv_terms_service);
		rlRegister.setOnClickListener(this);
		tvTermsService.setOnClickListener(this);
		ivTermsService.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_register) {
			register();
		} else if(v.getId() == R.id.tv_terms_service){
			showTermeService();
		} else if(v.getId() == R.id.iv_terms_service){
			showTermeService();
		}
	}
	
	//显示法律条目对话框
	private void showTermeService(){
		showDialog(DIALOG_LAW);
	}
	
	/**
	 * The Activity builds the dialog once per id and reuses it on later showDialog calls; any
	 * other id falls back to the default implementation.
	 */
	protected Dialog onCreateDialog(int id) {
		return id == DIALOG_LAW ? new AlertDialog.Builder(this).setTitle(R.string.label_law).setMessage(R.string.text_law).setPositiveButton("确定", null).create() : super.onCreateDialog(id);
	}

	/**
	 * 验证输入信息
	 */
	private void register() {

		// Checks run in this order: matching passwords, non-empty fields, email format, terms
		// accepted. Only the first failing check shows a toast, so two empty passwords pass the
		// match and are caught by the emptiness check.
		final String email = etEmail.getText().toString();
		final String pwd = etPwd.getText().toString();
		String pwd2 = etPwdAgain.getText().toString();

		// 用户名的正则表达式(email)
		String emailPattern = "^[^@]+@[^.^@]+\\..+";

		if (pwd.equals(pwd2)) {
			if (email.length() == 0 || pwd.length() == 0 || pwd2.length() == 0) {
				publicMethod.showTextToast(mContext, "邮箱和密码不能为空");
			} else {
				// 匹配email
				if (email.matches(emailPattern)) {
						if (checkBox.isChecked()) {
							// The progress dialog appears only when there is an internet
							// connection; the worker thread starts either way.
							showDialog();
							new Thread(new Runnable() {

								@Override
								public void run() {
									String niceName = "";
									// The new account gets the nickname "新用户" only when nobody is
									// logged in; otherwise no nickname text is passed.
									if (!UserBiz.isLogin(mContext)) {
										niceName = "新用户";
									}
									String uid = "";
									// Any exception leaves uid empty, and below that becomes the
									// network failure message.
									try {
										uid = UserBiz.getUserRegister(
												mContext,
												niceName,
												pwd,
												email,
												"babyproject_android");
									} catch (Exception e) {
										e.printStackTrace();
									}
									// "[0-9]*" also matches an empty string, so the non-empty
									// check next to it is what rejects an empty uid. A uid such as
									// "1024" counts as success; any other text is treated as the
									// error message to show.
									Pattern pattern = Pattern
											.compile("[0-9]*");
									System.out
											.println("RegisterActivity Thread uid :"
													+ uid);
									if (uid != null && !uid.equals("")
											&& pattern.matcher(uid).matches()) {
										// 登录

										List<User> userValue = UserBiz
												.getCheckUserInfo(mContext,
														email, pwd);
										System.out.println("userValue :"
												+ userValue);
										// The login right after registration uses the same email
										// and password; a null list reports wrong credentials.
										if (userValue != null) {
											List<Baby> babyList = BabyBiz
													.getBabysInfo(mContext);
											// 注册前本地保存的资料（STR_NEEDUPDATE）上传至新账号
											commonDialog.getLoginInfo(userValue, babyList, mContext);
											commonDialog.userNeedUpdate(mContext, handler);
											// User data is reloaded by the new uid after
											// userNeedUpdate, and setLoginInfo stores that list,
											// not userValue.
											List<User> userList = UserBiz
													.getUserInfo(mContext, uid);

											commonDialog.setLoginInfo(userList,
													babyList, pwd, mContext);

											handler.sendMessage(handler
													.obtainMessage(REGISTER_SUCCESS));
										} else {
											handler.sendMessage(handler
													.obtainMessage(
															REGISTER_FAILED,
															"用户名或密码错误"));
										}
									} else {
										// A null or empty uid means no usable reply and is
										// replaced by the network message; non-empty text is shown
										// as returned.
										if (uid == null || uid.equals("")) {
											uid = "网络不给力,注册失败";
										}
										handler.sendMessage(handler
												.obtainMessage(
														REGISTER_FAILED,
														uid));
									}
								}
							}).start();
						} else {
							publicMethod.showTextToast(mContext, "您还未同意用户服务条款");
						}
				} else {
					publicMethod.showTextToast(mContext, "邮箱格式不正确，请输入正确的邮箱");
				}
			}
		} else {
			publicMethod.showTextToast(mContext, "您输入的密码不一致，请确保密码一致");
		}

	}

	/**
	 * 注册结果处理
	 */
	Handler handler = new Handler() {
		// On success this screen is replaced by InfoUserActivity and the analytics event is
		// logged. On failure the form stays open for another try.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_SUCCESS:
				publicMethod.showTextToast(mContext, "注册成功");
				dismissPro();
				startActivity(new Intent(mContext, InfoUserActivity.class));
				finish();
				
				MobclickAgent.onEvent(mContext, "Reg_User");
				break;
			case REGISTER_FAILED:
				try {
					// progressDialog is null when no connection was found; dismissPro handles
					// that.
					dismissPro();
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from request code 1 is passed on, and this screen closes too.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press reports RESULT_OK, the same code a request-1 result produces, then
		// finishes; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showDialog() {
		if (publicMethod.hasInternetConnection(mContext)) {
			progressDialog = ProgressDialog.show(mContext, "", "获取数据中....");
			// Cancelable, so the user can dismiss it while the worker thread keeps running.
			progressDialog.setCancelable(true);
		}
	}

	private void dismissPro() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Cleared so a second call does nothing.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
