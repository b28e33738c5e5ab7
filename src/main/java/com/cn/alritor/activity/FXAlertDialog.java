/*
 * Shows the message passed in extra "msg" and closes when OK is pressed.
 */
package com.cn.alritor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 提示框页面: 显示 extra "msg", 点击确定关闭
 */
public class FXAlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; a window feature cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fx_alert_dialog);
		TextView alert_message = (TextView) findViewById(R.id.alert_message);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		// Without the extra the message view is left empty.
		alert_message.setText(getIntent().getStringExtra("msg"));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
