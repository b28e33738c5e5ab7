/*
 * Menu that routes to group creation, the public group list or friend search. Only group creation
 * reports back: its result decides whether this menu closes as well.
 */
package com.cn.alritor.alritor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * "+" 菜单: 创建群聊, 公开群, 添加好友
 */
public class AddFriendsOneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends_one);
		RelativeLayout re_creat_group = (RelativeLayout) findViewById(R.id.re_creat_group);
		RelativeLayout re_public_group = (RelativeLayout) findViewById(R.id.re_public_group);
		RelativeLayout re_add_friend = (RelativeLayout) findViewById(R.id.re_add_friend);

		re_creat_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; onActivityResult checks only the result code.
				startActivityForResult(new Intent(AddFriendsOneActivity.this, NewGroupActivity.class), 0);
			}
		});
		re_public_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddFriendsOneActivity.this, PublicGroupList.class));
			}
		});
		re_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddFriendsOneActivity.this, AddFriendsTwoActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including back from the new-group screen, keeps this menu open.
		super.onActivityResult(requestCode, resultCode, data);
		// 群已创建, 群聊页面已打开
		if (resultCode == RESULT_OK) {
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
