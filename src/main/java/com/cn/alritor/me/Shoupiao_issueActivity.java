/*
 * Lists the ticket posts of the signed-in user. onCreate wires the views and calls selectinvoice,
 * which shows a progress dialog and, on a worker thread, reads the "name" entry from the
 * "userInfo" preferences and posts it as "username" to "select_shoupiao_name". The reply reaches
 * handler on the main thread, where selectinvoicedata parses the "data" array into ThisTicket
 * objects and either installs a colleactionMyAdapter or swaps the list for the no-data view. The
 * adapter receives handler, and a what 22 message relaunches this screen so the query runs again.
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.colleactionMyAdapter;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.ThisTicket;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 差片和授票发布
 */
public class Shoupiao_issueActivity extends Activity implements View.OnClickListener {
    private SharedPreferences sp;
    /**
     * Preferences handle set from the worker thread; sp is set in init to the same file.
     */
    private SharedPreferences ps;
    private ProgressDialog pd;
    private TextView wodeshoupiao_top;
    private ImageView shoupaio_back;
    private ListView listview_data;
    private colleactionMyAdapter colleactionadapter;
    private List<ThisTicket> list_data;
    /**
     * Holds only the last parsed ticket; each row builds a new one before adding it to the list.
     */
    private ThisTicket tst;
    private LinearLayout img_nodata;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shoupiao_issue);

        // init must run first, because selectinvoicedata writes to listview_data and img_nodata.
        init();

        // Runs the query without a connectivity check.
        selectinvoice();

    }

    /**
     * 初始化
     */

    private void init() {
        wodeshoupiao_top = (TextView) findViewById(R.id.wodeshoupiao_top);
        wodeshoupiao_top.getPaint().setFakeBoldText(false);

        shoupaio_back = (ImageView) findViewById(R.id.shoupaio_back);
        listview_data = (ListView) findViewById(R.id.shoupiao_listview);
        img_nodata = (LinearLayout) findViewById(R.id.img_nodata);

        sp = this.getSharedPreferences("userInfo", Context.MODE_APPEND);

        //单击事件
        shoupaio_back.setOnClickListener(this);
    }

    /**
     * 查询出本身发表的差票数据
     */
    private void selectinvoice() {
        pd = new ProgressDialog(ctx);
        pd.setTitle("加载提示");
        pd.setMessage("表闹，加载可是件正事...");
        // Cancelable, so the back key can close the dialog while the request keeps running.
        pd.setCancelable(true);
        pd.show();

        Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
        new Thread() {

            @Override
            public void run() {
                ps = getSharedPreferences("userInfo", Context.MODE_APPEND);
                // An empty string is sent when no name was stored.
                String username = ps.getString("name", "");
                //传值到网页
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("username", username));
                // Blocks on the network, which is why it runs on this thread.
                String result = HttpUlit.post("select_shoupiao_name", list);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 1;
                // what 1 with the reply under "result" hands parsing to the main thread.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    Bundle bun = msg.getData();
                    //进行解析
                    try {
                        selectinvoicedata(bun.getString("result"));
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks a "data" array ends here and is
                        // only logged.
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    // what 22 starts a new copy of this screen and finishes the current one, so
                    // onCreate runs again and reloads the list; the adapter holds this handler and
                    // can send it.
                    Intent intent2 = new Intent(Shoupiao_issueActivity.this, Shoupiao_issueActivity.class);
                    startActivity(intent2);
                    Shoupiao_issueActivity.this.finish();
                default:
                    break;
            }
        }
    };

    /**
     * 解析listview的数据
     */
    private void selectinvoicedata(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        // Rebuilt on each call; for example, a "data" array of three objects yields three tickets
        // in the server's order.
        list_data = new ArrayList<ThisTicket>();
        JSONArray json_array = json.getJSONArray("data");
        // getString throws when any of the five keys is missing, which aborts the parse before the
        // adapter is touched.
        for (int i = 0;i < json_array.length();i++) {
            JSONObject obj = json_array.getJSONObject(i);
            if (obj != null) {
                tst = new ThisTicket();
                String phone = obj.getString("phone");
                String thisticketiid = obj.getString("thisticketiid");
                String linkman = obj.getString("linkman");
                String Synopsis = obj.getString("synopsis");
                String issuetime = obj.getString("issuetime");

                tst.setIssuetime(issuetime);
                tst.setLinkman(linkman);
                tst.setPhone(phone);
                tst.setSynopsis(Synopsis);
                tst.setThisticketiid(thisticketiid);
                list_data.add(tst);
            }
        }

        // With no tickets, the list is hidden and the no-data layout is shown in its place.
        if (list_data.size() == 0) {

            listview_data.setVisibility(View.GONE);

            img_nodata.setVisibility(View.VISIBLE);
        } else {
            colleactionadapter = new colleactionMyAdapter(Shoupiao_issueActivity.this, list_data, handler);
            listview_data.setAdapter(colleactionadapter);
        }


        // Only cancels while still showing, since the user may have dismissed it.
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    /**
     * 以下是单击事件
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.shoupaio_back:
                this.finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics library, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
