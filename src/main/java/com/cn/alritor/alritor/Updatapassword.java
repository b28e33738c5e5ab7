/*
 * Lets a user set a new password for the phone number passed in the username extra. Tapping done
 * runs update_password on the main thread, which checks the two entries. If they pass, it posts
 * the phone and password to uptate_phone_password on a background thread. The data field of the
 * reply decides whether handler gets message 1 (success toast, open LoginActivity, finish) or
 * message 0 (failure toast). Both paths close the progress dialog.
 */
package com.cn.alritor.alritor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.utils.HttpUlit;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新设置密码的界面
 * 
 */
public class Updatapassword extends Activity implements View.OnClickListener {

	private TextView et_firstpassword;
	private TextView et_secendpassword;
	private ImageView updata_retrieve_password_back;
	private Button done;
	/**
	 * Sent as the phone parameter; it comes from the username extra read in onCreate.
	 */
	private String phone;
	private ProgressDialog pd;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(Updatapassword.this, "修改失败", Toast.LENGTH_SHORT)
						.show();
				if (pd != null) {
					if (pd.isShowing()) {
						pd.cancel();
					}
				}
				break;
			case 1:
				Toast.makeText(Updatapassword.this, "密码修改成功，您可以登录了", Toast.LENGTH_SHORT).show();
				if (pd != null) {
					if (pd.isShowing()) {
						pd.cancel();
					}
				}
				// Finishing after opening login keeps the back button from returning to this
				// screen.
				Intent in = new Intent(Updatapassword.this, LoginActivity.class);
				startActivity(in);
				finish();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updata_retrieve_password);
		updata_retrieve_password_back = (ImageView) findViewById(R.id.updata_retrieve_password_back);

		et_firstpassword = (TextView) findViewById(R.id.et_firstpassword);
		et_secendpassword = (TextView) findViewById(R.id.et_secendpassword);
		done = (Button) findViewById(R.id.done);
		done.setOnClickListener(this);
		updata_retrieve_password_back.setOnClickListener(this);
		Intent intent = getIntent();
		phone = intent.getStringExtra("username");
	}

	/**
	 * 修改用户的密码 首先非空验证 第一次和第二次输入的密码要相同 再修改，修改成功后跳转到登录界面
	 */
	private void update_password() {
		// Shown before validation, so every rejecting branch below must cancel it.
		pd = new ProgressDialog(Updatapassword.this);
		pd.setTitle("加载提示");
		pd.setMessage("表闹，加载可是件正事...");
		pd.setCancelable(true);
		pd.show();
		// The empty-password toast appears only when both fields are empty; if just one is empty,
		// the entries differ and the mismatch branch handles it.
		if ("".equals(et_firstpassword.getText().toString())
				&& "".equals(et_secendpassword.getText().toString())) {
			Toast.makeText(Updatapassword.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
			if (pd != null) {
				if (pd.isShowing()) {
					pd.cancel();
				}
			}
		} else if (et_secendpassword.getText().toString()
				.equals(et_firstpassword.getText().toString())) {

			// Accepts 6 to 12 characters: a length of 5 is rejected and 12 passes.
			if (et_secendpassword.getText().length() > 5
					&& et_secendpassword.getText().length() < 13) {
				new Thread() {
					public void run() {
						List<NameValuePair> list = new ArrayList<NameValuePair>();// 修改密码
						list.add(new BasicNameValuePair("phone", phone));
						list.add(new BasicNameValuePair("password",
								et_secendpassword.getText().toString()));
						String data = HttpUlit.post("uptate_phone_password",
								list);
						Message msg = new Message();
						// If the reply is not JSON or lacks a data field, the exception is printed
						// and msg.what stays 0, so handler reports failure; a data value above 0
						// counts as success.
						try {
							int i = Integer.parseInt(new JSONObject(data)
									.getString("data"));
							if (i > 0) {
								msg.what = 1;
							} else {
								msg.what = 0;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}

				}.start();
			} else {
				Toast.makeText(Updatapassword.this, "请输入6~12位的密码",
						Toast.LENGTH_SHORT).show();
				if (pd != null) {
					if (pd.isShowing()) {
						pd.cancel();
					}
				}
			}

		} else {
			Toast.makeText(Updatapassword.this, "两次输入的密码不一致",
					Toast.LENGTH_SHORT).show();
			if (pd != null) {
				if (pd.isShowing()) {
					pd.cancel();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.updata_retrieve_password_back:
			finish();
			break;
		case R.id.done:
			update_password();
			break;

		default:
			break;
		}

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
