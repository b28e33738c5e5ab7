/*
 * Hosts two tabs that embed the issue list and the collection list as child activities, with each
 * label built from the same inflated indicator layout. Tab index 0 is issue and 1 is collection.
 * The shared Constant.host_myshouchang picks which one opens, and Drawer_collectActivity resets it
 * to 0 when leaving.
 */
package com.cn.alritor.me;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 收藏+出票
 *
 */
public class DrawerIssueActivity extends TabActivity {
	private TabHost tabHost; 
	private Intent collection,issue;
	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_host);
		tabHost = getTabHost();
		tabHost.setCurrentTab(Constant.host_myshouchang);
		
		addSpec();
	}
	//添加TAB到host
	private void addSpec() {
		collection = new Intent(this, Drawer_collectActivity.class);
		issue = new Intent(this, Drawer_issueActivity.class);
		
		String[] s=new String[]{"出票","收藏"};
		View view = getLayoutInflater().inflate(R.layout.tabhost_piaoyuan,null);
		TextView tx=(TextView) view.findViewById(R.id.textView_piaoyuan_tabhost);
		tx.setText(s[0]);
		TabHost.TabSpec spec = tabHost.newTabSpec(s[0]);
		spec.setIndicator(view);
		spec.setContent(issue);
		tabHost.addTab(spec);
		
		View view2 = getLayoutInflater().inflate(R.layout.tabhost_piaoyuan,null);
		TextView tx2=(TextView) view2.findViewById(R.id.textView_piaoyuan_tabhost);
		tx2.setText(s[1]);
		TabHost.TabSpec spec2 = tabHost.newTabSpec(s[1]);
		spec2.setIndicator(view2);
		spec2.setContent(collection);
		tabHost.addTab(spec2);
		
		//显示指定的标签
		tabHost.setCurrentTab(Constant.host_myshouchang);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stores 3 in the shared Constant.HostID before finishing.
			Constant.HostID=3;
			finish();	
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
