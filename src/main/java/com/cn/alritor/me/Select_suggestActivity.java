/*
 * Shows all user suggestions in a pull-to-refresh list. onCreate checks the connection and, if
 * online, calls selectallsuggest, which shows a progress dialog and posts to "select_suggest" from
 * a worker thread. The reply comes back through handler on the main thread, where selectdata
 * parses the "data" array into Suggest objects and installs a new adapter, or shows a dialog that
 * ends the screen when nothing came back. Pull-down refresh clears the list and reruns the same
 * query after one second, while pull-up only redraws the current adapter. list_data,
 * suggest_mydapta and pd are shared by the worker callback, the handler and the refresh callbacks.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.Select_suggest_mydaptaActivity;
import com.cn.alritor.refactor.XListView;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Suggest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 查看用户回馈
 */
public class Select_suggestActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener {
    private TextView chakanyonghufankui_top;
    private ImageView selectmysuggest_back;
    private XListView selectmysuggest_listview;
    private Handler mHandler;
    private Select_suggest_mydaptaActivity suggest_mydapta;
    /**
     * Static, so the count keeps growing across instances of this screen within one process.
     */
    private static int refreshCnt = 0;

    private SharedPreferences sp;
    private ProgressDialog pd;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private Context ctx = this;
    /**
     * Replaced by a new list on every successful parse, so an adapter built earlier keeps pointing
     * at the old list.
     */
    private List<Suggest> list_data = new ArrayList<Suggest>();
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_suggest);
        sp = this.getSharedPreferences("userInfo", Context.MODE_APPEND);

        chakanyonghufankui_top = (TextView) findViewById(R.id.chakanyonghufankui_top);
        chakanyonghufankui_top.getPaint().setFakeBoldText(false);

        selectmysuggest_back = (ImageView) findViewById(R.id.selectmysuggest_back);
        selectmysuggest_listview = (XListView) findViewById(R.id.selectmysuggest_listview);

        selectmysuggest_back.setOnClickListener(this);
        // Enables the pull-up footer so onLoadMore can fire; this activity is the listener for
        // both gestures.
        selectmysuggest_listview.setPullLoadEnable(true);
        selectmysuggest_listview.setXListViewListener(this);

        cd = new ConnectionDetector(getApplicationContext());
        mHandler = new Handler();

        // Checked only once here; later refreshes call selectallsuggest without checking again.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            selectallsuggest();
        } else {
            Toast.makeText(ctx, "网络木有开启", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.selectmysuggest_back:
                this.finish();
                break;

        }

    }

    /**
     * 查询出全部建议信息
     */
    private void selectallsuggest() {
        // A new dialog is made on every call, and pd points at the latest, which is the one
        // selectdata or the error path closes.
        pd = new ProgressDialog(ctx);
        pd.setTitle("加载提示");
        pd.setMessage("表闹，加载可是件正事...");
        pd.setCancelable(true);
        pd.show();
        // Called with the current user name on the main thread, before the request starts.
        Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
        new Thread() {
            @Override
            public void run() {
                // Blocks on the network, which is why it runs on this thread; null is passed as
                // the parameter list.
                String result = HttpUlit.post("select_suggest", null);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 1;
                // The reply goes back in a Bundle under "result" with what 1, so parsing and view
                // updates happen on the main thread.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and handleMessage runs there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    Bundle bun = msg.getData();
                    //进行解析
                    try {
                        selectdata(bun.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Closes the loading dialog only if it is still up, since the user may
                        // already have cancelled it.
                        if (pd != null && pd.isShowing()) {
                            pd.cancel();
                        }
                        Toast.makeText(ctx, "网络异常，请重新操作", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    // what 88 reruns the whole query; this handler is also handed to each adapter,
                    // so messages from it arrive here too.
                    Select_suggestActivity.this.selectallsuggest();
                    break;
            }
        }
    };

    /**
     * 解析listview的数据
     */
    private void selectdata(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        // A fresh list each time, so rows from an earlier query are not mixed in; for example, two
        // objects in "data" give a list of two.
        list_data = new ArrayList<Suggest>();
        // getJSONArray throws when "data" is missing or is not an array, so a bad response ends
        // here with a JSONException that handleMessage logs and reports.
        JSONArray json_array = json.getJSONArray("data");
        if (json_array != null) {
            // Each element must be an object with all five keys; getString throws on a missing
            // key, and the whole list is dropped through the catch in handleMessage.
            for (int i = 0;i < json_array.length();i++) {
                Suggest sug = new Suggest();
                JSONObject obj = json_array.getJSONObject(i);
                String username = obj.getString("username");
                String suggest = obj.getString("suggest");
                String issuetime = obj.getString("issuetime");
                String phone = obj.getString("phone");
                String id = obj.getString("suggestid");

                sug.setIssuetime(issuetime);
                sug.setUsername(username);
                sug.setSuggest(suggest);
                sug.setPhone(phone);
                sug.setId(id);
                list_data.add(sug);
            }
        }
        // An empty array leads to the blocking dialog that closes the screen, instead of an empty
        // list.
        if (list_data.size() == 0) {
            showAlertDialog();
        } else {
            suggest_mydapta = new Select_suggest_mydaptaActivity(ctx, list_data, handler);
            selectmysuggest_listview.setAdapter(suggest_mydapta);
        }

        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // The work is delayed by 1000 ms on mHandler, the main-thread handler created in onCreate.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After two refreshes in one process start is 2, even if the screen was reopened
                // in between.
                start = ++refreshCnt;
                // The list is cleared before the request returns; the adapter set just after shows
                // it empty until selectdata installs a new adapter with the reply.
                list_data.clear();
                Select_suggestActivity.this.selectallsuggest();
                suggest_mydapta = new Select_suggest_mydaptaActivity(ctx, list_data, handler);
                selectmysuggest_listview.setAdapter(suggest_mydapta);
                // Stops the header animation right away, while the request may still be running.
                onLoad();
            }
        }, 1000);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // No new request is made here; the current data is only redrawn after one second.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // No adapter is installed yet while offline or before the first reply.
                if (suggest_mydapta != null) {
                    suggest_mydapta.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 1000);

    }

    /**
     * 显示已经没有了建议，退出。
     */
    public void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("提示");

        builder.setMessage("已经没有用户反馈的建议了");

        // Not cancelable, so the back key cannot leave this dialog; the button finishes the
        // activity.
        builder.setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Select_suggestActivity.this.finish();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Ends both the refresh header and the load-more footer, then stamps the header with the
     * current time as year-month-day hours:minutes:seconds.
     */
    private void onLoad() {
        selectmysuggest_listview.stopRefresh();
        selectmysuggest_listview.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String tobay = sdf.format(date);
        selectmysuggest_listview.setRefreshTime(tobay);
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
