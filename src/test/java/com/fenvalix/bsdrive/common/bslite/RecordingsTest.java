/*
 * Tests the recordings screens: the storage summary that opens the two lists, the list of one
 * video type with lock, select-all and delete, and the video player. Recordings are rows put into
 * the app database through BSDriveDBHelper. Where deletion is checked, they are also empty files
 * under the save folder. The list shows rows newest first, and delete removes both row and file
 * unless the row is locked. The player runs on Robolectric's MediaPlayer shadow with a duration
 * registered per path, and idle() advances the main looper's clock so that timed progress updates
 * fire.
 */
package com.fenvalix.bsdrive.common.bslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.db.BSDriveDBHelper;
import com.fenvalix.bsdrive.common.db.BSLiteVideoData;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced before each test by freshDatabase().
	 */
	private BSDriveDBHelper db;

	@Before
	public void freshDatabase() {
		// the helper is a process-wide singleton: start each test on a new database in this test's files
		ReflectionHelpers.setStaticField(BSDriveDBHelper.class, "sDBHelper", null);
		db = BSDriveDBHelper.getInstance(app);
	}

	/**
	 * Advances the main looper's clock and runs every callback due within that span, such as the
	 * player's progress updates.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Creates an empty file where the list looks for recordings; createNewFile returns false for
	 * an existing file, so a leftover file fails the test.
	 */
	private static File saved(String name) throws Exception {
		File file = new File(BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT, name);
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		return file;
	}

	/**
	 * Lets pending layout run first, then turns an adapter position into a child index, because
	 * the ListView holds only its visible rows.
	 */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Flattens rows to "name" or "name locked" (isLock 1) so a whole list compares in one
	 * assertion.
	 */
	private static List<String> names(List<BSLiteVideoData> items) {
		List<String> names = new ArrayList<>();
		for (BSLiteVideoData item : items) {
			names.add(item.getName() + (item.getIsLock() == 1 ? " locked" : ""));
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainShowsTotalAndFreeSpaceAndOpensBothLists() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 524288 blocks of 4096 bytes are 2 GiB and 131072 blocks are 512 MiB, shown as 2.00 and
		// 0.50 GB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 131072, 131072); // 4 KiB blocks
		BSLiteVideoListMain main = Robolectric.buildActivity(BSLiteVideoListMain.class).setup().get();
		assertEquals(" 2.00 GB", text(main, R.id.txt_all_memory_size));
		assertEquals(" 0.50 GB", text(main, R.id.txt_free_memory_size));

		int[] buttons = {R.id.btn_video_movie_list, R.id.btn_video_event_list};
		// The button index doubles as the expected video_Type extra: 0 for the ordinary list, 1
		// for the event list.
		for (int type = 0; type < 2; type++) {
			main.findViewById(buttons[type]).performClick();
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(BSLiteVideoList.class.getName(), list.getComponent().getClassName());
			assertEquals(type, list.getIntExtra("video_Type", -1));
		}
		main.findViewById(R.id.btn_top_back).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	public void listShowsItsTypeNewestFirstAndATapOpensTheFile() {
		// Two rows of type 0 and one of type 1; sizes 5242880 and 1048576 bytes show as 5.00 and
		// 1.00 MB.
		db.insertVideo(0, "CHA_2024.01.02_12_34_56.3gp", 5242880, 0);
		db.insertVideo(1, "CHA_2024.01.02_13_00_00.3gp", 1024, 0);
		db.insertVideo(0, "CHA_2024.01.03_08_00_00.3gp", 1048576, 0);

		BSLiteVideoList list = Robolectric.buildActivity(BSLiteVideoList.class,
				new Intent(app, BSLiteVideoList.class).putExtra("video_Type", 0)).setup().get();
		assertEquals(app.getString(R.string.ordinary_movie), text(list, R.id.txt_title));
		ListView rows = list.findViewById(R.id.file_listview);
		// Only the type-0 rows are listed, with the later time in the name first.
		assertEquals(2, rows.getCount());
		assertEquals("CHA_2024.01.03_08_00_00.3gp / 1.00 MB",
				((TextView) row(rows, 0).findViewById(R.id.file_list_name)).getText().toString());
		assertEquals("CHA_2024.01.02_12_34_56.3gp / 5.00 MB",
				((TextView) row(rows, 1).findViewById(R.id.file_list_name)).getText().toString());

		shadowOf(rows).performItemClick(1);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"BSDrive/ordinary/CHA_2024.01.02_12_34_56.3gp")), view.getData());

		BSLiteVideoList events = Robolectric.buildActivity(BSLiteVideoList.class,
				new Intent(app, BSLiteVideoList.class).putExtra("video_Type", 1)).setup().get();
		assertEquals(app.getString(R.string.event), text(events, R.id.txt_title));
		View title = events.findViewById(R.id.txt_title);
		// With real text measuring, the title must fit between the back and delete-all buttons.
		assertTrue(title.getLeft() >= events.findViewById(R.id.btn_top_back).getRight()
				&& title.getRight() <= events.findViewById(R.id.btn_top_dele_all).getLeft());
		assertEquals(1, ((ListView) events.findViewById(R.id.file_listview)).getCount());
	}

	@Test
	public void lockSelectAndDeleteKeepOnlyTheLockedFile() throws Exception {
		File older = saved("CHA_2024.01.01_10_00_00.3gp");
		File newer = saved("CHA_2024.01.02_10_00_00.3gp");
		db.insertVideo(0, older.getName(), 10, 0);
		db.insertVideo(0, newer.getName(), 10, 0);
		// Built without a video_Type extra, the list shows type 0.
		BSLiteVideoList list = Robolectric.buildActivity(BSLiteVideoList.class).setup().get();
		ListView rows = list.findViewById(R.id.file_listview);

		// Row 0 holds the newer file; each lock click toggles the lock and shows a toast, and the
		// third click leaves it locked.
		CheckBox lock = row(rows, 0).findViewById(R.id.check_file_lock);
		lock.performClick();
		assertEquals(app.getString(R.string.file_lock_expl), ShadowToast.getTextOfLatestToast());
		lock.performClick();
		assertEquals(app.getString(R.string.file_unlock_expl), ShadowToast.getTextOfLatestToast());
		lock.performClick();
		assertTrue(lock.isChecked());
		assertEquals(List.of(newer.getName() + " locked", older.getName()), names(db.getVideoList(0)));

		// Delete-all selects every row and relabels itself unselect-all.
		list.findViewById(R.id.btn_top_dele_all).performClick();
		assertEquals(app.getString(R.string.unselect_all), text(list, R.id.btn_top_dele_all));
		assertTrue(((CheckBox) row(rows, 1).findViewById(R.id.check_file_select)).isChecked());
		// Delete first asks through a NotiDialog, and the list acts only on that dialog's result.
		list.findViewById(R.id.btn_top_dele).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(NotiDialog.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.delete_noti), ask.intent.getStringExtra("dialog_data_string"));

		// Cancel deletes nothing; OK removes the unlocked file and its row, keeps the locked one
		// and reports it in a toast.
		shadowOf(list).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(older.exists());
		shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(List.of(newer.getName() + " locked"), names(db.getVideoList(0)));
		assertEquals(app.getString(R.string.lock_file_undelete), ShadowToast.getTextOfLatestToast());
		// After a delete, the list shrinks and the button reads select-all again.
		assertEquals(1, rows.getCount());
		assertEquals(app.getString(R.string.select_all), text(list, R.id.btn_top_dele_all));

		list.findViewById(R.id.btn_top_dele_all).performClick(); // "select all" after a delete selects again
		assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.check_file_select)).isChecked());
		assertEquals(app.getString(R.string.unselect_all), text(list, R.id.btn_top_dele_all));
	}

	@Test
	public void aSelectedRowIsDeletedAloneAndOtherTypesStay() throws Exception {
		File kept = saved("CHA_2024.01.01_10_00_00.3gp");
		File gone = saved("CHA_2024.01.02_10_00_00.3gp");
		File event = saved("CHA_2024.01.03_10_00_00.3gp");
		db.insertVideo(0, kept.getName(), 10, 0);
		db.insertVideo(0, gone.getName(), 10, 0);
		db.insertVideo(1, event.getName(), 10, 0);
		BSLiteVideoList list = Robolectric.buildActivity(BSLiteVideoList.class).setup().get();
		ListView rows = list.findViewById(R.id.file_listview);

		((CheckBox) row(rows, 0).findViewById(R.id.check_file_select)).performClick();
		// Row 0, the newest type-0 file, was selected alone, so only it is deleted; the other
		// type-0 file and the event row stay.
		list.findViewById(R.id.btn_top_dele).performClick();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertFalse(gone.exists());
		assertTrue(kept.exists() && event.exists());
		assertEquals(List.of(kept.getName()), names(db.getVideoList(0)));
		assertEquals(1, db.getVideoList(1).size());

		((CheckBox) row(rows, 0).findViewById(R.id.check_file_select)).performClick();
		((CheckBox) row(rows, 0).findViewById(R.id.check_file_select)).performClick();
		// The two taps above select and then unselect, so this delete finds nothing selected and
		// keeps the remaining file.
		list.findViewById(R.id.btn_top_dele).performClick();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(kept.exists());
		assertEquals(1, rows.getCount());
	}

	/**
	 * The player reads the recording's start time from this name, and the record-time label adds
	 * playback time to it.
	 */
	private static final String RECORDING = "CHA_2024.01.02_12_34_56.3gp";

	/**
	 * Runs the SurfaceHolder callbacks by hand over a copy of the list, so a callback that adds or
	 * removes one cannot upset the loop.
	 */
	private VideoPlayer player(String path) {
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
				new Intent(app, VideoPlayer.class).putExtra("videoPath", path)).setup().get();
		SurfaceView surface = player.findViewById(R.id.surface);
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	/**
	 * True when the button's background was created from the play drawable.
	 */
	private static boolean showsPlay(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.play;
	}

	@Test
	public void playerPlaysPausesStopsAndSeeksARecording() {
		String path = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT + "/" + RECORDING;
		// Registers a 600000 ms duration with no preparation delay for this path, so the player
		// can open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
		VideoPlayer player = player(path);
		SurfaceView surface = player.findViewById(R.id.surface);
		SeekBar seek = player.findViewById(R.id.seek_playtime);
		View play = player.findViewById(R.id.play);
		assertEquals(600000, seek.getMax());
		// Reporting the surface size starts playback.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		assertFalse(showsPlay(play));
		assertTrue(player.mPlayer.isPlaying());

		// After 2500 ms the play time shows whole seconds, 00:00:02, and the record time is
		// 12:34:56 plus two seconds; the bar must be within 100 ms of 2500.
		idle(2500);
		assertEquals("00:00:02", text(player, R.id.txt_play_time));
		assertEquals("2024.01.02 12:34:58", text(player, R.id.txt_rec_time));
		assertEquals(2500, seek.getProgress(), 100);

		// The seek applies when the touch ends; 90000 ms is 1:30, so the record time becomes
		// 12:36:26.
		seek.setProgress(90000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle(200);
		assertEquals("00:01:30", text(player, R.id.txt_play_time));
		assertEquals("2024.01.02 12:36:26", text(player, R.id.txt_rec_time));

		// Pausing freezes the play time through the next second of clock, and a second click
		// resumes playback.
		play.performClick();
		assertFalse(player.mPlayer.isPlaying());
		assertTrue(showsPlay(play));
		idle(1000);
		assertEquals("00:01:30", text(player, R.id.txt_play_time));
		play.performClick();
		assertTrue(player.mPlayer.isPlaying());
		assertFalse(showsPlay(play));

		// Stop leaves the player PREPARED, so play can start again, while the shown time stays
		// frozen.
		player.findViewById(R.id.stop).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player.mPlayer).getState());
		assertTrue(showsPlay(play));
		String stoppedAt = text(player, R.id.txt_play_time);
		idle(1000);
		assertEquals(stoppedAt, text(player, R.id.txt_play_time));
		play.performClick();
		assertTrue(player.mPlayer.isPlaying());
	}

	@Test
	public void playerReportsAFileItCannotOpen() {
		// No media info is registered for this path, so opening it fails and a toast starting with
		// "error : " reports the failure.
		player(BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT + "/CHA_2024.01.02_00_00_00.3gp");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error : "));
	}
}
