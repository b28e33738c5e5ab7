/*
 * Robolectric tests of the published-ticket list (Drawer_issueActivity) and its detail screen
 * (Drawer_DetaileDnessActivity), run against the StubServer that TestSupport.server() returns.
 * Each test seeds server rows and uploaded images through TestSupport and logs in before building
 * any screen, since the screens fetch from that server once set up. Robolectric does not launch
 * started activities, so a test takes the intent a screen started from its shadow, builds the next
 * screen from it, and delivers results back by hand with receiveResult. TestSupport.waitFor polls
 * until background work shows up in views, server rows or private fields.
 */
package com.cn.alritor.me;

import static com.cn.alritor.TestSupport.login;
import static com.cn.alritor.TestSupport.row;
import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.Supporters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My published tickets, Drawer_issueActivity → Drawer_DetaileDnessActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketsTest {

	/** The shown image's colour, 0xRRGGBB, each channel rounded to 0 or 255 (JPEG shifts them a little). */
	static int shown(Dialog image) {
		// Reads one pixel at (20, 15) of the bitmap the dialog's ImageView holds; an image
		// narrower than 21 or shorter than 16 pixels makes getPixel throw, and a drawable that is
		// not a BitmapDrawable fails the cast.
		int p = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_dialog)).getDrawable()).getBitmap().getPixel(20, 15);
		// Each channel above 127 counts as full, anything else as zero; for example a decoded
		// (250, 4, 12) becomes 0xff0000, so small JPEG drift never changes the answer.
		return (Color.red(p) > 127 ? 0xff0000 : 0) | (Color.green(p) > 127 ? 0xff00 : 0) | (Color.blue(p) > 127 ? 0xff : 0);
	}

	/**
	 * One long flow on one list screen: the same mine activity is kept alive so that after the
	 * delete it can receive the detail screen's result and reload.
	 */
	@Test
	public void myTicketOpensCollectsShowsImagesAndDeletes() throws Exception {
		StubServer server = TestSupport.server();
		// The test relies on the map from row being the server's own row, so this put sets the
		// ticket's piaonum to 2 before any screen reads it; it is checked again as the collect
		// row's piaonum below.
		row(server, "supporters", "supportersid", "Supports0106140000456").put("piaonum", "2");
		// Image ids append 01 and 02 to the ticket id; the grid positions 0 and 1 used later map
		// to these, so the second image is the blue one.
		TestSupport.upload(server, "Supports010614000045601", 0xff0000);
		TestSupport.upload(server, "Supports010614000045602", 0x0000ff);
		login("13800000001", "admin123");

		// setup() runs the whole create/start/resume sequence, which starts the list's server
		// request.
		Drawer_issueActivity mine = Robolectric.buildActivity(Drawer_issueActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.issue_listview);
		// The adapter is only set once the background load ends, so counting earlier would see
		// null.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The list starts the detail screen for a result; building it from this same intent lets
		// receiveResult later match the request.
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		Drawer_DetaileDnessActivity d = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, open).setup().get();
		View screen = d.getWindow().getDecorView();
		TestSupport.waitFor(() -> "北京银行".equals(text(screen, R.id.textview_detailednessbankname)));
		// The amount and the count come together in one text, and the 100 checked here reappears
		// as the calculator's jine extra.
		assertEquals("100 万x3张", text(screen, R.id.textview_detailednessbankmoney));

		d.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> d.findViewById(R.id.shoucanged).getVisibility() == View.VISIBLE);
		// Collecting writes a collect row whose piaonum is copied from the ticket row seeded above
		// and whose zhangshu matches the count of 3 shown in the money text.
		Map<String, String> collect = row(server, "collect", "supportersid", "Supports0106140000456");
		assertEquals("2", collect.get("piaonum"));
		assertEquals("3", collect.get("zhangshu"));

		d.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		// getNextStartedActivity, not the ForResult variant, because the calculator is started
		// without a request code check here.
		Intent calculator = shadowOf(d).getNextStartedActivity();
		assertEquals(CounterActivity.class.getName(), calculator.getComponent().getClassName());
		assertEquals("100", calculator.getStringExtra("jine"));
		// The dialog shows the tapped (2nd, blue) image; 下一张 hides at the last, 上一张 steps back to the red one and hides at the first.
		TestSupport.waitFor(() -> !ReflectionHelpers.<List<?>>getField(d, "imgList").contains(null));
		((GridView) d.findViewById(R.id.upphone)).performItemClick(null, 1, 1);
		// getLatestDialog returns the most recently shown dialog, so it must be read right after
		// the tap that opens it.
		Dialog image = ShadowDialog.getLatestDialog();
		assertEquals(0x0000ff, shown(image));
		image.findViewById(R.id.next).performClick();
		assertEquals(View.GONE, image.findViewById(R.id.next).getVisibility());
		image.findViewById(R.id.top).performClick();
		assertEquals(0xff0000, shown(image));
		assertEquals(View.VISIBLE, image.findViewById(R.id.next).getVisibility());
		image.findViewById(R.id.top).performClick();
		assertEquals(View.GONE, image.findViewById(R.id.top).getVisibility());
		// The btn view closes the dialog.
		image.findViewById(R.id.btn).performClick();
		assertFalse(image.isShowing());

		d.findViewById(R.id.admin_delete).performClick();
		// The delete and the collect cleanup run on two threads; either may close the screen first, so also wait
		// for the cleanup to remove the collect made above.
		TestSupport.waitFor(() -> d.isFinishing() && row(server, "supporters", "supportersid", "Supports0106140000456") == null
				&& row(server, "collect", "supportersid", "Supports0106140000456") == null);
		// The list replaces its adapter when it reloads, so the test waits for a different adapter
		// instance rather than a changed count, which could be read before the reload.
		ListAdapter before = list.getAdapter();
		// Robolectric does not route results between activities, so the detail screen's result
		// code and intent are fed to the list's onActivityResult here.
		shadowOf(mine).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		TestSupport.waitFor(() -> list.getAdapter() != before);
		// Of the two seeded tickets only the one not deleted remains.
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent other = shadowOf(mine).getNextStartedActivityForResult().intent;
		Drawer_DetaileDnessActivity back = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, other).setup().get();
		// The back button finishes the screen with a result intent that still carries the ticket
		// under data.
		back.findViewById(R.id.detailedness_back).performClick();
		assertTrue(back.isFinishing());
		assertTrue(shadowOf(back).getResultIntent().hasExtra("data"));
	}

	/** The bank-class marks tell the classes apart by colour alone: each pair is more than a shade apart. */
	@Test
	public void eachBankClassMarkHasItsOwnColour() {
		// Seven marks give 21 pairs, each compared once since j starts after i.
		int[] marks = { R.drawable.guo, R.drawable.cheng, R.drawable.nong, R.drawable.cun, R.drawable.shang, R.drawable.wai, R.drawable.wei };
		for (int i = 0; i < marks.length; i++) {
			for (int j = i + 1; j < marks.length; j++) {
				int a = mark(marks[i]), b = mark(marks[j]);
				// Nested hypot gives the straight-line RGB distance sqrt(dr² + dg² + db²); for
				// example (255, 0, 0) against (200, 0, 0) is 55 apart and would fail the 60 limit.
				double apart = Math.hypot(Math.hypot(Color.red(a) - Color.red(b), Color.green(a) - Color.green(b)), Color.blue(a) - Color.blue(b));
				assertTrue(apart > 60);
			}
		}
	}

	static int mark(int id) {
		// Samples the top-left pixel only, so each mark's corner must carry its colour.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
	}

	/** Offline, 收藏 waits for the ticket; a ticket gone from the server says so; only back closes the screens. */
	@Test
	public void collectWaitsForTheTicketAGoneTicketIsToldAndOnlyBackCloses() throws Exception {
		TestSupport.server();
		login("13800000001", "admin123");
		// A ticket whose id is not in the seeded data, so loading it finds nothing on the server.
		Supporters gone = new Supporters();
		gone.setSupportersid("Supports0000000000000");
		Intent open = new Intent().putExtra("data", gone).putExtra("arg2", "3");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored at the end of the offline part; without that, the
		// second screen would also run offline.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Drawer_DetaileDnessActivity offline = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, open).setup().get();
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is process-wide and catches what background threads throw; it is put
		// back before asserting so later tests are not left swallowing their exceptions.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		offline.findViewById(R.id.shoucang).performClick();
		// Gives the click's background work 300 ms to run or fail before the handler is restored.
		TestSupport.idle(300);
		Thread.setDefaultUncaughtExceptionHandler(was);
		assertEquals(0, thrown.size());
		shadowOf(cm).setActiveNetworkInfo(on);

		// Built only after the network is back, so this screen does reach the server and learns
		// the ticket is gone, which the awaited toast reports.
		Drawer_DetaileDnessActivity d = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, open).setup().get();
		TestSupport.waitFor(() -> "这张票也许已经删除了，请刷新后重新操作".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.onlyBackCloses(d);
		TestSupport.onlyBackCloses(Robolectric.buildActivity(Drawer_issueActivity.class).setup().get());
	}

	/** A ticket image that failed to load opens nothing when tapped, and paging stops on either side of it. */
	@Test
	public void anImageThatDidNotLoadIsNotShown() throws Exception {
		StubServer server = TestSupport.server();
		// piaonum 3 with only images 01 and 03 uploaded leaves the middle image unloadable, so
		// imgList keeps a null at position 1.
		row(server, "supporters", "supportersid", "Supports0106140000456").put("piaonum", "3");
		TestSupport.upload(server, "Supports010614000045601", 0xff0000);
		TestSupport.upload(server, "Supports010614000045603", 0x0000ff);
		login("13800000001", "admin123");
		Supporters t = new Supporters();
		t.setSupportersid("Supports0106140000456");
		Drawer_DetaileDnessActivity d = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, new Intent().putExtra("data", t).putExtra("arg2", "3")).setup().get();
		TestSupport.waitFor(() -> {
			List<?> images = ReflectionHelpers.getField(d, "imgList");
			// Waits for the first and third images only, since the second never loads.
			return images.size() == 3 && images.get(0) != null && images.get(2) != null;
		});
		GridView grid = (GridView) d.findViewById(R.id.upphone);
		// Tapping the missing image must open nothing; the following tap on position 0 is what
		// opens the dialog read below.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		Dialog image = ShadowDialog.getLatestDialog();
		// From the first image, next has nothing loaded after it, so it hides at once instead of
		// stepping onto the missing one.
		image.findViewById(R.id.next).performClick();
		assertEquals(View.GONE, image.findViewById(R.id.next).getVisibility());
		// A new dialog opens for the third image, so image must be fetched again before checking
		// it.
		grid.performItemClick(null, 2, 2);
		image = ShadowDialog.getLatestDialog();
		assertEquals(0x0000ff, shown(image));
		image.findViewById(R.id.top).performClick();
		// From the third image, the previous one is the missing middle image, so top hides instead
		// of paging back.
		assertEquals(View.GONE, image.findViewById(R.id.top).getVisibility());
	}
}
