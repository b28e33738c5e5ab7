/*
 * Lets a user edit profile data that arrives as Intent extras and submit it to the server.
 * onCreate copies the extras into fields, fills the form, and attaches listeners that keep sex and
 * mydata in step with the radio groups and cap the explanation at num characters. The submit
 * button runs updata_decide, which checks the real name and sex and then calls but_updata2 to post
 * the form asynchronously. The JSON reply becomes a Message with what 1 or 0, and handler shows a
 * toast; on success it opens ShangChuanTouXiangActivity. Both the back button and the back key
 * return to LoginActivity.
 */
package com.cn.alritor.me;

import com.cn.alritor.Constant;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.alritor.LoginActivity;
import com.cn.alritor.utils.HttpUlit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料修改
 *
 */
@SuppressLint("HandlerLeak")
public class Update_remaydataActivity extends Activity implements OnClickListener {
	/**
	 * Hidden in onCreate right after lookup, although it is still registered as a click listener.
	 */
	private ImageView remydata_back;
	private EditText remydata_username_Text, remydata_ID_Text, remydata_company_Text, remydata_companyname_Text,
			remydata_shuoming_text_mydata_genggai;
	private RadioButton remydata_yes, remydata_no, remydata_male, remydata_female;
	private RadioGroup remydata_RadioGroup, remydata_RadioGroup_publicty;
	private TextView remydata_but_updata, remydata_register_zishutongji_genggai;

	private String username;
	private String password;
	private String trueusername;
	private String phone;
	private String companyname;
	private String companyaddress;
	/**
	 * Starts as the "sex" extra and is replaced by the label of whichever sex button the user
	 * checks. updata_decide refuses to submit while it equals "未填写".
	 */
	private String sex = null;
	/**
	 * Publicity flag sent as "publicity": "1" means public and "0" means not. It starts as the raw
	 * "publicity" extra and changes only when the publicity radio group fires.
	 */
	private String mydata = null;
	private String state;
	private String REGISTERSTATE;
	private String REGISTERDATE;
	private String id;
	private String userexplain;
	private String publicity;
	/**
	 * Maximum explanation length. It drives both the remaining-characters counter and the
	 * truncation check in afterTextChanged.
	 */
	private int num = 30;
	private int sumn = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remydata);

		remydata_back = (ImageView) findViewById(R.id.remydata_back);
		remydata_back.setVisibility(View.GONE);

		remydata_username_Text = (EditText) findViewById(R.id.remydata_username_Text);
		remydata_ID_Text = (EditText) findViewById(R.id.remydata_ID_Text);
		remydata_company_Text = (EditText) findViewById(R.id.remydata_company_Text);
		remydata_companyname_Text = (EditText) findViewById(R.id.remydata_companyname_Text);
		remydata_RadioGroup = (RadioGroup) findViewById(R.id.remydata_RadioGroup);
		remydata_male = (RadioButton) findViewById(R.id.remydata_male);
		remydata_female = (RadioButton) findViewById(R.id.remydata_female);
		remydata_RadioGroup_publicty = (RadioGroup) findViewById(R.id.remydata_RadioGroup_publicty);
		remydata_shuoming_text_mydata_genggai = (EditText) findViewById(
				R.id.remydata_shuoming_text_mydata_genggai);

		remydata_yes = (RadioButton) findViewById(R.id.remydata_yes);
		remydata_no = (RadioButton) findViewById(R.id.remydata_no);

		remydata_register_zishutongji_genggai = (TextView) findViewById(
				R.id.remydata_register_zishutongji_genggai);
		remydata_but_updata = (TextView) findViewById(R.id.remydata_but_updata);

		remydata_back.setOnClickListener(this);
		remydata_but_updata.setOnClickListener(this);

		Intent in = getIntent();
		username = in.getStringExtra("username");
		password = in.getStringExtra("password");
		trueusername = in.getStringExtra("trueusername");
		phone = in.getStringExtra("phone");
		companyname = in.getStringExtra("companyname");
		companyaddress = in.getStringExtra("companyaddress");
		sex = in.getStringExtra("sex");

		// 判断性别
		if ("未填写".equals(sex)) {
			remydata_male.setChecked(false);
			remydata_female.setChecked(false);
		}

		state = in.getStringExtra("state");
		REGISTERSTATE = in.getStringExtra("REGISTERSTATE");

		userexplain = in.getStringExtra("userexplain");
		mydata = in.getStringExtra("publicity");

		// 判断是否公开
		if ("1".equals(mydata)) {
			remydata_yes.setChecked(true);
		} else {
			remydata_no.setChecked(true);
		}

		// 获取用户性别的值
		remydata_RadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stores the button's visible label rather than its id, so the server receives
				// whatever text the layout shows.
				if (checkedId == remydata_female.getId()) {
					sex = remydata_female.getText().toString();
				} else if (checkedId == remydata_male.getId()) {
					sex = remydata_male.getText().toString();
				}

			}
		});

		// 获取用户是否公开的值
		remydata_RadioGroup_publicty.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == remydata_yes.getId()) {
					mydata = "1";
				} else if (checkedId == remydata_no.getId()) {
					mydata = "0";
				}

			}
		});
		id = in.getStringExtra("id");
		REGISTERDATE = in.getStringExtra("REGISTERDATE");
		remydata_username_Text.setText(username);
		// The placeholder "未填写" is shown as a hint instead of text, so the field stays empty until
		// the user types.
		if ("未填写".equals(trueusername)) {
			remydata_ID_Text.setHint("请填写真实姓名（必填项）");
		} else {
			remydata_ID_Text.setText(trueusername);
		}
		if ("未填写".equals(companyname)) {
			remydata_company_Text.setHint("请填写公司名称");
		} else {
			remydata_company_Text.setText(companyname);
		}
		if ("未填写".equals(companyaddress)) {
			remydata_companyname_Text.setHint("请填写公司地址");
		} else {
			remydata_companyname_Text.setText(companyaddress);
		}
		// The placeholder becomes a single space, which counts as one character. The counter then
		// shows 30 - 1 = 29, that is "29/30".
		if (userexplain.equals("未填写")) {
			remydata_shuoming_text_mydata_genggai.setText(" ");
		} else {
			remydata_shuoming_text_mydata_genggai.setText(userexplain);
		}

		remydata_shuoming_text_mydata_genggai.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {

			}
		});
		// onTextChanged saves the current text in temp so that afterTextChanged can compare its
		// length with num.
		remydata_shuoming_text_mydata_genggai.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 12 characters show "18/30". Typing a 31st character briefly shows
				// "-1/30"; the truncation below then re-runs this watcher at 30 characters, which
				// shows "0/30".
				int number = num - s.length();
				remydata_register_zishutongji_genggai.setText((number) + "/30");

				selectionStart = remydata_shuoming_text_mydata_genggai.getSelectionStart();
				selectionEnd = remydata_shuoming_text_mydata_genggai.getSelectionEnd();
				if (temp.length() > num) {
					// 超出上限时删除刚输入的字符
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					Toast.makeText(Update_remaydataActivity.this, "字数已达到上限，无法输入", Toast.LENGTH_SHORT).show();
					remydata_shuoming_text_mydata_genggai.setText(s);
					remydata_shuoming_text_mydata_genggai.setSelection(tempSelection);
				}
			}
		});

	}

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. what 0 shows a failure toast; what 1 shows success, passes username to
	 * ShangChuanTouXiangActivity and finishes this screen. Other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:
				Toast.makeText(Update_remaydataActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(Update_remaydataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				Intent in = new Intent(Update_remaydataActivity.this, ShangChuanTouXiangActivity.class);
				in.putExtra("username", username);
				startActivity(in);
				finish();
				break;
			}

		};
	};

	/**
	 * 修改用户资料
	 */
	private void but_updata() {
		// Builds the same parameters as but_updata2 and posts them with HttpUlit.post on a new
		// thread, then hands the parsed result to handler.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("name", username));
				list.add(new BasicNameValuePair("truename", remydata_ID_Text.getText().toString()));
				list.add(new BasicNameValuePair("password", password));
				// The "phone" parameter carries username, not the "phone" extra read in onCreate.
				list.add(new BasicNameValuePair("phone", username));

				String company = "";

				// remydata_companyname_Text, filled from the companyaddress extra, is sent as
				// "company". An empty field is sent as "未填写", the same placeholder onCreate turns
				// back into a hint.
				if ("".equals(remydata_companyname_Text.getText().toString())) {
					company = "未填写";
				} else {
					company = remydata_companyname_Text.getText().toString();
				}

				list.add(new BasicNameValuePair("company", company));

				String companyname = "";
				if ("".equals(remydata_company_Text.getText().toString())) {
					companyname = "未填写";
				} else {
					companyname = remydata_company_Text.getText().toString();
				}

				list.add(new BasicNameValuePair("companyname", companyname));

				list.add(new BasicNameValuePair("sex", sex));
				list.add(new BasicNameValuePair("publicity", mydata));
				list.add(new BasicNameValuePair("shuoming", remydata_shuoming_text_mydata_genggai.getText().toString()));

				String result = HttpUlit.post("update_mydata", list);
				// A new Message has what 0, so if JSON parsing throws, handler still shows the
				// failure toast.
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					String data = object.getString("data");
					// The reply's "data" must be an integer string. Any value above 0 counts as
					// success; 0 or a negative value counts as failure.
					int d = Integer.parseInt(data);
					if (d > 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Asynchronous form of the update. It maps the company fields the same way as but_updata and
	 * sends the form to Constant.server plus "/alritor_app/update_mydata".
	 */
	private void but_updata2() {

		String company = "";

		if ("".equals(remydata_companyname_Text.getText().toString())) {
			company = "未填写";
		} else {
			company = remydata_companyname_Text.getText().toString();
		}

		String companyname = "";
		if ("".equals(remydata_company_Text.getText().toString())) {
			companyname = "未填写";
		} else {
			companyname = remydata_company_Text.getText().toString();
		}
		RequestParams params = new RequestParams();
		params.add("name", username);
		params.add("truename", remydata_ID_Text.getText().toString());
		params.add("password", password);
		params.add("phone", username);
		params.add("company", company);
		params.add("companyname", companyname);
		params.add("sex", sex);
		params.add("publicity", mydata);
		params.add("shuoming", remydata_shuoming_text_mydata_genggai.getText().toString());
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(Constant.server + "/alritor_app/update_mydata", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// The body is decoded with the platform default charset before JSON parsing.
				String result = new String(responseBody);
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					String data = object.getString("data");
					int d = Integer.parseInt(data);
					if (d > 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);

			}

			// Only logs the status and error. No Message is sent, so the user gets no toast and
			// stays on the form.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.e("-09-09-", "" + statusCode + "--" + error.getMessage());
			}
		});
	}

	/**
	 * Blocks submission when the real name is empty or sex is still the placeholder. Otherwise it
	 * limits the name to 4 characters, so a 5-character name is rejected and a 4-character name
	 * passes.
	 */
	public void updata_decide() {
		if ("".equals(remydata_ID_Text.getText().toString()) || remydata_ID_Text.getText().toString() == null
				|| "未填写".equals(sex)) {
			Toast.makeText(this, "真实姓名和性别不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (remydata_ID_Text.getText().length() > 4) {
				Toast.makeText(getApplicationContext(), "真实姓名的长度最大为4", Toast.LENGTH_SHORT).show();
				return;
			} else {
				Log.e("-000--->>>", "123312312");
				// Only the asynchronous client path is used on submit.
				but_updata2();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remydata_back:
			Intent in = new Intent(Update_remaydataActivity.this, LoginActivity.class);
			startActivity(in);
			finish();
			break;
		case R.id.remydata_but_updata:
			updata_decide();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens LoginActivity and finishes this screen, then still returns the result of super so
		// the default key handling runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(Update_remaydataActivity.this, LoginActivity.class);
			startActivity(in);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired between onResume and onPause so that time on this
		// screen is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
