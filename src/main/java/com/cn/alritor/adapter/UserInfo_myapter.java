/*
 * Binds a list of UserInfo records to rows of the activity_userinfo_data layout, one row per
 * record in list order. getView inflates a row only when no recycled view is given. It caches the
 * row's TextViews in a bean stored as the view's tag, and on every call refills them from the
 * record at that position, so a recycled row shows the current record.
 */
package com.cn.alritor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.utils.UserInfo;

import java.util.List;

/**
 * 用户信息listview适配器
 */
public class UserInfo_myapter extends BaseAdapter {
	
	/**
	 * Shared scratch field, overwritten with the record being bound on each getView call.
	 */
	private UserInfo u;
	/**
	 * Held by reference, not copied, so getCount and getItem read the caller's list as it is at
	 * each call.
	 */
	private List<UserInfo> list_data;
	private Context ctx;
	
	public UserInfo_myapter(Context ctx,List<UserInfo> ls){
		this.ctx=ctx;
		this.list_data=ls;
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		bean bean=new bean();
		if(convertView==null){//没缓存
			
			convertView=LayoutInflater.from(ctx).inflate(R.layout.activity_userinfo_data, null);
			TextView chakanyonghu_xuhao = (TextView) convertView.findViewById(R.id.chakanyonghu_xuhao);
			TextView username=(TextView)convertView.findViewById(R.id.newuser_username_textview);
			TextView name=(TextView)convertView.findViewById(R.id.newuser_name_textview);
			TextView newuser_zhuceshijian_textview=(TextView)convertView.findViewById(R.id.newuser_zhuceshijian_textview);
			TextView phone=(TextView)convertView.findViewById(R.id.newuser_phone_textview);
			
			
			bean.username=username;
			bean.name=name;
			bean.phone=phone;
			bean.newuser_zhuceshijian_textview=newuser_zhuceshijian_textview;
			bean.chakanyonghu_xuhao=chakanyonghu_xuhao;
			convertView.setTag(bean);
		}else{
			bean=(bean)convertView.getTag();
		}
		u=list_data.get(position);
		
		// Row numbers are 1-based, so position 0 shows 1.
		bean.chakanyonghu_xuhao.setText(""+(position+1));
		bean.username.setText(u.getUsername());
		bean.name.setText(u.getTrueusername()+"("+u.getSex()+")");
		bean.phone.setText(u.getPhone());
		bean.newuser_zhuceshijian_textview.setText(u.getRegisterdate());
		return convertView;
	}
	
	
	/**
	 * Row view holder: findViewById runs only when a row is first inflated, and later binds read
	 * the views from here.
	 */
	public class bean  {
		TextView username;
		TextView name;
		TextView phone;
		TextView newuser_zhuceshijian_textview;
		Button button;
		TextView chakanyonghu_xuhao;
	}
}
