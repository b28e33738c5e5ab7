/*
 * Computes bill discount figures: face amount in 万, a rate and its unit, a discount date, a due
 * date and optional adjustment days give the day count, discount rate, interest and net amount.
 * The rate type dialog sets interest_rate_unit to % for annual or ‰ for monthly, and tiepiaolixi
 * picks its formula from that unit text. init can prefill the amount and due date from intent
 * extras. The two date pickers write yyyy-MM-dd strings, which tiepiaolixi, daysBetween and
 * getWeek parse back with the same pattern. onResume and onPause report to the Umeng
 * MobclickAgent.
 */
package com.cn.alritor.counter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 计算器页面
 */
public class CounterActivity extends Activity implements View.OnClickListener {

	private ImageView counter_back,tiepiaolixi,chongxintianxie;
	private TextView jisuanji_top,interest_rate,interest_rate_unit,tiexian_date_text,daoqi_date_text,jisuandechu_text,tiexianlilv_text,tiexianlixi_text,tiexianjine_text,weeks;
	
	private EditText billmoney_text,interest_rate_text,tiaozheng_tian_text;
	private LinearLayout lilvxuanze_layout;
	
	private SharedPreferences sp;
	// 获取当前系统时间并格式化为日期对照格式
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Captured once when the activity object is created, so today stays that day for as long as
	 * the activity lives.
	 */
	private Date curDate = new Date(System.currentTimeMillis());
	// 系统当前时间转换成字符串
	String today;
	private Context ctx = this;
	private Context cxt=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_counter);
		sp = this.getSharedPreferences("userInfo", Context.MODE_APPEND);
		today = formatter.format(curDate);//系统当前时间
		
		weeks=(TextView) findViewById(R.id.weeks);
		counter_back=(ImageView) findViewById(R.id.counter_back);
		jisuanji_top=(TextView) findViewById(R.id.jisuanji_top);//计算器
		
		
		billmoney_text=(EditText) findViewById(R.id.billmoney_text);
		interest_rate_text=(EditText) findViewById(R.id.interest_rate_text);
		interest_rate_unit=(TextView) findViewById(R.id.interest_rate_unit);
		interest_rate=(TextView) findViewById(R.id.interest_rate);
		tiexian_date_text=(TextView) findViewById(R.id.tiexian_date_text);
		daoqi_date_text=(TextView) findViewById(R.id.daoqi_date_text);
		tiaozheng_tian_text=(EditText) findViewById(R.id.tiaozheng_tian_text);
		jisuandechu_text=(TextView) findViewById(R.id.jisuandechu_text);
		tiexianlilv_text=(TextView) findViewById(R.id.tiexianlilv_text);
		tiexianlixi_text=(TextView) findViewById(R.id.tiexianlixi_text);
		tiexianjine_text=(TextView) findViewById(R.id.tiexianjine_text);
		
		tiepiaolixi=(ImageView) findViewById(R.id.tiepiaolixi);//提票利息
		chongxintianxie=(ImageView) findViewById(R.id.chongxintianxie);//重新填写
		
		lilvxuanze_layout=(LinearLayout) findViewById(R.id.lilvxuanze_layout);
		tiexian_date_text.setText(today);
		
		
		jisuanji_top.getPaint().setFakeBoldText(false);
		jisuandechu_text.getPaint().setFakeBoldText(true);
		tiexianlilv_text.getPaint().setFakeBoldText(true);
		tiexianlixi_text.getPaint().setFakeBoldText(true);
		tiexianjine_text.getPaint().setFakeBoldText(true);
		lilvxuanze_layout.setOnClickListener(this);
		chongxintianxie.setOnClickListener(this);
		tiepiaolixi.setOnClickListener(this);
		daoqi_date_text.setOnClickListener(this);
		tiexian_date_text.setOnClickListener(this);
		counter_back.setOnClickListener(this);
		init();
	}

	/**
	 * Prefills only when both the jine and daoqishijian extras are present; with jine alone
	 * nothing changes. When it does prefill, it also clears the rate and adjustment fields and
	 * resets the discount date to today.
	 */
	public void init(){
		Intent intent=getIntent();
		String jine=intent.getStringExtra("jine");//票面金额
		if(jine!=null){
			// Keeps the amount before 万: "50 万" and "50 万x3" become "50". The amount field is in
			// units of 万.
			if(jine.indexOf("万")!=-1){
				jine=jine.substring(0, jine.indexOf("万")).trim();
			}
			String daoqishijian=intent.getStringExtra("daoqishijian");//到期时间
			if(daoqishijian!=null){
				// 未填写 clears the due date but leaves the weekday label as it was.
				if("未填写".equals(daoqishijian)){
					daoqi_date_text.setText("");
				}else{
					daoqi_date_text.setText(daoqishijian);
					if("".equals(daoqi_date_text.getText().toString())||daoqi_date_text.getText().toString()==null){
						weeks.setVisibility(View.GONE);
					}else{
						weeks.setVisibility(View.VISIBLE);
						// getWeek returns one character, so a Wednesday due date shows 周三.
						String zhoutian=getWeek(daoqishijian);
						weeks.setText("周"+zhoutian);
					}
				}
				billmoney_text.setText(jine);
				interest_rate_text.setText("");
				tiexian_date_text.setText(today);
				tiaozheng_tian_text.setText("");
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.counter_back:
			finish();
		case R.id.chongxintianxie:
			empty();//清空
			break;
			case R.id.lilvxuanze_layout:
			issue_textviewcategory();
			break;
			case R.id.tiexian_date_text:
			tiexian_date_text();
			break;
			case R.id.daoqi_date_text:
			daoqi_date_text();
			break;
			case R.id.tiepiaolixi:
			tiepiaolixi();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择利率类型
	 */
	public void issue_textviewcategory() {
		// The unit set here drives tiepiaolixi: annual gives %, monthly gives ‰. Cancelling keeps
		// the previous label and unit.
		final String[] category = { "*月利率:", "*年利率:" };
		AlertDialog.Builder categorybuilder = new AlertDialog.Builder(this);
		categorybuilder.setTitle("请选择:");
		categorybuilder.setCancelable(false);
		categorybuilder.setItems(category,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						interest_rate.setText(category[which]);

						if("*年利率:".equals(interest_rate.getText().toString())){
							interest_rate_unit.setText("%");
						}else if("*月利率:".equals(interest_rate.getText().toString())){
							interest_rate_unit.setText("‰");
						}
					}
				});
		categorybuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		categorybuilder.show();
	}
	
	/**
	 * 重新填写
	 */
	public void empty(){
		// Resets inputs and results but not the rate type, its unit or the weekday label. The
		// discount date goes back to the day the activity was created, not to blank.
		billmoney_text.setText("");
		interest_rate_text.setText("");
		tiexian_date_text.setText(today);
		daoqi_date_text.setText("");
		tiaozheng_tian_text.setText("");
		jisuandechu_text.setText("");
		tiexianlilv_text.setText("");
		tiexianlixi_text.setText("");
		tiexianjine_text.setText("");
	}
	
	
	/**
	 * 提现日期
	 */
	private Calendar calender;
	public void tiexian_date_text(){
		// Both pickers open on the current date whatever the field already holds.
		calender=Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so it gets +1 and then zero padding: index 2 and day 5
				// give -03-05, matching the yyyy-MM-dd pattern used to parse it later.
				tiexian_date_text.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1<10?"0"+(monthOfYear+1):(monthOfYear+1)).append("-").append((dayOfMonth<10)?"0"+dayOfMonth:dayOfMonth));
			}
		}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * 到期日期
	 */
	public void daoqi_date_text(){
		calender=Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				daoqi_date_text.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1<10?"0"+(monthOfYear+1):(monthOfYear+1)).append("-").append((dayOfMonth<10)?"0"+dayOfMonth:dayOfMonth));
			}
		}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * 计算贴票利息
	 */
	public void tiepiaolixi(){
		// Dots are counted first so that an amount or rate like 1.2.3 is cleared with a toast
		// before parseDouble could throw on it. When both fields have extra dots, only the amount
		// error is shown.
		int moneyDots=0;
		int rateDots=0;
		String billmoney=billmoney_text.getText().toString();
		// The dot count below runs on the text read above, which is still empty. The field,
		// however, now holds 1, so the later emptiness check and parse read that 1.
		if(billmoney==null||"".equals(billmoney)){
			billmoney_text.setText("1");//填写字样
		}
		String interest_rate=interest_rate_text.getText().toString();//票面利率
		for (int i = 0; i < billmoney.length(); i++) {
            if (billmoney.charAt(i) == '.') {
                moneyDots++;
            }
        }
		for (int i = 0; i < interest_rate.length(); i++) {
            if (interest_rate.charAt(i) == '.') {
            	rateDots++;
            }
        }
		if(moneyDots<2&&rateDots<2){
			// Amount, rate, discount date and due date must all be non-empty, or a notice dialog
			// is shown instead. Adjustment days may be blank.
			if(!"".equals(billmoney_text.getText().toString())&&!"".equals(interest_rate_text.getText().toString())&&!"".equals(tiexian_date_text.getText().toString())&&!"".equals(daoqi_date_text.getText().toString())){
				double PiaoMianJinE=Double.parseDouble(billmoney_text.getText().toString());//票面金额(张数)
				double YueLiLv=Double.parseDouble(interest_rate_text.getText().toString());//票面利率
				String startDate=tiexian_date_text.getText().toString();//提现日期
				String enddate=daoqi_date_text.getText().toString();//到期日期
				String TiaoZhengTianShu = null;
				if(!"".equals(tiaozheng_tian_text.getText().toString())&&tiaozheng_tian_text.getText().toString()!=null){
					TiaoZhengTianShu=tiaozheng_tian_text.getText().toString();
				}else{
					// A blank adjustment becomes 0 in the field too, so the user sees the value
					// that was used.
					TiaoZhengTianShu ="0";//调整天数
					tiaozheng_tian_text.setText("0");
				}
				
				//提現
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = sdf.parse(startDate);//提现日期
					d2 = sdf.parse(enddate);//到期日期
				} catch (ParseException e1) {
					// A bad date is only logged, and the matching Date stays null.
					e1.printStackTrace();
				}
				int differ_date = 0;
				try {
					// Calendar days from discount date to due date plus adjustment days: a 100-day
					// span with 3 adjustment days gives 103. If either call throws, the count
					// stays 0.
					differ_date = daysBetween(d1, d2) + Integer.parseInt(TiaoZhengTianShu);//取差集
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				

				//(百分比)利率是随着年利率或月利率换算
				double TieXianLiLv = 0.00;//贴现利率
				Double TieXianLiXi = 0.0;//贴现利息
				String n="";
				// If the unit is neither % nor ‰, the rate, interest and net amount all stay 0.
				if("%".equals(interest_rate_unit.getText().toString())){
					// Annual rate over a 360-day year. With 3.6 and 100 days this gives 1. The
					// interest below multiplies that by 100 per 万, so 1万 gives 100.
					TieXianLiLv=(YueLiLv/360)*differ_date;
				}else if("‰".equals(interest_rate_unit.getText().toString())){
					// Monthly ‰ over a 30-day month, giving a percent: 3‰ for 100 days is
					// 3/300*100 = 1, i.e. 1%.
					TieXianLiLv=(YueLiLv/300)*differ_date;
				}
				//利率——四舍五入
				BigDecimal bd=new BigDecimal(Double.parseDouble(TieXianLiLv+""));
				// This rounded copy is for display only. Interest and net amount below use the
				// unrounded rate, so a rate of 1.006 shows 1.01% while the interest still uses
				// 1.006.
				double TieXianLiLv_text=bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	
				
				//贴现利息   贴现利息=票面金额(张数)*贴现利率
				//利息——四舍五入
				BigDecimal amount=new BigDecimal(PiaoMianJinE);
				BigDecimal rate=new BigDecimal(TieXianLiLv);
				if("%".equals(interest_rate_unit.getText().toString())){
					n="100";
					TieXianLiXi = amount.multiply(rate).multiply(new BigDecimal(n)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}else if("‰".equals(interest_rate_unit.getText().toString())){
					n="100";
					// The ‰ branch uses the same formula because TieXianLiLv is already a percent
					// under both units.
					TieXianLiXi = amount.multiply(rate).multiply(new BigDecimal(n)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
				
				//贴现金额
				Double TieXianJinE=0.00;
				String yiwan="10000";
				if("%".equals(interest_rate_unit.getText().toString())){
					// 1万 at a rate of 1 gives 1 × (1 − 0.01) × 10000 = 9900, which equals the
					// face value minus the 100 interest.
					BigDecimal keptShare=new BigDecimal(1-TieXianLiLv/100);
					TieXianJinE = amount.multiply(keptShare).multiply(new BigDecimal(yiwan)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}else if("‰".equals(interest_rate_unit.getText().toString())){
					BigDecimal keptShare=new BigDecimal(1-TieXianLiLv/100);
					TieXianJinE = amount.multiply(keptShare).multiply(new BigDecimal(yiwan)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
				
				
				jisuandechu_text.setText(differ_date+"");
				// Shows the rounded rate with a % sign under both units, since a ‰ input was
				// converted to a percent above.
				tiexianlilv_text.setText(TieXianLiLv_text + "" + "%");
				tiexianlixi_text.setText(TieXianLiXi + "");
				tiexianjine_text.setText(TieXianJinE + "");
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage("对不起，信息不足，无法完成计算");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		}else if(moneyDots>=2){
			billmoney_text.setText("");
			Toast.makeText(cxt, "票面金额错误，存在多个小数点", Toast.LENGTH_SHORT).show();
		}else if(rateDots>=2){
			interest_rate_text.setText("");
			Toast.makeText(cxt, "月利率错误，存在多个小数点", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 取天数
	 */
	public static int daysBetween(Date smdate, Date bdate) throws ParseException {
		// Formatting and reparsing each date drops the time of day, so both become midnight. The
		// millisecond gap divided by 86,400,000 is truncated toward zero, and it is negative when
		// bdate is earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		// The long becomes an int by way of its decimal text.
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	
	/**
	 * 取星期几
	 */
	private String getWeek(String pTime) {
		   // Returns one Chinese weekday character, with 天 for Sunday. If pTime cannot be parsed,
		   // the calendar keeps the current time, so today's weekday is returned.
		   String Week = "";
		   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		   Calendar c = Calendar.getInstance();
		   try {
		    c.setTime(format.parse(pTime));
		   } catch (ParseException e) {
		    e.printStackTrace();
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
		    Week += "天";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
		    Week += "一";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
		    Week += "二";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
		    Week += "三";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
		    Week += "四";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
		    Week += "五";
		   }
		   if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
		    Week += "六";
		   }
		   return Week;
		}
	
	/**
	 * 重写系统返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();//退出
			break;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs from the matching lifecycle
		// callbacks.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
