/*
 * Launches the package's launcher activity in Robolectric on a 360 by 640 mdpi screen. It prints
 * the labels of three buttons and each template row's name and camera type, then lays out and
 * draws the window's decor view into a bitmap saved as a PNG. It runs under JUnit only to get
 * Robolectric's runner and asserts nothing.
 */
package com.belrorio.photoscheduler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app's launcher activity under Robolectric, which stands in for the device: the host's
 * part only. Prints what the screen shows and saves it to target/start-screenshot.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launcher activity is looked up from the manifest rather than named in code;
		// getLaunchIntentForPackage returns null when no activity has the launcher category, and
		// the next line would then throw.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrorio.photoscheduler");
		// asSubclass throws ClassCastException if the component is not an Activity, and gives
		// buildActivity a typed class.
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start, resume and visible, so views and the
		// list adapter exist before they are read.
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

		System.out.println("Started " + launcherClass.getSimpleName());
		for (int id : new int[]{R.id.bAdd, R.id.bAccount, R.id.bPremium}) {
			// Each id is cast to Button, so a view of another type under one of these ids would
			// throw.
			System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
		}

		ListView list = activity.findViewById(R.id.lTemplates);
		System.out.println("Templates in the list: " + list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are inflated fresh from the adapter with no recycled view, whether or not the
			// ListView has laid them out.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("- " + ((TextView) row.findViewById(R.id.tName)).getText() + ", " + ((TextView) row.findViewById(R.id.tCameraType)).getText());
		}

		View decor = activity.getWindow().getDecorView();
		// At mdpi one dp is one pixel, so these exact specs match the configured screen and the
		// bitmap covers all of it.
		decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screenshot.png");
	}
}
