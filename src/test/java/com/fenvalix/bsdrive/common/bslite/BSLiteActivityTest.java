/*
 * Robolectric tests that run the dash-cam screen BSLiteActivity on a simulated phone and check it
 * through what it draws, plays, stores and starts. device() runs before each test: it clears
 * statics left from a previous test and sets up mounted storage, a back camera with a 640x480
 * camcorder profile, an accelerometer and an orientation sensor. open() builds the screen and
 * hands it the camera surface. The other helpers then feed camera frames, sensor samples and GPS
 * fixes, and read back the sound pool, the database rows and the overlay drawing. Any helper that
 * reads the screen, preview or camera needs open() first, and timers only fire when idle() moves
 * the main looper's clock.
 */
package com.fenvalix.bsdrive.common.bslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvalix.bsdrive.BSSerialCertify;
import com.fenvalix.bsdrive.R;
import com.fenvalix.bsdrive.common.bslite.camera.ExternValue;
import com.fenvalix.bsdrive.common.bslite.camera.Preview;
import com.fenvalix.bsdrive.common.bslite.help.BSLiteHelpMain;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep1;
import com.fenvalix.bsdrive.common.db.BSDriveDBHelper;
import com.fenvalix.bsdrive.common.db.BSLiteVideoData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSSoundManager;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.ListCheckboxDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zaldanor.LDWS.CameraPreview;
import com.zaldanor.LDWS.UIView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BSLiteActivityTest {
	/**
	 * The preview size is used three ways: for the camcorder profile, for the surface size emitted
	 * in open(), and for the NV21 buffers built by frame() and road(). All three must keep
	 * agreeing.
	 */
	private static final int W = 640, H = 480;
	/**
	 * The shared application context; the sensor and location managers below come from it, and
	 * tests push events into them through their shadows.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Each open() replaces both fields; the previous screen is not destroyed here.
	 */
	private ActivityController<BSLiteActivity> controller;
	private BSLiteActivity screen;

	@Before
	public void device() throws Exception {
		// what the app keeps in statics from an earlier test
		set(BSSoundManager.class, null, "mSoundManager", null);
		// The helper is closed before its static is cleared, so the next getInstance call does not
		// reuse this helper.
		BSDriveDBHelper db = (BSDriveDBHelper) get(BSDriveDBHelper.class, null, "sDBHelper");
		if (db != null) {
			db.close();
			set(BSDriveDBHelper.class, null, "sDBHelper", null);
		}
		// Tests read 0 as a normal segment and 1 as an event, as the shock test shows. Resetting
		// it stops an event from an earlier test from carrying over.
		ExternValue.getInstance().type = 0;
		// the phone: mounted storage, a back camera with its camcorder profile, the two sensors
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back. The profile below is for that same id at QUALITY_HIGH: MPEG-4
		// with H.264 at 8 Mbit/s and 30 fps at WxH, plus mono AAC at 96 kbit/s and 44.1 kHz.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
						MediaRecorder.VideoEncoder.H264, 8000000, 30, W, H, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		// The accelerometer is what shake() drives; the orientation sensor drives the compass
		// rotation checked in the voice test.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// With the first-run flag off, open() queues no install-guide prompt; only
		// firstRunAsksThenOpensTheInstallGuide turns it back on.
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BSLITE_FIRST_RUN, false);
	}

	// --- helpers -------------------------------------------------------------------------------

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		// getDeclaredField only sees fields declared on the class passed in, not inherited ones.
		// That is why camera() names CameraPreview for mCamera while the recorder field is read
		// through Preview. Pass null as target for static fields; a renamed field makes this throw
		// NoSuchFieldException.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Moves the main looper's clock forward by millis and runs every task that falls due on the
	 * way. idle(0) only runs tasks that are already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the screen as the app does and gives it the camera surface (4:3). */
	private void open(Intent intent) {
		// setup() drives create, start, resume and visible. The fake surface holder never calls
		// its callbacks by itself, so the loop below does it.
		controller = Robolectric.buildActivity(BSLiteActivity.class, intent).setup();
		screen = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview()).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated before the single surfaceChanged. 640x480
		// is the 4:3 size that matches the camcorder profile.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, W, H);
		idle(0);
		// Sounds played while opening are cleared, so played() later only reports sounds caused by
		// the test's own actions.
		sounds().clearPlayed();
	}

	private Preview preview() {
		return screen.findViewById(R.id.preview);
	}

	private UIView overlay() {
		return screen.findViewById(R.id.uiView);
	}

	private ToggleButton toggle(int id) {
		return screen.findViewById(id);
	}

	private ShadowSoundPool sounds() {
		try {
			// The pool is pulled from the BSSoundManager singleton by reflection. Reflection
			// errors become an AssertionError, so callers need no throws clause.
			return shadowOf((SoundPool) get(BSSoundManager.class, BSSoundManager.getInstance(app), "mSoundPool"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * True if the given raw resource was played since the last clearPlayed in open().
	 */
	private boolean played(int raw) {
		return sounds().wasResourcePlayed(raw);
	}

	private Camera camera() throws Exception {
		return (Camera) get(CameraPreview.class, preview(), "mCamera");
	}

	/** Draws the overlay as the screen does and returns what it drew. */
	private String drawOverlay() {
		// The shadow canvas records a description line for each drawable drawn and keeps a history
		// of drawn text. The result is those lines followed by one "text X" line per text draw.
		// Tests match "drawable/name " with a trailing space so that icon_battery does not also
		// match icon_battery3.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		overlay().draw(canvas);
		StringBuilder text = new StringBuilder(shadowOf(canvas).getDescription());
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			text.append("\ntext ").append(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return text.toString();
	}

	/** A grey NV21 camera frame. */
	private static byte[] frame(int grey) {
		// NV21 is a full-size luma plane plus interleaved chroma at half the size: 640*480*3/2 =
		// 460800 bytes. Luma gets the grey level and chroma gets 128, the neutral value.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, 0, W * H, (byte) grey);
		Arrays.fill(frame, W * H, frame.length, (byte) 128);
		return frame;
	}

	/** A dark road with two white lane lines from their far points (row 240) to their near points (row 479). */
	private static byte[] road(int farLeft, int nearLeft, int farRight, int nearRight) {
		// Only rows 240 to 479 carry lines. x is interpolated linearly with integer division. For
		// road(250,120,390,520) at row 360 the left line sits at 250 + (-130*120)/239 = 250 - 65 =
		// 185, and at row 479 it reaches exactly 120.
		byte[] frame = frame(60);
		for (int y = H / 2; y < H; y++) {
			for (int x : new int[] {farLeft + (nearLeft - farLeft) * (y - H / 2) / (H / 2 - 1),
					farRight + (nearRight - farRight) * (y - H / 2) / (H / 2 - 1)}) {
				// Each line is 7 pixels wide (x-3 to x+3) at luma 230 on a 60 background. x must
				// stay within 3..W-4, or the fill spills into the next row.
				Arrays.fill(frame, y * W + x - 3, y * W + x + 4, (byte) 230);
			}
		}
		return frame;
	}

	private void show(byte[] frame) throws Exception {
		// Hands the frame to the preview callback the screen registered on the camera, just as a
		// real camera delivery would.
		shadowOf(camera()).invokePreviewCallback(frame);
	}

	private List<String> rows(int type) {
		List<String> names = new ArrayList<>();
		// Row names of the given type; tests use 0 for normal segments and 1 for event segments.
		for (BSLiteVideoData row : BSDriveDBHelper.getInstance(app).getVideoList(type)) {
			names.add(row.getName());
		}
		return names;
	}

	private File saveFolder() {
		// The folder where the tests expect normal recordings to be written.
		return new File(Environment.getExternalStorageDirectory(), "BSDrive/ordinary");
	}

	private void accelerate(float x) {
		// Gravity is held at 9.8 on z and y is 0, so only x changes the sum x+y+z between samples.
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, 0f, 9.8f}).build());
	}

	/** Two accelerometer samples about 1 s apart whose x+y+z differs by change. */
	private void shake(float change) throws InterruptedException {
		// For shake(400) the two sums are 10.8 and 410.8. Thread.sleep advances real time, not the
		// looper clock, between the samples.
		accelerate(1f);
		Thread.sleep(1000);
		accelerate(1f + change);
	}

	/** A GPS fix 1 s and about 1 km after the previous one. */
	private void drive(float metresPerSecond) {
		// Idling first moves elapsedRealtime on by 1000 ms, which adds 1000/1e5 = 0.01 degrees of
		// latitude, about 1.1 km north of the previous fix.
		idle(1000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5 + SystemClock.elapsedRealtime() / 1e5);
		fix.setLongitude(127.0);
		// Speed is in metres per second; 10 m/s is the 36 km/h the overlay is expected to show.
		fix.setSpeed(metresPerSecond);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(location).simulateLocation(fix);
		idle(0);
	}

	/**
	 * With PREF_LDWS_ENABLE false the toggle, or its setting ticked, brings the notice once, and its
	 * answer turns the toggle off.
	 */
	private void refusedByTheTrialGate(int toggle, String setting) {
		// First round: with lane/motion use disabled, tapping the toggle must start the
		// full-screen notice. Answering it must leave the toggle unchecked with no "on"
		// announcement.
		BSUtil.setBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, false);
		open(null);
		toggle(toggle).performClick();
		ShadowActivity.IntentForResult notice = nextForResult();
		assertEquals(NotiDialogFullScreen.class.getName(), notice.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.cannot_use_ldws), notice.intent.getStringExtra("dialog_data_string"));
		shadowOf(screen).receiveResult(notice.intent, Activity.RESULT_OK, null);
		assertFalse(toggle(toggle).isChecked());
		assertFalse(played(R.raw.en_ldws_on) || played(R.raw.en_motion_on));

		// Second round: the setting is stored as on, so the notice comes from opening the screen
		// itself, not from a tap. After it is answered, a pause and resume must not ask again.
		BSUtil.setBoolPreferences(app, setting, true);
		open(null);
		shadowOf(screen).receiveResult(nextForResult().intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertNull(nextForResult());
		assertFalse(toggle(toggle).isChecked());
	}

	private ShadowActivity.IntentForResult nextForResult() {
		// Pops the next activity started for a result, or returns null if none is queued. Each
		// call consumes one entry.
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	private String nextStarted() {
		// Pops the next started activity and returns its class name.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	// --- jobs ----------------------------------------------------------------------------------

	@Test
	public void opensFromTheFreeUseFlowWithCameraOverlayAndMap() throws Exception {
		// The free-use button on BSSerialCertify starts the intent, and that same intent opens the
		// screen, as it does in the app.
		BSSerialCertify certify = Robolectric.buildActivity(BSSerialCertify.class).setup().get();
		certify.findViewById(R.id.btn_use_free).performClick();
		open(shadowOf(certify).getNextStartedActivity());

		assertTrue(shadowOf(camera()).isPreviewing());
		String drawn = drawOverlay();
		// These four icons are expected in the default overlay.
		for (String icon : new String[] {"icon_bg", "icon_circinus", "icon_battery", "icon_receive"}) {
			assertTrue(icon, drawn.contains("drawable/" + icon + " "));
		}
		// Which one is drawn depends on the time of day the test runs at.
		assertTrue(drawn.contains("drawable/icon_sun ") || drawn.contains("drawable/icon_moon "));
		assertTrue(drawn.contains("text 0"));
		assertTrue(screen.findViewById(R.id.bslite_main_left).getLeft() >= 92); // the toggles leave the icons' strip free
		// The map is shown by default; the second half checks that PREF_VIEW_MAP false hides it
		// after reopening.
		SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
		assertFalse(map.isHidden());

		BSUtil.setBoolPreferences(app, BSConfig.PREF_VIEW_MAP, false);
		open(null);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.map).isHidden());
	}

	@Test
	public void mapTypeChosenInSettingsIsTheTypeTheMapShows() throws Exception {
		// labels and types are paired by index. The choice is found by looking the label up in the
		// dialog's item_array, so the order of the dialog's items does not matter.
		int[] labels = {R.string.type_Normal, R.string.type_Satelite, R.string.type_Terrain, R.string.type_Hybrid};
		int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID};
		for (int i = 0; i < labels.length; i++) {
			BSLiteConfiguration settings = Robolectric.buildActivity(BSLiteConfiguration.class).setup().get();
			settings.findViewById(R.id.rel_confi_view_map_setting).performClick();
			ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
			String label = app.getString(labels[i]);
			int choice = Arrays.asList(ask.intent.getStringArrayExtra("item_array")).indexOf(label);
			// The index goes back as dialog_select. The settings screen must store it so that the
			// screen opened next sets that map type.
			shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("dialog_select", choice));
			open(null);
			assertEquals(label, types[i],
					((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMapType());
		}
	}

	@Test
	public void recordToggleRecordsASegmentAndItsStopStoresTheRow() throws Exception {
		open(null);
		ToggleButton record = toggle(R.id.togg_btn_video_record);
		record.performClick();
		// The segment's name is fileNameimg plus ".3gp". The pattern is CHA_ followed by a dotted
		// date and an underscored time.
		File video = new File(saveFolder(), ExternValue.getInstance().fileNameimg + ".3gp");
		assertTrue(video.getName().matches("CHA_\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.3gp"));
		assertTrue(video.exists());
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_rec_time_view).getVisibility());
		// The text is elapsed time over the segment limit; idle(5000) must move it to 00:05.
		assertEquals("00:00/10:00", ((TextView) screen.findViewById(R.id.txt_record_time)).getText().toString());
		assertTrue(played(R.raw.en_rec_start));

		idle(5000);
		assertEquals("00:05/10:00", ((TextView) screen.findViewById(R.id.txt_record_time)).getText().toString());
		record.performClick();
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.rel_rec_time_view).getVisibility());
		assertTrue(played(R.raw.en_rec_end));
		// Stopping by hand stores the row as type 0 and shows a toast that includes the file path
		// string.
		assertTrue(rows(0).contains(video.getName()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.file_path)));
	}

	@Test
	public void blackBoxModeLoopsSegmentsAndRemovesTheOldestFileOverTheSpace() throws Exception {
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BLACKBOX_ON, true);
		// A segment time of 1 ends each segment after about one minute (see idle(60000) below). A
		// space of 1 is the 1 GB cap that the two 600 MB files exceed.
		BSUtil.setIntPreferences(app, BSConfig.PREF_REC_TIME, 1);
		BSUtil.setIntPreferences(app, BSConfig.PREF_REC_SPACE, 1);
		saveFolder().mkdirs();
		File older = new File(saveFolder(), "CHA_2020.01.01_10_00_00.3gp");
		File newer = new File(saveFolder(), "CHA_2020.01.01_10_10_00.3gp");
		for (File file : new File[] {older, newer}) {
			try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
				data.setLength(600L << 20); // 2 x 600 MB is over 1 GB
			}
			// Both files also get type 0 rows, so removing a file has to remove its row as well.
			BSDriveDBHelper.getInstance(app).insertVideo(0, file.getName(), 0, 0);
		}
		// The modification times decide which file is oldest: the one at 1000000 ms goes first.
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);

		open(null);
		// Black-box recording is not running right after open; it is expected about 1 s later.
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		idle(1000);
		assertTrue(toggle(R.id.togg_btn_video_record).isChecked());
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		// Removing the older file leaves 600 MB, under the cap, so the newer file and its row
		// survive.
		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(List.of(newer.getName()), rows(0));

		// The segment must still be running at 61 s after start and must have ended by 62 s. It
		// adds its own row (2 rows in all) without the manual-stop sound, then restarts after
		// another second.
		idle(60000);
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		idle(1000);
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		assertEquals(2, rows(0).size());
		assertFalse(played(R.raw.en_rec_end));
		idle(1000);
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		assertTrue(newer.exists());
	}

	@Test
	public void aShockAboveTheThresholdMakesTheSegmentAnEvent() throws Exception {
		// PREF_AFTER_REC_TIME is set to 1 before opening; the segment is then expected to end
		// between 61 and 62 s after its start, as in the black-box test.
		BSUtil.setIntPreferences(app, BSConfig.PREF_AFTER_REC_TIME, 1);
		open(null);
		toggle(R.id.togg_btn_video_record).performClick();
		String name = ExternValue.getInstance().fileNameimg + ".3gp";
		// A change of 400 in x+y+z must mark the segment as an event (type 1) and play the alert.
		shake(400f);
		assertEquals(1, ExternValue.getInstance().type);
		assertTrue(played(R.raw.set));

		idle(60000);
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		idle(1000);
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		// The finished segment is stored as type 1, and the type is reset to 0 for the next
		// segment.
		assertEquals(List.of(name), rows(1));
		assertEquals(0, ExternValue.getInstance().type);
	}

	@Test
	public void laneToggleKeepsTheTrialGateAndWarnsOnADeparture() throws Exception {
		refusedByTheTrialGate(R.id.togg_btn_ldws, BSConfig.PREF_LDWS_ON);

		BSUtil.setBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, true);
		open(null);
		toggle(R.id.togg_btn_ldws).performClick();
		assertTrue(played(R.raw.en_ldws_on));
		// The near points 120 and 520 meet at 320, which is W/2. The drifted road's near points
		// 250 and 630 meet at 440, 120 px right of centre.
		show(road(250, 120, 390, 520)); // centred in its lane
		// Path draws on the overlay's canvas show that lane lines were drawn.
		assertTrue(shadowOf(overlay().mCanvas).getPathPaintHistoryCount() > 0);
		show(road(300, 250, 450, 630)); // drifted right: the first departure is silent
		show(road(300, 250, 450, 630)); // under 500 ms later: dropped
		assertFalse(played(R.raw.ldws));
		// Real time passes here because the 500 ms gap is measured between frames, not on the
		// looper clock.
		Thread.sleep(600);
		show(road(300, 250, 450, 630));
		assertTrue(played(R.raw.ldws));
	}

	@Test
	public void motionToggleKeepsTheTrialGateAndWarnsWhileStanding() throws Exception {
		refusedByTheTrialGate(R.id.togg_btn_motion, BSConfig.PREF_MOTION_ON);

		BSUtil.setBoolPreferences(app, BSConfig.PREF_LDWS_ENABLE, true);
		open(null);
		toggle(R.id.togg_btn_motion).performClick();
		// With GPS on, tapping the toggle must start no question dialog.
		assertNull(nextForResult());
		assertTrue(played(R.raw.en_motion_on));
		// The luma of columns 0 to 212 rises from 80 to 200 between the two frames, a change in
		// the left third only.
		byte[] leftMoves = frame(80);
		for (int y = 0; y < H; y++) {
			Arrays.fill(leftMoves, y * W, y * W + W / 3, (byte) 200);
		}
		// While moving at 10 m/s the frame change must not warn; after a fix at 0 m/s the same
		// change must.
		drive(10f); // 36 km/h
		show(frame(80));
		show(leftMoves);
		assertFalse(played(R.raw.mod));
		drive(0f);
		show(frame(80));
		show(leftMoves);
		assertTrue(played(R.raw.mod));
	}

	@Test
	public void voiceTogglesAndTheCarsReadingsReachRecorderGuidanceAndOverlay() throws Exception {
		open(null);
		toggle(R.id.togg_btn_voice_record).performClick();
		assertTrue(played(R.raw.en_sound_save_on));
		toggle(R.id.togg_btn_video_record).performClick();
		// With voice recording on, the recorder must take audio from the microphone.
		MediaRecorder recorder = (MediaRecorder) get(Preview.class, preview(), "mRecorder");
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());

		drive(10f); // 36 km/h
		GnssStatus.Builder sky = new GnssStatus.Builder();
		for (int svid = 1; svid <= 4; svid++) {
			// Four GPS satellites with the same signal and position; svid != 4 marks the first
			// three as used in the fix. The overlay is then expected to draw icon_receive4.
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f, true, true, svid != 4, false, 0f, false, 0f);
		}
		shadowOf(location).simulateGnssStatus(sky.build());
		shadowOf(location).simulateGnssStatusFirstFix(1000);
		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] {90f, 0f, 0f}).build());
		// Only "level" is sent, with no scale extra; level 80 is expected to show icon_battery3.
		screen.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		idle(0);
		assertTrue(played(R.raw.en_gps_connect));
		String drawn = drawOverlay();
		assertTrue(drawn.contains("text 36"));
		assertTrue(drawn.contains("drawable/icon_receive4 "));
		// A compass heading of 90 degrees is expected to rotate the needle by -90.
		assertTrue(drawn.contains("rotate -90.0"));
		assertTrue(drawn.contains("drawable/icon_battery3 "));

		// With guidance off, turning lane warning on must still check the toggle but must play no
		// announcement.
		toggle(R.id.togg_btn_voice_ment).performClick(); // guidance off
		assertTrue(played(R.raw.en_voice_guide_off));
		toggle(R.id.togg_btn_ldws).performClick();
		assertTrue(toggle(R.id.togg_btn_ldws).isChecked());
		assertFalse(played(R.raw.en_ldws_on));
	}

	@Test
	public void touchOnTheOverlaysLeftStripChoosesTheIconsShown() {
		open(null);
		long now = SystemClock.uptimeMillis();
		// x = 150 is outside the left strip, so no chooser opens; x = 50 below is inside it.
		overlay().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150f, 100f, 0));
		assertNull(nextForResult()); // a view under 720 px high has a 92 px strip
		overlay().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 100f, 0));
		ShadowActivity.IntentForResult chooser = nextForResult();
		assertEquals(ListCheckboxDialog.class.getName(), chooser.intent.getComponent().getClassName());
		assertTrue(chooser.intent.getBooleanExtra("full_screen", false));

		// check_value is a bit set, stored as-is in PREF_INFO_VIEW_LIST. 0x01|0x04 = 0x05 must
		// leave the compass shown and hide the other four icons, including their numbered
		// variants.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("check_value", 0x01 | 0x04));
		assertEquals(0x05, BSUtil.getIntPreferences(app, BSConfig.PREF_INFO_VIEW_LIST, 0));
		String drawn = drawOverlay();
		assertTrue(drawn.contains("drawable/icon_circinus "));
		for (String hidden : new String[] {"icon_sun", "icon_moon", "icon_battery", "icon_receive"}) {
			assertFalse(hidden, drawn.contains("drawable/" + hidden));
		}
	}

	@Test
	public void topMenuOpensAndClosesByTapFlingAndMenuKeyAndOpensItsScreens() {
		open(null);
		View menu = screen.findViewById(R.id.bslite_main_top);
		screen.findViewById(R.id.img_top_menu_top_down).performClick();
		// 400 ms lets the menu's show/hide transition finish before its visibility is read.
		idle(400);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		idle(400);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_top_menu_top_down).getVisibility());

		// The menu key must open the menu, just as the arrow does.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle(400);
		assertEquals(View.VISIBLE, menu.getVisibility());
		fling(400f, 100f); // up
		idle(400);
		assertEquals(View.GONE, menu.getVisibility());
		fling(100f, 400f); // down
		idle(400);
		assertEquals(View.VISIBLE, menu.getVisibility());

		screen.findViewById(R.id.btn_top_setting).performClick();
		assertEquals(BSLiteConfiguration.class.getName(), nextStarted());
		screen.findViewById(R.id.btn_top_record).performClick();
		assertEquals(BSLiteVideoListMain.class.getName(), nextStarted());
		screen.findViewById(R.id.btn_top_phone).performClick();
		assertEquals(BSLiteEmergencyCall.class.getName(), nextStarted());
		screen.findViewById(R.id.btn_top_help).performClick();
		assertEquals(BSLiteHelpMain.class.getName(), nextStarted());
	}

	private void fling(float fromY, float toY) {
		// One drag at x = 150 that covers the whole distance in 40 ms, with a move event at the
		// midpoint, so it is fast enough to count as a fling.
		long down = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150f, fromY, 0));
		screen.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150f, (fromY + toY) / 2, 0));
		screen.onTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 150f, toY, 0));
	}

	@Test
	public void firstRunAsksThenOpensTheInstallGuide() {
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BSLITE_FIRST_RUN, true);
		open(null);
		// The prompt must not appear at once, but within 500 ms.
		assertNull(nextForResult());
		idle(500);
		ShadowActivity.IntentForResult prompt = nextForResult();
		assertEquals(NotiDialogFullScreen.class.getName(), prompt.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.install_guide_popup), prompt.intent.getStringExtra("dialog_data_string"));
		// Even a cancel must clear the first-run flag and open step 1 of the guide.
		shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
		assertFalse(BSUtil.getBoolPreferences(app, BSConfig.PREF_BSLITE_FIRST_RUN, true));
		assertEquals(BSLiteInstallGuideStep1.class.getName(), nextStarted());
	}

	@Test
	public void backTwiceWithinThreeSecondsExitsAndOnceForABs200User() {
		open(null);
		screen.onBackPressed();
		// The first press only shows the hint toast, padded with four spaces on each side.
		assertEquals("    " + app.getString(R.string.one_more_back) + "    ", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		idle(3000);
		// After 3000 ms the window has passed, so this press counts as a new first press; the one
		// 2000 ms later exits.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		idle(2000);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// A BS200 user leaves on the first press.
		BSUtil.setIntPreferences(app, BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_BS200);
		open(null);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theNightSkinAppliesAtNight() {
		TimeZone day = TimeZone.getDefault();
		try {
			// a zone where it is now 02:xx
			long hour = System.currentTimeMillis() / 3600000 % 24;
			// hour is the current UTC hour, so an offset of (26 - hour) % 24 puts local time at
			// 02. For example, at 10:xx UTC the offset is +16, and 10 + 16 = 26 gives 02:xx.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (26 - hour) % 24)));
			open(null);
			assertEquals(R.drawable.btn_voice_record_toggle_night,
					shadowOf(toggle(R.id.togg_btn_voice_record).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.btn_voice_guide_toggle_night,
					shadowOf(toggle(R.id.togg_btn_voice_ment).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.btn_bslite_toggle_night, shadowOf(toggle(R.id.togg_btn_ldws).getBackground()).getCreatedFromResId());
			// For each night background, the checked and unchecked states must resolve to
			// different drawables.
			for (int id : new int[] {R.id.togg_btn_ldws, R.id.togg_btn_voice_record, R.id.togg_btn_voice_ment, R.id.togg_btn_video_record}) {
				Drawable night = toggle(id).getBackground();
				night.setState(new int[] {android.R.attr.state_checked});
				Drawable checked = night.getCurrent();
				night.setState(new int[0]);
				assertNotSame(checked, night.getCurrent());
			}

			// With night mode off, the day drawable is expected even at 02:xx.
			BSUtil.setBoolPreferences(app, BSConfig.PREF_USE_NIGHT_MODE, false);
			open(null);
			assertEquals(R.drawable.btn_voice_record_toggle,
					shadowOf(toggle(R.id.togg_btn_voice_record).getBackground()).getCreatedFromResId());
		} finally {
			TimeZone.setDefault(day);
		}
	}

	// --- rules, branches and error paths the jobs rest on -------------------------------------

	@Test
	public void recordingNeedsMountedStorageAndAGigabyteFree() {
		// With storage removed, the tap must show only the toast and must not record.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open(null);
		toggle(R.id.togg_btn_video_record).performClick();
		assertEquals("메모리부족", ShadowToast.getTextOfLatestToast());
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 available blocks of the shadow's 4096-byte size is about 410 MB, under the 1 GB a
		// recording needs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100000, 100000); // 400 MB
		open(null);
		toggle(R.id.togg_btn_video_record).performClick();
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		assertFalse(played(R.raw.en_rec_start));
	}

	@Test
	public void withSaveAlwaysOffANormalSegmentIsDeletedAndNotStored() {
		// With save-always off, a normal segment is expected to be deleted on stop and never
		// stored.
		BSUtil.setBoolPreferences(app, BSConfig.PREF_REC_ALWAYS, false);
		open(null);
		ToggleButton record = toggle(R.id.togg_btn_video_record);
		record.performClick();
		File video = new File(saveFolder(), ExternValue.getInstance().fileNameimg + ".3gp");
		assertTrue(video.exists());
		idle(2000);
		record.performClick();
		assertFalse(video.exists());
		assertTrue(rows(0).isEmpty());
	}

	@Test
	public void aRecorderThatCannotStartLeavesTheScreenNotRecording() {
		// Without the surface callbacks from open(), the recorder cannot start, so the screen must
		// undo the tap.
		controller = Robolectric.buildActivity(BSLiteActivity.class).setup(); // no camera surface yet
		screen = controller.get();
		toggle(R.id.togg_btn_video_record).performClick();
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
		assertFalse(toggle(R.id.togg_btn_video_record).isChecked());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.rel_rec_time_view).getVisibility());
		assertFalse(played(R.raw.en_rec_start));
	}

	@Test
	public void aRecorderWhoseStopFailsIsReleasedAndTheScreenStops() throws Exception {
		open(null);
		ToggleButton record = toggle(R.id.togg_btn_video_record);
		// after a failed start, and right after a start with no data yet
		for (RuntimeException failure : new RuntimeException[] {new IllegalStateException(), new RuntimeException("stop failed.")}) {
			record.performClick();
			// The recorder field is swapped for one whose stop throws, after a real start. The
			// screen must still end in STATE_END and release this recorder.
			MediaRecorder recorder = new MediaRecorder() {
				@Override
				public void stop() {
					throw failure;
				}
			};
			set(Preview.class, preview(), "mRecorder", recorder);
			// The segment runs for 2 s before the stop; the second idle lets the screen settle
			// before the next round.
			idle(2000);
			record.performClick();
			assertEquals(Preview.STATE_END, preview().getPreviewRunState());
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
			idle(2000);
		}
	}

	@Test
	public void leavingTheScreenStopsAndStoresTheSegmentAndDropsAQueuedStart() {
		BSUtil.setBoolPreferences(app, BSConfig.PREF_BLACKBOX_ON, true);
		open(null);
		// Black-box mode starts a segment about 1 s after open.
		idle(1000);
		String name = ExternValue.getInstance().fileNameimg + ".3gp";
		assertEquals(Preview.STATE_REC, preview().getPreviewRunState());
		// Pausing must stop and store the running segment at once and uncheck the toggle; no
		// restart may follow.
		controller.pause();
		assertFalse(toggle(R.id.togg_btn_video_record).isChecked());
		assertEquals(List.of(name), rows(0));
		idle(2000);
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());

		open(null);
		// The pause comes within the first second, so the start that resume queued must be
		// dropped.
		controller.pause(); // before the start queued by resume
		idle(1000);
		assertEquals(Preview.STATE_END, preview().getPreviewRunState());
	}

	@Test
	public void aClosedScreenNoLongerHearsTheGpsStatus() {
		open(null);
		// After destroy, a first-fix event must no longer reach the screen.
		controller.pause().stop().destroy();
		shadowOf(location).simulateGnssStatusFirstFix(1000);
		idle(0);
		assertFalse(played(R.raw.en_gps_connect));
	}

	@Test
	public void theSensitivityLevelSetsTheShockThreshold() throws Exception {
		BSUtil.setIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL, 0);
		open(null);
		shake(310f); // scores about 3000: under level 0's 3200
		assertEquals(0, ExternValue.getInstance().type);
		assertFalse(played(R.raw.set));

		// The level is changed before the second open(), so the reopened screen is the one
		// expected to use it.
		BSUtil.setIntPreferences(app, BSConfig.PREF_SENSITIVE_LEVEL, 4);
		open(null);
		shake(200f); // scores up to 2000: over level 4's 1800, not over level 3's 2000
		assertEquals(1, ExternValue.getInstance().type);
		assertTrue(played(R.raw.set));
	}

	@Test
	public void motionWithGpsOffAsksAndOkOpensTheLocationSettings() {
		// With the GPS provider off, the motion toggle must ask first and must not announce
		// itself.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open(null);
		toggle(R.id.togg_btn_motion).performClick();
		ShadowActivity.IntentForResult ask = nextForResult();
		assertEquals(NotiDialog.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.gps_disable_noti), ask.intent.getStringExtra("dialog_data_string"));
		assertTrue(ask.intent.getBooleanExtra("use_cancel", false));
		assertFalse(played(R.raw.en_motion_on));
		shadowOf(screen).getNextStartedActivity(); // the question
		// A cancel starts nothing; an OK must open the system location settings.
		shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
