/*
 * Follows a collected ticket from the tab screen, through the collection list, to its detail
 * screen. From there it checks the detail's calculator, phone and picture links, the back-key
 * handling and the image pager's save. The first test seeds a collect row by copying a stub ticket
 * and adding the member's user name. Each later screen is built from the intent its predecessor
 * started. The pager test uploads a picture to the stub server, then clears the server to make a
 * second save fail.
 */
package com.cn.alritor.me;

import static com.cn.alritor.TestSupport.login;
import static com.cn.alritor.TestSupport.row;
import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.Collect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My collections, DrawerIssueActivity's tabs, Drawer_collectActivity → collectActivity. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	@Test
	public void collectionsTabListsTheCollectedTicketAndUncollects() throws Exception {
		StubServer server = TestSupport.server();
		Map<String, String> ticket = row(server, "supporters", "supportersid", "Supports0105093000123");
		ticket.put("piaonum", "1");
		// piaonum is set before the copy, so the collected row carries it, while the collect table
		// gets a map of its own.
		Map<String, String> collect = new HashMap<String, String>(ticket);
		collect.put("username", "13900000002");
		server.table("collect").add(collect);
		login("13900000002", "user123");

		// Robolectric's TabActivity shadow records the tabs without starting them: the tab's intent starts the list.
		Constant.host_myshouchang = 1;
		// Setting host_myshouchang to 1 before the build makes 收藏 the current tab.
		DrawerIssueActivity tabs = Robolectric.buildActivity(DrawerIssueActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("收藏", host.getCurrentTabTag());
		TabHost.TabSpec issued = shadowOf(host).getSpecByTag("出票");
		assertEquals("出票", text(shadowOf(issued).getIndicatorAsView(), R.id.textView_piaoyuan_tabhost));
		assertEquals(Drawer_issueActivity.class.getName(), shadowOf(issued).getContentAsIntent().getComponent().getClassName());

		// The current tab's intent is read from the shadow and used to build the collection list
		// by hand.
		Intent collected = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Drawer_collectActivity mine = Robolectric.buildActivity(Drawer_collectActivity.class, collected).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.collect_listview);
		// The list loads from the server, so its adapter is awaited before counting the single
		// collected ticket.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		collectActivity c = Robolectric.buildActivity(collectActivity.class, open).setup().get();
		View screen = c.getWindow().getDecorView();
		// The bank name comes from the ticket's details, and shoucanged shows the ticket is
		// collected. Both arrive asynchronously, so both are awaited.
		TestSupport.waitFor(() -> "工商银行北京分行".equals(text(screen, R.id.textview_detailednessbankname))
				&& c.findViewById(R.id.shoucanged).getVisibility() == View.VISIBLE);

		// Uncollecting swaps the button to shoucang and deletes the member's collect row.
		c.findViewById(R.id.shoucanged).performClick();
		TestSupport.waitFor(() -> c.findViewById(R.id.shoucang).getVisibility() == View.VISIBLE);
		assertNull(row(server, "collect", "username", "13900000002"));

		c.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		assertEquals(CounterActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.findViewById(R.id.re_phone).performClick();
		// The call goes through a confirm dialog. Idling lets the positive button's work run
		// before the dial intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("tel:13800000001", shadowOf(c).getNextStartedActivity().getDataString());

		GridView grid = (GridView) c.findViewById(R.id.upphone);
		// The ticket has one picture, so the grid has one cell, and clicking it sends that one URL
		// to the pager.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent pager = shadowOf(c).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getStringArrayListExtra("image_urls").size());
	}

	/** A volume key leaves the screen open and HostID as it was; back closes it. */
	@Test
	public void severalSheetsGiveTheCalculatorTheAmountAndOnlyBackCloses() throws Exception {
		TestSupport.server();
		login("13900000002", "user123");
		Collect ticket = new Collect();
		ticket.setSupportersid("Supports0106140000456");
		collectActivity c = Robolectric.buildActivity(collectActivity.class, new Intent().putExtra("data", ticket)).setup().get();
		// The Collect carries only supportersid, so the details are fetched from the server. The
		// amount shows per sheet together with the sheet count.
		TestSupport.waitFor(() -> "100万x3张".equals(text(c, R.id.textview_detailednessbankmoney)));
		c.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		// Only the per-sheet amount 100 goes to the calculator, not 100 × 3.
		assertEquals("100", shadowOf(c).getNextStartedActivity().getStringExtra("jine"));
		TestSupport.onlyBackCloses(c);
		TestSupport.onlyBackCloses(Robolectric.buildActivity(DrawerIssueActivity.class).setup().get());
		TestSupport.onlyBackCloses(Robolectric.buildActivity(Drawer_collectActivity.class).setup().get());
	}

	@Test
	public void pagerSavesTheImageAndSaysWhenItsDownloadFails() throws Exception {
		StubServer s = TestSupport.server();
		// The picture is uploaded under the name the URL below asks for.
		TestSupport.upload(s, "Supports010509300012301", 0xff0000);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(s.url() + "/alritor_imageservice/image/Supports010509300012301.jpg");
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, new Intent().putStringArrayListExtra("image_urls", urls)).setup().get();
		ImageView image = (ImageView) pager.findViewById(R.id.image);
		// Both conditions are awaited, so the picture has loaded before the save is pressed.
		TestSupport.waitFor(() -> image.getDrawable() != null && image.isLongClickable());
		// The saved name is the URL's last segment plus ".jpg", hence the double extension.
		File saved = new File(Environment.getExternalStorageDirectory(), "jinchi_img/Supports010509300012301.jpg.jpg");
		TestSupport.toast(pager, R.id.save_img, "图片已保存至");
		// delete returns true only if the file existed, which proves the save wrote it, and it
		// also clears the file for the next attempt.
		assertTrue(saved.delete());
		s.reset(); // the image is gone from the server
		// Once the server has lost the image, the save reports a download error and writes no
		// file.
		TestSupport.toast(pager, R.id.save_img, "下载错误");
		assertFalse(saved.exists());
	}
}
