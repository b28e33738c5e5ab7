/*
 * Shows one invite or request message per row: sender, reason and a status label built from the
 * message's status and group name.
 */
package com.cn.alritor.alritor.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.domain.InviteMessage;

import java.util.List;

/**
 * 申请与通知列表: 每条消息一行 (来自谁, 理由, 状态)
 */
public class NewFriendsAdapter extends ArrayAdapter<InviteMessage> {
	/** 按 InviteMesageStatus 的顺序 */
	private static final String[] STATUS = {"邀请你加入群", "拒绝了你的申请", "同意了你的申请", "申请加入群", "已同意", "已拒绝"};

	public NewFriendsAdapter(Context context, List<InviteMessage> msgs) {
		super(context, 0, msgs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so root layout params from the XML are not applied.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_invite_msg, null);
		}
		InviteMessage msg = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView reason = (TextView) convertView.findViewById(R.id.message);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		name.setText(msg.getFrom());
		reason.setText(msg.getReason());
		// Example: status ordinal 0 with group "Fans" shows "邀请你加入群 Fans"; with no group, only the
		// label.
		String group = msg.getGroupName() == null ? "" : " " + msg.getGroupName();
		// A null status leaves the label blank.
		status.setText(msg.getStatus() == null ? "" : STATUS[msg.getStatus().ordinal()] + group);
		return convertView;
	}
}
