package com.cn.alritor.me;

import static com.cn.alritor.TestSupport.login;
import static com.cn.alritor.TestSupport.row;
import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.counter.CounterActivity;
import com.cn.alritor.server.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, job 2: my published tickets, Drawer_issueActivity → Drawer_DetaileDnessActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

	@Test
	public void myTicketOpensCollectsShowsImagesAndDeletes() throws Exception {
		StubServer server = TestSupport.server();
		row(server, "supporters", "supportersid", "Supports0106140000456").put("piaonum", "2");
		login("13800000001", "admin123");

		Drawer_issueActivity mine = Robolectric.buildActivity(Drawer_issueActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.issue_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		Drawer_DetaileDnessActivity d = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, open).setup().get();
		View screen = d.getWindow().getDecorView();
		TestSupport.waitFor(() -> "北京银行".equals(text(screen, R.id.textview_detailednessbankname)));
		assertEquals("100 万x3张", text(screen, R.id.textview_detailednessbankmoney));

		d.findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> d.findViewById(R.id.shoucanged).getVisibility() == View.VISIBLE);
		Map<String, String> collect = row(server, "collect", "supportersid", "Supports0106140000456");
		assertEquals("2", collect.get("piaonum"));
		assertEquals("3", collect.get("zhangshu"));

		d.findViewById(R.id.jisuanqi_piaoyuanxiangxi).performClick();
		assertEquals(CounterActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		((GridView) d.findViewById(R.id.upphone)).performItemClick(null, 1, 1);
		Intent pager = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals(2, pager.getStringArrayListExtra("image_urls").size());

		d.findViewById(R.id.admin_delete).performClick();
		// The delete and the collect cleanup run on two threads; either may close the screen first, so also wait
		// for the cleanup to remove the collect made above.
		TestSupport.waitFor(() -> d.isFinishing() && row(server, "supporters", "supportersid", "Supports0106140000456") == null
				&& row(server, "collect", "supportersid", "Supports0106140000456") == null);
		ListAdapter before = list.getAdapter();
		shadowOf(mine).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent other = shadowOf(mine).getNextStartedActivityForResult().intent;
		Drawer_DetaileDnessActivity back = Robolectric.buildActivity(Drawer_DetaileDnessActivity.class, other).setup().get();
		back.findViewById(R.id.detailedness_back).performClick();
		assertTrue(back.isFinishing());
		assertTrue(shadowOf(back).getResultIntent().hasExtra("data"));
	}
}
