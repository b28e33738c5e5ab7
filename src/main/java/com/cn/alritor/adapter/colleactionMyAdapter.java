/*
 * Lists ticket records in activity_listview_colleaction rows and lets each row delete its record
 * on the server. getView reuses rows through a bean view holder kept in the view tag, then rebinds
 * the text and the delete button's listener for the current position. A click runs
 * deleteThisticket on a new thread, which posts the ticket id and then sends message 22 to the
 * handler passed in by the caller. That message is how the caller learns a delete has run, so the
 * caller's handler must handle what 22, for example by reloading the data.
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
import com.cn.alritor.utils.ThisTicket;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 自定义收票人信息
 */
public class colleactionMyAdapter extends BaseAdapter {
	private List<ThisTicket> data;
	private Context context;
	private Handler handler_collect;
	public colleactionMyAdapter(Context context, List<ThisTicket> data,Handler handler_collect) {
		this.context = context;
		this.data = data;
		this.handler_collect=handler_collect;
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
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThisTicket ticket = data.get(position);
		bean bean = new bean();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_listview_colleaction, null);
			TextView collaction_text = (TextView) convertView
					.findViewById(R.id.collaction_text);
			TextView colleaction_username = (TextView) convertView
					.findViewById(R.id.colleaction_username);
			TextView colleaction_phone = (TextView) convertView
					.findViewById(R.id.colleaction_phone);
			TextView colleaction_issues = (TextView) convertView
					.findViewById(R.id.colleaction_issues);
			// 删除按钮
			Button button = (Button) convertView
					.findViewById(R.id.deletmyshoupiao);
			bean.colleaction_issues = colleaction_issues;
			bean.button = button;
			bean.collaction_text = collaction_text;
			bean.colleaction_phone = colleaction_phone;
			bean.colleaction_username = colleaction_username;
			convertView.setTag(bean);
		} else {
			bean = (bean) convertView.getTag();
		}
		// 复用的行也要删除当前位置的数据
		bean.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the list at click time, so it deletes whatever record sits at this
				// position when the user taps, not a record captured at bind time.
				deleteThisticket(data.get(position).getThisticketiid());
			}
		});
		bean.collaction_text.setText(ticket.getSynopsis());
		// Only an empty username hides the phone; a null username is not equal to "", so the phone
		// is shown.
		if ("".equals(ticket.getUsername())) {
			bean.colleaction_phone.setText("无权限查看");
		} else {
			bean.colleaction_phone.setText(ticket.getPhone());
		}
		bean.colleaction_username.setText(ticket.getLinkman());
		bean.colleaction_issues.setText(ticket.getIssuetime());
		return convertView;
	}
	
	
	/**
	 * The network post runs on a new thread rather than the UI thread, and the handler message is
	 * sent once post returns, whatever the server replied.
	 */
	public void deleteThisticket(final String id){
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id",id));
				HttpUlit.post("delete_thisticketi", list);
				Message msg = new Message();
				msg.what = 22;
				handler_collect.sendMessage(msg);
			}
		}.start();
	}
	
	public class bean {
		TextView collaction_text;
		TextView colleaction_username;
		TextView colleaction_phone;
		TextView colleaction_issues;
		Button button;
	}
}
