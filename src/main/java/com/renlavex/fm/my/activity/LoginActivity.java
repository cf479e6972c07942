/*
 * Signs the user in with email and password on a worker thread, or hands off to the registration
 * and QQ screens and waits for their results. login() checks the input, sets isLogining, shows a
 * progress dialog and starts the thread. The thread posts MSG_SUCCESS or MSG_FAIL to handler,
 * which clears isLogining, dismisses the dialog, and then either finishes with RESULT_OK or shows
 * the error text. A locally saved profile that still has to be uploaded is sent during that same
 * thread before the final user data is stored, and MSG_INFO_UPDATED may arrive in the meantime
 * without ending the login.
 */
package com.renlavex.fm.my.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.util.DialogUtil;

import java.util.List;

/**
 * 登录页面：邮箱密码登录、QQ登录、注册、忘记密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes read by handler; only MSG_SUCCESS and MSG_FAIL end a login attempt.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;
	// CommonDialog.userNeedUpdate 上传成功时发的消息
	private static final int MSG_INFO_UPDATED = 4;

	/**
	 * Request codes that onActivityResult uses to tell the two child screens apart.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_QQ = 2;

	private EditText etEmail;
	private EditText etPassword;
	private Button btnLogin;
	private ImageView ivResetPassword;
	private RelativeLayout rlRegister;
	private RelativeLayout rlTencentLogin;
	private ImageView ivTencentLogin;
	private ProgressDialog progressDialog;
	// 同一时间只发一次登录请求
	private boolean isLogining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		ivResetPassword = (ImageView) findViewById(R.id.iv_reset_password);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		rlTencentLogin = (RelativeLayout) findViewById(R.id.rl_tencent_login);
		ivTencentLogin = (ImageView) findViewById(R.id.iv_tencent_login);

		btnLogin.setOnClickListener(this);
		ivResetPassword.setOnClickListener(this);
		rlRegister.setOnClickListener(this);
		rlTencentLogin.setOnClickListener(this);
		ivTencentLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			login();
		} else if (v == ivResetPassword) {
			new CommonDialog().getReset(this);
		} else if (v == rlRegister) {
			startActivityForResult(new Intent(mContext, RegisterActivity.class),
					REQUEST_REGISTER);
		} else if (v == rlTencentLogin || v == ivTencentLogin) {
			// Both the row and its icon open the QQ screen with "isLogin" set to true; its result
			// counts only when the "msg" extra is "success".
			startActivityForResult(new Intent(mContext, QQLoginActivity.class)
					.putExtra("isLogin", true), REQUEST_QQ);
		}
	}

	/**
	 * 验证输入后在子线程里登录
	 */
	private void login() {
		final String email = etEmail.getText().toString().trim();
		// The email is trimmed but the password is taken as typed, so leading or trailing spaces
		// count as password characters.
		final String pwd = etPassword.getText().toString();
		String emailPattern = "^[^@]+@[^.^@]+\\..+";

		if (email.length() == 0 || pwd.length() == 0) {
			Toast.makeText(mContext, "邮箱和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!email.matches(emailPattern)) {
			Toast.makeText(mContext, "邮箱格式不正确，请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checked after validation, so a second tap while a request runs is ignored silently; the
		// flag is cleared only in handler, on any message other than MSG_INFO_UPDATED.
		if (isLogining) {
			return;
		}
		isLogining = true;
		progressDialog = ProgressDialog.show(mContext, "", "登录中，请稍后...");
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The result array is read as follows: element 0 is an error text when non-null,
				// and element 1 is the user list.
				Object[] loginResult = UserBiz.loginInfo(getApplicationContext(), email, pwd);
				if (loginResult[0] != null) {
					handler.sendMessage(handler.obtainMessage(MSG_FAIL, loginResult[0].toString()));
					return;
				}
				List<User> userValue = (List<User>) loginResult[1];
				// A null or empty list with no error text is still reported as a network failure.
				if (userValue != null && userValue.size() > 0) {
					List<Baby> babyInfo = BabyBiz.getBabysInfo(getApplicationContext());
					CommonDialog commonDialog = new CommonDialog();
					commonDialog.getLoginInfo(userValue, babyInfo, getApplicationContext());
					// 没有账号时本地保存过的资料（STR_NEEDUPDATE），登录后先上传，再取回最新的用户信息
					if (!"0".equals(getSharedPreferences("USER", MODE_PRIVATE).getString("STR_NEEDUPDATE", "0"))) {
						// userNeedUpdate receives handler so it can post MSG_INFO_UPDATED. The
						// second loginInfo call then fetches the server copy; if it fails or
						// returns no list, the first userValue is kept.
						commonDialog.userNeedUpdate(getApplicationContext(), handler);
						Object[] again = UserBiz.loginInfo(getApplicationContext(), email, pwd);
						if (again[0] == null && again[1] != null) {
							userValue = (List<User>) again[1];
						}
					}
					// Stored only after the optional upload, so the saved user is the newest copy
					// this thread obtained.
					commonDialog.setLoginInfo(userValue, babyInfo, pwd, getApplicationContext());
					handler.sendEmptyMessage(MSG_SUCCESS);
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_FAIL, "网络不给力,登录失败"));
				}
			}
		}).start();
	}

	/**
	 * Built during construction on the main thread, so its messages run there and may touch views
	 * and isLogining without locking.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Upload notices return early, so they neither clear isLogining nor dismiss the dialog
			// of a login that is still running.
			if (msg.what == MSG_INFO_UPDATED) {
				// CommonDialog.userNeedUpdate 上传成功
				Toast.makeText(mContext, "个人资料已更新至服务器", Toast.LENGTH_SHORT).show();
				return;
			}
			isLogining = false;
			DialogUtil.dissmiss(progressDialog);
			switch (msg.what) {
			case MSG_SUCCESS:
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_FAIL:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unsuccessful QQ result leaves this screen open and shows nothing.
		if (requestCode == REQUEST_QQ) {
			if (resultCode == RESULT_OK && data != null
					&& "success".equals(data.getStringExtra("msg"))) {
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == REQUEST_REGISTER) {
			// 注册成功时已经写入登录信息
			if (UserBiz.isLogin(mContext)) {
				// Registration counts as success only when UserBiz reports a signed-in user;
				// otherwise the user stays here.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
