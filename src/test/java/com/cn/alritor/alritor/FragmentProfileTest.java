/*
 * Exercises the "me" tab of MainActivity under Robolectric. It checks which profile entries show
 * and what each one opens, for an ordinary member and then for the admin, as well as the network
 * alert when offline and logout. Each test starts the stub server and logs in first, and meTab
 * builds a fresh activity after every login so the entries follow that user.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.me.CheckalluserActivity;
import com.cn.alritor.me.Drawer_collectActivity;
import com.cn.alritor.me.Drawer_issueActivity;
import com.cn.alritor.me.MydataActivity;
import com.cn.alritor.me.NewuserActivity;
import com.cn.alritor.me.Select_suggestActivity;
import com.cn.alritor.me.Shoupiao_issueActivity;
import com.cn.alritor.me.SuggestActivity;
import com.cn.alritor.me.XiTongSheZhiActivity;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {

	@After
	public void ticketsTabAgain() {
		// HostID is static, and the offline test sets it to 3. Putting it back to 0 after every
		// test keeps later activities from starting with that value.
		Constant.HostID = 0;
	}

	private static Activity meTab() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_tab_me).performClick();
		// The tab switch's work is posted, so the main looper is idled before any view is read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static void opens(Activity a, int entry, Class<?> screen) {
		assertEquals(View.VISIBLE, a.findViewById(entry).getVisibility());
		a.findViewById(entry).performClick();
		// Reading the next started activity takes it off the queue, so each call of opens sees
		// only its own click.
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static void hidden(Activity a, int... entries) {
		for (int id : entries) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
	}

	@Test
	public void entriesFollowTheMembersState() throws Exception {
		TestSupport.server();
		login("13900000002", "user123");
		Activity a = meTab();
		// A member sees none of the admin entries and gets the suggestion entry instead.
		hidden(a, R.id.daishenhe_layout, R.id.register_layout, R.id.check_layout, R.id.select_mysuggest_layout);
		opens(a, R.id.mydata_layout, MydataActivity.class);
		opens(a, R.id.mychupiao_layout, Drawer_issueActivity.class);
		opens(a, R.id.myshoupiao_layout, Drawer_collectActivity.class);
		opens(a, R.id.shoupiao_issue_layout, Shoupiao_issueActivity.class);
		opens(a, R.id.jisuanqi_layout, CounterActivity.class);
		opens(a, R.id.mysuggest_layout, SuggestActivity.class);
		opens(a, R.id.setting_layout, XiTongSheZhiActivity.class);

		// Logging in again switches the user, but only a newly built activity picks up the change.
		login("13800000001", "admin123");
		a = meTab();
		hidden(a, R.id.mysuggest_layout);
		opens(a, R.id.daishenhe_layout, NewuserActivity.class);
		opens(a, R.id.register_layout, RegisterActivity.class);
		opens(a, R.id.check_layout, CheckalluserActivity.class);
		opens(a, R.id.select_mysuggest_layout, Select_suggestActivity.class);
	}

	@Test
	public void offlineShowsTheNetworkDialog() throws Exception {
		TestSupport.server();
		login("13900000002", "user123");
		// A null active network makes the app see the device as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Constant.HostID = 3;
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// With HostID 3 and no network, startup raises this alert instead of loading.
		assertEquals("数据访问失败，请链接网络！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToLogin() throws Exception {
		TestSupport.server();
		login("13900000002", "user123");
		Activity a = meTab();
		a.findViewById(R.id.logout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logout empties the stored user name and the chat client's current user.
		assertEquals("", LocalUserInfo.getInstance(a).getUserInfo("username"));
		assertEquals("", EMChatManager.getInstance().getCurrentUser());

		// Logged out, MainActivity comes back on 票源 and 我 opens the login screen.
		Activity back = Robolectric.buildActivity(MainActivity.class).setup().get();
		back.findViewById(R.id.main_tab_me).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		// The tickets tab stays selected, because the me tab only starts the login screen.
		assertTrue(back.findViewById(R.id.main_tab_piaoyuan).isSelected());
	}
}
