/*
 * Shows one group's message history and sends text to it; the layout for group owners appears only
 * for the owner. On start a worker thread fetches the group from the server. The handler shows the
 * owner layout on message 0, rebuilds the list from the SDK's stored group messages on message 1,
 * and shows a failure toast on message 2. Every successful send triggers message 1 again, so the
 * list is always rebuilt in full and never appended.
 */
package com.cn.alritor.alritor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊页面: 群的消息, 输入框和发送按钮; 群主可修改群规和群公告
 */
public class ChatActivity extends BaseActivity {
	private ListView list;
	private EditText et_sendmessage;
	private LinearLayout owner_layout;
	private String groupId;
	/**
	 * Assigned on the fetch thread; stays null if the fetch fails or has not finished.
	 */
	private EMGroup group;
	/**
	 * Backs the adapter; it is cleared and refilled on every refresh.
	 */
	private final List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		TextView name = (TextView) findViewById(R.id.name);
		list = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		Button btn_send = (Button) findViewById(R.id.btn_send);
		owner_layout = (LinearLayout) findViewById(R.id.owner_layout);
		TextView tv_rule = (TextView) findViewById(R.id.tv_rule);
		TextView tv_summary = (TextView) findViewById(R.id.tv_summary);
		groupId = getIntent().getStringExtra("groupId");
		name.setText(getIntent().getStringExtra("groupName"));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		list.setAdapter(adapter);

		new Thread(new Runnable() {
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// Sent only after group is assigned, because case 0 dereferences it.
					handler.sendEmptyMessage(0);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Sent even when the fetch fails, so the stored messages still appear.
				handler.sendEmptyMessage(1);
			}
		}).start();

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = et_sendmessage.getText().toString();
				// Whitespace-only input is ignored, but the untrimmed text is what gets sent.
				if (text.trim().length() == 0) {
					return;
				}
				// The box is emptied at once, before the send result is known.
				et_sendmessage.setText("");
				new Thread(new Runnable() {
					public void run() {
						try {
							EMChatManager.getInstance().sendGroupMessage(groupId, text);
							handler.sendEmptyMessage(1);
						} catch (EaseMobException e) {
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
			}
		});

		// 群规即建群时的群简介; 群公告由 GroupUpdata 填写
		tv_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatActivity.this, GroupUpdata.class).putExtra("groupId", groupId)
						.putExtra("rule", group.getDescription()));
			}
		});
		tv_summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatActivity.this, GroupUpdata.class).putExtra("groupId", groupId));
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
					owner_layout.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				messages.clear();
				for (EMMessage m : EMChatManager.getInstance().getGroupMessages(groupId)) {
					// Each row reads "sender：text" in the SDK's stored order.
					messages.add(m.getFrom() + "：" + m.getText());
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the newest message, the last row.
				list.setSelection(messages.size() - 1);
			} else {
				// Reached for any EaseMobException thrown by sendGroupMessage.
				Toast.makeText(getApplicationContext(), "发送失败，你不是该群成员", Toast.LENGTH_SHORT).show();
			}
		}
	};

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
