/*
 * Lets the signed-in user edit their profile. onCreate fills the fields from LocalUserInfo, and
 * the two radio groups keep the current choices in sex and publicty. The save button runs
 * updata_decide, which validates the input before but_updata posts everything to "update_mydata"
 * on a worker thread. The reply comes back through handler on the main thread. When the reply's
 * data is "1", handler writes the edited values back into LocalUserInfo, updates the chat nickname
 * and returns to MydataActivity. The back arrow and the Back key also go to MydataActivity, while
 * the photo button opens Updata_userphoto.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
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

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Update_maydataActivity extends Activity implements OnClickListener{
	private Context ctx = this;
	private EditText ID_Text,password_Text,phone_Text,company_Text,shuoming_text_mydata_genggai,companyname_Text;
	private TextView but_updata;
	private TextView register_zishutongji_genggai;
	private TextView but_updata_photo;	//修改头像按钮
	private SharedPreferences sp;
	private RadioButton male,female,yes,no;
	private RadioGroup  RadioGroup,RadioGroup_publicty;
	/**
	 * Both start null and are loaded from LocalUserInfo in onCreate; after that only the radio
	 * group listeners change them. They go into the request and are read again by handler.
	 */
	private String publicty=null,sex=null;
	/**
	 * Created anew on every save in but_updata and dismissed in handler; it stays null until the
	 * first save.
	 */
	private ProgressDialog pd;  // 加载  

	private ImageView img_back;
	private TextView xiugaiwodeziliao;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * that is why the worker thread in but_updata hands its reply over through this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			// The raw response that but_updata put under the key "data". Any value of its JSON
			// "data" field other than "1" counts as failure. A body that isn't JSON or has no
			// "data" key ends in the catch block, which only logs; by then the dialog is already
			// closed.
			String result = (String) msg.getData().get("data");
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				Log.e("data====", data);
				if("1".equals(data)){
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
					// The stored values are read from the widgets when the reply arrives, so they
					// reflect the fields at that moment rather than the copy that was sent.
					LocalUserInfo.getInstance(getApplication()).setUserInfo("nick", ID_Text.getText().toString());  
					LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("userexplain", shuoming_text_mydata_genggai.getText().toString());
					// Both branches store the same value under "sex".
					if(sex.equals("男")){
						Log.e("---->sex", sex);
						LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("sex", sex);  
						Log.e("sex---->",sex);
					}else{
						Log.e("---->sex", sex);
						LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("sex", sex);  
						Log.e("sex---->",sex);
					}
					LocalUserInfo.getInstance(getApplication()).setUserInfo("password",password_Text.getText().toString()); 
					LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("tel", phone_Text.getText().toString()); 
					LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("Companyname", companyname_Text.getText().toString()); 
					LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("Companyaddress", company_Text.getText().toString()); 
					Log.e("publicty---->", publicty.toString());
					// Storage only ever receives "1" or "0" for publicity; any choice other than
					// "1" is saved as "0".
					if(publicty.equals("1")){
						LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("publicity","1"); 
						
					}else{
						LocalUserInfo.getInstance(getApplicationContext()).setUserInfo("publicity","0"); 
					}
					Toast.makeText(Update_maydataActivity.this, "资料更改成功", Toast.LENGTH_SHORT).show();
					// Keeps the chat nickname in step with the "nick" value just stored.
					EMChatManager.getInstance().updateCurrentUserNick(ID_Text.getText().toString());	//更新聊天昵称
					Intent intent = new Intent(Update_maydataActivity.this,MydataActivity.class);
					startActivity(intent);
					finish();
				}else{
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
					Toast.makeText(Update_maydataActivity.this, "资料更改失败", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(Update_maydataActivity.this, MydataActivity.class);
					startActivity(in);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("error", e.getMessage());
			}			
		}
	};

	/**
	 * The character limit for the description field, shared by the counter label and the trimming
	 * in afterTextChanged.
	 */
	private int num = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A title-less window must be requested before setContentView runs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_maydata);
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		but_updata_photo = (TextView) findViewById(R.id.but_updata_photo);
		but_updata_photo.setOnClickListener(this);
		shuoming_text_mydata_genggai = (EditText)findViewById(R.id.shuoming_text_mydata_genggai);
		register_zishutongji_genggai = (TextView)findViewById(R.id.register_zishutongji_genggai);
		shuoming_text_mydata_genggai.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {		
			@Override
			public void onCreateContextMenu(ContextMenu arg0, View arg1, ContextMenuInfo arg2) {	
			}
		});
		// Shows the remaining characters and trims input beyond num.
		shuoming_text_mydata_genggai.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  
			private int selectionStart ;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;  
			}  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}  
			@Override
			public void afterTextChanged(Editable arg0) {
				// With 12 characters typed, number is 30 - 12 = 18 and the label reads "18/30".
				int number = num - arg0.length();  
				register_zishutongji_genggai.setText(number+"/30");  
				selectionStart = shuoming_text_mydata_genggai.getSelectionStart();
				selectionEnd = shuoming_text_mydata_genggai.getSelectionEnd(); 
				// If a 31st character is typed at the end, the cursor sits at 31 and delete(30,
				// 31) removes it, leaving 30. The setText that follows runs the watcher again, but
				// at length 30 no further trimming happens.
				if (temp.length() > num) {
					arg0.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionEnd;
					Toast.makeText(ctx, "字数已达到上限，无法输入", Toast.LENGTH_SHORT).show();
					shuoming_text_mydata_genggai.setText(arg0);
					shuoming_text_mydata_genggai.setSelection(tempSelection);//恢复光标位置
				}
			}
		});  
		xiugaiwodeziliao = (TextView) findViewById(R.id.xiugaiwodeziliao);
		xiugaiwodeziliao.getPaint().setFakeBoldText(false);			//不加粗字体
		ID_Text = (EditText) findViewById(R.id.ID_Text);
		img_back = (ImageView)findViewById(R.id.issueinforment_back);		//左上角的返回按钮
		password_Text = (EditText)findViewById(R.id.password_Text);
		phone_Text = (EditText)findViewById(R.id.phone_Text);
		company_Text = (EditText)findViewById(R.id.company_Text);
		companyname_Text = (EditText)findViewById(R.id.companyname_Text);
		male = (RadioButton)findViewById(R.id.male);
		female = (RadioButton)findViewById(R.id.female);
		RadioGroup  =(RadioGroup)findViewById(R.id.RadioGroup);
		but_updata = (TextView)findViewById(R.id.but_updata);
		RadioGroup_publicty = (RadioGroup)findViewById(R.id.RadioGroup_publicty);
		yes = (RadioButton)findViewById(R.id.yes);
		no = (RadioButton)findViewById(R.id.no);
		img_back.setOnClickListener(this);		//左上角的返回按钮

		//初始化性别
		getIntent();
		// A stored value that is neither "男" nor "女" leaves both sex buttons unchecked, and sex
		// keeps that stored value.
		sex = LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("sex");
		//初始化用户名
		ID_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("nick"));
		//初始化公开度
		publicty  = LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("publicity");
		//初始化密码
		password_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("password"));
		//初始化手机号码
		phone_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("tel"));
		//初始化公司名字
		companyname_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("Companyname"));
		//初始化公司地址
		company_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("Companyaddress"));
		// Tapping the phone field only shows a notice that the phone number can't be changed yet.
		phone_Text.setOnClickListener(new OnClickListener() {			//点击事件，提示不可以修改手机号
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "暂不支持手机号修改...", Toast.LENGTH_SHORT).show();
			}
		});
		// These setChecked calls run before the listeners further down are attached. Checking a
		// button here therefore never rewrites sex or publicty.
		if("男".equals(sex)){
			male.setChecked(true);
		}else if("女".equals(sex)){
			female.setChecked(true);
		}
		// Any stored publicity other than "1", including null, checks "no". The publicty field
		// itself keeps the stored value until the user picks a button.
		if("1".equals(publicty)){
			yes.setChecked(true);
		}else{
			no.setChecked(true);
		}
		shuoming_text_mydata_genggai.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("userexplain"));

		RadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sex takes the button's label text, so the value sent and stored is whatever
				// label the layout gives these buttons.
				if(checkedId == female.getId()){
					sex=female.getText().toString();
				}else if(checkedId == male.getId()){
					sex=male.getText().toString();
				}		
			}
		});
		RadioGroup_publicty.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == yes.getId()){
					publicty="1";
				}else if(checkedId == no.getId()){
					publicty="0";
				}		
			}
		});

		but_updata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updata_decide();
			}

		});

	}
	/**
	 * Shows the error dialog when a required field is empty, the password has fewer than 6 or more
	 * than 12 characters, or the phone number isn't exactly 11 characters. For example, the
	 * password "abc12" has 5 characters and gets the dialog. The name length is checked only after
	 * all of these pass, and the description is never checked.
	 */
	public void updata_decide(){
		if("".equals(ID_Text.getText().toString())				//用户名不可为空
				|| "".equals(password_Text.getText().toString())		//密码不可为空
				||password_Text.getText().toString().length() <6 || password_Text.getText().toString().length() > 12				//密码不可小于6，大于12位
				||"".equals(phone_Text.getText().toString())		//联系电话不可为空
				|| phone_Text.getText().toString().length() != 11		//联系电话须为11位
				|| "".equals(company_Text.getText().toString())		//公司地址不得为空
				|| "".equals(companyname_Text.getText().toString())		//公司名字不得为空
				|| "".equals(sex)		//性别不得为空
				){
			// Both buttons only dismiss the dialog, leaving the form as it was.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("出错了");
			builder.setMessage("可能的原因：\n有资料没有选择填写\n联系方式不为11位\n密码小于6或大于12位");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
		}else if(ID_Text.getText().length()>4){
			Toast.makeText(getApplicationContext(), "真实姓名的长度不能大于4", Toast.LENGTH_SHORT).show();
		}else{
			but_updata();
		}
	}
	/**
	 * Shows a progress dialog and runs the HTTP post on a new thread, because the call blocks
	 * until the server replies.
	 */
	public void but_updata(){
		pd = new ProgressDialog(this);  
		pd.setTitle("数据更改");
		pd.setMessage("数据更改中...");  
		// Cancelling with Back closes only the dialog; the request keeps running and handler still
		// processes its reply.
		pd.setCancelable(true);// 设置是否可以通过点击Back键取消  
		pd.show(); 
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String truename = ID_Text.getText().toString();
				String password = password_Text.getText().toString();
				String phone = phone_Text.getText().toString();
				String company = company_Text.getText().toString();
				String companyname = companyname_Text.getText().toString();
				String shuoming= shuoming_text_mydata_genggai.getText().toString();

				getIntent();

				// "name" identifies the account by the stored username, while the edited name
				// field is sent as "truename".
				String username = LocalUserInfo.getInstance(getApplication()).getUserInfo("username");
				list.add(new BasicNameValuePair("name", username));
				list.add(new BasicNameValuePair("truename", truename));
				list.add(new BasicNameValuePair("password", password));
				list.add(new BasicNameValuePair("phone", phone));
				list.add(new BasicNameValuePair("company", company));
				list.add(new BasicNameValuePair("companyname", companyname));
				list.add(new BasicNameValuePair("sex", sex));
				list.add(new BasicNameValuePair("publicity", publicty));
				list.add(new BasicNameValuePair("shuoming", shuoming));
				Log.e("publicty---up-->>>>>", String.valueOf(publicty));
				// The reply string is wrapped under the key "data", which is the key handler
				// reads.
				String result = HttpUlit.post("update_mydata", list);
				Bundle data = new Bundle();
				data.putString("data", result);
				Message msg = new Message();
				msg.setData(data);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_maydata, menu);
		return true;
	}


	//监听点击事件
	@Override
	public void onClick(View v) {
		// The save button has its own listener, so only the back arrow and the photo button reach
		// this switch.
		switch(v.getId()) {
		case R.id.issueinforment_back:	//左上角的返回按钮
			Intent in = new Intent(Update_maydataActivity.this, MydataActivity.class);
			startActivity(in);
			finish();
			break;
		// This activity isn't finished here, so leaving the photo screen comes back to this form.
		case R.id.but_updata_photo:	//修改头像按钮
			Intent intent = new Intent(Update_maydataActivity.this,Updata_userphoto.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for repeat count 0 means a held key doesn't start MydataActivity more than
		// once. Returning true consumes the event, so the default Back handling doesn't also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent in = new Intent(Update_maydataActivity.this, MydataActivity.class);
			startActivity(in);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override  
	protected void onResume() {  
		super.onResume();  
		// Paired with the call in onPause so the analytics agent can measure the time spent on
		// this screen.
		MobclickAgent.onResume(this);  
	}  
	@Override  
	protected void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);  
	}
}
