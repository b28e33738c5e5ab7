/*
 * Shows one bill record on a detail screen. The record arrives as a Supporters object in the
 * "data" extra, and the screen also lets the user collect or uncollect it, call its contact, open
 * the calculator with its amount, and, for users whose state is "1", delete it. Each server call
 * runs on a new thread through HttpUlit.post, and the reply goes back to the UI thread as a
 * Message whose what code picks the branch in one of four handlers. Every handler but
 * handler_collect closes the shared progress dialog pd. The parsed record s stays null until the
 * select_supporters_ID reply has been handled. Image bitmaps in imgList share their positions with
 * the URLs in urlList, and the image dialog pages through them with the shangyizhang and
 * xiayizhang counters.
 */
package com.cn.alritor.alritor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.cn.alritor.me.DrawerIssueActivity;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.ImageUtils;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;
import com.cn.alritor.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDetaileDnessActivity extends Activity implements View.OnClickListener{
	/**
	 * Detail text views that select_supporters_id fills. insert_collect later reads several of
	 * them back, with their display suffixes, as request values.
	 */
	private TextView textView_bankpoce,textView_bankname,textview_category,textview_linkname,textview_phone,
	textview_money,textview_expiredate,textview_knapsack,textview_remake,textview_istance,issue_date,
	piaoyuanxianxixinxi_top;
	private ImageView img_back,but_guanliyuan_dele,jisuanqi_piaoyuanxiangxi,yichu;
	private LinearLayout but_jiarucollect,but_quxiaocollect;
	private Button but_back1;
	private Supporters s;
	private Supporters supporters;
	/**
	 * Together with xiayizhang, the 1-based position of the image shown in the dialog. Both
	 * counters are set together and moved together, so they always hold the same value.
	 */
	private int shangyizhang;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	private ProgressDialog pd;
	private SharedPreferences sp;
	private UserInfo user;
	private String username;
	private GridView upphone;
	private PhotoAdapter ImgAdapter;
	private String position;
	private View view_dele1;
	private RelativeLayout re_phone;
	/**
	 * Binds the views, hides yichu, makes the header bold, and sends all clickable views to
	 * onClick. It must run after setContentView, because findViewById needs the inflated layout.
	 */
	private void init() {
		yichu=(ImageView) findViewById(R.id.yichu);
		yichu.setVisibility(View.GONE);
		jisuanqi_piaoyuanxiangxi=(ImageView) findViewById(R.id.jisuanqi_piaoyuanxiangxi);
		piaoyuanxianxixinxi_top=(TextView) findViewById(R.id.piaoyuanxianxixinxi_top);
		piaoyuanxianxixinxi_top.getPaint().setFakeBoldText(true);
		re_phone=(RelativeLayout) findViewById(R.id.re_phone);
		issue_date=(TextView) findViewById(R.id.issue_date);
		img_back=(ImageView) findViewById(R.id.detailedness_back);
		textView_bankpoce=(TextView) findViewById(R.id.textView_detailednesspoce);
		textView_bankname=(TextView) findViewById(R.id.textview_detailednessbankname);
		textview_category=(TextView) findViewById(R.id.textview_detailednesscategory);
		textview_linkname=(TextView) findViewById(R.id.detailedness_textviewlinkname);
		textview_phone=(TextView) findViewById(R.id.textview_detailednessphone);
		textview_money=(TextView) findViewById(R.id.textview_detailednessbankmoney);
		textview_expiredate=(TextView) findViewById(R.id.textView_expiredate);
		textview_knapsack=(TextView) findViewById(R.id.textview_detailednessknapsack);
		but_jiarucollect=(LinearLayout) findViewById(R.id.shoucang);
		but_quxiaocollect=(LinearLayout) findViewById(R.id.shoucanged);
		textview_remake=(TextView) findViewById(R.id.textview_remake);
		but_guanliyuan_dele=(ImageView) findViewById(R.id.admin_delete);
		textview_istance=(TextView) findViewById(R.id.textview_istance);
		upphone=(GridView) findViewById(R.id.upphone);
		img_back.setOnClickListener(this);
		jisuanqi_piaoyuanxiangxi.setOnClickListener(this);
		textview_phone.setOnClickListener(this);
		but_jiarucollect.setOnClickListener(this);
		but_quxiaocollect.setOnClickListener(this);
		re_phone.setOnClickListener(this);
		but_guanliyuan_dele.setOnClickListener(this);
	}
	/**
	 * Reads the user name and the intent extras, then starts three requests only when a connection
	 * is present: collect status, the record itself and the user's permission state. With no
	 * connection the screen stays empty and a toast says so.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailedness);
		username=DemoApplication.getInstance().getUserName();
		sp=getSharedPreferences("userInfo", Context.MODE_APPEND);
		init();
		Intent in=this.getIntent();
		supporters=(Supporters)in.getSerializableExtra("data");
		position=in.getStringExtra("arg2");
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// The three replies come back in any order. handler and handler1 both cancel pd, so
		// whichever of them handles the first reply closes the loading dialog opened by
		// supportes_select_id.
		if(isInternetPresent)
		{
			select_collect_id();
			supportes_select_id();
			selectstate();
		}
		else
		{
			Toast.makeText(this, "网络未开启", Toast.LENGTH_SHORT).show();
		}
		upphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Opens a dialog on the tapped image and lets the user page through imgList with the
			// next and previous buttons.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// An image that has not loaded (or failed to load) has nothing to show yet.
				if (imgList.get(arg2) == null) {
					return;
				}
				// Turns the 0-based grid position into the 1-based position both counters hold.
				// For example, tapping position 0 sets both to 1.
				shangyizhang=arg2+1;
				xiayizhang=arg2+1;
				View contentview1 = View.inflate(ctx, R.layout.item, null);
				ImageView iView = (ImageView) contentview1.findViewById(R.id.iv);
				// Every image in the dialog, including images paged to later, is scaled to the
				// width and height of the tapped bitmap.
				int[] parameter = { imgList.get(arg2).getWidth(),
						imgList.get(arg2).getHeight() };
				iView.setTag(parameter);
				final int[] parm = (int[]) iView.getTag();
				final Bitmap bmp = imgList.get(arg2);
				final Dialog dialog = new Dialog(ctx);
				final View contentview = View.inflate(ctx, R.layout.diaglog, null);
				final ImageView iv = (ImageView) contentview.findViewById(R.id.iv_dialog);
				final Button next = (Button) contentview.findViewById(R.id.next);
				final Button top = (Button) contentview.findViewById(R.id.top);
				Button bt = (Button) contentview.findViewById(R.id.btn);
				Bitmap bmBitmap = Bitmap.createScaledBitmap(
						bmp, parm[0],
						parm[1], true);
				iv.setImageBitmap(bmBitmap);
				dialog.setContentView(contentview);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When xiayizhang equals the list size, the last image is already shown,
						// so the next button hides instead of advancing; so it does when the next
						// image has not loaded.
						if(xiayizhang==imgList.size() || imgList.get(xiayizhang)==null)
						{
							next.setVisibility(View.GONE);
						}
						else
						{
							// Moving from position 1 sets both counters to 2 and shows imgList
							// index 1, so index = counter − 1. The earlier check on
							// imgList.get(xiayizhang) reads that same next index before the
							// counters move.
							shangyizhang++;
							xiayizhang++;
							top.setVisibility(View.VISIBLE);
							Bitmap bmp = imgList.get(xiayizhang-1);
							Bitmap bmBitmap = Bitmap.createScaledBitmap(
									bmp, parm[0],
									parm[1], true);
							iv.setImageBitmap(bmBitmap);
							dialog.setContentView(contentview);
						}
					}
				});
				top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// A value of 1 means the first image is shown, so the previous button
						// hides instead of stepping back; so it does when the previous image has
						// not loaded.
						if(shangyizhang==1 || imgList.get(shangyizhang-2)==null)
						{
							top.setVisibility(View.GONE);
						}
						else
						{
							// Moving back from position 2 sets both counters to 1 and shows index
							// 0. The check above used shangyizhang−2, which is the index of the
							// image now shown.
							xiayizhang--;
							shangyizhang--;
							next.setVisibility(View.VISIBLE);
							Bitmap bmp = imgList.get(shangyizhang-1);
							Bitmap bmBitmap = Bitmap.createScaledBitmap(
									bmp, parm[0],
									parm[1], true);
							iv.setImageBitmap(bmBitmap);
							dialog.setContentView(contentview);
						}
					}
				});
				
			    // Sizes the dialog to the full screen width and to the screen height minus 100
			    // pixels.
			    Window diaWindow = dialog.getWindow();
			    WindowManager.LayoutParams lp = diaWindow.getAttributes();
			    lp.width =  getResources().getDisplayMetrics().widthPixels;
			    lp.height = getResources().getDisplayMetrics().heightPixels-100;
			    diaWindow.setAttributes(lp);
			    dialog.show();
				ImgAdapter.notifyDataSetChanged();
			}

		});
	}	    
	/**
	 * Both fields point to this activity. Dialogs, toasts and intents use them as their Context.
	 */
	private Context ctx=this;
	private Context cxt=this;
	/**
	 * Image URLs in load order, index i holding image i+1. PhotoAdapter shows this list in the
	 * grid.
	 */
	private List<String> urlList=new ArrayList<>();
	/**
	 * Handles the insert_collect reply. Code 1 swaps to the uncollect button and queries the
	 * collect status again, 0 means the server refused, and 2 means the reply could not be parsed
	 * as JSON.
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler1=new Handler()
	{
		public void handleMessage(android.os.Message msg1) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (msg1.what)
			{
			case 0:
				Toast.makeText(cxt, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				but_jiarucollect.setVisibility(View.GONE);
				but_quxiaocollect.setVisibility(View.VISIBLE);
				select_collect_id();
				break;
			case 2:
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Handles the delete_collect reply. Code 2 swaps back to the collect button and queries the
	 * status again, −2 means the server refused, and 3 means the reply was not JSON.
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler2=new Handler()
	{
		public void handleMessage(android.os.Message delete_collect_result_msg2) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (delete_collect_result_msg2.what)
			{
			case -2:
				Toast.makeText(cxt, "取消收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				but_jiarucollect.setVisibility(View.VISIBLE);
				but_quxiaocollect.setVisibility(View.GONE);
				select_collect_id();
				break;
			case 3:
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Bitmaps in the same order as urlList. Entries can be null while an image has not loaded,
	 * which is why the dialog checks before showing one.
	 */
	private List<Bitmap> imgList= new ArrayList<>();;
	/**
	 * Main reply handler. Code 1 carries the record JSON, 2 means the admin delete succeeded, 5
	 * carries the user's permission state, and 0 shows the failure toast.
	 */
	@SuppressLint("HandlerLeak") Handler handler=new Handler()
		{
			public void handleMessage(Message msg) {
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				switch (msg.what) {
				case 1: // 获取数据
					Bundle bun = msg.getData();
					try {
						select_supporters_id(bun.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// The record is deleted; the collect cleanup follows and closes this screen.
					but_dele_collect_id();
					break;
				case 5:
					Bundle bun1=msg.getData();
					try
					{
						select_supporters_username(bun1.getString("result"));
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 0:
					Toast.makeText(SelectDetaileDnessActivity.this, "操作失败，臣妾做不到啊", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			};
		};
		/**
		 * See shangyizhang. The next button compares this counter with imgList.size() to know when
		 * the last image is shown.
		 */
		private int xiayizhang = 0;
		//加载票据图片列表
		private void huoquphoto() {
			// Builds one URL per image when piaonum is non-empty, initialising the global
			// ImageLoader with its default configuration first. The count comes from parsing
			// piaonum, so a non-numeric value throws NumberFormatException.
			if (!"".equals(s.getPiaonum().toString()) && s.getPiaonum() != null) {
					ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
					ImageLoader.getInstance().init(configuration); // 全局初始化此配置
					//判断有几张图片，加载几张图片 
					for (int i = 1; i <= Integer.parseInt(s.getPiaonum().toString()); i++) {
						// The image name is the record id, then "0", then the image number. For id
						// "123" and i = 2 this gives ".../image/12302.jpg".
						String imageUrl = Constant.server + "/alritor_imageservice/image/"+ supporters.getSupportersid() + "0" + i + ".jpg";
						urlList.add(imageUrl);
						// The dialog shows imgList's bitmaps, each at its urlList position once loaded.
						ImageUtils.loadInto(imgList, imageUrl);
						ImgAdapter = new PhotoAdapter(getApplicationContext(), urlList);
						upphone.setAdapter(ImgAdapter);
					}
			}
		}
		
		
	//设置返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the screen on Back and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//查询该用户权限
	private void selectstate() {
		// Posts the user name to select_userinfo_username and forwards the raw reply to handler as
		// code 5.
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", username));
				String result = HttpUlit.post("select_userinfo_username", list);
				Bundle bun = new Bundle();
				Message msg = new Message();
				bun.putString("result", result);
				msg.setData(bun);
				msg.what = 5;
				handler.sendMessage(msg);
			};
		}.start();

	}
	
	//获取行情里面的信息  接口：select_supporters_ID
	private void supportes_select_id() {
		// Shows the loading dialog, then fetches the full record by the id from the intent. The
		// reply is forwarded as code 1 under the key "data".
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() 
		{
			@Override
			public void run() {
				String supportes_id=supporters.getSupportersid();
			 	List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID",supportes_id));
				String result=HttpUlit.post("select_supporters_ID", list_suppoters);
				Message msg = new Message();
				Bundle bundle=new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				msg.what = 1;
				try {
					JSONObject json=new JSONObject(result);
					String data=json.getString("data");
					if(data!=null)
					{
						msg.what=1;
					}
					else
					{
						msg.what=0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	private void select_supporters_id(String data) throws JSONException 
	{
		// Expects exactly one record in the "data" array. Any other length, including zero, shows
		// the "may have been deleted" toast, and the screen's fields stay blank.
		JSONObject json=new JSONObject(data);
		JSONArray json_array=json.getJSONArray("data");
		System.out.println("json_array"+json_array+"length"+json_array.length());
		if (json_array.length()==1) {
			JSONObject obj= json_array.getJSONObject(0);
			if(obj!=null)
			{
				s=new Supporters();
				String phone=obj.getString("phone");
				String date=obj.getString("duedate");
				String bank=obj.getString("bank");
				String money=obj.getString("money");
				String linkman=obj.getString("linkman");
				String supportersid=obj.getString("supportersid");
				String type=obj.getString("type");
				String remark=obj.getString("remark");
				String endorsement=obj.getString("endorsement");
				String Bankpoce	=obj.getString("bankpoce");
				String issuetime=obj.getString("issuetime");
				String username=obj.getString("username");
				String checkedout=obj.getString("checkedout");
				String piaonum=obj.getString("piaonum");
				String zhangshu=obj.getString("zhangshu");
				s.setZhangshu(zhangshu);
				s.setPiaonum(piaonum);
				s.setCheckedout(checkedout);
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
				s.setUsername(username);
			}
			// Fills the views from s. The category gets "票" appended and the endorsement count
			// gets " 手" appended. The distance comes from the intent's object, not from the
			// server.
			if(s.getMoney()!=null)
			{
				textView_bankpoce.setText(s.getBankpoce());
				textView_bankname.setText(s.getBank());
				textview_category.setText(s.getType()+"票");
				textview_linkname.setText(s.getLinkman());
				textview_phone.setText(s.getPhone());
				// With zhangshu "1", money 50 shows as "50 万". With zhangshu 3 it shows as "50
				// 万x3张".
				if ("1".equals(s.getZhangshu().toString())) {
					textview_money.setText(s.getMoney()+" 万");
				}
				else
				{
					 
					textview_money.setText(s.getMoney()+" 万x"+s.getZhangshu().toString()+"张");
				}
				textview_expiredate.setText(s.getDate());
				textview_knapsack.setText(s.getEndorsement()+" 手");
				issue_date.setText(s.getIssuetime());
				textview_remake.setText(s.getRemark());
				textview_istance.setText(supporters.getJuli());
				// A piaonum of "0" hides the grid, but huoquphoto is still called, and it builds
				// no URLs in that case because its loop runs zero times.
				if("0".equals(s.getPiaonum()))
				{
					upphone.setVisibility(View.GONE);
				}
				huoquphoto();
			}
		}
		else 
		{
			Toast.makeText(ctx, "这张票也许已经删除了，请刷新后重新操作", Toast.LENGTH_LONG).show();
		}
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}
	
	private void select_supporters_username(String result) throws JSONException {
		// The state of the last element in the array wins. Only "1" shows the admin delete button,
		// and no state here hides it.
		user=new UserInfo();
		JSONObject json=new JSONObject(result);
		JSONArray json_array=json.getJSONArray("data");
		for(int i=0;i<json_array.length();i++)
		{
			JSONObject obj=json_array.getJSONObject(i);
			if(obj!=null)
			{
				String state=obj.getString("state");
				user.setState(state);
			}
		}
		if("1".equals(user.getState()))
		{
			but_guanliyuan_dele.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * "1" when the record is collected and "-1" when it is not. It stays null until the first
	 * status reply, and a reply with code 3 leaves it unchanged.
	 */
	private String collect_state=null;
	
	@Override
	public void onClick(View view) {
		// Dispatches every click registered in init, using the view id.
		switch (view.getId()) {
		
		//返回键事件
		case R.id.detailedness_back:
			finish();
			break;
			
		//添加收藏事件
		case R.id.shoucang:
			// s stays null until the record has loaded.
			if (s != null) {
				insert_collect();
			}
			break;
			
		//取消收藏事件
		case R.id.shoucanged:
			delete_collect();
			break;
		// The record delete reports through handler, which on success starts the collect cleanup;
		// the cleanup starts MainActivity and finishes this screen itself.
		case R.id.admin_delete:
			but_dele();
			break;
			
		case R.id.jisuanqi_piaoyuanxiangxi:
			Intent calculator = new Intent(this, CounterActivity.class);
			String jine = textview_money.getText().toString();
			// Keeps the amount before 万: "50 万" and "50 万x3张" become "50".
			if(jine.indexOf("万") != -1) {
				jine = jine.substring(0, jine.indexOf("万")).trim();
			}
			calculator.putExtra("jine", jine);
			calculator.putExtra("daoqishijian", textview_expiredate.getText().toString());
			startActivity(calculator);
			break;
			
			/*
			 *这里是点击该区域实现打电话功能
			 *我们先弹出一个提示框，提醒该用户是否允许进行拨打电话操作
			 */
		case R.id.re_phone:
			// Asks for confirmation first. Only the positive button dials, because ACTION_CALL
			// places the call directly and needs the CALL_PHONE permission.
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("提示");
			builder.setMessage("本应用将进行拨号操作，是否允许？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String s = "tel:"
							+ textview_phone.getText().toString();
					// The number is whatever the phone view currently shows, so it is blank until
					// the record has loaded.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(s));
					startActivity(intent);
					arg0.cancel();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
			break;

		case R.id.textview_detailednessphone:
			// Shows the same confirmation as the re_phone area, so tapping the number itself
			// behaves the same way.
			android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
			builder1.setTitle("提示");
			builder1.setMessage("本应用将进行拨号操作，是否允许？");
			builder1.setCancelable(false);
			builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String s = "tel:"
							+ textview_phone.getText().toString();
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(s));
					startActivity(intent);
					arg0.cancel();
				}
			});
			builder1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder1.show();
			break;
		default:
			break;
		}
	}
	private void but_dele_collect_id() {
		// Runs after a successful record delete. It posts the record id to Delete_piao_Collect_id
		// and ignores the reply, starts MainActivity, then chooses where to return using the
		// "panding" extra. Every branch finishes this screen.
		new Thread() {
			public void run() {
				String supportersid=supporters.getSupportersid();
				List<NameValuePair> collect = new ArrayList<NameValuePair>();
				collect.add(new BasicNameValuePair("ID",supportersid));
				HttpUlit.post("Delete_piao_Collect_id",
						collect);
				Intent detail = new Intent(ctx, MainActivity.class);
				SelectDetaileDnessActivity.this.startActivity(detail);
				// "me" also opens DrawerIssueActivity and resets Constant.host_myshouchang. "man"
				// starts MainActivity a second time and resets Constant.HostID.
				if("me".equals(getIntent().getStringExtra("panding")))
				{
					Intent detail1 = new Intent(ctx, DrawerIssueActivity.class);
					SelectDetaileDnessActivity.this.startActivity(detail1);
					Constant.host_myshouchang=0;
					finish();
				}
				else if("man".equals(getIntent().getStringExtra("panding")))
				{
					Intent detail2 = new Intent(ctx, MainActivity.class);
					SelectDetaileDnessActivity.this.startActivity(detail2);
					Constant.HostID = 0;
					finish();
				}
				else
				{
					finish();
				}
			};
		}.start();

	}
	private void but_dele() {
		// Opens a loading dialog only when none is showing. If one is already showing it is closed
		// instead, and the delete request is sent either way.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		} else {
			pd = new ProgressDialog(cxt);
			pd.setTitle("加载提示");
			pd.setMessage("正在加载请稍等...");
			pd.setCancelable(true);
			pd.show();
		}
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() 
		{
			@Override
			public void run() {
				String supportes_id=supporters.getSupportersid();
				List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID",supportes_id));
				String result=HttpUlit.post("delete_supporters_id", list_suppoters);
				Message msg = new Message();
				Bundle bundle=new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				try {
					JSONObject json=new JSONObject(result);
					String data=json.getString("data");
					// The server reports a successful delete as "data" equal to "1", and code 2
					// then deletes its collects and closes the screen. If parsing fails, what keeps
					// Message's default of 0, which shows the failure toast.
					if(data.equals("1"))
					{
						msg.what=2;
					}
					else
					{
						msg.what=0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	
		
	}

	// 收藏操作 接口insert_collect
	private void insert_collect() 
	{
		// Sends the record to insert_collect. Most values are read back from the text views, so
		// Type carries the "票" suffix and Endorsement carries " 手". The reply's "data" above 0
		// counts as success.
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载提示");
		pd.setMessage("正在加载请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
				 String bankpoce=textView_bankpoce.getText().toString();
				 String bankname=textView_bankname.getText().toString();
				 String type=textview_category.getText().toString();
				 String money=textview_money.getText().toString();
				 String dudate=textview_expiredate.getText().toString();
				 String knapsacke=textview_knapsack.getText().toString();
				 String name=textview_linkname.getText().toString();
				 String phone=textview_phone.getText().toString();
				 String remank=textview_remake.getText().toString();
				 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
				 Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				 String supports_id=supporters.getSupportersid();
				List<NameValuePair> list_collect = new ArrayList<NameValuePair>();
				list_collect.add(new BasicNameValuePair("Bankpoce",bankpoce));
				list_collect.add(new BasicNameValuePair("Bank",bankname));
				list_collect.add(new BasicNameValuePair("Type",type));
				// Money comes from s rather than from the view, which avoids the "万" and "张"
				// display text. For that reason s must be loaded, and onClick checks for this.
				list_collect.add(new BasicNameValuePair("Money",s.getMoney()));
				list_collect.add(new BasicNameValuePair("Dudate",dudate));
				list_collect.add(new BasicNameValuePair("Endorsement",knapsacke));
				list_collect.add(new BasicNameValuePair("Linkman",name));
				list_collect.add(new BasicNameValuePair("PHONE",phone));
				list_collect.add(new BasicNameValuePair("Remark",remank));
				list_collect.add(new BasicNameValuePair("Supportersid",supports_id));
				list_collect.add(new BasicNameValuePair("username",username));
				// The issue time sent is the current local time formatted as yyyy-MM-dd HH:mm:ss,
				// not the record's own issuetime.
				list_collect.add(new BasicNameValuePair("issuetime",formatter.format(curDate)));
				list_collect.add(new BasicNameValuePair("zhangshu",s.getZhangshu()));
				list_collect.add(new BasicNameValuePair("piaonum",s.getPiaonum()));
				String result = HttpUlit.post("insert_collect", list_collect);
				Message msg1 = new Message();
				Bundle bun1 = new Bundle();
				bun1.putString("data", result);
				msg1.setData(bun1);

				try {
					JSONObject json_obj = new JSONObject(result);
					int data = Integer.parseInt(json_obj.getString("data"));
					if (data > 0) {
						msg1.what = 1;
					} else {
						msg1.what = 0;
					}

				} catch (JSONException e) {
					msg1.what = 2;
					e.printStackTrace();
				}

				handler1.sendMessage(msg1);
			};
		}.start();

	}

	// 取消收藏操作，接口delete_collect_id
	private void delete_collect() {
		// Removes this user's collect of the record, using the record id and user name. A parsed
		// "data" above 0 becomes code 2, and anything else becomes −2.
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() 
		{
			@Override 
			public void run() {
				String delete_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_delete_id = new ArrayList<NameValuePair>();
				list_collect_delete_id.add(new BasicNameValuePair("ID",delete_collect_id));
				list_collect_delete_id.add(new BasicNameValuePair("username",username));
				String delete_collect_result = HttpUlit.post("delete_collect_id",list_collect_delete_id);
				Message delete_collect_result_msg2 = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", delete_collect_result);
				delete_collect_result_msg2.setData(bundle2);
				try {
					JSONObject json2 = new JSONObject(delete_collect_result);
					int data = Integer.parseInt(json2.getString("data"));
					if(data > 0) 
					{
						delete_collect_result_msg2.what = 2;
					} 
					else 
					{
						delete_collect_result_msg2.what = -2;
					}

				} 
				catch (JSONException e) 
				{
					delete_collect_result_msg2.what = 3;
					e.printStackTrace();
				}
				handler2.sendMessage(delete_collect_result_msg2);
			};
		}.start();

	}

	// 查询该用户名下的收藏ID
	private void select_collect_id() 
	{
		// Asks whether this user has collected the record. A non-empty "data" array means
		// collected (code 2), an empty array means not collected (−2), and a reply that is not
		// JSON gives 3.
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
				String select_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_id = new ArrayList<NameValuePair>();
				list_collect_id.add(new BasicNameValuePair("ID",select_collect_id));
				list_collect_id.add(new BasicNameValuePair("username",username));
				String select_collect_result = HttpUlit.post("select_collect_id",list_collect_id);
				Message collect_id_msg = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", select_collect_result);
				collect_id_msg.setData(bundle2);
				try {
					JSONObject json2 = new JSONObject(select_collect_result);
					JSONArray data=json2.getJSONArray("data");
					if (data.length()>0) {
						collect_id_msg.what = 2;
					} else {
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
	// 查询的收藏是否已经被取消
	@SuppressLint("HandlerLeak")
	Handler handler_collect=new Handler()
	{
		public void handleMessage(Message collect_id_msg) {
			// Maps the reply codes onto collect_state and then refreshes the buttons. This handler
			// does not touch pd.
			switch (collect_id_msg.what)
			{
			case 2:
				collect_state="1";
				break;
			case -2:
				collect_state="-1";
				break;
			}
			collectstate();
		};
	};
	//根据返回值显示出来该显示的图标
	public void collectstate() {
		// Shows exactly one of the collect and uncollect buttons. While the state is null, both
		// keep their current visibility.
		if("-1".equals(collect_state))
		{
			but_quxiaocollect.setVisibility(View.GONE);
			but_jiarucollect.setVisibility(View.VISIBLE);
		}
		else if("1".equals(collect_state))
		{
			but_jiarucollect.setVisibility(View.GONE);
			but_quxiaocollect.setVisibility(View.VISIBLE);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to Umeng analytics. The two calls are kept paired
		// in onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
