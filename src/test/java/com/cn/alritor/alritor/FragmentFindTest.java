/*
 * Drives the ticket list fragment of MainActivity under Robolectric against the stub server, which
 * starts with three seeded tickets. The tests cover paging, pull-to-refresh, opening a ticket, the
 * empty view, the push toggle, and the location upload that comes before the version check. The
 * helpers work together: ticket seeds rows, row reads a freshly built list entry, pull fakes a
 * drag, and settled and dialogSaying are the conditions that TestSupport.waitFor polls while
 * background work completes.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.alritor.MainActivityTest.start;
import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.Supporters;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentFindTest {

	/** A copy of the first seeded ticket with its own id, issue time, bank and longitude. */
	static Map<String, String> ticket(StubServer s, String id, String issuetime, String bank) {
		// The LinkedHashMap copy keeps the seeded row's column order and leaves the server's own
		// row untouched. Only the four overridden columns differ, so the copies sort by issue time
		// and all show the same shifted-longitude distance.
		Map<String, String> r = new LinkedHashMap<String, String>(s.table("supporters").get(0));
		r.put("supportersid", id);
		r.put("issuetime", issuetime);
		r.put("bank", bank);
		r.put("jingdu", "116.497");
		return r;
	}

	static String row(ListView list, int position, int id) {
		// Passing null as the convert view makes the adapter inflate a fresh entry, so the read
		// never depends on which views the list has recycled.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void pull(View v, float from, float to) {
		// This is one gesture at x 50: down at from, a move to to 50 ms later, and up there at 100
		// ms. For example, pull(list, 10, 400) is a 390-pixel downward drag starting near the top.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** True once none of FragmentFind's worker threads runs and the main looper has nothing due. */
	static boolean settled() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A class name of the form FragmentFind$… is a nested or anonymous Thread subclass
			// declared in FragmentFind, so any such live thread means a load is still running.
			if (t.getClass().getName().startsWith(FragmentFind.class.getName() + "$")) {
				return false;
			}
		}
		// Both checks are needed, because a worker may have ended after posting its result to the
		// main looper, and that result has not run yet.
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	static boolean dialogSaying(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null message into the text "null", so dialogs without a
			// message are compared rather than throwing.
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ticketListPagesRefreshesAndOpensATicket() throws Exception {
		StubServer s = TestSupport.server();
		// Twelve copies, T10 to T21, are added. With the three seeded tickets the server holds 15,
		// the total that textview_numtiao1 must show.
		for (int i = 10; i < 22; i++) {
			s.table("supporters").add(ticket(s, "T" + i, "2024-02-" + i + " 10:00:00", "银行" + i));
		}
		TestSupport.login("13800000001", "admin123");
		MainActivity a = start();
		ListView list = (ListView) a.findViewById(R.id.listview_information);
		// The first page loads twice (on start, and again once the count arrives): paging before the second
		// load is in would have it reset the list.
		TestSupport.waitFor(() -> settled() && "10".equals(text(a, R.id.textview_numtiao2)));
		assertEquals("15", text(a, R.id.textview_numtiao1));
		// There are twelve entries: ten tickets at positions 1 to 10, one entry at 0, and the
		// footer last. This is why tickets are read from position 1, where the newest, 银行21, comes
		// first.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("银行21", row(list, 1, R.id.bank));
		assertEquals("8km", row(list, 1, R.id.distance_text));

		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		// The second page adds the remaining five (10 + 5 = 15). The three seeded tickets sort
		// last at positions 13 to 15; one has no collected location and one is at zero distance.
		TestSupport.waitFor(() -> "15".equals(text(a, R.id.textview_numtiao2)));
		assertEquals("0.0m", row(list, 14, R.id.distance_text));
		assertEquals("未采集", row(list, 13, R.id.distance_text));
		footer.performClick();
		// A further footer click finds nothing left and reports this with a toast instead of
		// adding rows.
		TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));

		s.table("supporters").add(ticket(s, "T30", "2024-03-01 10:00:00", "新票银行"));
		pull(list, 10, 400);
		// Advancing the main looper clock by 10 ms lets the refresh triggered by the drag run,
		// even if it was posted with a delay.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		// The refresh counts 16 tickets but reloads only the first page, so the loaded count drops
		// back to 10 and the new ticket leads the list.
		TestSupport.waitFor(() -> "16".equals(text(a, R.id.textview_numtiao1)) && "10".equals(text(a, R.id.textview_numtiao2)));
		assertEquals("新票银行", row(list, 1, R.id.bank));

		// Position 1 is the first ticket. The started intent carries it as a serializable
		// Supporters under "data".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetaileDnessActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("T30", ((Supporters) detail.getSerializableExtra("data")).getSupportersid());

		s.table("supporters").clear();
		// With the table emptied, a freshly started activity must show the no-data image.
		MainActivity empty = start();
		TestSupport.waitFor(() -> empty.findViewById(R.id.img_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pushToggleChangesTheMembersStateOnTheServer() throws Exception {
		StubServer s = TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		MainActivity a = start();
		// The label reflects the admin's stored state, which is on in the seed. Waiting for it
		// ensures the state has loaded before the click.
		TestSupport.waitFor(() -> "通知设置(开)".equals(text(a, R.id.tuisongshezhi_suppor)));
		a.findViewById(R.id.tuisongshezhi_suppor).performClick();
		// The click only asks for confirmation. The positive button sends the change, after which
		// the toast, the label and members row 0 all flip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "通知已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("通知设置(关)", text(a, R.id.tuisongshezhi_suppor));
		assertEquals("0", s.table("members").get(0).get("push_statr_supporters"));

		a.findViewById(R.id.tuisongshezhi_suppor).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "通知已开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("通知设置(开)", text(a, R.id.tuisongshezhi_suppor));
		assertEquals("1", s.table("members").get(0).get("push_statr_supporters"));
	}

	@Test
	public void locationIsUploadedThenTheVersionIsChecked() throws Exception {
		StubServer s = TestSupport.server();
		// The stub server reports this as its latest version, and the update dialog awaited below
		// follows from it.
		s.latestVersion = "2.0";
		TestSupport.login("13900000002", "user123");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Seeding the network provider's last known fix gives startup a location to upload.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		MainActivity a = start();
		// Waiting on the dialog also waits for the upload, since the version check comes after it.
		TestSupport.waitFor(() -> dialogSaying("发现新版本，是否更新？"));
		Map<String, String> member = s.table("members").get(1);
		// Row 1 is the logged-in member. The area text is built from the whole-degree parts, 121
		// and 31. The longitude is checked by prefix because its stored digits may run past
		// 121.47.
		assertEquals("经121纬31市", member.get("area"));
		assertTrue(member.get("longitude").startsWith("121.47"));
		assertEquals("31.23", LocalUserInfo.getInstance(a).getUserInfo("latitude"));
	}
}
