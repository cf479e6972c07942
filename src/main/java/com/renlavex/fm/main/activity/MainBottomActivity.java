package com.renlavex.fm.main.activity;

import android.view.KeyEvent;

import com.renlavex.fm.main.activity.dialog.ExitDialog;

public class MainBottomActivity extends BaseActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super still receives the key, so the default back handling is not suppressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new ExitDialog(MainBottomActivity.this).show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
