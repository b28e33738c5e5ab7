/*
 * Shows the results of a bill filter. onCreate shows a progress dialog and calls init, which reads
 * the filter values from the launching Intent. It then calls but_confirm, which posts those values
 * to screen_Invoice on a background thread. The reply reaches handler, which calls selectdata on
 * the main thread. selectdata stores each user's coordinates from the zuobiao array in data2, then
 * builds one Supporters per entry of the data array, with a distance label from jisuanjuli and
 * distance_name. When a distance limit is given, entries farther away are dropped, and an empty
 * result shows the no-data view instead of the list.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.MyAdapter;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选结果界面
 * 
 */
public class SelectResult extends Activity implements View.OnClickListener{
	private SharedPreferences sp;
	private ListView list_data;
	/**
	 * Rows shown in the list, rebuilt by selectdata; the item click listener indexes it by
	 * position, so it must stay in the same order as the adapter.
	 */
	private List<Supporters> data;
	private TextView shaixuanjieguojiemian_top;
	private LinearLayout img_nodata_shaixuan;
	/**
	 * Coordinates of every user from the zuobiao array; jisuanjuli and distance_name look users up
	 * here by username, and it is only ever appended to.
	 */
	private List<Supporters> data2 = new ArrayList<Supporters>();
	private ImageView select_back;
	private Context ctx = this;
	private MyAdapter adapter;
	private Intent in;
	private Supporters s;
	/**
	 * Distance limit in kilometres from the juli extra; null or empty turns off local distance
	 * filtering in selectdata.
	 */
	private String juli_shaixuan;
	/**
	 * These empty defaults are overwritten in init, and become null when an extra is absent.
	 */
	private String type = "";
	private String min_money = "";
	private String max_money = "";
	private String start_data = "";
	private String over_data = "";
	private String endorsement = "";
	private String check_statr = "";
	private ProgressDialog pd;
	private String result;
	
	/**
	 * 通过根据经度纬度计算距离
	 */
	public static double getDistance(double longitude1,double latitude1,double longitude2, double latitude2) 
	{ 
		// Haversine formula: a and b are the latitude and longitude differences in radians, s is
		// the central angle, and multiplying by 6378137 metres (Earth's equatorial radius) gives
		// the arc length.
		double Lat1 = rad(latitude1);                                                                                                                     
		double Lat2 = rad(latitude2); 
		double a = Lat1 - Lat2; 
		double b = rad(longitude1) - rad(longitude2); 
		double s = 2 * Math.asin(
				Math.sqrt(
						Math.pow(Math.sin(a/2),2) + Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin(b/2),2)
						)
				); 
		s = s *6378137; 
		// Math.round returns a long, so dividing by the long 10000 drops the fraction: 1234.5678 m
		// becomes 12345678 / 10000 = 1234, returned as 1234.0.
		s = Math.round(s * 10000) / 10000;
		return s; 
	} 
	/**
	 * Degrees to radians, e.g. 180 becomes π.
	 */
	private static double rad(double d){
		return d * Math.PI /180.0;
	}
	
	/**
	 * 初始化方法
	 */
	private void init(){
		list_data = (ListView) findViewById(R.id.selectresult_listview);
		shaixuanjieguojiemian_top = (TextView) findViewById(R.id.shaixuanjieguojiemian_top);
		shaixuanjieguojiemian_top.getPaint().setFakeBoldText(false);
		img_nodata_shaixuan = (LinearLayout) findViewById(R.id.img_nodata_shaixuan);
		select_back = (ImageView) findViewById(R.id.select_back);
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		select_back.setOnClickListener(this);
		// Opens the detail screen for the tapped row, passing its Supporters and the position as a
		// string; rows only exist once selectdata has filled data and set the adapter.
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent detail = new Intent(SelectResult.this,SelectDetaileDnessActivity.class);
				detail.putExtra("data", data.get(arg2));
				detail.putExtra("arg2",arg2+"");
				startActivity(detail);
			}
		});
		in = getIntent();
		// These extras are exactly what but_confirm sends; a missing extra becomes null.
		juli_shaixuan = in.getStringExtra("juli");
		type = in.getStringExtra("type");
		min_money = in.getStringExtra("min_money");
		max_money = in.getStringExtra("max_money");
		start_data = in.getStringExtra("start_data");
		over_data = in.getStringExtra("over_data");
		endorsement = in.getStringExtra("endorsement");
		check_statr = in.getStringExtra("check_statr");
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_result);
		// Shown before the request starts and cancelled only at the end of selectdata or in
		// handler's JSON failure branch.
		pd = new ProgressDialog(ctx);
		pd.setTitle("加载提示");
		pd.setMessage("表闹，加载可是件正事...");
		pd.setCancelable(true);
		pd.show();
		init();
		// init must run first, because but_confirm reads the fields it fills.
		but_confirm();
	}
	/**
	 * 提交筛选条件并请求筛选结果
	 */
	public void but_confirm(){
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		// The network post runs off the main thread and touches no views; its result is handed to
		// handler as message 1.
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> list_filter = new ArrayList<NameValuePair>();//票据信息
				list_filter.add(new BasicNameValuePair("check_statr", check_statr));
				// Drops the last character of type, e.g. "abc" becomes "ab"; because this rewrites
				// the field, a second call would trim again.
				if(type.length()>0){
					type = type.substring(0, type.length() - 1);//去掉最后一个字符
				}
				list_filter.add(new BasicNameValuePair("type", type));//票据类型
				list_filter.add(new BasicNameValuePair("min_money", min_money));//最小价格
				list_filter.add(new BasicNameValuePair("max_money", max_money));//最大价格
				list_filter.add(new BasicNameValuePair("start_data", start_data));//筛选开始时间
				list_filter.add(new BasicNameValuePair("over_data", over_data));//筛选结束时间
				list_filter.add(new BasicNameValuePair("endorsement", endorsement));//是否为背书票
				// juli is sent as received; selectdata also applies the same limit locally.
				list_filter.add(new BasicNameValuePair("juli", juli_shaixuan));
				
				String result = HttpUlit.post("screen_Invoice", list_filter);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
				
			};
		}.start();
	}
	/**
	 * Created on the main thread, so it may update the list and dialog. A JSONException from
	 * selectdata hides the list, shows the no-data layout and closes the dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Bundle bun = msg.getData();
					selectdata(bun.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
					list_data.setVisibility(View.GONE);
					img_nodata_shaixuan.setVisibility(View.VISIBLE);
					if(pd!=null && pd.isShowing()){
						pd.cancel();
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 *  得到JSON数据
	 * @param select
	 * @throws JSONException
	 */
	private void selectdata(String select)throws JSONException{
		// Both the data and zuobiao arrays must be present, or getJSONArray throws and handler
		// shows the no-data view.
		JSONObject json = new JSONObject(select);
		data = new ArrayList<Supporters>();
		JSONArray json_array = json.getJSONArray("data");
		JSONArray zuobiao = json.getJSONArray("zuobiao");
		// Coordinates are loaded before the rows because jisuanjuli looks each row's username up
		// in data2.
		for (int z = 0; z < zuobiao.length(); z++) {
			JSONObject objz = zuobiao.getJSONObject(z);
			if(objz != null){
				s = new Supporters();
				String username = objz.getString("username");
				String jingdu = objz.getString("longitude");
				String weidu = objz.getString("latitude");//数据组装
				s.setUsername(username);
				s.setJingdu(jingdu);
				s.setWeidu(weidu);
				data2.add(s);
			}
		}
		// The two loops build identical rows and differ only in the distance limit and the marker
		// check before formatting.
		if(juli_shaixuan!=null && !"".equals(juli_shaixuan)){
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				if(obj != null){
					s = new Supporters();
					String phone = obj.getString("phone");
					String date = obj.getString("duedate");
					String bank = obj.getString("bank");
					String money = obj.getString("money");
					String linkman = obj.getString("linkman");
					String Bankpoce = obj.getString("bankpoce");
					String supportersid = obj.getString("supportersid");
					String zhangshu = obj.getString("zhangshu");
					String piaonum = obj.getString("piaonum");
					String type = obj.getString("type");
					String issuetime = obj.getString("issuetime");
					String username = obj.getString("username");
					String juli = jisuanjuli(username);
					// Numeric distances are in metres. With juli_shaixuan "5" the limit is 5000: a
					// 6000.0 m entry is skipped, and a 2345.0 m entry becomes 2.345, then "2km"
					// after the text from the dot onward is cut.
					if(!"".equals(juli) && !"未知距离".equals(juli)){
						if((int)Double.parseDouble(juli) > (Integer.parseInt(juli_shaixuan))*1000){
							continue;
						}
						if(Double.parseDouble(juli) > 1000d){
							juli = (Double.parseDouble(juli)/1000)+"";
							int dot = juli.indexOf(".");
							juli = juli.substring(0, dot)+"km";
						}else{
							// Short distances keep the double's text, e.g. "800.0m".
							juli = juli+"m";
						}
					}
					s.setPiaonum(piaonum);
					s.setZhangshu(zhangshu);
					s.setBankpoce(Bankpoce);
					s.setUsername(username);
					s.setIssuetime(issuetime);
					s.setPhone(phone);
					s.setDate(date);
					s.setMoney(money);
					s.setBank(bank);
					s.setLinkman(linkman);
					s.setSupportersid(supportersid);
					s.setType(type);
					s.setJuli(juli);
					data.add(s);
				}
			}
		}else{
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				if(obj != null){
					s = new Supporters();
					String phone = obj.getString("phone");
					String date = obj.getString("duedate");
					String bank = obj.getString("bank");
					String money = obj.getString("money");
					String linkman = obj.getString("linkman");
					String Bankpoce = obj.getString("bankpoce");
					String supportersid = obj.getString("supportersid");
					String type = obj.getString("type");
					String issuetime = obj.getString("issuetime");
					String username = obj.getString("username");
					String zhangshu = obj.getString("zhangshu");
					String piaonum = obj.getString("piaonum");
					String juli = jisuanjuli(username);
					// Marker strings are shown unchanged; any other value is parsed as metres.
					if(!juli.equals("未采集") && !juli.equals("未知距离")){
						if(Double.parseDouble(juli) > 1000d){
							juli = (Double.parseDouble(juli)/1000)+"";
							int dot = juli.indexOf(".");
							juli = juli.substring(0, dot)+"km";
						}else{
							juli = juli+"m";
						}
					}
					s.setPiaonum(piaonum);
					s.setZhangshu(zhangshu);
					s.setBankpoce(Bankpoce);
					s.setUsername(username);
					s.setIssuetime(issuetime);
					s.setPhone(phone);
					s.setDate(date);
					s.setMoney(money);
					s.setBank(bank);
					s.setLinkman(linkman);
					s.setSupportersid(supportersid);
					s.setType(type);
					s.setJuli(juli);
					data.add(s);
				}
			}
		}
		// An empty result hides the list and shows the no-data layout instead of attaching an
		// empty adapter.
		if(data.size() == 0){
			list_data.setVisibility(View.GONE);
			img_nodata_shaixuan.setVisibility(View.VISIBLE);
		}else{
			adapter = new MyAdapter(this, data);
			list_data.setAdapter(adapter);
		}
		if(pd!=null && pd.isShowing()){
			pd.cancel();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Returns the unknown-distance marker unless username appears in data2. In that case it
	 * measures from that user to the logged-in user through distance_name, stopping at the first
	 * match.
	 */
	public String jisuanjuli(String username){
		String juli = "未知距离";
		String twousername = "";//自己的用户名
		for (int z = 0; z < data2.size(); z++) {
			if(username.equals(data2.get(z).getUsername())){
				//计算两个经度纬度点的距离
				twousername = DemoApplication.getInstance().getUserName();
				juli = distance_name(username, twousername);
				break;
			}else{
				juli = "未知距离";
				continue;
			}
		}
		return juli;
	}
	/**
	 * Scans all of data2 for both users, so with duplicate usernames the last entry wins. A
	 * coordinate of exactly 0 on either side counts as missing and gives the unknown-distance
	 * marker. Otherwise it returns the metre distance as text, such as "2345.0".
	 */
	public String distance_name(String usernameone,String twousername){
		double oneusername_jingdu = 0;
		double oneusername_weidu = 0;
		double twousername_jingdu = 0;
		double twousername_weidu = 0;
		String juli = "";
		if(usernameone != null && twousername!= null && usernameone!="" && twousername!=""){
			for (int i = 0; i < data2.size(); i++) {
				if(usernameone.equals(data2.get(i).getUsername())){
					oneusername_jingdu = Double.parseDouble(data2.get(i).getJingdu());
					oneusername_weidu = Double.parseDouble(data2.get(i).getWeidu());
				}
				if(twousername.equals(data2.get(i).getUsername())){
					twousername_jingdu = Double.parseDouble(data2.get(i).getJingdu());
					twousername_weidu = Double.parseDouble(data2.get(i).getWeidu());
				}
			}
			
			if(0d!=oneusername_jingdu && 0d!=oneusername_weidu &&0d!=twousername_jingdu && 0d!=twousername_weidu){
				double s = getDistance(oneusername_jingdu, oneusername_weidu, twousername_jingdu, twousername_weidu);
				juli = s+"";
			}else{
				juli = "未知距离";
			}
		}else{
			if(usernameone != null && usernameone!=""){
				if(twousername == null || twousername == ""){
					juli = "未知距离";
				}
			}else{
				juli = "未知距离";
			}
		}
		return juli;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
