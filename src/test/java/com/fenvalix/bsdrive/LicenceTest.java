/*
 * Drives the licence paths of the app's start-up through its real activities under Robolectric.
 * Every request the app sends to LicenceServer lands in `REQUESTS` as a path with its query, which
 * the tests compare as plain strings. Network replies arrive on background threads, so `waitFor`
 * polls while draining the main looper until the posted result runs. Preferences set first choose
 * the branch the splash takes, and those read back afterwards show what was stored.
 */
package com.fenvalix.bsdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.bsbox.BSBoxMain;
import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.server.HTTPServerCommuPolicy;
import com.fenvalix.bsdrive.common.util.server.HTTPServerCommuUtil;
import com.fenvalix.bsdrive.stubs.LicenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	/**
	 * Robolectric builds a fresh application for each test, so preferences written through this
	 * context start empty in every test. That is why unset defaults such as -1 can be asserted.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Runs before every test. Clearing after starting makes index 0 of `REQUESTS` this test's
		// first request.
		LicenceServer.start();
		LicenceServer.REQUESTS.clear();
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds. Each pass idles the main looper so
	 * callbacks posted from the app's network thread run. The closing assert fails the test if the
	 * condition never turned true.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees only later
	 * starts. Null means nothing was started.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void freeLaunchAsksTheRunCountAndTheRefusalTurnsLaneWarningOff() throws Exception {
		// With the agreement flag false and a free user stored, the splash goes straight to the
		// run-count query.
		BSUtil.setBoolPreferences(app, BSConfig.PREF_SHOW_USER_NOTIFICATION, false);
		BSUtil.setIntPreferences(app, BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_FREE);
		// The device id is expected verbatim in the request query.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		BSSplash splash = Robolectric.buildActivity(BSSplash.class).setup().get();
		// Covers the splash's five-second delay. The server answer is still handled off the main
		// thread, hence the wait that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(splash::isFinishing);
		assertEquals("/blacksensor/v1/rate_limit?device_id=356938035643809", LicenceServer.REQUESTS.get(0));
		// The defaults -1 and true differ from the expected 0 and false, so these pass only if the
		// app stored the values.
		assertEquals(0, BSUtil.getIntPreferences(app, BSConfig.PREF_APP_RUN_COUNT, -1));
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, true));
		assertEquals(BSActionAdPage.class.getName(), next(splash));
	}

	@Test
	public void adPageShowsTheRemainingCountAndMovesOnAfterTenSeconds() {
		BSUtil.setIntPreferences(app, BSConfig.PREF_APP_RUN_COUNT, 3);
		BSActionAdPage page = Robolectric.buildActivity(BSActionAdPage.class).setup().get();
		// The count is shown with a space on each side.
		assertEquals(" 3 ", ((TextView) page.findViewById(R.id.txt_adpage_title_count)).getText().toString());
		// Nothing is started after 9 seconds; one more second, 10 in all, opens BSLite and
		// finishes the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(next(page));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(BSLiteActivity.class.getName(), next(page));
		assertTrue(page.isFinishing());
	}

	@Test
	public void adPageCloseAndBackOpenBsLiteAtOnce() {
		BSActionAdPage close = Robolectric.buildActivity(BSActionAdPage.class).setup().get();
		close.findViewById(R.id.btn_adpage_close).performClick();
		assertEquals(BSLiteActivity.class.getName(), next(close));
		BSActionAdPage back = Robolectric.buildActivity(BSActionAdPage.class).setup().get();
		back.onBackPressed();
		assertEquals(BSLiteActivity.class.getName(), next(back));
		// After both pages have already moved on, ten more seconds start nothing further, so close
		// and back cancel the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(next(close));
		assertNull(next(back));
	}

	@Test
	public void eachAdOpensItsAddressAndStopsTheTimer() {
		// Ids and addresses are paired by index.
		int[] ads = {R.id.lin_ad_bspro, R.id.lin_ad_holder, R.id.lin_ad_blacksensor};
		String[] urls = {BSConfig.AD_BS_PRO_TSTORE, BSConfig.AD_ARCON_MARKET, BSConfig.AD_BS100_MARKET};
		for (int i = 0; i < ads.length; i++) {
			BSActionAdPage page = Robolectric.buildActivity(BSActionAdPage.class).setup().get();
			page.findViewById(ads[i]).performClick();
			Intent view = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
			// A full ten seconds with no start and no finish shows an ad click stops the timer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertNull(next(page));
			assertFalse(page.isFinishing());
		}
	}

	@Test
	public void refusedHolderSerialChangesNothingAndTheScreenStays() throws Exception {
		BSSerialCertify certify = Robolectric.buildActivity(BSSerialCertify.class).setup().get();
		((EditText) certify.findViewById(R.id.edit_insert_holder_serial)).setText("HOLDER42");
		certify.findViewById(R.id.btn_certi_confirm).performClick();
		// The first wait only sees the request go out. The sleep and idle then let the reply be
		// handled before the checks.
		waitFor(() -> !LicenceServer.REQUESTS.isEmpty());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/blacksensor/v1/auth?serial=HOLDER42", LicenceServer.REQUESTS.get(0));
		// Both reads return their defaults, so a refused serial stores neither a user type nor the
		// serial.
		assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
		assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_HOLDER_SERIAL, null));
		assertNull(next(certify));
		assertFalse(certify.isFinishing());
	}

	@Test
	public void namedItemsReachTheServerInTheQuery() {
		// Calls the request helper with no activity. The named item and its value must come out as
		// the query `serial=HOLDER42`.
		String reply = new HTTPServerCommuUtil().requestJSONString(HTTPServerCommuPolicy.REQUEST_AUTH,
				HTTPServerCommuPolicy.SERIAL, "HOLDER42");
		assertEquals("/blacksensor/v1/auth?serial=HOLDER42", LicenceServer.REQUESTS.get(0));
		// The reply is the assert message, so a failure shows what came back.
		assertTrue(reply, reply.contains("serial refused: HOLDER42"));
	}

	@Test
	public void storedHolderOrBs200TypeOpensItsScreenWithLaneWarning() {
		int[] types = {BSConfig.USER_TYPE_HOLDER, BSConfig.USER_TYPE_BS200};
		String[] screens = {BSLiteActivity.class.getName(), BSBoxMain.class.getName()};
		for (int i = 0; i < types.length; i++) {
			BSUtil.setBoolPreferences(app, BSConfig.PREF_SHOW_USER_NOTIFICATION, false);
			BSUtil.setIntPreferences(app, BSConfig.PREF_USER_TYPE, types[i]);
			// Set false first, so the later true proves the splash turns lane warning on for these
			// types.
			BSUtil.setBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, false);
			ActivityController<BSSplash> splash = Robolectric.buildActivity(BSSplash.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(screens[i], next(splash.get()));
			assertTrue(BSUtil.getBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, false));
			// `REQUESTS` is not cleared between passes, so this check covers both types: neither
			// asks the server.
			assertTrue(LicenceServer.REQUESTS.isEmpty());
		}
	}
}
