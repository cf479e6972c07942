/*
 * Asks the user to confirm leaving the app. On 确认 it calls MyActivityManage.exit(), stops
 * MyService and takes the floating player button off screen.
 */
package com.renlavex.fm.main.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlavex.fm.main.activity.view.MyFloatView;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.util.DialogUtil;
import com.renlavex.fm.util.MyActivityManage;

/**
 * 对话框 -- 退出应用
 */
public class ExitDialog extends AlertDialog {

	Activity mActivity;

	public ExitDialog(Activity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	public void show() {
		// The dialog on screen is a new one from this Builder, not this AlertDialog instance
		// itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.dissmiss(dialog);
				MyActivityManage.getInstance().exit();
				mActivity.stopService(new Intent(mActivity, MyService.class));
				// The application context is passed because the float view's constructor casts its
				// context to MyApplication when the view is first built.
				MyFloatView myFloatView = MyFloatView.getInstance(mActivity.getApplicationContext());
				myFloatView.removeView();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.dissmiss(dialog);
			}
		});
		builder.show();
	}
}
