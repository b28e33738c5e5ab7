/*
 * Runs group, group-chat and friend flows through the real screens while the IM manager and the
 * backend tables record the results. twoGroups and chat set up state as one user and then log in
 * as the member ME, and each screen is built with Robolectric from the intent the previous screen
 * started. waitFor polls the conditions that background workers settle, such as list sizes, sort
 * order and joined marks. Book feeds the phone-book screen a fixed set of contacts covering self,
 * friend, member and non-member.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.next;
import static com.cn.alritor.TestSupport.set;
import static com.cn.alritor.TestSupport.login;
import static com.cn.alritor.TestSupport.server;
import static com.cn.alritor.TestSupport.text;
import static com.cn.alritor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.activity.FXAlertDialog;
import com.cn.alritor.adapter.PhoneContactAdapter;
import com.cn.alritor.db.DbOpenHelper;
import com.cn.alritor.easemob.GroupSimpleDetailActivity;
import com.cn.alritor.easemob.NewAddbooksfriendActivity;
import com.cn.alritor.server.StubServer;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Groups, group chat and friends, through the screens, against the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
	static final String ADMIN = "13800000001", ME = "13900000002";
	/**
	 * This shared manager sets up groups as whoever is logged in and reads back the server's group
	 * lists.
	 */
	final EMGroupManager groups = EMGroupManager.getInstance();

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Whether the group row shows the joined mark. */
	static boolean joined(View row) {
		// Compares the resource id Robolectric recorded for the state icon, so any drawable other
		// than R.drawable.joined counts as not joined.
		return shadowOf(((ImageView) row.findViewById(R.id.states)).getDrawable()).getCreatedFromResId() == R.drawable.joined;
	}

	/** The admin's public groups: a big one the member is in, a small one without them. */
	void twoGroups() throws Exception {
		login(ADMIN, "admin123");
		// The small group has only the admin, while the big one has the admin plus two others.
		// This yields the sizes 1人 and 3人 that the lists show.
		groups.createPublicGroup("小群", "群规", null, false, 200);
		groups.createPublicGroup("大群", "群规", new String[] { ME, "13700000003" }, false, 200);
		login(ME, "user123");
	}

	@Test
	public void newFriendsListsInvitationsAndGroupsAndJoins() throws Exception {
		server();
		twoGroups();
		String sql = "insert into new_friends_msgs (username, groupname, reason, status) values (?, ?, ?, ?)";
		// Two rows for the same group are inserted, with status 0 and status 2. The list below
		// shows only one, so the status 2 row is left out.
		new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, new Object[] { ADMIN, "大群", "来聊", 0 });
		new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, new Object[] { ADMIN, "大群", "好", 2 });
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_tab_message).performClick();
		// The message tab starts NewFriendsActivity, and next returns that intent so the screen
		// can be built from it.
		NewFriendsActivity a = Robolectric.buildActivity(NewFriendsActivity.class, next(m, NewFriendsActivity.class)).setup().get();
		assertNull(a.getActionBar());
		ListView msgs = (ListView) a.findViewById(R.id.listview);
		assertEquals(1, msgs.getAdapter().getCount());
		assertEquals("邀请你加入群 大群", text(row(msgs, 0), R.id.status));
		final ListView list = (ListView) a.findViewById(R.id.public_group);
		// Workers add the groups, then sort them, and find the member's own groups (a click opens the chat only then).
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && "3人".equals(text(row(list, 0), R.id.sum))
				&& joined(row(list, 0)));
		assertEquals("1人", text(row(list, 1), R.id.sum));
		// The joined big group opens the chat directly, while the other group opens its detail
		// screen.
		list.performItemClick(row(list, 0), 0, 0);
		next(a, ChatActivity.class);
		list.performItemClick(row(list, 1), 1, 1);
		Intent detail = next(a, GroupSimpleDetailActivity.class);
		assertEquals("小群", detail.getStringExtra("groupname"));

		GroupSimpleDetailActivity d = Robolectric.buildActivity(GroupSimpleDetailActivity.class, detail).setup().get();
		final View join = d.findViewById(R.id.btn_add_to_group);
		// The join button is usable only once the group detail has loaded.
		waitFor(() -> join.isEnabled());
		join.performClick();
		// ME's group list from the server grows from one group to two once the join has gone
		// through.
		waitFor(() -> groups.getGroupsFromServer().size() == 2);
		next(d, ChatActivity.class);
	}

	@Test
	public void newFriendsLoadsTheNextPageOfGroupsAtTheListEnd() throws Exception {
		server();
		login(ADMIN, "admin123");
		// Creates 21 groups, one more than a page. The first load shows 20 groups plus the extra
		// entry, 21 in all.
		for (int i = 0; i < 21; i++) {
			groups.createPublicGroup("群" + i, "群规", null, false, 200);
		}
		NewFriendsActivity a = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.public_group);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		// Selecting position 19 brings position 20, the extra entry, into view.
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() == 20);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, 0);
		// The remaining group, 群20, lands at position 20 and the extra entry moves to 21, for a
		// count of 22.
		waitFor(() -> list.getAdapter().getCount() == 22 && "群20".equals(text(row(list, 20), R.id.name)));
	}

	@Test
	public void createsAGroupWithPickedMembers() throws Exception {
		final StubServer s = server();
		login(ME, "user123");
		// ADMIN becomes ME's only contact and so the only person the member picker can offer.
		EMContactManager.getInstance().addContact(ADMIN, "");
		AddFriendsOneActivity one = Robolectric.buildActivity(AddFriendsOneActivity.class).setup().get();
		one.findViewById(R.id.re_creat_group).performClick();
		NewGroupActivity ng = Robolectric.buildActivity(NewGroupActivity.class,
				shadowOf(one).getNextStartedActivityForResult().intent).setup().get();
		ng.save(null);
		// Saving with every field empty stops at this alert.
		assertEquals("请检查你的输入是否为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		set(ng, R.id.edit_group_name, "票友群");
		set(ng, R.id.edit_group_reg, "公告");
		set(ng, R.id.edit_group_introduction, "群规");
		// The public box is ticked, so the group created later appears among the public groups.
		ng.findViewById(R.id.cb_public).performClick();
		ng.save(null);
		Intent pick = shadowOf(ng).getNextStartedActivityForResult().intent;
		CreatChatRoomActivity c = Robolectric.buildActivity(CreatChatRoomActivity.class, pick).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.list);
		set(c, R.id.et_search, "1390");
		waitFor(() -> list.getAdapter().getCount() == 0);
		set(c, R.id.et_search, "13");
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(row(list, 0), 0, 0);
		c.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The picker's result is handed back to NewGroupActivity by hand, since the two activities
		// were built separately.
		shadowOf(ng).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		final Intent[] chat = new Intent[1];
		// The chat may be started from any context, so the application's started-activity queue is
		// drained until a ChatActivity intent appears.
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && ChatActivity.class.getName().equals(i.getComponent().getClassName())) {
				chat[0] = i;
			}
			return chat[0] != null;
		});
		EMGroup g = groups.getGroupsFromServer().get(0);
		// The creator comes first in the member list, followed by the picked admin.
		assertEquals("[" + ME + ", " + ADMIN + "]", g.getMembers().toString());
		assertEquals(1, groups.getAllPublicGroupsFromServer().size());
		// The backend's groupinfo row names ME as the group master.
		assertEquals(ME, s.table("groupinfo").get(0).get("groupmaster"));
		assertEquals(g.getGroupId(), chat[0].getStringExtra("groupId"));
	}

	@Test
	public void aGroupNameOfSpacesIsToldAndPostsNoGroupInfo() throws Exception {
		final StubServer s = server();
		login(ME, "user123");
		NewGroupActivity ng = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		set(ng, R.id.edit_group_name, "   ");
		set(ng, R.id.edit_group_reg, "公告");
		set(ng, R.id.edit_group_introduction, "群规");
		ng.save(null);
		// A name made of spaces still gets as far as the member picker. It is rejected only after
		// the empty selection comes back.
		Intent pick = shadowOf(ng).getNextStartedActivityForResult().intent;
		shadowOf(ng).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[0]));
		waitFor(() -> "请检查你的输入是否为空".equals(ShadowToast.getTextOfLatestToast()));
		// No groupinfo row is posted for the rejected name.
		assertTrue(s.table("groupinfo").isEmpty());
	}

	@Test
	public void publicGroupsListLargestFirst() throws Exception {
		server();
		twoGroups();
		PublicGroupList a = Robolectric.buildActivity(PublicGroupList.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.public_groupListView);
		// Workers add the groups, then sort them, and find the member's own groups (a click opens the chat only then).
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && "大群".equals(text(row(list, 0), R.id.name))
				&& "小群".equals(text(row(list, 1), R.id.name)) && joined(row(list, 0)));
		list.performItemClick(row(list, 1), 1, 1);
		next(a, GroupSimpleDetailActivity.class);
		list.performItemClick(row(list, 0), 0, 0);
		next(a, ChatActivity.class);
	}

	/** The member's own group, its chat open. */
	ChatActivity chat(StubServer s) throws Exception {
		login(ME, "user123");
		// ME creates, and so owns, the group. The matching groupinfo row supplies the rule that
		// the chat and the rule editor start from.
		EMGroup g = groups.createPublicGroup("票友群", "老群规", null, false, 200);
		Map<String, String> info = new HashMap<String, String>();
		info.put("groupid", g.getGroupId());
		info.put("rule", "老群规");
		s.table("groupinfo").add(info);
		Intent in = new Intent().putExtra("chatType", 2).putExtra("groupId", g.getGroupId()).putExtra("groupName", "票友群");
		return Robolectric.buildActivity(ChatActivity.class, in).setup().get();
	}

	@Test
	public void sentMessagesShowInTheChat() throws Exception {
		ChatActivity a = chat(server());
		set(a, R.id.et_sendmessage, "你好");
		a.findViewById(R.id.btn_send).performClick();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Items are plain strings: the sender, a full-width colon, then the text.
		assertEquals(ME + "：你好", list.getAdapter().getItem(0));
	}

	@Test
	public void ownerEditsTheRuleFromTheChat() throws Exception {
		final StubServer s = server();
		final ChatActivity a = chat(s);
		// The owner controls appear only once the chat has found ME to be the group's owner.
		waitFor(() -> a.findViewById(R.id.owner_layout).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.tv_rule).performClick();
		GroupUpdata u = Robolectric.buildActivity(GroupUpdata.class, next(a, GroupUpdata.class)).setup().get();
		TextView edit = (TextView) u.findViewById(R.id.edit_group);
		// Saving the rule unchanged, and then saving it empty, is each refused with its own toast.
		u.findViewById(R.id.tv_save).performClick();
		assertEquals("你未修改群规", ShadowToast.getTextOfLatestToast());
		edit.setText("");
		u.findViewById(R.id.tv_save).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("新群规");
		u.findViewById(R.id.tv_save).performClick();
		waitFor(() -> "群规则修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新群规", s.table("groupinfo").get(0).get("rule"));
	}

	@Test
	public void addsFriendsBySearchAndFromThePhoneBook() throws Exception {
		final StubServer s = server();
		// A third member, 13700000003, is copied from row 0 with its own user name and phone. This
		// gives the phone book a member who is not yet a friend.
		Map<String, String> zhao = new HashMap<String, String>(s.table("members").get(0));
		zhao.put("username", "13700000003");
		zhao.put("phone", "13700000003");
		s.table("members").add(zhao);
		login(ME, "user123");
		AddFriendsTwoActivity two = Robolectric.buildActivity(AddFriendsTwoActivity.class).setup().get();
		set(two, R.id.et_search, ADMIN);
		two.findViewById(R.id.btn_search).performClick();
		// The found user's panel appears only after the search has answered.
		waitFor(() -> two.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		two.findViewById(R.id.btn_add).performClick();
		waitFor(() -> s.table("friends").size() == 1);
		assertEquals("[" + ADMIN + "]", EMContactManager.getInstance().getContactUserNames().toString());

		// Registers Book under the contacts authority so the phone-book screen's query reaches it.
		Robolectric.buildContentProvider(Book.class).create("com.android.contacts");
		NewAddbooksfriendActivity b = Robolectric.buildActivity(NewAddbooksfriendActivity.class).setup().get();
		final ListView list = (ListView) b.findViewById(R.id.contacts_list_view);
		waitFor(() -> list.getAdapter() != null);
		PhoneContactAdapter adapter = (PhoneContactAdapter) list.getAdapter();
		// The four contacts' states in order are self 1, friend 2, member 1 and non-member 0.
		// Numbers written with +86, spaces or dashes still match their members.
		String states = "";
		for (int i = 0; i < 4; i++) {
			states += adapter.getItem(i).getStatr();
		}
		assertEquals("1210", states);
		// Tapping the self row is refused through an alert activity.
		row(list, 0).findViewById(R.id.user_state2).performClick();
		assertEquals("不能添加自己", next(b, FXAlertDialog.class).getStringExtra("msg"));
		// For the non-member, an SMS is posted to the backend for that number.
		row(list, 3).findViewById(R.id.user_state2).performClick();
		waitFor(() -> s.table("sms").size() == 1);
		assertEquals("13600000004", s.table("sms").get(0).get("mobile"));
		// The member is added as the second friend, and a second tap reports that they are already
		// a friend.
		row(list, 2).findViewById(R.id.user_state2).performClick();
		waitFor(() -> s.table("friends").size() == 2);
		row(list, 2).findViewById(R.id.user_state2).performClick();
		assertEquals("此用户已是你的好友", next(b, FXAlertDialog.class).getStringExtra("msg"));
		// The added friend's button, on a row recycled from an add row, sends nothing.
		adapter.getView(1, row(list, 0), list).findViewById(R.id.user_state2).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	/** The phone book: the member, the admin (a friend by now), another member, a non-member. */
	public static class Book extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri and selection and always returns the same four rows in a fixed order.
		 * Each row has three values, so the caller's projection must have exactly three columns or
		 * MatrixCursor.addRow throws.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "李明", "+86 139 0000 0002", "LI MING" });
			c.addRow(new Object[] { "王管理", "13800000001", "WANG GUAN LI" });
			c.addRow(new Object[] { "赵六", "137-0000-0003", "ZHAO LIU" });
			c.addRow(new Object[] { "周七", "13600000004", "ZHOU QI" });
			return c;
		}

		/**
		 * The remaining operations change nothing; they return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
