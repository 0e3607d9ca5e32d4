package com.obdelia.aps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits of the tests: the app's requests run on real threads, their results arrive on the main looper. */
public class Ui {

	/** Idles the main looper until the condition holds, or the time runs out. */
	public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Idles the main looper until the activity starts another one, or the time runs out. */
	public static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}
}
