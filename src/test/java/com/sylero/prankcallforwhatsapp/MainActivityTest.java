/*
 * Robolectric tests for the setup screen, and the static helpers CallTest imports. A user fills in
 * the words, name and time, then taps the toggle. The screen stores them in the user_data
 * preferences, schedules an RTC_WAKEUP broadcast to AlarmReceiver and shows the next call. A
 * second tap cancels it all. The tests also cover picking the caller's photo through a chooser and
 * the Rate dialog that back opens.
 */
package com.sylero.prankcallforwhatsapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does, from the manifest's launcher entry. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved from the manifest, so opensTheSetupScreen can check
		// which activity the launcher really opens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Puts a picture into the host's media store, as a phone's gallery holds one. */
	static Uri photo(Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "friend.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// This inserts a row into the shadow media store, so the path lookup done on a picked
		// photo can find it.
		Uri photo = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A supplier returns a fresh stream of the 4x4 PNG on each open. The setup screen and Call
		// can then each read the full bytes.
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
		return photo;
	}

	static SharedPreferences userData() {
		// This is the same preferences file and mode the app uses, so tests can seed and inspect
		// its state directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Fills the setup screen and taps the arm toggle, as a user would. */
	static void tapToggle(Activity screen, String words, String name, int hour, int minute) {
		((EditText) screen.findViewById(R.id.txtText)).setText(words);
		((EditText) screen.findViewById(R.id.EditText01)).setText(name);
		TimePicker picker = (TimePicker) screen.findViewById(R.id.alarmTimePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		// The same click arms the call when the toggle is off and disarms it when it is on, so a
		// second performClick cancels.
		screen.findViewById(R.id.alarmToggle).performClick();
	}

	static String nextCall(Activity screen) {
		// textView2 holds the next-call message and is empty while disarmed.
		return ((TextView) screen.findViewById(R.id.textView2)).getText().toString();
	}

	/** Armed: toggle checked and red, inputs locked. Else unchecked, teal and unlocked. */
	static void assertArmed(Activity screen, boolean armed) {
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.alarmToggle);
		assertEquals(armed, toggle.isChecked());
		assertEquals(armed ? Color.RED : Color.parseColor("#009788"), ((ColorDrawable) toggle.getBackground()).getColor());
		for (int id : new int[] {R.id.txtText, R.id.EditText01, R.id.alarmTimePicker}) {
			assertEquals(!armed, screen.findViewById(id).isEnabled());
		}
	}

	@Test
	public void opensTheSetupScreen() throws Exception {
		Activity screen = launch();
		assertTrue(screen instanceof MainActivity);
		Spinner gender = (Spinner) screen.findViewById(R.id.spinner);
		assertEquals("Male", gender.getItemAtPosition(0));
		assertEquals("Female", gender.getItemAtPosition(1));
		// The spinner's item order sets the gender values: position 0 stores 1 and position 1
		// stores 0.
		assertTrue(((TimePicker) screen.findViewById(R.id.alarmTimePicker)).is24HourView());
		for (int id : new int[] {R.id.imageView6, R.id.textView3, R.id.textView2}) {
			assertNotNull(screen.findViewById(id));
		}
		assertArmed(screen, false);

		userData().edit().putInt("stateOfToggle", 1).commit();
		// A fresh launch reads stateOfToggle, so a stored 1 restores the armed look and locked
		// inputs.
		assertArmed(launch(), true);
	}

	@Test
	public void picksTheCallersPhoto() throws Exception {
		MainActivity screen = (MainActivity) launch();
		TextView hint = (TextView) screen.findViewById(R.id.textView3);
		CharSequence hintText = hint.getText();
		screen.findViewById(R.id.imageView6).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A cancelled result leaves the hint text and the stored URI untouched.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(hintText, hint.getText());
		assertFalse(userData().contains("selectedImageUri"));

		Uri photo = photo(screen);
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertNotNull(((ImageView) screen.findViewById(R.id.imageView6)).getDrawable());
		assertEquals("", hint.getText().toString());
		assertEquals(photo.toString(), userData().getString("selectedImageUri", null));
		// The path comes from the media store row that photo() inserted under the display name
		// friend.png.
		assertTrue(userData().getString("selectedImagePath", "").contains("/Pictures/friend"));

		Uri document = Uri.parse("content://com.example.documents/document/7");
		shadowOf(screen.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[0]));
		// This document URI has no media store row and an empty stream, yet its URI is still
		// stored, replacing the earlier one.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals(document.toString(), userData().getString("selectedImageUri", null));
	}

	@Test
	public void armsTheCall() throws Exception {
		Activity screen = launch();
		tapToggle(screen, "Hello there", "Ali", 7, 5);
		assertArmed(screen, true);
		// Hour and minute are padded to two digits, and the text adds the cancel hint on a second
		// line.
		assertEquals("Next Call - 07:05\nFor disabling press Cancel Call.", nextCall(screen));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertIsNext(alarm.getTriggerAtMs(), 7, 5);
		// The alarm's PendingIntent is a broadcast aimed at AlarmReceiver, not a direct activity
		// start.
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("Hello there", userData().getString("text", null));
		assertEquals("Ali", userData().getString("name", null));
		assertEquals(1, userData().getInt("gender", -1));
		assertEquals(1, userData().getInt("stateOfToggle", 0));
	}

	/** The alarm is set within the next day, at the picked hour and minute. */
	static void assertIsNext(long trigger, int hour, int minute) {
		long now = System.currentTimeMillis();
		// This allows two minutes in the past, because picking the current minute gives a trigger
		// at its start. For example, at 07:05:40, picking 07:05 may schedule 07:05:00, which is 40
		// s ago.
		assertTrue("not past: " + hour + ":" + minute, trigger > now - 120_000);
		// The upper bound is now plus 86,400,000 ms, so a time that has already passed today must
		// roll to tomorrow, not further.
		assertTrue("within a day: " + hour + ":" + minute, trigger <= now + 24 * 3600_000L);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(trigger);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
	}

	@Test
	public void everyPickedTimeRingsTheNextTimeItComes() throws Exception {
		Activity screen = launch();
		int now = Calendar.getInstance().get(Calendar.MINUTE);
		for (int hour = 0; hour < 24; hour++) {
			// For each hour this tries the current minute and the one before it, where (now + 59)
			// % 60 turns 0 into 59. In the current hour, the previous minute has just passed and
			// must land on the next day.
			for (int minute : new int[] {now, (now + 59) % 60}) {
				tapToggle(screen, "Hi", "Ali", hour, minute);
				assertIsNext(alarms().peekNextScheduledAlarm().getTriggerAtMs(), hour, minute);
				// Disarming after each arm keeps a single scheduled alarm, so
				// peekNextScheduledAlarm reads the one just set.
				screen.findViewById(R.id.alarmToggle).performClick();
			}
		}
	}

	@Test
	public void nextCallShowsTwoDigits() throws Exception {
		Activity screen = launch();
		tapToggle(screen, "Hi", "Ali", 7, 10);
		assertTrue(nextCall(screen).startsWith("Next Call - 07:10\n"));
		screen.findViewById(R.id.alarmToggle).performClick();
		tapToggle(screen, "Hi", "Ali", 10, 5);
		// 07:10 checks padding of the hour and 10:05 checks padding of the minute.
		assertTrue(nextCall(screen).startsWith("Next Call - 10:05\n"));
	}

	@Test
	public void armingWithFemaleOrAnEmptyField() throws Exception {
		Activity screen = launch();
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
		tapToggle(screen, "", "Ayse", 9, 0);
		assertEquals("Field is Empty", ShadowToast.getTextOfLatestToast());
		// Gender 0 for the second spinner item is stored even though the empty words field raises
		// the toast.
		assertEquals(0, userData().getInt("gender", -1));
	}

	@Test
	public void cancelsTheCall() throws Exception {
		Activity screen = launch();
		tapToggle(screen, "Hi", "Ali", 8, 30);
		screen.findViewById(R.id.alarmToggle).performClick();
		assertArmed(screen, false);
		assertEquals("", nextCall(screen));
		assertFalse(userData().contains("text"));
		assertFalse(userData().contains("name"));
		assertEquals(0, userData().getInt("stateOfToggle", 1));
		// Disarming removes the stored words and name, sets stateOfToggle to 0 and cancels the
		// scheduled alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		tapToggle(screen, "Hi", "Ali", 8, 30);
		Activity restarted = launch();
		// The toggle of a newly launched screen, restored as armed, cancels the alarm that the
		// earlier instance scheduled.
		restarted.findViewById(R.id.alarmToggle).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** Presses back on the setup screen, taps a button of the Rate dialog and returns what it starts. */
	static Intent tapInRateDialog(Activity screen, int button) {
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate", shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		// The dialog click's follow-up work is posted to the main looper, so it must be idled
		// before reading what was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void backShowsTheRateDialog() throws Exception {
		Activity screen = launch();
		Intent home = tapInRateDialog(screen, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// The positive button finishes the screen and opens the home screen rather than just
		// closing.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		Intent store = tapInRateDialog(launch(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		// The neutral button opens the store page whose id parameter is the app's own package
		// name.
		assertEquals("com.sylero.prankcallforwhatsapp", store.getData().getQueryParameter("id"));
	}
}
