/*
 * Exercises the ticket publishing screen: required-field checks, cleaning pasted remarks, choosing
 * options from dialogs, and attaching photos from the camera or the album. It also checks that
 * each row held back with "next page" is posted together with the current one. Photos are faked by
 * writing small JPEGs where the camera or album would put them, then delivering the activity
 * result. shoot and pick are shared by the tests, and the last test checks that the screen closes
 * once the uploads are done.
 */
package com.cn.alritor.alritor;

import static com.cn.alritor.TestSupport.set;
import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.invoice.myEditText;
import com.cn.alritor.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueInFormentActivityTest {

	static void pick(int item) {
		// Chooses an item in the newest dialog, then runs whatever that click posted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void publishesRowsWithPhotosAndTheyAppearInTheList() throws Exception {
		StubServer s = TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		IssueInFormentActivity a = Robolectric.buildActivity(IssueInFormentActivity.class).setup().get();
		// The header shows the logged-in user's name and phone.
		assertEquals("王管理 13800000001", text(a, R.id.issue_textviewname));

		a.findViewById(R.id.issue_buttonissue).performClick();
		// Issuing with no amount stops at this alert.
		assertEquals("金额为必选项，不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		myEditText remark = (myEditText) a.findViewById(R.id.issue_edittextremake);
		// This first paste runs before anything is put on the clipboard.
		remark.onTextContextMenuItem(android.R.id.paste);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("", "可 拆\n分"));
		// Pasting strips the space and the line break, leaving 可拆分, and the removal is reported by
		// toast.
		remark.onTextContextMenuItem(android.R.id.paste);
		assertEquals("可拆分", remark.getText().toString());
		assertEquals("部分内容无法解析，已自动删除", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.issue_textviewplaseselect).performClick();
		// Item 0 of this picker and item 1 of the next one give 国股 and 电 in the posted row.
		pick(0);
		a.findViewById(R.id.issue_textviewcategory).performClick();
		pick(1);
		set(a, R.id.issue_textviewbankname, "工商银行");
		set(a, R.id.issue_textviewbankmoney, "300");
		set(a, R.id.issue_textviewexpiredate, "2024-12-01");
		set(a, R.id.issue_edittextknapsack, "2");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) a.findViewById(R.id.selectphone);
		// The grid starts with a single tile. Tapping it and choosing item 0 starts the camera for
		// a result, with an output file in the intent.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pick(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// A 64 by 48 JPEG is written where the camera would have saved before the OK result is
		// delivered. The grid then holds the photo plus the add tile.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(2, grid.getAdapter().getCount());

		// Next page keeps the filled row for publishing and clears the form and its photos,
		// leaving the single tile.
		a.findViewById(R.id.issue_buttonnextpage).performClick();
		assertEquals("", text(a, R.id.issue_textviewbankmoney));
		assertEquals(1, grid.getAdapter().getCount());

		set(a, R.id.issue_textviewbankmoney, "50");
		// After confirmation, issue sends both the kept row and the current one.
		a.findViewById(R.id.issue_buttonissue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The three seeded tickets plus these two make five, so the first published row is at
		// index 3.
		assertEquals(5, s.table("supporters").size());
		Map<String, String> first = s.table("supporters").get(3), second = s.table("supporters").get(4);
		assertEquals("国股 工商银行 电 300 2024-12-01 2 可拆分 1 116.397", first.get("bankpoce") + " " + first.get("bank") + " "
				+ first.get("type") + " " + first.get("money") + " " + first.get("duedate") + " " + first.get("endorsement")
				+ " " + first.get("remark") + " " + first.get("piaonum") + " " + first.get("jingdu"));
		// The second row was left mostly blank, so bankpoce and type read their defaults,
		// endorsement reads 1, and with no photo piaonum is 0.
		assertEquals("未填写 纸 50 1 0", second.get("bankpoce") + " " + second.get("type") + " " + second.get("money")
				+ " " + second.get("endorsement") + " " + second.get("piaonum"));
		// The first row's photo is stored under its id followed by 01.jpg. The URL is polled until
		// the upload has landed.
		URL image = new URL(s.url() + "/alritor_imageservice/image/" + first.get("supportersid") + "01.jpg");
		TestSupport.waitFor(() -> ((HttpURLConnection) image.openConnection()).getResponseCode() == 200);

		MainActivity main = MainActivityTest.start();
		// The ticket list now loads all five rows.
		TestSupport.waitFor(() -> "5".equals(text(main, R.id.textview_numtiao2)));

		// Resetting the toasts means the next wait can only match a new success toast.
		ShadowToast.reset();
		set(a, R.id.issue_textviewbankmoney, "70");
		a.findViewById(R.id.issue_buttonissue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen still accepts another issue after publishing.
		assertEquals(6, s.table("supporters").size());
	}
	/** Opens the camera from the photo grid and writes the picture it takes; the camera's intent. */
	static Intent shoot(IssueInFormentActivity a) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) a.findViewById(R.id.selectphone);
		// The add tile is always last, so the tap goes to count - 1 whatever photos are already
		// shown.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pick(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The result is left undelivered so the caller can deliver it to whichever instance should
		// receive it.
		return camera;
	}

	@Test
	public void photosComeBackAfterRecreationOrFromAnyAlbum() throws Exception {
		TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		ActivityController<IssueInFormentActivity> c = Robolectric.buildActivity(IssueInFormentActivity.class).setup();
		shoot(c.get());
		IssueInFormentActivity a = c.recreate().get();
		// The camera result is delivered to the recreated instance by calling onActivityResult
		// directly, with request code 2 and an empty intent. Two grid entries afterwards show the
		// photo path survived recreation.
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 2),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		GridView grid = (GridView) a.findViewById(R.id.selectphone);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 0);
		// The add tile is now at position 1. Choosing item 1 starts the album, and the picked file
		// comes back as a file URI in the result's data.
		pick(1);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		File picked = new File(a.getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void theScreenClosesOnceThePublishedPhotosAreUploaded() throws Exception {
		TestSupport.server();
		TestSupport.login("13800000001", "admin123");
		IssueInFormentActivity a = Robolectric.buildActivity(IssueInFormentActivity.class).setup().get();
		shadowOf(a).receiveResult(shoot(a), Activity.RESULT_OK, new Intent());
		set(a, R.id.issue_textviewbankmoney, "300");
		set(a, R.id.issue_edittextknapsack, "1");
		a.findViewById(R.id.issue_buttonnextpage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After next page is confirmed, the private count field is polled through reflection until
		// it reads 2. The screen must still be open then, since another row follows.
		TestSupport.waitFor(() -> ReflectionHelpers.<Integer>getField(a, "count") == 2);
		assertFalse(a.isFinishing());

		shadowOf(a).receiveResult(shoot(a), Activity.RESULT_OK, new Intent());
		set(a, R.id.issue_textviewbankmoney, "50");
		a.findViewById(R.id.issue_buttonissue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Issuing the last row finishes the activity once the uploads are done, and a 上传成功 toast
		// is shown.
		TestSupport.waitFor(() -> a.isFinishing());
		assertTrue(ShadowToast.showedToast("上传成功"));
	}
}
