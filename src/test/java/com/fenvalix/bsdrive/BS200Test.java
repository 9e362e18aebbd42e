/*
 * Drives the BS200 screens, certification and box main screen end to end against a BS200DashCam
 * object that each test builds on a local FTP port. Before each test the static BSConfig address
 * and port point at it; after each test the open screen is destroyed, the cam closed and the
 * downloaded folder deleted. Wi-Fi state is shaped through the shadowed WifiManager with
 * saveNetwork and join, and open stores the user type and serial before building the screen. Work
 * on other threads is awaited with waitFor, which idles the main looper while it polls. Assertions
 * read the cam's received message texts, list rows as shown, toasts and the intents the screens
 * started.
 */
package com.fenvalix.bsdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.bsbox.BS200Activity;
import com.fenvalix.bsdrive.common.bsbox.BSBoxMain;
import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.bslite.BSLiteConfiguration;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.WakeLock;
import com.fenvalix.bsdrive.common.util.dialog.NotiCheckDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.SoundSetDialog;
import com.fenvalix.bsdrive.stubs.BS200DashCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BS200Test {
	/**
	 * The serial the cam is built with; logins and certifications with it succeed, while 7654367
	 * is refused.
	 */
	private static final String SERIAL = "1234567";
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private BS200DashCam cam;
	private ActivityController<BS200Activity> screen;

	@Before
	public void startDashCam() throws Exception {
		cam = new BS200DashCam(SERIAL);
		// These are static, so every screen in the run uses this test's cam until the next @Before
		// overwrites them.
		BSConfig.BS200_FTP_ADDRESS = "127.0.0.1";
		BSConfig.BS200_FTP_PORT = cam.ftpPort();
	}

	@After
	public void stopDashCam() throws Exception {
		// The screen is destroyed before the cam closes, so the record_on that a leaving screen
		// sends still reaches it.
		close();
		cam.close();
		Path saved = Paths.get(BSUtil.BSDRIVE_ROOT + BSUtil.BS200_SAVE_ROOT);
		if (Files.exists(saved)) {
			try (Stream<Path> files = Files.walk(saved)) {
				// In reverse order each path's children sort before it, so every folder is already
				// empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private static void idle(int seconds) {
		// Moves the looper clock forward and runs the delayed tasks due in that span; background
		// threads are not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 times with 20 ms sleeps, about 5 s of wall time, idling the looper so
		// results posted from other threads get handled.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Checked once more after the last idle, so a timeout fails the test instead of letting it
		// carry on.
		assertTrue(done.getAsBoolean());
	}

	private List<String> texts() {
		// Keeps only each message's text; the second value of a Message, which marks a resend, is
		// compared directly where it matters.
		return cam.received.stream().map(BS200DashCam.Message::text).collect(Collectors.toList());
	}

	/** The phone's saved network (the host's part); joined: the phone is on it. */
	private int saveNetwork(String ssid, boolean joined) {
		WifiConfiguration config = new WifiConfiguration();
		// A saved configuration holds its SSID in double quotes, while the WifiInfo in join takes
		// it bare.
		config.SSID = "\"" + ssid + "\"";
		int id = wifi.addNetwork(config);
		if (joined) {
			join(ssid, id);
		}
		return id;
	}

	private void join(String ssid, int id) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(id);
		// Only changes what getConnectionInfo returns; no broadcast is sent, so tests that need
		// the screen to react send one themselves.
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Opens the BS200 screen behind the serial gate: the user type and serial are set here. */
	private BS200Activity open(String serial) {
		// Written before the activity is built, so its onCreate already reads the BS200 user type
		// and this serial.
		BSUtil.setIntPreferences(app, BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_BS200);
		BSUtil.setStringPreferences(app, BSConfig.PREF_BS200_SERIAL, serial);
		screen = Robolectric.buildActivity(BS200Activity.class).setup();
		return screen.get();
	}

	private void close() {
		if (screen != null) {
			screen.destroy();
			screen = null;
			idle(1);
		}
	}

	/** A session on the dash-cam's network that has logged in and started the front view. */
	private BS200Activity connect() throws InterruptedException {
		// The recording notice, which the first connect test sees with this preference unset, is
		// turned off so it does not start here.
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BS200_REC_NOTI, false);
		saveNetwork("blacksensor_67", true);
		BS200Activity screen = open(SERIAL);
		// The cam's streaming value reads 0 once the front view started, the mode=0 jpeg_on sent
		// after login.
		waitFor(() -> cam.streaming == 0);
		return screen;
	}

	/** Confirms a BS200 serial on the certification screen or in settings; gives what the screen opened. */
	private Intent certify(Class<? extends Activity> type, String serial) throws InterruptedException {
		// Enabled each time because a BS200 session can leave Wi-Fi turned off.
		wifi.setWifiEnabled(true);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Activity activity = controller.get();
		if (activity instanceof BSLiteConfiguration) {
			// In settings the serial field sits on its own tab, which has to be selected before
			// the field is filled.
			activity.findViewById(R.id.btn_tab_serial).performClick();
		}
		((EditText) activity.findViewById(R.id.edit_insert_bs200_serial)).setText(serial);
		activity.findViewById(R.id.btn_certi_confirm).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		controller.destroy();
		// The intent stays recorded on the shadow after destroy, and this call pops it.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Gives null when nothing started, the action for an implicit intent such as
		// android.settings.WIFI_SETTINGS, and otherwise the class name; the intent is consumed.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	private static String toast() {
		// The latest toast of the whole test, so an earlier toast with the same text could also
		// match.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A row as the list shows it: name, size, type and whether it is marked downloaded. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Downloaded is read from the resource id the marker's drawable was made from,
		// icon_down_on.
		boolean down = shadowOf(((ImageView) row.findViewById(R.id.file_img_down)).getDrawable()).getCreatedFromResId()
				== R.drawable.icon_down_on;
		return ((TextView) row.findViewById(R.id.file_list_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.file_list_size)).getText() + " "
				+ ((TextView) row.findViewById(R.id.file_list_type)).getText() + (down ? " downloaded" : "");
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(row(list, i));
		}
		return rows;
	}

	/** Clicks a list button and waits for the list it loads. */
	private static List<String> load(Activity activity, int button) throws InterruptedException {
		ListView list = activity.findViewById(R.id.file_listview);
		// A load installs a new adapter, so a change of identity signals that the list arrived;
		// reusing the same adapter object would time out.
		Object before = list.getAdapter();
		activity.findViewById(button).performClick();
		waitFor(() -> list.getAdapter() != before);
		return rows(list);
	}

	private static File saved(String folder, String name) {
		// For example folder rec and name A_Front.avi give BSDRIVE_ROOT + BS200_SAVE_ROOT +
		// rec/A_Front.avi.
		return new File(BSUtil.BSDRIVE_ROOT + BSUtil.BS200_SAVE_ROOT + folder + "/" + name);
	}

	private static String size(ImageView view) {
		// Null until the screen has shown a bitmap frame; the caller compares only the frame's
		// width and height.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return frame.getWidth() + "x" + frame.getHeight();
	}

	@Test
	public void boxMainOpensBothScreensAnimatesAndKeepsAwakeWhileShownAndBackTwiceWithinThreeSecondsExits() {
		// Released first so the next acquire makes a new lock, which getLatestWakeLock then
		// returns, instead of keeping a held one.
		WakeLock.releaseCpuLock(); // the app-wide lock that an earlier test's screen may hold
		ActivityController<BSBoxMain> main = Robolectric.buildActivity(BSBoxMain.class).setup();
		BSBoxMain box = main.get();
		AnimationDrawable animation = (AnimationDrawable) box.findViewById(R.id.img_cent_ani).getBackground();
		assertTrue(animation.isRunning());
		box.findViewById(R.id.btn_bs200).performClick();
		assertEquals(BS200Activity.class.getName(), next(box));
		box.findViewById(R.id.btn_bslite).performClick();
		assertEquals(BSLiteActivity.class.getName(), next(box));
		// Held while resumed, released on pause and taken again on resume, like the animation.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		main.pause();
		assertFalse(animation.isRunning());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		main.resume();
		assertTrue(animation.isRunning());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		box.onBackPressed();
		assertEquals(app.getString(R.string.one_more_back), toast().trim());
		// Pressing again after 3 s does not exit, so exactly 3 s already falls outside the window.
		idle(3);
		box.onBackPressed();
		assertFalse(box.isFinishing());
		// This press comes 2 s after the previous one, so the window counts from the latest press
		// and this one exits.
		idle(2);
		box.onBackPressed();
		assertTrue(box.isFinishing());
		main.pause().stop().destroy();
	}

	@Test
	public void connectJoinsTheSavedNetworkLogsInTurnsRecordingOffAndShowsTheFrontView() throws Exception {
		int id = saveNetwork("blacksensor_67", false);
		BS200Activity screen = open(SERIAL);
		// Opening the screen enables the saved dash-cam network by its id before the phone is
		// joined.
		assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		join("blacksensor_67", id);
		// The connected event the screen waits for before it logs in.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
		idle(4);
		ImageView view = screen.findViewById(R.id.img_stream_image);
		waitFor(() -> "160x120".equals(size(view)));
		// Login comes first, then recording is turned off and the front view, mode 0, is started.
		assertEquals(List.of("type=login;serial=1234567", "type=control;cmd=record_off", "type=control;cmd=jpeg_on;mode=0"),
				texts());
		assertFalse(cam.recording);
		// A logged-in screen stays open past 30 s, unlike a refused login.
		idle(30);
		assertFalse(screen.isFinishing());

		// Started because the recording notice preference was still unset in this test.
		Intent notice = shadowOf(screen).getNextStartedActivity();
		assertEquals(app.getString(R.string.prev_not_rec), notice.getStringExtra("dialog_data_string"));
		NotiCheckDialog dialog = Robolectric.buildActivity(NotiCheckDialog.class, notice).setup().get();
		((CheckBox) dialog.findViewById(R.id.check_agree)).setChecked(true);
		// Read with a default of true, so only a stored false passes.
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_BS200_REC_NOTI, true));
	}

	@Test
	public void leavingTheScreenStopsTheStreamAndTurnsRecordingBackOn() throws Exception {
		connect();
		screen.destroy();
		screen = null;
		waitFor(() -> cam.recording && cam.streaming == -1);
		// Skips the three messages sent while connecting.
		assertEquals(List.of("type=control;cmd=jpeg_off", "type=control;cmd=record_on"), texts().subList(3, texts().size()));
		idle(1);
	}

	@Test
	public void onlyASerialThatTheDashCamAcceptsIsCertified() throws Exception {
		saveNetwork("blacksensor_67", true);
		String wrong = app.getString(R.string.wrong_number);
		assertEquals(wrong, certify(BSSerialCertify.class, "7654367").getStringExtra("dialog_data_string"));
		assertEquals(wrong, certify(BSLiteConfiguration.class, "7654367").getStringExtra("dialog_data_string"));
		// A refused serial leaves nothing stored.
		assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
		assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_BS200_SERIAL, null));
		// On the certification screen success opens BSBoxMain and stores the type and serial; in
		// settings it shows a completion notice instead.
		assertEquals(BSBoxMain.class.getName(), certify(BSSerialCertify.class, SERIAL).getComponent().getClassName());
		assertEquals(BSConfig.USER_TYPE_BS200, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
		assertEquals(SERIAL, BSUtil.getStringPreferences(app, BSConfig.PREF_BS200_SERIAL, null));
		assertEquals(app.getString(R.string.certyfy_comp_blacksensor),
				certify(BSLiteConfiguration.class, SERIAL).getStringExtra("dialog_data_string"));
	}

	@Test
	public void withoutTheStoredSerialsNetworkTheScreenCannotFindTheDashCam() throws Exception {
		// A network whose name does not match the dash-cam's pattern.
		saveNetwork("HomeAP", true);
		BS200Activity first = open(SERIAL);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult notice = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(app.getString(R.string.can_not_find_smartblack), notice.intent.getStringExtra("dialog_data_string"));
		assertTrue(notice.intent.getBooleanExtra("use_cancel", false));
		// Confirming the cancellable notice finishes the screen and opens the Wi-Fi settings.
		shadowOf(first).receiveResult(notice.intent, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());
		assertEquals("android.settings.WIFI_SETTINGS", next(first));
		close();

		// The session turned Wi-Fi off; another dash-cam's network is not joined.
		saveNetwork("blacksensor_99", false);
		BS200Activity second = open(SERIAL);
		// The screen turned Wi-Fi on again when it opened.
		assertTrue(wifi.isWifiEnabled());
		assertFalse(second.isFinishing());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle(4);
		assertEquals(app.getString(R.string.can_not_find_smartblack), toast());
		assertTrue(second.isFinishing());
		// Nothing was sent, since no dash-cam network was joined.
		assertTrue(cam.received.isEmpty());
	}

	@Test
	public void aRefusedOrUnansweredLoginClosesTheScreenAfterThirtySeconds() throws Exception {
		saveNetwork("blacksensor_67", true);
		BS200Activity refused = open("7654367");
		// A refusal shows as a broadcast whose BBSerialCheck extra is false.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
				intent -> intent.hasExtra("BBSerialCheck") && !intent.getBooleanExtra("BBSerialCheck", true)));
		// 29 s leave the screen open and the next second closes it, so the limit is exactly 30 s.
		idle(29);
		assertFalse(refused.isFinishing());
		idle(1);
		assertEquals(app.getString(R.string.can_not_find_smartblack), toast());
		assertTrue(refused.isFinishing());
		assertEquals(List.of("type=login;serial=7654367"), texts());
		close();
		// The screen destroyed by close sends record_on as the second message.
		waitFor(() -> texts().size() == 2); // the closed screen's record_on

		// A device that no longer answers is asked again every 5 s, marked as a resend.
		wifi.setWifiEnabled(true);
		cam.answering = false;
		cam.received.clear();
		BS200Activity unanswered = open(SERIAL);
		waitFor(() -> cam.received.size() == 1);
		idle(5);
		waitFor(() -> cam.received.size() == 2);
		// The second argument of 1 marks the copy as a resend.
		assertEquals(new BS200DashCam.Message("type=login;serial=1234567", 1), cam.received.get(1));
		// With the 5 s before, 29 s have passed; the next second closes the screen at 30 s.
		idle(24);
		assertFalse(unanswered.isFinishing());
		idle(1);
		assertTrue(unanswered.isFinishing());
		assertTrue(cam.recording);
	}

	@Test
	public void liveViewSwitchesSidesGoesFullScreenAndAStoppedStreamRebootsTheDevice() throws Exception {
		BS200Activity screen = connect();
		ImageView small = screen.findViewById(R.id.img_stream_image);
		ImageView full = screen.findViewById(R.id.img_full_stream_image);
		waitFor(() -> "160x120".equals(size(small)));
		screen.findViewById(R.id.btn_back_view).performClick();
		// Frames differ by side, 160x120 front and 180x120 back, which is how the switch is told
		// apart.
		waitFor(() -> "180x120".equals(size(small)));
		assertEquals(List.of("type=control;cmd=jpeg_off", "type=control;cmd=jpeg_on;mode=1"), texts().subList(3, 5));

		small.performClick();
		assertEquals(View.VISIBLE, full.getVisibility());
		waitFor(() -> "180x120".equals(size(full)));
		full.performClick();
		// Tapping the full view hides it as invisible, not gone.
		assertEquals(View.INVISIBLE, full.getVisibility());

		cam.dropStreams();
		// Real time for the dropped streams to be noticed before the looper runs.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_front_view).performClick();
		waitFor(() -> cam.streaming == 0);
		idle(5);
		// 5 s without frames after the restart raise the Wi-Fi warning.
		ShadowActivity.IntentForResult warning = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(app.getString(R.string.wifi_state_wrring), warning.intent.getStringExtra("dialog_data_string"));
		shadowOf(screen).receiveResult(warning.intent, Activity.RESULT_OK, null);
		waitFor(() -> cam.reboots == 1);
		assertEquals(List.of("type=control;cmd=jpeg_off", "type=control;cmd=record_on", "type=control;cmd=reboot"),
				texts().subList(texts().size() - 3, texts().size()));
		assertTrue(cam.recording);
		// Confirming it stops the stream, turns recording on, reboots the cam and closes the
		// screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFrameThatArrivesInOneReadIsShown() throws Exception {
		// With no gap the header and frame arrive together in one read.
		cam.headerGapMillis = 0;
		ImageView view = connect().findViewById(R.id.img_stream_image);
		waitFor(() -> "160x120".equals(size(view)));
	}

	@Test
	public void deviceRecordingsAreListedNewestFirstAndATappedRowIsDownloadedAndOpened() throws Exception {
		long now = System.currentTimeMillis();
		cam.record("rec", "REC_0101_Front.avi", 524288, now - 180_000);
		cam.record("rec", "REC_0103_Front.avi", 1048576, now - 60_000);
		cam.record("rec", "REC_0102_Rear.avi", 2048, now - 120_000);
		cam.record("event", "EVT_0104_Front.avi", 2048, now);
		File manual = cam.record("manual", "MAN_0105_Front.avi", 3000, now);
		BS200Activity screen = connect();
		String always = app.getString(R.string.allways_record);
		// Sizes show in MB with two decimals: 1048576 bytes give 1.00MB, 524288 give 0.50MB and
		// 2048 give 0.00MB; newer recordings come first.
		assertEquals(List.of("REC_0103_Front.avi 1.00MB " + always, "REC_0101_Front.avi 0.50MB " + always),
				load(screen, R.id.btn_blackbox_movie));
		assertEquals(List.of("REC_0102_Rear.avi 0.00MB " + always), load(screen, R.id.btn_tab_back_view_list));
		// The back tab stays selected until the front tab is chosen again.
		load(screen, R.id.btn_tab_front_view_list);
		assertEquals(List.of("EVT_0104_Front.avi 0.00MB " + app.getString(R.string.event_record)),
				load(screen, R.id.btn_list_rec_event));
		assertEquals(List.of("MAN_0105_Front.avi 0.00MB " + always), load(screen, R.id.btn_list_rec_custom));

		ListView list = screen.findViewById(R.id.file_listview);
		// A row on the device is downloaded first, then opened as a video file, so the start is
		// awaited.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("file://" + saved("manual", "MAN_0105_Front.avi"), play.getDataString());
		assertEquals("video/*", play.getType());
		assertArrayEquals(Files.readAllBytes(manual.toPath()), Files.readAllBytes(saved("manual", manual.getName()).toPath()));
		// After the download a reload marks the row downloaded.
		assertEquals(List.of("MAN_0105_Front.avi 0.00MB " + always + " downloaded"), load(screen, R.id.btn_list_rec_custom));
	}

	@Test
	public void downloadFetchesTheSelectedRowsAndCancelRemovesThePart() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			// Ages are 180, 120 and 60 s for REC_0, REC_1 and REC_2, so newest first puts REC_1 at
			// row 1, the row unchecked below.
			cam.record("rec", "REC_" + i + "_Front.avi", 3000, now - 60_000 * (3 - i));
		}
		BS200Activity screen = connect();
		load(screen, R.id.btn_blackbox_movie);
		ListView list = screen.findViewById(R.id.file_listview);
		screen.findViewById(R.id.btn_top_select_all).performClick();
		assertEquals(app.getString(R.string.unselect_all), text(screen, R.id.btn_top_select_all));
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check_file_select)).setChecked(false);
		screen.findViewById(R.id.btn_top_download).performClick();
		// The button returning to select all marks that the downloads finished.
		waitFor(() -> app.getString(R.string.select_all).equals(text(screen, R.id.btn_top_select_all)));
		assertEquals(3000, saved("rec", "REC_2_Front.avi").length());
		assertEquals(3000, saved("rec", "REC_0_Front.avi").length());
		assertFalse(saved("rec", "REC_1_Front.avi").exists());

		cam.record("rec", "REC_3_Front.avi", 256 * 1024, now);
		// The slowed link keeps the 256 KiB download running when the cancel is pressed.
		cam.setLinkRate(16 * 1024);
		load(screen, R.id.btn_list_rec_allways);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		File part = saved("rec", "REC_3_Front.avi");
		waitFor(() -> part.length() > 0);
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The positive button cancels: the partial file is deleted, the dialog closes and no
		// player starts.
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !part.exists());
		waitFor(() -> !download.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void downloadedRecordingsAreListedOpenedAndDeleted() throws Exception {
		for (String name : new String[] {"rec/A_Front.avi", "rec/B_Front.avi", "rec/C_Rear.avi", "event/D_Front.avi"}) {
			File file = saved(name.split("/")[0], name.split("/")[1]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[1024]);
		}
		BS200Activity screen = connect();
		List<String> front = load(screen, R.id.btn_download_movie);
		// In the downloaded list the top button deletes instead of downloading.
		assertEquals(app.getString(R.string.delete), text(screen, R.id.btn_top_download));
		String always = app.getString(R.string.allways_record);
		// Compared as sets because the order of downloaded files is not fixed.
		assertEquals(Set.of("A_Front.avi 0.00MB " + always + " downloaded", "B_Front.avi 0.00MB " + always + " downloaded"),
				Set.copyOf(front));
		assertEquals(List.of("C_Rear.avi 0.00MB " + always + " downloaded"), load(screen, R.id.btn_tab_back_view_list));
		load(screen, R.id.btn_tab_front_view_list);
		assertEquals(1, load(screen, R.id.btn_list_rec_event).size());
		front = load(screen, R.id.btn_list_rec_allways);

		ListView list = screen.findViewById(R.id.file_listview);
		// The position of A_Front.avi, whichever row it landed in.
		int a = front.get(0).startsWith("A_") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(a, null, list), a, 0);
		// A downloaded file opens at once with no waiting.
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals("file://" + saved("rec", "A_Front.avi"), play.getDataString());
		((CheckBox) list.getAdapter().getView(a, null, list).findViewById(R.id.check_file_select)).setChecked(true);
		Object before = list.getAdapter();
		// Deletes the checked row, then reloads the list without it.
		screen.findViewById(R.id.btn_top_download).performClick();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(List.of("B_Front.avi 0.00MB " + always + " downloaded"), rows(list));
		assertFalse(saved("rec", "A_Front.avi").exists());
	}

	@Test
	public void settingsAreStoredSavedToTheDeviceAndTheClockIsSynced() throws Exception {
		BS200Activity screen = connect();
		screen.findViewById(R.id.btn_config).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_top_save).getVisibility());
		screen.findViewById(R.id.btn_bbox_voice_state_off).performClick();
		screen.findViewById(R.id.btn_bbox_voice_record_off).performClick();
		screen.findViewById(R.id.btn_bbox_parking_record_off).performClick();
		// The off buttons store 0 right away, before anything is saved.
		assertEquals(0, BSUtil.getIntPreferences(app, BSConfig.PREF_BS200_VOICE_GUIDE_STATE, -1));
		assertEquals(0, BSUtil.getIntPreferences(app, BSConfig.PREF_BS200_VOICE_RECORD_STATE, -1));
		assertEquals(0, BSUtil.getIntPreferences(app, BSConfig.PREF_BS200_PARK_MODE_STATE, -1));

		screen.findViewById(R.id.rel_bbox_config_voice_volume).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
		SoundSetDialog sound = Robolectric.buildActivity(SoundSetDialog.class, ask.intent).setup().get();
		SeekBar bar = sound.findViewById(R.id.sound_seek_bar);
		assertEquals(10, bar.getMax());
		// A scale of 0 to 10 starting at 2 while no volume is stored.
		assertEquals(2, bar.getProgress());
		bar.setProgress(7);
		sound.findViewById(R.id.btn_popup_confirm).performClick();
		// The dialog's result is handed back by hand, as Robolectric does not deliver it.
		shadowOf(screen).receiveResult(ask.intent, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
		assertEquals(7, BSUtil.getIntPreferences(app, BSConfig.PREF_BS200_VOLUME_STATE, -1));

		screen.findViewById(R.id.btn_top_save).performClick();
		assertEquals(app.getString(R.string.save_complete), toast());
		// The upload runs off the main thread, so the cam's settings are polled.
		waitFor(() -> "7".equals(cam.settings.get("voice_volume")));
		// The whole config file is rewritten, with the new volume among the fixed fields.
		assertEquals("[blacksensor]\nmic_in = 0\nvoice_out = 0\nacc_sensitivity = 3\nmotion_sensitivity = 1\nvoice_volume = 7\n"
				+ "type\t= normal\n\n[version]\nblackbox = 1.0.23\nobd = 1.0\n\n[obd]\nobd = 0\nparking_mode = 0\n\n",
				Files.readString(new File(cam.storage, "config/blacksensor.cfg").toPath()));
		assertEquals("type=control;cmd=refresh", texts().get(texts().size() - 1));

		screen.findViewById(R.id.btn_bs200_time_sync).performClick();
		waitFor(() -> app.getString(R.string.time_sync_comp).equals(toast()));
		// Date and time are sent as six digits each with zone 0.
		assertTrue(texts().get(texts().size() - 1).matches("type=control;cmd=time;date=\\d{6};time=\\d{6};zone=0"));
		assertTrue(Math.abs(Duration.between(cam.clock, LocalDateTime.now()).getSeconds()) < 60);

		screen.findViewById(R.id.btn_tab_bs200_serial).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_bs200_config_tab4).getVisibility());
		// The serial tab shows the stored serial and hides save.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_top_save).getVisibility());
		assertEquals(SERIAL, text(screen, R.id.txt_serial_number));
	}

	@Test
	public void certificationRefusesABs200SerialWithoutItsDashCamNetwork() {
		String[] networks = {"blacksensor_99", "HomeAP"};
		// Paired with networks: another dash-cam's network gives wrong_number, a home network
		// can_not_find_smartblack.
		int[] notices = {R.string.wrong_number, R.string.can_not_find_smartblack};
		for (int i = 0; i < networks.length; i++) {
			wifi.setWifiEnabled(true);
			int id = saveNetwork(networks[i], true);
			ActivityController<BSSerialCertify> certify = Robolectric.buildActivity(BSSerialCertify.class).setup();
			((EditText) certify.get().findViewById(R.id.edit_insert_bs200_serial)).setText(SERIAL);
			certify.get().findViewById(R.id.btn_certi_confirm).performClick();
			// One idle is enough because the refusal comes without any exchange with the cam.
			shadowOf(Looper.getMainLooper()).idle();
			Intent notice = shadowOf(certify.get()).getNextStartedActivity();
			assertEquals(NotiDialog.class.getName(), notice.getComponent().getClassName());
			assertEquals(app.getString(notices[i]), notice.getStringExtra("dialog_data_string"));
			assertEquals(-1, BSUtil.getIntPreferences(app, BSConfig.PREF_USER_TYPE, -1));
			assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_BS200_SERIAL, null));
			assertFalse(certify.get().isFinishing());
			certify.destroy();
			// Removed so the next pass sees only its own network.
			wifi.removeNetwork(id);
		}
		assertTrue(cam.received.isEmpty());
	}
}
