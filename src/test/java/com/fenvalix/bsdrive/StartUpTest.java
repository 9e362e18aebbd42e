/*
 * Checks the first screens of a launch: the splash's GPS question and five-second hand-off, the
 * agreement screen, serial certification and the notice dialogs. Each test builds one activity
 * with Robolectric, clicks its views or feeds it a result, then reads what it started, whether it
 * is finishing, and the preferences it wrote. GPS is switched through the shadow LocationManager
 * before the splash is created, because the splash decides on creation whether to ask. The helper
 * `idle` advances the main looper's clock so delayed posts run without real waiting.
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
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiCheckDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Robolectric gives each test a new application, so preferences start unset and defaults show
	 * what was never written.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Sets the GPS provider in Robolectric's shadow, which is what the splash queries.
	 */
	private void setGps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void splashWithGpsOnOpensTheAgreementAfterFiveSeconds() {
		setGps(true);
		BSSplash splash = Robolectric.buildActivity(BSSplash.class).setup().get();
		// The check runs right after creation, so the GPS flag is stored at creation.
		assertTrue(BSUtil.getBoolPreferences(app, BSConfig.PREF_USE_GPS, false));
		// At four seconds nothing has been started yet; peek leaves the queue as it is, so the
		// fifth second's start is still read below.
		idle(4);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idle(1);
		assertEquals(BSUserNotiActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithGpsOffAsksAndCancelCarriesOnWithoutGps() {
		setGps(false);
		BSSplash splash = Robolectric.buildActivity(BSSplash.class).setup().get();
		// With GPS off, the splash starts a NotiDialog for a result, with a cancel button
		// requested.
		ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(NotiDialog.class.getName(), ask.intent.getComponent().getClassName());
		assertTrue(ask.intent.getBooleanExtra("use_cancel", false));
		// Answering cancel stores GPS off. The true default makes the assert prove the write, and
		// the five-second hand-off still follows.
		shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_USE_GPS, true));
		idle(5);
		assertEquals(BSUserNotiActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithGpsOffAndOkOpensLocationSettingsAndCloses() {
		setGps(false);
		BSSplash splash = Robolectric.buildActivity(BSSplash.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
		// OK sends the user to the system location settings and ends the splash instead of
		// waiting.
		shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void agreementNeedsTheTickBeforeCertification() {
		BSUserNotiActivity noti = Robolectric.buildActivity(BSUserNotiActivity.class).setup().get();
		CheckBox agree = noti.findViewById(R.id.check_agree);
		assertFalse(agree.isChecked());
		// Unticked, confirm only shows the full-screen notice with the tick request and the screen
		// stays open.
		noti.findViewById(R.id.btn_confirm).performClick();
		Intent notice = shadowOf(noti).getNextStartedActivity();
		assertEquals(NotiDialogFullScreen.class.getName(), notice.getComponent().getClassName());
		assertEquals(app.getString(R.string.agree_check_notice), notice.getStringExtra("dialog_data_string"));
		assertFalse(noti.isFinishing());

		agree.setChecked(true);
		noti.findViewById(R.id.btn_confirm).performClick();
		assertEquals(BSSerialCertify.class.getName(), shadowOf(noti).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noti.isFinishing());
	}

	@Test
	public void agreementCancelCloses() {
		BSUserNotiActivity noti = Robolectric.buildActivity(BSUserNotiActivity.class).setup().get();
		noti.findViewById(R.id.btn_cancel).performClick();
		assertTrue(noti.isFinishing());
		// Cancel does not write false to the flag, unlike the use-free path, so the default true
		// still reads back.
		assertTrue(BSUtil.getBoolPreferences(app, BSConfig.PREF_SHOW_USER_NOTIFICATION, true));
	}

	@Test
	public void certificationRefusesABs200SerialThatIsNotSevenCharacters() {
		BSSerialCertify certify = Robolectric.buildActivity(BSSerialCertify.class).setup().get();
		((EditText) certify.findViewById(R.id.edit_insert_bs200_serial)).setText("123456");
		certify.findViewById(R.id.btn_certi_confirm).performClick();
		Intent notice = shadowOf(certify).getNextStartedActivity();
		assertEquals(NotiDialogFullScreen.class.getName(), notice.getComponent().getClassName());
		assertEquals(app.getString(R.string.wrong_number), notice.getStringExtra("dialog_data_string"));
		assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
	}

	@Test
	public void useFreeStoresTheFreeUserAndOpensBsLite() {
		BSSerialCertify certify = Robolectric.buildActivity(BSSerialCertify.class).setup().get();
		certify.findViewById(R.id.btn_use_free).performClick();
		// Use-free stores both the flag and the free type before opening BSLite.
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_SHOW_USER_NOTIFICATION, true));
		assertEquals(BSConfig.USER_TYPE_FREE, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
		assertEquals(BSLiteActivity.class.getName(), shadowOf(certify).getNextStartedActivity().getComponent().getClassName());
		assertTrue(certify.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void notiDialogsShowWhatTheyAreGivenAndAnswerOkOrCancel() {
		String wraps = app.getString(R.string.gps_disable_noti);
		// All three dialog classes read the same extra keys and share the same view ids.
		for (Class<? extends Activity> type : new Class[] {NotiDialog.class, NotiDialogFullScreen.class, NotiCheckDialog.class}) {
			Intent intent = new Intent(app, type).putExtra("dialog_title", "Title").putExtra("dialog_data_string", wraps)
					.putExtra("use_cancel", true);
			ActivityController<? extends Activity> ok = Robolectric.buildActivity(type, intent).setup();
			assertEquals("Title", ((TextView) ok.get().findViewById(R.id.txt_dialog_title)).getText().toString());
			TextView text = ok.get().findViewById(R.id.txt_dialog_text);
			assertEquals(wraps, text.getText().toString());
			// The laid-out text plus padding must fit the view's height, so no wrapped line is cut
			// off.
			assertTrue(text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom() <= text.getHeight());
			ok.get().findViewById(R.id.btn_popup_confirm).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(ok.get()).getResultCode());
			assertTrue(ok.get().isFinishing());

			// A second instance is built because the first has already finished with OK.
			Activity cancel = Robolectric.buildActivity(type, intent).setup().get();
			cancel.findViewById(R.id.btn_popup_cancel).performClick();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		}
	}
}
