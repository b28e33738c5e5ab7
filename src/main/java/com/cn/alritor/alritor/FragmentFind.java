/*
 * Shows a scrollable list of listings fetched page by page from a server, with a total count,
 * pull-to-refresh and load-more, plus a notification on/off switch, an update check and a shortcut
 * to CounterActivity. Every network call runs on a throwaway Thread and hands its raw reply to the
 * single `handler` field as a Message whose what code picks the parser, so all JSON parsing and
 * view updates happen on the handler's thread. Parsed rows collect in the `data` list that
 * MyAdapter displays, while `currentPage` carries the row offset between requests. On creation
 * with a connection, the count request leads to the first-page request, and a cached network
 * location starts a chain of reverse geocoding, area upload and version check. Rows without
 * coordinates are queued in `piaolist` and reported back through "genggaijingweidu" posts.
 */
package com.cn.alritor.alritor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.adapter.MyAdapter;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.refactor.XListView;
import com.cn.alritor.utils.ConnectionDetector;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.HttpUlitbanben;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The fragment is its own click listener for the header views and its own XListView listener, so
 * onClick, onRefresh and onLoadMore below are reached through the registrations made in
 * onCreateView.
 */
public class FragmentFind extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
    private TextView tv_alritor,username_xianshi,tuisongshezhi_suppor;
    private LinearLayout main_selecttextview;
    public static String TAG = "msg";
    private TextView main_logintextview;
    private LinearLayout button_publish;
    private XListView listview_information;
    /**
     * Scratch reference used by selectdata and selectpage; each parsed row gets a fresh Supporters
     * assigned here before it is added to data.
     */
    private Supporters s;
    /**
     * textview_numtiao1 holds the server's total count, textview_numtiao2 the number of rows
     * loaded so far; zhiding scrolls the list back to the top.
     */
    private TextView textview_numtiao1,textview_numtiao2,zhiding;
    private MyAdapter adapter;
    /**
     * Checked once in onCreateView; when offline, no location, count or push-state request is made
     * there.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Coordinates of the listing most recently parsed by distance_name, not the device's;
     * selectdata copies them into each row, so a row without its own coordinates receives an
     * earlier row's values, or 0.0 before any.
     */
    private double oneusername_jingdu=0,oneusername_weidu= 0;
    /**
     * Device latitude (weidu) and longitude (jingdu) as text, set from a location fix and sent by
     * uptate_userinfo; both stay "" until a fix arrives.
     */
    private String jingdu = "",weidu = "";
    /**
     * Page size sent as "maxnum"; more() advances currentPage by a literal 10, so the two must
     * change together.
     */
    private String maxnum="10";
    /**
     * Row offset of the next request, sent as "currentPage"; reset to 0 by onRefresh and advanced
     * by more().
     */
    private int currentPage =0;
    /**
     * Area short name from reverse geocoding; written on the geocoding thread and stamped on every
     * parsed row, so rows parsed before geocoding finishes get null.
     */
    private String  diqu;
    /**
     * Shown by geneItems and dismissed by the handler on the next reply of any code, not
     * necessarily the list reply.
     */
    private ProgressDialog pd;
    private String City ="";
    /**
     * img_fila is the no-connection placeholder and img_nodata the empty-list placeholder;
     * whichever is shown replaces the hidden list.
     */
    private LinearLayout img_fila,img_nodata;
    private Context ctx = getActivity();
    public LocationClient mLocationClient = null;
    private SharedPreferences sp;
    private ImageView calculater;
    /**
     * Static, so the count keeps rising across fragment instances for the life of the process.
     */
    static private int refreshCnt = 0;
    private LocationManager lm_location;
    /**
     * Created at the end of onCreateView; onRefresh and onLoadMore post through it, so they depend
     * on the view having been created.
     */
    private Handler mHandler;
    private long exitTime = 0;
    private boolean isHide;
    private int start = 0;
    private TextView mHintView;
    /**
     * Listings whose coordinates came back as "0.0"; the shown code only adds to this list, so
     * every later parse re-posts all entries gathered so far.
     */
    private List<Map<String, String>> piaolist = new ArrayList<Map<String, String>>();

    /**
     * 计算两点经纬度之间的距离（米）
     */

    public static double getDistance(double longt1, double lat1, double longt2,
                                     double lat2) {

// 维度
        double radLat1 = rad(lat1);
        // Haversine great-circle distance: a and b are the latitude and longitude differences in
        // radians, and d = 2R·asin(√(sin²(a/2) + cos φ1·cos φ2·sin²(b/2))).
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
// 经度
        double b = rad(longt1) - rad(longt2);
// 地球半径
        double R = 6378137;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2
                * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(radLat1)
                * Math.cos(radLat2) * sb2 * sb2));
        // Math.round returns a long, and dividing it by the int 10000 is integer division, so only
        // whole metres remain: 1234.5678 m becomes 12345678 / 10000 = 1234, returned as 1234.0.
        d = Math.round(d * 10000) / 10000;
        return d;

    }
    /**
     * 把角度转换为弧度
     */
    private static double rad(double d) {
        // Degrees to radians: 180 becomes π and 90 becomes π/2.
        return d * Math.PI / 180.0;

    }

    /**
     * 当前界面隐藏的时候调用的方法
     */
    @Override
    public void onPause() {
        super.onPause();

        System.out.println("当前界面成为活动页面");
    }

    /**
     * 当前界面显示在屏幕上的时候调用的方法
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("当前界面被隐藏");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every header, list and placeholder view is bound before any listener or request is set
        // up, because the click handlers and the handler's message cases all write into these
        // fields.
        View view = inflater.inflate(R.layout.fragment_piaoyuan, container, false);
        tv_alritor = (TextView)view.findViewById(R.id.tv_alritor);
        tv_alritor.getPaint().setFakeBoldText(false);
        username_xianshi = (TextView)view.findViewById(R.id.username_xianshi);
        tuisongshezhi_suppor = (TextView)view.findViewById(R.id.tuisongshezhi_suppor);
        main_selecttextview = (LinearLayout)view.findViewById(R.id.main_selecttextview);
        main_logintextview = (TextView)view.findViewById(R.id.main_logintextview);
        button_publish =(LinearLayout)view.findViewById(R.id.button_publish);
        textview_numtiao1 =(TextView)view.findViewById(R.id.textview_numtiao1);
        textview_numtiao2 =(TextView)view.findViewById(R.id.textview_numtiao2);
        listview_information =(XListView)view.findViewById(R.id.listview_information);
        img_fila = (LinearLayout)view.findViewById(R.id.img_fila);
        img_nodata = (LinearLayout)view.findViewById(R.id.img_nodata);
        zhiding = (TextView)view.findViewById(R.id.zhiding);

        calculater = (ImageView)view.findViewById(R.id.calculater);
        /**
         * 点击进入计算器app
         */
        calculater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens CounterActivity; nothing here depends on the network or on login.
                Intent intent = new Intent();
                intent.setClass(getActivity(), CounterActivity.class);
                startActivity(intent);
            }
        });
        // Same "userInfo" preferences file that receives the cached latitude and longitude further
        // down.
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_APPEND);
        /**
         * 如果用户名不为空，那么主界面上显示用户名
         */
        if(!"".equals(DemoApplication.getInstance().getUserName())){
            main_logintextview.setVisibility(View.GONE);
            username_xianshi.setVisibility(View.VISIBLE);
            username_xianshi.setText(DemoApplication.getInstance().getUserName());
            username_xianshi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Toast.makeText(getActivity(), "你点击了username_xianshi", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Turns on the footer pull that leads to onLoadMore and more().
        listview_information.setPullLoadEnable(true);
        /**
         * 当点击了通知设置的时候执行的方法事件
         */
        tuisongshezhi_suppor.setOnClickListener(this);
        // Registers this fragment for onRefresh and onLoadMore.
        listview_information.setXListViewListener(this);
        zhiding.setOnClickListener(this);
        main_logintextview.setOnClickListener(this);
        button_publish.setOnClickListener(this);//点击发布按钮的时候
        main_selecttextview.setOnClickListener(this);
        listview_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击数据的item事件
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // The tapped row travels whole under "data", which compiles only because
                // Supporters is Serializable or Parcelable.
                Intent detail = new Intent(getActivity(),DetaileDnessActivity.class);
                // Item positions run one past data's indices, so arg2-1 maps position 1 to
                // data[0]; the lookup reads whatever list data refers to at tap time.
                detail.putExtra("data", data.get(arg2-1));// 传递对象数据
                startActivity(detail);
            }
        });
        /**
         * 判断当前是否有网络，如果有，判断是否有最后一次定位的缓存信息
         */
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // Connectivity is sampled once here, and the answer decides whether the location, count
        // and push-state requests run at all.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            /**
             * 定义管理器
             */
            lm_location = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // 从网络获取最近的定位信息
            String provider = LocationManager.NETWORK_PROVIDER;

            // Only the network provider's last cached fix is read, with no listener registered
            // here; when it is null, the geocoding, area upload and version check never start.
            Location gps = lm_location.getLastKnownLocation(provider);
            if(gps != null){
	        	/*
	        	 * 将定位点缓存到本地
	        	 * */
                weidu = gps.getLatitude()+"";
                // Coordinates are kept as the decimal text of the doubles, and the same strings
                // are later sent to the server.
                jingdu = gps.getLongitude()+"";
                // Cached under "latitude" and "longitude", the names LocalUserInfo's readers use.
                sp.edit().putString("latitude", weidu).commit();
                sp.edit().putString("longitude", jingdu).commit();
                // Starts the chain geocode → uptate_userinfo → code 3 → updatabanben → code 4 →
                // update dialog.
                startUrlCheck(weidu,jingdu);
            }
            /**
             * 查询票源数量和通知状态
             */
            select_supporters_num();
            // Independent of location: the count reply (code 2) triggers the first-page load, and
            // the push-state reply (code 9) sets the notification label.
            Select_supporters_push_statr();
        }else{
            // Offline: the list is hidden and the failure placeholder shown rather than the
            // no-data one.
            listview_information.setVisibility(View.GONE);
            img_fila.setVisibility(View.VISIBLE);
            img_nodata.setVisibility(View.GONE);
        }
        // Created on the thread running onCreateView, which is where the refresh and load-more
        // runnables later execute.
        mHandler = new Handler();
        return view;
    }
    /*
     * 逆地理编码
     * */
    private void startUrlCheck(final String weidu,final String jingdu) {
        // Runs off the main thread because DefaultHttpClient.execute blocks; the result travels
        // onward only through uptate_userinfo's message.
        new Thread(){
            public void run() {
                HttpClient client = new DefaultHttpClient();
                StringBuilder builder = new StringBuilder();
                // The query gives latitude first, then longitude, and asks for results in Chinese;
                // Constant.geocode supplies the host.
                final String url = Constant.geocode + "/maps/api/geocode/json?latlng="+weidu+","+jingdu+"&language=CN";
                HttpGet myget = new HttpGet(url);

                try{
                    HttpResponse response = client.execute(myget);
                    // The whole body is read line by line into one string before parsing; dropping
                    // the line breaks does not affect the JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    for(String s = reader.readLine();s != null; s=reader.readLine()){
                        builder.append(s);
                    }
                    JSONObject result = new JSONObject(builder.toString());
                    JSONArray results = result.getJSONArray("results");
                    final JSONObject rs_0 = results.getJSONObject(0);
                    JSONArray address_components = rs_0.getJSONArray("address_components");
                    // Takes the fourth address component of the first result; with no results or
                    // fewer than four components a JSONException lands in the catch below and the
                    // area is never uploaded.
                    JSONObject indexs = address_components.getJSONObject(3);
                    diqu = indexs.getString("short_name");
                    // Called from this worker after diqu is set, so the upload carries the new
                    // area.
                    uptate_userinfo();//把所查出的地区更新到服务器

                }catch(Exception ex){
                    // Any failure, network or JSON, ends the chain here with only a log entry; no
                    // message reaches the handler.
                    Log.v("url response", "false");
                    ex.printStackTrace();
                }

            }
        }.start();

    }
    /**
     * 查询当前用户是否开启了通知变更事件
     */
    private void Select_supporters_push_statr(){
        // No request is made when nobody is logged in, leaving the notification label as the
        // layout set it.
        new Thread(){
            public void run() {
                String username = DemoApplication.getInstance().getUserName();
                if(null==username||"".equals(username)){
                    return;
                }
                List<NameValuePair> list=new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("username", username));
                // The reply is delivered as code 9 and parsed by selectchannid.
                String result = HttpUlit.post("Select_supporters_push_statr", list);
                Bundle bun = new Bundle();
                Message msg = new Message();
                bun.putString("result", result);
                msg.setData(bun);
                msg.what =9;
                handler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent skips the reload; otherwise the first page is fetched again.
        if(!"".equals(data)&&data!=null){
            geneItems();
            // The "data" extra must hold integer text such as "3", or parseInt throws
            // NumberFormatException.
            position = Integer.parseInt(data.getStringExtra("data"));
        }
    }

    /**
     * Asks the server for the current release with no parameters; the answer goes to code 4 and
     * updatabanbenpanding, and this is only reached from code 3, after an area upload.
     */
    private void updatabanben() {
        new Thread(){
            public void run() {
                String result = HttpUlitbanben.post("update_banben", null);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 4;
                handler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 用方法获取数据个数
     */
    private void select_supporters_num() {
        new Thread(){
            public void run() {
                // Total listing count; its reply (code 2) fills textview_numtiao1 and then loads
                // the first page, so more() has a total to read.
                String result = HttpUlit.post("select_supporters_quantity", null);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            };
        }.start();
    }
    /**
     * Sends the fields jingdu, weidu and diqu rather than parameters, so it uploads whatever
     * values are current when the thread runs, and the username may be "" when logged out; the
     * reply comes back as code 3.
     */
    private void uptate_userinfo() {
        new Thread(){
            public void run() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                String username = DemoApplication.getInstance().getUserName();
                list.add(new BasicNameValuePair("longitude",jingdu));
                list.add(new BasicNameValuePair("username",username));
                list.add(new BasicNameValuePair("latitude",weidu));
                list.add(new BasicNameValuePair("area",diqu));
                String result = HttpUlit.post("uptate_userinfo", list);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 3;
                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the fragment; every worker in this class reports only
     * through it, which keeps view changes off the workers.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every reply dismisses the loading dialog, so a count or push-state reply arriving
            // first can hide it before the list arrives.
            if (pd != null && pd.isShowing()){
                pd.cancel();
            }
            // Codes are 1 first page, 2 total count, 3 area uploaded, 4 version answer, 5 next page,
            // 9 push state, 10 push turned on and 11 push turned off.
            switch (msg.what) {
                case 1:
                    Bundle bun = msg.getData();
                    try {
                        // Code 1 replaces the whole list with the requested page; a malformed
                        // reply is only logged, leaving the previous rows on screen.
                        selectdata(bun.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Bundle bun1 = msg.getData();
                    try {
                        selectsupporters(bun1.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The content of the area-upload reply is ignored; reaching this case is what
                // starts the version check.
                case 3://更新当前用户所在的地区
                    //更新版本请求
                    updatabanben();
                    break;
                case 4://版本检查的结果
                    Bundle bun4 = msg.getData();
                    try {
                        updatabanbenpanding(bun4.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    Bundle bun5 = msg.getData();
                    try {
                        selectpage(bun5.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    Bundle bun9 = msg.getData();
                    try {
                        selectchannid(bun9.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10://开启通知的点击事件
                    Bundle bun10 = msg.getData();
                    try {
                        // A "data" of "0" means the change failed and the label goes back to off;
                        // any other value confirms it, e.g. {"data":"1"} shows on with a toast.
                        JSONObject json_obj = new JSONObject(bun10.getString("result"));
                        System.out.println("json_obj"+json_obj);
                        String data = json_obj.getString("data");
                        if(!"0".equals(data)){
                            tuisongshezhi_suppor.setText("通知设置(开)");
                            Toast.makeText(getActivity(), "通知已开启", Toast.LENGTH_SHORT).show();
                        }else{
                            tuisongshezhi_suppor.setText("通知设置(关)");
                            Toast.makeText(getActivity(), "更改失败,请尝试重新登录后操作", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 11://关闭通知的点击事件
                    Bundle bun11 = msg.getData();
                    try {
                        JSONObject json_obj1 = new JSONObject(bun11.getString("result"));
                        String data = json_obj1.getString("data");
                        // Mirror of code 10: a non-"0" value confirms off, while "0" puts the
                        // label back to on.
                        if(!"0".equals(data)){
                            tuisongshezhi_suppor.setText("通知设置(关)");
                            Toast.makeText(getActivity(), "通知已关闭", Toast.LENGTH_SHORT).show();
                        }else{
                            tuisongshezhi_suppor.setText("通知设置(开)");
                            Toast.makeText(getActivity(), "更改失败,请尝试重新登录后操作", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        };
    };
    /**
     * 执行点击事件
     */
    @Override
    public void onClick(View view) {
        // Views are told apart by resource id; each case matches one registration in onCreateView,
        // while list item taps go to their own listener.
        switch (view.getId()) {
            case R.id.main_logintextview://点击了登录以后执行的方法
                Intent in = new Intent(getActivity(),LoginActivity.class);
                startActivity(in);
                break;
            case R.id.tuisongshezhi_suppor://点击了通知设置执行的方法
                // The label text is the only record of the current push state; the dialog's button
                // text and the request chosen both follow it.
                final String zhuangtai = tuisongshezhi_suppor.getText().toString();
                String but_text = "";
                if("通知设置(关)".equals(zhuangtai)){
                    but_text = "开启票源通知";
                }else{
                    but_text = "关闭票源通知";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("如果通知设置为关，那么有新收票信息时，您将不会被提醒；" +
                        "\n如果通知设置为开，那么您将收到新收票信息的通知");
                // The captured zhuangtai decides which endpoint runs; a label matching neither of
                // the two state texts, such as the layout's initial text, sends nothing.
                builder.setPositiveButton(but_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if("通知设置(关)".equals(zhuangtai)){
                            new Thread(){
                                public void run() {
                                    List<NameValuePair> list=new ArrayList<NameValuePair>();
                                    // The request identifies the device by Constant.channel_id
                                    // alone and carries no username.
                                    list.add(new BasicNameValuePair("channelid",Constant.channel_id));
                                    System.out.println("Constants.channel_id"+Constant.channel_id);
                                    Log.e("1111111.channel_id", Constant.channel_id+"---=--=---"+zhuangtai);
                                    String result = HttpUlit.post("push_statr_supporters_one", list);
                                    Log.e("--11111---->", result);
                                    Bundle bun = new Bundle();
                                    Message msg = new Message();
                                    bun.putString("result", result);
                                    msg.setData(bun);
                                    msg.what =10;
                                    handler.sendMessage(msg);

                                };
                            }.start();
                        }
                        else if("通知设置(开)".equals(zhuangtai)){
                            // Turning off posts to the "_zero" endpoint, whose reply is handled as
                            // code 11.
                            new Thread(){
                                public void run() {
                                    List<NameValuePair> list=new ArrayList<NameValuePair>();
                                    list.add(new BasicNameValuePair("channelid",Constant.channel_id));
                                    Log.e("22222222.channel_id", Constant.channel_id+"---=--=---"+zhuangtai);
                                    System.out.println("Constants.channel_id"+Constant.channel_id);
                                    String result = HttpUlit.post("push_statr_supporters_zero", list);
                                    Log.e("--222222---->", result);
                                    Bundle bun = new Bundle();
                                    Message msg = new Message();
                                    bun.putString("result", result);
                                    msg.setData(bun);
                                    msg.what =11;
                                    handler.sendMessage(msg);

                                };
                            }.start();
                        }
                        // The label is set to off straight away, before any reply; the handler's
                        // code 10 or 11 then writes the final state, so turning on shows off
                        // briefly and then on once the server confirms.
                        tuisongshezhi_suppor.setText("通知设置(关)");
                        arg0.cancel();
                    }
                });

                // Cancel leaves both the label and the server state as they were.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.zhiding://点击了置顶
                // Scrolls smoothly back to the first row.
                listview_information.smoothScrollToPosition(0);
                break;
            case R.id.main_selecttextview://点击了条件筛选
                Intent select = new Intent(getActivity(),SelectActivity.class);
                startActivity(select);
                break;
            case R.id.button_publish:// 点击了发布票源执行的意图事件
                Intent IssueInForment = new Intent(getActivity(),IssueInFormentActivity.class);
                startActivity(IssueInForment);
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        // Runs on every start, so returning from any launched screen calls geneItems again with
        // currentPage as it stands, replacing data with that page.
        super.onStart();
        /**
         * 用方法获取数据
         */
        geneItems();
    }
    /*
     * 定位的时候实现的方法
     * */
    LocationListener locationListener = new LocationListener() {
        // Each non-null fix delivered here repeats the caching and geocoding done for the initial
        // fix in onCreateView, so each one also re-runs the area upload and version check.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                weidu = location.getLatitude()+"";
                jingdu = location.getLongitude()+"";
                sp.edit().putString("latitude", weidu).commit();
                sp.edit().putString("longitude", jingdu).commit();
                startUrlCheck(weidu,jingdu);
            }
        }
    };
    private int item=0;
    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    private int mAlpha = 0x00; // 透明度
    private ImageView rightbtn = null;
    /**
     * Set from the "data" extra in onActivityResult.
     */
    private int position = 0;

    /**
     * Shows a cancelable progress dialog, then fetches maxnum rows starting at currentPage; the
     * reply, code 1, rebuilds the whole list. Called from onStart and after every count reply, so
     * one start with a connection can issue two page requests.
     */
    private void geneItems() {
        pd = new ProgressDialog(getActivity());
        pd.setTitle("加载提示");
        pd.setMessage("表闹，加载可是件正事...");
        pd.setCancelable(true);
        pd.show();
        // Runs on the calling thread before the request starts, with the current user name, which
        // may be "".
        Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
        new Thread(){
            public void run() {
                List<NameValuePair> list=new ArrayList<NameValuePair>();
                // Both values travel as text, e.g. maxnum "10" and currentPage "0".
                list.add(new BasicNameValuePair("maxnum",""+maxnum));
                list.add(new BasicNameValuePair("currentPage",""+currentPage));
                String result = HttpUlit.post("select_supporters", list);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Parses {"data":[{"push_statr_supporters":...}]}, where "1" means on and any other value off.
     */
    private void selectchannid(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        JSONArray zuobiao = json.getJSONArray("data");
        if(zuobiao.length()>=0){
            // An empty "data" array makes getJSONObject(0) throw JSONException, which reaches the
            // handler's catch and leaves the label unchanged.
            JSONObject obj_phone = zuobiao.getJSONObject(0);
            String push_statr_supporters = obj_phone.getString("push_statr_supporters");
            if("1".equals(push_statr_supporters)){
                tuisongshezhi_suppor.setText("通知设置(开)");
            }else{
                tuisongshezhi_suppor.setText("通知设置(关)");
            }
        }
    }

    /**
     * Expects {"data":[{"a":count}]}; the count is shown as text and later read back by more() as
     * the paging limit.
     */
    private void selectsupporters(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        JSONArray json_array =json.getJSONArray("data");
        String num =null;
        JSONObject obj = json_array.getJSONObject(0);
        if(obj!=null){
            num = obj.getString("a");
        }
        // The total lives only in this view, not in a field; more() parses textview_numtiao1 to
        // learn it.
        textview_numtiao1.setText(""+num);
        // The first-page load is chained after the count, so after a refresh the list always
        // follows a fresh total.
        geneItems();//当获取到数据个数的时候调用方法获取所有列表数据
    }

    /**
     * Expects {"banben":version,"updata":url}; compares banben with the installed versionName as
     * plain strings and offers the url on any difference.
     */
    private void updatabanbenpanding(String select) throws JSONException{
        JSONObject json = new JSONObject(select);
        String banbenhao = json.getString("banben");
        final String url = json.getString("updata");
        String yingyongbanben="";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            yingyongbanben+=versionName;
            int versionCode = packageInfo.versionCode;
            String packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Any mismatch prompts, including a server version older than the installed one, and if
        // the package lookup failed yingyongbanben is "", so any non-empty banben prompts;
        // installed "1.2" against "1.3" shows the dialog, "1.2" against "1.2" does not.
        if(!yingyongbanben.equals(banbenhao)){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("发现新版本，是否更新？");
            // Back and outside touches cannot dismiss it, so the user must pick one of the two
            // buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The server-supplied url is handed to whichever app handles ACTION_VIEW for
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    arg0.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            builder.show();
        }

    }

    /**
     * The list MyAdapter is built on; selectdata swaps in a new list and a new adapter, while
     * selectpage and onRefresh change this same list in place and notify the adapter.
     */
    private List<Supporters> data = new ArrayList<Supporters>();
    private List<Supporters> data2 = new ArrayList<Supporters>();
    /**
     * Builds a fresh list from the rows of {"data":[...]}; getString throws on any missing key,
     * which aborts the whole parse and leaves the old rows.
     */
    private void selectdata(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        JSONArray json_array =json.getJSONArray("data");

        // A new list, not a clear, so the old adapter keeps its rows until it is replaced below.
        data = new ArrayList<Supporters>();
        for (int i = 0; i < json_array.length(); i++) {
            JSONObject obj = json_array.getJSONObject(i);
            if(obj!=null){
                s =new Supporters();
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
                String checkedout = obj.getString("checkedout");
                String  zhangshu=obj.getString("zhangshu");
                String  piaonum=obj.getString("piaonum");
                String jingdu = obj.getString("jingdu");
                String weidu = obj.getString("weidu");
                // Coordinates are compared as exact text: "0.0" marks a listing without a
                // location, while "0" or "0.00" counts as located and goes to the distance code.
                if(!"0.0".equals(jingdu)&&!"0.0".equals(weidu)){
                    // This call also overwrites oneusername_jingdu and oneusername_weidu with this
                    // listing's coordinates, which the following setters store on the row.
                    String juli = jisuanjuli(jingdu, weidu);
                    s.setArea(diqu);
                    s.setJingdu(""+oneusername_jingdu);
                    s.setWeidu(""+oneusername_weidu);
                    s.setPiaonum(piaonum);
                    s.setZhangshu(zhangshu);
                    s.setCheckedout(checkedout);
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
                }else{
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", username);
                    map.put("supportersid", supportersid);
                    piaolist.add(map);
                    s.setArea(diqu);
                    s.setJingdu(""+oneusername_jingdu);
                    s.setWeidu(""+oneusername_weidu);
                    s.setPiaonum(piaonum);
                    s.setZhangshu(zhangshu);
                    s.setCheckedout(checkedout);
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
                    s.setJuli("未采集");
                    data.add(s);

                }
            }
        }
        // One worker posts "genggaijingweidu" once per queued entry, in order, and ignores the
        // replies.
        if(piaolist!=null&&piaolist.size()>0){
            new Thread(){
                public void run() {
                    for (int i = 0; i < piaolist.size(); i++) {
                        String username = piaolist.get(i).get("username");
                        String supportersid = piaolist.get(i).get("supportersid");
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("username", username));
                        list.add(new BasicNameValuePair("supportersid", supportersid));
                        HttpUlit.post("genggaijingweidu", list);
                    }
                };
            }.start();
        }

        // Copies the logged-in name into Constant.usernameinfo only when it is non-empty,
        // otherwise leaving the previous value.
        if (!"".equals(DemoApplication.getInstance().getUserName())) {
            Constant.usernameinfo =DemoApplication.getInstance().getUserName();
        }
        //没有数据时显示无数据页面
        if(data.size()==0){
            listview_information.setVisibility(View.GONE);
            img_fila.setVisibility(View.GONE);
            img_nodata.setVisibility(View.VISIBLE);
        }else{
            // A new adapter each time, so the list starts again from its top; textview_numtiao2
            // then shows the loaded row count next to the total in textview_numtiao1.
            adapter=new MyAdapter(getActivity(),data);
            listview_information.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            textview_numtiao2.setText(""+data.size());
        }
        // Reads the clock from the HTTP Date header of a well-known site (setting Constant.clock). URLConnection.getDate
        // returns 0 when the header is absent, which formats as the 1970 epoch. Any exception
        // falls back to the device clock in the same yyyy-MM-dd HH:mm:ss format.
        new Thread() {
            public void run() {
                try {
                    // Constant.clock supplies the address; only the response's Date header is used
                    // and the body is never read.
                    URL url = new URL(Constant.clock);
                    URLConnection uc = url.openConnection();
                    uc.connect(); // 尝试连接
                    long ld = uc.getDate(); // 读取网站日期时间
                    java.util.Date date = new Date(ld);
                    SimpleDateFormat f = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    // Stored as text in yyyy-MM-dd HH:mm:ss form, in the device's default time
                    // zone.
                    Constant.issuetimes = f.format(date);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    // java.sql.Date extends java.util.Date and keeps the full millisecond value,
                    // so the fallback text still carries the time of day.
                    java.sql.Date curDate = new java.sql.Date(System
                            .currentTimeMillis());// 获取系统当前的时间
                    String str = formatter.format(curDate);
                    Constant.issuetimes = str;
                } catch (IOException e) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    java.sql.Date curDate = new java.sql.Date(System
                            .currentTimeMillis());// 获取系统当前的时间
                    String str = formatter.format(curDate);
                    Constant.issuetimes = str;
                    e.printStackTrace();
                } catch (Exception es) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    java.sql.Date curDate = new java.sql.Date(System
                            .currentTimeMillis());// 获取系统当前的时间
                    String str = formatter.format(curDate);
                    Constant.issuetimes = str;
                    es.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Returns "" when either coordinate is null, otherwise the distance text from distance_name.
     */
    public  String jisuanjuli(String jingdu,String weidu){
        String juli="";
        if(null != jingdu && null != weidu ){
            juli = distance_name(jingdu,weidu);
        }
        return juli;
    }
    /**
     * 计算距离的方法
     */
    public String distance_name(String jingdupiao,String weidupiao) {
        String juli = "";
        /**
         * 票源的
         */
        oneusername_jingdu = Double.parseDouble(jingdupiao);
        // Non-numeric text makes parseDouble throw NumberFormatException, which is not one of the
        // JSONExceptions the handler's cases catch.
        oneusername_weidu = Double.parseDouble(weidupiao);
        /**
         * 用户信息类里面取出的用户的
         */
        // Nothing stored yet (no location, logged out) reads as "" and counts as 0.
        String longitude = LocalUserInfo.getInstance(getActivity()).getUserInfo("longitude");
        String latitude = LocalUserInfo.getInstance(getActivity()).getUserInfo("latitude");
        double twousername_jingdu = "".equals(longitude) ? 0 : Double.valueOf(longitude);
        double twousername_weidu = "".equals(latitude) ? 0 : Double.valueOf(latitude);
        // Either device coordinate being exactly 0 skips the calculation and returns "", so the
        // row shows no distance.
        if(twousername_jingdu!=0&&twousername_weidu!=0&&!"".equals(twousername_jingdu)&&!"".equals(twousername_weidu)){
            // Longitude goes first for both points, matching getDistance's parameter order.
            double s = getDistance(oneusername_jingdu, oneusername_weidu,twousername_jingdu, twousername_weidu);
            if(s>1000){
                // Kilometres are cut at the decimal point, not rounded: 2999 m gives "2.999",
                // shown as "2km".
                String  zhongzhuan = s/1000+"";
                int z =zhongzhuan.indexOf(".");
                juli = zhongzhuan.substring(0, z)+"km";
            }else{
                // At or below 1000 the double's own text is used with its trailing ".0", e.g. 850
                // m shows "850.0m" and exactly 1000 m shows "1000.0m".
                juli = s+"m";
            }
        }
        return juli;
    }
    //停止更动
    private void onLoad() {
        // Stops both pull indicators and stamps the current time; this runs as soon as the
        // requests have been started, not when their replies arrive.
        listview_information.stopRefresh();
        listview_information.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String tobay = sdf.format(date);
        listview_information.setRefreshTime(tobay);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The body runs on mHandler's looper a moment after the pull callback returns.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Offset back to 0, so the refreshed list and later load-more both start from the
                // top.
                currentPage =0;
                start = ++refreshCnt;
                // Empties the list the adapter holds, so the screen stays blank until the count
                // reply (code 2) leads to geneItems and selectdata installs fresh rows; adapter
                // must already exist, which selectdata ensures only after a non-empty page.
                data.clear();
                select_supporters_num();
                adapter.notifyDataSetChanged();
                listview_information.setAdapter(adapter);
                onLoad();
            }
        }, 1);
    }

    //上拉刷新
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // more() only starts a request; its rows are appended later by selectpage through
                // code 5.
                more();
                onLoad();
            }
        }, 0);
    } 

    private void more() {
        // The total comes from the view filled by selectsupporters; if that text is not an
        // integer, parseInt throws.
        int num =Integer.parseInt(""+textview_numtiao1.getText());
        // Advances while another page can begin within the total: with 25 listings, offsets 10 and
        // 20 are requested, then 20 <= 15 fails and the toast shows.
        if(currentPage<=num-10){
            // Incremented on the main thread before the worker starts, so the request carries the
            // new offset.
            currentPage+=10;
            new Thread(){
                public void run() {
                    List<NameValuePair> list=new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("maxnum",""+maxnum));
                    list.add(new BasicNameValuePair("currentPage",""+currentPage));
                    String result = HttpUlit.post("select_supporters", list);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = new Message();
                    msg.setData(bundle);
                    msg.what = 5;
                    handler.sendMessage(msg);
                };
            }.start();
        }else{
            Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends to the existing data list the adapter holds, unlike selectdata which replaces it;
     * the row rules are the same except that jingdu and weidu are not set on rows here.
     */
    private void selectpage(String select) throws JSONException {
        JSONObject json = new JSONObject(select);
        JSONArray json_array =json.getJSONArray("data");
        for (int i = 0; i < json_array.length(); i++) {
            JSONObject obj = json_array.getJSONObject(i);
            if(obj!=null){
                s =new Supporters();
                String phone = obj.getString("phone");
                String date = obj.getString("duedate");
                String bank = obj.getString("bank");
                String money = obj.getString("money");
                String linkman = obj.getString("linkman");
                String supportersid = obj.getString("supportersid");
                String bankpoce = obj.getString("bankpoce");
                String type = obj.getString("type");
                String issuetime = obj.getString("issuetime");
                String username = obj.getString("username");
                String checkedout = obj.getString("checkedout");
                String  zhangshu=obj.getString("zhangshu");
                String  piaonum=obj.getString("piaonum");
                String jingdu = obj.getString("jingdu");
                String weidu = obj.getString("weidu");

                if(!"0.0".equals(jingdu)&&!"0.0".equals(weidu)){
                    String juli = jisuanjuli(jingdu, weidu);
                    s.setArea(diqu);
                    s.setZhangshu(zhangshu);
                    s.setPiaonum(piaonum);
                    s.setCheckedout(checkedout);
                    s.setBankpoce(bankpoce);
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
                }else{

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", username);
                    map.put("supportersid", supportersid);
                    piaolist.add(map);
                    s.setArea(diqu);
                    s.setZhangshu(zhangshu);
                    s.setPiaonum(piaonum);
                    s.setCheckedout(checkedout);
                    s.setBankpoce(bankpoce);
                    s.setUsername(username);
                    s.setIssuetime(issuetime);
                    s.setPhone(phone);
                    s.setDate(date);
                    s.setMoney(money);
                    s.setBank(bank);
                    s.setLinkman(linkman);
                    s.setSupportersid(supportersid);
                    s.setType(type);
                    s.setJuli("未采集");
                    data.add(s);
                }
            }
        }
        // Updates the loaded-row count and redraws; this relies on the adapter created by
        // selectdata.
        textview_numtiao2.setText(""+data.size());
        adapter.notifyDataSetChanged();
        // Unlike selectdata, the worker starts even when piaolist is empty, and its loop then does
        // nothing.
        if(piaolist!=null){
            new Thread(){
                public void run() {
                    for (int i = 0; i < piaolist.size(); i++) {
                        String username = piaolist.get(i).get("username");
                        String supportersid = piaolist.get(i).get("supportersid");
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("username", username));
                        list.add(new BasicNameValuePair("supportersid", supportersid));
                        HttpUlit.post("genggaijingweidu", list);
                    }
                };
            }.start();
        }
    }
}
