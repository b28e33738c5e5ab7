/*
 * Runs the admin screens for members, new registrations, feedback and wanted-ticket posts, plus
 * the member's side of sending feedback, against a stub server. Each test gets a fresh stub from
 * TestSupport.server(), seeds rows in its tables or logs in, and then builds each activity by
 * hand. Intents and results are handed between screens the way the app would hand them, since
 * Robolectric only records a started activity. List rows are reached through their unwrapped
 * adapter, so buttons inside a row can be pressed directly. The failure cases point
 * Constant.server at a closed port and then require that a toast appears and no dialog is left
 * showing.
 */
package com.cn.alritor.me;

import static com.cn.alritor.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.UserInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Admin screens: all members, new registrations, feedback, wanted-ticket posts. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {

	/** The list's own adapter, once it is set (XListView wraps it with its header and footer). */
	static ListAdapter rows(final ListView list) throws Exception {
		// The adapter is only set once the list's data has arrived, so it is awaited before use.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		// Unwrapping gives the counts and positions of the data rows alone, without the header and
		// footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void clickInRow(ListView list, int position, int button) throws Exception {
		// getView with no recycled view inflates a new row bound to that position. The click
		// reaches the button's own listener, not the list's item click.
		rows(list).getView(position, null, list).findViewById(button).performClick();
	}

	static void pending(StubServer s, String username, String id) {
		Map<String, String> m = new HashMap<String, String>();
		// Keys and values alternate and the loop steps by two, so the array must have an even
		// length. Every seeded member gets the password pass1234, which the later logins use.
		String[] kv = {"username", username, "password", "pass1234", "Trueusername", "新人", "phone", username,
				"sex", "男", "registerstate", "0", "state", "0", "id", id, "registerdate", "2024-02-01 10:00:00"};
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		s.table("members").add(m);
	}

	@Test
	public void adminDeletesAMemberAndTheListReloads() throws Exception {
		StubServer s = TestSupport.server();
		login("13800000001", "admin123");
		Activity all = Robolectric.buildActivity(CheckalluserActivity.class).setup().get();
		// The stub starts with two members, so the header reads 2 before the delete.
		TestSupport.waitFor(() -> text(all, R.id.show_zongshu).equals("会员用户总数为：2"));
		((ListView) all.findViewById(R.id.alluser_listview)).performItemClick(null, 1, 1);
		// The list opens the detail screen for a result. Its intent is taken here so the detail
		// can be built from it and later answered back.
		Intent open = shadowOf(all).getNextStartedActivityForResult().intent;

		Activity one = Robolectric.buildActivity(CheckalluserActivityActivity.class, open).setup().get();
		TestSupport.waitFor(() -> text(one, R.id.userstart_Text).equals("普通用户"));
		assertEquals("13900000002", text(one, R.id.ID_Text));
		assertEquals("上海市浦东新区世纪大道8号", text(one, R.id.company_Text));
		one.findViewById(R.id.del).performClick();
		// The delete goes through a confirm dialog, and only its positive button sends the
		// request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> one.isFinishing());
		assertNull(TestSupport.row(s, "members", "username", "13900000002"));
		// Handing the detail's result back to the list makes it reload, which drops the count from
		// 2 to 1.
		shadowOf(all).receiveResult(open, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		TestSupport.waitFor(() -> text(all, R.id.show_zongshu).equals("会员用户总数为：1"));
	}

	@Test
	public void adminApprovesAndRejectsRegistrations() throws Exception {
		StubServer s = TestSupport.server();
		pending(s, "13700000005", "userinfo9005");
		pending(s, "13700000006", "userinfo9006");
		login("13800000001", "admin123");
		Activity a = Robolectric.buildActivity(NewuserActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.newuser_listview);
		// The two rows seeded by pending are exactly what the new-user list shows.
		assertEquals(2, rows(list).getCount());

		clickInRow(list, 0, R.id.newuser_but);
		// Approval both removes the row from the list and sets checkdate on the server row. Both
		// are awaited, since either can finish first.
		TestSupport.waitFor(() -> rows(list).getCount() == 1 && TestSupport.row(s, "members", "username", "13700000005").get("checkdate") != null);
		// Idling first and then checking every dialog shown so far catches a dialog left open
		// after the reply.
		TestSupport.idle(100);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		clickInRow(list, 0, R.id.nonewuser_but);
		TestSupport.waitFor(() -> a.findViewById(R.id.img_nodata_newuser).getVisibility() == View.VISIBLE);
		// Rejection deletes the member's server row entirely.
		assertNull(TestSupport.row(s, "members", "username", "13700000006"));

		// The approved member can now log in, while the rejected one gets the wrong-credentials
		// toast on a fresh login screen.
		login("13700000005", "pass1234");
		Activity refused = Robolectric.buildActivity(com.cn.alritor.alritor.LoginActivity.class).setup().get();
		set(refused, R.id.login_phone, "13700000006");
		set(refused, R.id.login_password, "pass1234");
		toast(refused, R.id.login_button, "手机号或密码错误");
	}

	@Test
	public void memberSendsFeedbackAndAdminReadsAndDeletesIt() throws Exception {
		StubServer s = TestSupport.server();
		login("13900000002", "user123");
		Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// The name and phone are filled from the member's data when the screen opens.
		TestSupport.waitFor(() -> text(a, R.id.edittext_suggest_user).equals("李明"));
		assertEquals("13900000002", text(a, R.id.edittext_suggest_nvoicephone));
		// Submitting empty text is refused with a toast.
		toast(a, R.id.button_suggest, "您到底想对我说写什么呢");
		set(a, R.id.edittext_suggest, "希望增加票据提醒");
		a.findViewById(R.id.button_suggest_chongzhi).performClick();
		assertEquals("", text(a, R.id.edittext_suggest));
		set(a, R.id.edittext_suggest, "希望增加票据提醒");
		// A successful submit finishes the screen and stores the text in the suggest table.
		toast(a, R.id.button_suggest, "提交成功");
		assertEquals(true, a.isFinishing());
		assertEquals("希望增加票据提醒", s.table("suggest").get(0).get("suggest"));

		Activity list = Robolectric.buildActivity(Select_suggestActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.selectmysuggest_listview);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("希望增加票据提醒", ((TextView) row.findViewById(R.id.issuetime_text_suggest)).getText().toString());
		// In this list, newuser_but deletes the feedback row. Once the table is empty, the screen
		// says so in a dialog.
		row.findViewById(R.id.newuser_but).performClick();
		TestSupport.waitFor(() -> "已经没有用户反馈的建议了".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(0, s.table("suggest").size());
	}

	@Test
	public void wantedTicketPostsAreListedAndDeleted() throws Exception {
		StubServer s = TestSupport.server();
		login("13900000002", "user123");
		Activity a = Robolectric.buildActivity(Shoupiao_issueActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shoupiao_listview);
		View row = rows(list).getView(0, null, list);
		assertEquals("收国股电票，半年内到期", ((TextView) row.findViewById(R.id.collaction_text)).getText().toString());
		row.findViewById(R.id.deletmyshoupiao).performClick();
		// Deleting a post reopens the same screen, and the thisticket table is then empty.
		next(a, Shoupiao_issueActivity.class);
		assertEquals(0, s.table("thisticket").size());
	}

	/** The detail screen of a member, opened as the member list opens it. */
	static Activity detail(String username) {
		UserInfo u = new UserInfo();
		u.setUsername(username);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CheckalluserActivityActivity.class);
		// The UserInfo carries only the user name, so the detail screen has to fetch the rest from
		// the server.
		return Robolectric.buildActivity(CheckalluserActivityActivity.class, in.putExtra("data", u).putExtra("arg2", "5")).setup().get();
	}

	static void noDialogShows() throws Exception {
		// Queued work gets time to run before the check that every dialog shown so far has been
		// dismissed.
		TestSupport.idle(100);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void memberDetailHidesThePasswordAndShowsFailures() throws Exception {
		TestSupport.server();
		login("13800000001", "admin123");
		Activity one = detail("13900000002");
		TestSupport.waitFor(() -> text(one, R.id.userstart_Text).equals("普通用户"));
		// The stub's password for this member must not appear as plain text.
		assertFalse(text(one, R.id.password_Text).contains("user123"));
		// Pointing the server at a closed port makes the delete request fail.
		Constant.server = "http://127.0.0.1:1";
		one.findViewById(R.id.del).performClick();
		// Toasts are cleared first, so the wait below sees only the delete's toast.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed delete keeps the detail screen open.
		assertFalse(one.isFinishing());

		// A member deleted meanwhile: the server answers no row.
		TestSupport.server();
		// 13700000008 is not among the stub's members, so the query fails with a toast and no
		// dialog may be left showing.
		detail("13700000008");
		TestSupport.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		noDialogShows();
	}

	@Test
	public void newUserListThatFailsToLoadSaysSoAndSurvivesARefresh() throws Exception {
		TestSupport.server();
		login("13800000001", "admin123");
		Constant.server = "http://127.0.0.1:1"; // offline: nothing listens there
		NewuserActivity a = Robolectric.buildActivity(NewuserActivity.class).setup().get();
		TestSupport.waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		noDialogShows();
		// Refresh and load-more while still offline must not throw. The two-second idle lets their
		// posted work run, and reaching the end without an exception is the pass.
		a.onRefresh();
		a.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void rejectingARegistrationClosesItsDialog() throws Exception {
		StubServer s = TestSupport.server();
		pending(s, "13700000006", "userinfo9006");
		login("13800000001", "admin123");
		Activity a = Robolectric.buildActivity(NewuserActivity.class).setup().get();
		// With one pending row, rejecting it empties the list; the check is that its dialog has
		// closed as well.
		clickInRow((ListView) a.findViewById(R.id.newuser_listview), 0, R.id.nonewuser_but);
		TestSupport.waitFor(() -> a.findViewById(R.id.img_nodata_newuser).getVisibility() == View.VISIBLE);
		noDialogShows();
	}

	/** Feedback is sent when no name is found for the member; the feedback list opened offline refreshes and pages. */
	@Test
	public void feedbackWithoutANameIsSentAndTheListOpenedOfflineRefreshes() throws Exception {
		StubServer s = TestSupport.server();
		Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// No member is logged in, and the wait is for the dialog shown while the screen opens to
		// close.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		set(a, R.id.edittext_suggest, "希望增加票据提醒");
		toast(a, R.id.button_suggest, "提交成功");
		// No name was found, so the feedback row's username is empty.
		assertEquals("", s.table("suggest").get(0).get("username"));

		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// The list is built with no active network, and the network is restored right after.
		// Load-more and refresh then run online, and the idle and the wait let the reload finish
		// with one row.
		shadowOf(cm).setActiveNetworkInfo(null);
		Select_suggestActivity list = Robolectric.buildActivity(Select_suggestActivity.class).setup().get();
		shadowOf(cm).setActiveNetworkInfo(on);
		list.onLoadMore();
		list.onRefresh();
		shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView lv = (ListView) list.findViewById(R.id.selectmysuggest_listview);
		TestSupport.waitFor(() -> rows(lv).getCount() == 1);
	}
}
