/*
 * Keeps the logged-in user's profile and first baby's profile in instance fields, and mirrors them
 * to the private "USER" preferences. Login data flows from the UserBiz and BabyBiz lists through
 * getLoginInfo into the fields, which also rewrites the local baby table. It then reaches
 * preferences through one of the setLoginInfo overloads. userNeedUpdate reads preferences back
 * into the same fields before sending them to the server. getReset shows a password-reset dialog
 * whose request runs on a worker thread and reports back through a Handler, and logout clears the
 * stored account and deletes the databases.
 */
package com.renlavex.fm.bbs.hunluan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.my.model.dao.BabyDaoImpl;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.SharePreferencesUtil;

import java.io.File;
import java.util.List;

public class CommonDialog {
	AlertDialog dialog_error_regist;

	AlertDialog dialog_error_reset;

	AlertDialog dialog_reset_success;

	AlertDialog dialog_reset_false;
	AlertDialog dialog_login;
	/**
	 * Held in a field so the button listeners built inside its own builder chain can dismiss it.
	 */
	AlertDialog dialog_loginReset;

	AlertDialog dialog_error;

	private AlertDialog dialog_fail;

	private static final int REGISTER_SUCCESS = 6;
	private static final int REGISTER_FAILED = 7;

	/**
	 * Filled by loginForRefresh, getLoginInfo or userNeedUpdate; userNeedUpdate only reloads it
	 * and the two keys from preferences while it is still null.
	 */
	String email;
	String password;

	/* 用户 */
	String uid;// 论坛id
	String nicename;// 论坛用户名
	String avatar_url;// 论坛头像
	String sex;// 论坛性别
	String s_key1;// 密钥一
	String s_key2;// 密钥二
	String mobile;// 手机
	String city_id;// 城市
	String province_id;// 省份
	String home;// 说明
	String channel;// 来源的频道
	String groupId;// 群组Id

	/* 宝宝 */
	int baby_id;// 宝宝id
	String b_nicename;// 宝宝昵称
	String b_avatar_url;// 宝宝头像
	String b_sex;// 宝宝性别
	String birthday;// 宝宝生日

	/* 用于标记宝宝个数 */
	String babyCount;

	Dialog dialog;
	
	ProgressDialog loginProgressDialog;

	/**
	 * 重置密码
	 * @param acontext
	 */
	public void getReset(final Context acontext) {
		final View loginReset = ((Activity)acontext).getLayoutInflater()
				.inflate(R.layout.common_reset, null);
		final EditText reset_email = (EditText) loginReset
				.findViewById(R.id.common_edt_reset);
		dialog_loginReset = new AlertDialog.Builder(acontext)
				.setIcon(android.R.drawable.ic_dialog_info).setTitle("是否重置密码？")
				.setView(loginReset)
				.setPositiveButton("好，马上重置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String emailPattern = "^[^@]+@[^.^@]+\\..+";
						String email = reset_email.getText().toString();

						if (email.length() == 0) {
							Toast.makeText(acontext, "邮箱不能为空，请重新输入", Toast.LENGTH_LONG).show();
						} else if (!email.matches(emailPattern)) {
							Toast.makeText(acontext, "邮箱格式不对，请重新输入",
									Toast.LENGTH_LONG).show();
						} else {
							// Built inside the click listener, so it belongs to the thread running
							// that listener, and the result dialogs are created there. 8 means the
							// mail was sent; 9 means failure, with the server text in obj.
							final Handler handler = new Handler(){
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 8: 
										dialog_reset_success = new AlertDialog.Builder(acontext)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle("注意")
										.setMessage("重置邮件已发送，请注意查看注册邮箱")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog_reset_success.dismiss();
											}
										}).show();
										break;
									case 9:
										
										dialog_reset_false = new AlertDialog.Builder(acontext)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle("抱歉")
										.setMessage("重置密码失败，请重试：" + msg.obj)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) {
												dialog_reset_false.dismiss();
											}
										}).show();
									}
								}
							};
							new Thread(new Runnable() {
								@Override
								public void run() {
									// A non-null return is treated as the error text shown in the
									// failure dialog; null counts as success.
									String str = BBPWebServiceWrapper.doLastPwd(email);
									if(str != null){
										handler.sendMessage(handler.obtainMessage(9, str));
									}else{
										handler.sendMessage(handler.obtainMessage(8));
									}
								}
							}).start();
							// Closed at once, before the worker finishes; the outcome arrives
							// later as a separate dialog.
							dialog_loginReset.dismiss();
						}
					}
				}).setNegativeButton("不，以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog_loginReset.dismiss();
					}
				}).show();
	}

	/**
	 * 登出
	 * 
	 * @param mContext
	 */
	public static void logout(Context mContext) {
		/* 清除用户信息的同时，删除对应的数据库 */
		CommonUtil commonUtil = new CommonUtil();

		SharedPreferences preferences = mContext.getSharedPreferences("USER",
				Activity.MODE_PRIVATE);
		// Only acts when an email is stored, so a second call shows no toast and deletes nothing.
		String email = preferences.getString("EMAIL", null);
		if (email != null) {
			SharedPreferences.Editor se = preferences.edit();
			se.putString("STRING_USERNAME", null);
			se.putString("EMAIL", null);
			se.putString("PASSWORD", null);
			se.putString("AVATAR_URL", null);
			se.putString("SEX", null);
			se.putString("MOBILE", null);
			se.putString("S_KEY1", null);
			se.putString("S_KEY2", null);
			se.putString("CITY_ID", null);
			se.putString("PROVINCE_ID", null);
			// Kept as "-1", the same value babyNeedUpdate assumes when there is no baby, so its
			// Integer.parseInt still gets a number.
			se.putString("BABY_ID", "-1");
			se.putString("B_NICENAME", null);
			se.putString("B_AVATAR_URL", null);
			se.putString("B_SEX", null);
			se.putString("BIRTHDAY", null);
			se.putString("notifyReadAge", null);
			se.commit();
			/* 删除各数据库 */
			commonUtil.deleteAllDataBase(mContext);
			Toast.makeText(mContext, "用户登出成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 刷新
	 * 
	 * @param context
	 */
	public void loginForRefresh(Context context) {
		SharedPreferences setting = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		email = setting.getString("EMAIL", "");
		password = setting.getString("PASSWORD", "");
		// Logs in again with the stored credentials; an empty user list leaves every field and the
		// baby table unchanged.
		List<User> resultEntity = UserBiz.getCheckUserInfo(context, email, password);
		// getLoginInfo must fill the fields before the list-based setLoginInfo writes preferences;
		// that overload never touches S_KEY1, S_KEY2, CITY_ID or PROVINCE_ID.
		List<Baby> babyList = BabyBiz.getBabysInfo(context);

		/* 得到登陆信息 */
		getLoginInfo(resultEntity, babyList, context);
		/* 写入用户登陆信息 */
		setLoginInfo(resultEntity, babyList, password, context);
	}

	/**
	 * Sends the locally edited profile to the server when STR_NEEDUPDATE is anything but "0", and
	 * resets the flag and sends message 4 only on success. The server call runs on the calling
	 * thread.
	 */
	public void userNeedUpdate(Context activity, Handler handler) {
		SharedPreferences preferences = activity.getSharedPreferences("USER",
				Activity.MODE_PRIVATE);
		String user_needUpdate = preferences
				.getString("STR_NEEDUPDATE", "0");
		if (!user_needUpdate.equals("0")) {
			File file = null;
			// 没有先取登录信息（getLoginInfo）时，用保存的登录信息
			if (email == null) {
				email = preferences.getString("EMAIL", null);
				s_key1 = preferences.getString("S_KEY1", null);
				s_key2 = preferences.getString("S_KEY2", null);
			}
			// Profile values always come from preferences, replacing whatever getLoginInfo put in
			// these fields.
			nicename = preferences.getString("STRING_USERNAME", "");
			sex = preferences.getString("SEX", "1");
			mobile = preferences.getString("MOBILE", "");
			city_id = preferences.getString("CITY_ID", "");
			province_id = preferences.getString("PROVINCE_ID", "");
			avatar_url = preferences.getString("AVATAR_URL", "");
			// An empty path means no avatar, so file stays null and no image is sent.
			if (avatar_url != null && !avatar_url.equals("")) {
				file = new File(avatar_url);
			}
			boolean isUpdateInfo = BBPWebServiceWrapper.userInfo(email,
					s_key1, s_key2, nicename, sex, mobile, city_id,
					province_id, file);
			if (isUpdateInfo) {
				SharedPreferences.Editor se = preferences.edit();
				se.putString("STR_NEEDUPDATE", "0");
				se.commit();
				handler.sendMessage(handler.obtainMessage(4));
			}
		}
	}

	/**
	 * Loads the stored baby profile into the fields when STR_B_NEEDUPDATE is not "0".
	 */
	public void babyNeedUpdate(Context activity, Handler handler) {
		SharedPreferences preferences = activity.getSharedPreferences("USER",
				Activity.MODE_PRIVATE);
		String baby_needUpdate = preferences.getString("STR_B_NEEDUPDATE", "0");
		if (!baby_needUpdate.equals("0")) {
			boolean isUpdateInfo = false;
			File file = null;
			// A stored BABY_ID that is not a number throws NumberFormatException here.
			baby_id = Integer.parseInt(preferences.getString("BABY_ID", "-1"));
			b_nicename = preferences.getString("B_NICENAME", "");
			b_sex = preferences.getString("B_SEX", "1");
			birthday = preferences.getString("BIRTHDAY", "");
			b_avatar_url = preferences.getString("B_AVATAR_URL", "");
			if (b_avatar_url != null && !b_avatar_url.equals("")) {
				file = new File(b_avatar_url);
			}
			if (isUpdateInfo) {
				SharedPreferences.Editor se = preferences.edit();
				se.putString("STR_B_NEEDUPDATE", "0");
				se.commit();
				handler.sendMessage(handler.obtainMessage(5));
			}
		}
	}

	/**
	 * 返回登陆信息
	 * 
	 * @param userList
	 *            用户信息
	 * @param babyList
	 *            宝宝信息
	 * @param context
	 */
	public void getLoginInfo(List<User> userList,
			List<Baby> babyList, Context context) {
		// Only the first user and first baby fill the fields; a null or empty user list changes
		// nothing, even when babies are given.
		if (userList != null && userList.size() > 0) {
			/* 返回用户信息结构 */
			uid = userList.get(0).getUid();
			nicename = userList.get(0).getUsername();
			email = userList.get(0).getEmail();
			avatar_url = userList.get(0).getIcon();
			sex = userList.get(0).getGender();
			mobile = userList.get(0).getMobile();
			city_id = userList.get(0).getCity_id();
			province_id = userList.get(0).getProvince_id();
			home = userList.get(0).getHome();
			channel = userList.get(0).getChannel();
			groupId = userList.get(0).getGroupid();
			if (babyList != null && babyList.size() > 0) {
				baby_id = babyList.get(0).getBid();
				b_nicename = babyList.get(0).getB_nicename();
				b_avatar_url = babyList.get(0).getIcon();
				b_sex = babyList.get(0).getB_sex();
				birthday = babyList.get(0).getBirthday();
				if (birthday != null) {
					// Keeps at most 10 characters: a 19-character value becomes its first 10, and
					// one of 10 or fewer stays as it is.
					birthday = birthday.length() > 10 ? birthday.substring(0, 10) : birthday;
				}
				// Stored as text, for example three babies give "3".
				babyCount = String.valueOf(babyList.size());
				BabyDaoImpl babyDaoImpl = new BabyDaoImpl(context);
				// The local baby table is cleared and refilled with every baby in the list, not
				// just the first one.
				babyDaoImpl.deleteAll();
				Logger.d("babyDaoImpl.find().size():" + babyDaoImpl.find().size());
				for (Baby baby : babyList) {
					Logger.d("baby:" + baby);
					babyDaoImpl.insert(baby);
				}
			} else {
				// With a user but no babies, the count becomes "0" while the baby fields keep
				// their earlier values.
				babyCount = "0";
			}
		}
	}


	/**
	 * 登录成功写入登录信息
	 */
	public void setLoginInfo(Context context) {
		SharedPreferences setting = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = setting.edit();
		se.putString("STRING_USERNAME", nicename);
		se.putString("EMAIL", email);
		se.putString("PASSWORD", password);
		se.putString("AVATAR_URL", avatar_url);
		se.putString("SEX", sex);
		se.putString("STR_UID", uid);
		se.putString("MOBILE", mobile);
		se.putString("S_KEY1", s_key1);
		se.putString("S_KEY2", s_key2);
		se.putString("CITY_ID", city_id);
		se.putString("PROVINCE_ID", province_id);
		se.putString("HOME", home);
		se.putString("STR_CHANNEL", channel);
		se.putString("STR_GROUPID", groupId);
		se.putString("BABY_ID", Integer.toString(baby_id));
		se.putString("B_NICENAME", b_nicename);
		se.putString("B_AVATAR_URL", b_avatar_url);
		se.putString("B_SEX", b_sex);
		se.putString("BIRTHDAY", birthday);
		se.putString("BABYCOUNT", babyCount);
		se.commit();
	}

	/**
	 * 登陆后写入用户信息
	 * 
	 * @param userList
	 *            用户信息
	 * @param babyList
	 *            宝宝信息
	 * @param pd
	 *            密码
	 * @param context
	 */
	public void setLoginInfo(List<User> userList, List<Baby> babyList,
			String pd, Context context) {
		SharedPreferences setting = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = setting.edit();
		// User keys are written only when a user exists; key, city and province entries are left
		// as they were stored.
		if (userList != null && userList.size() > 0) {
			se.putString("STRING_USERNAME", userList.get(0).getUsername());
			se.putString("EMAIL", userList.get(0).getEmail());
			se.putString("PASSWORD", pd);
			se.putString("AVATAR_URL", userList.get(0).getIcon());
			se.putString("SEX", userList.get(0).getGender());
			se.putString("STR_UID", userList.get(0).getUid());
			se.putString("MOBILE", userList.get(0).getMobile());
			se.putString("HOME", userList.get(0).getHome());
			se.putString("STR_CHANNEL", userList.get(0).getChannel());
			se.putString("STR_GROUPID", userList.get(0).getGroupid());

			// Also stores the whole first User object through SharePreferencesUtil, besides the
			// single keys.
			new SharePreferencesUtil<User>().set(context, userList.get(0));
		}

		// Without babies, the baby keys and BABYCOUNT keep their previous values, unlike
		// getLoginInfo, which sets babyCount to "0".
		if (babyList != null && babyList.size() > 0) {
			se.putString("BABY_ID", Integer.toString(babyList.get(0).getBid()));
			se.putString("B_NICENAME", babyList.get(0).getB_nicename());
			se.putString("B_AVATAR_URL", babyList.get(0).getIcon());
			se.putString("B_SEX", babyList.get(0).getB_sex());
			String birthday = babyList.get(0).getBirthday();
			if (birthday != null && birthday.length() > 10) {
				birthday = birthday.substring(0, 10);
			}
			se.putString("BIRTHDAY", birthday);
			se.putString("BABYCOUNT", babyList.size() + "");
		}
		// One commit saves the user and baby keys together.
		se.commit();
	}


	/**
	 * Callback that signals a finished resync.
	 */
	public interface ResyncListener {
		public void onResyncDone();
	}
}
