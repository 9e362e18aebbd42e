/*
 * Drives the settings screen under Robolectric through its tabs, checkboxes, list dialogs, icon
 * chooser, volume and version dialogs, reset-all notice and serial entry, and checks what each
 * action stores. Each test seeds preferences through BSUtil and opens the screen with open(). It
 * then clicks a view and takes the activity the screen started from its shadow. dialog() builds
 * that dialog from the same intent, the test clicks inside it, and feed() hands the dialog's
 * result back. choose() bundles this round trip for single-choice lists. The screen and its
 * dialogs share one preference store, so assertions read the stored value back and do not rely
 * only on the views.
 */
package com.fenvalix.bsdrive.common.bslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.ListCheckboxDialog;
import com.fenvalix.bsdrive.common.util.dialog.ListSelectDialog;
import com.fenvalix.bsdrive.common.util.dialog.ListSelectDialog2;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.SoundSetDialog;
import com.fenvalix.bsdrive.stubs.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BSLiteConfigurationTest {
	/**
	 * Row ids of the list dialogs, by position from 0. BOXES below holds the matching checkbox
	 * ids, and choose() and the recreate test index both arrays with one row number, so their
	 * orders must match.
	 */
	private static final int[] ROWS = {R.id.rel_popup_1, R.id.rel_popup_2, R.id.rel_popup_3, R.id.rel_popup_4, R.id.rel_popup_5};
	private static final int[] BOXES = {R.id.check_popup_1, R.id.check_popup_2, R.id.check_popup_3, R.id.check_popup_4, R.id.check_popup_5};
	/**
	 * The application context; preferences written through it are the ones the screen and its
	 * dialogs read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume, so the views exist and their listeners are set before
	 * a test clicks them.
	 */
	private static BSLiteConfiguration open() {
		return Robolectric.buildActivity(BSLiteConfiguration.class).setup().get();
	}

	/**
	 * Fails unless the started intent names the expected dialog class, then runs that dialog with
	 * the very intent the screen sent, so the dialog sees the same extras.
	 */
	private static <T extends Activity> T dialog(Class<T> type, Intent asked) {
		assertEquals(type.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(type, asked).setup().get();
	}

	/** Feeds the finished dialog's result back to the screen that asked for it. */
	private static void feed(Activity settings, IntentForResult asked, Activity dialog) {
		// The result code and intent are read only after the dialog has finished, which its
		// confirm or cancel button must bring about.
		assertTrue(dialog.isFinishing());
		// receiveResult matches asked.intent to the pending request, so the screen's
		// onActivityResult gets the request code it used.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Opens a list item's dialog, checks which row is marked, taps row pick (none if -1) and presses button. */
	private static void choose(Activity settings, int item, Class<? extends Activity> type, int marked, int pick, int button) {
		settings.findViewById(item).performClick();
		// The click starts the list for a result; its intent carries the option labels in
		// item_array, one per row.
		IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		Activity list = dialog(type, asked.intent);
		// Exactly the marked row must be checked and every other row unchecked, which proves the
		// screen passed the stored choice to the dialog.
		for (int k = 0; k < asked.intent.getStringArrayExtra("item_array").length; k++) {
			assertEquals(k == marked, ((CheckBox) list.findViewById(BOXES[k])).isChecked());
		}
		// A negative pick keeps the dialog's initial mark, so pressing confirm stores the default
		// that the screen handed in.
		if (pick >= 0) {
			list.findViewById(ROWS[pick]).performClick();
		}
		list.findViewById(button).performClick();
		feed(settings, asked, list);
	}

	/**
	 * A notice is a NotiDialog whose title is the noti string and whose body is the given string
	 * resource, both read from the intent extras.
	 */
	private void assertNotice(Intent notice, int text) {
		assertEquals(NotiDialog.class.getName(), notice.getComponent().getClassName());
		assertEquals(app.getString(R.string.noti), notice.getStringExtra("dialog_title"));
		assertEquals(app.getString(text), notice.getStringExtra("dialog_data_string"));
	}

	private static void confirmSerial(BSLiteConfiguration settings, int field, String serial) {
		// Opens the serial tab before typing, in the order a user follows.
		settings.findViewById(R.id.btn_tab_serial).performClick();
		((EditText) settings.findViewById(field)).setText(serial);
		settings.findViewById(R.id.btn_certi_confirm).performClick();
		// Runs the work that confirm posted to the main looper, so any notice it starts is already
		// queued when the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WifiManager wifiWithSavedNetwork(Activity settings, String ssid) {
		// Turns Wi-Fi on and saves one network, so the serial check sees a saved-network list that
		// holds only this name.
		WifiManager wifi = (WifiManager) settings.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration saved = new WifiConfiguration();
		// Android stores plain-text SSIDs wrapped in double quotes, so the saved entry looks the
		// way a device lists it.
		saved.SSID = "\"" + ssid + "\"";
		wifi.addNetwork(saved);
		return wifi;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	public void tabsShowTheirListOnlyAndBackCloses() {
		BSLiteConfiguration settings = open();
		int[] tabs = {R.id.btn_tab_action, R.id.btn_tab_record, R.id.btn_tab_etc, R.id.btn_tab_serial};
		int[] lists = {R.id.lin_action_list, R.id.lin_record_list, R.id.lin_etc_list, R.id.lin_serial_list};
		// Tab 0 comes again at the end, so switching back from the serial tab is also checked;
		// each tab must show its own list and leave the other three INVISIBLE rather than GONE.
		for (int tab : new int[] {0, 1, 2, 3, 0}) {
			assertEquals(1, ((TextView) settings.findViewById(tabs[tab])).getLineCount()); // not broken within the word
			settings.findViewById(tabs[tab]).performClick();
			for (int l = 0; l < lists.length; l++) {
				assertEquals(l == tab ? View.VISIBLE : View.INVISIBLE, settings.findViewById(lists[l]).getVisibility());
			}
		}
		// The top back button finishes the screen.
		settings.findViewById(R.id.btn_top_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void checkboxesAndTheirRowsStoreTheirPreferenceAndTheMapShowsItsNotice() {
		int[] boxes = {R.id.check_balckbox_on, R.id.check_ldws_on, R.id.check_motion_on, R.id.check_voice_ment_on,
				R.id.check_save_voice_on, R.id.check_use_gps, R.id.check_save_always, R.id.check_night_mode, R.id.check_show_map};
		int[] rows = {R.id.rel_config_bboxon, R.id.rel_config_ldwson, R.id.rel_config_motionon, R.id.rel_config_voiceguideon,
				R.id.rel_config_savevoiceon, R.id.rel_config_usegpson, R.id.rel_config_allwaysrecon, R.id.rel_config_daynightmodeon, 0};
		String[] keys = {BSConfig.PREF_BLACKBOX_ON, BSConfig.PREF_LDWS_ON, BSConfig.PREF_MOTION_ON, BSConfig.PREF_VOICE_MENT_ON,
				BSConfig.PREF_VOICE_RECORD_ON, BSConfig.PREF_USE_GPS, BSConfig.PREF_REC_ALWAYS, BSConfig.PREF_USE_NIGHT_MODE, BSConfig.PREF_VIEW_MAP};
		// Seeded values mix true and false, so each box starts in a known state; a box click must
		// flip the preference, and a click on its row must flip it back.
		boolean[] stored = {true, true, false, false, true, true, false, true, false};
		for (int i = 0; i < keys.length; i++) {
			BSUtil.setBoolPreferences(app, keys[i], stored[i]);
		}
		// With GPS off, the row click that turns use-GPS back on (true, then false by the box,
		// then true) sends the user to the location settings.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BSLiteConfiguration settings = open();
		for (int i = 0; i < keys.length; i++) {
			CheckBox box = settings.findViewById(boxes[i]);
			assertEquals(keys[i], stored[i], box.isChecked());
			box.performClick();
			assertEquals(keys[i], !stored[i], BSUtil.getBoolPreferences(app, keys[i]));
			// The map box has no row (0), so it is toggled only once, from false to true, and that
			// toggle starts its notice.
			if (rows[i] != 0) {
				settings.findViewById(rows[i]).performClick();
				assertEquals(keys[i], stored[i], BSUtil.getBoolPreferences(app, keys[i]));
			}
		}
		// newest first: the map's notice, then the location settings that the use-GPS row opened with GPS off
		assertNotice(shadowOf(settings).getNextStartedActivity(), R.string.map_set_reset);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void listItemsMarkTheStoredChoiceAndStoreTheConfirmedOneButNotOnCancel() {
		BSUtil.setIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL, 4);
		BSUtil.setIntPreferences(app, BSConfig.PREF_AFTER_REC_TIME, 3);
		BSUtil.setIntPreferences(app, BSConfig.PREF_REC_TIME, 20);
		BSUtil.setIntPreferences(app, BSConfig.PREF_REC_SPACE, 8);
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_TYPE, 3);
		BSUtil.setIntPreferences(app, BSConfig.PREF_VIEW_MAP_TYPE, 1);
		BSUtil.setStringPreferences(app, BSConfig.PREF_SPEED_MEASURE, "mph");
		BSLiteConfiguration settings = open();
		// Stored values do not always equal row numbers. Level 4 marks row 4 and row 1 stores 1,
		// but after-record time 3 marks row 2 and row 0 stores 1, record time 20 marks row 3 and
		// row 4 stores 30, and space 8 marks row 3 and row 2 stores 4.
		choose(settings, R.id.rel_sensitiv_setting, ListSelectDialog.class, 4, 1, R.id.btn_popup_confirm);
		choose(settings, R.id.rel_af_rec_time, ListSelectDialog.class, 2, 0, R.id.btn_popup_confirm);
		choose(settings, R.id.rel_rec_time, ListSelectDialog.class, 3, 4, R.id.btn_popup_confirm);
		choose(settings, R.id.rel_rec_space, ListSelectDialog.class, 3, 2, R.id.btn_popup_confirm);
		// Car type 3 marks row 3; picking row 4 stores type 4 together with its width 1850 and
		// height 1500.
		choose(settings, R.id.rel_car_info, ListSelectDialog.class, 3, 4, R.id.btn_popup_confirm);
		choose(settings, R.id.rel_confi_view_map_setting, ListSelectDialog.class, 1, 3, R.id.btn_popup_confirm);
		// The speed unit is a string: "mph" marks row 1, and row 0 stores km/h, compared without
		// case.
		choose(settings, R.id.rel_speed_measure, ListSelectDialog2.class, 1, 0, R.id.btn_popup_confirm);
		// The earlier confirm stored level 1, so row 1 is now marked; cancelling after tapping row
		// 3 must leave 1 stored.
		choose(settings, R.id.rel_sensitiv_setting, ListSelectDialog.class, 1, 3, R.id.btn_popup_cancel);
		assertEquals(1, BSUtil.getIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL));
		assertEquals(1, BSUtil.getIntPreferences(app, BSConfig.PREF_AFTER_REC_TIME));
		assertEquals(30, BSUtil.getIntPreferences(app, BSConfig.PREF_REC_TIME));
		assertEquals(4, BSUtil.getIntPreferences(app, BSConfig.PREF_REC_SPACE));
		assertEquals(4, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_TYPE));
		assertEquals(1850, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_WIDTH));
		assertEquals(1500, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_HEIGHT));
		assertEquals(3, BSUtil.getIntPreferences(app, BSConfig.PREF_VIEW_MAP_TYPE));
		assertTrue("km/h".equalsIgnoreCase(BSUtil.getStringPreferences(app, BSConfig.PREF_SPEED_MEASURE)));
	}

	@Test
	public void freshInstallMarksTheValuesInUseAndConfirmingTheCarKeepsTheLaneSize() {
		BSLiteConfiguration settings = open();
		// the detector uses level 3 (BSLiteActivity) and the lane engine the mid car size (CameraPreview) until one is stored
		choose(settings, R.id.rel_sensitiv_setting, ListSelectDialog.class, 3, -1, R.id.btn_popup_cancel);
		choose(settings, R.id.rel_af_rec_time, ListSelectDialog.class, 4, -1, R.id.btn_popup_cancel);
		choose(settings, R.id.rel_rec_time, ListSelectDialog.class, 1, -1, R.id.btn_popup_cancel);
		choose(settings, R.id.rel_rec_space, ListSelectDialog.class, 0, -1, R.id.btn_popup_cancel);
		choose(settings, R.id.rel_speed_measure, ListSelectDialog2.class, 0, -1, R.id.btn_popup_cancel);
		// Confirming the car list without a tap stores the pre-marked row 2, whose width and
		// height must equal the LDWS default constants.
		choose(settings, R.id.rel_car_info, ListSelectDialog.class, 2, -1, R.id.btn_popup_confirm);
		assertEquals((int) BSConfig.LDWS_CAR_WIDTH, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_WIDTH));
		assertEquals((int) BSConfig.LDWS_CAR_HEIGHT, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_HEIGHT));
	}

	@Test
	public void theTappedRowIsConfirmedAfterTheListIsRecreated() {
		for (Class<? extends Activity> type : List.of(ListSelectDialog.class, ListSelectDialog2.class)) {
			// Each list dialog starts with row 0 marked; row 1 is tapped, then the activity is
			// destroyed and rebuilt, as on a configuration change.
			ActivityController<? extends Activity> list = Robolectric.buildActivity(type, new Intent(app, type).putExtra("select_item", 0)).setup();
			list.get().findViewById(ROWS[1]).performClick();
			list.recreate();
			// The tapped row must survive the rebuild rather than falling back to select_item.
			assertTrue(((CheckBox) list.get().findViewById(BOXES[1])).isChecked());
			list.get().findViewById(R.id.btn_popup_confirm).performClick();
			// The confirmed row comes back in dialog_select; -1 appears only if that extra is
			// missing.
			assertEquals(1, shadowOf(list.get()).getResultIntent().getIntExtra("dialog_select", -1));
		}
	}

	@Test
	public void iconChooserStoresItsMaskSoundSetsMediaVolumeAndVersionIsShown() {
		// Mask 1 | 0x10 is 17, under which speed shows checked and compass unchecked.
		BSUtil.setIntPreferences(app, BSConfig.PREF_INFO_VIEW_LIST, 1 | 0x10);
		BSLiteConfiguration settings = open();
		settings.findViewById(R.id.rel_view_icon_setting).performClick();
		IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		ListCheckboxDialog icons = dialog(ListCheckboxDialog.class, asked.intent);
		assertTrue(((CheckBox) icons.findViewById(R.id.check_speed)).isChecked());
		assertFalse(((CheckBox) icons.findViewById(R.id.check_compass)).isChecked());
		icons.findViewById(R.id.check_compass).performClick();
		icons.findViewById(R.id.check_gps).performClick();
		icons.findViewById(R.id.btn_popup_confirm).performClick();
		feed(settings, asked, icons);
		// Tapping compass set bit 4 and tapping gps cleared bit 0x10, so 17 became 5.
		assertEquals(1 | 4, BSUtil.getIntPreferences(app, BSConfig.PREF_INFO_VIEW_LIST));

		// The sound dialog is started without a result, so it must write the volume itself before
		// finishing.
		settings.findViewById(R.id.rel_sound_level).performClick();
		SoundSetDialog sound = dialog(SoundSetDialog.class, shadowOf(settings).getNextStartedActivity());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = sound.findViewById(R.id.sound_seek_bar);
		// The bar spans the music stream's whole range, so progress 3 is written as volume 3.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		sound.findViewById(R.id.btn_popup_confirm).performClick();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(sound.isFinishing());

		// The version notice shows the version name alone and offers a single button.
		settings.findViewById(R.id.rel_ver_info).performClick();
		NotiDialog version = dialog(NotiDialog.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("1.0", ((TextView) version.findViewById(R.id.txt_dialog_text)).getText().toString());
		assertEquals(View.GONE, version.findViewById(R.id.btn_popup_cancel).getVisibility());
	}

	@Test
	public void resetAllWritesTheResetValuesOnlyAfterOk() {
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BLACKBOX_ON, true);
		BSUtil.setBoolPreferences(app, BSConfig.PREF_VOICE_MENT_ON, false);
		BSUtil.setIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL, 4);
		BSUtil.setIntPreferences(app, BSConfig.PREF_REC_TIME, 30);
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SUV);
		BSUtil.setStringPreferences(app, BSConfig.PREF_SPEED_MEASURE, "mph");
		BSLiteConfiguration settings = open();
		// Cancel comes first: the level check at the top of the second pass proves that cancel
		// left 4 in place, and only the OK pass resets.
		for (int button : new int[] {R.id.btn_popup_cancel, R.id.btn_popup_confirm}) {
			assertEquals(4, BSUtil.getIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL));
			settings.findViewById(R.id.rel_init_config).performClick();
			IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
			assertNotice(asked.intent, R.string.reset_all_setting_sub);
			NotiDialog ask = dialog(NotiDialog.class, asked.intent);
			ask.findViewById(button).performClick();
			feed(settings, asked, ask);
		}
		// Read with default true, so a removed key would fail; the reset must store false itself.
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_BLACKBOX_ON, true));
		// The screen's checkboxes are refreshed along with the preferences.
		assertFalse(((CheckBox) settings.findViewById(R.id.check_balckbox_on)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.check_voice_ment_on)).isChecked());
		assertEquals(2, BSUtil.getIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL));
		assertEquals(10, BSUtil.getIntPreferences(app, BSConfig.PREF_REC_TIME));
		assertEquals("km/h", BSUtil.getStringPreferences(app, BSConfig.PREF_SPEED_MEASURE));
		// 31 has the five low bits all set.
		assertEquals(31, BSUtil.getIntPreferences(app, BSConfig.PREF_INFO_VIEW_LIST));
		// the car type follows the size written back (1700 x 1230 is the semi-mid car)
		assertEquals(1700, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_WIDTH));
		assertEquals(BSConfig.CAR_TYPE_SMID, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_TYPE));
	}

	@Test
	public void holderSerialIsRefusedByTheServerAndShowsTheWrongNumberNotice() throws Exception {
		// Starts the stub licence server and clears its static request list, so index 0 below is
		// this test's request.
		LicenceServer.start();
		LicenceServer.REQUESTS.clear();
		BSUtil.setStringPreferences(app, BSConfig.PREF_HOLDER_SERIAL, "OLD1");
		BSLiteConfiguration settings = open();
		// The hint shows the stored holder serial after the label and " : ".
		assertEquals(app.getString(R.string.arcon_serial) + " : OLD1",
				((EditText) settings.findViewById(R.id.edit_insert_holder_serial)).getHint().toString());
		confirmSerial(settings, R.id.edit_insert_holder_serial, "HOLDER42");
		// The server's reply is handled off the main thread; the loop polls up to 100 times at 50
		// ms (about five seconds), idling the looper each time so the notice the reply posts can
		// start.
		for (int i = 0; i < 100 && shadowOf(settings).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotice(shadowOf(settings).getNextStartedActivity(), R.string.wrong_number);
		// The typed serial travels as the serial query parameter of the first request.
		assertEquals("/blacksensor/v1/auth?serial=HOLDER42", LicenceServer.REQUESTS.get(0));
		// A refused serial keeps the old serial and stores no user type; -1 is the default
		// returned when the key is absent.
		assertEquals("OLD1", BSUtil.getStringPreferences(app, BSConfig.PREF_HOLDER_SERIAL));
		assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
	}

	@Test
	public void bs200SerialWithNoDashCamNetworkOffersTheWifiSettings() {
		BSLiteConfiguration settings = open();
		// The only saved network is not the camera's, so a well-formed serial gets the
		// can-not-find notice instead of a wrong-number notice.
		wifiWithSavedNetwork(settings, "home");
		confirmSerial(settings, R.id.edit_insert_bs200_serial, "BS20012");
		IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		assertNotice(asked.intent, R.string.can_not_find_smartblack);
		NotiDialog offer = dialog(NotiDialog.class, asked.intent);
		// This notice offers cancel as well, and confirm leads on to the Wi-Fi settings.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_popup_cancel).getVisibility());
		offer.findViewById(R.id.btn_popup_confirm).performClick();
		feed(settings, asked, offer);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		// Neither the serial nor a user type is stored while the camera's network is missing.
		assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_BS200_SERIAL));
		assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
	}

	@Test
	public void bs200SerialOfWrongLengthOrWithoutItsOwnNetworkIsAWrongNumber() {
		BSLiteConfiguration settings = open();
		wifiWithSavedNetwork(settings, "blacksensor_99");
		// The first serial fails on its length; the second has a valid length, but the saved
		// network is not its own. Each attempt yields only the wrong-number notice and starts
		// nothing further.
		for (String serial : new String[] {"BS2", "BS20012"}) {
			confirmSerial(settings, R.id.edit_insert_bs200_serial, serial);
			assertNotice(shadowOf(settings).getNextStartedActivity(), R.string.wrong_number);
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_BS200_SERIAL));
	}
}
