/*
 * Feeds a ListView with Supporters records in the activity_listview_data row layout, reusing rows
 * through a bean holder kept as the view's tag. Besides the category icon, amount and contact
 * fields, each row shows a distance text, a checked-out marker and a "new" badge. The badge
 * appears when compare_date finds the record's issue time later than Constant.issuetimes. The
 * issue time is also cut down to month, day, hour and minute before it is shown.
 */
package com.cn.alritor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.utils.Supporters;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context context;// 上下文
	private List<Supporters> data; // 总集合

	public MyAdapter(Context context, List<Supporters> list_data) {
		super();
		this.context = context;
		this.data = list_data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Parses both strings with the pattern yyyy-MM-dd HH:mm:ss and returns 1, -1 or 0 as the first
	 * is later than, earlier than or equal to the second. If either string fails to parse,
	 * including null, the exception is printed and 0 is returned, so a bad value reads the same as
	 * an equal time.
	 */
	public static int compare_date(String DATE1, String DATE2) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		//放到本地局部变量里保存起来
		bean holder=new bean();   
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.activity_listview_data, null);
			TextView new_tishi = (TextView) convertview.findViewById(R.id.new_tishi);
			TextView bank = (TextView) convertview.findViewById(R.id.bank);
			TextView date = (TextView) convertview
					.findViewById(R.id.date);
			TextView moneynum = (TextView) convertview
					.findViewById(R.id.moneynum);
			ImageView mlode = (ImageView) convertview.findViewById(R.id.mold);
			ImageView yichu = (ImageView) convertview.findViewById(R.id.yichu);
			TextView issuetime=(TextView) convertview.findViewById(R.id.issuetime);
			TextView zhanghsutishi =(TextView) convertview.findViewById(R.id.zhanghsutishi);
			TextView distance_text = (TextView) convertview.findViewById(R.id.distance_text);
			TextView issuetimeuser_text =(TextView) convertview.findViewById(R.id.issuetimeuser_text);
			
			holder.distance_text = distance_text;
			holder.new_tishi = new_tishi;
			holder.bank = bank;
			holder.issuetime =issuetime;
			holder.date = date;
			holder.moneynum = moneynum;
			holder.yichu=yichu;
			holder.mlode = mlode;
			holder.zhanghsutishi =zhanghsutishi;
			holder.issuetimeuser_text =issuetimeuser_text;
			//保存起来
			convertview.setTag(holder);
		} else {
			//拿到之前保存好的holder使用
			holder=(bean) convertview.getTag();
		}
		
		//根据布局设置布局中要显示的数据  data记录集中定义的变量
		Supporters u = data.get(position);
		int i = 0;
		InputStream is = null;
		// Each test runs on its own, but the labels differ, so at most one matches; no match
		// leaves the icon the recycled row already had.
		if("国股".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.guo);
		}
		if("城商".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.cheng);
		}
		if("三农".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.nong);
		}
		if("村镇".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.cun);
		}
		if("商票".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.shang);
		}
		if("外资".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.wai);
		}
		if("未填写".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.wei);
		}
		
		if(i!=0){
			
			holder.mlode.setImageBitmap(BitmapFactory.decodeStream(is));
		}
		String iussitem = u.getIssuetime();
		// The badge shows only on a result of 1; an equal time, an earlier time or a parse failure
		// all hide it.
		int compared = compare_date(iussitem, Constant.issuetimes);
		if(compared==1){
			holder.new_tishi.setVisibility(View.VISIBLE);
		}else{
			holder.new_tishi.setVisibility(View.GONE);
		}
		String itme=null;
		// For a 19-character value in the yyyy-MM-dd HH:mm:ss pattern, substring(5) drops the year
		// and its dash, and the first 11 remaining characters are MM-dd HH:mm. A nonempty value
		// shorter than 16 characters makes substring throw, and an empty value leaves itme null
		// for setText.
		if(iussitem.length()!=0){
			itme =  iussitem.substring(5);
			itme= itme.substring(0, 11);
		}
		// "1" shows the checked-out marker; anything else, null included, hides it.
		if("1".equals(u.getCheckedout())){
			holder.yichu.setVisibility(View.VISIBLE);
		}else{
			holder.yichu.setVisibility(View.GONE);
		}
		holder.issuetime.setText(itme);
		holder.bank.setText(u.getBank());
		holder.date.setText(u.getDate());
		// An empty note number leaves the hint as the recycled row had it; "0" hides it and any
		// other value shows it.
		if(!"".equals(u.getPiaonum().toString())){
			if("0".equals(u.getPiaonum().toString())){
				holder.zhanghsutishi.setVisibility(View.GONE);
			}else{
				holder.zhanghsutishi.setVisibility(View.VISIBLE);
			}
		
		}
		
		// Unlike the collect list, no "张" suffix is added here, so money 50 with count 3 shows
		// "50万x3".
		if("1".equals(u.getZhangshu().toString())){
			holder.moneynum.setText(u.getMoney()+"万");
		}else{
			holder.moneynum.setText(u.getMoney()+"万"+"x"+u.getZhangshu());
		}
		holder.issuetimeuser_text.setText(u.getLinkman());
		
		holder.distance_text.setText(u.getJuli());
		return convertview;
	}

	/**
	 * Holder for one row's child views, created at inflation and stored as the row's tag for
	 * reuse.
	 */
	public class bean {
		TextView new_tishi ;
		TextView bank;
		TextView date ;
		TextView moneynum ;
		ImageView mlode ;
		ImageView yichu ;
		TextView issuetime;
		TextView issuetimeuser_text;
		TextView zhanghsutishi;
		TextView distance_text;
	}

}
