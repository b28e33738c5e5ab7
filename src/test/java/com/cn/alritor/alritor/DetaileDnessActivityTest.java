/*
 * Tests the ticket detail screen, opened with only a Supporters object that carries the id and
 * zero coordinates, against the seeded StubServer. The screen must load the ticket, toggle its
 * collect state, mark it sold, dial the seller and open the calculator and the image pager, and
 * only admins may delete it. The helpers open the screen, click while watching for crashed worker
 * threads, and press the positive button of the newest dialog. Waits poll views and server tables
 * because the screen's requests run on worker threads and answer in no fixed order.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.me.ImagePagerActivity;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.Supporters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetaileDnessActivityTest {
	/**
	 * A seeded ticket id; its first image is stored on the image service as ID + "01".
	 */
	static final String ID = "Supports0107101500781";

	static DetaileDnessActivity open() {
		return open(ID);
	}

	static DetaileDnessActivity open(String id) {
		Supporters t = new Supporters();
		t.setSupportersid(id);
		// Only the id and coordinates are given, so everything else on the screen must come from
		// the server.
		t.setJingdu("0.0");
		t.setWeidu("0.0");
		return Robolectric.buildActivity(DetaileDnessActivity.class, new Intent().putExtra("data", t)).setup().get();
	}

	/** Clicks and fails if a worker thread dies of an uncaught exception meanwhile. */
	static void clickSafely(Activity a, int id) throws Exception {
		// A one-slot array lets the lambda record the throwable, since a lambda can only capture
		// effectively final locals.
		Throwable[] died = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Replacing the default handler catches exceptions on any thread without its own handler
		// during the click and the 500 ms idle; finally restores the old handler so later tests
		// are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
		try {
			a.findViewById(id).performClick();
			TestSupport.idle(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(died[0]);
	}

	/** A volume key leaves the screen open; back closes it. */
	static void confirm() {
		// Presses the positive button of the most recently shown alert dialog, then idles the
		// looper once so work posted by its click handler runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void detailCollectsMarksSoldCallsAndShowsImages() throws Exception {
		StubServer s = TestSupport.server();
		// Index 2 is taken as ID's row in the seed. The map is live, so setting piaonum to 1 gives
		// the screen exactly one image slot, as the grid count below asserts.
		Map<String, String> ticket = s.table("supporters").get(2);
		ticket.put("piaonum", "1");
		// Colour 0 uploads a black image.
		TestSupport.upload(s, ID + "01", 0);
		TestSupport.login("13900000002", "user123");
		DetaileDnessActivity a = open();
		// The amount text appearing means the detail request has answered.
		TestSupport.waitFor(() -> "80 万".equals(text(a, R.id.textview_detailednessbankmoney)));
		assertEquals("示例贸易有限公司", text(a, R.id.textview_detailednessbankname));
		assertEquals("电票", text(a, R.id.textview_detailednesscategory));
		assertEquals("未采集", text(a, R.id.textview_istance));
		// 13900000002 is the non-admin seed member, so the delete button stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.admin_delete).getVisibility());

		a.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.shoucanged).getVisibility() == View.VISIBLE);
		// collect is empty after the reset, so the new row is at index 0.
		assertEquals(ID, s.table("collect").get(0).get("supportersid"));
		a.findViewById(R.id.shoucanged).performClick();
		// The state query sent on opening may answer "not collected" late, showing 收藏 before the delete is done.
		TestSupport.waitFor(() -> a.findViewById(R.id.shoucang).getVisibility() == View.VISIBLE && s.table("collect").isEmpty());

		// The sold mark goes through a confirmation dialog before the server row changes.
		a.findViewById(R.id.yichu).performClick();
		confirm();
		TestSupport.waitFor(() -> "1".equals(ticket.get("checkedout")));

		a.findViewById(R.id.textview_detailednessphone).performClick();
		confirm();
		// The call intent carries the seller's phone as a tel: URI.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		a.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		assertEquals(CounterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		GridView grid = (GridView) a.findViewById(R.id.upphone);
		assertEquals(1, grid.getAdapter().getCount());
		// Clicking the grid's only item must open the pager.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent images = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, images).setup().get();
		View image = pager.findViewById(R.id.image);
		// The wait also needs the image to be long-clickable, so that the long press below is
		// handled.
		TestSupport.waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null && image.isLongClickable());
		image.performLongClick();
		// The saved name ends in .jpg.jpg: another .jpg is appended to an image name that already
		// ends in .jpg.
		assertEquals("图片已保存至  jinchi_img/" + ID + "01.jpg.jpg", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jinchi_img/" + ID + "01.jpg.jpg").length() > 0);
	}

	@Test
	public void anAdminDeletesATicket() throws Exception {
		StubServer s = TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		DetaileDnessActivity a = open();
		TestSupport.waitFor(() -> "80 万".equals(text(a, R.id.textview_detailednessbankmoney)));
		a.findViewById(R.id.admin_delete).performClick();
		// Once the ticket is deleted, the collect cleanup starts MainActivity, once, and closes the screen.
		List<Intent> started = new ArrayList<Intent>();
		Callable<Boolean> done = () -> {
			for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
				started.add(i);
			}
			return started.size() >= 1 && a.isFinishing() && TestSupport.row(s, "supporters", "supportersid", ID) == null;
		};
		TestSupport.waitFor(done);
		// Idling another 300 ms and draining once more catches a late second start, so the count
		// of exactly one means something.
		TestSupport.idle(300);
		done.call();
		assertEquals(1, started.size());
		assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
	}

	@Test
	public void aFailedDeleteKeepsTheScreenAndTheCollects() throws Exception {
		StubServer s = TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		DetaileDnessActivity a = open();
		TestSupport.waitFor(() -> "80 万".equals(text(a, R.id.textview_detailednessbankmoney)));
		a.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> TestSupport.row(s, "collect", "supportersid", ID) != null);
		// With the ticket row removed the server must refuse the delete, and the collect row must
		// survive that failure.
		s.table("supporters").remove(TestSupport.row(s, "supporters", "supportersid", ID));
		TestSupport.toast(a, R.id.admin_delete, "操作失败");
		TestSupport.idle(500);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(TestSupport.row(s, "collect", "supportersid", ID));
	}

	@Test
	public void tapsBeforeTheTicketLoadsDoNothing() throws Exception {
		StubServer s = TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		// An id missing from the seed makes the load fail with the deleted-ticket toast and leaves
		// the screen without ticket data.
		DetaileDnessActivity a = open("Supports0000000000000");
		TestSupport.waitFor(() -> "这张票也许已经删除了，请刷新后重新操作".equals(ShadowToast.getTextOfLatestToast()));
		clickSafely(a, R.id.shoucang);
		clickSafely(a, R.id.admin_delete);
		// Neither tap may add a collect row or close the screen while no ticket is loaded.
		assertTrue(s.table("collect").isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void theCalculatorGetsTheAmountAndOnlyBackCloses() throws Exception {
		TestSupport.server();
		TestSupport.login("13900000002", "user123");
		DetaileDnessActivity a = open("Supports0106140000456");
		// This seeded ticket shows 100 万 and x3张, and the calculator receives only the number 100
		// as jine.
		TestSupport.waitFor(() -> "100 万x3张".equals(text(a, R.id.textview_detailednessbankmoney)));
		a.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		assertEquals("100", shadowOf(a).getNextStartedActivity().getStringExtra("jine"));
		TestSupport.onlyBackCloses(a);
	}
}
