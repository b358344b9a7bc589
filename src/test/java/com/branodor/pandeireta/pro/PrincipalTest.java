/*
 * Exercises the playing screen as the launcher starts it, then feeds it synthetic touches,
 * accelerometer readings and clicks. Each test checks the resulting sound-pool playbacks,
 * vibration, marks and stored settings. The static helpers are shared with PreferenceActivityTest:
 * settings opens the preferences file both screens use, pool reaches an activity's SoundPool field
 * by name, and touch builds multi-pointer events. Coordinates rely on the 320x470 surface, so x
 * 250 is on the right half, x 50 on the left, and 5,465 and 315,465 are the bottom corners.
 */
package com.branodor.pandeireta.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The playing screen, 320x470 under Robolectric: taps, scrape, shake and the settings button. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	static SharedPreferences settings() {
		return Launcher.context().getSharedPreferences("configuracion", Context.MODE_PRIVATE);
	}

	/**
	 * The field is found by name through reflection, so renaming a SoundPool field breaks these
	 * tests at run time, not at compile time.
	 */
	static ShadowSoundPool pool(Activity activity, String field) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, field));
	}

	/**
	 * The duration last asked of the shadow vibrator; 0 if nothing vibrated.
	 */
	static long vibrated() {
		return shadowOf((Vibrator) Launcher.context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** One event on the drum surface, with a pointer for each x, y pair. */
	static void touch(Activity activity, int action, float... xy) {
		// An odd trailing value is dropped by the integer division; four values make two pointers,
		// ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Every event has time 0, yet the tests' 70 ms and 100 ms windows respond to real sleeps,
		// so the screen takes its timing from the clock, not the event.
		activity.findViewById(R.id.idTactil).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static SensorManager sensors() {
		return (SensorManager) Launcher.context().getSystemService(Context.SENSOR_SERVICE);
	}

	/** An accelerometer that the next launched Principal finds. */
	static Sensor accelerometer() {
		// Tests call this before launching, so Principal finds the sensor at start and the
		// listener check can pass.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		return accelerometer;
	}

	static void sense(Sensor accelerometer, float x) {
		// Only x varies; y and z stay 0, so the change between two readings is just the x
		// difference.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
	}

	static int alignRule(Activity activity, int verb) {
		// getRule returns RelativeLayout.TRUE when the rule is set and 0 when it is absent.
		return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.imgConf).getLayoutParams()).getRule(verb);
	}

	@Test
	public void launcherStartsPrincipalAndShowsHelpOnlyOnFirstLaunch() throws Exception {
		Activity first = Launcher.launch();
		assertTrue(first instanceof Principal);
		View help = first.findViewById(R.id.idHelp);
		// The first launch already writes axudaOn false, so the next launch hides help whether or
		// not it was clicked away.
		assertEquals(View.VISIBLE, help.getVisibility());
		assertFalse(settings().getBoolean("axudaOn", true));
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());

		assertEquals(View.GONE, Launcher.launch().findViewById(R.id.idHelp).getVisibility());
	}

	@Test
	public void tapPlaysTheSideItLandsOnAndMarksIt() throws Exception {
		Activity principal = Launcher.launch();
		// Destro by default, so x 250 on the right plays pan2 on spRight and the left stays
		// silent.
		touch(principal, MotionEvent.ACTION_DOWN, 250, 200);
		assertEquals(1, pool(principal, "spRight").getResourcePlaybacks(R.raw.pan2_ogg).size());
		assertFalse(pool(principal, "spLeft").wasResourcePlayed(R.raw.pan1_ogg));

		View mark = principal.findViewById(R.id.imageTouch1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mark.getLayoutParams();
		assertTrue(mark.getWidth() > 0);
		// The mark is centred on the touch: each margin is the point minus half the mark's size,
		// so 250 minus half its width.
		assertEquals(250 - mark.getWidth() / 2, params.leftMargin);
		assertEquals(200 - mark.getHeight() / 2, params.topMargin);
		assertNotNull(mark.getAnimation());
		// Vibration is off by default, so a tap does not buzz.
		assertEquals(0, vibrated());

		// Within 70 ms the other side still plays, the same side is dropped.
		touch(principal, MotionEvent.ACTION_DOWN, 50, 200);
		// The third touch hits the right again within 70 ms of the first, so it is dropped and
		// spRight stays at 1.
		touch(principal, MotionEvent.ACTION_DOWN, 250, 200);
		assertEquals(1, pool(principal, "spLeft").getResourcePlaybacks(R.raw.pan1_ogg).size());
		assertEquals(1, pool(principal, "spRight").getResourcePlaybacks(R.raw.pan2_ogg).size());
		assertNotNull(principal.findViewById(R.id.imageTouch2).getAnimation());

		// After 80 ms the 70 ms window has passed, and the same side plays again, making 2.
		Thread.sleep(80);
		touch(principal, MotionEvent.ACTION_DOWN, 250, 200);
		assertEquals(2, pool(principal, "spRight").getResourcePlaybacks(R.raw.pan2_ogg).size());
	}

	@Test
	public void drumPoolsStayLoadedAfterPauseAndResume() throws Exception {
		ActivityController<Principal> controller = Robolectric.buildActivity(Principal.class).setup();
		// Pause then resume must not leave either pool released; mState is read by reflection and
		// compared with the released state.
		controller.pause().resume();
		for (String side : new String[] {"spLeft", "spRight"}) {
			int state = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), side), "mState");
			assertNotEquals(side, AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, state);
		}
	}

	@Test
	public void secondFingerPlaysOnlyForThePointersAfterTheFirst() throws Exception {
		Activity principal = Launcher.launch();
		touch(principal, MotionEvent.ACTION_DOWN, 50, 200);
		// The action is POINTER_DOWN with index 1 in its index bits, so only the new right-side
		// pointer plays; pointer 0 played on the earlier DOWN and does not play again.
		touch(principal, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200);
		assertEquals(1, pool(principal, "spLeft").getResourcePlaybacks(R.raw.pan1_ogg).size());
		assertEquals(1, pool(principal, "spRight").getResourcePlaybacks(R.raw.pan2_ogg).size());
	}

	@Test
	public void dragFromTheCornerScrapesWithATrail() throws Exception {
		Activity principal = Launcher.launch();
		ShadowSoundPool scrape = pool(principal, "sp");
		// A touch down in the corner plays neither drum nor scrape; only a move starts the scrape.
		touch(principal, MotionEvent.ACTION_DOWN, 5, 465);
		assertFalse(pool(principal, "spLeft").wasResourcePlayed(R.raw.pan1_ogg));
		assertFalse(scrape.wasResourcePlayed(R.raw.riscado));

		touch(principal, MotionEvent.ACTION_MOVE, 30, 465);
		// The scrape is played with a loop count of 50.
		assertEquals(50, scrape.getResourcePlaybacks(R.raw.riscado).get(0).loop);
		assertNotNull(principal.findViewById(R.id.imageRasg1).getAnimation());
		touch(principal, MotionEvent.ACTION_MOVE, 60, 400);
		// The next move keeps the same scrape, still one playback, while the trail moves on to the
		// second mark.
		assertEquals(1, scrape.getResourcePlaybacks(R.raw.riscado).size());
		assertNotNull(principal.findViewById(R.id.imageRasg2).getAnimation());

		// Lifting the finger ends the scrape, so the next drag starts a new one.
		touch(principal, MotionEvent.ACTION_UP, 60, 400);
		touch(principal, MotionEvent.ACTION_DOWN, 5, 465);
		touch(principal, MotionEvent.ACTION_MOVE, 30, 465);
		assertEquals(2, scrape.getResourcePlaybacks(R.raw.riscado).size());
	}

	@Test
	public void shakeBeatingTheSensibilityPlaysTheJingles() throws Exception {
		Sensor accelerometer = accelerometer();
		Activity principal = Launcher.launch();
		assertTrue(shadowOf(sensors()).hasListener((Principal) principal, accelerometer));
		ShadowSoundPool jingles = pool(principal, "spFerrenha");

		// Two readings 110 ms apart, with x going from 0 to 300, make a shake that beats the
		// default sensitivity.
		sense(accelerometer, 0);
		Thread.sleep(110);
		sense(accelerometer, 300);
		assertEquals(1, jingles.getResourcePlaybacks(R.raw.agitar).size());

		// Events closer than 100 ms are skipped, and a small change is too slow.
		sense(accelerometer, 0);
		Thread.sleep(110);
		// The 0 reading came right after 300 and was skipped, so 301 is compared with 300: a
		// change of 1, and no jingle.
		sense(accelerometer, 301);
		assertEquals(1, jingles.getResourcePlaybacks(R.raw.agitar).size());
	}

	@Test
	public void switchedOffScrapeAndJinglesStaySilent() throws Exception {
		// Both switches are stored before launch, so Principal reads them as it starts.
		settings().edit().putBoolean("riscadoOn", false).putBoolean("ferrenhasOn", false).commit();
		Sensor accelerometer = accelerometer();
		Activity principal = Launcher.launch();

		touch(principal, MotionEvent.ACTION_DOWN, 5, 465);
		touch(principal, MotionEvent.ACTION_MOVE, 30, 465);
		assertFalse(pool(principal, "sp").wasResourcePlayed(R.raw.riscado));
		// No trail either, so the whole scrape path is skipped, not only its sound.
		assertNull(principal.findViewById(R.id.imageRasg1).getAnimation());

		sense(accelerometer, 0);
		Thread.sleep(110);
		sense(accelerometer, 300);
		assertFalse(pool(principal, "spFerrenha").wasResourcePlayed(R.raw.agitar));
	}

	@Test
	public void zurdoMirrorsTheHalvesTheCornerAndTheButtonAndVibrates() throws Exception {
		// Zurdo sends the x 250 tap to spLeft, and with vibration on each tap buzzes 50 ms.
		settings().edit().putString("style", "zurdo").putBoolean("vibrateOn", true).commit();
		Activity principal = Launcher.launch();
		assertEquals(RelativeLayout.TRUE, alignRule(principal, RelativeLayout.ALIGN_PARENT_LEFT));

		touch(principal, MotionEvent.ACTION_DOWN, 250, 200);
		assertEquals(1, pool(principal, "spLeft").getResourcePlaybacks(R.raw.pan1_ogg).size());
		assertEquals(50, vibrated());

		// The bottom-left corner is drum for zurdo; the bottom-right one scrapes.
		touch(principal, MotionEvent.ACTION_DOWN, 5, 465);
		assertEquals(1, pool(principal, "spRight").getResourcePlaybacks(R.raw.pan2_ogg).size());
		// A drag from the bottom-right corner scrapes, and its touch down plays no drum, so spLeft
		// stays at 1.
		touch(principal, MotionEvent.ACTION_DOWN, 315, 465);
		touch(principal, MotionEvent.ACTION_MOVE, 290, 465);
		assertTrue(pool(principal, "sp").wasResourcePlayed(R.raw.riscado));
		assertEquals(1, pool(principal, "spLeft").getResourcePlaybacks(R.raw.pan1_ogg).size());
	}

	@Test
	public void settingsButtonSitsAwayFromTheCornerAndOpensSettings() throws Exception {
		Activity principal = Launcher.launch();
		// Destro puts the button on the right, away from the bottom-left scrape corner.
		assertEquals(RelativeLayout.TRUE, alignRule(principal, RelativeLayout.ALIGN_PARENT_RIGHT));

		principal.findViewById(R.id.imgConf).performClick();
		// peek leaves the intent queued for Launcher.next below.
		assertEquals(PreferenceActivity.class.getName(), shadowOf(principal).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(principal.isFinishing());
		assertEquals(R.anim.slide_in_left, shadowOf(principal).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_left, shadowOf(principal).getPendingTransitionExitAnimationResourceId());
		assertTrue(Launcher.next(principal) instanceof PreferenceActivity);
	}
}
