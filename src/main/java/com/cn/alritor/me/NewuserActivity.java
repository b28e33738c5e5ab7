/*
 * Lists newly registered users. select_userinfo shows a progress dialog and posts
 * "select_register" on a background thread. The handler receives the reply as what 1 or -1, and on
 * 1 selectdata turns the data array into UserInfo objects and binds them to the XListView through
 * NewUser_myapter, which is also given the handler. Pull-to-refresh clears and reloads the list
 * after one second, load-more only redraws it, and what 99 reloads everything from scratch.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.NewUser_myapter;
import com.cn.alritor.refactor.XListView;
import com.cn.alritor.refactor.XListView.IXListViewListener;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户入驻模块
 */
public class NewuserActivity extends Activity implements OnClickListener, IXListViewListener{
	private ImageView Img_newuser_back , img;
	private ProgressDialog pd;
	private SharedPreferences sp;
	private LinearLayout newuser_linearlayout,img_nodata_newuser;
	private NewUser_myapter newuser_myapter;
	/**
	 * Initialised to this when the object is constructed; used for the dialog, the toasts and the
	 * adapter.
	 */
	private Context ctx = this;
	private XListView listview_data;
	/**
	 * Static, so the count carries over between instances; onRefresh increments it and copies it
	 * into start.
	 */
	private static int refreshCnt = 0;
	private Handler mHandler;
	private int start = 0;
	/**
	 * Stays null until the first reply is parsed; onRefresh and onLoadMore do nothing while it is
	 * null or empty.
	 */
	private List<UserInfo> list_data = null;
	private UserInfo user_data = null;
	private TextView xinyonghudaishenhe_top;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 and -1 come from the loader thread in select_userinfo. What 99 is not sent
			// anywhere in this class, but this same handler is passed to NewUser_myapter.
			switch (msg.what){
				case 1:
					Bundle bun = msg.getData();
					try {
						// A JSONException here is only printed, and selectdata stops before it
						// reaches the code that hides the dialog.
						selectdata(bun.getString("result"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case -1:
					// pd is set here, because select_userinfo creates the dialog before it starts
					// the thread that sends this message.
					pd.cancel();
					Toast.makeText(ctx, "数据加载失败", Toast.LENGTH_SHORT).show();
					break;
				case 99:
					// What 99 cancels any dialog that is showing, then select_userinfo opens a new
					// one and reloads the whole list.
					if(pd != null){
						if(pd.isShowing()){
							pd.cancel();
						}
					}
					select_userinfo();
					break;
			}		
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newuser);
		init();
		// Created on the main thread; onRefresh and onLoadMore post their one-second delayed work
		// to this handler.
		mHandler = new Handler(); 
		select_userinfo();// 查询新用户数据
	}
	// 初始化布局
	private void init(){
		listview_data = (XListView) findViewById(R.id.newuser_listview);
		xinyonghudaishenhe_top = (TextView) findViewById(R.id.xinyonghudaishenhe_top);
		xinyonghudaishenhe_top.getPaint().setFakeBoldText(false);
		Img_newuser_back = (ImageView) findViewById(R.id.newuser_back);
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		newuser_linearlayout = (LinearLayout) findViewById(R.id.newuser_linearlayout);
		img = (ImageView) findViewById(R.id.src_nodata);
		img_nodata_newuser = (LinearLayout) findViewById(R.id.img_nodata_newuser);
		// Enables the pull-up footer so that onLoadMore can fire; this activity listens for both
		// gestures.
		listview_data.setPullLoadEnable(true);
		listview_data.setXListViewListener(this);
		Img_newuser_back.setOnClickListener(this);
		img_nodata_newuser.setOnClickListener(this);
	}
	/**
	 * 上拉刷新、下拉加载停止方法
	 */
	private void onLoad() {
		// Stops both indicators whichever gesture fired, then stamps the header with the current
		// time in the format yyyy-MM-dd HH:mm:ss.
		listview_data.stopRefresh();
		listview_data.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String tobay = sdf.format(date);
		listview_data.setRefreshTime(tobay);
	}
	// 向后台加载数据
	private void select_userinfo(){
		pd = new ProgressDialog(ctx);
		pd.setTitle("加载提示");
		pd.setMessage("表闹，加载可是件正事...");
		// The dialog is cancelable, so the user can dismiss it while the request runs.
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread(){
			@Override
			public void run() {
				// The blocking post runs off the main thread, and its result reaches the UI only
				// through handler.
				String result = HttpUlit.post("select_register",null);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message msg = new Message();
				msg.setData(bundle);
				try {
					// The reply counts as success (what 1) when it parses and has a "data" key. A
					// parse error or a missing key gives what -1.
					String data = new JSONObject(result).getString("data");
					if(data != null){
						msg.what = 1;
					}else{
						msg.what = -1;
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
			handler.sendMessage(msg);
			}
		}.start();
	}
	private void selectdata(String select) throws JSONException{
			JSONObject json = new JSONObject(select);
			// A fresh list replaces list_data, so the list that onRefresh cleared is not the one
			// filled here.
			list_data = new ArrayList<UserInfo>();
			JSONArray json_array = json.getJSONArray("data");

			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				// Each entry must carry every key read below; one missing key throws and aborts
				// the whole parse.
				if(obj != null){
					user_data = new UserInfo();
					String username = obj.getString("username");
					String truename = obj.getString("Trueusername");
					String phone = obj.getString("phone");
					String companyaddress = obj.getString("Companyaddress");
					String companyname = obj.getString("Companyname");
					String sex = obj.getString("sex");
					String registerdate = obj.getString("registerdate");
					String id = obj.getString("id");
					user_data.setUsername(username);
					user_data.setTrueusername(truename);
					user_data.setPhone(phone);
					user_data.setCompanyaddress(companyaddress);
					user_data.setCompanyname(companyname);
					user_data.setSex(sex);
					user_data.setRegisterdate(registerdate);
					user_data.setId(id);
					list_data.add(user_data);
				}
			}
			// An empty array shows the no-data layout in place of the list and sets no adapter.
			if(list_data.size() == 0){
				img_nodata_newuser.setVisibility(View.VISIBLE);
				listview_data.setVisibility(View.GONE);
			}else{
				newuser_myapter = new NewUser_myapter(ctx, list_data, handler);
				listview_data.setAdapter(newuser_myapter);
			}
			if (pd != null) {
				if(pd.isShowing()){
					pd.cancel();
				}        
			}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When nothing has loaded yet, the refresh does nothing, not even onLoad.
				if (list_data == null || list_data.size() == 0) {
				} else {
					start = ++refreshCnt;
					list_data.clear();// 清空数据加载数据
					// The reload is asynchronous, so the adapter set just below is bound to the
					// cleared list until selectdata builds and binds a new one.
					select_userinfo();
					newuser_myapter = new NewUser_myapter(ctx, list_data, handler);
					listview_data.setAdapter(newuser_myapter);
					onLoad();// 获取更新时间
				}
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(list_data == null || list_data.size() == 0){			
				}else{
					// No new rows are fetched here; the adapter is only redrawn before the footer
					// is stopped.
					newuser_myapter.notifyDataSetChanged();
					onLoad();
				}
			}
		}, 1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newuser_back:
			finish();
			break;
		default:
			break;
		}
	}
}
