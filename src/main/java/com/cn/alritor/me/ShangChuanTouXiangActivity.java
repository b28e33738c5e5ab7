/*
 * Reuses the whole upload flow of Updata_userphoto, changing only the name the photo is stored
 * under and where the screen goes afterwards.
 */
package com.cn.alritor.me;

import android.content.Intent;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.alritor.LoginActivity;

/**
 * 上传头像 right after registration: the same screen as Updata_userphoto, for the new member
 * (extra "username").
 */
public class ShangChuanTouXiangActivity extends Updata_userphoto {

	@Override
	protected String photoName() {
		// The name comes from the caller's "username" extra and is used both for the upload and
		// for the cache addresses cleared after it.
		return getIntent().getStringExtra("username");
	}

	/** A self-registration ends on the login screen; an admin who registered a member goes back to the 我 tab under it. */
	@Override
	protected void done() {
		if ("".equals(DemoApplication.getInstance().getUserName())) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
