package com.sylero.prankcallforwhatsapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does, from the manifest's launcher entry. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static int color(Activity screen) {
		return ((ColorDrawable) screen.findViewById(R.id.alarmToggle).getBackground()).getColor();
	}

	@Test
	public void opensTheSetupScreen() throws Exception {
		Activity screen = launch();
		assertTrue(screen instanceof MainActivity);
		Spinner gender = (Spinner) screen.findViewById(R.id.spinner);
		assertEquals("Male", gender.getItemAtPosition(0));
		assertEquals("Female", gender.getItemAtPosition(1));
		assertTrue(((TimePicker) screen.findViewById(R.id.alarmTimePicker)).is24HourView());
		for (int id : new int[] {R.id.imageView6, R.id.textView3, R.id.textView2}) {
			assertNotNull(screen.findViewById(id));
		}
		assertFalse(((ToggleButton) screen.findViewById(R.id.alarmToggle)).isChecked());
		assertEquals(Color.parseColor("#009788"), color(screen));
		assertTrue(screen.findViewById(R.id.txtText).isEnabled());
		assertTrue(screen.findViewById(R.id.EditText01).isEnabled());

		screen.getSharedPreferences("user_data", 0).edit().putInt("stateOfToggle", 1).commit();
		Activity armed = launch();
		assertTrue(((ToggleButton) armed.findViewById(R.id.alarmToggle)).isChecked());
		assertEquals(Color.RED, color(armed));
		assertFalse(armed.findViewById(R.id.txtText).isEnabled());
		assertFalse(armed.findViewById(R.id.EditText01).isEnabled());
		assertFalse(armed.findViewById(R.id.alarmTimePicker).isEnabled());
	}
}
