/*
 * Registration screen where the user enters a phone number, requests an SMS code, then enters the
 * code and a password twice. The "get code" button first runs select_name, which looks the phone
 * up on a worker thread. Its handler code -5 triggers yanzheng, which generates a six-digit code
 * and sends it. A send reported as successful (code 3) records phonecun and starts a 60-second
 * countdown. The submit button runs bijiao, which checks the code and phone, then insert_info,
 * which validates the passwords and posts the registration. Code 1 leads to tiaozhuanyeman and the
 * profile screen. Worker threads report back only through the handler's what codes.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.me.Update_remaydataActivity;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.HttpUlitduanxin;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//注册账号界面
public class RegisterActivity extends Activity implements View.OnClickListener {
    //初始化一个类，他在指定的倒计时时间，和时间间隔上，会有个类回调的方法
    private CountDownTimer timer;
    //返回按钮
    private ImageView register_back;
    //获取验证码
    private Button huoquyanzhengma;
    //验证手机号
    private TextView ZhuCeShouJihao;
    /**
     * Submit button; its click runs bijiao.
     */
    private ImageView kaishiyanzheng;
    //生成的验证码
    private String Verificationcode;
    /**
     * Field where the user types the SMS code.
     */
    private TextView yanzhengmashurukuang;
    //第一次输入的密码
    private EditText firstpassword;
    //第二次输入的密码
    private EditText secondpassword;
    //提交数据的加载
    private ProgressDialog pd;
    //未填写字段的赋值
    private String unfilled = "未填写";
    /**
     * The phone number that the last successful code send went to. It stays empty until handler
     * case 3, so bijiao rejects any submit made before a code was sent.
     */
    private String phonecun = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yan_zheng);
        //返回按钮
        register_back = (ImageView) findViewById(R.id.register_back);
        //获取验证码的按钮
        huoquyanzhengma = (Button) findViewById(R.id.huoquyanzhengma);
        //开始验证按钮
        kaishiyanzheng = (ImageView) findViewById(R.id.kaishiyanzheng);
        //输入验证码的输入框
        yanzhengmashurukuang = (TextView) findViewById(R.id.yanzhengmashurukuang);
        //输入手机号的输入框
        ZhuCeShouJihao = (TextView) findViewById(R.id.ZhuCeShouJihao);
        //初次输入的密码
        firstpassword = (EditText) findViewById(R.id.firstpassword);
        //二次输入的密码
        secondpassword = (EditText) findViewById(R.id.secondpassword);
        register_back.setOnClickListener(this);
        huoquyanzhengma.setOnClickListener(this);
        kaishiyanzheng.setOnClickListener(this);
        //初始化计时器
        timer = new CountDownTimer(1000 * 60, 1000) {
            // Fires about once a second for 60 seconds; the remaining milliseconds are divided by
            // 1000 as an integer, so 45300 shows "(45秒)". The button stays unclickable meanwhile.
            @Override
            public void onTick(long millisUntilFinished) {
                //把倒计时的时间付给他的布局
                huoquyanzhengma.setClickable(false);
                huoquyanzhengma.setText("(" + millisUntilFinished / 1000 + "秒)重新获取");

            }

            // Countdown over: the button can request a new code.
            @Override
            public void onFinish() {
                //回调的结束方法
                huoquyanzhengma.setClickable(true);
                huoquyanzhengma.setText("获取验证码");
            }
        };

    }

    //根据手机号查询是否已经注册
    private void select_name() {

        // Asks the server whether the phone is already registered. Any entry in the reply's "data"
        // array means registered (5); an empty array means not registered (-5).
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("phone", ZhuCeShouJihao.getText().toString()));
                String result = HttpUlit.post("Select_userifo_phone", list);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                // If the reply is not valid JSON, msg.what stays 0, which the handler has no case
                // for, so nothing visible happens.
                try {
                    JSONObject json_object = new JSONObject(result);
                    JSONArray json_array = json_object.getJSONArray("data");
                    if (json_array.length() > 0) {
                        msg.what = 5;
                    } else {
                        msg.what = -5;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created on the UI thread, so handleMessage runs there. Codes: 1 or 2 for the registration
     * result, 3 or 4 for the SMS send, 5 or -5 for the phone lookup.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //跳转到修改资料页面
                case 1:
                    Toast.makeText(getApplication(), "注册成功跳转到修改个人资料页面", Toast.LENGTH_SHORT).show();
                    tiaozhuanyeman();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    break;
                //验证码获取
                case 3:
                    // The phone is recorded only once a send is reported successful, tying the
                    // current code to that number.
                    Toast.makeText(getApplicationContext(), "验证码获取成功，正在发送请稍等...", Toast.LENGTH_SHORT).show();
                    //验证手机号
                    phonecun = ZhuCeShouJihao.getText().toString();
                    //获取验证码，开启计时器
                    timer.start();
                    break;
                //验证码获取失败
                case 4:
                    Toast.makeText(getApplicationContext(), "验证码获取失败，请联系客服人员", Toast.LENGTH_SHORT).show();
                    break;
                // Not yet registered, so sending the code may proceed.
                case -5:
                    //发送验证码
                    yanzheng();
                    break;
                case 5:
                    //手机号已经注册
                    Toast.makeText(getApplicationContext(), "该手机号已经注册", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*
    * 发送短信验证码
    *
    * */
    private void yanzheng() {
        // Any phone text whose length is not 11 is refused, including empty, and no code is
        // generated.
        if ("".equals(ZhuCeShouJihao.getText().toString()) || ZhuCeShouJihao.getText().toString().length() != 11) {
            Toast.makeText(this, "手机号不能为空或者不是11位", Toast.LENGTH_SHORT).show();
            return;
        }
        //生成验证吗
        SecureRandom random = new SecureRandom();
        // Six independent digits from 0 to 9, so leading zeros are kept, for example "048213".
        // Each request replaces the code, so an earlier one no longer matches.
        Verificationcode = random.nextInt(10) + "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        new Thread() {
            @Override
            public void run() {
                String neirong = "【示例平台】短信验证码为：" + Verificationcode + ".请勿将验证码提供给他人";
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("name", Constant.dxwwangxc));
                pairs.add(new BasicNameValuePair("pwd", Constant.yanzhengpwd));
                pairs.add(new BasicNameValuePair("content", neirong));
                pairs.add(new BasicNameValuePair("mobile", ZhuCeShouJihao.getText().toString()));
                pairs.add(new BasicNameValuePair("type", "pt"));
                // Success is judged only by the reply's first character being "0". An empty reply
                // gives "" and counts as a failure (4).
                String result = HttpUlitduanxin.post(pairs);
                //获取到第一个字符
                String itme = result.length() > 0 ? result.substring(0, 1) : "";
                Message msg = new Message();
                if ("0".equals(itme)) {
                    //获取验证成功
                    msg.what = 3;
                } else {
                    //获取验证失败
                    msg.what = 4;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //跳转到修改资料页面
    private void tiaozhuanyeman() {


        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
        // Carries profile fields to the next screen. Here sex is unfilled, REGISTERSTATE is "1",
        // and a fresh id is generated, so it is not the id that insert_info posted.
        Intent Yanzheng = new Intent(getApplicationContext(), Update_remaydataActivity.class);
        //生成id号
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
        Date curDate = new Date(System.currentTimeMillis());
        String id = "userinfo" + formatter.format(curDate) + new Random().nextInt(9) + new Random().nextInt(9) + new Random().nextInt(9);
        //注册时间
        String REGISTERDATE = curDate.toString();
        Yanzheng.putExtra("username", ZhuCeShouJihao.getText().toString());
        Yanzheng.putExtra("password", secondpassword.getText().toString());
        Yanzheng.putExtra("trueusername", unfilled);
        Yanzheng.putExtra("phone", ZhuCeShouJihao.getText().toString());
        Yanzheng.putExtra("companyname", unfilled);
        Yanzheng.putExtra("companyaddress", unfilled);
        Yanzheng.putExtra("channelId", Constant.channel_id);
        Yanzheng.putExtra("sex", unfilled);
        Yanzheng.putExtra("state", "0");
        Yanzheng.putExtra("publicity", "1");
        Yanzheng.putExtra("REGISTERSTATE", "1");
        Yanzheng.putExtra("userexplain", unfilled);
        Yanzheng.putExtra("id", id);
        Yanzheng.putExtra("REGISTERDATE", REGISTERDATE);
        startActivity(Yanzheng);
        // Finishing removes registration from the back stack.
        finish();

        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    //比较验证码
    private void bijiao() {
        // The dialog is shown before any check. Every rejecting branch cancels it; on success it
        // stays until the handler or insert_info closes it.
        pd = new ProgressDialog(this);
        pd.setTitle("提示");
        pd.setMessage("请稍等...");
        pd.setCancelable(true);
        pd.show();

        if (!"".equals(ZhuCeShouJihao.getText().toString())) {
            // Before any code has been generated, Verificationcode is null, so equals returns
            // false and the submit is rejected.
            if (yanzhengmashurukuang.getText().toString().equals(Verificationcode)) {
                // If the phone was edited after the code was sent, the same "验证码不正确" message is
                // shown.
                if (phonecun.equals(ZhuCeShouJihao.getText().toString())) {
                    //提交数据
                    insert_info();
                } else {
                    Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "填写手机号", Toast.LENGTH_SHORT).show();
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

        }
    }

    //提交用户信息
    private void insert_info() {
        if (!"".equals(ZhuCeShouJihao.getText().toString())) {
            if (!"".equals(yanzhengmashurukuang.getText().toString())) {
                // The password must be 6 to 12 characters inclusive: 5 characters are rejected, 12
                // are accepted.
                if (!"".equals(firstpassword.getText().toString()) && firstpassword.getText().toString().length() >= 6 && firstpassword.getText().toString().length() <= 12) {
                    // Both entries must match; the second one is what gets posted.
                    if (firstpassword.getText().toString().equals(secondpassword.getText().toString())) {
                        new Thread() {
                            @Override
                            public void run() {

                                List<NameValuePair> list = new ArrayList<>();
                                list.add(new BasicNameValuePair("username", ZhuCeShouJihao.getText().toString()));
                                list.add(new BasicNameValuePair("password", secondpassword.getText().toString()));
                                list.add(new BasicNameValuePair("trueusername", unfilled));
                                list.add(new BasicNameValuePair("phone", ZhuCeShouJihao.getText().toString()));
                                list.add(new BasicNameValuePair("companyname", unfilled));
                                list.add(new BasicNameValuePair("companyaddress", unfilled));
                                list.add(new BasicNameValuePair("channelId", Constant.channel_id));
                                // The posted sex is "男", while the intent built in tiaozhuanyeman
                                // passes unfilled.
                                list.add(new BasicNameValuePair("sex", "男"));
                                list.add(new BasicNameValuePair("publicity", "1"));
                                list.add(new BasicNameValuePair("state", "0"));
                                list.add(new BasicNameValuePair("REGISTERSTATE", "0"));
                                list.add(new BasicNameValuePair("userexplain", unfilled));
                                //生成id号
                                SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
                                Date curDate = new Date(System.currentTimeMillis());
                                String id = "userinfo" + formatter.format(curDate) + new Random().nextInt(9) + new Random().nextInt(9) + new Random().nextInt(9);
                                list.add(new BasicNameValuePair("id", id));
                                //时间
                                list.add(new BasicNameValuePair("REGISTERDATE", curDate.toString()));
                                String data = HttpUlit.post("registeruser", list);
                                Message msg = new Message();
                                Bundle bun = new Bundle();
                                bun.putString("data", data);
                                Log.e("---->>>", "qewiwo" + data);
                                msg.setData(bun);
                                try {


                                    // The reply's "data" string is read as an integer, and a value
                                    // above 0 means success. A JSON parse failure falls to code 2.
                                    JSONObject json_object = new JSONObject(data);
                                    int i = Integer.parseInt(json_object.getString("data"));
                                    if (i > 0) {
                                        //注册成功
                                        msg.what = 1;
                                    } else {
                                        msg.what = 2;
                                    }
                                } catch (JSONException e) {
                                    msg.what = 2;
                                    e.printStackTrace();
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();

                    } else {
                        Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) {
                            pd.cancel();
                        }
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "密码的长度不在6~12位之间或者为空", Toast.LENGTH_SHORT).show();
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }

                }
            } else {
                Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

        }

    }


    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id for the three buttons wired in onCreate.
        switch (view.getId()) {
            case R.id.register_back:
                finish();
                break;
            // Requesting a code first checks registration; the SMS goes out only after the lookup
            // answers -5.
            case R.id.huoquyanzhengma:
                //验证手机号是否已经注册
                select_name();
                break;
            case R.id.kaishiyanzheng:
                //提交信息
                bijiao();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
