/*
 * Shows one user's account details fetched from the server and lets the operator delete that
 * account after confirming. onCreate reads a UserInfo and a position string from the launching
 * Intent. selectcollectname then posts the username on a background thread and hands the raw JSON
 * to handler, whose case 1 calls selectdata to fill the TextViews and close the progress dialog.
 * The delete button opens a dialog whose confirm button runs del on another thread. Its result
 * returns through the same handler, which on success sets a result extra and finishes. Both worker
 * threads read the field user, which selectdata replaces with parsed records.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckalluserActivityActivity extends Activity implements View.OnClickListener {
	private ImageView check_back;
	private Button del;
	private SharedPreferences sp;
	/**
	 * Position string from the "arg2" extra. It must parse as an integer because the
	 * delete-success branch subtracts 4 from it.
	 */
	private String postion;

	private TextView ID_Text, username_Text, password_Text, phone_Text, company_Text, companyname_Text, sex_Text,
			userstart_Text, userregistertime_Text, useraudittime_Text, userlogintime_Text, operationdate_Text,
			wodeziliao_top;
	/**
	 * Starts as the Intent's "data" extra and supplies the username for the query and delete
	 * requests. selectdata overwrites it with each parsed record.
	 */
	private UserInfo user;
	/**
	 * Created in selectcollectname and closed by handler case -1 or at the end of selectdata.
	 */
	private ProgressDialog pd;
	private List<UserInfo> list_data;

	private void init() {
		wodeziliao_top = (TextView) findViewById(R.id.wodeziliao_top);
		wodeziliao_top.getPaint().setFakeBoldText(false); // 不加粗
		sp = this.getSharedPreferences("userInfo", Context.MODE_APPEND);
		check_back = (ImageView) findViewById(R.id.check_back);

		ID_Text = (TextView) findViewById(R.id.ID_Text);
		username_Text = (TextView) findViewById(R.id.username_Text);
		password_Text = (TextView) findViewById(R.id.password_Text);
		phone_Text = (TextView) findViewById(R.id.phone_Text);
		company_Text = (TextView) findViewById(R.id.company_Text);
		companyname_Text = (TextView) findViewById(R.id.companyname_Text);
		sex_Text = (TextView) findViewById(R.id.sex_Text);
		userstart_Text = (TextView) findViewById(R.id.userstart_Text);
		userregistertime_Text = (TextView) findViewById(R.id.userregistertime_Text);
		useraudittime_Text = (TextView) findViewById(R.id.useraudittime_Text);
		userlogintime_Text = (TextView) findViewById(R.id.userlogintime_Text);
		operationdate_Text = (TextView) findViewById(R.id.operationdate_Text);
		del = (Button) findViewById(R.id.del);

		check_back.setOnClickListener(this);
		del.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_select_alluser);

		Intent in = getIntent();
		// The cast expects the caller to put a UserInfo under "data". If it is absent, user is
		// null and the worker threads fail on getUsername.
		user = (UserInfo) in.getSerializableExtra("data");
		postion = in.getStringExtra("arg2");

		// init must have run before the query reply is handled, since selectdata writes to the
		// TextViews init looks up. The reply can only be handled after onCreate returns, because
		// handler runs on the main thread.
		init();
		selectcollectname();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main Looper
	 * and every case below runs on the UI thread, where touching views and showing Toasts is
	 * allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Query returned a non-empty array. A JSONException raised while filling the views is
			// only printed.
			case 1:
				Bundle bun = msg.getData();
				String data = bun.getString("data");
				try {
					selectdata(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				pd.cancel();
				Toast.makeText(CheckalluserActivityActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			case -5:
				Toast.makeText(CheckalluserActivityActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			// Delete succeeded. Example: postion "7" gives arg 3, returned as the string "3" under
			// "data" with RESULT_CANCELED for the caller's onActivityResult.
			case 5:
				Toast.makeText(CheckalluserActivityActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
				Intent in=new Intent();
				int arg = Integer.parseInt(postion)-4;
				in.putExtra("data",arg+"");
				setResult(RESULT_CANCELED, in);
				finish();
				break;
			}
		};
	};

	// 删除
	private void del() {
		// The network call runs off the main thread, and the outcome comes back only through
		// handler messages.
		new Thread() {
			public void run() {
				String username=user.getUsername();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username",username));
				String result = HttpUlit.post("delete_userinfo_username",list);
				Bundle bun = new Bundle();
				bun.putString("result", result);
				Message msg = new Message();
				msg.setData(bun);
				// Success is assumed first and changed to -5 when the server's "data" count is
				// zero or less, or the reply is not valid JSON. The "result" bundle entry is not
				// read by handler cases -5 or 5.
				msg.what = 5;
				try {
					if (Integer.parseInt(new JSONObject(result).getString("data")) <= 0) {
						msg.what = -5;
					}
				} catch (JSONException e) {
					msg.what = -5;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	//查询
	private void selectcollectname() {
		pd = new ProgressDialog(this);
		pd.setTitle("加载提示");
		pd.setMessage("表闹，加载可是件正事...");
		pd.setCancelable(true); // 可以取消
		// Cancelable, so the user can dismiss it before the reply arrives.
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
				String name = user.getUsername();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", name));
				String result = HttpUlit.post("select_userinfo_username",list);
				
				Message msg = new Message();
				Bundle bun = new Bundle();
				bun.putString("data", result);
				msg.setData(bun);
				try {
					JSONObject jsonobj = new JSONObject(result);
					String data = jsonobj.getString("data");
					// Case 1 is chosen only for a non-empty "data" array. An empty array or any
					// parse error maps to -1, so selectdata receives at least one element.
					if (new JSONArray(data).length() > 0) {
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 解析数据填充
	private void selectdata(String string) throws JSONException {
		JSONObject josn = new JSONObject(string);
		JSONArray json_array = josn.getJSONArray("data");
		// Rebuilt on every call. Each non-null array element becomes a new UserInfo appended in
		// order.
		list_data = new ArrayList<UserInfo>();
		for (int i = 0; i < json_array.length(); i++) {
			JSONObject obj = json_array.getJSONObject(i);
			if (obj != null) {
				user = new UserInfo();
				String username = obj.getString("username");
				String sex = obj.getString("sex");
				String phone = obj.getString("phone");
				String password = obj.getString("password");
				String Trueusername = obj.getString("Trueusername");
				String Companyname = obj.getString("Companyname");
				String registerdate = obj.getString("registerdate");
				String checkdate = obj.getString("checkdate");
				String loginleftdate = obj.getString("loginleftdate");
				String Companyaddress = obj.getString("Companyaddress");
				String operationdate = obj.getString("operationdate");
				String state = obj.getString("state");

				user.setOperationdate(operationdate);
				user.setUsername(username);
				user.setSex(sex);
				user.setPasswod(password);
				user.setPhone(phone);
				user.setTrueusername(Trueusername);
				user.setCompanyaddress(Companyname);
				user.setRegisterdate(registerdate);
				user.setCheckdate(checkdate);
				user.setCompanyname(Companyaddress);
				user.setLoginleftdate(loginleftdate);
				user.setState(state);
				list_data.add(user);
			}
		}
		ID_Text.setText(list_data.get(0).getUsername());
		username_Text.setText(user.getTrueusername());
		// The real password is never displayed; a fixed mask replaces it.
		password_Text.setText("******");
		phone_Text.setText(user.getPhone());
		company_Text.setText(user.getCompanyname());
		companyname_Text.setText(user.getCompanyaddress());
		operationdate_Text.setText(user.getOperationdate());
		sex_Text.setText(user.getSex());
		// State "0" maps to the ordinary-user label and "1" to the administrator label. Any other
		// value leaves userstart_Text unchanged.
		if (user.getState().equals("0")) {
			userstart_Text.setText("普通用户");
		} else if (user.getState().equals("1")) {
			userstart_Text.setText("管理员");
		}

		userregistertime_Text.setText(user.getRegisterdate());
		useraudittime_Text.setText(list_data.get(0).getCheckdate());
		userlogintime_Text.setText(list_data.get(0).getLoginleftdate());
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_back:
			finish();
			break;
		case R.id.del:
			// Not cancelable, so the dialog closes only through one of its two buttons, and only
			// the positive button starts del.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定删除");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					del();
					dialog.cancel();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		}
	}

	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity and is consumed. Repeated events from a
		// held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired between onResume and onPause.
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
