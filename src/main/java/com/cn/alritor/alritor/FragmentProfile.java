/*
 * Shows the profile menu screen: it inflates a set of rows, sends every row click through one
 * onClick switch to a method that opens another activity, and hides or shows rows according to a
 * user "state" value. When the device is online, onCreateView applies the state rules to the
 * locally stored value; when it is offline, it shows a blocking alert instead. userdecide fetches
 * the same state from the server on a worker thread and passes the raw response to handler, which
 * applies identical rules on the handler's thread. logout also reports errors through handler, so
 * handler and the pd field are the state shared across these paths.
 */
package com.cn.alritor.alritor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.me.CheckalluserActivity;
import com.cn.alritor.me.Drawer_collectActivity;
import com.cn.alritor.me.Drawer_issueActivity;
import com.cn.alritor.me.Shoupiao_issueActivity;
import com.cn.alritor.me.MydataActivity;
import com.cn.alritor.me.NewuserActivity;
import com.cn.alritor.me.Select_suggestActivity;
import com.cn.alritor.me.SuggestActivity;
import com.cn.alritor.me.XiTongSheZhiActivity;
import com.cn.alritor.alritor.others.LoadUserAvatar;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class FragmentProfile extends Fragment  implements
		View.OnClickListener {

	/**
	 * Menu rows. Each is bound in onCreateView with this fragment as its click listener, and the
	 * state rules toggle their visibility.
	 */
	private RelativeLayout mychupiao, jisuanqi, mysuggest, myshoupiao,
			select_mysuggest, select_system, daishenhe, mydata,register_newuser,checkalluser;
	private TextView logout, mitui,top_text;
	private ImageView iv_avatar;
	private TextView tv_name;
	/**
	 * Opened by userdecide and closed by handler on any message, so it closes after both
	 * successful and failed requests.
	 */
	private ProgressDialog pd;
	private LoadUserAvatar avatarLoader;
	private SharedPreferences sp;
	Boolean isInternetPresent = false;
	private String avatar = "";
	/**
	 * Every navigation method replaces this with a fresh Intent before starting an activity, so
	 * extras from one click never carry over to the next.
	 */
	private Intent intent = new Intent();
	private long exitTime = 0;
	ConnectionDetector cd ;
	String nick;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		top_text = (TextView) view.findViewById(R.id.top_text);
		top_text.getPaint().setFakeBoldText(false);
		jisuanqi = (RelativeLayout) view.findViewById(R.id.jisuanqi_layout);
		select_system = (RelativeLayout) view
				.findViewById(R.id.setting_layout);
		select_mysuggest = (RelativeLayout) view
				.findViewById(R.id.select_mysuggest_layout);
		myshoupiao = (RelativeLayout) view.findViewById(R.id.myshoupiao_layout);
		mysuggest = (RelativeLayout) view
				.findViewById(R.id.mysuggest_layout);
		daishenhe = (RelativeLayout) view.findViewById(R.id.daishenhe_layout);
		mychupiao = (RelativeLayout) view.findViewById(R.id.mychupiao_layout);
		logout = (TextView) view.findViewById(R.id.logout);
		mydata= (RelativeLayout) view.findViewById(R.id.mydata_layout);
		register_newuser=(RelativeLayout) view.findViewById(R.id.register_layout);
		checkalluser=(RelativeLayout) view.findViewById(R.id.check_layout);

		sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_APPEND);

		jisuanqi.setOnClickListener(this);
		select_system.setOnClickListener(this);
		select_mysuggest.setOnClickListener(this);
		myshoupiao.setOnClickListener(this);
		view.findViewById(R.id.shoupiao_issue_layout).setOnClickListener(this);
		mysuggest.setOnClickListener(this);
		daishenhe.setOnClickListener(this);
		mychupiao.setOnClickListener(this);
		logout.setOnClickListener(this);
		mydata.setOnClickListener(this);
		register_newuser.setOnClickListener(this);
		checkalluser.setOnClickListener(this);
		//监听网络状态是否连接
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		// The network is checked once per view creation; the state rules below run only when
		// connected, so offline every row keeps the visibility set in the layout.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// State "1" hides the suggest row and reveals the register and check-all rows; "0"
			// hides the review, register, check-all and suggestion-lookup rows; any other value
			// leaves the layout defaults.
			if (LocalUserInfo.getInstance(getActivity())
					.getUserInfo("state").equals("1")) {
				mysuggest.setVisibility(View.GONE);
				register_newuser.setVisibility(View.VISIBLE);
				checkalluser.setVisibility(View.VISIBLE);
			} else if (LocalUserInfo.getInstance(getActivity())
					.getUserInfo("state").equals("0")) {
				daishenhe.setVisibility(View.GONE);
				register_newuser.setVisibility(View.GONE);
				checkalluser.setVisibility(View.GONE);
				select_mysuggest.setVisibility(View.GONE);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("提示");
			builder.setMessage("数据访问失败，请链接网络！");
			// Non-cancellable, so the button, which starts MainActivity, is the only way to leave
			// the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent toMain = new Intent(
									getActivity(),
									MainActivity.class);
							startActivity(toMain);
							arg0.cancel();
						}
					});
			builder.show();
		}
		return view;
	}


	private void userdecide() {
		pd = new ProgressDialog(getActivity());
		pd.setTitle("初始化界面");
		pd.setMessage("界面初始化中...");
		pd.setCancelable(true);
		pd.show();
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", DemoApplication
						.getInstance().getUserName()));
				// HttpUlit.post runs synchronously on this worker thread. The unparsed response is
				// stored under "result" so that handler can parse it again on its own thread.
				String res = HttpUlit.post("select_userstate", params);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				// msg.what becomes 1 when the response parses as a JSON object with a "data" key,
				// and 3 when parsing fails. handler acts on no other value.
				try {
					JSONObject json_data = new JSONObject(res);
					String data = json_data.getString("data");
					if (data != null) {
						msg.what = 1;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}
				// Hands the result to handler so that views are changed only on the thread that
				// owns handler, never on this worker.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View arg0) {
		// Each row id maps to one method; the shoupiao_issue row has no field and starts its
		// activity inline.
		switch (arg0.getId()) {
			case R.id.jisuanqi_layout:
				jisuanqi();
				break;
			case R.id.daishenhe_layout:
				daishenhe();
				break;
			case R.id.mychupiao_layout:
				mychupiao();
				break;
			case R.id.myshoupiao_layout:
				myshoupiao();
				break;
			case R.id.shoupiao_issue_layout:
				startActivity(new Intent(getActivity(), Shoupiao_issueActivity.class));
				break;
			case R.id.mydata_layout:
				mydata();
				break;
			case R.id.register_layout:
				register_newuser();
				break;
			case R.id.check_layout:
				checkalluser();
				break;
			case R.id.mysuggest_layout:
				mysuggest();
				break;
			case R.id.select_mysuggest_layout:
				select_mysuggest();
				break;
			case R.id.setting_layout:
				select_system();
				break;
			case R.id.logout:
				logout();
				break;
		}
	}

	private void jisuanqi() {
		intent = new Intent();
		intent.setClass(getActivity(), CounterActivity.class);
		// CounterActivity is opened with both extras present but empty.
		intent.putExtra("jine", "");
		intent.putExtra("daoqishijian", "");
		startActivity(intent);
	}

	public void select_system() {
		intent = new Intent();
		intent.setClass(getActivity(), XiTongSheZhiActivity.class);
		startActivity(intent);
	}

	public void mychupiao() {
		intent = new Intent();
		intent.setClass(getActivity(), Drawer_issueActivity.class);
		startActivity(intent);
	}

	public void select_mysuggest() {
		intent = new Intent();
		intent.setClass(getActivity(), Select_suggestActivity.class);
		startActivity(intent);
	}

	public void mysuggest() {
		intent = new Intent();
		intent.setClass(getActivity(), SuggestActivity.class);
		startActivity(intent);

	}

	public void myshoupiao() {
		intent = new Intent();
		intent.setClass(getActivity(), Drawer_collectActivity.class);
		startActivity(intent);
	}

	public void daishenhe() {
		intent = new Intent();
		intent.setClass(getActivity(), NewuserActivity.class);
		startActivity(intent);
	}

	public void register_newuser() {
		intent = new Intent();
		intent.setClass(getActivity(), RegisterActivity.class);
		startActivity(intent);
	}

	public void mydata() {
		intent = new Intent();
		intent.setClass(getActivity(), MydataActivity.class);
		startActivity(intent);
	}
	public void checkalluser() {
		intent = new Intent();
		intent.setClass(getActivity(), CheckalluserActivity.class);
		startActivity(intent);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment. It receives results from userdecide and error signals from logout.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			switch (msg.what) {
				case 1:
					String data = msg.getData().getString("result");
					JSONArray json_array;
					JSONObject json_data;
					try {
						json_data = new JSONObject(data);
						// Here "data" is read as an array, although the worker only read it as a
						// string. The first element's "state" drives the same rules as
						// onCreateView. An empty array makes getJSONObject(0) throw; the exception
						// is caught below, leaving visibility unchanged.
						json_array = json_data.getJSONArray("data");
						if (json_array.length() >= 0) {
							json_data = json_array.getJSONObject(0);
							String state = json_data.getString("state");
							if ("1".equals(state)) {
								mysuggest.setVisibility(View.GONE);
								register_newuser.setVisibility(View.VISIBLE);
								checkalluser.setVisibility(View.VISIBLE);
							} else if ("0".equals(state)) {
								daishenhe.setVisibility(View.GONE);
								register_newuser.setVisibility(View.GONE);
								checkalluser.setVisibility(View.GONE);
								select_mysuggest.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Code 3 comes either from a parse failure in userdecide or from logout's onError.
				case 3:
					Toast.makeText(getActivity(), "网络异常",
							Toast.LENGTH_SHORT).show();
					break;

			}
		}
	};

	void logout() {
		// This local dialog hides the pd field, so handler's dismissal of the field never affects
		// it; each callback dismisses it directly.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在退出登陆..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				pd.dismiss();
				// The callback may arrive after the fragment has detached, when getActivity would
				// give no host. It then only closes the dialog and does not start LoginActivity or
				// finish the host.
				if (isAdded()) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				pd.dismiss();
				// Shows the network-error toast through handler rather than directly from the
				// callback.
				handler.sendEmptyMessage(3);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void back(View view) {
		getActivity().finish();
	}

}
