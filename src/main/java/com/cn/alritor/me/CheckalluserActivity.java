/*
 * Lists every user record returned by the select_userinfo request, with a total count above the
 * list. selectalluser shows a progress dialog and posts on a background thread. The reply travels
 * in a Message to handler, which on what 1 calls selectdata to rebuild list_data and the adapter,
 * scroll to position and close the dialog. Tapping a row opens a detail screen for a result. When
 * that screen returns an Intent, the list is reloaded and position is taken from the returned
 * extra, so the new list scrolls there.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.adapter.UserInfo_myapter;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckalluserActivity extends Activity implements View.OnClickListener {
	private TextView chakansuoyouyonghu_top;
	private ImageView img_back;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private ProgressDialog pd;
	private Context ctx = CheckalluserActivity.this;
	private ListView listview_data;
	private List<UserInfo> list_data;
	private UserInfo user_data;
	private UserInfo_myapter userinfo_myapter;
	/**
	 * Row the list scrolls to after each load: 0 on the first load, then the index returned by the
	 * detail screen.
	 */
	private int position = 0;
	private TextView show_zong;
	private SharedPreferences sp;

	/**
	 * Created during field setup on the main thread, so it handles messages there and selectdata
	 * may touch views; what 1 carries the raw response under "result", and what -1 only shows a
	 * failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取Bundle对象
				Bundle bun = msg.getData();
				// 获取Bundle对象中的数据
				String result = bun.getString("result");
				selectdata(result);
				break;
			case -1:
				Toast.makeText(CheckalluserActivity.this.getApplication(), "数据查询失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	private void init() {
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		chakansuoyouyonghu_top = (TextView) findViewById(R.id.chakansuoyouyonghu_top);
		chakansuoyouyonghu_top.getPaint().setFakeBoldText(false);// 字体不加粗
		img_back = (ImageView) findViewById(R.id.alluser_back);
		show_zong = (TextView) findViewById(R.id.show_zongshu);
		listview_data = (ListView) findViewById(R.id.alluser_listview);
		listview_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped UserInfo goes into an extra, so it must be Serializable or
				// Parcelable; its index is sent as a decimal string with request code 0.
				Intent in = new Intent(CheckalluserActivity.this, CheckalluserActivityActivity.class);
				in.putExtra("data", list_data.get(arg2));
				in.putExtra("arg2", arg2 + "");
				startActivityForResult(in, 0);
			}
		});
		img_back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pressing back without a result gives a null Intent, so nothing is reloaded; the returned
		// "data" extra must be a decimal string, otherwise parseInt throws.
		if (!"".equals(data) && data != null) {
			// selectalluser only starts the thread, so position is assigned below before the reply
			// reaches selectdata, which then scrolls to it.
			selectalluser();
			// 获取点击位置
			position = Integer.parseInt(data.getStringExtra("data"));// 先查询,再获取位置
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checkalluser);
		init();
		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked only once at creation; without a connection nothing is requested
		// and the list stays empty.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			selectalluser();
		} else
			Toast.makeText(ctx, "数据加载失败", Toast.LENGTH_SHORT).show();

	}

	private void selectalluser() {

		pd = new ProgressDialog(ctx);
		pd.setTitle("加载提示");
		pd.setMessage("表闹，加载可是件正事...");
		// The user can dismiss the dialog, but the request thread keeps running either way.
		pd.setCancelable(true);
		pd.show();
		new Thread() {
			public void run() {
				String urls = "select_userinfo";

				// Posts to the endpoint named select_userinfo with null parameters and keeps the
				// raw response string.
				String result = HttpUlit.post(urls, null);
				Log.e("====jsonarr==length----", result);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message msg = new Message();
				msg.setData(bundle);// mes利用Bundle传递数据
				try {
					// The reply counts as success only if it parses as a JSON object with a "data"
					// key; org.json throws for a missing key, which goes to the catch and yields
					// -1.
					String data = (new JSONObject(result)).getString("data");
					if (data != null) {
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} catch (JSONException e1) {
					msg.what = -1;
					e1.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Called on the main thread through handler; it builds a fresh list each time, and rows parsed
	 * before a JSONException are kept because the exception is only logged and display continues.
	 */
	private void selectdata(String data) {
		try {
			JSONObject json = new JSONObject(data);
			list_data = new ArrayList<UserInfo>();
			JSONArray json_array = json.getJSONArray("data");
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				Log.e("====jsonarr----", obj.toString());
				if (obj != null) {
					user_data = new UserInfo();
					// Each row needs all five keys, including the exact-case "Trueusername"; if
					// one is missing, the exception ends parsing of the remaining rows.
					String phone = obj.getString("phone");
					String sex = obj.getString("sex");
					String username = obj.getString("username");
					String truename = obj.getString("Trueusername");
					String registerdate = obj.getString("registerdate");
					user_data.setRegisterdate(registerdate);
					user_data.setTrueusername(truename);
					user_data.setPhone(phone);
					user_data.setSex(sex);
					user_data.setUsername(username);
					list_data.add(user_data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		show_zong.setText("会员用户总数为：" + list_data.size());
		// A new adapter is attached on every load instead of the old one being refilled.
		userinfo_myapter = new UserInfo_myapter(ctx, list_data);
		listview_data.setAdapter(userinfo_myapter);
		listview_data.requestFocus();
		// Restores the row the user last opened, so a reload after the detail screen returns to
		// it.
		listview_data.setSelection(position);// 跳转到指定位置
		userinfo_myapter.notifyDataSetInvalidated();
		// Closes the dialog opened by selectalluser once the list is shown.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alluser_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Umeng analytics; each onResume call is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
