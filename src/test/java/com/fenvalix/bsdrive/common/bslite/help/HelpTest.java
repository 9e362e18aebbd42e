/*
 * Drives the help menu, the function-help screen and the six install-guide steps in Robolectric,
 * then checks what each click does: which activity it starts, what text it shows, which
 * preferences it stores and whether the screen finishes. The install-guide tests depend on the
 * application's preferences. Step one writes the car type, width and height. The step-two and tab
 * tests write a type themselves before building a step. The notice test writes none, and with no
 * type stored the step tabs stay on step one. Each click that moves to another step finishes its
 * own screen, so these tests build a new activity for each click.
 */
package com.fenvalix.bsdrive.common.bslite.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep1;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep2;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep3;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep4;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep5;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep6;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * The application context, used to resolve expected strings and to read and write the same
	 * preferences the screens use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * TABS and STEPS line up by index: TABS[i] is the radio button checked on STEPS[i], and
	 * clicking it from another step should start STEPS[i].
	 */
	private static final int[] TABS = {R.id.btn_guide_step1, R.id.btn_guide_step2, R.id.btn_guide_step3,
			R.id.btn_guide_step4, R.id.btn_guide_step5, R.id.btn_guide_step6};
	private static final Class<?>[] STEPS = {BSLiteInstallGuideStep1.class, BSLiteInstallGuideStep2.class,
			BSLiteInstallGuideStep3.class, BSLiteInstallGuideStep4.class, BSLiteInstallGuideStep5.class,
			BSLiteInstallGuideStep6.class};

	/**
	 * Takes the next started intent off the shadow's queue, so each call checks a different start;
	 * if nothing was started it fails instead of returning.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Expects the view's background to be an AnimationDrawable; any other background makes the
	 * cast fail, not the assertion.
	 */
	private static boolean animating(Activity activity, int id) {
		return ((AnimationDrawable) ((ImageView) activity.findViewById(id)).getBackground()).isRunning();
	}

	@Test
	public void helpMainOpensFunctionHelpAndInstallGuideAndBackCloses() {
		BSLiteHelpMain help = Robolectric.buildActivity(BSLiteHelpMain.class).setup().get();
		help.findViewById(R.id.btn_help_display).performClick();
		assertEquals(BSLiteDisplayHelp.class.getName(), started(help));
		help.findViewById(R.id.btn_help_install).performClick();
		assertEquals(BSLiteInstallGuideStep1.class.getName(), started(help));
		assertFalse(help.isFinishing());
		help.findViewById(R.id.btn_top_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	public void functionHelpExplainsEachControl() {
		// Each row holds a control's view id, the title string it should put in txt_expl_title and
		// the text it should put in txt_expl.
		int[][] controls = {
				{R.id.togg_btn_ldws, R.string.expl_ldws_title, R.string.expl_ldws},
				{R.id.togg_btn_motion, R.string.expl_motion_title, R.string.expl_motion},
				{R.id.togg_btn_voice_record, R.string.expl_voice_rec_title, R.string.expl_voice_rec},
				{R.id.togg_btn_voice_ment, R.string.expl_mute_title, R.string.expl_mute},
				{R.id.togg_btn_video_record, R.string.expl_record_title, R.string.expl_record},
				{R.id.btn_top_setting, R.string.expl_config_title, R.string.expl_config},
				{R.id.btn_top_record, R.string.expl_rec_list_title, R.string.expl_rec_list},
				{R.id.btn_top_phone, R.string.expl_emergency_title, R.string.expl_emergency},
				{R.id.btn_top_help, R.string.expl_help_title, R.string.expl_help},
				{R.id.img_icon_speed, R.string.expl_speed_title, R.string.expl_speed},
				{R.id.img_icon_sun, R.string.expl_mode_title, R.string.expl_mode},
				{R.id.img_icon_compass, R.string.expl_compass_title, R.string.expl_compass},
				{R.id.img_icon_battery, R.string.expl_battery_title, R.string.expl_battery},
				{R.id.img_icon_gps, R.string.expl_gps_title, R.string.expl_gps}};
		BSLiteDisplayHelp help = Robolectric.buildActivity(BSLiteDisplayHelp.class).setup().get();
		Rect shown = new Rect();
		for (int[] control : controls) {
			View view = help.findViewById(control[0]);
			// The control must be entirely on screen, with its visible rect as wide as the view,
			// and at least 48 pixels wide. Native graphics mode is needed to give real text sizes
			// for this.
			assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && view.getWidth() >= 48);
			view.performClick();
			assertEquals(app.getString(control[1]), text(help, R.id.txt_expl_title));
			assertEquals(app.getString(control[2]), text(help, R.id.txt_expl));
		}
	}

	@Test
	public void stepOneStoresEachCarTypeWithItsSizeAndGoesToStepTwo() {
		// Each row holds a layout id and the width and height that click stores, and the row index
		// is the car type stored. For example, row 2 (lin_car_mid) should store type 2, width 1800
		// and height 1250.
		int[][] cars = {{R.id.lin_car_small, 1600, 1210}, {R.id.lin_car_smid, 1700, 1230}, {R.id.lin_car_mid, 1800, 1250},
				{R.id.lin_car_big, 1850, 1280}, {R.id.lin_car_suv, 1850, 1500}};
		for (int type = 0; type < cars.length; type++) {
			// A new step one is built for each car because the click finishes the screen it came
			// from.
			BSLiteInstallGuideStep1 step1 = Robolectric.buildActivity(BSLiteInstallGuideStep1.class).setup().get();
			step1.findViewById(cars[type][0]).performClick();
			assertEquals(type, BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_TYPE, -1));
			assertEquals(cars[type][1], BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_WIDTH, -1));
			assertEquals(cars[type][2], BSUtil.getIntPreferences(app, BSConfig.PREF_CAR_INFO_HEIGHT, -1));
			assertEquals(BSLiteInstallGuideStep2.class.getName(), started(step1));
			assertTrue(step1.isFinishing());
		}
	}

	@Test
	public void stepTabsWithoutACarTypeShowTheNoticeEachTimeAndStayOnStepOne() {
		BSLiteInstallGuideStep1 step1 = Robolectric.buildActivity(BSLiteInstallGuideStep1.class).setup().get();
		assertTrue(((RadioButton) step1.findViewById(R.id.btn_guide_step1)).isChecked());
		// Step three is tapped twice to show that the notice comes again on a repeat tap, not just
		// the first time.
		for (int tab : new int[] {R.id.btn_guide_step3, R.id.btn_guide_step3, R.id.btn_guide_step6}) {
			step1.findViewById(tab).performClick();
			ShadowActivity.IntentForResult notice = shadowOf(step1).getNextStartedActivityForResult();
			assertEquals(NotiDialogFullScreen.class.getName(), notice.intent.getComponent().getClassName());
			assertEquals(app.getString(R.string.install_car_select), notice.intent.getStringExtra("dialog_data_string"));
			// Returning RESULT_OK from the notice must neither move the checked tab nor close step
			// one.
			shadowOf(step1).receiveResult(notice.intent, Activity.RESULT_OK, null);
			assertTrue(((RadioButton) step1.findViewById(R.id.btn_guide_step1)).isChecked());
			assertFalse(step1.isFinishing());
		}
		// Three taps gave exactly three notices, with nothing else started.
		assertNull(shadowOf(step1).getNextStartedActivityForResult());
	}

	@Test
	public void stepTwoShowsTheSuvOrTheCarWithTheMountingHeight() {
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SUV);
		// The height shown is the stored value divided by ten: 1500 appears as 150 in both the
		// sentence and the cm label.
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_INFO_HEIGHT, 1500);
		BSLiteInstallGuideStep2 suv = Robolectric.buildActivity(BSLiteInstallGuideStep2.class).setup().get();
		assertEquals(View.VISIBLE, suv.findViewById(R.id.rel_type_car_suv).getVisibility());
		assertEquals(View.INVISIBLE, suv.findViewById(R.id.rel_type_car).getVisibility());
		assertTrue(animating(suv, R.id.ani_img_type_suv));
		assertEquals(String.format(app.getString(R.string.setp2_text), 150), text(suv, R.id.txt_step_2));
		assertEquals("150cm", text(suv, R.id.txt_step_2_height));

		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_MID);
		// 1255 shows as 125, not 126, so the remainder is dropped rather than rounded.
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_INFO_HEIGHT, 1255);
		BSLiteInstallGuideStep2 car = Robolectric.buildActivity(BSLiteInstallGuideStep2.class).setup().get();
		assertEquals(View.VISIBLE, car.findViewById(R.id.rel_type_car).getVisibility());
		assertEquals(View.INVISIBLE, car.findViewById(R.id.rel_type_car_suv).getVisibility());
		assertTrue(animating(car, R.id.ani_img_type_car));
		assertTrue(text(car, R.id.txt_step_2).contains("125"));
		assertEquals("125cm", text(car, R.id.txt_step_2_height));
	}

	@Test
	public void everyStepRunsItsAnimationAndItsTabsAndBackWork() {
		// A car type is stored so that the tabs move between steps instead of showing the
		// car-select notice.
		BSUtil.setIntPreferences(app, BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SMALL);
		// Indexed like STEPS; a zero means that step has no animation to check.
		int[] animations = {0, 0, R.id.ani_img_setp_3, R.id.ani_img_setp_4, R.id.ani_img_setp_5, 0};
		for (int step = 0; step < STEPS.length; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) STEPS[step];
			Activity shown = Robolectric.buildActivity(type).setup().get();
			assertTrue(((RadioButton) shown.findViewById(TABS[step])).isChecked());
			// Opening a step must not start any other activity by itself.
			assertNull(shadowOf(shown).getNextStartedActivity());
			if (animations[step] != 0) {
				assertTrue(animating(shown, animations[step]));
			}
			shown.findViewById(R.id.btn_top_back).performClick();
			assertTrue(shown.isFinishing());
			for (int tab = 0; tab < TABS.length; tab++) {
				if (tab != step) {
					// A new instance is built for each tab because a successful tab click finishes
					// its screen, which would spoil the next click.
					Activity from = Robolectric.buildActivity(type).setup().get();
					from.findViewById(TABS[tab]).performClick();
					assertEquals(STEPS[tab].getName(), started(from));
					assertTrue(from.isFinishing());
				}
			}
		}
	}
}
