/*
 * Bottom-tab host that switches between the tickets fragment and the "me" fragment; the message
 * tab opens a separate screen instead. Constant.HostID holds the chosen tab across activities, and
 * onResume re-applies it through showTab. currentTab avoids rebuilding the tab that is already
 * shown. Each fragment is created on first use, then only hidden or shown.
 */
package com.cn.alritor.alritor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：下面的标签栏切换“票源”（Constant.HostID = 0）和“我”（Constant.HostID = 3）。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tab_piaoyuan, tab_message, tab_me;
	/** 当前显示的标签，-1 表示还没有显示 */
	private int currentTab = -1;
	/**
	 * Created lazily in showTab; null until that tab is first shown.
	 */
	private Fragment fragmentFind, fragmentProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tab_piaoyuan = (TextView) findViewById(R.id.main_tab_piaoyuan);
		tab_message = (TextView) findViewById(R.id.main_tab_message);
		tab_me = (TextView) findViewById(R.id.main_tab_me);
		tab_piaoyuan.setOnClickListener(this);
		tab_message.setOnClickListener(this);
		tab_me.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_piaoyuan:
			// Any id other than 3 is treated as the tickets tab.
			Constant.HostID = 0;
			showTab(0);
			break;
		case R.id.main_tab_me:
			// Every entry of the 我 tab needs a member: with nobody logged in it opens the login screen.
			if ("".equals(DemoApplication.getInstance().getUserName())) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			Constant.HostID = 3;
			showTab(3);
			break;
		case R.id.main_tab_message:
			// Opens another activity; the shown tab and HostID stay unchanged.
			startActivity(new Intent(this, NewFriendsActivity.class));
			break;
		default:
			break;
		}
	}

	/** The two tabs are kept once made and only hidden, so their answers still find them attached. */
	private void showTab(int hostId) {
		// Starts at -1, so the first onResume always builds a tab.
		if (hostId == currentTab) {
			return;
		}
		currentTab = hostId;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment hidden = hostId == 3 ? fragmentFind : fragmentProfile;
		if (hidden != null) {
			transaction.hide(hidden);
		}
		// Example: the first onResume with HostID 0 hides nothing and adds FragmentFind. Tapping
		// "me" hides Find and adds Profile; tapping tickets again hides Profile and shows the
		// existing Find.
		if (hostId == 3 && fragmentProfile == null) {
			fragmentProfile = new FragmentProfile();
			transaction.add(R.id.main_container, fragmentProfile);
		} else if (hostId != 3 && fragmentFind == null) {
			fragmentFind = new FragmentFind();
			transaction.add(R.id.main_container, fragmentFind);
		} else {
			transaction.show(hostId == 3 ? fragmentProfile : fragmentFind);
		}
		tab_piaoyuan.setSelected(hostId != 3);
		tab_me.setSelected(hostId == 3);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a logout the 我 tab is gone: the tickets show.
		if ("".equals(DemoApplication.getInstance().getUserName())) {
			Constant.HostID = 0;
		}
		showTab(Constant.HostID);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
