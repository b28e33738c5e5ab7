/*
 * Runs the password-recovery screen. Tapping the fetch button checks that the phone field holds 11
 * characters, then looks the number up on the server on a background thread. If the returned
 * record matches, it generates a six-digit code and sends it by SMS on a second thread. Both
 * threads report back to the handler with a message code, and the handler shows toasts. When a
 * send succeeds, the handler records the phone number and starts a 60-second cooldown on the fetch
 * button. The next button opens Updatapassword only when the typed code equals the generated one
 * and the phone field is unchanged since the send.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.HttpUlitduanxin;
import com.cn.alritor.utils.Supporters;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Retrievepassword extends Activity implements View.OnClickListener{

	private Button but_next,huoqu;
	private ImageView retrieve_password_back;
	private EditText et_phone,et_yanzhengma;
	private ProgressDialog pd;
	private Supporters supporter;
	/**
	 * Stays null until yanzheng runs, so before any send the comparison in onClick always fails.
	 */
	private String Verificationcode;
	/**
	 * Holds the number the code was sent to. It starts empty, so no phone can pass the next-button
	 * check before a successful send.
	 */
	private String phonecun="";
	private CountDownTimer timer;

	/**
	 * Built on the UI thread, so it is bound to the main looper. Messages sent from the worker
	 * threads are therefore handled on the UI thread. Codes: 0 not found, 1 lookup data, 3 sent, 4
	 * send failed.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message cancels the dialog, including messages from the SMS thread when no
			// dialog is showing.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}

			switch (msg.what) {
			case 0:
				Toast.makeText(Retrievepassword.this, "手机号不存在", Toast.LENGTH_SHORT)
						.show();
				break;

			

			case 1:
				Bundle bun = msg.getData();
				try {
					// The raw lookup response arrives in the bundle under "data" and is parsed a
					// second time here.
					select_supporters_id(bun.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 3:
				Toast.makeText(Retrievepassword.this, "验证码获取成功，正在发送请稍等...", Toast.LENGTH_SHORT)
						.show();
				 // The number is captured on send success rather than at tap time. This ties the
				 // code to the number it actually went to.
				 phonecun =et_phone.getText().toString();
				timer.start();

				break;

			case 4:
				Toast.makeText(Retrievepassword.this, "验证码获取失败，请联系客服人员", Toast.LENGTH_SHORT)
				.show();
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
		setContentView(R.layout.retrieve_password);

		but_next = (Button) findViewById(R.id.but_next);
		retrieve_password_back = (ImageView) findViewById(R.id.retrieve_password_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzhengma = (EditText) findViewById(R.id.et_zhanzhengma);
		huoqu = (Button) findViewById(R.id.huoqu);

		huoqu.setOnClickListener(this);
		but_next.setOnClickListener(this);
		retrieve_password_back.setOnClickListener(this);

		// Counts down 60 s in 1 s ticks. While it runs, the button is unclickable and shows the
		// seconds left; onFinish restores it.
		timer=new CountDownTimer(60000,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				huoqu.setClickable(false);
				huoqu.setText("("+millisUntilFinished/1000+"秒)重新获取");
			}
			
			@Override
			public void onFinish() {
				huoqu.setClickable(true);
				huoqu.setText("获取验证码");
			}
		};
		

	}

	/**
	 * 根据手机号查询用户信息
	 */
	private void select_userinfo_username() {
		// The dialog is shown before validation, so the invalid-input branch must cancel it
		// itself.
		pd = new ProgressDialog(this);
		pd.setTitle("提示");
		pd.setMessage("请稍等...");
		pd.setCancelable(true);
		pd.show();

		// Only emptiness and a length of exactly 11 are checked; the characters are not checked to
		// be digits.
		if(("").equals(et_phone.getText().toString())||et_phone.getText().toString().length()!=11){
			Toast.makeText(this, "手机号为空或者不为11位", Toast.LENGTH_SHORT).show();
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		} else {
			new Thread() {

				public void run() {

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("phone", et_phone.getText()
							.toString()));
					String result = HttpUlit.post(
							"Select_userifo_phone", list);
					// A new Message has what 0. If parsing below throws, the handler treats the
					// result as "phone not found".
					Message msg = new Message();
					Bundle bunle = new Bundle();
					bunle.putString("data", result);
					msg.setData(bunle);
					try {
						// Only the first element of "data" decides the code. An empty array makes
						// this throw, which leaves what at 0.
						JSONObject obj = new JSONObject(result).getJSONArray(
								"data").getJSONObject(0);
						if (obj != null && !"".equals(obj)) {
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
	}
	/**
	 * Replaces supporter on every element, so only the last record's phone is compared below.
	 */
	private void select_supporters_id(String data) throws JSONException{
			JSONArray json_array = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				if (obj != null) {
					supporter=new Supporters();
					String phone = obj.getString("phone");
					supporter.setPhone(phone);
					
				}
			}
			if(et_phone.getText().toString().equals(supporter.getPhone().toString())){
				yanzheng();
			}else{
				Toast.makeText(this, "您的手机号不存在", Toast.LENGTH_SHORT).show();
			}

	}
	/**
	 * 随机生成验证码，并且发送验证码
	 */
	private void yanzheng() {
		// The same 11-character rule is checked again before sending.
		if(("").equals(et_phone.getText().toString())||et_phone.getText().toString().length()!=11){
			Toast.makeText(this, "手机号不能为空或者不是11位", Toast.LENGTH_SHORT).show();
		}else{
			// Six separate draws of 0–9 are joined as text. The leading +"" turns the first digit
			// into a String, so the later digits append instead of summing. For example, draws
			// 0,4,8,2,1,3 give "048213" and keep the leading zero.
			Verificationcode =new SecureRandom().nextInt(10)+""
								+new SecureRandom().nextInt(10)
								+new SecureRandom().nextInt(10)
								+new SecureRandom().nextInt(10)
								+new SecureRandom().nextInt(10)
								+new SecureRandom().nextInt(10);
								
			new Thread(){
				public void run() {
					String neirong="【示例平台】短信验证码为："+Verificationcode+".请勿将验证码提供给他人";
					List<NameValuePair> list=new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("name", Constant.dxwwangxc));
					list.add(new BasicNameValuePair("pwd", Constant.yanzhengpwd));
					list.add(new BasicNameValuePair("content", neirong));
					list.add(new BasicNameValuePair("mobile",et_phone.getText().toString()));
					list.add(new BasicNameValuePair("type", "pt"));
					String result = HttpUlitduanxin.post(list);
					// Only the first character of the reply decides the outcome: "0" gives code 3,
					// and anything else, including an empty reply, gives 4.
					String itme= result.length() > 0 ? result.substring(0, 1) : "";
					Message msg=new Message();
					if("0".equals(itme)){
						
						msg.what=3;	
						
					}else{
						msg.what=4;
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retrieve_password_back:
			finish();
			break;
		case R.id.huoqu:
			select_userinfo_username();
			break;
		case R.id.but_next:

			if(et_yanzhengma.getText().toString()!=null){
				if(et_yanzhengma.getText().toString().equals(Verificationcode)){
					// The phone field must still equal the number captured when the code was sent;
					// otherwise the wrong-code toast is shown.
					if(phonecun.equals(et_phone.getText().toString())){
						Intent in=new Intent(this,Updatapassword.class);
						// The verified phone is passed on under the key "username".
						in.putExtra("username", et_phone.getText().toString());
						startActivity(in);
					}else{
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
