/*
 * Shows Suggest entries as rows with the sender name, the suggestion text, the phone number, the
 * time and a delete button. Pressing delete posts the entry's id to the server on a new thread,
 * then sends a message whose what is 88 to the handler the owner passed in. The adapter never
 * changes list_data itself, so reloading or removing the row is up to whoever handles that
 * message.
 */
package com.cn.alritor.adapter;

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
import com.cn.alritor.utils.Suggest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Select_suggest_mydaptaActivity extends BaseAdapter{
	private Context ctx;
	private List<Suggest> list_data;
	/**
	 * The owner's handler; it receives the message after each delete request and delivers it on
	 * its own looper's thread.
	 */
	private Handler handler;
	
	public Select_suggest_mydaptaActivity(Context ctx,List<Suggest> list_data,Handler handler)
	{
		this.ctx=ctx;
		this.list_data=list_data;
		this.handler=handler;
	}
	
	public class bean
	{
		TextView username;
		TextView issuetime_text;
		TextView phone;
		TextView time;
		Button button;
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
	public View getView(final int position, View view, ViewGroup parent) {
		bean holder = new bean();
		if(view==null)
		{
			view = LayoutInflater.from(ctx).inflate(R.layout.activity_select_suggest_mydapta,null);
			
			TextView username = (TextView) view.findViewById(R.id.newuser_username_textview);
			TextView issuetime_text = (TextView) view.findViewById(R.id.issuetime_text_suggest);
			TextView phone = (TextView) view.findViewById(R.id.newuser_phone_textview);
			TextView time = (TextView) view.findViewById(R.id.newuser_time_textview);
			Button button=(Button) view.findViewById(R.id.newuser_but);
			
			holder.username=username;
			holder.issuetime_text=issuetime_text;
			holder.phone=phone;
			holder.time=time;
			holder.button=button;
			
			view.setTag(holder);
		}
		else
		{
			holder = (bean) view.getTag();  
		}
		
		// rebound on every call so recycled rows delete their current item
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The id is read from list_data when clicked, using the position of the last bind,
				// so it follows the list's contents at that moment.
				deleteSuggest(list_data.get(position).getId());
			}
		});
		
		holder.username.setText(list_data.get(position).getUsername());
		holder.issuetime_text.setText(list_data.get(position).getSuggest());
		holder.phone.setText(list_data.get(position).getPhone());
		// Shows only the first 19 characters of the issue time, which must be at least that long
		// or substring throws.
		holder.time.setText(list_data.get(position).getIssuetime().substring(0,19));
		
		return view;
	}
	
	/**
	 * The post blocks, so it runs off the UI thread; the return value of HttpUlit.post is ignored,
	 * so the message is sent whether or not the delete succeeded.
	 */
	private void deleteSuggest(final String id)
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> list=new ArrayList<NameValuePair>();  
				list.add(new BasicNameValuePair("id",id));
				HttpUlit.post("delete_suggest_id",list);
				Message msg=new Message();
				msg.what=88;
				handler.sendMessage(msg);
			};
		}.start();
	}
}
