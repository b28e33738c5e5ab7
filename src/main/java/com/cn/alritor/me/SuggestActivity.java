/*
 * Lets the user write and submit a suggestion. onCreate wires the views and calls selecttruename,
 * which on a worker thread posts the id from DemoHXSDKHelper.getHXId as "username" to
 * "select_userinfo_truename"; handler1 parses the reply on the main thread, keeps a row in ts and
 * fills the name and phone fields. Submitting non-empty text calls button_issuesuggest, which
 * builds time-based fields, posts them to "insert_suggest" from a worker thread and reduces the
 * reply to a result code for handler. ts, pd and the text fields are shared between these steps,
 * so the username sent is only filled once the lookup has returned.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.DemoHXSDKHelper;
import com.cn.alritor.R;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.ThisTicket;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 用户发表的建议
 */
public class SuggestActivity extends Activity implements View.OnClickListener {
    private ImageView suggest_back;
    private EditText edittext_suggest;
    private TextView wodejianyi_top;
    private Button button_suggest;
    /**
     * Reset button; it only clears the suggestion text.
     */
    private Button button_suggest_chongzhi;
    private View suggest_layout;
    private TextView edittext_suggest_user;
    private TextView edittext_suggest_nvoicephone;
    private SharedPreferences sp;
    private ProgressDialog pd;
    private Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggest);
        wodejianyi_top = (TextView) findViewById(R.id.wodejianyi_top);
        wodejianyi_top.getPaint().setFakeBoldText(false);
        suggest_back = (ImageView) findViewById(R.id.suggest_back);
        edittext_suggest = (EditText) findViewById(R.id.edittext_suggest);
        edittext_suggest_user = (TextView) findViewById(R.id.edittext_suggest_user);
        edittext_suggest_nvoicephone = (TextView) findViewById(R.id.edittext_suggest_nvoicephone);
        button_suggest = (Button) findViewById(R.id.button_suggest);
        button_suggest_chongzhi = (Button) findViewById(R.id.button_suggest_chongzhi);
        suggest_layout = findViewById(R.id.suggest_layout);
        sp = this.getSharedPreferences("userInfo", Context.MODE_APPEND);

        // Tapping anywhere on this layout toggles the soft keyboard.
        suggest_layout.setOnClickListener(this);
        suggest_back.setOnClickListener(this);
        button_suggest.setOnClickListener(this);
        button_suggest_chongzhi.setOnClickListener(this);
        selecttruename();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.suggest_back:
                this.finish();
                break;
            case R.id.suggest_layout:
                edittext_suggest.setFocusable(true);
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when shown, so
                // a second tap closes it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.button_suggest_chongzhi:
                edittext_suggest.setText("");
                break;
            case R.id.button_suggest:
                // Only an exactly empty string is refused; text made of spaces still goes to
                // button_issuesuggest.
                if ("".equals(edittext_suggest.getText().toString())) {
                    Toast.makeText(ctx, "您到底想对我说写什么呢？？", Toast.LENGTH_SHORT).show();
                } else {
                    button_issuesuggest();
                }
                break;
        }

    }

    /**
     * Filled by handler1 from the lookup; button_issuesuggest reads its linkman as the username to
     * send.
     */
    private ThisTicket ts;

    /**
     * 查询出对应的名字和电话
     */
    private void selecttruename() {
        // This dialog is closed by handler1's selectdata; button_issuesuggest later replaces pd
        // with its own.
        pd = new ProgressDialog(ctx);
        pd.setTitle("加载提示");
        pd.setMessage("表闹，加载可是件正事...");
        pd.setCancelable(true);
        pd.show();

        Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
        new Thread() {

            @Override
            public void run() {

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("username", DemoHXSDKHelper.getInstance().getHXId()));
                String result = HttpUlit.post("select_userinfo_truename", list);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 1;
                // what 1 hands the reply to handler1 on the main thread.
                handler1.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Created on the main thread during construction, so handleMessage and selectdata both run
     * there and may touch views.
     */
    Handler handler1 = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    try {
                        selectdata(data.getString("result"));
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is only logged here.
                        e.printStackTrace();
                    }
                    break;
            }
        }

        private void selectdata(String select) throws JSONException {
            JSONObject json = new JSONObject(select);
            JSONArray json_array = json.getJSONArray("data");
            // Each row overwrites ts, so with several rows the last one's name and phone are
            // shown; for two rows, the second wins.
            for (int i = 0;i < json_array.length();i++) {
                JSONObject obj = json_array.getJSONObject(i);
                if (obj != null) {
                    ts = new ThisTicket();
                    // getString throws on a missing key, which ends the parse before the fields
                    // are set.
                    String truename = obj.getString("trueusername");
                    String phone = obj.getString("phone");
                    ts.setLinkman(truename);
                    ts.setPhone(phone);
                }
            }
            // With no row, ts stays unset and the name and phone stay empty.
            if (ts != null) {
                edittext_suggest_user.setText(ts.getLinkman());
                edittext_suggest_nvoicephone.setText(ts.getPhone());
            }


            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

        }
    };

    /**
     * Result codes from button_issuesuggest: 1 means success, -1 means the server rejected it, and
     * 2 means the response could not be parsed. A "data" value other than "1" or "-1" leaves what
     * at 0, and nothing is shown.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // On success the submit dialog is closed, then the screen ends.
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    Toast.makeText(ctx, "提交成功，感谢您的建议，我们会继续努力", Toast.LENGTH_SHORT).show();
                    SuggestActivity.this.finish();
                    break;
                case -1:
                    Toast.makeText(ctx, "操作失败", Toast.LENGTH_SHORT).show();
                    // On rejection the typed text is cleared, so the user must write it again.
                    edittext_suggest.setText("");
                    break;
                case 2:
                    Toast.makeText(ctx, "网络异常，请重新操作", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    /**
     * 敲定按钮将数据添加到数据库中去
     */
    public void button_issuesuggest() {
        // Cancelable, so the user can close it while the insert is still running.
        pd = new ProgressDialog(ctx);
        pd.setTitle("添加数据提示");
        pd.setMessage("数据正在添加...");
        pd.setCancelable(true);
        pd.show();
        new Thread() {

            @Override
            public void run() {
                // SS prints milliseconds padded to at least two digits: 5 ms gives 05 and 250 ms
                // gives 250, so issuetime and suggestid can differ in length by one character.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmssSS");
                Date curDate = new Date(System.currentTimeMillis());
                String issuetime = formatter.format(curDate);
                // suggestid comes from the same instant without separators, so two submits in the
                // same millisecond get the same id.
                String suggestid = formatter1.format(curDate);
                String suggest = edittext_suggest.getText().toString();
                edittext_suggest_user.getText().toString();
                // The phone sent is whatever the phone field shows, which handler1 set from the
                // lookup.
                String phone = edittext_suggest_nvoicephone.getText().toString();

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("suggest", suggest));
                list.add(new BasicNameValuePair("suggestid", suggestid));
                // The username sent comes from ts, filled by the lookup, not from whatever
                // edittext_suggest_user shows; it is empty when the lookup found no one.
                list.add(new BasicNameValuePair("username", ts != null ? ts.getLinkman() : ""));
                list.add(new BasicNameValuePair("phone", phone));
                list.add(new BasicNameValuePair("issuetime", issuetime));
                // Blocking network call, hence the worker thread.
                String result = HttpUlit.post("insert_suggest", list);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The raw reply goes in the Bundle under "data", though handler only reads what.
                bundle.putString("data", result);
                msg.setData(bundle);
                JSONObject json_obj;
                try {
                    // A reply that is not JSON or has no "data" key sets what to 2.
                    json_obj = new JSONObject(result);
                    String data = json_obj.getString("data");
                    if ("1".equals(data)) {
                        msg.what = 1;
                    } else if ("-1".equals(data)) {
                        msg.what = -1;
                    }
                } catch (JSONException e) {
                    msg.what = 2;
                    e.printStackTrace();
                }
                // Always sent, even when what stayed 0.
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
