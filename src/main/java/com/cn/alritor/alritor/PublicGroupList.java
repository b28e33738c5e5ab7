/*
 * Shows every public chat group fetched from the server, sorted by member count, and marks the
 * ones the user already belongs to. Tapping a joined group opens its chat; tapping any other group
 * opens a detail screen. onCreate starts two background threads together. getMyGroupsList fetches
 * the user's own groups. loadAndShowData fetches the public group infos, installs the adapter and
 * hands the infos to getDataInfo, which loads each group's full record. The shared lists are
 * written only on the UI thread, and whichever thread finishes last refreshes the rows, so the
 * finishing order does not matter.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.easemob.GroupSimpleDetailActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//公开群 显示所有存在的群
public class PublicGroupList extends Activity {
	private EMGroup group;
	private String groupId;
	private List<EMGroupInfo> groupsList;
    private GroupsAdapter adapter;
	/**
	 * The adapter reads this exact list through getCount and getItem, so it is only ever appended
	 * to, never replaced.
	 */
	private final  List<EMGroup> emGroups = new ArrayList<EMGroup>();
    private LinearLayout backLayout;
	private ListView listView;
	ProgressDialog dialog;
	/**
	 * Filled from the user's own groups: mygroupId drives click routing and myGroupsList drives
	 * the row icon. Until that fetch returns, every group counts as not joined.
	 */
	private List<String> mygroupId = new ArrayList<String>();
	private List<EMGroup> myGroupsList = new ArrayList<EMGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_group);
		listView = (ListView) findViewById(R.id.public_groupListView);
		backLayout = (LinearLayout) findViewById(R.id.imgBack);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		groupsList = new ArrayList<>();
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		// Stays up until getDataInfo finishes or the public list fetch fails.
		dialog.show();
		//获取自己的群信息
		getMyGroupsList();
		//从服务器端获取所有公开群信息
		loadAndShowData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断自己是否已经加入该群，如果加入，加入群聊
				if(mygroupId.contains(emGroups.get(position).getGroupId())) {
					// Joined group: go straight to group chat, keyed by the id and name of the
					// tapped row's group in emGroups.
					Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
					intent.putExtra("chatType", NewGroupActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId",emGroups.get(position).getGroupId());
					intent.putExtra("groupName", emGroups.get(position).getGroupName());
					startActivity(intent);
					finish();
					adapter.notifyDataSetChanged();
				}else{
					// Not joined: the detail screen gets its id and name under the lowercase keys
					// "groupid" and "groupname".
					Intent intent=new Intent();
					intent.setClass(getApplication(), GroupSimpleDetailActivity.class);
					intent.putExtra("groupname", emGroups.get(position).getGroupName());
					intent.putExtra("groupid", emGroups.get(position).getGroupId());
					startActivity(intent);
					finish();
				}
			}
		});
	}
	//从服务器加载群信息
	private void loadAndShowData() {
		// The public list is a network call, so it runs off the UI thread and is stored in
		// groupsList.
		new Thread(new Runnable() {
			public void run() {
				try {
					//从服务器端获取公开群所有信息
					groupsList = EMGroupManager.getInstance().getAllPublicGroupsFromServer();
					//刷新UI，显示数据
					runOnUiThread(new Runnable() {
						public void run() {
							// getDataInfo runs before the next line assigns adapter. That is fine
							// because its own update is posted to the UI queue and runs after this
							// runnable has finished.
							getDataInfo(groupsList);
							// getView is overridden and inflates its own row layout, so the
							// resource argument 1 is not used to build rows.
							adapter = new GroupsAdapter(getApplicationContext(), 1, emGroups);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (EaseMobException e) {
					// On failure the list stays empty and the dialog is closed here, since
					// getDataInfo never runs.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),"加载数据失败，请检查网络或稍后重试",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches each group's full record one at a time, which carries the member count. A group
	 * whose fetch throws is skipped, so one failure drops only that group.
	 */
	private void getDataInfo(final List<EMGroupInfo> groupsList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Filled and sorted here, handed to the adapter's list on the UI thread.
				final List<EMGroup> loaded = new ArrayList<EMGroup>();
				for(int i =0;i<groupsList.size();i++) {
					try {
						groupId = groupsList.get(i).getGroupId();
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
						if (group!=null) {
							loaded.add(group);
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
				// Descending sort by member count: for each slot i, any later larger group is
				// swapped in. Counts [3,8,5] become [8,3,5] at i=0, then [8,5,3] at i=1. An empty
				// or one-item list skips the loop.
				for(int i=0;i<loaded.size()-1;i++){
					for(int j=i;j<loaded.size();j++){
						if(loaded.get(i).getAffiliationsCount()<loaded.get(j).getAffiliationsCount()){
							EMGroup emGroup =loaded.get(i);
							loaded.set(i,loaded.get(j));
							loaded.set(j,emGroup);
						}
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Appended into the list the adapter already holds.
						emGroups.addAll(loaded);
						adapter.notifyDataSetChanged();
					}
				});
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * Reads names and counts from the outer emGroups. groups is the list passed in, which here is
	 * emGroups itself.
	 */
	private class GroupsAdapter extends ArrayAdapter<EMGroup> {
		private final LayoutInflater inflater;
        List<EMGroup> groups;
		public GroupsAdapter(Context context, int res, List<EMGroup> objects) {
			super(context, res, objects);
			inflater = LayoutInflater.from(context);
            groups=objects;
		}
		@Override
		public int getCount() {
			return emGroups.size();
		}

		@Override
		public EMGroup getItem(int position) {
			return emGroups.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled; the holder saves the three child lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.em_row_group, null);
				holder.state=(ImageView)convertView.findViewById(R.id.states);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.sum=(TextView) convertView.findViewById(R.id.sum);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is reset to "jion" on every bind so a recycled row doesn't keep a previous
			// "joined" mark. It is switched only if the id matches one of the user's groups.
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.jion);
			for(int i=0;i<myGroupsList.size();i++) {
				if (myGroupsList.get(i).getGroupId().equals(groups.get(position).getGroupId()))
					holder.state.setImageResource(R.drawable.joined);
			}
			holder.name.setVisibility(View.VISIBLE);
			holder.sum.setVisibility(View.VISIBLE);
			holder.name.setText(emGroups.get(position).getGroupName().toString());
			// Member count followed by "人", for example "12人".
			holder.sum.setText(emGroups.get(position).getAffiliationsCount()+"人");
			return convertView;
		}

		class ViewHolder{
			ImageView state;
			TextView name;
            TextView sum;
		}
	}
	//获取自己的群信息
	private void getMyGroupsList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                    // Fetches the groups the current user belongs to.
                    final List<EMGroup> mine = EMGroupManager.getInstance().getGroupsFromServer();
                    Log.e("myGroupList",mine.toString());
                    // Handed over on the UI thread, which reads the lists; shown rows are marked again.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            myGroupsList = mine;
                            // The ids are copied out for the contains check in the click handler.
                            for(int i=0;i<myGroupsList.size();i++) {
                                mygroupId.add(myGroupsList.get(i).getGroupId());
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (EaseMobException e) {
                    // On failure both lists stay empty, so every group shows as not joined and
                    // opens the detail screen.
                    e.printStackTrace();
                }
            }
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; the onResume and onPause calls are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Gone with the screen; the loading thread's later dismiss then does nothing.
		dialog.dismiss();
		super.onDestroy();
	}

}
