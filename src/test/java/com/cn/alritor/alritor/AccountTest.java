/*
 * Drives the registration, profile, avatar and password-reset screens against the StubServer.
 * Tests type into fields, click, and confirm each refusal by its toast before giving the accepted
 * input, then assert the rows the server holds. register is the shared middle step: the
 * self-registration screen and the admin's RegisterActivity use the same field and button ids, and
 * it returns the profile-screen intent that the caller builds next. Each test starts with
 * TestSupport.server(), so the tables begin from the seed.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.me.ShangChuanTouXiangActivity;
import com.cn.alritor.me.Update_remaydataActivity;
import com.cn.alritor.server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Registering by phone, the forgotten password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** Through the phone-registration screen up to the profile screen it opens. */
	static Intent register(StubServer s, Activity a, String phone) throws Exception {
		set(a, R.id.ZhuCeShouJihao, "13900000002");
		// 13900000002 is a seeded member, so the first request must be refused as already
		// registered before the new number is tried.
		toast(a, R.id.huoquyanzhengma, "该手机号已经注册");
		set(a, R.id.ZhuCeShouJihao, phone);
		toast(a, R.id.huoquyanzhengma, "验证码获取成功");
		// Right after a successful request the button shows the 60-second countdown; idling the
		// looper through 60 seconds of virtual time runs it out and brings back the original
		// label.
		assertEquals("(60秒)重新获取", text(a, R.id.huoquyanzhengma));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", text(a, R.id.huoquyanzhengma));
		set(a, R.id.yanzhengmashurukuang, "x");
		// A wrong code is refused before the passwords are looked at.
		toast(a, R.id.kaishiyanzheng, "验证码不正确");
		set(a, R.id.yanzhengmashurukuang, code(s, phone));
		set(a, R.id.ZhuCeShouJihao, "13700000009");
		// The right code under a different number is still refused, so a code only counts for the
		// number it was sent to.
		toast(a, R.id.kaishiyanzheng, "验证码不正确");
		set(a, R.id.ZhuCeShouJihao, phone);
		set(a, R.id.firstpassword, "123");
		set(a, R.id.secondpassword, "123");
		// The code now matches, and a 3-character password fails the 6–12 length rule before the
		// two passwords are compared.
		toast(a, R.id.kaishiyanzheng, "密码的长度不在6~12位之间");
		set(a, R.id.firstpassword, "pass1234");
		// pass1234 has 8 characters, inside 6–12, so only the mismatch with the second field is
		// left to report.
		toast(a, R.id.kaishiyanzheng, "两次输入的密码不一致");
		set(a, R.id.secondpassword, "pass1234");
		a.findViewById(R.id.kaishiyanzheng).performClick();
		Intent profile = next(a, Update_remaydataActivity.class);
		// The member row already exists when the profile screen opens, before any profile data is
		// sent.
		assertEquals("0", TestSupport.row(s, "members", "username", phone).get("registerstate"));
		return profile;
	}

	@Test
	public void selfRegistrationCompletesTheProfileAndUploadsTheAvatar() throws Exception {
		StubServer s = TestSupport.server();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register link on the login screen must start YanZhengActivity, and that intent is
		// used to build it, so the screen starts with what the app would pass.
		login.findViewById(R.id.login_register).performClick();
		Activity a = Robolectric.buildActivity(YanZhengActivity.class, next(login, YanZhengActivity.class)).setup().get();
		a = Robolectric.buildActivity(Update_remaydataActivity.class, register(s, a, "13700000003")).setup().get();
		set(a, R.id.remydata_ID_Text, "赵小六");
		a.findViewById(R.id.remydata_female).performClick();
		a.findViewById(R.id.remydata_but_updata).performClick();
		Intent avatar = next(a, ShangChuanTouXiangActivity.class);
		// The server row keeps the name under Trueusername, with a capital T, unlike the lowercase
		// extra key the profile screen is given elsewhere.
		assertEquals("赵小六", TestSupport.row(s, "members", "username", "13700000003").get("Trueusername"));
		assertEquals("女", TestSupport.row(s, "members", "username", "13700000003").get("sex"));

		a = Robolectric.buildActivity(ShangChuanTouXiangActivity.class, avatar).setup().get();
		a.findViewById(R.id.photo_camera).performClick();
		// The camera request is taken off the queue so receiveResult can answer it with RESULT_OK
		// and a 40x30 bitmap under the data extra.
		Intent camera = shadowOf(a).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// After the upload a self-registered member is sent back to log in, and the image can then
		// be fetched under the phone number as its file name.
		next(a, LoginActivity.class);
		HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/alritor_imageservice/image/13700000003.jpg").openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void adminRegistersAMember() throws Exception {
		StubServer s = TestSupport.server();
		// Logging in as the seeded admin first puts the registration in the admin's hands through
		// RegisterActivity.
		login("13800000001", "admin123");
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a = Robolectric.buildActivity(Update_remaydataActivity.class, register(s, a, "13700000004")).setup().get();
		// The password reaches the server row exactly as typed.
		assertEquals("pass1234", TestSupport.row(s, "members", "username", "13700000004").get("password"));
		set(a, R.id.remydata_ID_Text, "钱七");
		a.findViewById(R.id.remydata_male).performClick();
		a.findViewById(R.id.remydata_but_updata).performClick();
		a = Robolectric.buildActivity(ShangChuanTouXiangActivity.class, next(a, ShangChuanTouXiangActivity.class)).setup().get();
		// The admin, still logged in, goes back to the 我 tab under this screen.
		a.findViewById(R.id.photo_back).performClick();
		assertTrue(a.isFinishing());
		// Back starts no other screen here, unlike the self-registration path, which ends on
		// LoginActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		StubServer s = TestSupport.server();
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_forget).performClick();
		a = Robolectric.buildActivity(Retrievepassword.class, next(a, Retrievepassword.class)).setup().get();
		set(a, R.id.et_phone, "13700009999");
		// An unknown number is refused, and no code is sent to it.
		toast(a, R.id.huoqu, "手机号不存在");
		set(a, R.id.et_phone, "13900000002");
		toast(a, R.id.huoqu, "验证码获取成功");
		set(a, R.id.et_zhanzhengma, code(s, "13900000002"));
		a.findViewById(R.id.but_next).performClick();
		Intent reset = next(a, Updatapassword.class);

		a = Robolectric.buildActivity(Updatapassword.class, reset).setup().get();
		// With both fields empty the first check is emptiness; length and then the match follow,
		// in that order.
		toast(a, R.id.done, "密码不能为空");
		set(a, R.id.et_firstpassword, "123");
		set(a, R.id.et_secendpassword, "123");
		// Only the second field changes next, so the length rule passes and the mismatch check
		// fires.
		toast(a, R.id.done, "请输入6~12位的密码");
		set(a, R.id.et_secendpassword, "newpass1");
		toast(a, R.id.done, "两次输入的密码不一致");
		set(a, R.id.et_firstpassword, "newpass1");
		a.findViewById(R.id.done).performClick();
		next(a, LoginActivity.class);
		// The login succeeds only if the new password reached the server.
		login("13900000002", "newpass1");
	}

	@Test
	public void unreachableSmsGatewayShowsTheFailure() throws Exception {
		TestSupport.server();
		// Nothing listens on port 1 of the loopback address, so every SMS request fails to connect
		// while all other requests still reach the StubServer.
		Constant.sms = "http://127.0.0.1:1/sms";
		// Both registration screens share the number field and button ids, so one loop checks
		// both.
		for (Class<? extends Activity> c : Arrays.asList(YanZhengActivity.class, RegisterActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			set(a, R.id.ZhuCeShouJihao, "13700000007");
			toast(a, R.id.huoquyanzhengma, "验证码获取失败");
		}
		Activity a = Robolectric.buildActivity(Retrievepassword.class).setup().get();
		set(a, R.id.et_phone, "13900000002");
		toast(a, R.id.huoqu, "验证码获取失败");
	}

	@Test
	public void profileScreenShowsTheMembersDataAndKeepsIt() throws Exception {
		StubServer s = TestSupport.server();
		// The extras are what a caller passes for an existing member, written as key/value pairs.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Update_remaydataActivity.class);
		String[] kv = {"username", "13900000002", "password", "user123", "trueusername", "李明", "companyname", "示例贸易有限公司",
				"companyaddress", "上海市浦东新区世纪大道8号", "sex", "男", "publicity", "1", "userexplain", "长期收票"};
		// Steps by two: kv[i] is a key and kv[i + 1] is its value.
		for (int i = 0; i < kv.length; i += 2) {
			in.putExtra(kv[i], kv[i + 1]);
		}
		Activity a = Robolectric.buildActivity(Update_remaydataActivity.class, in).setup().get();
		// Saving without editing anything must still send the prefilled data to the server.
		a.findViewById(R.id.remydata_but_updata).performClick();
		next(a, ShangChuanTouXiangActivity.class);
		// The server row spells these columns Companyname and Companyaddress, capitalised unlike
		// the extra keys.
		assertEquals("示例贸易有限公司", TestSupport.row(s, "members", "username", "13900000002").get("Companyname"));
		assertEquals("上海市浦东新区世纪大道8号", TestSupport.row(s, "members", "username", "13900000002").get("Companyaddress"));
	}
}
