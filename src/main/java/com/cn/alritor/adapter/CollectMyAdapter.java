/*
 * Feeds a ListView with rows built from a list of Collect records, each shown in the
 * activity_listview_data row layout. getView inflates a row only when the list passes no recycled
 * view, stores the child views in a bean holder as the view's tag, and reads the holder back on
 * reuse. It then fills the views from the record at that position. The list is kept by reference,
 * so changes its owner makes to it show up in getCount and getView.
 */
package com.cn.alritor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.utils.Collect;

import java.util.List;

public class CollectMyAdapter extends BaseAdapter{
	private Context context;// 上下文
	private List<Collect> data; // 总集合

	public CollectMyAdapter(Context context, List<Collect> list_data) {
		super();
		this.context = context;
		this.data = list_data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so an id follows the position rather than the
		// record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		//放到本地局部变量里保存起来
		bean holder=new bean();   
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.activity_listview_data, null);
			TextView bank = (TextView) convertview.findViewById(R.id.bank);
			TextView date = (TextView) convertview
					.findViewById(R.id.date);
			TextView moneynum = (TextView) convertview
					.findViewById(R.id.moneynum);
			ImageView mlode = (ImageView) convertview.findViewById(R.id.mold);
			TextView issuetime=(TextView) convertview.findViewById(R.id.issuetime);
			TextView issuetimeuser_text =(TextView) convertview.findViewById(R.id.issuetimeuser_text);
			ImageView img_distance = (ImageView) convertview.findViewById(R.id.img_distance);
			TextView zhanghsutishi =(TextView) convertview.findViewById(R.id.zhanghsutishi);
			// Hidden only when the row is inflated; this view is not kept in the holder and
			// nothing else touches it, so it stays hidden on every reuse of the row.
			img_distance.setVisibility(View.GONE);
			
			holder.zhanghsutishi =zhanghsutishi;
			holder.bank = bank;
			holder.issuetime =issuetime;
			
			holder.date = date;
			holder.moneynum = moneynum;
			holder.mlode = mlode;
			holder.issuetimeuser_text =issuetimeuser_text;
			
			//保存起来
			convertview.setTag(holder);
		} else {
			//拿到之前保存好的holder使用
			holder=(bean) convertview.getTag();
		}
		
		//根据布局设置布局中要显示的数据  data记录集中定义的变量
		Collect u = data.get(position);
		// Maps the category text to an icon; any other value, null included, sets nothing, so a
		// recycled row keeps the icon of the record it showed before.
		if("国股".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.guo);
		}else if("城商".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.cheng);
		}else if("三农".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.nong);
		}else if("村镇".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.cun);
		}else if("商票".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.shang);
		}else if("外资".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.wai);
		}else if("未填写".equals(u.getBankpoce())){
			holder.mlode.setImageResource(R.drawable.wei);
		}
		holder.issuetime.setText(u.getIssuetime());
		holder.bank.setText(u.getBank());
		holder.date.setText(u.getDate());
		// A count of "1" gives the amount plus "万"; otherwise the count is appended, e.g. money 50
		// and count 3 give "50万x3张". getZhangshu must not be null since toString is called on it.
		if("1".equals(u.getZhangshu().toString())){
			holder.moneynum.setText(u.getMoney()+"万");
		}else{
			holder.moneynum.setText(u.getMoney()+"万"+"x"+u.getZhangshu()+"张");
		}
		holder.issuetimeuser_text.setText(u.getLinkman());
		// An empty note number leaves the hint's visibility untouched, so a recycled row keeps the
		// previous record's state; "0" hides the hint and any other value shows it.
		if(!"".equals(u.getPiaonum().toString())){
			if("0".equals(u.getPiaonum().toString())){
				holder.zhanghsutishi.setVisibility(View.GONE);
			}else{
				holder.zhanghsutishi.setVisibility(View.VISIBLE);
			}
		
		}
		return convertview;
	}

	/**
	 * Holder for one row's child views, filled once at inflation and stored as the row's tag so
	 * reuse skips the findViewById lookups.
	 */
	public class bean {
		TextView bank;
		TextView date ;
		TextView moneynum ;
		ImageView mlode ;
		TextView issuetime;
		TextView issuetimeuser_text;
		TextView zhanghsutishi;
	}

}
