package com.cn.alritor.me;

import android.content.Intent;

import com.cn.alritor.alritor.LoginActivity;

/**
 * 上传头像 right after registration: the same screen as Updata_userphoto, for the new member
 * (extra "username"), then the login screen.
 */
public class ShangChuanTouXiangActivity extends Updata_userphoto {

	@Override
	protected String photoName() {
		return getIntent().getStringExtra("username");
	}

	@Override
	protected void done() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
