package com.cn.alritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn.alritor.server.StubServer;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowToast;

/** Test helpers that drive the screens: typing, clicking, what a screen starts; the code an SMS carried. */
public class Screens {

	public static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for a toast starting with that text. */
	public static void toast(Activity a, int button, final String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(toast));
	}

	/** Waits for the next started screen, which must be that one. */
	public static Intent next(final Activity a, Class<?> screen) throws Exception {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The code in the last SMS the gateway stand-in sent, which went to that number. */
	public static String code(StubServer s, String mobile) {
		List<Map<String, String>> sms = s.table("sms");
		Map<String, String> last = sms.get(sms.size() - 1);
		assertEquals(mobile, last.get("mobile"));
		Matcher m = Pattern.compile("\\d{6}").matcher(last.get("content"));
		assertTrue(m.find());
		return m.group();
	}
}
