/*
 * Boots the app under Robolectric as a launcher would, then renders and dumps its first screen.
 * start() prepares the server before the activity exists, so anything the activity sends during
 * setup reaches the StubServer. It resolves the launch activity through the package manager and
 * idles so that posted results land. It then paints the decor view into a bitmap and walks the
 * view tree through print.
 */
package com.cn.alritor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the stand-in server (stubs/server) with its seed data, points the app's
 * settings at it, launches the manifest's launcher activity in its host (Robolectric), saves
 * target/start.png and prints the texts on the screen. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent only names the class, so the class is loaded by name and narrowed to
		// Activity; asSubclass throws ClassCastException if the launcher entry is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume and makes it visible, so
		// the decor view is laid out with a real size before it is drawn.
		Activity a = Robolectric.buildActivity(main, launch).setup().get();
		// Two seconds of looper idling lets answers posted by worker threads update the screen
		// before the picture is taken.
		TestSupport.idle(2000);
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw IllegalArgumentException.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The relative path resolves against the working directory, so the target directory must
		// already exist when the file is opened.
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Started " + main.getName() + ", screen saved to target/start.png");
		print(root);
	}

	/**
	 * Depth-first walk in child order that prints each visible TextView with nonempty text,
	 * indented two spaces. An invisible or gone view is skipped together with its whole subtree,
	 * even if some of its children are marked visible.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
