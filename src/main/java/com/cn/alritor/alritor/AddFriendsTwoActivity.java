/*
 * Finds a member by phone number and sends a friend request. Search posts "Select_userifo_phone"
 * on a worker thread, and the handler's message 0 fills friendusername and friendphone from the
 * first match and shows the user row. Add checks the fields set by that search, sends the chat-SDK
 * invitation, then reports the pair to the backend with "tianjiahaoyou". Messages 1 and 2 report
 * success or the SDK error. The handler is created on the main thread, so all view changes happen
 * there.
 */
package com.cn.alritor.alritor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.activity.FXAlertDialog;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友: 按手机号查找会员, 加为好友
 */
public class AddFriendsTwoActivity extends BaseActivity {
	private EditText et_search;
	private LinearLayout ll_user;
	private TextView tv_name;
	/**
	 * Set only by a successful search; the add button reads them.
	 */
	private String friendusername, friendphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends_two);
		et_search = (EditText) findViewById(R.id.et_search);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		tv_name = (TextView) findViewById(R.id.tv_name);
		Button btn_add = (Button) findViewById(R.id.btn_add);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = et_search.getText().toString().trim();
				// The previous result is hidden before each search, so a failed lookup leaves no
				// user row showing.
				ll_user.setVisibility(View.GONE);
				if (phone.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("phone", phone));
						// The raw response string travels in msg.obj to case 0.
						Message msg = handler.obtainMessage(0, HttpUlit.post("Select_userifo_phone", list));
						handler.sendMessage(msg);
					}
				}).start();
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hxid equals the logged-in username, so this compares the member with the search
				// result.
				if (LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("hxid").equals(friendusername)) {
					startActivity(new Intent(AddFriendsTwoActivity.this, FXAlertDialog.class).putExtra("msg", "不能添加自己"));
					return;
				}
				// getContactList asks the chat SDK each time, so friends added since the screen
				// opened are counted.
				if (DemoApplication.getInstance().getContactList().containsKey(friendusername)) {
					startActivity(new Intent(AddFriendsTwoActivity.this, FXAlertDialog.class).putExtra("msg", "此用户已是你的好友"));
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						LocalUserInfo info = LocalUserInfo.getInstance(getApplicationContext());
						try {
							// The reason is the sender's nick, the marker 66split88 as it stands,
							// and fixed text.
							EMContactManager.getInstance().addContact(friendusername,
									info.getUserInfo("nick") + "66split88请求加你为好友");
						} catch (EaseMobException e) {
							// An SDK failure stops here, so the backend is told nothing.
							handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
							return;
						}
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("username", info.getUserInfo("username")));
						list.add(new BasicNameValuePair("userphone", info.getUserInfo("tel")));
						list.add(new BasicNameValuePair("friendusername", friendusername));
						list.add(new BasicNameValuePair("friendphone", friendphone));
						// The backend response is not read, so the success toast depends only on
						// addContact.
						HttpUlit.post("tianjiahaoyou", list);
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Expects {"data":[...]}. Malformed or missing JSON lands in the catch and
					// shows the network toast.
					JSONArray data = new JSONObject((String) msg.obj).getJSONArray("data");
					if (data.length() == 0) {
						Toast.makeText(getApplicationContext(), "该用户不存在", Toast.LENGTH_SHORT).show();
						return;
					}
					// With several matches only the first row is used.
					JSONObject user = data.getJSONObject(0);
					friendusername = user.getString("username");
					friendphone = user.getString("phone");
					tv_name.setText(friendusername);
					ll_user.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "添加好友成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "请求添加好友失败:" + msg.obj, Toast.LENGTH_SHORT).show();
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
