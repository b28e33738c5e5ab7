/*
 * Covers the settings screen's about and agreement pages, showing and editing the member's data,
 * and replacing the avatar from the gallery. Screens are chained with next, which yields the
 * intent the previous screen started, and each is then built by hand from it. avatar reads the
 * top-left pixel of the shown avatar, so the tests can tell the uploaded red picture from the
 * black one Robolectric returns for a gallery pick. Native graphics mode makes those pixels real.
 */
package com.cn.alritor.me;

import static com.cn.alritor.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.cn.alritor.R;
import com.cn.alritor.TestSupport;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, my data, the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeScreensTest {

	@Test
	public void settingsOpenAboutAndTheUserAgreement() throws Exception {
		Activity a = Robolectric.buildActivity(XiTongSheZhiActivity.class).setup().get();
		a.findViewById(R.id.guanyu_layout).performClick();
		// Both links open GuanYuActivity and differ only in the intent, so each page is built from
		// its own intent.
		Activity about = Robolectric.buildActivity(GuanYuActivity.class, next(a, GuanYuActivity.class)).setup().get();
		assertEquals(a.getString(R.string.aboutour), text(about, R.id.textview));
		a.findViewById(R.id.xieyi_layout).performClick();
		Activity rule = Robolectric.buildActivity(GuanYuActivity.class, next(a, GuanYuActivity.class)).setup().get();
		assertEquals("用户协议", text(rule, R.id.gunayu_top));
		assertEquals(a.getString(R.string.userrule), text(rule, R.id.textview));
	}

	@Test
	public void myDataIsShownAndEdited() throws Exception {
		StubServer s = TestSupport.server();
		login("13900000002", "user123");
		Activity a = Robolectric.buildActivity(MydataActivity.class).setup().get();
		assertEquals("李明", text(a, R.id.username_Text));
		assertEquals("示例贸易有限公司", text(a, R.id.companyname_Text));
		a.findViewById(R.id.but_updata).performClick();

		a = Robolectric.buildActivity(Update_maydataActivity.class, next(a, Update_maydataActivity.class)).setup().get();
		set(a, R.id.ID_Text, "");
		a.findViewById(R.id.but_updata).performClick();
		// An empty name is refused with an error dialog rather than a toast.
		assertEquals("出错了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		set(a, R.id.ID_Text, "李明明明明");
		// "李明明明明" is five characters, one over the limit of four.
		toast(a, R.id.but_updata, "真实姓名的长度不能大于4");
		set(a, R.id.ID_Text, "李小明");
		set(a, R.id.companyname_Text, "新公司");
		toast(a, R.id.but_updata, "资料更改成功");
		// A successful save returns to MydataActivity. The new name is written both to the server
		// and to LocalUserInfo's nick.
		next(a, MydataActivity.class);
		assertEquals("李小明", TestSupport.row(s, "members", "username", "13900000002").get("Trueusername"));
		assertEquals("新公司", TestSupport.row(s, "members", "username", "13900000002").get("Companyname"));
		assertEquals("李小明", LocalUserInfo.getInstance(a).getUserInfo("nick"));
	}

	/** The avatar's colour in my data, each channel rounded to 0 or 255 (JPEG shifts them a little); 0 while none shows. */
	static int avatar(Activity mydata) {
		Drawable d = ((ImageView) mydata.findViewById(R.id.username_photo)).getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		int p = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
		// Worked: a pixel of (250, 4, 9) rounds to (255, 0, 0), which equals Color.RED. The 0
		// returned while no bitmap shows cannot be mistaken for Color.BLACK, whose alpha is 255.
		return Color.rgb(Color.red(p) > 127 ? 255 : 0, Color.green(p) > 127 ? 255 : 0, Color.blue(p) > 127 ? 255 : 0);
	}

	@Test
	public void avatarFromTheGalleryIsUploaded() throws Exception {
		StubServer s = TestSupport.server();
		login("13900000002", "user123");
		// Uploading a red avatar first makes the later change to black visible.
		upload(s, "13900000002", 0xff0000);
		Activity mine = Robolectric.buildActivity(MydataActivity.class).setup().get();
		waitFor(() -> avatar(mine) == Color.RED);
		Activity a = Robolectric.buildActivity(Updata_userphoto.class).setup().get();
		a.findViewById(R.id.photo_gallery).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		// A 60 by 40 JPEG is registered as the content behind the URI the gallery pick returns.
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		// receiveResult delivers the pick as if the gallery had answered RESULT_OK.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Activity shown = Robolectric.buildActivity(MydataActivity.class, next(a, MydataActivity.class)).setup().get();
		// Robolectric's MediaStore gives a black picture for the gallery's pick.
		waitFor(() -> avatar(shown) == Color.BLACK);
		HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/alritor_imageservice/image/13900000002.jpg").openConnection();
		// A 200 shows the new avatar reached the server under the member's name.
		assertEquals(200, c.getResponseCode());
	}
}
