/*
 * Lists the phone's contacts and marks each one as outsider, member or friend. onCreate reads
 * name, number and sort_key from the contacts provider into the shared contacts list, all with
 * statr "0", and builds an AlphabetIndexer on the same cursor. A background thread then asks the
 * server about each phone number in turn and updates statr. After that a single message lets the
 * handler build the adapter on the UI thread, so the list appears only once every lookup has
 * finished.
 */
package com.cn.alritor.easemob;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AlphabetIndexer;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.adapter.PhoneContactAdapter;
import com.cn.alritor.utils.HttpUlit;
import com.easemob.chat.EMContactManager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录: 非会员可短信邀请, 会员可加为好友
 */
public class NewAddbooksfriendActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Filled on the UI thread in onCreate, then changed in place by the lookup thread, then read
	 * by the adapter; the handler message is sent only after the thread is done, which keeps these
	 * steps apart.
	 */
	private final List<Contact> contacts = new ArrayList<Contact>();
	private AlphabetIndexer indexer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbooks_friend);
		listView = (ListView) findViewById(R.id.contacts_list_view);

		// sort_key: 姓名的排序键 (中文为拼音), 按首字母分组
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key" }, null, null, "sort_key");
		// With no cursor the list stays empty and indexer stays null; the lookup thread then has
		// nothing to do and the adapter gets an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				// Example: "+86 123-4567-8901" loses its non-digits to become "8612345678901" (13
				// digits); the next line keeps the last 11, "12345678901".
				String phone = cursor.getString(1).replaceAll("\\D", "");
				contact.setName(cursor.getString(0));
				contact.setPhone(phone.length() > 11 ? phone.substring(phone.length() - 11) : phone);
				String key = cursor.getString(2).substring(0, 1).toUpperCase();
				// Any first character outside A–Z, such as a digit, is grouped under "#".
				contact.setSortKey(key.matches("[A-Z]") ? key : "#");
				contact.setStatr("0");
				contacts.add(contact);
			}
			// The indexer reads sort_key from this cursor, so the cursor stays in use after the
			// loop; its alphabet starts with "#", like the keys set above.
			indexer = new AlphabetIndexer(cursor, 2, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		new Thread(new Runnable() {
			public void run() {
				// Friend names are read once before the loop, so each contact costs only one
				// server call.
				List<String> friends = EMContactManager.getInstance().getContactUserNames();
				Message msg = handler.obtainMessage(0);
				for (Contact contact : contacts) {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("phone", contact.getPhone()));
					try {
						// A failed request returns "" from HttpUlit.post, which new JSONObject
						// rejects with JSONException; that sets what 1 and moves on to the next
						// contact, leaving its statr "0".
						JSONArray data = new JSONObject(HttpUlit.post("Select_userifo_phone", list)).getJSONArray("data");
						// An empty data array means the number has no member account, so statr
						// stays "0"; otherwise the first match's username decides between "2"
						// (already a friend) and "1".
						if (data.length() > 0) {
							contact.setStatr(friends.contains(data.getJSONObject(0).getString("username")) ? "2" : "1");
						}
					} catch (JSONException e) {
						msg.what = 1;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The warning shows if any lookup failed, but the list is still shown with whatever
			// statuses were found.
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			// The adapter is built only here, after all lookups, so it never sees a half-updated
			// list.
			PhoneContactAdapter adapter = new PhoneContactAdapter(NewAddbooksfriendActivity.this,
					R.layout.row_addbooks_contact, contacts, NewAddbooksfriendActivity.this);
			adapter.setIndexer(indexer);
			listView.setAdapter(adapter);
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
