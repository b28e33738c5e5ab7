/*
 * Logs a member in with phone and password in two stages, then opens the main screen. login()
 * posts "login" with the channel id on a worker thread; handler case 1 passes the response to
 * denglu. denglu saves the profile fields into the "userInfo" preferences, then logs into the chat
 * server with the credentials the backend returned. The chat callbacks only post codes 2 or 3, so
 * the screen change or the error toast always happens in the handler.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText login_phone, login_password;
	private Button login_button;
	private TextView login_register, login_forget;
	private ProgressDialog pd;
	private Context ctx = this;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog, so it is already gone while the chat login of
			// stage two runs.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (msg.what) {
			case 1:
				try {
					denglu(msg.getData().getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 登录聊天服务器成功
				Intent intent = new Intent(ctx, MainActivity.class);
				// Removes any activities stacked above an existing MainActivity; finish then drops
				// the login screen itself.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 3:
				Toast.makeText(ctx, "登录聊天服务器失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		login_button = (Button) findViewById(R.id.login_button);
		login_register = (TextView) findViewById(R.id.login_register);
		login_forget = (TextView) findViewById(R.id.login_forget);
		login_button.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			login();
			break;
		case R.id.login_register:
			startActivity(new Intent(ctx, YanZhengActivity.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(ctx, Retrievepassword.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		final String username = login_phone.getText().toString().trim();
		final String password = login_password.getText().toString().trim();
		// Both inputs are trimmed, so whitespace-only input counts as empty.
		if ("".equals(username) || "".equals(password)) {
			Toast.makeText(ctx, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = new ProgressDialog(ctx);
		pd.setMessage("正在登录...");
		// Back can dismiss the dialog, but the request still completes and the handler still runs.
		pd.setCancelable(true);
		pd.show();
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", username));
				list.add(new BasicNameValuePair("password", password));
				// Set by DemoApplication.onCreate before any screen runs.
				list.add(new BasicNameValuePair("channelId", Constant.channel_id));
				String result = HttpUlit.post("login", list);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/** 保存用户信息，再登录聊天服务器 */
	private void denglu(String result) throws JSONException {
		JSONArray data = new JSONObject(result).getJSONArray("data");
		// An empty data array is the backend's answer for a wrong phone or password, or an account
		// not yet approved.
		if (data.length() == 0) {
			Toast.makeText(ctx, "手机号或密码错误，或帐号还没有通过审核", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject obj = data.getJSONObject(0);
		// The server's username and password are used from here on, not the typed ones; hxid is
		// set to the same username.
		String username = obj.getString("username");
		String password = obj.getString("password");
		LocalUserInfo info = LocalUserInfo.getInstance(ctx);
		info.setUserInfo("username", username);
		info.setUserInfo("hxid", username);
		// getString throws JSONException on a missing key, which stops the saving part way.
		info.setUserInfo("nick", obj.getString("Trueusername"));
		info.setUserInfo("tel", obj.getString("phone"));
		info.setUserInfo("sex", obj.getString("sex"));
		info.setUserInfo("state", obj.getString("state"));
		info.setUserInfo("publicity", obj.getString("publicity"));
		info.setUserInfo("Companyname", obj.getString("Companyname"));
		info.setUserInfo("Companyaddress", obj.getString("Companyaddress"));
		info.setUserInfo("userexplain", obj.getString("userexplain"));
		// Stored in plain preferences; logout removes it with the other LOGIN_KEYS.
		info.setUserInfo("password", password);
		info.setUserInfo("longitude", obj.getString("longitude"));
		info.setUserInfo("latitude", obj.getString("latitude"));
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Same file LocalUserInfo uses, so this is also getUserInfo("name"), and logout clears it.
		sp.edit().putString("name", username).commit();
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(int code, String message) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onProgress(int progress, String status) {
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
