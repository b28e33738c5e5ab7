/*
 * Shared test state and helpers built around one StubServer held in a static field for the whole
 * JVM. server() must run first in each test, because it resets the seed tables and rewrites the
 * Constant settings the app reads; the other helpers then drive screens and read the server's
 * tables. Every wait goes through waitFor or idle, which pump the main looper so that results
 * posted by the app's worker threads run on the test thread.
 */
package com.cn.alritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.alritor.alritor.LoginActivity;
import com.cn.alritor.server.StubServer;
import com.easemob.chat.EMChatManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the stand-in server and the app's settings, waiting for worker threads, typing, clicking, started screens, the code an SMS carried. */
public class TestSupport {
	/**
	 * Created lazily by the first server() call and reused by later tests, so whatever a test
	 * leaves behind must be undone by the reset at the start of the next one.
	 */
	private static StubServer server;

	/** The stand-in server, started once, reset to its seed; the IM stand-in is cleared and the settings point at the server. */
	public static StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		// The reset runs on every call, even right after start, so each test sees the same seed
		// tables whatever earlier tests changed.
		server.reset();
		EMChatManager.reset();
		// All address settings, geocode and clock included, point at the one server, so a single
		// server answers every request of the app; only sms gets the /sms path added.
		Constant.server = server.url();
		Constant.geocode = server.url();
		Constant.clock = server.url();
		Constant.sms = server.url() + "/sms";
		// The SMS account settings are copied from the server's own fields, so the app sends
		// exactly the values the server holds.
		Constant.dxwwangxc = server.smsName;
		Constant.yanzhengpwd = server.smsPwd;
		return server;
	}

	/** Runs the main looper (where worker threads post their answers) until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep make the 10 s limit. The looper is idled before each
		// check, so an answer posted since the last round is seen in the same round, and the sleep
		// gives worker threads time to progress.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, so that started work can finish. */
	public static void idle(long millis) throws Exception {
		// Unlike waitFor it has no condition and never fails; it idles the looper every 20 ms
		// until the wall-clock deadline passes, and with millis of 0 or less it returns without
		// idling at all.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
		}
	}

	/** Logs a member in through LoginActivity, as a person would, and takes the MainActivity it starts off the queue; the seed has 13800000001/admin123 (admin) and 13900000002/user123. */
	public static void login(String username, String password) throws Exception {
		// setup() runs the screen's whole start-up before the fields are filled, just as a person
		// would see the screen first.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.login_phone, username);
		set(a, R.id.login_password, password);
		a.findViewById(R.id.login_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login counts as done only once LoginActivity finishes itself; a login that
				// never finishes the screen makes waitFor time out.
				return a.isFinishing();
			}
		});
		// Taking the MainActivity intent off the queue of started activities keeps a later lookup
		// of started screens from finding it first.
		shadowOf(a).getNextStartedActivity();
	}

	/** Stores a small JPEG of one colour (0xRRGGBB) on the stand-in's image service under the name. */
	public static void upload(StubServer s, String name, int rgb) throws Exception {
		// The image is 40x30 pixels filled with one colour; Color(int) ignores the top byte, so
		// 0xRRGGBB is read as opaque.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 40, 30);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		// The request is a form body, and name is sent unencoded, so it must hold no & or =. The
		// JPEG is Base64-encoded and then URL-encoded, because form decoding would otherwise turn
		// Base64's + into a space.
		HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/alritor_imageservice/Photoyasuo").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("username=" + name + "&photo=" + URLEncoder.encode(Base64.getEncoder().encodeToString(jpeg.toByteArray()), "UTF-8")).getBytes("UTF-8"));
		}
		// getResponseCode sends the request and waits for the reply; any status but 200 fails the
		// test.
		assertEquals(200, c.getResponseCode());
	}

	/** The server's row of that table whose key holds the value, or null; read under the server's lock, as its threads change the tables. */
	public static Map<String, String> row(StubServer server, String table, String key, String value) {
		// The first match in table order is returned as the live map, so put calls on it, as the
		// tests make, change the server's data directly; value must not be null.
		synchronized (server) {
			for (Map<String, String> r : server.table(table)) {
				if (value.equals(r.get(key))) {
					return r;
				}
			}
		}
		return null;
	}

	public static String text(View v, int id) {
		// Throws ClassCastException if the view with that id is not a TextView, and
		// NullPointerException if no view has that id.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for a toast starting with that text. */
	public static void toast(Activity a, int button, final String toast) throws Exception {
		// Clearing old toasts first keeps a toast from an earlier step from satisfying this wait;
		// prefix matching lets the message carry more text after the expected start.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(toast));
	}

	/** Waits for the next started screen, which must be that one. */
	public static Intent next(final Activity a, Class<?> screen) throws Exception {
		// peek leaves the intent queued, so the get that follows takes it exactly once.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The code in the last SMS the gateway stand-in sent, which went to that number. */
	public static String code(StubServer s, String mobile) {
		List<Map<String, String>> sms = s.table("sms");
		// Only the newest row is read, so the code must come from the most recent request; an
		// empty table makes get(-1) throw.
		Map<String, String> last = sms.get(sms.size() - 1);
		assertEquals(mobile, last.get("mobile"));
		// The first run of six digits in the content is taken as the code; e.g. content "code
		// 123456, valid" gives "123456".
		Matcher m = Pattern.compile("\\d{6}").matcher(last.get("content"));
		assertTrue(m.find());
		return m.group();
	}

	/** A volume key leaves the screen and Constant.HostID alone; Back closes it. */
	public static void onlyBackCloses(Activity a) {
		// HostID is zeroed first, so that any change the volume key makes to it shows up in the
		// assertion below.
		Constant.HostID = 0;
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		assertEquals(0, Constant.HostID);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
