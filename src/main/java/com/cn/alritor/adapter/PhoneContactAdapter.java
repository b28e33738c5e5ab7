/*
 * Binds phone contacts into rows that show the name, the phone number, an optional alphabetical
 * section header and one action button. The button's image and click action depend on the
 * contact's state string. State "0" and any value not listed post an SMS invitation through
 * AsyncHttpClient and toast the server's answer. State "1" starts a friend request through
 * addContact, and states "2" and "4" only show a status image. addContact checks the request
 * locally, then sends it to the chat server and to the app server on a worker thread, and reports
 * back on the activity's UI thread.
 */
package com.cn.alritor.adapter;

import com.cn.alritor.Constant;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.activity.FXAlertDialog;
import com.cn.alritor.easemob.Contact;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.StringUtils;
import com.easemob.chat.EMContactManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContactAdapter extends ArrayAdapter<Contact> {
	/**
	 * View holder stored in each inflated row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class bean {
		TextView name;
		TextView message;
		/**
		 * Declared as a TextView but holds the Button found at R.id.user_state2; the assignment
		 * works because Button extends TextView.
		 */
		TextView but;
		LinearLayout sortKeyLayout;
		TextView sortKey;
	}

	List<Contact> contacts;
	private SectionIndexer mIndexer;
	private Context context;
	private final int resource;
	/**
	 * Used for the progress dialog and for runOnUiThread from addContact's worker thread; context
	 * is used for toasts and for starting FXAlertDialog.
	 */
	private Activity activity;
	/**
	 * contact and phone hold only the row most recently bound by getView; the click listeners
	 * capture their own final copies of the phone and nick instead of reading these fields.
	 */
	private Contact contact;
	private String phone;
	private String statr;
	private String trueusername;
	private String Verificationcode;

	public PhoneContactAdapter(Context context, int textViewResourceId,
			List<Contact> contacts, Activity activity) {
		super(context, textViewResourceId, contacts);
		this.resource = textViewResourceId;
		this.contacts = contacts;
		this.context = context;
		this.activity=activity;
	}

	private String getPhones(List<Contact> contactList) {
		String phones = "";
		for (int i = 0; i < contacts.size() - 1; i++) {
			phones = phones.concat(contacts.get(i).getPhone().toString().concat(","));
		}
		return phones.concat(contacts.get(contacts.size() - 1).getPhone()
				.toString());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		bean holder = new bean();

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView
					.findViewById(R.id.message);
			Button but = (Button) convertView.findViewById(R.id.user_state2);

			LinearLayout sortKeyLayout = (LinearLayout) convertView
					.findViewById(R.id.sort_key_layout);
			TextView sortKey = (TextView) convertView
					.findViewById(R.id.sort_key);
			holder.but = but;
			holder.message = message;
			holder.name = name;
			holder.sortKey = sortKey;
			holder.sortKeyLayout = sortKeyLayout;
			convertView.setTag(holder);

		} else {
			holder = (bean) convertView.getTag();
		}

		contact = contacts.get(position);
		// Compared by string equality below, so any value other than 0, 1, 2 or 4 reaches the last
		// branch and gets the invitation button.
		final String state = contact.getStatr();
		holder.name.setText(contact.getName());
		holder.message.setText(contact.getPhone());
		phone = contact.getPhone();
		contact.getName();
		Log.e("按钮=======", state);
		// A recycled row keeps its button's listener; rows in states 2 and 4 set none.
		holder.but.setOnClickListener(null);

		if ("0".equals(state)) {// 0是邀请  SMS
			final String telphone = contacts.get(position).getPhone();
			// The nick is read when the row is bound and captured, so the invitation sends the
			// nick stored at bind time, not at click time.
			final String trueusername = LocalUserInfo.getInstance(context).getUserInfo("nick");
			Log.e("手机号为000", telphone);
			holder.but.setBackgroundResource(R.drawable.yaoqing);
			holder.but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A new client is made for each click; the post is asynchronous and its
					// handler callbacks come back on the main thread, which lets them show toasts
					// directly.
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();

					params.add("phone", telphone);
					params.add("name", trueusername);
					Log.e("----a--", telphone + "-----" + trueusername);

					client.post(
							Constant.server + "/alritor_app/sendmessage_note", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(arg2));
										// getInt throws when data or note is missing or not
										// numeric; the catch below only prints the trace, so the
										// user sees no toast.
										int data = jsonObject.getInt("data");
										int note = jsonObject.getInt("note");
										Log.e("data+note1111", data + "    "
												+ "----" + "     " + note);
										// 通过data返回值，判断是否短信发送成功， “1”成功，
										// 0次数上线
										if (data == 1 && note == 1) {
											Toast.makeText(getContext(),
													"您的邀请已发送成功", Toast.LENGTH_SHORT).show();
										} else if (data == 0
												&& (note == 1 || note == 0)) {
											if (note == 0) {// 次数达到上线
												Toast.makeText(getContext(),
														"您发送次数已达最大今天限制",
														Toast.LENGTH_SHORT).show();
											} else if (note == 1) {// 发送失败
												Toast.makeText(getContext(),
														"您的短信发送失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									// Network errors and HTTP error statuses end here with the
									// same failure toast that data 0 with note 1 gives.
									Toast.makeText(getContext(), "您的短信发送失败", Toast.LENGTH_SHORT).show();
								}

							});
				}
			});

		} else if ("1".equals(state)) {// 1是添加

			final String telphone = contacts.get(position).getPhone();

			holder.but.setBackgroundResource(R.drawable.tianjia);
			holder.but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The phone number is passed as both friendphone and friendusername, so the
					// request goes to the chat account named by that number.
					addContact(telphone, telphone,"请求添加您为好友！");

				}
			});

		} else if ("2".equals(state)) {// 2是已添加
			
			holder.but.setBackgroundResource(R.drawable.yitianjia);

		} else if ("4".equals(state)) {// 4是待验证

			holder.but.setBackgroundResource(R.drawable.daiyanzheng);

		} else {
			final String telphone = contacts.get(position).getPhone();
			final String trueusername = LocalUserInfo.getInstance(context).getUserInfo("nick");
			Log.e("手机号为ese", telphone);
			holder.but.setBackgroundResource(R.drawable.yaoqing);
			holder.but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();

					params.add("phone", telphone);
					params.add("name", trueusername);
					Log.e("----b--", telphone + "-----" + trueusername);

					client.post(
							Constant.server + "/alritor_app//sendmessage_note", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(arg2));
										int data = jsonObject.getInt("data");
										int note = jsonObject.getInt("note");
										Log.e("data+note2222", data + "    "
												+ "----" + "     " + note);
										// 通过data返回值，判断是否短信发送成功， “1”成功，
										// 0次数上线
										if (data == 1 && note == 1) {
											Toast.makeText(getContext(),
													"您的邀请已发送成功", Toast.LENGTH_SHORT).show();
										} else if (data == 0
												&& (note == 1 || note == 0)) {
											if (note == 0) {// 次数达到上线
												Toast.makeText(getContext(),
														"您发送次数已达最大今天限制",
														Toast.LENGTH_SHORT).show();
											} else if (note == 1) {// 发送失败
												Toast.makeText(getContext(),
														"您的短信发送失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(getContext(), "您的短信发送失败", Toast.LENGTH_SHORT).show();
								}

							});
				}
			});

		}

		// A header shows only on the first row of its section: if the indexer puts positions 5 to
		// 9 in section "B", position 5 shows "B" and rows 6 to 9 hide the header.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			holder.sortKey.setText(contact.getSortKey());
			holder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sortKeyLayout.setVisibility(View.GONE);			
		}

		return convertView;
	}

	/**
	 * Must be called before the list draws rows, because getView calls mIndexer for every row.
	 */
	public void setIndexer(SectionIndexer mIndexer) {
		this.mIndexer = mIndexer;
	}
	/**
	 * 加好友
	 */
	
	@SuppressLint("ShowToast") private void addContact(final String friendphone, final String friendusername,
			final String myreason) {
		 // The local chat id is compared with the target; since getView passes a phone number as
		 // friendusername, this stops a request to the user's own number.
		 String username = LocalUserInfo.getInstance(context).getUserInfo("hxid");
		if (username.equals(friendusername)) {
			context.startActivity(new Intent(context, FXAlertDialog.class)
					.putExtra("msg", "不能添加自己"));

			return;
		}
			// The application's contact list is looked up by friendusername; a hit means the user
			// is already a friend and no request is sent.
			if (DemoApplication.getInstance().getContactList()
					.containsKey(friendusername)) {
				context.startActivity(new Intent(context, FXAlertDialog.class)
						.putExtra("msg", "此用户已是你的好友"));
				return;
			}

			// Shown before the worker starts and dismissed in both the success and the failure
			// runnable, so it stays up for the whole request.
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("正在发送请求...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// EMContactManager.addContact and HttpUlit.post block, so they run on a plain thread.
			// An exception from either, or from parsing the reply, lands in the catch and shows
			// the failure toast with its message.
			new Thread(new Runnable() {
				public void run() {

					try {
						String name = LocalUserInfo.getInstance(context).getUserInfo("nick");
						LocalUserInfo.getInstance(context).getUserInfo("avatar");
						System.currentTimeMillis();
						String myreason_temp = myreason;
						// A null or empty reason is replaced by a default request text before
						// sending.
						if (myreason == null || myreason.equals("")) {
							myreason_temp = "请求加你为好友";
						}
						// The reason the other user receives is the local nick, then a fixed
						// marker, then the reason text: nick A with the default text gives A, the
						// marker and that text run together.
						String reason = name + "66split88" + myreason_temp;

						EMContactManager.getInstance().addContact(
								friendusername, reason);// 需异步处理, 加对方为好友

						// Records the request on the app server only after the chat request
						// returned; if addContact throws, this post is never made.
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("username", LocalUserInfo
								.getInstance(context).getUserInfo("username")));
						list.add(new BasicNameValuePair("userphone", LocalUserInfo
								.getInstance(context).getUserInfo("tel")));
						list.add(new BasicNameValuePair("friendusername",
								friendusername));
						list.add(new BasicNameValuePair("friendphone",
								friendusername));

						String result = HttpUlit.post("tianjiahaoyou", list);

						// bendi is read only to be logged; a reply that JSON.parseObject cannot
						// parse throws and is reported as a failed request.
						String bendi = JSON.parseObject(result)
								.getString("bendi");
						Log.e("/*-/*-/*-", list.toString() + "----" + bendi);
						
						// The dialog and the toast must be touched on the UI thread, so the
						// success path is posted back through the activity.
						activity
								.runOnUiThread(new Runnable() {
									@SuppressLint("ShowToast")
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(context,
												"发送请求成功,等待对方验证", Toast.LENGTH_SHORT)
												.show();
									}
								});
					} catch (final Exception e) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(context,
										"请求添加好友失败:" + e.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});

					}
				}
			}).start();
		
		}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String result = (String) msg.getData().get("data");
			try {
				if (StringUtils.isNotEmpty(result)) {
					JSONObject d = new JSONObject(result).getJSONArray("data")
							.getJSONObject(0);
					trueusername = d.getString("Trueusername");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

}
