/*
 * Shows one ticket's details, handed in as a Collect under "data", and lets the user collect or
 * uncollect it, call the contact, open the calculator with its amount and due date, or page
 * through its photos. Each server call runs on a new thread through HttpUlit and passes a reply
 * code to a Handler on the main thread, which fills the views or swaps the two collect buttons.
 * Two objects are kept: supporters, from the intent, supplies the ID for every request, and s
 * holds the details parsed from the server. onCreate starts the collect-state and detail queries
 * when online, and onStart repeats the detail query. After a successful insert or delete, the
 * collect state is queried again so the buttons follow the server.
 */
package com.cn.alritor.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.PhotoAdapter;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.utils.Collect;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class collectActivity extends Activity implements View.OnClickListener {

	/**
	 * Checked once in onCreate only; the detail query sent from onStart does not look at it.
	 */
	Boolean  isInternetPresent = false; 
	ConnectionDetector cd;
	/**
	 * Details from the latest detail reply. It stays null until the first reply is parsed, which
	 * is why a collect tap waits for it, and each parse replaces it with a new object.
	 */
	private Supporters s;
	private	LinearLayout shoucang,shoucanged;
	private TextView textView_bankpoce,textView_bankname,textview_category,textview_money,textview_expiredate,
	textview_knapsack,textview_linkname,textview_phone,textview_remake;
	/**
	 * The ticket from the intent. Only its ID is read, plus its piaonum and zhangshu in the
	 * insert, to key the requests and the image URLs, so it must be set before any query thread
	 * starts.
	 */
	private Collect supporters ;
	private RelativeLayout re_phone;
	/**
	 * ctx and cxt both point at this activity. ctx is used for the dial dialog and cxt for the
	 * handlers' toasts.
	 */
	private Context ctx = this;
	private Context cxt = this;
	private String username;
	private ImageView img_back,jisuanqi_piaoyuanxiangxi,yichu;
	/**
	 * Null until select_collect_id answers. After that, "1" means this user holds the ticket and
	 * "-1" means the user does not.
	 */
	private	String collect_state = null;
	@SuppressWarnings("unused")
	private	TextView issue_date,piaoyuanxianxixinxi_top;
	@SuppressWarnings("unused")
	private SharedPreferences sp;
	private Button but_back;
	private GridView upphone;
	/**
	 * Made on the main thread with no looper given, so it runs there and may touch views. Code 2
	 * (non-empty list) becomes "1" and -2 becomes "-1". Code 3 from a failed parse keeps the old
	 * state, so collectstate redraws what is already shown.
	 */
	Handler handler_collect = new Handler(){
		@Override
		public void handleMessage(Message collect_id_msg) {
			switch (collect_id_msg.what) {
			case 2:
				collect_state = "1";
				break;
				
			case -2:
				collect_state = "-1";
				break;

			default:
				break;
			}
			collectstate();
		}
		
	};
	/**
	 * Umeng analytics times a page session by pairing this call with the one in onPause.
	 */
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
	/**
	 * Looks up the views and sends their taps to onClick. yichu is hidden at once and is not
	 * referenced again in this class.
	 */
	private void init()
	{
		yichu = (ImageView) findViewById(R.id.yichu);
		yichu.setVisibility(View.GONE);
		jisuanqi_piaoyuanxiangxi = (ImageView) findViewById(R.id.jisuanqi_piaoyuanxiangxi);
		piaoyuanxianxixinxi_top = (TextView) findViewById(R.id.piaoyuanxianxixinxi_top);
		piaoyuanxianxixinxi_top.getPaint().setFakeBoldText(false);
		issue_date = (TextView) findViewById(R.id.issue_date);
		img_back = (ImageView) findViewById(R.id.detailedness_back);

		textView_bankpoce = (TextView) findViewById(R.id.textView_detailednesspoce);
		textView_bankname = (TextView) findViewById(R.id.textview_detailednessbankname);
		textview_category = (TextView)findViewById(R.id.textview_detailednesscategory);
		textview_linkname = (TextView)findViewById(R.id.detailedness_textviewlinkname);
		textview_phone = (TextView)findViewById(R.id.textview_detailednessphone);
		textview_money = (TextView)findViewById(R.id.textview_detailednessbankmoney);
		textview_expiredate = (TextView)findViewById(R.id.textView_expiredate);
		textview_knapsack = (TextView)findViewById(R.id.textview_detailednessknapsack);
		shoucang = (LinearLayout)findViewById(R.id.shoucang);
		shoucanged = (LinearLayout)findViewById(R.id.shoucanged);
		textview_remake = (TextView) findViewById(R.id.textview_remake);
		re_phone = (RelativeLayout) findViewById(R.id.re_phone);
		upphone = (GridView)findViewById(R.id.upphone);
		re_phone.setOnClickListener(this);
		jisuanqi_piaoyuanxiangxi.setOnClickListener(this);
		img_back.setOnClickListener(this);
		textview_phone.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		shoucanged.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailedness);
		// Read once here. The collect query and the insert use this value, while the delete reads
		// the name from the application again.
		username = DemoApplication.getInstance().getUserName();
		Log.e("===username=",username);
		// Sets the shared static flag that onKeyDown checks.
		Constant.host_myshouchang = 1;
		init();
		
		// Must be read before the queries below, because their threads take the ID from it.
		supporters = (Collect) getIntent().getSerializableExtra("data");
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// When offline, neither query runs here and the buttons keep their layout defaults.
		// onStart still sends the detail query.
		if (isInternetPresent) {
			select_collect_id();
			supportes_select_id();
		}else{
			Toast.makeText(this, "网络未开启", Toast.LENGTH_SHORT).show();
		}
		// A tap opens the pager at the tapped position over the same URL list the grid shows.
		// Before any photos load, that list is empty.
		upphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Log.e("**/*//*/**/",imgUrls.toString());
				imageBrower(arg2, imgUrls);
				
			}
		});
	}
	
	/**
	 * Passes the imgUrls ArrayList itself, which is Serializable, along with the start index.
	 */
	private void imageBrower(int position,  List<String> imgurls) {
		Intent intent = new Intent(getApplicationContext(),ImagePagerActivity.class);
		intent.putExtra("image_urls", (Serializable) imgurls);
		intent.putExtra("image_index", position);
		startActivity(intent);

	}
	private void huoquphoto(){
		// Builds one image URL per sheet into imgUrls, which the grid shows and its click passes to
		// the pager. The detail query answers again on every onStart, so the list starts empty.
		if (!"".equals(s.getPiaonum().toString())&&s.getPiaonum() != null) {
			imgUrls.clear();
			
			ImageLoaderConfiguration configuration =ImageLoaderConfiguration.createDefault(collectActivity.this);
			ImageLoader.getInstance().init(configuration);
			// For ID "123" and piaonum "2", this builds ".../image/12301.jpg" and
			// ".../image/12302.jpg". The ID comes from the intent's Collect, not from s.
			for (int i = 1; i <= Integer.parseInt(s.getPiaonum()); i++) {
				String imageUrl = Constant.server + "/alritor_imageservice/image/"+supporters.getSupportersid()+"0"+i+".jpg";//获取url
				imgUrls.add(imageUrl);
			}
			ImgAdapter = new PhotoAdapter(this, imgUrls);
			upphone.setAdapter(ImgAdapter);
		}
	}
	/**
	 * Only code 1 is handled. The thread starts with 1, so a reply that failed to parse there
	 * still arrives, and its second parse here throws into the printed catch. Code 0 is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bun = msg.getData();
				try {
					select_supporters_id(bun.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};    
	
	/**
	 * Called from both onCreate and onStart, so a fresh launch asks twice and each answer redraws
	 * every field.
	 */
	private void supportes_select_id(){

		new Thread(){
			public void run() {
				String supportes_id = supporters.getSupportersid();
				List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID", supportes_id));
				String result = HttpUlit.post("select_supporters_ID", list_suppoters);
				Log.e("----------65454--",supportes_id+"/-/-/-//-"+result.toString());
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				msg.what = 1;
				JSONObject json_obj;
				try {
					json_obj = new JSONObject(result);
					String data = json_obj.getString("data");
					if (data != null) {
						msg.what = 1;
					}else{
						msg.what = 0;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}	
				handler.sendMessage(msg);
			};
		}.start();
	}
	private List<Bitmap> imgList = new ArrayList<Bitmap>();
	private int shangyizhang;
	private int xiayizhang = 0;
	private PhotoAdapter ImgAdapter;
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Parses each entry of the data array into the same Supporters object and redraws all fields
	 * and photos for each entry, so the last entry is what stays shown. An empty array leaves the
	 * views as they were but still replaces s with an empty Supporters. A missing key makes
	 * getString throw, which ends the loop at that entry.
	 */
	private void  select_supporters_id(String data) throws JSONException{
		List<Supporters> supporters_data = new ArrayList<Supporters>();
		s = new Supporters();
		JSONObject json = new JSONObject(data) ;
		JSONArray json_array = json.getJSONArray("data");
		for (int i = 0; i < json_array.length(); i++) {
			JSONObject obj = json_array.getJSONObject(i);
			if (obj != null) {
				String phone = obj.getString("phone");
				String date = obj.getString("duedate");
				String bank = obj.getString("bank");
				String money = obj.getString("money");
				String linkman = obj.getString("linkman");
				String supportersid = obj.getString("supportersid");
				String type = obj.getString("type");
				String remark = obj.getString("remark");
				String endorsement = obj.getString("endorsement");
				String Bankpoce = obj.getString("bankpoce");
				String issuetime = obj.getString("issuetime");
				String piaonum=obj.getString("piaonum");
				String zhangshu=obj.getString("zhangshu");
				s.setPiaonum(piaonum);
				s.setZhangshu(zhangshu);
				s.setIssuetime(issuetime);
				s.setPhone(phone);
				s.setDate(date);	
				s.setMoney(money);
				s.setBank(bank);
				s.setLinkman(linkman);
				s.setSupportersid(supportersid);
				s.setType(type);
				s.setEndorsement(endorsement);
				s.setBankpoce(Bankpoce);
				s.setRemark(remark);
				supporters_data.add(s);
			}
			textView_bankpoce.setText(s.getBankpoce());
			textView_bankname.setText(s.getBank());
			textview_category.setText(s.getType());
			textview_linkname.setText(s.getLinkman());
			textview_phone.setText(s.getPhone());
			// With money "50", zhangshu "1" shows "50万", and zhangshu "3" shows "50万x3张".
			if ("1".equals(s.getZhangshu().toString())) {
				textview_money.setText(s.getMoney()+"万");
			}else {
				textview_money.setText(s.getMoney()+"万x"+s.getZhangshu()+"张");
			}
			textview_expiredate.setText(s.getDate());
			textview_knapsack.setText(s.getEndorsement());
			issue_date.setText(s.getIssuetime());
			textview_remake.setText(s.getRemark());
			
			// A piaonum of "0" hides the grid. huoquphoto still runs, and its loop from 1 to 0
			// adds no URLs.
			if ("0".equals(s.getPiaonum().toString())){
				upphone.setVisibility(View.GONE);
			}
			huoquphoto();
		}
	}

	@Override
	public void onClick(View view) {
		// Routes every tap registered in init. An ID without a case falls to default and does
		// nothing.
		switch (view.getId()) {
		case R.id.detailedness_back://返回键返回
			finish();
			break;
		case R.id.shoucang:
			// The collect sends the loaded ticket's s, so it waits for the ticket's reply.
			if (s != null) {
				insert_collect();
			}
			break;
		case R.id.shoucanged:
			delete_collect();
			break;
		case R.id.jisuanqi_piaoyuanxiangxi:
			Intent calculator = new Intent(this,CounterActivity.class);
			String jine = textview_money.getText().toString();
			// Strips the unit and count added to the amount when the label contains "万", so "50万"
			// and "50万x3张" are passed to the calculator as "50".
			if (jine.indexOf("万") != -1) {
				jine = jine.substring(0 , jine.indexOf("万"));
			}
			calculator.putExtra("jine", jine);
			calculator.putExtra("daoqishijian", textview_expiredate.getText().toString());
			startActivity(calculator);
			break;
		case R.id.re_phone:
			// The dialog cannot be dismissed without choosing a button. Only the confirm button
			// fires ACTION_CALL with the shown number as a tel: URI, which dials straight away.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("提示");
			builder.setMessage("票友通将进行拨号操作，是否允许？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					String s = "tel:" + textview_phone.getText().toString();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(s));
					startActivity(intent);
					arg0.cancel();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 收藏的状态
	 */
	public void collectstate(){
		if ("-1".equals(collect_state)) {
			shoucanged.setVisibility(View.GONE);
			shoucang.setVisibility(View.VISIBLE);
		}else if ("1".equals(collect_state)) {
			shoucang.setVisibility(View.GONE);
			shoucanged.setVisibility(View.VISIBLE);
		}
	}
	/******************insert_collect*******************/
	Handler handler1 = new Handler(){
		@SuppressLint("HandlerLeak") @Override
		public void handleMessage(Message msg1) {
			switch (msg1.what) {
			case 1:
				shoucang.setVisibility(View.GONE);
				shoucanged.setVisibility(View.VISIBLE);
				select_collect_id();
				break;
			case 0:
				Toast.makeText(cxt, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts the shown details plus the user and the current time. The reply's data is read as an
	 * integer, and any value above 0 counts as success.
	 */
	private void insert_collect(){	
	Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread(){
				public void run() {
					String bankpoce = textView_bankpoce.getText().toString();
					String bankname = textView_bankname.getText().toString();
					String type = textview_category.getText().toString();
					String money = textview_money.getText().toString();
					String dudate = textview_expiredate.getText().toString();
					String knapsack = textview_knapsack.getText().toString();
					String name = textview_linkname.getText().toString();
					String phone = textview_phone.getText().toString();
					String remank = textview_remake.getText().toString();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
					Date curDate = new Date(System.currentTimeMillis());
					String supports_id = supporters.getSupportersid();
					
					List<NameValuePair> list_collect = new ArrayList<NameValuePair>();
					list_collect.add(new BasicNameValuePair("Bankpoce", bankpoce));
					list_collect.add(new BasicNameValuePair("Bank", bankname));
					list_collect.add(new BasicNameValuePair("Type", type));
					// Money is taken from s instead of the label, so the server gets the bare
					// amount and not a text such as "50万x3张".
					list_collect.add(new BasicNameValuePair("Money", s.getMoney()));
					list_collect.add(new BasicNameValuePair("Dudate", dudate));
					list_collect.add(new BasicNameValuePair("Endorsement", knapsack));
					list_collect.add(new BasicNameValuePair("Linkman", name));
					list_collect.add(new BasicNameValuePair("PHONE", phone));
					list_collect.add(new BasicNameValuePair("Remark", remank));
					// piaonum and zhangshu are added here from the intent's Collect and again
					// below from s, so the request carries each name twice.
					list_collect.add(new BasicNameValuePair("piaonum", supporters.getPiaonum()));
					list_collect.add(new BasicNameValuePair("zhangshu", supporters.getZhangshu()));
					list_collect.add(new BasicNameValuePair("Supportersid", supports_id));
					list_collect.add(new BasicNameValuePair("username", username));
					Log.e("==listuser=", username);
					// issuetime is the moment of collecting, formatted as yyyy-MM-dd HH:mm:ss, not
					// the issue date shown on screen.
					list_collect.add(new BasicNameValuePair("issuetime", formatter.format(curDate)));
					list_collect.add(new BasicNameValuePair("piaonum", s.getPiaonum()));
					list_collect.add(new BasicNameValuePair("zhangshu", s.getZhangshu()));
					Log.e("list_collect",list_collect.toString());

					String result = HttpUlit.post("insert_collect", list_collect);
					Log.e("-result-insert-",result);
					int data;
					Message msg1 = new Message();
					Bundle bun1 = new Bundle();
					bun1.putString("data", result);
					msg1.setData(bun1);
					JSONObject json_obj;
					try {
						json_obj = new JSONObject(result);
						data = Integer.parseInt(json_obj.getString("data"));
						if (data > 0) {
							msg1.what=1;
						}else{
							msg1.what=0;
						}
					} catch (JSONException e) {
						msg1.what=2;
						e.printStackTrace();
					}
						
					handler1.sendMessage(msg1);
				};
				
			}.start();
			}

	/******************delete_collect*******************/
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message delete_collect_result_msg2) {
			switch (delete_collect_result_msg2.what) {
			case 2:
				shoucang.setVisibility(View.VISIBLE);
				shoucanged.setVisibility(View.GONE);
				select_collect_id();
				break;
				
			case -2:
				Toast.makeText(cxt, "取消收藏失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * Removes this ticket's collect entry for the current user, keyed by the intent's ID. An
	 * integer data above 0 counts as success.
	 */
	private void delete_collect(){
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread(){
			public void run() {
				
				String delete_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_delete_id = new ArrayList<NameValuePair>();
				list_collect_delete_id.add(new BasicNameValuePair("ID", delete_collect_id));
				list_collect_delete_id.add(new BasicNameValuePair("username", DemoApplication.getInstance().getUserName()));
				String delete_collect_result = HttpUlit.post("delete_collect_id", list_collect_delete_id);
				Log.e("delete_collect_result-->",delete_collect_result);

				Message delete_collect_result_msg2 = new Message();
				Bundle bundle2 = new Bundle();

				bundle2.putString("data", delete_collect_result);
				delete_collect_result_msg2.setData(bundle2);
				JSONObject json_obj2;
				int data2;
				try {
					json_obj2 =new JSONObject(delete_collect_result);
					data2 = Integer.parseInt(json_obj2.getString("data"));
					if (data2 > 0) {
						delete_collect_result_msg2.what = 2;
					}else{
						delete_collect_result_msg2.what = -2;
					}
					
				} catch (JSONException e) {
					delete_collect_result_msg2.what = 3;
					e.printStackTrace();
				}
				handler2.sendMessage(delete_collect_result_msg2);
				
			};
		}.start();
	}
	/**
	 * 查询收藏
	 */
	private void select_collect_id(){
		new Thread(){
			public void run() {
				
				String select_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_id = new ArrayList<NameValuePair>();
				list_collect_id.add(new BasicNameValuePair("ID", select_collect_id));
				list_collect_id.add(new BasicNameValuePair("username", username));
				String select_collect_result = HttpUlit.post("select_collect_id", list_collect_id);

				Message collect_id_msg = new Message();
				Bundle bundle2 = new Bundle();

				bundle2.putString("data", select_collect_result);
				collect_id_msg.setData(bundle2);
				JSONObject json_obj2;
				JSONArray data2;
				try {
					json_obj2 =new JSONObject(select_collect_result);
					data2 = json_obj2.getJSONArray("data");
					if (data2.length()>0) {
						collect_id_msg.what = 2;
					}else{
						collect_id_msg.what = -2;
					}
					
				} catch (JSONException e) {
					collect_id_msg.what = 3;
					e.printStackTrace();
				}
				handler_collect.sendMessage(collect_id_msg);
				
			};
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches finish, so the back key ends the screen whatever the flag holds; other keys,
		// such as volume, take their usual way.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (Constant.host_myshouchang==1) {
			finish();
		}else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * Reloads the details each time the screen starts again, for example on return from the pager
	  * or the calculator, so the fields and photo list are rebuilt.
	  */
	 @Override
	    protected void onStart() {
	        super.onStart();
		 supportes_select_id();
	        
	    }
}
