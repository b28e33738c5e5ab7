/*
 * Shows stored invitation and application messages whose status is BEINVITEED or BEAPPLYED and,
 * below them, a paged list of public chat groups fetched from the server. onCreate filters the
 * stored messages, clears the new-friends unread counts, starts a background load of the user's
 * own groups and loads the first public page. loadAndShowData fetches a page of group summaries by
 * cursor. getDataInfo then fetches each group's full record, sorts the page and appends it to
 * emGroups on the UI thread. The isLoading, hasMoreData and cursor fields gate the scroll listener
 * while a page is loading, and myGroupIds decides whether a clicked group opens its chat or its
 * detail page.
 */
package com.cn.alritor.alritor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.db.InviteMessgeDao;
import com.cn.alritor.domain.EmUser;
import com.cn.alritor.domain.InviteMessage;
import com.cn.alritor.easemob.GroupSimpleDetailActivity;
import com.cn.alritor.easemob.NewAddbooksfriendActivity;
import com.cn.alritor.alritor.others.NewFriendsAdapter;
import com.easemob.chat.EMCursorResult;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 申请与通知页面
 */
public class NewFriendsActivity extends BaseActivity {
    InviteMessgeDao dao;
    private RelativeLayout relativeLayoutPhone;
    private ListView listView;
    private LinearLayout footLoadingLayout;
    private ProgressBar footLoadingPB;
    private TextView footLoadingText;
    /**
     * Paging cursor for public groups. It is null until a non-empty page returns and is replaced
     * only when a page has rows, so after an empty page the next load sends the same cursor again.
     */
    private String cursor;
    /**
     * True from the moment a load worker starts until getDataInfo has appended its page, or until
     * a load fails. The scroll listener does not request another page while it is set.
     */
    private boolean isLoading;
    /**
     * Groups asked for per page. On later loads, a page shorter than this marks the end of the
     * list.
     */
    private final int pagesize = 20;
    private GroupsAdapter groupsAdapter;
    /**
     * List the groups adapter reads. getDataInfo loads each page on a worker thread, sorts the page
     * by member count, largest first, and adds it on the UI thread.
     */
    private final List<EMGroup> emGroups = new ArrayList<EMGroup>();
    /**
     * Every public group summary fetched so far, across all pages. Only the first page is resolved
     * from this list; later pages are resolved straight from the page just returned.
     */
    private List<EMGroupInfo> groupsList;
    /**
     * Cleared once a later page comes back with fewer than pagesize rows, which stops further
     * loads from scrolling.
     */
    private boolean hasMoreData = true;
    private ListView public_listview;
    /**
     * Tells the first page, which also creates and attaches the adapter, apart from later pages,
     * which only append.
     */
    private boolean isFirstLoading = true;
    List<InviteMessage> msgs;
    NewFriendsAdapter adapter;
    /**
     * Scratch fields written by the getDataInfo worker for each group it fetches.
     */
    private String groupId;
    private EMGroup group;
    /**
     * IDs of groups the current user belongs to, filled by getMyGroupsList on the UI thread. Until
     * then, every click goes to the detail page.
     */
    private List<String> myGroupIds = new ArrayList<String>();
    /**
     * Full records of the user's own groups. getView compares each row's ID against this list to
     * pick the joined icon.
     */
    private List<EMGroup> myGroupsList = new ArrayList<EMGroup>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriendsmsg);
        relativeLayoutPhone = (RelativeLayout) findViewById(R.id.phone_contact);
        listView = (ListView) findViewById(R.id.listview);
        TextView et_search = (TextView) findViewById(R.id.et_search);//旁边搜索框
        TextView tv_add = (TextView) findViewById(R.id.tv_add);//添加按钮
        public_listview = (ListView) findViewById(R.id.public_group);// 默认推荐的群组

        //手机联系人点击事件
        relativeLayoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), NewAddbooksfriendActivity.class);
                startActivity(in);
            }
        });

        groupsList = new ArrayList<EMGroupInfo>();

        // Runs in the background alongside the public list. Whichever finishes second, the rows
        // end up marked, because getMyGroupsList refreshes the adapter once the adapter exists.
        getMyGroupsList();

        View footView = getLayoutInflater().inflate(R.layout.em_listview_footer_view, null);
        footLoadingLayout = (LinearLayout) footView.findViewById(R.id.loading_layout);
        footLoadingPB = (ProgressBar) footView.findViewById(R.id.loading_bar);
        footLoadingText = (TextView) footView.findViewById(R.id.loading_text);
        // Added before any adapter is set. With isSelectable false the footer fires no item
        // clicks, so a click position maps straight to an index in emGroups.
        public_listview.addFooterView(footView, null, false);
        footLoadingLayout.setVisibility(View.GONE);
        // show groups list
        loadAndShowData();
        dao = new InviteMessgeDao(this);

        // Stored messages are narrowed to those the user is invited to or asked to approve,
        // keeping their stored order.
        msgs = dao.getMessagesList();
        List<InviteMessage> shownMsgs = new ArrayList<InviteMessage>();
        try {
            for (int i = 0; i < msgs.size(); i++) {
                if (msgs.get(i).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED ||
                        msgs.get(i).getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
                    shownMsgs.add(msgs.get(i));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // If the filter throws a NullPointerException, the unfiltered list is shown instead.
            shownMsgs = msgs;
        }
        adapter = new NewFriendsAdapter(this, shownMsgs);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Opening this page clears the unread count on the contact-list entry keyed
        // "item_new_friends" and also the app-wide unread total.
        EmUser user = DemoApplication.getInstance().getContactList().get("item_new_friends");
        if (user != null) {
            if (user.getUnreadMsgCount() != 0) {
                user.setUnreadMsgCount(0);
            }
        }
        DemoApplication.getInstance().setUnRead(0);

        // Scrolling to the footer loads the next page.
        public_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list count includes the footer row, so the last visible position equals
                // count minus one only when the footer is on screen. Example: 20 groups plus the
                // footer give a count of 21, so the footer at position 20 must be visible before
                // the next page is requested.
                if (scrollState == SCROLL_STATE_IDLE && hasMoreData && !isLoading
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadAndShowData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //点击进入详情
        public_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes emGroups directly. A group the user already belongs to opens
                // its group chat; any other group opens the detail page. Either way this page is
                // closed.
                if (myGroupIds.contains(emGroups.get(i).getGroupId())) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("chatType", NewGroupActivity.CHATTYPE_GROUP);
                    intent.putExtra("groupId", emGroups.get(i).getGroupId());
                    intent.putExtra("groupName", emGroups.get(i).getGroupName());
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), GroupSimpleDetailActivity.class);
                    intent.putExtra("groupname", emGroups.get(i).getGroupName());
                    intent.putExtra("groupid", emGroups.get(i).getGroupId());
                    startActivity(intent);
                    finish();
                    
                }
            }
        });

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendsActivity.this, AddFriendsTwoActivity.class));
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendsActivity.this, AddFriendsOneActivity.class));
            }
        });
    }

    //获取自建群聊和默认群聊的所有群
    private void getMyGroupsList() {
        // Fetches the groups the user has joined on a worker thread, since the server call is a
        // blocking network request that Android keeps off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<EMGroup> mine = EMGroupManager.getInstance().getGroupsFromServer();
                    // Handed over on the UI thread, which reads the lists; shown rows are marked again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myGroupsList = mine;
                            for (int i = 0; i < myGroupsList.size(); i++) {
                                myGroupIds.add(myGroupsList.get(i).getGroupId());
                            }
                            if (groupsAdapter != null) {
                                groupsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (EaseMobException e) {
                    // On failure nothing is posted, so myGroupIds stays empty and every row shows
                    // the join icon and opens the detail page.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Rows for the public group list. It reads the outer emGroups list for its count and items,
     * and compares each row against myGroupsList to choose the joined or the join icon.
     */
    private class GroupsAdapter extends ArrayAdapter<EMGroup> {
        private List<String> strings = new ArrayList<String>();
        private List<EMGroup> groups = new ArrayList<EMGroup>();
        private final LayoutInflater inflater;

        public GroupsAdapter(Context context, int res, List<EMGroup> emGroups) {
            // The resource ID is passed only to satisfy ArrayAdapter. getView inflates
            // em_row_group itself, so the ID is never used for rows.
            super(context, res, emGroups);
            groups = emGroups;
            inflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.em_row_group, null);
                holder.state = (ImageView) convertView.findViewById(R.id.states);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.sum = (TextView) convertView.findViewById(R.id.sum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are reused, so the icon is reset to the join image on every bind. It is
            // switched to joined only when the group is one of the user's own.
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.jion);

            // Linear scan of myGroupsList for each bound row. It keeps looping after a match,
            // which changes nothing.
            for (int i = 0; i < myGroupsList.size(); i++) {
                if (myGroupsList.get(i).getGroupId().equals(groups.get(position).getGroupId())) {
                    holder.state.setImageResource(R.drawable.joined);
                }
            }
            holder.name.setVisibility(View.VISIBLE);
            holder.sum.setVisibility(View.VISIBLE);
            holder.name.setText(emGroups.get(position).getGroupName().toString());
            // Member count with a suffix, e.g. 12 shows as "12人".
            holder.sum.setText(emGroups.get(position).getAffiliationsCount() + "人");
            return convertView;
        }

        class ViewHolder {
            ImageView state;
            TextView name;
            TextView sum;
        }
    }

    /**
     * Fetches the next page of public group summaries on a worker thread using the current cursor.
     * Then, on the UI thread, it advances the cursor, updates the footer and hands the summaries
     * to getDataInfo to resolve into full groups.
     */
    private void loadAndShowData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set on the worker thread. It is cleared later by getDataInfo's UI step on
                    // success, or by the failure branch below.
                    isLoading = true;
                    final EMCursorResult<EMGroupInfo> result = EMGroupManager.getInstance().getPublicGroupsFromServer(pagesize, cursor);
                    final List<EMGroupInfo> returnGroups = result.getData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groupsList.addAll(returnGroups);
                            // A full page of 20 rows shows the footer spinner because more may
                            // follow. An empty page leaves the cursor unchanged.
                            if (returnGroups.size() != 0) {
                                cursor = result.getCursor();
                                if (returnGroups.size() == pagesize) {
                                    footLoadingLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // The first page resolves the whole of groupsList, which at that point
                            // holds just that page, and creates the adapter. getDataInfo's UI step
                            // is posted from another thread, so it runs after this runnable
                            // returns, when groupsAdapter is already assigned.
                            if (isFirstLoading) {
                                isFirstLoading = false;
                                getDataInfo(groupsList);
                                groupsAdapter = new GroupsAdapter(getApplicationContext(), 1, emGroups);
                                public_listview.setAdapter(groupsAdapter);
                                groupsAdapter.notifyDataSetChanged();
                            } else {
                                // On later pages, fewer than 20 rows ends paging. For example, a
                                // page of 7 sets hasMoreData to false and turns the footer into a
                                // plain "No more data" line without the spinner.
                                if (returnGroups.size() < pagesize) {
                                    hasMoreData = false;
                                    footLoadingLayout.setVisibility(View.VISIBLE);
                                    footLoadingPB.setVisibility(View.GONE);
                                    footLoadingText.setText("No more data");
                                }
                                // Only the new page is resolved, so earlier groups are not fetched
                                // again.
                                getDataInfo(returnGroups);
                                groupsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (EaseMobException e) {
                    // On failure isLoading is cleared and the footer hidden, so scrolling to the
                    // end can retry with the same cursor.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            footLoadingLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // 通过群组列表获取群组信息
    private void getDataInfo(final List<EMGroupInfo> groupsList) {
        // Resolves each summary into a full EMGroup on a worker thread, with one server call per
        // group. A group whose call fails or returns null is left out, so a page can add fewer
        // groups than it listed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<EMGroup> loaded = new ArrayList<EMGroup>();
                for (int i = 0; i < groupsList.size(); i++) {
                    try {
                        groupId = groupsList.get(i).getGroupId();
                        group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                        if (group != null) {
                            loaded.add(group);
                        }
                    } catch (EaseMobException e) {
                        e.printStackTrace();

                    }
                }
                // 排序
                Collections.sort(loaded, new Comparator<EMGroup>() {
                    @Override
                    public int compare(EMGroup emGroup, EMGroup t1) {
                        // The arguments are reversed to sort by member count, largest first; e.g.
                        // counts 3, 12, 7 become 12, 7, 3. Each page is sorted on its own, so the
                        // order holds within a page but not across pages.
                        return Integer.valueOf(t1.getAffiliationsCount()).compareTo(emGroup.getAffiliationsCount());
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appended on the UI thread, where the adapter reads emGroups.
                        emGroups.addAll(loaded);
                        groupsAdapter.notifyDataSetChanged();
                        // The page is in, so scrolling to the footer may ask for the next one.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * 返回
     *
     * @param view
     */
    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page's resume and pause to Umeng analytics for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
