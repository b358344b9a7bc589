/*
 * Drives the settings screen through the user's route: launch Principal, click its settings
 * button, take the activity it started. Each test then checks that a control shows or writes the
 * shared preferences. It reuses PrincipalTest's static helpers for preferences, sound-pool
 * shadows, vibration, touches and button alignment. Robolectric gives every test fresh
 * preferences, so the defaults hold at each start.
 */
package com.branodor.pandeireta.pro;

import static com.branodor.pandeireta.pro.PrincipalTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The settings screen, opened as the app opens it: from the launcher's Principal, by its button. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

	/**
	 * Opening through Principal also checks that the button's intent names this screen, since
	 * whatever Principal started is returned.
	 */
	static Activity open() throws Exception {
		Activity principal = Launcher.launch();
		principal.findViewById(R.id.imgConf).performClick();
		return Launcher.next(principal);
	}

	static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	/**
	 * Reads the bar's position, not the stored value; the two differ, as
	 * releasingTheBarStoresItsInverse shows.
	 */
	static int bar(Activity activity) {
		return ((SeekBar) activity.findViewById(R.id.sensibilityBar)).getProgress();
	}

	@Test
	public void controlsShowWhatIsStored() throws Exception {
		// Fresh preferences, so every control shows its built-in default.
		Activity defaults = open();
		assertTrue(checked(defaults, R.id.toggleRiscado));
		assertTrue(checked(defaults, R.id.toggleFerrenhas));
		assertFalse(checked(defaults, R.id.toggleVibration));
		assertTrue(checked(defaults, R.id.rdoDestro));
		assertEquals(500, bar(defaults));
		assertEquals(defaults.getString(R.string.version) + " 1.0", ((TextView) defaults.findViewById(R.id.txtVersion)).getText().toString());
		// Restoring the radio state on open writes nothing back.
		assertFalse(settings().contains("style"));

		// A stored sensitivity of 300 reopens as bar position 1200, the same pair the release test
		// writes the other way.
		settings().edit().putBoolean("riscadoOn", false).putBoolean("vibrateOn", true)
				.putString("style", "zurdo").putInt("ferrenhasSensibility", 300).commit();
		Activity stored = open();
		assertFalse(checked(stored, R.id.toggleRiscado));
		assertTrue(checked(stored, R.id.toggleVibration));
		assertTrue(checked(stored, R.id.rdoZurdo));
		assertEquals(1200, bar(stored));
	}

	@Test
	public void togglesSaveAtOnceAndPreviewOnlyWhenTurnedOn() throws Exception {
		Activity preferences = open();
		// Switching vibration on gives a 300 ms preview buzz.
		preferences.findViewById(R.id.toggleVibration).performClick();
		assertTrue(settings().getBoolean("vibrateOn", false));
		assertEquals(300, vibrated());

		// Riscado starts on, so the first click turns it off with no preview; the second turns it
		// back on and plays the scrape once.
		preferences.findViewById(R.id.toggleRiscado).performClick();
		assertFalse(settings().getBoolean("riscadoOn", true));
		assertFalse(pool(preferences, "sp").wasResourcePlayed(R.raw.riscado));
		preferences.findViewById(R.id.toggleRiscado).performClick();
		assertTrue(settings().getBoolean("riscadoOn", false));
		assertTrue(pool(preferences, "sp").wasResourcePlayed(R.raw.riscado));

		// The jingles toggle likewise: only the switch back on plays agitar, once.
		preferences.findViewById(R.id.toggleFerrenhas).performClick();
		assertFalse(settings().getBoolean("ferrenhasOn", true));
		preferences.findViewById(R.id.toggleFerrenhas).performClick();
		assertTrue(settings().getBoolean("ferrenhasOn", false));
		assertEquals(1, pool(preferences, "sp").getResourcePlaybacks(R.raw.agitar).size());
	}

	@Test
	public void releasingTheBarStoresItsInverse() throws Exception {
		PreferenceActivity preferences = (PreferenceActivity) open();
		SeekBar bar = preferences.findViewById(R.id.sensibilityBar);
		// setProgress alone stores nothing; the value is saved when the touch ends, so the test
		// calls the listener itself. Bar 1200 becomes 300 in storage, and the secondary progress
		// keeps the released 1200.
		bar.setProgress(1200);
		preferences.onStopTrackingTouch(bar);
		assertEquals(300, settings().getInt("ferrenhasSensibility", 0));
		assertEquals(1200, bar.getSecondaryProgress());
	}

	@Test
	public void choosingAStyleStoresIt() throws Exception {
		Activity preferences = open();
		preferences.findViewById(R.id.rdoZurdo).performClick();
		assertEquals("zurdo", settings().getString("style", null));
		preferences.findViewById(R.id.rdoDestro).performClick();
		assertEquals("destro", settings().getString("style", null));
	}

	@Test
	public void backAndTheBackKeyReturnToADrumThatAppliesTheSettings() throws Exception {
		Activity preferences = open();
		// Zurdo is chosen first so the returning Principal can be seen applying it: button on the
		// left, and a tap at x 250 played on spLeft.
		preferences.findViewById(R.id.rdoZurdo).performClick();
		preferences.findViewById(R.id.btn_all_back).performClick();
		assertTrue(preferences.isFinishing());
		// The slide animation is the pending transition set as the screen finishes.
		assertEquals(R.anim.slide_out_right, shadowOf(preferences).getPendingTransitionEnterAnimationResourceId());
		Activity principal = Launcher.next(preferences);
		assertTrue(principal instanceof Principal);
		assertEquals(RelativeLayout.TRUE, alignRule(principal, RelativeLayout.ALIGN_PARENT_LEFT));
		touch(principal, MotionEvent.ACTION_DOWN, 250, 200);
		assertTrue(pool(principal, "spLeft").wasResourcePlayed(R.raw.pan1_ogg));

		Activity again = open();
		// Back is handled on the up event after a tracked down, so both are sent; the key must
		// finish and return just like the button.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertTrue(Launcher.next(again) instanceof Principal);
	}

	@Test
	public void helpReturnsToADrumShowingHelp() throws Exception {
		Activity preferences = open();
		preferences.findViewById(R.id.btn_help).performClick();
		assertTrue(preferences.isFinishing());
		// peek leaves the intent queued, so Launcher.next can still take and start it.
		Intent intent = shadowOf(preferences).peekNextStartedActivity();
		assertTrue(intent.getBooleanExtra("showHelp", false));
		assertEquals(View.VISIBLE, Launcher.next(preferences).findViewById(R.id.idHelp).getVisibility());
	}

	@Test
	public void optionsMenuInflates() throws Exception {
		Activity preferences = open();
		// Only checks that creating the menu returns true.
		assertTrue(preferences.onCreateOptionsMenu(new RoboMenu(preferences)));
	}
}
