/*
 * Lists the current user's collected items fetched from the server and opens a detail screen when
 * one is tapped. onCreate checks connectivity, then selcetcollect posts the logged-in username on
 * a worker thread and hands the JSON reply to handler. Handler case 1 calls selectissuedata, which
 * builds Collect objects into list_data and attaches a CollectMyAdapter. An empty result swaps the
 * list for a placeholder layout. Leaving by the back image or the back key resets
 * Constant.host_myshouchang to 0, and the back key also sets Constant.HostID to 3.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.CollectMyAdapter;
import com.cn.alritor.utils.Collect;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drawer_collectActivity extends Activity implements View.OnClickListener{
	private ImageView collcet_back;
	private ListView listview_data;
	private SharedPreferences sp;
	private CollectMyAdapter adapter;
	private LinearLayout img_collect;
	private TextView yishoucang_top;
	/**
	 * Filled by selectissuedata and read by the item click listener by position, so positions
	 * match the adapter built from the same list.
	 */
	private List<Collect> list_data;
	private ProgressDialog pd;
	private Collect c;
	ConnectionDetector cd;
	/**
	 * Checked once in onCreate. Without a connection no request is made and only a toast is shown.
	 */
	Boolean isInternetPresent = false;
	private Context ctx=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_drawer_collect);
		
		sp= this.getSharedPreferences("userInfo", Context.MODE_APPEND);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent == true){
			// The request starts before init. The reply is delivered through handler on the main
			// thread only after onCreate returns, and by then init has assigned the views.
			selcetcollect();
		}else{
			Toast.makeText(ctx, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
		
		init();

	}

	private void init() {
		yishoucang_top=(TextView) findViewById(R.id.yishoucang_top);
		yishoucang_top.getPaint().setFakeBoldText(false); // 不加粗
		collcet_back = (ImageView) findViewById(R.id.collcet_back);
		listview_data = (ListView) findViewById(R.id.collect_listview);
		img_collect=(LinearLayout) findViewById(R.id.img_collect);
		collcet_back.setOnClickListener(this);
		listview_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent detail = new Intent(ctx, collectActivity.class);
				// Passes the tapped Collect under "data" for collectActivity.
				detail.putExtra("data", list_data.get(position));
				Log.e("654456456654/////1", list_data.get(position).toString());
				startActivity(detail);
				
			}
		});
	}
	/**
	 * Built on the main thread during construction, so its cases run on the UI thread and may
	 * touch the list and dialog.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
		
			Bundle bundle=null;
			switch (msg.what) {
			case 1:
				bundle=msg.getData();
				String json=bundle.getString("result");
				selectissuedata(json);
				break;
				case 2:
					Toast.makeText(ctx, "查询失败", Toast.LENGTH_SHORT).show();
					break;
				// Sent when the reply is not valid JSON or lacks a "data" key.
				case 3:
					Toast.makeText(ctx, "网络异常", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	//查询
		private void selcetcollect() {
		pd=new ProgressDialog(ctx);
		pd.setTitle("加载提示");
		pd.setMessage("加载中请稍后...");
		pd.setCancelable(true); // 可以取消
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread(){
			public void run() {
				// Queries by the application-wide logged-in username, not by anything from the
				// Intent.
				String username=DemoApplication.getInstance().getUserName();
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", username));
				Log.e("---username---",username);
				String result=HttpUlit.post("select_collect_name",list);
				
				Log.e("---result---",username+"==="+result);
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("result",result);
				msg.setData(bundle);
				try {
					JSONObject jsonobject=new JSONObject(result);
					String data= jsonobject.getString("data");
					// getString either returns the value or throws. A present "data" key therefore
					// leads to case 1, and a missing one reaches case 3 through the catch.
					if(data!=null){
						msg.what=1;
					}else{
						msg.what=2;
					}
				} catch (JSONException e) {
					msg.what=3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	
		}


	// 解析数据填充
		private void selectissuedata(String select) {
			

			try {
				JSONObject json=new JSONObject(select);
				
				list_data=new ArrayList<Collect>();
				JSONArray json_array = json.getJSONArray("data");
				
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject obj = json_array.getJSONObject(i);
					
					if (obj != null) {
						c = new Collect();
						
						String phone=obj.getString("phone");
						String date=obj.getString("duedate");
						String bank=obj.getString("bank");
						String money=obj.getString("money");
						String linkman=obj.getString("linkman");
						String supportersid=obj.getString("supportersid");
						Log.e("546654///---", supportersid);
						String type=obj.getString("type");
						String Bankpoce=obj.getString("bankpoce");
						String issuetime=obj.getString("issuetime");
						String piaonum=obj.getString("piaonum");
						String zhangshu=obj.getString("zhangshu");
						// Drops the first five characters and keeps the next eleven, so a value
						// shaped yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm. A value shorter than 16
						// characters throws StringIndexOutOfBoundsException, which the
						// JSONException catch below does not handle.
						String itme=issuetime.substring(5).substring(0, 11);
						
						c.setZhangshu(zhangshu);
						c.setPiaonum(piaonum);
						c.setIssuetime(itme);
						c.setBankpoce(Bankpoce);
						c.setPhone(phone);
						c.setDate(date);
						c.setMoney(money);
						c.setBank(bank);
						c.setLinkman(linkman);
						c.setSupportersid(supportersid);
						c.setType(type);
						list_data.add(c);
						
					}
					}
				// An empty array hides the list and shows the img_collect placeholder instead.
				if(list_data.size()==0){
					listview_data.setVisibility(View.GONE);
					img_collect.setVisibility(View.VISIBLE);
				}else{
					//填充
					adapter=new CollectMyAdapter(ctx, list_data);
					listview_data.setAdapter(adapter);
					}
				// Reached only when parsing succeeds. On a JSONException the error is logged and
				// the dialog stays until the user cancels it.
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("===jsonerr==",e.toString());
			}
		}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.collcet_back:
			// Resets the tab index so DrawerIssueActivity next opens on its first tab.
			Constant.host_myshouchang=0;
			finish();
			break;
		}
	}
	
	
	//监听返回键
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Same tab reset as the back image, plus HostID set to 3 as in
					// DrawerIssueActivity.
					Constant.HostID=3;
					Constant.host_myshouchang=0;
					finish();
				}
				return super.onKeyDown(keyCode, event);
			}
			@Override
			protected void onResume() {
				super.onResume();
				MobclickAgent.onResume(this); // 友盟统计
			}

			@Override
			protected void onPause() {
				super.onPause();
				MobclickAgent.onPause(this); // 友盟统计
			}
}
