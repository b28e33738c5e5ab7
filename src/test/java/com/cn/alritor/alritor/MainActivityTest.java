/*
 * Starts the main screen logged out and then logged in. It checks that the stub server's tickets
 * load, that the login link shows and opens LoginActivity, and that once a member is logged in the
 * link gives way to the member's name.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTheTicketsAndWhoIsLoggedIn() throws Exception {
		TestSupport.server();
		MainActivity a = start();
		// The count comes from the stub server's ticket data, so the test waits for it instead of
		// reading it at once.
		TestSupport.waitFor(() -> "3".equals(text(a, R.id.textview_numtiao2)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_logintextview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.username_xianshi).getVisibility());
		a.findViewById(R.id.main_logintextview).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A new MainActivity is built after TestSupport.login, so the logged-in state is already
		// in place while that activity is set up.
		TestSupport.login("13900000002", "user123");
		MainActivity b = start();
		assertEquals(View.GONE, b.findViewById(R.id.main_logintextview).getVisibility());
		assertEquals("13900000002", text(b, R.id.username_xianshi));
	}
}
