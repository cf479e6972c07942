package com.renlavex.fm.main.activity;

import android.view.KeyEvent;

import com.renlavex.fm.main.activity.dialog.ExitDialog;

public class MainBottomActivity extends BaseActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only asks; the dialog's 确认 exits, so the key stops here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new ExitDialog(MainBottomActivity.this).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
