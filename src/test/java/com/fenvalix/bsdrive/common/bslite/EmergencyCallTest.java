/*
 * Exercises the emergency-call screen, which shows the stored insurer and emergency numbers or a
 * no-number label. The screen lets each number be rewritten through a phone-type text input dialog
 * started for a result, and dials the shown number with ACTION_DIAL. write() performs the dialog
 * round trip: it builds the dialog from the screen's own intent and feeds the result back, so the
 * tests check both the labels and the stored preferences.
 */
package com.fenvalix.bsdrive.common.bslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.TextInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the write button, types into the input dialog, taps its confirm or cancel and hands back its answer. */
	private static void write(BSLiteEmergencyCall call, int button, String number, int dialogButton) {
		call.findViewById(button).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(call).getNextStartedActivityForResult();
		assertEquals(TextInputDialog.class.getName(), ask.intent.getComponent().getClassName());
		TextInputDialog dialog = Robolectric.buildActivity(TextInputDialog.class, ask.intent).setup().get();
		EditText edit = dialog.findViewById(R.id.edit_text_number);
		// The entry field must open the phone keypad.
		assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());
		edit.setText(number);
		dialog.findViewById(dialogButton).performClick();
		assertTrue(dialog.isFinishing());
		// The result reaches the screen's onActivityResult by matching the original request
		// intent.
		shadowOf(call).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void storedNumbersShowAndAWrittenNumberIsStoredAndDialled() {
		BSUtil.setStringPreferences(app, BSConfig.PREF_INSURER_NUMBER, "15881234");
		BSLiteEmergencyCall call = Robolectric.buildActivity(BSLiteEmergencyCall.class).setup().get();
		assertEquals("15881234", text(call, R.id.txt_insurer_num));
		assertEquals(app.getString(R.string.no_number), text(call, R.id.txt_emergency_num));

		write(call, R.id.btn_emergency_write, "119", R.id.btn_popup_confirm);
		assertEquals("119", text(call, R.id.txt_emergency_num));
		assertEquals("119", BSUtil.getStringPreferences(app, BSConfig.PREF_EMERGENCY_NUMBER));
		// Writing one number leaves the other stored number untouched.
		assertEquals("15881234", BSUtil.getStringPreferences(app, BSConfig.PREF_INSURER_NUMBER));

		call.findViewById(R.id.btn_emergency_call).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes in a tel: URI; ACTION_DIAL opens the dialler without placing the call.
		assertEquals(Uri.parse("tel:119"), dial.getData());
		call.findViewById(R.id.btn_insurer_call).performClick();
		assertEquals(Uri.parse("tel:15881234"), shadowOf(call).getNextStartedActivity().getData());

		call.findViewById(R.id.btn_top_back).performClick();
		assertTrue(call.isFinishing());
	}

	@Test
	public void emptyOrCancelledEntriesChangeNothingAndNoNumberIsNotDialled() {
		BSLiteEmergencyCall call = Robolectric.buildActivity(BSLiteEmergencyCall.class).setup().get();
		// An empty entry that is confirmed and a typed entry that is cancelled must both leave the
		// insurer number unset.
		write(call, R.id.btn_insurer_write, "", R.id.btn_popup_confirm);
		write(call, R.id.btn_insurer_write, "112", R.id.btn_popup_cancel);
		assertEquals(app.getString(R.string.no_number), text(call, R.id.txt_insurer_num));
		assertNull(BSUtil.getStringPreferences(app, BSConfig.PREF_INSURER_NUMBER));

		// Drops the dialog intents the writes started, so only dial attempts remain to be checked.
		shadowOf(call).clearNextStartedActivities();
		call.findViewById(R.id.btn_insurer_call).performClick();
		// Neither call button dials while its label shows the no-number text.
		call.findViewById(R.id.btn_emergency_call).performClick();
		((TextView) call.findViewById(R.id.txt_emergency_num)).setText("");
		// An emptied label must not dial either.
		call.findViewById(R.id.btn_emergency_call).performClick();
		assertNull(shadowOf(call).getNextStartedActivity());
	}
}
