/*
 * Builds a ready-to-show dialog titled 提示 with the given message. The 确定 button has a null
 * listener, so tapping it only closes the dialog.
 */
package com.cn.alritor.easemob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框: 一条消息和确定按钮
 */
public class EaseAlertDialog extends AlertDialog {

	public EaseAlertDialog(Context context, String msg) {
		super(context);
		setTitle("提示");
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
	}
}
