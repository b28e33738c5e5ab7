/*
 * Tests the filter path from SelectActivity through SelectResult to SelectDetaileDnessActivity
 * against the StubServer, and the detail screen's guards. The seller's member row gets coordinates
 * so the list and the detail can show a distance, images are uploaded under the ticket id plus an
 * index, and each screen is built from the intent the one before it started. search and distance
 * build a result list directly from extras and read its first row; open builds the detail screen
 * from a Supporters that carries only an id and a distance text.
 */
package com.cn.alritor.alritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.cn.alritor.TestSupport.login;
import static com.cn.alritor.TestSupport.row;
import static com.cn.alritor.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.server.StubServer;
import com.cn.alritor.utils.Supporters;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Filter search → SelectResult → SelectDetaileDnessActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilterSearchTest {

	@Test
	public void filterListsMatchesWithDistanceAndOpensTheTicket() throws Exception {
		StubServer server = TestSupport.server();
		// With these coordinates on the seller's member row the distance can be computed, and the
		// list then shows 1km.
		row(server, "members", "username", "13900000002").put("latitude", "39.918");
		row(server, "members", "username", "13900000002").put("longitude", "116.397");
		row(server, "supporters", "supportersid", "Supports0107101500781").put("piaonum", "1");
		TestSupport.upload(server, "Supports010710150078101", 0);
		login("13800000001", "admin123");

		SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
		select.findViewById(R.id.but_confirm).performClick();
		// With no box ticked, confirm is refused and no screen starts.
		assertEquals("对不起，至少需要一个筛选条件", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.selectcheckbox_shangpiao).performClick();
		select.findViewById(R.id.but_confirm).performClick();
		Intent found = shadowOf(select).getNextStartedActivity();
		// Ticking 商票 passes it to the results screen as check_statr.
		assertEquals("商票", found.getStringExtra("check_statr"));

		SelectResult result = Robolectric.buildActivity(SelectResult.class, found).setup().get();
		ListView list = (ListView) result.findViewById(R.id.selectresult_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Exactly one seeded ticket matches 商票.
		assertEquals(1, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("示例贸易有限公司", text(first, R.id.bank));
		assertEquals("1km", text(first, R.id.distance_text));

		// The same extras with 外资 match nothing, so the empty-result image must become visible.
		Intent none = new Intent(found).putExtra("check_statr", "外资");
		SelectResult empty = Robolectric.buildActivity(SelectResult.class, none).setup().get();
		TestSupport.waitFor(() -> empty.findViewById(R.id.img_nodata_shaixuan).getVisibility() == View.VISIBLE);

		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(result).getNextStartedActivity();
		SelectDetaileDnessActivity d = Robolectric.buildActivity(SelectDetaileDnessActivity.class, open).setup().get();
		// The wait needs both the admin's delete button and the loaded amount, since they come
		// from separate answers.
		TestSupport.waitFor(() -> d.findViewById(R.id.admin_delete).getVisibility() == View.VISIBLE
				&& "80 万".equals(text(d, R.id.textview_detailednessbankmoney)));
		assertEquals("1km", text(d, R.id.textview_istance));

		d.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> d.findViewById(R.id.shoucanged).getVisibility() == View.VISIBLE);
		// The collect row belongs to the logged-in user, 13800000001.
		assertEquals("13800000001", row(server, "collect", "supportersid", "Supports0107101500781").get("username"));
		d.findViewById(R.id.shoucanged).performClick();
		// The state query sent on opening may answer "not collected" late, showing 收藏 before the delete is done.
		TestSupport.waitFor(() -> d.findViewById(R.id.shoucang).getVisibility() == View.VISIBLE
				&& row(server, "collect", "supportersid", "Supports0107101500781") == null);

		d.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		Intent counter = shadowOf(d).getNextStartedActivity();
		assertEquals(CounterActivity.class.getName(), counter.getComponent().getClassName());
		// The calculator also receives the ticket's due date as daoqishijian.
		assertEquals("2024-09-30", counter.getStringExtra("daoqishijian"));

		d.findViewById(R.id.re_phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Here re_phone starts the dial, after the confirmation dialog.
		assertEquals("tel:13900000002", shadowOf(d).getNextStartedActivity().getDataString());

		// imgList is read by reflection; the wait ends only when it holds no null entry, that is
		// once every image has been fetched.
		TestSupport.waitFor(() -> !ReflectionHelpers.<List<?>>getField(d, "imgList").contains(null));
		((GridView) d.findViewById(R.id.upphone)).performItemClick(null, 0, 0);
		Dialog image = ShadowDialog.getLatestDialog();
		assertTrue(image.isShowing());
		// A width of 40 matches the uploaded 40x30 JPEG, so the dialog shows the fetched image at
		// its full size.
		assertEquals(40, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_dialog)).getDrawable()).getBitmap().getWidth());
		// btn closes the image dialog.
		image.findViewById(R.id.btn).performClick();
		assertFalse(image.isShowing());

		d.findViewById(R.id.admin_delete).performClick();
		// The delete and the collect cleanup run on two threads; either may close the screen first, and the
		// cleanup, done, starts MainActivity (else it could still delete collects in the next test).
		TestSupport.waitFor(() -> d.isFinishing() && row(server, "supporters", "supportersid", "Supports0107101500781") == null
				&& shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
	static SelectResult search(String banks) {
		Intent i = new Intent().putExtra("check_statr", banks);
		// Every other filter extra is given as an empty string rather than left out.
		for (String k : new String[] { "type", "min_money", "max_money", "start_data", "over_data", "endorsement", "juli" }) {
			i.putExtra(k, "");
		}
		return Robolectric.buildActivity(SelectResult.class, i).setup().get();
	}

	static String distance(SelectResult r) throws Exception {
		ListView list = (ListView) r.findViewById(R.id.selectresult_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Only the first row is read, so callers rely on the search matching at least one ticket.
		return text(list.getAdapter().getView(0, null, list), R.id.distance_text);
	}

	@Test
	public void aSellerWithoutCoordinatesHasAnUnknownDistance() throws Exception {
		StubServer server = TestSupport.server();
		login("13800000001", "admin123");
		// First only the seller's member row goes, then every member; both times the distance must
		// read 未知距离 rather than fail.
		server.table("members").remove(row(server, "members", "username", "13900000002"));
		assertEquals("未知距离", distance(search("商票")));
		server.table("members").clear();
		assertEquals("未知距离", distance(search("商票")));
	}

	static SelectDetaileDnessActivity open(String id) {
		Supporters t = new Supporters();
		t.setSupportersid(id);
		// Only the id and a ready distance text are given; the screen loads the rest from the
		// server.
		t.setJuli("1km");
		return Robolectric.buildActivity(SelectDetaileDnessActivity.class, new Intent().putExtra("data", t)).setup().get();
	}

	@Test
	public void theDetailKeepsToItsKeysItsLoadAndItsDelete() throws Exception {
		StubServer server = TestSupport.server();
		login("13800000001", "admin123");
		SelectDetaileDnessActivity gone = open("Supports0000000000000");
		TestSupport.waitFor(() -> "这张票也许已经删除了，请刷新后重新操作".equals(ShadowToast.getTextOfLatestToast()));
		// A tap on collect for a missing ticket must neither crash a worker thread nor add a
		// collect row.
		DetaileDnessActivityTest.clickSafely(gone, R.id.shoucang);
		assertTrue(server.table("collect").isEmpty());

		String id = "Supports0106140000456";
		// piaonum 3 gives three image slots, and only the second one, index 02, is uploaded.
		row(server, "supporters", "supportersid", id).put("piaonum", "3");
		TestSupport.upload(server, id + "02", 0);
		SelectDetaileDnessActivity d = open(id);
		TestSupport.waitFor(() -> "100 万x3张".equals(text(d, R.id.textview_detailednessbankmoney))
				&& d.findViewById(R.id.admin_delete).getVisibility() == View.VISIBLE);
		// Only the second of the three images is on the image service: the others show nothing.
		TestSupport.waitFor(() -> ReflectionHelpers.<List<?>>getField(d, "imgList").get(1) != null);
		GridView grid = (GridView) d.findViewById(R.id.upphone);
		// Slot 0 has no image; slot 1 opens the image dialog.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		Dialog image = ShadowDialog.getLatestDialog();
		image.findViewById(R.id.next).performClick();
		image.findViewById(R.id.top).performClick();
		// With no other image loaded, pressing next and then top leaves both arrows hidden.
		assertEquals(View.GONE, image.findViewById(R.id.next).getVisibility());
		assertEquals(View.GONE, image.findViewById(R.id.top).getVisibility());
		d.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		assertEquals("100", shadowOf(d).getNextStartedActivity().getStringExtra("jine"));
		d.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> row(server, "collect", "supportersid", id) != null);
		// As in the other detail test, the missing row makes the delete fail, so the screen stays
		// open and the collect row stays.
		server.table("supporters").remove(row(server, "supporters", "supportersid", id));
		TestSupport.toast(d, R.id.admin_delete, "操作失败");
		TestSupport.idle(500);
		assertFalse(d.isFinishing());
		assertNotNull(row(server, "collect", "supportersid", id));
		// Back still closes the screen after the failed delete, and a volume key does not.
		TestSupport.onlyBackCloses(d);
	}
}
