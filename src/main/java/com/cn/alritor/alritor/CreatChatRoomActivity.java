/*
 * Lets the user pick group members from the chat contacts and returns their ids. Each contact
 * becomes a PickBean whose nick and avatar are both the contact name. Tapping a row toggles that
 * id in two parallel lists. The search box filters the adapter, and OK returns the chosen ids as
 * "newmembers".
 */
package com.cn.alritor.alritor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.adapter.PickListAllAdapter;
import com.cn.alritor.domain.EmUser;
import com.cn.alritor.domain.PickBean;
import com.easemob.chat.EMGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择群成员: 从联系人中点选, 确定后以 "newmembers" 返回
 */
public class CreatChatRoomActivity extends BaseActivity {
	private PickListAllAdapter adapter;
	private TextView tv_checked;
	/**
	 * members and nicks are kept index-aligned; every add or remove touches both at the same
	 * index.
	 */
	private final List<String> members = new ArrayList<String>();
	private final List<String> nicks = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_chat_room);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		EditText et_search = (EditText) findViewById(R.id.et_search);
		ListView listView = (ListView) findViewById(R.id.list);
		tv_checked = (TextView) findViewById(R.id.tv_checked);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_title.setText(getIntent().getStringExtra("groupName"));

		// 联系人的头像图片以 hxid 命名, avatar 即成员的 hxid
		List<PickBean> listall = new ArrayList<PickBean>();
		List<EmUser> contactList = new ArrayList<EmUser>();
		for (Map.Entry<String, EmUser> e : DemoApplication.getInstance().getContactList().entrySet()) {
			PickBean bean = new PickBean();
			bean.setNick(e.getKey());
			bean.setAvatar(e.getKey());
			listall.add(bean);
			contactList.add(e.getValue());
		}
		// The contact list comes from a HashMap, so rows are in no fixed order.
		adapter = new PickListAllAdapter(this, listall, contactList, new ArrayList<EMGroup>());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PickBean bean = (PickBean) adapter.getItem(position);
				// Toggle example: tap A, then B, gives [A, B]. Tapping A again finds index 0 and
				// removes it from both lists, giving [B]. The label then reads "已选择1人：[B]", using
				// List.toString.
				int i = members.indexOf(bean.getAvatar());
				if (i < 0) {
					members.add(bean.getAvatar());
					nicks.add(bean.getNick());
				} else {
					members.remove(i);
					nicks.remove(i);
				}
				tv_checked.setText("已选择" + members.size() + "人：" + nicks);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty array is returned when nothing is picked. Ids are in tap order.
				setResult(RESULT_OK, new Intent().putExtra("newmembers", members.toArray(new String[0])));
				finish();
			}
		});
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
