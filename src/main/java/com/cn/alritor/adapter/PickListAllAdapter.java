/*
 * Lists groups and contacts together as PickBean rows and filters them by a typed text. The
 * caller's list is shown directly and is expected to hold every group first, then every contact,
 * with groupList.size() as the split point. getView and the filter both use that split to choose
 * between a group name with the group icon and a contact nick with a server avatar. copyListAll
 * keeps the unfiltered rows: notifyDataSetChanged refreshes it from listall except while the
 * filter publishes, and MyFilter builds its results from it and writes them back into listall.
 */
package com.cn.alritor.adapter;

import com.cn.alritor.Constant;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.domain.EmUser;
import com.cn.alritor.domain.PickBean;
import com.easemob.chat.EMGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PickListAllAdapter extends BaseAdapter {
	private Context context;
	private List<PickBean> listall = new ArrayList<>();
	private List<EMGroup> groupList = new ArrayList<>();
	private List<EmUser> contactList = new ArrayList<>();
	private LayoutInflater inflater;
	private MyFilter myFilter;
	/**
	 * Unfiltered snapshot of listall that the filter searches and restores from.
	 */
	private List<PickBean> copyListAll = new ArrayList<>();
	/**
	 * Set only while publishResults calls notifyDataSetChanged, so that filtered rows do not
	 * overwrite the unfiltered snapshot.
	 */
	private boolean notiyfyByFilter;

	public PickListAllAdapter(Context context, List<PickBean> listalladapter,
			List<EmUser> contactlist, List<EMGroup> grouplist) {
		this.context = context;
		listall = listalladapter;
		contactList = contactlist;
		groupList = grouplist;
		copyListAll.addAll(listall);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listall.size();
	}

	@Override
	public Object getItem(int position) {
		return listall.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Set by the filter once it scans a contact past the group range; from then on getView decides
	 * per row by whether getGroupname() is null, because filtered positions no longer follow the
	 * group and contact split.
	 */
	private boolean byGroupname=false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_contact, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.nameTextview = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: with 2 groups and 3 contacts, positions 0 to 1 are groups and 2 to 4 are
		// contacts; with no groups every row is a contact, and with no contacts every row is a
		// group.
		if(!byGroupname){
			if (groupList.size()==0) {
				// The avatar URL is the server root, the image path, the PickBean's avatar id and
				// ".jpg"; the default avatar shows until it loads.
				String url = Constant.server + "/alritor_imageservice/image/"
						+ listall.get(position).getAvatar() + ".jpg";
				Picasso.with(context).load(url)
				.placeholder(R.drawable.default_useravatar)
				.into(viewHolder.iv_avatar);
				viewHolder.nameTextview.setText(listall.get(position).getNick());
			}else if(contactList.size()==0) {
				viewHolder.iv_avatar.setImageResource(R.drawable.groups_default_icon);
				viewHolder.nameTextview.setText(listall.get(position).getGroupname());
			}else if(groupList.size()>0&&contactList.size()>0){
				if(position<groupList.size()){
					viewHolder.iv_avatar.setImageResource(R.drawable.groups_default_icon);
					viewHolder.nameTextview.setText(listall.get(position).getGroupname());
				}else if(position>=groupList.size()){
					String url = Constant.server + "/alritor_imageservice/image/"
							+ listall.get(position).getAvatar() + ".jpg";
					Picasso.with(context).load(url)
					.placeholder(R.drawable.default_useravatar)
					.into(viewHolder.iv_avatar);
					viewHolder.nameTextview.setText(listall.get(position).getNick());
				}
			}
		}else if(byGroupname) {
			if (listall.get(position).getGroupname()==null) {
				viewHolder.nameTextview.setText(listall.get(position).getNick());
				String url = Constant.server + "/alritor_imageservice/image/"
						+ listall.get(position).getAvatar() + ".jpg";
				Picasso.with(context).load(url)
				.placeholder(R.drawable.default_useravatar)
				.into(viewHolder.iv_avatar);
			}else{
				viewHolder.nameTextview.setText(listall.get(position).getGroupname());
				viewHolder.iv_avatar.setImageResource(R.drawable.groups_default_icon);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_avatar;
		TextView nameTextview;
	}

	/**
	 * Created on first use around copyListAll itself, the same list object, so later refreshes of
	 * the snapshot are seen by the filter.
	 */
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter(copyListAll);
		}
		return myFilter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Any change made outside the filter is copied into the snapshot, so a later empty query
		// restores the current full list.
		if (!notiyfyByFilter) {
			copyListAll.clear();
			copyListAll.addAll(listall);
		}
	}

	private class MyFilter extends Filter {

		List<PickBean> mList = null;

		public MyFilter(List<PickBean> myList) {
			this.mList = myList;
		}
		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (mList == null) {
				mList = new ArrayList<PickBean>();
			}
			if (prefix == null || prefix.length() == 0) {
				// An empty or null query returns the full snapshot, which undoes any earlier
				// filtering.
				results.values = copyListAll;
				results.count = copyListAll.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mList.size();
				final ArrayList<PickBean> newValues = new ArrayList<PickBean>();
				for (int i = 0; i < count; i++) {
					final PickBean user = mList.get(i);
					String username ;
					// The same index split as getView: indexes below groupList.size() are matched
					// by group name, the rest by nick.
					if(groupList.size()==0){
						username = user.getNick();
					} else if(i<groupList.size()) {
						username = user.getGroupname();
					}else {
						 username = user.getNick();
						 byGroupname=true;
						 Log.e("*11111111-//-/-/",username);
					}

					if (username.contains(prefixString)) {
						newValues.add(user);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; listall is the caller's own list object, so clearing and
			// refilling it changes that list for the caller too.
			listall.clear();
			listall.addAll((List<PickBean>) results.values);
			// With no matches the list is invalidated instead; that call does not go through the
			// override, so the snapshot is left as it was.
			if (results.count > 0) {
				Log.e("-1--", "1---");
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				Log.e("--2-", "-2--");
				notifyDataSetInvalidated();
			}
		}

	}
}
