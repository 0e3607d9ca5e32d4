package com.obdelia.aps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits and taps of the tests: the app's requests run on real threads, their results arrive on the main looper. */
public class Ui {

	/** Idles the main looper until the condition holds, or the time runs out. */
	public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked first, so one that already holds returns at once. Nothing is
		// thrown at the deadline, so callers assert afterwards.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Moves the looper's clock 100 ms so delayed posts fire. The real sleep lets the
			// request threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Idles the main looper until the activity starts another one, or the time runs out. */
	public static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it took.
		Intent[] next = new Intent[1];
		// Each poll takes an intent off the queue. Returns null if none came in time.
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Waits for the given screen to be started, skipping others started before it. */
	public static Intent next(Activity from, Class<?> target) throws InterruptedException {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			// Drains the queue and drops every screen started before the target; they can't be
			// read again.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 15000);
		assertNotNull(target.getSimpleName() + " not started", found[0]);
		return found[0];
	}

	/** The TextView under view that shows exactly this text, or null. */
	public static TextView findText(View view, String text) {
		// Compares the whole text exactly. The first match, depth first, wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the TextView with this id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the positive button of the shown dialog that asks this (other screens may show their own). */
	public static void confirm(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null message into "null", so such a dialog never matches a
			// real message.
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Runs what the click posted before the caller checks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no dialog asks: " + message);
	}
}
