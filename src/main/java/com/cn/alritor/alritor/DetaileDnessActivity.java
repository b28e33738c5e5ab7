/*
 * Shows one record passed in as the intent extra "data", reloads its full details from the server,
 * and offers collect and uncollect, marking as checked out, admin deletion, dialing, a calculator
 * and an image viewer. Each action shows the shared ProgressDialog pd, runs HttpUlit.post on a new
 * worker thread, and sends a Message to one of four Handlers, which update the views on the main
 * thread. The Message's what code tells each handler which outcome it got. Field s stays null
 * until the record reply has been parsed, so actions that read it must wait for that reply.
 * collect_state, imageUrls and urlList are written only on the main thread, by handler_collect and
 * by select_supporters_id through huoquphoto.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.cn.alritor.me.ImagePagerActivity;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;
import com.cn.alritor.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: init() registers this one listener on every clickable
 * view, and onClick dispatches on the view id.
 */
public class DetaileDnessActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by every request: each start method replaces it with a new dialog, and the handlers
	 * cancel whichever one is current when a reply arrives.
	 */
	private ProgressDialog pd;
	/**
	 * Record received from the intent. It supplies the id for every request, plus the coordinates
	 * and the getJuli text; field s holds the copy rebuilt from the server.
	 */
	private Supporters supporters;
	private ImageView img_back, admin_delete;
	private TextView textView_bankpoce, textView_bankname, textview_category,
			textview_linkname, textview_phone, textview_money,
			textview_expiredate, textview_knapsack, textview_remake,
			textview_istance, issue_date;
	private Button but_jiarucollect1, but_guanliyuan_dele1;
	private Button but_quxiaocollect1, but_back1;
	/**
	 * Read once in onCreate. It is compared with the record owner to decide whether yichuImg
	 * shows, and it is sent with the collect requests.
	 */
	private String username;
	private LinearLayout shoucang, shoucanged;
	/**
	 * Filled from the select_supporters_ID reply and null until then, which is why onClick and
	 * but_dele check it before use.
	 */
	private Supporters s;
	private SharedPreferences sp;
	private ImageView jisuanqi_piaoyuanxiangxi;
	private String diqu;
	private TextView piaoyuanxianxixinxi_top;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private GridView upphone;// 图像展示
	private PhotoAdapter ImgAdapter;
	private ImageLoader imageLoader;
	private DragImageView dragImageView;
	/**
	 * collect_state holds "1", "-1" or null. It stays null until handler_collect first runs, and
	 * collectstate leaves the views untouched for null.
	 */
	private String postion, collect_state = null;
	private RelativeLayout re_phone;
	private UserInfo user;
	/**
	 * Handles the select_collect_id result. 2 means the reply held at least one row and -2 an
	 * empty array. 3 means a parse failure, which keeps the previous collect_state; collectstate
	 * is called in every case.
	 */
	Handler handler_collect = new Handler() {
		public void handleMessage(android.os.Message collect_id_msg) {
			switch (collect_id_msg.what) {
			case 2:// 访问网络成功，修改控件
				collect_state = "1";
				break;
			case -2:
				collect_state = "-1";
				break;
			case 3:// 执行错误，恩，获取数据失败的东西
				break;
			}
			collectstate();
		}
	};
	private Context ctx = this;
	private View view_dele1;
	private Context cxt = this;
	/**
	 * Handles insert_collect replies. 1 swaps to shoucanged and queries the collect state again, 0
	 * is a refusal by the server, and 2 is an unparseable reply; any other what only closes the
	 * dialog.
	 */
	Handler handler1 = new Handler() {// 收藏更新
		public void handleMessage(android.os.Message msg1) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (msg1.what) {
			case 1:// 访问网络成功，修改控件
				shoucang.setVisibility(View.GONE);
				shoucanged.setVisibility(View.VISIBLE);
				select_collect_id();
				break;
			case 0:
				Toast.makeText(cxt, "收藏失败", Toast.LENGTH_SHORT).show();

				break;
			case 2:// 执行错误，恩，获取数据失败的东西
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/**
	 * Handles delete_collect replies with the same codes as handler_collect (2, -2, 3). On success
	 * it shows shoucang again and queries the collect state again, so collect_state matches the
	 * server.
	 */
	Handler handler2 = new Handler() {// 没有收藏更新
		public void handleMessage(android.os.Message delete_collect_result_msg2) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (delete_collect_result_msg2.what) {
			case 2:// 访问网络成功，修改控件
				shoucang.setVisibility(View.VISIBLE);
				shoucanged.setVisibility(View.GONE);
				select_collect_id();
				break;

			case -2:
				Toast.makeText(cxt, "取消收藏失败", Toast.LENGTH_SHORT).show();

				break;
			case 3:// 执行错误，恩，获取数据失败的东西
				Toast.makeText(cxt, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	private Button sheweiyichu1;
	private int shangyizhang;
	private int xiayizhang = 0;
	/**
	 * imageUrls holds the full-size URLs passed to ImagePagerActivity, and urlList the reduced
	 * ones shown in the grid. huoquphoto fills both with the same count and order, so a grid
	 * position indexes the matching full image.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<Bitmap> imgList = new ArrayList<Bitmap>();
	private List<String> urlList = new ArrayList<String>();
	ImageView yichuImg;

	/**
	 * Main handler shared by several background tasks, told apart by what. 1 is the record from
	 * supportes_select_id, 5 user info from selectstate, 0 a failed deletion, 2 a confirmed
	 * deletion from but_dele, and 3 a place name from startUrlCheck. JSON errors are only printed,
	 * so a malformed record reply leaves the fields with their layout text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (msg.what) {

			case 1:
				Bundle bun = msg.getData();
				try {
					select_supporters_id(bun.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 5:
				Bundle bun1 = msg.getData();
				try {
					select_supporters_username(bun1.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(DetaileDnessActivity.this, "操作失败，臣妾做不到啊",
						Toast.LENGTH_SHORT).show();
				break;
			// Deleting the collect entries starts only after the server confirmed the record
			// deletion, so the two requests always run in this order.
			case 2:
				// 票已删除，再删除它的收藏，之后回到主界面
				but_dele_collect_id();
				break;
			// 显示地址
			case 3:
				Bundle bun2 = msg.getData();
				String weizhi = bun2.getString("result");
				// The distance text comes from supporters.getJuli() on the intent record, not from
				// s, appended after two spaces.
				textview_istance.setText(weizhi + "  "
						+ supporters.getJuli());

				break;

			}
		}
	};

	/**
	 * Binds every view and registers the click listener. It must run after setContentView and
	 * before any request starts, because the handlers write to these fields.
	 */
	private void init() {
		piaoyuanxianxixinxi_top = (TextView) findViewById(R.id.piaoyuanxianxixinxi_top);
		yichuImg=(ImageView) findViewById(R.id.yichu);
		jisuanqi_piaoyuanxiangxi = (ImageView) findViewById(R.id.jisuanqi_piaoyuanxiangxi);
		piaoyuanxianxixinxi_top.getPaint().setFakeBoldText(false);
		re_phone = (RelativeLayout) findViewById(R.id.re_phone);
		issue_date = (TextView) findViewById(R.id.issue_date);
		img_back = (ImageView) findViewById(R.id.detailedness_back);
		admin_delete = (ImageView) findViewById(R.id.admin_delete);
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
		yichuImg.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		shoucanged.setOnClickListener(this);
		jisuanqi_piaoyuanxiangxi.setOnClickListener(this);
		img_back.setOnClickListener(this);
		admin_delete.setOnClickListener(this);
		textview_phone.setOnClickListener(this);
		re_phone.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailedness);

		username = DemoApplication.getInstance().getUserName();
		Intent in = getIntent();
		// The record must arrive as a Serializable extra under "data"; every request reads its
		// supportersid, so this extra is required.
		supporters = (Supporters) in.getSerializableExtra("data");
		// 获取点击item的位置
		postion = in.getStringExtra("arg2");
		init();
		Log.e("213321",
				LocalUserInfo.getInstance(
						getApplicationContext()).getUserInfo("state"));
		// The admin delete icon appears only when the locally stored "state" value equals "1";
		// equals is called on the stored value, so that key needs a value.
		if(LocalUserInfo.getInstance(
				getApplicationContext()).getUserInfo("state").equals("1")){
			admin_delete.setVisibility(View.VISIBLE);
		}

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();// 获得网络连接状态
		// Both requests run on their own threads and may finish in either order, which is fine
		// because they update separate views.
		if (isInternetPresent) {// 如果网络已经连接，查询收藏状态和票据信息
			select_collect_id();
			supportes_select_id();
		} else {
			Toast.makeText(DetaileDnessActivity.this, "网络未开启", Toast.LENGTH_SHORT)
					.show();
		}

		// /图片展示
		upphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the grid position straight to the pager. This works because imageUrls and
				// urlList are built in the same order.
				imageBrower(position, imageUrls);

			}

		});
	}

	/**
	 * Opens ImagePagerActivity at the tapped index. The cast to Serializable holds because the
	 * field is an ArrayList.
	 */
	private void imageBrower(int position, List<String> imageUrls) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ImagePagerActivity.class);
		intent.putExtra("image_index", position);
		intent.putExtra("image_urls", (Serializable) imageUrls);
		startActivity(intent);
	}

	/**
	 * Builds the image URLs from the record id and the piaonum count in s. For id "A12" and
	 * piaonum "2", the full images are .../image/A1201.jpg and A1202.jpg, and the thumbnails are
	 * .../reduceimage/A1201.jpg and A1202.jpg. The suffix is "0" plus the 1-based index, so a
	 * tenth image ends in "010". The lists are not cleared here, so each call appends.
	 */
	private void huoquphoto() {
		if (!"".equals(s.getPiaonum().toString())
				&& s.getPiaonum() != null) {
			// 创建默认的ImageLoader配置参数
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration
					.createDefault(this);
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(configuration);

			for (int k = 0; k < Integer.parseInt(s.getPiaonum().toString()); k++) {
				String imageUrl = Constant.server + "/alritor_imageservice/image/"
						+ supporters.getSupportersid()
						+ "0"
						+ (k + 1)
						+ ".jpg";
				imageUrls.add(imageUrl);

			}
			// Same count and numbering as the loop above, 1-based here instead of k+1, so
			// urlList.get(n) and imageUrls.get(n) name the same picture.
			for (int i = 1; i <= Integer.parseInt(s.getPiaonum()
					.toString()); i++) {

				String imageUrl = Constant.server + "/alritor_imageservice/reduceimage/"
						+ supporters.getSupportersid()
						+ "0"
						+ i
						+ ".jpg";
				Log.e("imageUrl----->", imageUrl);
				urlList.add(imageUrl);
			}

			ImgAdapter = new PhotoAdapter(this, urlList);
			upphone.setAdapter(ImgAdapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets Constant.HostID to 0, as the back icon does, then finishes; the event is
		// still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constant.HostID = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取该登录用户的信息
	private void selectstate() {
		// Posts username to select_userinfo_username and hands the raw reply to handler as what 5,
		// where select_supporters_username parses it.
		new Thread() {
			@Override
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

			}
		}.start();
	}

	/**
	 * Shows the loading dialog, then fetches the record by ID on a worker thread. The raw reply
	 * goes to handler under "data" with what 1, and handler cancels the dialog before calling
	 * select_supporters_id.
	 */
	private void supportes_select_id() {
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();
		// Called with the current user name before each server request in this class.
		Operation_itme.operation_itme(username);
		new Thread() {
			@Override
			public void run() {
				String supportes_id = supporters.getSupportersid();
				List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
				list_suppoters.add(new BasicNameValuePair("ID", supportes_id));

				final String result = HttpUlit.post("select_supporters_ID",
						list_suppoters);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("data", result);
				msg.setData(bundle);
				msg.what = 1;
				// what starts as 1 and a JSONException leaves it at 1, so handler still gets the
				// raw reply; the parsing in select_supporters_id then decides what is shown.
				try {
					JSONObject json = new JSONObject(result);
					String data = json.getString("data");
					if (data != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Runs on the main thread from handler. Only a reply whose "data" array has exactly one entry
	 * is shown; zero or several entries give the long toast instead. The fields go into a new s,
	 * then into the views; after that the location lookup starts and the image grid is built.
	 */
	private void select_supporters_id(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		JSONArray json_array = json.getJSONArray("data");
		System.out.println("json_array" + json_array + "length"
				+ json_array.length());
		if (json_array.length() == 1) {
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject obj = json_array.getJSONObject(i);
				if (obj != null) {
					s = new Supporters();
					// getString throws JSONException if a key is missing, so all fifteen keys read
					// here must be present in every record reply.
					String phone = obj.getString("phone");
					String date = obj.getString("duedate");
					String bank = obj.getString("bank");
					String money = obj.getString("money");
					String linkman = obj.getString("linkman");
					String supportersid = obj.getString("supportersid");
					String type = obj.getString("type");
					String remark = obj.getString("remark");
					String endorsement = obj.getString("endorsement");
					String bankpoce = obj.getString("bankpoce");
					String issuetime = obj.getString("issuetime");
					// This local username shadows the field; the owner check further down uses the
					// field, the logged-in user.
					String username = obj.getString("username");
					String checkedout = obj.getString("checkedout");
					String piaonum = obj.getString("piaonum");
					String zhangshu = obj.getString("zhangshu");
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
					s.setBankpoce(bankpoce);
					s.setRemark(remark);
					s.setUsername(username);
				}

				if (s.getMoney() != null) {
					textView_bankpoce.setText(s.getBankpoce());
					textView_bankname.setText(s.getBank());
					textview_category.setText(s.getType() + "票");
					textview_linkname.setText(s.getLinkman());
					textview_phone.setText(s.getPhone());
					// A zhangshu of "1" shows an amount such as "50 万"; any other count, say 3,
					// shows "50 万x3张". The calculator button cuts this text back to the number.
					if ("1".equals(s.getZhangshu().toString())) {
						textview_money.setText(s.getMoney() + " 万");
					} else {
						textview_money.setText(s.getMoney() + " 万x"
								+ s.getZhangshu().toString() + "张");
					}
					// Only the owner sees yichuImg. A checkedout of "1" swaps in the yichu
					// drawable; otherwise the layout's image stays.
					if(username.equals(s.getUsername())){
						yichuImg.setVisibility(View.VISIBLE);
						if(s.getCheckedout().equals("1")){
							yichuImg.setImageResource(R.drawable.yichu);
						}
					}else{
						yichuImg.setVisibility(View.GONE);
					}
					textview_expiredate.setText(s.getDate());
					textview_knapsack.setText(s.getEndorsement() + " 手");
					issue_date.setText(s.getIssuetime());
					textview_remake.setText("  " + s.getRemark());

					String jingdu = supporters.getJingdu();
					String weidu = supporters.getWeidu();
					// The coordinates come from the intent record. If either equals the literal
					// "0.0", no geocode call is made and a fixed placeholder text is shown
					// instead.
					if (!"0.0".equals(jingdu) && !"0.0".equals(weidu)) {
						startUrlCheck(weidu, jingdu);
					} else {
						textview_istance.setText("未采集");
					}
					// A piaonum of "0" hides the grid. huoquphoto still runs but adds no URLs,
					// because both loop bounds are 0.
					if ("0".equals(s.getPiaonum())) {
						upphone.setVisibility(View.GONE);
					}
					huoquphoto();

				}
			}

		} else {
			Toast.makeText(ctx, "这张票也许已经删除了，请刷新后重新操作", Toast.LENGTH_LONG)
					.show();
		}
		// handler already cancels pd before this method runs, so this check normally finds it
		// closed.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	/**
	 * Looks up the place name for weidu,jingdu on a worker thread, weidu going first in latlng. It
	 * posts the short_name of address component index 3 of the first result to handler as what 3.
	 * Any failure, including no results or fewer than four components, is only logged, so
	 * textview_istance keeps its earlier text.
	 */
	private void startUrlCheck(final String weidu, final String jingdu) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
				String url = Constant.geocode + "/maps/api/geocode/json?latlng="
						+ weidu + "," + jingdu + "&language=CN";
				HttpGet myget = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(myget);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					// Reads the whole body line by line into one string; dropping the line breaks
					// does not affect JSON parsing.
					for (String line = reader.readLine(); line != null; line = reader
							.readLine()) {
						builder.append(line);
					}
					JSONObject jsonObject = new JSONObject(builder.toString());
					JSONArray results = jsonObject.getJSONArray("results");
					jsonObject = results.getJSONObject(0);
					results = jsonObject.getJSONArray("address_components");
					jsonObject = results.getJSONObject(3);
					// diqu is written on this worker thread; the main thread reads only the copy
					// placed in the bundle.
					diqu = jsonObject.getString("short_name");
					Bundle bundle = new Bundle();
					bundle.putString("result", diqu);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.v("url response", "false");
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Parses the user info reply into a new UserInfo. Each array entry overwrites state, so the
	 * last entry's state wins, and an empty array leaves it unset.
	 */
	private void select_supporters_username(String result) throws JSONException {
		user = new UserInfo();
		JSONObject json = new JSONObject(result);
		JSONArray json_array = json.getJSONArray("data");
		for (int i = 0; i < json_array.length(); i++) {
			JSONObject obj = json_array.getJSONObject(i);
			if (obj != null) {
				String state = obj.getString("state");

				user.setState(state);

			}
		}

		if ("1".equals(user.getState())) {
		}

	}

	// 监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮
		case R.id.detailedness_back:
			// Resets Constant.HostID before finishing, the same as onKeyDown does for the back
			// key.
			Constant.HostID = 0;
			finish();
			break;
		// 收藏按钮
		case R.id.shoucang:
			// s 在票据信息加载成功之前为空
			if (s != null) {
				insert_collect();
			}
			break;
		case R.id.shoucanged:
			// No check on s is needed here, because delete_collect reads only supporters and
			// username.
			delete_collect();
			break;
		case R.id.admin_delete:
			// but_dele skips its request on its own when s is still null.
			but_dele();
			break;
			
		case R.id.yichu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("将票设为已出后，不能修改");
			// The dialog cannot be cancelled, so only its two buttons close it.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The drawable is swapped at once, without waiting for the server, since
					// Update_supporters_checkeout reports nothing back.
					Update_supporters_checkeout();
					yichuImg.setImageResource(R.drawable.yichu);
					dialog.cancel();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;

		case R.id.jisuanqi_piaoyuanxiangxi:
			Intent calculator = new Intent(DetaileDnessActivity.this,
					CounterActivity.class);
			// Cuts the text from the first "万" on, so "50 万x3张" becomes "50" and the calculator
			// gets the single-note amount; text without "万" is passed unchanged.
			String jine = textview_money.getText().toString();
			if(jine.indexOf("万")!=-1){
				jine=jine.substring(0, jine.indexOf("万")).trim();
			}
			calculator.putExtra("jine", jine);
			// The due date is taken from the view as shown, so it reaches the calculator in
			// whatever format the server returned.
			calculator.putExtra("daoqishijian", textview_expiredate
					.getText().toString());
			startActivity(calculator);

			break;
		case R.id.re_phone:
			// Same confirmation and dial action as the phone text case below; both dial whatever
			// textview_phone shows when confirmed.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(ctx);
			builder2.setTitle("提示");
			builder2.setMessage("示例票务将进行拨号操作，是否允许？");
			// 设置不可取消
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 电话响应
							String s = "tel:"
									+ textview_phone.getText().toString();
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which on Android needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(s));
							startActivity(intent);
							// 取消弹出窗口
							dialog.cancel();
						}
					});
			builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder2.show();
			break;

		case R.id.textview_detailednessphone:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
			builder1.setTitle("提示");
			builder1.setMessage("示例票务将进行拨号操作，是否允许？");
			// 设置不可取消
			builder1.setCancelable(false);
			builder1.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 电话响应
							String s = "tel:"
									+ textview_phone.getText().toString();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(s));
							startActivity(intent);
							// 取消弹出窗口
							dialog.cancel();
						}
					});
			builder1.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder1.show();
			break;

		}
	}
	/**
	 * Posts supportersid with checkedout "1" and ignores the reply; the UI change made in onClick
	 * does not depend on it.
	 */
	private void Update_supporters_checkeout() {
		new Thread(){
			@Override
			public void run() {
				String supportersid = supporters.getSupportersid();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("supportersid",supportersid));
				list.add(new BasicNameValuePair("checkedout","1"));
				HttpUlit.post("Update_supporters_checkeout",list);	
			}
		}.start();
	}

	/**
	 * Deletes the collect entries for the record id, then opens MainActivity, resets
	 * Constant.HostID and finishes. It runs only after handler has received what 2 from but_dele.
	 */
	private void but_dele_collect_id() {
		new Thread() {

			@Override
			public void run() {
				String supportersid = supporters.getSupportersid();

				List<NameValuePair> collect = new ArrayList<NameValuePair>();
				collect.add(new BasicNameValuePair("ID", supportersid));

				HttpUlit.post("Delete_piao_Collect_id", collect);
				Intent detail2 = new Intent(ctx, MainActivity.class);
				startActivity(detail2);
				Constant.HostID = 0;
				finish();
			}
		}.start();

	}

	/**
	 * Admin deletion sends the record ID and s.getPiaonum() as piaomianshu to
	 * delete_supporters_id. A data of "1" becomes what 2, which chains to but_dele_collect_id;
	 * anything else becomes what 0 and a toast. If s is still null, nothing is sent.
	 */
	private void but_dele() {
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载提示");
		pd.setMessage("正在加载请稍等...");
		pd.setCancelable(true);
		pd.show();
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		} else {
			pd = new ProgressDialog(cxt);
			pd.setTitle("加载提示");
			pd.setMessage("正在加载请稍等...");
			pd.setCancelable(true);
			pd.show();
		}
		// Called with the current user name before the delete request, as every other request
		// does.
		Operation_itme.operation_itme(username);
		new Thread() {
			@Override
			public void run() {

				// 查询的id
				String supportes_id = supporters.getSupportersid();

				if (supportes_id != null && s != null) {
					List<NameValuePair> list_suppoters = new ArrayList<NameValuePair>();
					list_suppoters.add(new BasicNameValuePair("ID", supportes_id));
					list_suppoters.add(new BasicNameValuePair("piaomianshu", s
							.getPiaonum()));
					final String result = HttpUlit.post("delete_supporters_id",
							list_suppoters);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("data", result);
					msg.setData(bundle);
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");

						if (data.equals("1")) {
							msg.what = 2;
						} else {
							msg.what = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Reached only after s is loaded. It copies record fields from s and contact fields from the
	 * visible text views, adds the current local time as issuetime, and posts them to
	 * insert_collect. A numeric data above 0 counts as success (what 1), 0 or less as failure
	 * (what 0), and an unparseable reply gives what 2.
	 */
	private void insert_collect() {
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载提示");
		pd.setMessage("正在加载请稍等...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(username);
		new Thread() {
			@Override
			public void run() {
				// 获取界面上的值
				String linkname = textview_linkname.getText().toString();
				String phone = textview_phone.getText().toString();
				// The remark is read from the view, so it includes the two leading spaces added
				// when it was displayed.
				String remank = textview_remake.getText().toString();

				// The 24-hour pattern is formatted in the device's default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间

				String supports_id = supporters.getSupportersid();
				List<NameValuePair> list_collect = new ArrayList<NameValuePair>();
				list_collect
						.add(new BasicNameValuePair("Bankpoce", s.getBankpoce()
								.toString()));
				list_collect.add(new BasicNameValuePair("Bank", s.getBank()
						.toString()));
				list_collect.add(new BasicNameValuePair("Type", s.getType()
						.toString()));
				list_collect.add(new BasicNameValuePair("Money", s.getMoney()
						.toString()));
				list_collect.add(new BasicNameValuePair("Dudate", s.getDate()
						.toString()));
				list_collect.add(new BasicNameValuePair("Endorsement", s
						.getEndorsement().toString()));
				list_collect.add(new BasicNameValuePair("Linkman", linkname));
				list_collect.add(new BasicNameValuePair("PHONE", phone));
				list_collect.add(new BasicNameValuePair("Remark", remank));
				list_collect.add(new BasicNameValuePair("Supportersid",
						supports_id));
				// The field username identifies the logged-in user here, not the record owner
				// parsed into s.
				list_collect.add(new BasicNameValuePair("username", username));
				list_collect.add(new BasicNameValuePair("issuetime", formatter
						.format(curDate)));
				list_collect.add(new BasicNameValuePair("piaonum", s
						.getPiaonum().toString()));
				list_collect.add(new BasicNameValuePair("zhangshu", s
						.getZhangshu().toString()));

				final String result = HttpUlit.post("insert_collect",
						list_collect);
				Log.e("*24354654*/*-/*", list_collect.toString());
				Message msg1 = new Message();
				Bundle bun1 = new Bundle();
				bun1.putString("data", result);
				msg1.setData(bun1);

				try {
					JSONObject json = new JSONObject(result);
					int data = Integer.parseInt(json.getString("data"));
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

			}
		}.start();

	}

	/**
	 * Removes this record from the user's collect list by ID and username; it reads only
	 * supporters, so it works before s is loaded.
	 */
	private void delete_collect() {
		pd = new ProgressDialog(cxt);
		pd.setTitle("加载数据提示");
		pd.setMessage("加载数据请稍等...");
		pd.setCancelable(true);
		pd.show();

		Operation_itme.operation_itme(username);

		new Thread() {
			@Override
			public void run() {
				String delete_collect_id = supporters.getSupportersid()
						.toString();
				List<NameValuePair> list_collect_delete_id = new ArrayList<NameValuePair>();
				list_collect_delete_id.add(new BasicNameValuePair("ID",
						delete_collect_id));
				list_collect_delete_id.add(new BasicNameValuePair("username",
						username));
				final String delete_collect_result = HttpUlit.post(
						"delete_collect_id", list_collect_delete_id);

				Message delete_collect_result_msg2 = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", delete_collect_result);
				delete_collect_result_msg2.setData(bundle2);

				try {
					JSONObject json = new JSONObject(delete_collect_result);
					int data = Integer.parseInt(json.getString("data"));

					// The what values 2, -2 and 3 match the cases in handler2.
					if (data > 0) {
						delete_collect_result_msg2.what = 2;
					} else {
						delete_collect_result_msg2.what = -2;
					}

				} catch (JSONException e) {
					delete_collect_result_msg2.what = 3;
					e.printStackTrace();

				}
				handler2.sendMessage(delete_collect_result_msg2);

			}

		}.start();
	}

	// /查询收藏里面是否有这个id
	private void select_collect_id() {
		// Checks whether the record id is in the user's collect list; any non-empty data array
		// counts as collected. It reads the user name from DemoApplication at call time rather
		// than the username field, and runs at start and after each collect change.
		Operation_itme.operation_itme(username);
		new Thread() {
			@Override
			public void run() {
				String select_collect_id = supporters.getSupportersid()
						.toString();
				List<NameValuePair> list_collect_id = new ArrayList<NameValuePair>();
				list_collect_id.add(new BasicNameValuePair("ID",
						select_collect_id));
				list_collect_id.add(new BasicNameValuePair("username", DemoApplication.getInstance().getUserName()));
				final String select_collect_result = HttpUlit.post(
						"select_collect_id", list_collect_id);

				Message collect_id_msg = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("data", select_collect_result);
				collect_id_msg.setData(bundle2);

				try {
					JSONObject json = new JSONObject(select_collect_result);
					JSONArray data = json.getJSONArray("data");
					if (data.length() > 0) {
						collect_id_msg.what = 2;
					} else {
						collect_id_msg.what = -2;
					}

				} catch (JSONException e) {
					collect_id_msg.what = 3;
					e.printStackTrace();
					Log.e("---->>>>>", e.getMessage().toString());

				}
				handler_collect.sendMessage(collect_id_msg);

			}

		}.start();
	}

	/**
	 * Sets which of shoucang and shoucanged is visible from collect_state: exactly one after a
	 * known state, while null leaves both as they are.
	 */
	public void collectstate() {
		// 未收藏
		if ("-1".equals(collect_state)) {
			shoucang.setVisibility(View.VISIBLE);
			shoucanged.setVisibility(View.GONE);
		}
		// 已收藏
		else if ("1".equals(collect_state)) {
			shoucang.setVisibility(View.GONE);
			shoucanged.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent; the two calls are paired across the
		// activity's lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
