/*
 * Robolectric tests for the ringing screen Call and the in-call screen CopyOfCall. They also
 * supply static helpers that chain into each other: ring builds a Call, answer taps its answer
 * button and returns the intent it starts, and inCall opens CopyOfCall with that intent. Before
 * each test, the default ringtone is registered as playable media, every created MediaPlayer is
 * recorded, and the user_data preferences are seeded with text, name and gender, as arming would
 * leave them. State shared across screens is read through Call's static fields kl and activity.
 */
package com.sylero.prankcallforwhatsapp;

import static com.sylero.prankcallforwhatsapp.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds every MediaPlayer the shadow creates, in creation order. Index 0 is the first ring's
	 * player, and the last entry is the newest.
	 */
	List<MediaPlayer> players = new ArrayList<>();

	/** The phone's default ringtone, which Call plays, and a call that was set up. */
	@Before
	public void phone() {
		// A shadow MediaPlayer can only prepare a data source that has registered media info. A
		// 30_000 ms duration with a preparation delay of 0 lets the ringtone prepare and play at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Gender 1 is what the setup screen stores for the first spinner choice. commit writes
		// synchronously, so Call sees these values during setup.
		userData().edit().putString("text", "Hello there").putString("name", "Ali").putInt("gender", 1).commit();
	}

	/** Opens the ringing call screen, as AlarmReceiver starts it. */
	static ActivityController<Call> ring() {
		return Robolectric.buildActivity(Call.class).setup();
	}

	static int drawableRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static KeyguardManager.KeyguardLock keyguard() {
		// kl is static, so the lock from the latest Call can still be checked after that activity
		// is destroyed.
		return Call.kl;
	}

	static ShadowVibrator vibrator(Context context) {
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void alarmRingsTheCall() throws Exception {
		Activity setup = launch();
		tapToggle(setup, "Hello there", "Ali", 7, 5);
		// Sending the alarm's PendingIntent delivers the broadcast to AlarmReceiver. Idling the
		// main looper then runs the receiver and what it posts.
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setup.isFinishing());
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Call.class.getName(), call.getComponent().getClassName());
		// A receiver starts activities from a non-activity context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for that.
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wakeful start holds this lock until AlarmService completes the intent, which the
		// next two lines show.
		assertTrue(wakeLock.isHeld());
		Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
		assertFalse(wakeLock.isHeld());
	}

	/** After back or home on the ringing screen, it rings no more and gives back the screen and the lock screen. */
	void assertLeft(ActivityController<Call> ringing) {
		// The last player is checked because assertLeft also runs on a second ring, and that
		// ring's player is appended after the first one.
		Call call = ringing.pause().stop().destroy().get();
		assertFalse(vibrator(call).isVibrating());
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keyguard()).isEnabled());
	}

	@Test
	public void callRings() throws Exception {
		userData().edit().putInt("stateOfToggle", 1).commit();
		ActivityController<Call> ringing = ring();
		Activity call = ringing.get();
		// The pattern starts at once, vibrates for 100 ms and pauses for 1000 ms.
		assertArrayEquals(new long[] {0, 100, 1000}, vibrator(call).getPattern());
		assertTrue(vibrator(call).isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(keyguard()).isEnabled());
		assertTrue(players.get(0).isPlaying());
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), shadowOf(players.get(0)).getSourceUri());
		assertEquals("Ali", ((TextView) call.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(R.drawable.profil_photo, drawableRes((ImageView) call.findViewById(R.id.imageView5)));
		assertTrue(((AnimationDrawable) call.findViewById(R.id.imageButton1).getBackground()).isRunning());
		// Ringing resets stateOfToggle from 1 to 0, so the setup screen opens disarmed afterwards.
		assertEquals(0, userData().getInt("stateOfToggle", 1));

		call.onBackPressed();
		assertLeft(ringing);
		// This second ring is torn down without a back press, which covers leaving by home alone.
		assertLeft(ring());
	}

	@Test
	public void callShowsTheStoredPhoto() throws Exception {
		userData().edit().putString("selectedImageUri", photo(context).toString()).commit();
		Activity call = ring().get();
		ImageView picture = (ImageView) call.findViewById(R.id.imageView5);
		assertNotNull(picture.getDrawable());
		// A drawable not made from the default profil_photo resource shows that the picture came
		// from the stored URI.
		assertNotEquals(R.drawable.profil_photo, drawableRes(picture));
	}

	/** Rings the call and taps the answer button; returns the intent that opens CopyOfCall. */
	static Intent answer(Activity call) {
		call.findViewById(R.id.imageButton1).performClick();
		return shadowOf(call).getNextStartedActivity();
	}

	@Test
	public void answerOpensTheCall() throws Exception {
		ActivityController<Call> ringing = ring();
		Activity call = ringing.get();
		Intent inCall = answer(call);
		assertFalse(players.get(0).isPlaying());
		assertFalse(vibrator(call).isVibrating());
		assertEquals(CopyOfCall.class.getName(), inCall.getComponent().getClassName());
		assertEquals("Hello there", inCall.getStringExtra("gonderme"));
		assertEquals("Ali", inCall.getStringExtra("adiSonScreende"));
		assertEquals(1, inCall.getIntExtra("gender", -1));
		assertTrue(call.isFinishing());
		ringing.pause().stop().destroy();
		// Destroying Call after an answer leaves the keyguard disabled. Only the end paths checked
		// by assertEnded re-enable it.
		assertFalse(shadowOf(keyguard()).isEnabled());
	}

	/** Rings the call, answers it and opens the call screen with what Call hands on. */
	static ActivityController<CopyOfCall> inCall() {
		Activity call = ring().get();
		// Passing the answer intent gives CopyOfCall the extras that Call put on it.
		return Robolectric.buildActivity(CopyOfCall.class, answer(call)).setup();
	}

	static int pitch() {
		// setPitch stores the pitch in TextToSpeech's private mParams bundle as an int equal to
		// the float times 100. So 30 means 0.3 and 150 means 1.5.
		android.os.Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
		return params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH);
	}

	@Test
	public void inTheCallTheWordsAreSpoken() throws Exception {
		Activity screen = inCall().get();
		Chronometer chrono = (Chronometer) screen.findViewById(R.id.chronometer);
		assertEquals("00:00", chrono.getText().toString());
		// Robolectric leaves the window's visibility GONE; Android shows it, and the timer then ticks.
		chrono.dispatchWindowVisibilityChanged(View.VISIBLE);
		// The extra 500 ms makes sure the fifth one-second tick has passed, so the chronometer
		// reads 00:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertEquals("00:05", chrono.getText().toString());
		assertEquals("Ali", ((TextView) screen.findViewById(R.id.textView)).getText().toString());
		assertEquals(R.drawable.profil_photo, drawableRes((ImageView) screen.findViewById(R.id.imageView4)));
		assertEquals("Hello there", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// 30 is the pitch for the seeded gender 1; femaleSpeaksHigh expects 150 for gender 0.
		assertEquals(30, pitch());
	}

	@Test
	public void femaleSpeaksHigh() throws Exception {
		userData().edit().putInt("gender", 0).commit();
		inCall();
		assertEquals(150, pitch());
	}

	@Test
	public void speakerToggle() throws Exception {
		Activity screen = inCall().get();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(R.id.toggleButton).performClick();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.findViewById(R.id.toggleButton).performClick();
		// Turning the speaker off sets the music stream to a fixed 2, not to the volume it had
		// before.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	static void assertEnded(Activity screen) {
		assertTrue(shadowOf(keyguard()).isEnabled());
		// Call.activity points at the ringing screen, so ending the call must finish that screen
		// as well as CopyOfCall.
		assertTrue(Call.activity.isFinishing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void endTheCall() throws Exception {
		userData().edit().putString("selectedImageUri", photo(context).toString()).commit();
		Activity screen = inCall().get();
		// The end button shares the id imageButton1 with Call's answer button, but here it sits in
		// CopyOfCall's layout.
		screen.findViewById(R.id.imageButton1).performClick();
		assertFalse(userData().contains("selectedImageUri"));
		assertEnded(screen);

		screen = inCall().get();
		screen.onBackPressed();
		assertEnded(screen);

		ActivityController<CopyOfCall> left = inCall();
		// Pausing and stopping without destroying is enough to end the call.
		left.pause().stop();
		assertEnded(left.get());
	}
}
