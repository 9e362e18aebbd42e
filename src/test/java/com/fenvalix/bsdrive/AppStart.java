/*
 * Starts a licence server and sets a device id, then resolves the manifest's launcher activity and
 * builds it through Robolectric. From then on a loop shows the current screen, then advances the
 * main looper in one-second steps and pops the activity starts that screen recorded. The first
 * start that names a component is built and becomes the next screen. The loop ends when a screen
 * starts nothing within the idle limit. Each shown screen is printed as a depth-first walk of its
 * visible texts and drawn from its decor view into a PNG.
 */
package com.fenvalix.bsdrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvalix.bsdrive.stubs.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric from the launcher activity that the manifest names and
 * follows the screens that the app opens by itself, printing each screen's activity and texts and
 * saving a PNG of each under target/start/. The licence-server stand-in runs beside it, and the
 * host gives the phone a device id. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * A limit counted in main-looper time, not wall time, so 30 steps of idleFor(1 s) pass quickly
	 * yet still run every delayed task due within 30 s.
	 */
	private static final int IDLE_SECONDS = 30;

	@Test
	public void start() throws Exception {
		LicenceServer.start();
		// Set before the launcher is built, so a read of the device id during its creation already
		// sees this value.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws when the manifest declares no launcher activity; if several match, only
		// the first is followed.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		File dir = new File("target/start");
		// The mkdirs result is not checked; an existing folder is kept and same-named PNGs from an
		// earlier run are overwritten.
		dir.mkdirs();

		Activity screen = open(main);
		int shown = 0;
		while (screen != null) {
			// The counter is pre-incremented, so numbering starts at 01; the third screen, if it
			// were LoginActivity, would be saved as 03_LoginActivity.png.
			show(screen, new File(dir, String.format("%02d_%s.png", ++shown, screen.getClass().getSimpleName())));
			Activity next = null;
			// Each step pops at most one recorded start, and the loop stops at the first one that
			// can be built, so the remaining starts of that screen are never followed.
			for (int second = 0; second < IDLE_SECONDS && next == null; second++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Intent started = shadowOf(screen).getNextStartedActivity();
				// An implicit intent, such as one that only names a settings action, has no
				// component to build, so it is consumed and the wait goes on.
				if (started != null && started.getComponent() != null) {
					next = open(started);
				}
			}
			// The previous activity is not paused or destroyed; it stays in whatever state setup
			// left it.
			screen = next;
		}
		System.out.println("== no screen opened for " + IDLE_SECONDS + " s: the app waits for the user");
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() drives the activity through create, start, post-create, resume and visible, so
		// its first frame is ready to show.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void show(Activity screen, File png) throws Exception {
		// Runs the work posted during setup so the texts and the picture reflect the screen after
		// it settled.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getName());
		printTexts(root);
		// An unlaid-out view reports 0 by 0, which would make createBitmap throw, so 480 by 800 is
		// used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png.getPath());
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped along with their whole subtree, even children
		// marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed;
		// empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
