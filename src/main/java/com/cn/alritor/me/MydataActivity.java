/*
 * Shows the signed-in user's profile. onCreate binds the views, init fills them from the
 * LocalUserInfo cache, and the avatar is loaded from the image service at a URL built from the
 * user's hxid. Tapping the avatar or the edit label opens the photo-upload or profile-edit screen
 * and closes this one, and the back image just closes it. When the handler receives a message
 * whose bundle holds a JSON string under "data", it refills the fields from the first record, asks
 * the server for the current hxid and reloads the avatar with it. onResume and onPause report the
 * page to MobclickAgent analytics.
 */
package com.cn.alritor.me;

import com.cn.alritor.Constant;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.DemoHXSDKHelper;
import com.cn.alritor.R;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MydataActivity extends Activity implements OnClickListener{
	private ImageView mydata_back;
	private Context context;
	private SharedPreferences sp;
	private TextView ID_Text,username_Text,phone_Text,company_Text,companyname_Text,sex_Text,but_updata,publicty_Text,mydata_top,shuoming_text_mydata;
	private ProgressDialog pd;
	/**
	 * Holds the fields parsed by the handler and lives as long as the activity. When a message
	 * fails to parse, the views are refilled from whatever an earlier message stored here, or from
	 * nothing on the first message.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ImageView username_photo;
	/**
	 * Set from the cache in init and overwritten by the hxid lookup in the handler; the avatar URL
	 * is built from this value.
	 */
	private String hxid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mydata);
		context = this;
		mydata_top = (TextView) findViewById(R.id.mydata_top);
		mydata_top.getPaint().setFakeBoldText(false);
		ID_Text = (TextView) findViewById(R.id.ID_Text);
		publicty_Text = (TextView) findViewById(R.id.publicty_Text);
		username_photo = (ImageView) findViewById(R.id.username_photo);
		username_photo.setOnClickListener(new OnClickListener() {
			//上传用户头像
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MydataActivity.this, Updata_userphoto.class);
				// Uses request code 11, but this screen finishes right after, so the upload screen
				// does not return to this instance.
				startActivityForResult(intent, 11);
				finish();
			}
		});
		shuoming_text_mydata = (TextView) findViewById(R.id.shuoming_text_mydata);
		username_Text = (TextView) findViewById(R.id.username_Text);
		phone_Text = (TextView) findViewById(R.id.phone_Text);
		company_Text = (TextView) findViewById(R.id.company_Text);
		companyname_Text = (TextView) findViewById(R.id.companyname_Text);
		sex_Text = (TextView) findViewById(R.id.sex_Text);
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		but_updata = (TextView) findViewById(R.id.but_updata);
		mydata_back = (ImageView) findViewById(R.id.mydata_back);
		mydata_back.setOnClickListener(this);
		// init must run after every findViewById above, because it writes to all of these
		// TextViews.
		init();
		//点击进入更改资料模块
		but_updata.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MydataActivity.this,Update_maydataActivity.class);
				startActivity(in);
				finish();
			}
		});
		// Loads the avatar a second time, now with the ImageUtils display options. For hxid "u42"
		// the URL is Constant.server + "/alritor_imageservice/image/u42.jpg".
		ImageLoader.getInstance().displayImage(Constant.server + "/alritor_imageservice/image/" + LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("hxid")+".jpg", username_photo,ImageUtils.getOption());
	}
	
	
	/**
	 * 初始化信息
	 */
	public void init(){
		// Every value comes from the LocalUserInfo cache under the keys named here, with no
		// network call; the "nick" value fills the name field.
		ID_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("username"));
		hxid = LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("hxid");
		username_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("nick"));
		phone_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("tel"));
		company_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("Companyaddress"));
		companyname_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("Companyname"));
		sex_Text.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("sex"));
		// Only the exact string "1" counts as public; any other cached value, including "0", shows
		// the not-public text.
		if(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("publicity").equals("1")){
			publicty_Text.setText("资料为公开");
		}else{
			publicty_Text.setText("资料未公开");
		}
		shuoming_text_mydata.setText(LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("userexplain"));
		// Starts a first avatar load without display options; onCreate then requests the same URL
		// again with options.
		ImageLoader.getInstance().displayImage(Constant.server + "/alritor_imageservice/image/" + LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("hxid")+".jpg", username_photo);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener; the avatar and the edit label use
		// their own anonymous listeners.
		switch (v.getId()) {
			case R.id.mydata_back:
				/**
				 * 返回
				 */
				finish();
				break;
			default:
				break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time how long the page is
		// shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs on the main thread that built the activity. It expects the message data to carry a JSON
	 * string under "data" shaped like {"data":[{...}]}, and it reads only the first element of
	 * that array.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bun = msg.getData();
			String result  = (String) bun.get("data");
			try {
				// A missing key makes its getString throw JSONException, which skips all the map
				// puts below, so the map keeps its earlier values.
				JSONObject json_obj = new JSONObject(result);
				JSONArray json_array = json_obj.getJSONArray("data");
				JSONObject obj = json_array.getJSONObject(0);
				String username = obj.getString("username");
				String password = obj.getString("password");
				String Companyaddress = obj.getString("Companyaddress");
				String Companyname = obj.getString("Companyname");
				String trueusername = obj.getString("Trueusername");
				String Id = obj.getString("id");
				String Sex = obj.getString("sex");
				String State = obj.getString("state");
				String Phone = obj.getString("phone");
				String shuoming = obj.getString("userexplain");
				String publicty = obj.getString("publicity");
				String photourl = obj.getString("photourl");
				if(shuoming == null){
					shuoming = "";
				}
				// The map keys differ from the JSON names ("phone" is stored as "Phone",
				// "userexplain" as "shuoming"), and the lookups below use the map keys.
				map.put("photourl", photourl);
				map.put("username", username);
				map.put("password", password);
				map.put("Companyaddress", Companyaddress);
				map.put("Companyname", Companyname);
				map.put("Trueusername", trueusername);
				map.put("Id", Id);
				map.put("Sex", Sex);
				map.put("State", State);
				map.put("Phone", Phone);
				map.put("shuoming", shuoming);
				map.put("publicty", publicty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The views are refilled even after a parse failure. Trueusername goes into the field
			// that init fills from the cached nick.
			ID_Text.setText(map.get("username"));
			username_Text.setText(map.get("Trueusername"));
			phone_Text.setText(map.get("Phone"));
			company_Text.setText(map.get("Companyaddress"));
			companyname_Text.setText(map.get("Companyname"));
			sex_Text.setText(map.get("Sex"));
			shuoming_text_mydata.setText(map.get("shuoming"));

			RequestParams params = new RequestParams();
			// The query name is the id from DemoHXSDKHelper.getHXId(), and the "data" entry of the
			// reply becomes the new hxid.
			params.addQueryStringParameter("name", DemoHXSDKHelper.getInstance().getHXId());
			Log.e("====username",DemoApplication.getInstance().getUserName());
			HttpUtils utils = new HttpUtils();
			// The request is asynchronous, so the publicity text and dialog handling below run
			// before this callback does.
			utils.send(HttpRequest.HttpMethod.POST, Constant.server + "/alritor_app/login_get_hxid", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "查询环信ID失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("===qingqiu==", responseInfo.result);
					Gson gson= new Gson();
					// The reply is read as a generic map. Its "data" value is cast to String and
					// used as the hxid in the avatar URL.
					Map<String,Object>map_hxid  = gson.fromJson(responseInfo.result, new TypeToken<Map<String, Object>>() {}.getType());
					hxid = (String) map_hxid.get("data");
					Log.e("hxid", hxid);
					String imageUrl = Constant.server + "/alritor_imageservice/image/"+hxid+".jpg";
					Log.e("地址===",imageUrl);
					// The logo1 drawable shows until the downloaded image replaces it.
					Picasso.with(getApplicationContext()).load(imageUrl).placeholder(R.drawable.logo1).into( username_photo);
				}
			});
			// Unlike init, only "1" or "0" change the text here; any other value leaves the
			// previous text in place.
			if("1".equals(map.get("publicty"))){
				publicty_Text.setText("资料为公开");
			}else if("0".equals(map.get("publicty"))){
				publicty_Text.setText("资料未公开");
			}
			if (pd != null) {
				if(pd.isShowing()){
					pd.cancel();
				}        
			}
		}
	};
	

}
