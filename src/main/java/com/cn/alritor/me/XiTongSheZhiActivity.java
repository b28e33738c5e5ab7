/*
 * Settings menu with three rows. Back closes the screen, and the two text rows both open
 * GuanYuActivity, which the "guanyu" extra tells which text to show.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 系统设置: 关于应用 and 用户协议, both shown by GuanYuActivity.
 */
public class XiTongSheZhiActivity extends Activity implements View.OnClickListener {
	private ImageView shezhi_back;
	private RelativeLayout guanyu_layout, xieyi_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xitongshezhi);
		shezhi_back = (ImageView) findViewById(R.id.shezhi_back);
		guanyu_layout = (RelativeLayout) findViewById(R.id.guanyu_layout);
		xieyi_layout = (RelativeLayout) findViewById(R.id.xieyi_layout);
		shezhi_back.setOnClickListener(this);
		guanyu_layout.setOnClickListener(this);
		xieyi_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi_back:
			// Only finishes, so the user returns to whichever screen opened this one.
			finish();
			break;
		case R.id.guanyu_layout:
			// 1 selects the about text; the agreement row below sends 2.
			startActivity(new Intent(this, GuanYuActivity.class).putExtra("guanyu", 1));
			break;
		case R.id.xieyi_layout:
			startActivity(new Intent(this, GuanYuActivity.class).putExtra("guanyu", 2));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics; this call and MobclickAgent.onPause in onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
