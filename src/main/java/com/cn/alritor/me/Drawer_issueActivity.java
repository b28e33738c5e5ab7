/*
 * Shows the current user's issued-ticket records in a list. selectissue opens a progress dialog
 * and, on a background thread, posts the user name to "select_chupiao_username". The reply goes in
 * a Message to the main-thread handler: code 1 passes it to selectissuedata, which parses it into
 * Supporters objects and builds the adapter; codes 2 and 3 show a toast. Tapping a row opens a
 * detail screen for a result, and its return triggers a reload that scrolls to the returned row
 * index. Back sets Constant.HostID to 3 before finishing.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.cn.alritor.adapter.MyAdapter;
import com.cn.alritor.utils.ConnectionDetector;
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
 * 我的出票
 * */
public class Drawer_issueActivity extends Activity implements View.OnClickListener {
    private ImageView issue_back;
    private ListView listview_data;
    private MyAdapter adapter;
    private ProgressDialog pd;// 缓冲进度条
    private List<Supporters> list_data;
    private Supporters s;
    private SharedPreferences sp;
    /**
     * Row index to scroll to after a reload; it starts at 0 and is set only from the detail
     * screen's result.
     */
    private int position;
    private ImageView img_distance;// 距离
    private LinearLayout img_issue;

    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private TextView wodechupiao_top;

    private void init() {
        wodechupiao_top=(TextView)findViewById(R.id.wodechupiao_top);
        wodechupiao_top.getPaint().setFakeBoldText(false);
        issue_back = (ImageView) findViewById(R.id.issue_back);
        listview_data = (ListView) findViewById(R.id.issue_listview);
        img_issue = (LinearLayout) findViewById(R.id.img_issue);
        issue_back.setOnClickListener(this);
        listview_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int arg2, long arg3) {
                // Sends the tapped Supporters object under "data" and its row index as a string
                // under "arg2", with request code 0.
                Intent intent = new Intent(ctx,
                        Drawer_DetaileDnessActivity.class);
                intent.putExtra("data", list_data.get(arg2));
                intent.putExtra("arg2", "" + arg2);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Set when the activity object is built, so the item listener and the handler can use it as a
     * Context.
     */
    private Context ctx = this;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent the list is left as it is; requestCode and resultCode are not
        // checked.
        if ("".equals(data) || data == null) {
        } else {
            selectissue();// 重新加载
            String index = data.getStringExtra("data");

            // The detail screen must return a decimal string under "data". The reload started
            // above still reads the new value, because the handler message runs on this same main
            // thread only after this method returns.
            position = Integer.parseInt(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_drawer_issue);
        sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
        init();
        selectissue();
        View view = LayoutInflater.from(Drawer_issueActivity.this).inflate(
                R.layout.activity_listview_data, null);
        img_distance = (ImageView) view.findViewById(R.id.img_distance);
        img_distance.setVisibility(View.GONE);
    }

    /**
     * 查询票据已出票
     */
    private void selectissue() {
        // 缓冲进度条
        pd = new ProgressDialog(ctx);
        pd.setTitle("加载提示");
        pd.setMessage("加载中请稍后...");
        pd.setCancelable(true);
        pd.show();
        Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
        new Thread() {
            @Override
            public void run() {
                sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", DemoApplication
                        .getInstance().getUserName()));
                // This is a blocking network call, which is why it runs off the main thread.
                String result = HttpUlit.post("select_chupiao_username", params);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("result", result);
                msg.setData(b);
                // The reply is parsed here only to choose a code. Text that is not JSON, or JSON
                // with no "data" key, throws JSONException and gives code 3, the "network error"
                // toast.
                try {
                    JSONObject json = new JSONObject(result);
                    String selectsupported = json.getString("data");
                    if (selectsupported != null) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }

                } catch (JSONException e) {
                    msg.what = 3;
                    e.printStackTrace();
                }
                // The handler was created on the main thread, so the list and the views are only
                // touched there.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Parses the reply a second time. Each element of the "data" array must carry all thirteen
     * keys read below. A missing key throws, and the handler catches the exception, so the list is
     * not rebuilt.
     */
    private void selectissuedata(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        // A fresh list on each call means a reload replaces rows instead of adding them again.
        list_data = new ArrayList<Supporters>();
        JSONArray json_array = json.getJSONArray("data");
        for (int i = 0; i < json_array.length(); i++) {
            JSONObject obj = json_array.getJSONObject(i);
            if (obj != null) {
                s = new Supporters();
                String phone = obj.getString("phone");
                String date = obj.getString("duedate");
                String bank = obj.getString("bank");
                String money = obj.getString("money");
                String linkman = obj.getString("linkman");
                String supportersid = obj.getString("supportersid");
                String type = obj.getString("type");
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
                s.setBankpoce(Bankpoce);
                s.setPhone(phone);
                s.setDate(date);
                s.setMoney(money);
                s.setBank(bank);
                s.setLinkman(linkman);
                s.setSupportersid(supportersid);
                s.setType(type);
                s.setUsername(username);
                list_data.add(s);
            }
        }
        // An empty array hides the list and shows the img_issue placeholder instead.
        if (list_data.size() == 0) {
            listview_data.setVisibility(View.GONE);
            img_issue.setVisibility(View.VISIBLE);
        } else {
            adapter = new MyAdapter(ctx, list_data);
            listview_data.setAdapter(adapter);
            // Example: after returning from the detail screen of row 5, position is 5 and the
            // rebuilt list scrolls to that row.
            listview_data.setSelection(position);
        }
        // On success the dialog is closed only here.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.cancel();
            }
        }
    }

    /**
     * Created at field initialisation on the main thread, so it is bound to that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    try {
                        selectissuedata(b.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Toast.makeText(ctx, "查询失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ctx, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issue_back:
                // Does the same as the Back key in onKeyDown.
                Constant.HostID=3;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets HostID and finishes here; other keys, such as volume, take their usual way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constant.HostID=3;
            finish();
        }
        // Calls super even after finish, so other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
