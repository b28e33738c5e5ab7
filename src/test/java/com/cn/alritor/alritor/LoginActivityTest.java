/*
 * Drives the login screen through Robolectric against the stub server from TestSupport. It checks
 * three cases in order: an empty password is caught on the device, a wrong password is refused by
 * the server, and a good password is accepted. The login helper builds a fresh activity for each
 * try, so every call starts from an empty form. Only the last activity is kept, because its
 * finishing and the intent it started show where a good login leads. A good login must also store
 * the member's profile in LocalUserInfo, set the chat user and write the app's channel id on the
 * server.
 */
package com.cn.alritor.alritor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.server.StubServer;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Fills in the login screen and presses 登录. */
	static LoginActivity login(String phone, String password) {
		// setup() runs create, start and resume, so the views exist and their listeners are set
		// before the fields are filled.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.login_phone)).setText(phone);
		((TextView) a.findViewById(R.id.login_password)).setText(password);
		a.findViewById(R.id.login_button).performClick();
		return a;
	}

	/** Logs the member in and waits until the login screen has closed. */
	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		StubServer server = TestSupport.server();
		login("13800000001", "");
		// This is checked at once, without waiting, so the empty field is refused before any
		// request goes out.
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "wrong");
		// The refusal comes back from the server, so the test waits for the toast. No user name
		// may be stored afterwards.
		TestSupport.waitFor(() -> "手机号或密码错误，或帐号还没有通过审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", DemoApplication.getInstance().getUserName());

		LoginActivity a = login("13800000001", "admin123");
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		LocalUserInfo info = LocalUserInfo.getInstance(a);
		assertEquals("13800000001", DemoApplication.getInstance().getUserName());
		assertEquals("13800000001", info.getUserInfo("hxid"));
		assertEquals("王管理", info.getUserInfo("nick"));
		assertEquals("13800000001", info.getUserInfo("tel"));
		assertEquals("1", info.getUserInfo("state"));
		assertEquals("示例票据服务有限公司", info.getUserInfo("Companyname"));
		assertEquals("admin123", info.getUserInfo("password"));
		assertEquals("116.397", info.getUserInfo("longitude"));
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
		assertEquals(Constant.channel_id, server.table("members").get(0).get("channelId"));
	}
}
