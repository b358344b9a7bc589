/*
 * Gives the tests one way into activities. launch resolves the package's launcher intent. start
 * builds whatever class an intent's component names, with the intent, and runs it through setup.
 * next takes the intent an activity last asked to start, so a test can follow the app from screen
 * to screen.
 */
package com.branodor.pandeireta.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts activities the way the app and the launcher do, for the tests. */
final class Launcher {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The manifest's launcher entry, resolved by the package manager, brought up. */
	static Activity launch() throws Exception {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(intent);
	}

	/** Brings up the activity that an intent names, laid out and resumed. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// The intent must name a component; an implicit intent has none, and this line would
		// throw.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the work that setup posted on the main looper, so the views are final before the
		// test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the next activity that this one asked for. */
	static Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}
}
