/*
 * Shows the details of one record passed in the intent's "data" extra, and lets the user collect
 * it, uncollect it, delete it as an admin, call its phone number, open a calculator and page
 * through its images. onCreate reads the record and the "arg2" position, then starts two
 * background requests when a connection is present: one for the collected state and one for the
 * full details. Each worker thread posts form pairs through HttpUlit.post and sends a Message
 * whose what code picks a branch in one of four Handlers, which update views on the main thread.
 * The detail reply fills s and the text views, then huoquphoto builds the image grid. The progress
 * dialog pd is shared by all requests, and each handler cancels it if it is showing.
 */
package com.cn.alritor.me;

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
import android.util.Log;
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
import com.cn.alritor.alritor.others.LocalUserInfo;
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

public class Drawer_DetaileDnessActivity extends Activity implements View.OnClickListener
{
	/**
	 * Record read from the intent in onCreate; every request takes its id from here, so it must be
	 * set before any request starts.
	 */
	private Supporters	supporters;
	/**
	 * Record rebuilt from the detail reply in select_supporters_id; it stays null until that reply
	 * arrives.
	 */
	private Supporters	s;
	private GridView	upphone;
	/**
	 * Paging counters for the image dialog, both holding the 1-based position of the image on
	 * show.
	 */
	private int			shangyizhang;
	private int			xiayizhang	= 0;
	
	private ImageView	img_back;
	private TextView	textView_bankpoce;
	private TextView	textView_bankname;
	private TextView	textview_category;
	private TextView	textview_linkname;
	private TextView	textview_phone;
	private TextView	textview_money;
	private TextView	textview_expiredate;
	private TextView	textview_knapsack;
	private TextView	textview_remake;
	private TextView	textview_istance;
	/**
	 * Progress dialog shared by all requests; whichever handler runs first cancels it.
	 */
	private ProgressDialog	pd	= null;
	/**
	 * Raw "arg2" extra; it is parsed as an int and reduced by 3 to form the result sent back when
	 * the screen closes.
	 */
	private String		position;
	private TextView	piaoyuanxianxixinxi_top;
	private TextView	issue_date;
	private ImageView	jisuanqi_piaoyuanxiangxi;
	private RelativeLayout	re_phone;
	private LinearLayout	shoucang;
	private LinearLayout	shoucanged;
	private View view_dele1;
	private SharedPreferences sp;
	private String username;
	private ImageView admin_delete;
	private ImageView yichu;
	private UserInfo user;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private Button but_back1;
	/**
	 * "1" when the record is collected, "-1" when it is not, and null until the first state reply.
	 */
	private String collect_state = null;
	
	/**
	 * Takes the result of select_collect_id: 2 means collected and -2 means not collected. On 3, a
	 * reply that failed to parse, the state is left as it was. collectstate runs after every
	 * message, so on 3 with no earlier state the layouts do not change.
	 */
	Handler handler_collect = new Handler()
	{
		@Override
		public void handleMessage(Message collect_id_msg)
		{
			switch (collect_id_msg.what)
			{
				case 2:
					collect_state="1";
					break;
				
				case -2:
					collect_state="-1";
					break;
				case 3:
					break;
				default:
					break;
			}
			collectstate();
		}
	};

	/**
	 * Both contexts are this activity; dialogs, progress dialogs and toasts use them.
	 */
	private Context ctx = this;
	private Context cxt = this;
	private PhotoAdapter ImgAdapter;
	/**
	 * Parallel lists: urlList feeds the grid adapter, and imgList holds the loaded bitmaps at the
	 * same positions for the dialog.
	 */
	private List<String> urlList = new ArrayList<String>();
	private List<Bitmap> imgList = new ArrayList<Bitmap>();


	/**
	 * Looks up the views and routes their clicks to onClick; it must run after setContentView,
	 * since findViewById reads the inflated layout.
	 */
	private void init()
	{
		
		piaoyuanxianxixinxi_top = (TextView) findViewById(R.id.piaoyuanxianxixinxi_top);
		jisuanqi_piaoyuanxiangxi = (ImageView) findViewById(R.id.jisuanqi_piaoyuanxiangxi);
		piaoyuanxianxixinxi_top.getPaint().setFakeBoldText(false);
		yichu = (ImageView)findViewById(R.id.yichu);
		yichu.setVisibility(View.GONE);
		admin_delete = (ImageView) findViewById(R.id.admin_delete);
		re_phone = (RelativeLayout) findViewById(R.id.re_phone );
		issue_date = (TextView) findViewById(R.id.issue_date );
		
		img_back = (ImageView) findViewById(R.id.detailedness_back);
		
		textView_bankpoce = (TextView) findViewById(R.id.textView_detailednesspoce);
		textView_bankname = (TextView) findViewById(R.id.textview_detailednessbankname);
		textview_category = (TextView) findViewById(R.id.textview_detailednesscategory);
		textview_linkname = (TextView) findViewById(R.id.detailedness_textviewlinkname);
		textview_phone = (TextView) findViewById(R.id.textview_detailednessphone);
		textview_money = (TextView) findViewById(R.id.textview_detailednessbankmoney);
		textview_expiredate = (TextView) findViewById(R.id.textView_expiredate);
		textview_knapsack = (TextView) findViewById(R.id.textview_detailednessknapsack);
		shoucang = (LinearLayout) findViewById(R.id.shoucang);
		shoucanged = (LinearLayout) findViewById(R.id.shoucanged);
		textview_remake = (TextView) findViewById(R.id.textview_remake);
		textview_istance = (TextView) findViewById(R.id.textview_istance);
		upphone = (GridView) findViewById(R.id.upphone);
		
		admin_delete.setOnClickListener(this);
		jisuanqi_piaoyuanxiangxi.setOnClickListener(this);
		img_back.setOnClickListener(this);
		textview_phone.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		shoucanged.setOnClickListener(this);
		re_phone.setOnClickListener(this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailedness);
		// Opens the preferences under "userInfo" and stores them in sp.
		sp = getSharedPreferences("userInfo", MODE_APPEND);
		username = DemoApplication.getInstance().getUserName();
		
		init();
		
		Intent in = getIntent();
		Log.e("--------", LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("state"));
		// A locally cached user state of "1" shows the admin delete button before any server
		// reply.
		if (LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("state").equals("1"))
		{
			Log.e("", LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("state"));
			admin_delete.setVisibility(View.VISIBLE);
		}
		// The record and position come from the launching intent; a missing "data" extra leaves
		// supporters null, and each request reads it.
		supporters = (Supporters) in.getSerializableExtra("data");
		position = in.getStringExtra("arg2");
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection neither request starts, so s stays null, the collect button does
		// nothing and the detail views keep their layout text.
		if (isInternetPresent)
		{
			select_collect_id();
			supportes_select_id();
		}else{
			Toast.makeText(Drawer_DetaileDnessActivity.this, "网络未开启", Toast.LENGTH_SHORT).show();
		}

		// Shows the tapped image in a dialog with previous/next paging
		upphone.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
			{
				// Both paging counters hold the shown image's 1-based position, so tapping grid
				// item 0 sets both to 1, and imgList.get(counter - 1) gives back the bitmap. An
				// image still loading, or that failed to load, has no bitmap yet and opens nothing.
				if (imgList.get(arg2) == null) {
					return;
				}
				shangyizhang = arg2+1;
				xiayizhang = arg2+1;
				// This layout is inflated only to carry the tapped image's size in a view tag;
				// parm then holds that width and height for the whole dialog.
				final View contentview1 = View.inflate(ctx, R.layout.item, null);
				ImageView iView = (ImageView) contentview1.findViewById(R.id.iv);
				int[] parameter = new int[2];
				parameter[0] = imgList.get(arg2).getWidth();

				parameter[1] = imgList.get(arg2).getHeight();

				iView.setTag(parameter);

				final int[] parm = (int[]) iView.getTag();

				final Bitmap bmp = imgList.get(arg2);
				final Dialog dialog = new Dialog(ctx);
				final View contentview = View.inflate(ctx, R.layout.diaglog, null);
				final ImageView iv = (ImageView) contentview.findViewById(R.id.iv_dialog);
				Button bt = (Button) contentview.findViewById(R.id.btn);
				final Button next = (Button) contentview.findViewById(R.id.next);
				final Button top = (Button) contentview.findViewById(R.id.top);

				// Every page is scaled to the tapped image's size. If an 800x600 image was tapped
				// and the next one is 600x800, the next one is shown stretched to 800x600.
				Bitmap bmBitmap = Bitmap.createScaledBitmap(bmp, parm[0], parm[1], true);
				iv.setImageBitmap(bmBitmap);

				// The content view is set again on every page turn so the dialog shows the new
				// bitmap.
				dialog.setContentView(contentview);
				bt.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}

				});
				next.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Paging stops at the last image by hiding this button. With 3 images the
						// counter reaches 3 and the next tap only hides the button, so the index
						// never goes past imgList.size() - 1. It also stops before an image with no
						// bitmap yet.
						if(xiayizhang==imgList.size() || imgList.get(xiayizhang)==null){
							next.setVisibility(View.GONE);
						}else{
						shangyizhang++;
						xiayizhang++;
						top.setVisibility(View.VISIBLE);
						Bitmap bmp = imgList.get(xiayizhang-1);
						Bitmap bmBitmap = Bitmap.createScaledBitmap(bmp, parm[0], parm[1], true);
						iv.setImageBitmap(bmBitmap);
						dialog.setContentView(contentview);
						}
					}

				});
				top.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// Position 1 is the first image. Tapping here at that point hides the
						// button instead of stepping to index -1. It also stops after an image with
						// no bitmap yet.
						if(shangyizhang==1 || imgList.get(shangyizhang-2)==null){
							top.setVisibility(View.GONE);
						}else{
						xiayizhang--;
						shangyizhang--;
						next.setVisibility(View.VISIBLE);
						Bitmap bmp = imgList.get(shangyizhang-1);
						Bitmap bmBitmap = Bitmap.createScaledBitmap(bmp, parm[0], parm[1], true);
						iv.setImageBitmap(bmBitmap);
						dialog.setContentView(contentview);
						}
					}

				});
				// The dialog takes the full screen width and the screen height less 100 pixels, so
				// a 1080x1920 screen gives a 1080x1820 dialog.
				Window  diaWindow = dialog.getWindow();
				WindowManager.LayoutParams  lp = diaWindow.getAttributes();
				lp.width = getResources().getDisplayMetrics().widthPixels;
				lp.height = getResources().getDisplayMetrics().heightPixels-100;
				diaWindow.setAttributes(lp);
				dialog.show();
				// Refreshes the grid so it redraws after the dialog opens.
				ImgAdapter.notifyDataSetChanged();
			}
		});
		
	}

	// Builds one image URL per ticket image from the ticket id and index
	private void huoquphoto()
	{
		// Runs only when the reply gave a non-empty image count.
		if (!"".equals(s.getPiaonum()) && s.getPiaonum() != null)
		{
			// Sets up the image loader with a default configuration on each call, before the grid
			// adapter needs it.
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
			ImageLoader.getInstance().init(configuration);
			// piaonum is the image count; "3" gives i = 1, 2 and 3.
			for(int i = 1;i<=Integer.parseInt(s.getPiaonum().toString());i++){
				// The URL joins the server, the image path, the record id, a literal "0" and the
				// index, so id 123 and i = 2 give ".../image/12302.jpg". From i = 10 the name
				// becomes "12301 0.jpg" without the space, that is "123010.jpg".
				String imageUrl = Constant.server + "/alritor_imageservice/image/" + supporters.getSupportersid()+ "0" + i+ ".jpg";
				urlList.add(imageUrl);
				// The dialog shows imgList's bitmaps, each at its urlList position once loaded.
				ImageUtils.loadInto(imgList, imageUrl);
				// A new adapter is built and set on every pass over the growing urlList; the grid
				// ends up with the one built on the last pass.
				ImgAdapter = new PhotoAdapter(getApplicationContext(), urlList);
			upphone.setAdapter(ImgAdapter);
			}

		}
	}
	
	/**
	 * Takes the result of insert_collect: 1 shows the collected layout and asks the server again
	 * for the state, 0 shows a failure toast, and 2 is a reply that failed to parse.
	 */
	Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg1)
		{
			if (pd != null && pd.isShowing())
				pd.cancel();
			switch (msg1.what)
			{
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
					
				default:
					break;
			}
		}
	};
	
	/**
	 * Takes the result of delete_collect: 2 shows the uncollected layout and asks the server again
	 * for the state, -2 shows a failure toast, and 3 is a reply that failed to parse.
	 */
	Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message delete_collect_result_msg2)
		{
			if (pd != null && pd.isShowing())
				pd.cancel();
			switch (delete_collect_result_msg2.what)
			{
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
	 * Asks the server for the user's info by username and hands the raw reply to handler under
	 * code 5.
	 */
	private void selectstate()
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", username));
				String result = HttpUlit.post("select_userinfo_username",list);
				Bundle bun = new Bundle();
				Message msg = new Message();
				bun.putString("result", result);
				Log.e("-3120-321", result.toString());
				msg.setData(bun);
				msg.what = 5;
				handler.sendMessage(msg);

			}
		}.start();
	}
	
	/**
	 * Main handler for the detail, delete and user-info replies. Code 1 fills the views, 0 shows a
	 * failure toast, 2 closes the screen after a delete, and 5 reads the user state.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (pd != null && pd.isShowing())
				pd.cancel();
			switch (msg.what)
			{
				case 1:

					Bundle bun = msg.getData();
					try
					{
						select_supporters_id(bun.getString("data"));
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case 0:
					Toast.makeText(Drawer_DetaileDnessActivity.this, "操作失败，臣妾做不到啊", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Intent detail1 = new Intent();
					Constant.host_myshouchang=0;
					// The result carries position minus 3 as a string, so a position of "7" sends
					// back "4"; the back button and back key build the same result.
					int arg = Integer.parseInt(position) - 3;
					detail1.putExtra("data", arg +"");
					setResult(RESULT_CANCELED, detail1);
					finish();
					
					break;
				case 5:
					Bundle bun1 = msg.getData();
					try
					{
						select_supporters_username(bun1.getString("result"));
						
					} catch (JSONException e)
					{
						e.printStackTrace();
						Log.e("djsaokdow", "handleMessage: ");
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Shows pd, then fetches the full record by id on a worker thread and sends the raw reply to
	 * handler.
	 */
	private void supportes_select_id()
	{
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();

		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());

		new Thread()
		{
			@Override
			public void run()
			{
				String supportes_id = supporters.getSupportersid();
				List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID", supportes_id));
				
				String result = HttpUlit.post("select_supporters_ID", list_suppoters);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				// Code 1 is set before parsing, so if the reply fails to parse it still goes out
				// as 1. The handler then parses it again, and its catch only logs the failure.
				msg.what = 1;
				try
				{
					JSONObject json;
					json = new JSONObject(result);
					String data = json.getString("data");
					if (data != null)
					{
						msg.what = 1;
					} else
					{
						msg.what = 0;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	/**
	 * Parses the detail reply into a new s and fills every text view from it. The views are set
	 * inside the loop, so with several array entries the last one wins.
	 */
	private void select_supporters_id(String data) throws JSONException
	{
		s = new Supporters();
		JSONObject json = new JSONObject(data);
		JSONArray json_array = json.getJSONArray("data");
		for (int i = 0; i < json_array.length(); i++)
		{
			JSONObject obj = json_array.getJSONObject(i);
			if (obj != null)
			{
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
				
				String username = obj.getString("username");
				String checkedout = obj.getString("checkedout");
				String zhangshu = obj.getString("zhangshu");
				String piaonum = obj.getString("piaonum");
				
				s.setPiaonum(piaonum);
				s.setZhangshu(zhangshu);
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
			
			textView_bankpoce.setText(s.getBankpoce());
			textView_bankname.setText(s.getBank());
			// Adds the fixed suffixes, so money "50" with zhangshu "2" shows as "50 万x2张" and
			// endorsement "3" shows as "3 手".
			textview_category.setText(s.getType() + "票");
			textview_linkname.setText(s.getLinkman());
			textview_phone.setText(s.getPhone());
			textview_money.setText(s.getMoney() + " 万x"+ s.getZhangshu() + "张");
			textview_expiredate.setText(s.getDate());
			textview_knapsack.setText(s.getEndorsement() + " 手");
			issue_date.setText(s.getIssuetime());
			textview_remake.setText(s.getRemark());
			// The distance comes from the intent's record, not from the reply.
			textview_istance.setText(supporters.getJuli());
		}
		// A piaonum of "0" means no images, so the grid is hidden. huoquphoto still runs next and
		// its loop adds nothing. An empty array leaves piaonum null, and huoquphoto adds nothing.
		if ("0".equals(s.getPiaonum())){
			upphone.setVisibility(View.GONE);		
		}
		else
		{
			upphone.setVisibility(View.VISIBLE);
		}
		// The grid's visibility is set before its images are built.
		huoquphoto();
		// Cancels the dialog again in case the handler above did not.
		if (pd != null && pd.isShowing())
			pd.cancel();
		// Empty money text after the reply is read as a record that may have been removed, and a
		// long toast says so.
		if (("".equals(textview_money.getText().toString())
				|| textview_money.getText().toString() == null))
		{
			Toast.makeText(ctx, "这张票也许已经删除了，请刷新后重新操作", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the state from the user-info reply, keeping the last entry; "1" shows the admin delete
	 * button.
	 */
	private void select_supporters_username(String string) throws JSONException
	{
		user = new UserInfo();
		JSONObject json = new JSONObject(string);
		JSONArray json_array = json.getJSONArray("data");
		Log.e("132312", "312321"+json_array.toString());
		for (int i = 0; i < json_array.length(); i++)
		{
			JSONObject obj = json_array.getJSONObject(i);
			if (obj != null)
			{
				String state = obj.getString("state");
				user.setState(state);

			}
		}
		Log.e("21312", user.getState());
		if ("1".equals(user.getState()))
		{
			admin_delete.setVisibility(View.VISIBLE);

		}else if (username!="")
		{

		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Closes the screen with the same position result as the back key.
			case R.id.detailedness_back:
				Intent detail1 = new Intent();
				Constant.host_myshouchang=0;
				int arg = Integer.parseInt(position) - 3;
				detail1.putExtra("data", arg +"" );
				setResult(RESULT_CANCELED, detail1);
				finish();
				break;
			case R.id.shoucang:
				// The collect sends the loaded ticket's s, so it waits for the ticket's reply.
				if (s != null) {
					insert_collect();
				}
				break;
			// Asks the server to remove the collect; handler2 swaps the layouts once the reply
			// comes back.
			case R.id.shoucanged:
				delete_collect();
				break;
			// Two delete requests start at once on separate threads: one for the record and one
			// for its collects. Both can end the screen.
			case R.id.admin_delete:
				but_dele();
				but_dele_collect_id();
				break;
			case R.id.jisuanqi_piaoyuanxiangxi:
				Intent calculator = new Intent(Drawer_DetaileDnessActivity.this,CounterActivity.class);
				// The shown text is read, not s, so the amount sent follows the text view even
				// before a reply.
				String jine = textview_money.getText().toString();
				// The unit and count added to the amount are cut, so "50 万x2张" becomes "50" before it
				// goes to the calculator.
				if(jine.indexOf("万")!=-1){
					jine = jine.substring(0, jine.indexOf("万")).trim();
				}
				calculator.putExtra("jine", jine);
				calculator.putExtra("daoqishijian", textview_expiredate.getText().toString());
				startActivity(calculator);
				break;
			// Both the phone row and the phone text ask for confirmation, then dial the shown
			// number with ACTION_CALL, which Android allows only with the CALL_PHONE permission.
			// The dialog cannot be dismissed outside its buttons.
			case R.id.re_phone:
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("提示");
				builder.setMessage("示例应用将进行拨号操作，是否允许？");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						String s = "tel:" + textview_phone.getText().toString();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(s));
						startActivity(intent);
						arg0.cancel();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.cancel();
					}
				});
				builder.show();
				break;
			case R.id.textview_detailednessphone:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
				builder1.setTitle("提示");
				builder1.setMessage("示例应用将进行拨号操作，是否允许？");
				builder1.setCancelable(false);
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						String s = "tel:" + textview_phone.getText().toString();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(s));
						startActivity(intent);
						arg0.cancel();
					}
				});
				builder1.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.cancel();
					}
				});
				builder1.show();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sends checkedout "0" for this record and ignores the reply.
	 */
	private void Update_supporters_checkein()
	{
		
		new Thread()
		{
			public void run()
			{
				String supportersid = supporters.getSupportersid();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("supportersid", supportersid));
				list.add(new BasicNameValuePair("checkedout", "0"));
				
				HttpUlit.post("Update_supporters_checkeout", list);
				
			}
		}.start();
	}
	
	/**
	 * Sends checkedout "1" to the same endpoint and ignores the reply.
	 */
	private void Update_supporters_checkeout()
	{
		
		new Thread()
		{
			public void run()
			{
				String supportersid = supporters.getSupportersid();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("supportersid", supportersid));
				list.add(new BasicNameValuePair("checkedout", "1"));
				
				HttpUlit.post("Update_supporters_checkeout", list);
				
			}
		}.start();
	}
	
	/**
	 * Deletes the collects for this record by id, ignores the reply, then sets the position result
	 * and closes the screen from the worker thread.
	 */
	private void but_dele_collect_id()
	{
		
		new Thread()
		{
			public void run()
			{
				String supportersid = supporters.getSupportersid();
				List<NameValuePair> collect = new ArrayList<NameValuePair>();
				collect.add(new BasicNameValuePair("ID", supportersid));
				
				HttpUlit.post("Delete_piao_Collect_id", collect);
				Intent detail1 = new Intent();
				Constant.host_myshouchang=0;
				int arg = Integer.parseInt(position) - 3;
				detail1.putExtra("data", arg +"" );
				setResult(RESULT_CANCELED, detail1);
				finish();
				
			}
		}.start();
	}
	
	/**
	 * A progress dialog already showing is cancelled and no new one opens; otherwise a new one is
	 * shown. Then the record is deleted by id.
	 */
	private void but_dele()
	{
		
		if (pd != null && pd.isShowing())
			pd.cancel();
		else
		{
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
			public void run()
			{
				String supportes_id = supporters.getSupportersid();
				List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID", supportes_id));
				
				String result = HttpUlit.post("delete_supporters_id", list_suppoters);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				try
				{
					JSONObject jsonobj = new JSONObject(result);
					String data = jsonobj.getString("data");
					// Only "data" equal to "1" counts as success (code 2). Anything else, or a
					// reply that fails to parse and so keeps the default what of 0, leads to the
					// failure toast.
					if (data.equals("1"))
					{
						msg.what = 2;
						
					} else
					{
						msg.what = 0;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	/**
	 * Sends the record to the user's collects. Most fields are read from the shown text views on
	 * the worker thread.
	 */
	private void insert_collect()
	{
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载提示");
		pd.setMessage("正在加载请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread()
		{
			public void run()
			{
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
				// Money is the raw value from s, such as "50", not the shown "50 万x2张".
				list_collect.add(new BasicNameValuePair("Money", s.getMoney()));
				list_collect.add(new BasicNameValuePair("Dudate", dudate));
				list_collect.add(new BasicNameValuePair("Endorsement", knapsack));
				list_collect.add(new BasicNameValuePair("Linkman", name));
				list_collect.add(new BasicNameValuePair("PHONE", phone));
				list_collect.add(new BasicNameValuePair("Remark", remank));
				list_collect.add(new BasicNameValuePair("Supportersid", supports_id));
				list_collect.add(new BasicNameValuePair("username", username));
				// The issue time sent is the device's current time in yyyy-MM-dd HH:mm:ss, not the
				// record's issue date.
				list_collect.add(new BasicNameValuePair("issuetime",formatter.format(curDate)));
				list_collect.add(new BasicNameValuePair("piaonum", s.getPiaonum()));
				list_collect.add(new BasicNameValuePair("zhangshu", s.getZhangshu()));
				
				String result = HttpUlit.post("insert_collect", list_collect);

				Message msg1 = new Message();
				Bundle bun1 = new Bundle();
				bun1.putString("data", result);
				msg1.setData(bun1);
				int data;
				try
				{
					JSONObject json_obj = new JSONObject(result);
					data = Integer.parseInt(json_obj.getString("data"));
					
					// A positive "data" counts as success; zero or less shows the failure toast,
					// and a reply that fails to parse takes code 2.
					if (data > 0)
					{
						msg1.what=1;
					} else
					{
						msg1.what=0;
					}
				} catch (JSONException e)
				{
					msg1.what=2;
					e.printStackTrace();
				}
				handler1.sendMessage(msg1);
			}
		}.start();
	}
	
	/**
	 * Removes this record from the user's collects by id and username; the reply codes 2, -2 and 3
	 * match handler2's cases.
	 */
	private void delete_collect()
	{
		
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread()
		{
			@Override
			public void run()
			{
				String delete_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_delete_id = new ArrayList<NameValuePair>();
				list_collect_delete_id.add(new BasicNameValuePair("ID", delete_collect_id));
				list_collect_delete_id.add(new BasicNameValuePair("username", username));
				
				String delete_collect_result = HttpUlit.post("delete_collect_id",list_collect_delete_id);
				
				Message delete_collect_result_msg2 = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", delete_collect_result);
				delete_collect_result_msg2.setData(bundle2);
				int data = 0;
				try
				{
					JSONObject json_obj = new JSONObject(delete_collect_result);
					data = Integer.parseInt(json_obj.getString("data"));
					if (data > 0)
					{
						delete_collect_result_msg2.what=2;
					} else
					{
						delete_collect_result_msg2.what=-2;
					}
				} catch (JSONException e)
				{
					delete_collect_result_msg2.what=3;
					e.printStackTrace();
				}
				handler2.sendMessage(delete_collect_result_msg2);
			}
		}.start();
	}
	
	/**
	 * Asks whether this user has collected this record. A non-empty "data" array means collected
	 * (2), an empty one means not (-2), and a reply that fails to parse gives 3. It runs at start
	 * and again after each collect or uncollect succeeds.
	 */
	private void select_collect_id()
	{
		
		Operation_itme.operation_itme(username);
		new Thread()
		{
			public void run()
			{
				String select_collect_id = supporters.getSupportersid().toString();
				List<NameValuePair> list_collect_id = new ArrayList<NameValuePair>();
				list_collect_id.add(new BasicNameValuePair("ID", select_collect_id));
				list_collect_id.add(new BasicNameValuePair("username", username));
				
				String select_collect_result = HttpUlit.post("select_collect_id",list_collect_id);
				
				Message collect_id_msg = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", select_collect_result);
				collect_id_msg.setData(bundle2);
				JSONArray data;
				try
				{
					JSONObject json_obj = new JSONObject(select_collect_result);
					data =  json_obj.getJSONArray("data");
					if (data.length()>0)
					{
						collect_id_msg.what=2;
					} else
					{
						collect_id_msg.what=-2;
					}
				} catch (JSONException e)
				{
					collect_id_msg.what=3;
					e.printStackTrace();
				}
				handler_collect.sendMessage(collect_id_msg);
			}
		}.start();
}
	
	/**
	 * Shows the collect or the collected layout to match collect_state; null or any other value
	 * leaves both as they are.
	 */
	public void collectstate()
	{
		if ("-1".equals(collect_state)){
			
			shoucanged.setVisibility(View.GONE);
			shoucang.setVisibility(View.VISIBLE);
		}else if("1".equals(collect_state)){
			shoucang.setVisibility(View.GONE);
			shoucanged.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key ends the screen and returns the same result as the back button; other keys,
		// such as volume, take their usual way.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent detail1 = new Intent();
		Constant.host_myshouchang=0;
		int arg = Integer.parseInt(position) - 3;
		detail1.putExtra("data", arg +"" );
		setResult(RESULT_CANCELED, detail1);
		finish();
		return isInternetPresent;
	}

	/**
	 * Reports the resume to the Umeng analytics agent; each one is paired with the onPause report
	 * below.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
