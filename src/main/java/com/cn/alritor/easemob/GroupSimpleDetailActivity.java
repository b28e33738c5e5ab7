/*
 * Shows a group the user has not joined and lets them join it. onCreate shows the name from the
 * intent, then a background thread fetches the group from the server and posts what 0 or 1 to the
 * handler. The handler fills the views and enables the join button only after a successful fetch.
 * Joining runs on another thread and posts 2 on success, which opens the group chat and closes
 * this screen, or 3 with the error text.
 */
package com.cn.alritor.easemob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.alritor.ChatActivity;
import com.cn.alritor.alritor.NewGroupActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

/**
 * 未加入的群: 群名, 成员, 简介, 加入按钮
 */
public class GroupSimpleDetailActivity extends BaseActivity {
	private TextView tv_name, tv_members, tv_introduction;
	private Button btn_add_to_group;
	/**
	 * Both come from the intent extras "groupid" and "groupname"; the name is shown only until the
	 * server copy replaces it.
	 */
	private String groupid, groupname;
	/**
	 * Set by the fetch thread and read by the handler; it is non-null only after a what 0 message.
	 */
	private EMGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_simple_details);
		tv_name = (TextView) findViewById(R.id.name);
		tv_members = (TextView) findViewById(R.id.tv_members);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		btn_add_to_group = (Button) findViewById(R.id.btn_add_to_group);
		groupid = getIntent().getStringExtra("groupid");
		groupname = getIntent().getStringExtra("groupname");
		tv_name.setText(groupname);
		// Case 2 reads group.getGroupName(), so joining must wait for the fetch; if the fetch
		// fails (what 1) the button stays disabled.
		btn_add_to_group.setEnabled(false);

		new Thread(new Runnable() {
			public void run() {
				// The message starts as what 0 and becomes 1 on failure, so exactly one message is
				// sent either way.
				Message msg = handler.obtainMessage(0);
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupid);
				} catch (EaseMobException e) {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();

		btn_add_to_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot start a second join; only a
				// failure (what 3) turns it back on.
				btn_add_to_group.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage(2);
						try {
							EMGroupManager.getInstance().joinGroup(groupid);
						} catch (EaseMobException e) {
							msg.what = 3;
							// The exception text travels to the handler, which appends it to the
							// failure toast.
							msg.obj = e.getMessage();
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_name.setText(group.getGroupName());
				// Example: a group with 3 members shows "3人: " followed by whatever
				// group.getMembers() becomes as a string.
				tv_members.setText(group.getAffiliationsCount() + "人: " + group.getMembers());
				tv_introduction.setText(group.getDescription());
				btn_add_to_group.setEnabled(true);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "获取群组信息失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "已加入群聊", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GroupSimpleDetailActivity.this, ChatActivity.class);
				// The chat screen gets chatType, groupId and groupName; the name is taken from the
				// server copy, not the intent.
				intent.putExtra("chatType", NewGroupActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", groupid);
				intent.putExtra("groupName", group.getGroupName());
				startActivity(intent);
				// Closing here means back from the chat does not return to a join button for a
				// group already joined.
				finish();
				break;
			case 3:
				btn_add_to_group.setEnabled(true);
				Toast.makeText(getApplicationContext(), "加入群聊失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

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
