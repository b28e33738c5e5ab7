/*
 * Base screen whose back handler closes the activity.
 */
package com.cn.alritor.activity;

import android.app.Activity;
import android.view.View;

/**
 * 页面基类: 标题栏的返回按钮 (android:onClick="back") 关闭页面
 */
public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}
}
