/*
 * Shows one of two text pages, chosen by the int extra "guanyu". A value of 1 loads the aboutour
 * string and 2 loads the userrule string, each with its own title. A value of 0, also the default
 * when the extra is absent, shows a load-failure toast and closes the screen. The back image
 * finishes the screen.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

public class GuanYuActivity  extends Activity {
	private ImageView gunyu_back;
	private TextView textView;
	private TextView title;
	String about = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guan_yu);
		gunyu_back = (ImageView) findViewById(R.id.gunyu_back);
		gunyu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuanYuActivity.this.finish();
			}
		});
		textView = (TextView) findViewById(R.id.textview);
		title = (TextView) findViewById(R.id.gunayu_top);

		// Any value other than 0, 1 or 2 keeps the layout's default text and leaves the screen
		// open.
		int page = getIntent().getIntExtra("guanyu", 0);
		if (page == 1) {
			textView.setText(R.string.aboutour);
			title.setText("关于应用");

		} else if (page == 2) {
			textView.setText(R.string.userrule);
			title.setText("用户协议");
		} else if (page == 0) {
			// Uses the application context, so the toast is still shown after finish() closes this
			// activity.
			Toast toast = Toast.makeText(getApplicationContext(),
					"数据加载失败", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
