/*
 * Drives QQ sign-in and reports the outcome to the caller through the result Intent's "msg" extra,
 * "success" or "fail", always with RESULT_OK. onCreate starts the SDK login at once. Its
 * completion callback passes the token JSON to login(), which saves the token and checks on a
 * worker thread whether the openid is already registered. Worker threads post codes to handler,
 * which runs on the main thread and chains registration, account login through handleLogin, and
 * the final setResult and finish. The static isLogin flag, read from the starting Intent, chooses
 * between the full account path and a token-only result.
 */
package com.renlavex.fm.my.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.hunluan.Constants;
import com.renlavex.fm.bbs.hunluan.GetSpliceUrl;
import com.renlavex.fm.bbs.hunluan.QQLogin;
import com.renlavex.fm.bbs.hunluan.Register;
import com.renlavex.fm.bbs.hunluan.ShareAction;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.QqAppInfo;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category QQ登录
 */
public class QQLoginActivity extends BaseActivity {

	Context ctxContext;
	private Tencent mTencent;
	private QQLogin mQQLogin;
	/**
	 * Static, so it is shared by every instance and overwritten by each initData. True sends the
	 * QQ callback through registration and account login; false only reports whether a token was
	 * obtained.
	 */
	private static boolean isLogin = false;
	
	private ShareAction mShareAction;
	private ProgressDialog mProgressDialog;
	
	private String email;
	private String pwd;
	
	CommonUtil commonUtil = new CommonUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_other);
		initData();
	}

	/**
	 * 读取是否登录标志并发起QQ登录
	 */
	private void initData() {
		// Defaults to true when the extra is absent, so a caller must pass false explicitly to get
		// the token-only MSG_LOGIN result.
		isLogin = getIntent().getBooleanExtra("isLogin", true);
		ctxContext = this.getApplicationContext();
		mQQLogin = new QQLogin();
		mShareAction = new ShareAction();
		mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", ctxContext);
		onClickLogin();
	}
	
	private void getData() {
		// Fetches the QQ app settings off the main thread. Login goes ahead only when qq_appId and
		// qq_Key are both non-null and non-empty; otherwise a toast is shown and the activity
		// closes.
		new AsyncTask<Object, Object, QqAppInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected QqAppInfo doInBackground(Object... arg0) {
				String QQ_APPINFO_URL = new GetSpliceUrl().getURL("message", "loginKey", "");
				return ShareAction.getQqAppInfo(QQLoginActivity.this,QQ_APPINFO_URL);
			}

			@Override
			protected void onPostExecute(QqAppInfo result) {
				super.onPostExecute(result);
				if (result != null && result.qq_appId != null
						&& !result.qq_appId.equals("") && result.qq_Key != null
						&& !result.qq_Key.equals("")) {
					mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", ctxContext);
					onClickLogin();
				} else {
					Toast.makeText(ctxContext, "请等待，暂未开通QQ登录！", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}
		}.execute();
	}

	private void onClickLogin() {
		Toast.makeText(ctxContext, "登录中，请稍后 ...", Toast.LENGTH_SHORT).show();
		// With no valid session the SDK login screen opens. When a session is still valid and
		// isLogin is true, the old session is logged out and a fresh instance logs in. When
		// isLogin is false, no login call is made.
		if (!mTencent.isSessionValid()) {

			IUiListener listener = new BaseUiListener() {

				@Override
				protected void doComplete(JSONObject values) {
					login(values);
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			
			if(isLogin){
				mTencent.logout(this);
				mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", ctxContext);
				
				if (!mTencent.isSessionValid()) {

					IUiListener listener = new BaseUiListener() {

						@Override
						protected void doComplete(JSONObject values) {
							login(values);
						}
					};
					mTencent.login(this, "all", listener);
				}
			}
		}
	}
	
	/**
	 * Runs handleLogin on a new worker thread; its outcome comes back only as handler messages.
	 */
	private void updataInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handleLogin();
			}
		}).start();
	}
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;
	private static final int MSG_FAIL_MESSAGE = 3;
	private static final int MSG_REGISTED = 4;
	private static final int MSG_REGISTER_RESULT = 5;
	private static final int MSG_LOGIN = 6;
	
	/**
	 * A non-null loginResult[0] is an error whose text becomes a toast before the fail result.
	 * Otherwise loginResult[1] is the user list, and a null or empty list also fails. On success
	 * the user and baby data go through CommonDialog getLoginInfo and then setLoginInfo before
	 * MSG_SUCCESS closes the activity.
	 */
	private void handleLogin() {
		List<User> userValue = null;
		List<User> userInfo = new ArrayList<User>();
		Object[] loginResult = UserBiz.loginInfo(ctxContext, email, pwd);
		
		if (loginResult[0] != null) {
			handler.sendMessage(handler.obtainMessage(MSG_FAIL_MESSAGE,loginResult[0].toString()));
		} else {
			userValue = (List<User>) loginResult[1];
			if (userValue != null && userValue.size() > 0) {
				List<Baby> babyInfo = BabyBiz.getBabysInfo(ctxContext);
				new CommonDialog().getLoginInfo(userValue, babyInfo, ctxContext);
				new CommonDialog().setLoginInfo(userValue, babyInfo, pwd, ctxContext);
				handler.sendEmptyMessage(MSG_SUCCESS);
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_FAIL_MESSAGE, "获取数据失败"));
			}
		}
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there. This is
	 * where worker results become toasts, new threads and the activity result.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_SUCCESS:
				Intent data = new Intent();
				data.putExtra("msg", "success");
				setResult(RESULT_OK, data);
				finish();
				break;

			case MSG_FAIL_MESSAGE:
				Toast.makeText(ctxContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// 接着按 MSG_FAIL 返回 fail
			case MSG_FAIL:
				Intent failData = new Intent();
				failData.putExtra("msg", "fail");
				setResult(RESULT_OK, failData);
				finish();
				break;

			case MSG_REGISTED:

				List<Object> obj = (List<Object>) msg.obj;
				// A result of exactly "true" logs in straight away with the derived email and the
				// fixed password. Any other value, including null, first registers the QQ account
				// with that same password, so the later login matches.
				if (mQQLogin.result != null && mQQLogin.result.equals("true")) {
					email = mQQLogin.email;
					pwd = "111111";
					updataInfo();

				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							String resultRegister = UserBiz.getUserRegister(
									ctxContext, "新用户", "111111",
									mQQLogin.email, "default",
									"qq", mQQLogin.openid);
							Message msg = handler.obtainMessage(MSG_REGISTER_RESULT);
							List<Object> list = new ArrayList<Object>();
							list.add(resultRegister);
							list.add(mQQLogin.email);
							msg.obj = list;
							handler.sendMessage(msg);

						}
					}).start();
				}

				break;

			case MSG_REGISTER_RESULT:
				List<Object> registerValues = (List<Object>) msg.obj;
				String resultRegisterValue = (String) registerValues.get(0);
				String emailLoginValue = (String) registerValues.get(1);
				// A null or numeric reply counts as success and leads to login. Any other text is
				// shown as a toast, then MSG_FAIL returns "fail".
				if (resultRegisterValue != null
						&& !commonUtil.isNumeric(resultRegisterValue)) {
					Toast.makeText(ctxContext, resultRegisterValue,
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(MSG_FAIL);
				} else {
					email = emailLoginValue;
					pwd = "111111";
					updataInfo();
				}

				break;
			case MSG_LOGIN:
				Intent loginData = new Intent();
				// On the token-only path, success depends only on a non-empty access_token;
				// mQQLogin.result is not checked here.
				if (mQQLogin.access_token != null
						&& !mQQLogin.access_token.equals("")) {
					loginData.putExtra("msg", "success");
				} else {
					loginData.putExtra("msg", "fail");
				}
				setResult(RESULT_OK, loginData);
				finish();
				break;
			}
		};
	};
	
	/**
	 * 注册qq登录回调
	 */
	private void login(org.json.JSONObject values) {
		// If a key is missing, the JSONException is printed and the fields keep their earlier
		// values (null for a new QQLogin), and the flow continues.
		try {
			mQQLogin.access_token = values.getString("access_token");
			mQQLogin.openid = values.getString("openid");
			mQQLogin.expires_in = values.getString("expires_in");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mShareAction.saveQQTokenToPreferences(ctxContext, mQQLogin,
				Constants.type_qq);
		
		// The account email is the openid plus a fixed suffix, so one QQ user always maps to the
		// same email for both registration and login.
		mQQLogin.email = mQQLogin.openid + "qq@mail.example";
		// 判断是否被注册过
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both branches query registration status. Only the message differs: MSG_REGISTED
				// for the account path, MSG_LOGIN for the token-only result.
				if (isLogin) {
					mQQLogin.result = Register.sinaThird_partyRegister(
							ctxContext, "qq", mQQLogin.openid);

					Message msg = handler.obtainMessage(MSG_REGISTED);
					List<Object> list = new ArrayList<Object>();
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					mQQLogin.result = Register.sinaThird_partyRegister(
							ctxContext, "qq", mQQLogin.openid);

					Message msg = new Message();
					msg.what = MSG_LOGIN;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 注册腾讯回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding to the SDK is what delivers the login result to the IUiListener; without it
		// doComplete would never run.
		mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onComplete delegates to doComplete so that subclasses override only that method. onError and
	 * onCancel do nothing, so the activity stays open after a failed or cancelled login.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
			login(values);
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}
