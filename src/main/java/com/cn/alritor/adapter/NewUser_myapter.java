/*
 * Lists UserInfo registration records in the activity_newuser_data layout, each row with a pass
 * and a fail button. getView binds the text fields and sets both buttons' listeners. Pass posts
 * the record id to update_register and fail posts it to delete_register. Both then call
 * insert_checkdate, which posts today's date to update_register_checkdate on a thread of its own.
 * Each action shows a non-cancelable progress dialog held in pd, dismisses it from the worker
 * thread and sends message what=99 to the handler passed to the constructor.
 */
package com.cn.alritor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewUser_myapter extends BaseAdapter{

	private List<UserInfo> list_data;
	private Context ctx;
	/**
	 * Receives a message with what=99 once a pass or fail action's worker thread has made its
	 * calls.
	 */
	private Handler handler_collect;
	/**
	 * Holds only the most recently shown dialog; each worker thread reads this field when it calls
	 * dismiss.
	 */
	private ProgressDialog pd;
	public NewUser_myapter(Context ctx,List<UserInfo> list_data,Handler handler_collect) {
		super();
		this.ctx = ctx;
		this.list_data = list_data;
		this.handler_collect=handler_collect;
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
	public View getView(final int position, View convertview, ViewGroup arg2) {
		bean holder=new bean();
		if (convertview == null) {
			convertview = LayoutInflater.from(ctx).inflate(
					R.layout.activity_newuser_data, null);
			TextView ID_Text = (TextView) convertview.findViewById(R.id.ID_Text);
			TextView username_Text = (TextView) convertview
					.findViewById(R.id.username_Text);
			TextView phone_Text = (TextView) convertview
					.findViewById(R.id.phone_Text);
			TextView company_Text = (TextView) convertview
					.findViewById(R.id.company_Text);
			TextView companyname_Text =(TextView) convertview
					.findViewById(R.id.companyname_Text);
			TextView sex_Text = (TextView) convertview
					.findViewById(R.id.sex_Text);
			TextView userregistertime_Text = (TextView) convertview
					.findViewById(R.id.userregistertime_Text);
			
			Button  button =(Button) convertview
					.findViewById(R.id.newuser_but);
			Button  nonewuser_but =(Button) convertview
					.findViewById(R.id.nonewuser_but);
			holder.ID_Text =ID_Text ;
			holder.username_Text =username_Text ;
			holder.phone_Text =phone_Text;
			holder.company_Text=company_Text ;
			holder.companyname_Text=companyname_Text;
			holder.sex_Text=sex_Text;
			holder.userregistertime_Text=userregistertime_Text;
			holder.button =button;
			holder.nonewuser_but=nonewuser_but;
			convertview.setTag(holder);
		} else {
			//拿到之前保存好的holder使用
			holder=(bean) convertview.getTag();
		}
		//审核通过按钮
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passaudit(list_data.get(position).getId());
			}
		});
		//审核不通过按钮
		holder.nonewuser_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nopassaudit(list_data.get(position).getId());
			}
			
		});
		// ID_Text shows the username and username_Text shows the true name.
		holder.ID_Text.setText(list_data.get(position).getUsername());
		holder.username_Text.setText(list_data.get(position).getTrueusername());
		holder.phone_Text.setText(list_data.get(position).getPhone());
		holder.company_Text.setText(list_data.get(position).getCompanyaddress());
		holder.companyname_Text.setText(list_data.get(position).getCompanyname());
		holder.sex_Text.setText(list_data.get(position).getSex());
		holder.userregistertime_Text.setText(list_data.get(position).getRegisterdate());
		return convertview;
	}
	//审核通过
	private void passaudit(final String id) {
			pd = new ProgressDialog(ctx);
			pd.setTitle("操作提示");
			pd.setMessage("正在操作请稍等....");
			pd.setCancelable(false);
			pd.show();
			// The post, the check-date call, the dismiss and the message all run on this worker
			// thread rather than the UI thread.
			new Thread(){
    			public void run(){
    				//更用户审核状态
    				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
    				params1.add(new BasicNameValuePair("id", id));
    				HttpUlit.post("update_register", params1);
    				
    				//记录审核时间
    				insert_checkdate(id);
    				pd.dismiss();
    				Message msg = new Message();
    				msg.what=99;
    				handler_collect.sendMessage(msg);
    			}
    		}.start();
		}
	
	// 审核不通过 直接删除这个用户
	private void nopassaudit(final String id) {
		pd = new ProgressDialog(ctx);
		pd.setTitle("操作提示");
		pd.setMessage("正在操作请稍等....");
		pd.setCancelable(false);
		pd.show();
		new Thread(){
			public void run(){
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("id", id));
				HttpUlit.post("delete_register", params1);
				
				//记录审核时间
				insert_checkdate(id);
				
				pd.dismiss();
				Message msg = new Message();
				msg.what=99;
				handler_collect.sendMessage(msg);
			}
		}.start();
	}
	
	// 插入审核日期
	private void insert_checkdate(final String id){
		new Thread(){
			public void run(){
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("id",id));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				// The date is taken when this thread runs, not when the button was pressed, though
				// both fall close together.
				String checkdate = sdf.format(date);
				params2.add(new BasicNameValuePair("checkdate", checkdate));
				HttpUlit.post("update_register_checkdate", params2);
			}
		}.start();
	}
	
	
	/**
	 * Holder for one row's text views and its two action buttons, stored as the row's tag so a
	 * recycled row skips the lookups.
	 */
	public class bean {
		TextView ID_Text ;
		TextView username_Text;
		TextView phone_Text ;
		TextView company_Text;
		TextView companyname_Text;
		TextView sex_Text;
		TextView userregistertime_Text;
		Button button;
		Button nonewuser_but;
	}

}
