/*
 * Runs a phone-number registration screen with two flows. Tapping the get-code button asks the
 * server whether the number is taken, then texts a six-digit code and starts a 60-second
 * countdown. Tapping submit checks the typed code and the passwords before posting the new user.
 * Network calls run on plain threads and report back only through the handler, which turns each
 * outcome code into a toast or the next step on the main thread. The fields Verificationcode and
 * phonecun link the two flows, and a successful registration opens Update_remaydataActivity with
 * the account details as extras.
 */
package com.cn.alritor.alritor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.me.Update_remaydataActivity;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.HttpUlitduanxin;

import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class YanZhengActivity extends Activity implements OnClickListener {
	private ImageView register_back, kaishiyanzheng;
	private Button huoquyanzhengma;
	private EditText secondpassword, firstpassword;
	/**
	 * Built once in onCreate and restarted by the handler each time an SMS is sent successfully.
	 */
	private CountDownTimer timer;
	private TextView yanzhengmashurukuang;
	/**
	 * Created fresh by each submit in bijiao, so every rejection path and handler outcome cancels
	 * whichever dialog is current.
	 */
	private ProgressDialog pd;
	private TextView ZhuCeShouJihao;
	/**
	 * Placeholder sent for every profile field the user has not entered yet, both in the register
	 * request and in the follow-up intent.
	 */
	private String unfilled = "未填写";
	/**
	 * Stays null until the first code is generated, so a submit before that always fails the code
	 * comparison in bijiao.
	 */
	private String Verificationcode;
	/**
	 * Number the last code was successfully sent to; it starts empty, so submit is rejected until
	 * an SMS has gone out.
	 */
	private String phonecun = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yan_zheng);
		register_back = (ImageView) findViewById(R.id.register_back);
		huoquyanzhengma = (Button) findViewById(R.id.huoquyanzhengma);
		kaishiyanzheng = (ImageView) findViewById(R.id.kaishiyanzheng);

		yanzhengmashurukuang = (TextView) findViewById(R.id.yanzhengmashurukuang);
		ZhuCeShouJihao = (TextView) findViewById(R.id.ZhuCeShouJihao);

		firstpassword = (EditText) findViewById(R.id.firstpassword);
		secondpassword = (EditText) findViewById(R.id.secondpassword);
		// 监听
		register_back.setOnClickListener(this);
		huoquyanzhengma.setOnClickListener(this);
		kaishiyanzheng.setOnClickListener(this);
		// 实现对于验证码的获取
		timer = new CountDownTimer(60000, 1000) {
			// Ticks every 1000 ms over the 60000 ms window; with 45000 ms left the button reads
			// "(45秒)重新获取" and cannot be clicked.
			public void onTick(long millisUntilFinished) {
				huoquyanzhengma.setClickable(false);// 不可点击
				huoquyanzhengma.setText("(" + millisUntilFinished / 1000
						+ "秒)重新获取");
			}

			// Re-enables the button once the window ends, allowing a new code request.
			public void onFinish() {
				huoquyanzhengma.setClickable(true);// 可点击
				huoquyanzhengma.setText("获取验证码");
			}
		};
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs there and may touch
	 * views that the worker threads must not.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 得到msg数据进行操作
			switch (msg.what) {
			// Registration succeeded; tiaozhuanyeman closes the progress dialog and opens the
			// profile screen.
			case 1:
				Toast.makeText(YanZhengActivity.this, "注册成功跳转到修改个人资料页面",
						Toast.LENGTH_SHORT).show();
				// 跳转到修改个人资料页面
				tiaozhuanyeman();
				break;
			case 2:
				Toast.makeText(YanZhengActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				break;
			// phonecun is recorded only here, after the SMS gateway reported success, so bijiao
			// can later require the same number.
			case 3:
				Toast.makeText(YanZhengActivity.this, "验证码获取成功，正在发送请稍等...",
						Toast.LENGTH_SHORT).show();
				phonecun = ZhuCeShouJihao.getText().toString();
				timer.start();
				break;
			case 4:
				Toast.makeText(YanZhengActivity.this, "验证码获取失败，请联系客服人员",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(YanZhengActivity.this, "该手机号已经注册", Toast.LENGTH_SHORT)
						.show();
				break;
			// Number not yet registered; the code is generated and sent from the main thread
			// because yanzheng reads views and may show a toast.
			case -5:
				yanzheng();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * First step of the get-code flow: it queries the server for users with this phone and posts
	 * what 5 when the "data" array has entries, or -5 when it is empty.
	 */
	private void select_name(){
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("phone", ZhuCeShouJihao
						.getText().toString()));
				String result = HttpUlit.post("Select_userifo_phone", list);
				// 在run中得到一个Message,然后把数据存储在Message里面
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message msg = new Message();
				msg.setData(bundle);
				try {
					JSONObject jsonobject = new JSONObject(result);
					JSONArray json_array = jsonobject.getJSONArray("data");
					if(json_array.length()>0){
						msg.what = 5;
					}else{
						msg.what = -5;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 把消息发送到主线程
				handler.sendMessage(msg);
			}
		}.start();
	}
	// 实现验证码的发送
	private void yanzheng() {
		// 验证手机号的正确性
		if ("".equals(ZhuCeShouJihao.getText().toString())
				|| ZhuCeShouJihao.getText().toString().length() != 11) {
			Toast.makeText(this, "手机号不能为空或者不是11位", Toast.LENGTH_SHORT).show();
		} else {
			// 生成验证码
			SecureRandom random = new SecureRandom();
			// Six independent draws of 0 to 9 joined as text, so leading zeros survive, e.g.
			// 0,4,8,2,1,3 gives "048213".
			Verificationcode = random.nextInt(10) + ""
					+ random.nextInt(10) + random.nextInt(10) + ""
					+ random.nextInt(10) + random.nextInt(10) + ""
					+ random.nextInt(10);
			// 调用短信接口发送验证码
			new Thread() {

				@Override
				public void run() {
					String neirong = "【示例平台】短信验证码为：" + Verificationcode
							+ ".请勿将验证码提供给他人";
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("name", Constant.dxwwangxc));
					list.add(new BasicNameValuePair("pwd", Constant.yanzhengpwd));
					list.add(new BasicNameValuePair("content", neirong));
					list.add(new BasicNameValuePair("mobile", ZhuCeShouJihao
							.getText().toString()));
					list.add(new BasicNameValuePair("type", "pt"));
					String result = HttpUlitduanxin.post(list);
					// Only the first character of the gateway reply decides the outcome; a reply
					// starting with "0" counts as sent, and any other reply, even an empty one,
					// counts as failed.
					String itme = result.length() > 0 ? result.substring(0, 1) : "";
					Message msg = new Message();
					if ("0".equals(itme)) {
						msg.what = 3;
					} else {

						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Closes the dialog and hands the account details to the profile screen as intent extras.
	 */
	private void tiaozhuanyeman() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
		Intent Yanzheng = new Intent(YanZhengActivity.this,
				Update_remaydataActivity.class);
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
		Date curDate = new Date(System.currentTimeMillis());
		// The id and REGISTERDATE are computed anew here, so they come from a later clock reading
		// than the values posted in insert_info.
		String id = "userinfo" + formatter.format(curDate) + new Random().nextInt(9)
				+ new Random().nextInt(9) + new Random().nextInt(9);
		String REGISTERDATE = curDate.toString();
		Yanzheng.putExtra("username", ZhuCeShouJihao.getText().toString());
		Yanzheng.putExtra("password", secondpassword.getText().toString());
		Yanzheng.putExtra("trueusername", unfilled);
		Yanzheng.putExtra("phone", ZhuCeShouJihao.getText().toString());
		Yanzheng.putExtra("companyname", unfilled);
		Yanzheng.putExtra("companyaddress", unfilled);
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager is passed along as channelId, as in the register
		// request.
		String channelId = tm.getDeviceId();
		Yanzheng.putExtra("channelId", channelId);
		Yanzheng.putExtra("sex", unfilled);
		Yanzheng.putExtra("state", "0");
		Yanzheng.putExtra("publicity", "1");
		Yanzheng.putExtra("REGISTERSTATE", "1");
		Yanzheng.putExtra("userexplain", unfilled);
		Yanzheng.putExtra("id", id);
		Yanzheng.putExtra("REGISTERDATE", REGISTERDATE);
		startActivity(Yanzheng);
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}
	// 判断是否符合注册的要求，在符合的情况下进行注册
		private void bijiao() {
			// 加载的时候的提示框
			pd = new ProgressDialog(YanZhengActivity.this);
			// The dialog is shown before any check, so every rejection branch below must cancel
			// it; on success it stays up until the handler reports the outcome.
			pd.setTitle("提示");
			pd.setMessage("请稍等...");
			pd.setCancelable(true);
			pd.show();
			// Checks run in order: phone not empty, typed code equal to the generated one, phone
			// unchanged since the code was sent; only then does insert_info run.
			if (!"".equals(ZhuCeShouJihao.getText().toString())) {
				// 取出输入框中的验证码
				if (yanzhengmashurukuang.getText().toString()
						.equals(Verificationcode)) {
					// 手机号必须与获取验证码时的手机号一致
					if (phonecun.equals(ZhuCeShouJihao.getText().toString())) {
						// 进行注册操作
						insert_info();
					} else {
						// Reached when the code matches but the phone field no longer holds the
						// number the code was sent to.
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
						if (pd != null && pd.isShowing()) {
							pd.cancel();
						}
					}
				} else {
					Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT)
							.show();
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
				}
			} else {
				Toast.makeText(this, "填写手机号", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
			}
		}

		/**
		 * Validates the phone, the code field and the passwords, then posts "registeruser" on a
		 * worker thread and reports what 1 or 2 to the handler.
		 */
		private void insert_info() {
			if (!"".equals(ZhuCeShouJihao.getText().toString())) {
				if (!"".equals(yanzhengmashurukuang.getText().toString())) {
					// Password must be 6 to 12 characters, so "abc12" (5) and a 13-character entry
					// are both rejected.
					if (!"".equals(firstpassword.getText().toString())
							&& firstpassword.getText().toString().length() >= 6
							&& firstpassword.getText().toString().length() <= 12) {
						// 判断连个密码是否相同
						if (firstpassword.getText().toString()
								.equals(secondpassword.getText().toString())) {
							// 进行注册请求
							new Thread() {
								@Override
								public void run() {
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									list.add(new BasicNameValuePair("username",
											ZhuCeShouJihao.getText().toString()));
									list.add(new BasicNameValuePair("password",
											secondpassword.getText().toString()));
									list.add(new BasicNameValuePair(
											"trueusername", unfilled));
									list.add(new BasicNameValuePair("phone",
											ZhuCeShouJihao.getText().toString()));
									list.add(new BasicNameValuePair(
											"companyname", unfilled));
									list.add(new BasicNameValuePair(
											"companyaddress", unfilled));
									TelephonyManager tm = (TelephonyManager) getBaseContext()
											.getSystemService(
													Context.TELEPHONY_SERVICE);
									String channelId = tm.getDeviceId();
									list.add(new BasicNameValuePair(
											"channelId", channelId));
									list.add(new BasicNameValuePair("sex", "男"));
									list.add(new BasicNameValuePair("publicity",
											"1"));
									list.add(new BasicNameValuePair("state", "0"));
									list.add(new BasicNameValuePair(
											"REGISTERSTATE", "0"));
									list.add(new BasicNameValuePair(
											"userexplain", unfilled));
									SimpleDateFormat   formatter=new   SimpleDateFormat   ("MMddHHmmssSS");    
									Date   curDate=new   Date(System.currentTimeMillis());//获取当前时间    
									// Id is "userinfo", then the MMddHHmmssSS timestamp, then
									// three random digits from 0 to 8, since nextInt(9) never
									// returns 9.
									String id = "userinfo"+formatter.format(curDate)+new Random().nextInt(9)+new Random().nextInt(9)+new Random().nextInt(9);
									list.add(new BasicNameValuePair(
											"id", id));
									list.add(new BasicNameValuePair("REGISTERDATE", curDate.toString()));
									String data = HttpUlit.post(
											"registeruser", list);
									// 在run中得到一个Message,然后把数据存储在Message里面
									Message msg = new Message();
									Bundle bun = new Bundle();
									bun.putString("data", data);
									msg.setData(bun);
									try {
										JSONObject jsonobject = new JSONObject(
												data);
										String message = jsonobject
												.getString("data");
										// The server's "data" value is read as a count; any
										// positive number means success, and zero or a negative
										// value means failure.
										int i = Integer.parseInt(message);
										if (i > 0) {
											// 跳转到个人资料
											msg.what = 1;
										} else {
											msg.what = 2;
										}

									} catch (JSONException e) {
										msg.what = 2;
										e.printStackTrace();
									}
									// 把消息发送到主线程
									handler.sendMessage(msg);
								}
							}.start();

						} else {
							Toast.makeText(this, "两次输入的密码不一致",
									Toast.LENGTH_SHORT).show();
							if (pd != null && pd.isShowing()) {
								pd.cancel();
							}
						}
					} else {
						Toast.makeText(this, "密码的长度不在6~12位之间或者为空",
								Toast.LENGTH_SHORT).show();
						if (pd != null && pd.isShowing()) {
							pd.cancel();
						}
					}
				} else {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
				}
			} else {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
			}
		}
	@Override
	public void onClick(View arg0) {
		// Routes the three clickable views: back closes the screen, the get-code button starts
		// select_name, and the submit image runs bijiao.
		switch (arg0.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.huoquyanzhengma:
			select_name();
			break;
		case R.id.kaishiyanzheng:
			bijiao();
			break;
		default:
			break;
		}
	}
}
