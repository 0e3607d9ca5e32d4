/*
 * Drives the shake-to-win flow under Robolectric, one activity at a time: the home screen's side
 * menu, the introduction page, the shake page and the result page. setUp stores a logged-in user
 * and registers one shadow accelerometer, which shake() later names as the source of fake
 * readings. openIntroduction opens the menu, waits for the longer menu, clicks its shake entry and
 * builds the introduction from the intent that click started. Each later page is built from the
 * intent the previous one started, and results are handed back by hand with receiveResult.
 */
package com.obdelia.aps.shake;

import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.shakes.MainActivity;
import com.obdelia.aps.shakes.ShakeAnnoumcementActivity;
import com.obdelia.aps.shakes.valueActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Shake to win: the side menu's shake entry, the activity's introduction, shaking and the prize. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends ServerTest {
	/**
	 * The one accelerometer added to the sensor manager in setUp; every event sent by shake()
	 * names this instance as its sensor.
	 */
	private Sensor mAccelerometer;

	@Before
	public void setUp() {
		// A stored user id and MD5-hashed password make the app see a logged-in user; the menu
		// wait relies on it, and the logged-out test clears the id later.
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setUserId("13800000000");
		prefs.setPassword(MD5Utils.md5("123456"));
		// Creates an accelerometer and adds it to the shadow sensor manager so the shake page has
		// one to listen to.
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(mAccelerometer);
		// Robolectric's ShadowMediaPlayer needs media info for each data source; this provider
		// returns default info for every source so sounds played by the pages can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The menu shows the shake entry once the server says an activity is on; it opens the introduction. */
	private ShakeAnnoumcementActivity openIntroduction() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops whatever home started while being set up, so the next getNextStartedActivity call
		// returns the intent from the menu click.
		shadowOf(home).getNextStartedActivity();
		home.toggle();
		ListView menu = home.findViewById(android.R.id.list);
		// The menu reaches slidingMenusShook.length entries only once the shake entry is in; the
		// assertion after the wait fails the test if that never happens within 15000 ms.
		idleUntil(() -> menu.getAdapter().getCount() == HomeMenuItem.slidingMenusShook.length, 15000);
		assertEquals(HomeMenuItem.slidingMenusShook.length, menu.getAdapter().getCount());
		// Position 3 is the shake entry in that longer menu.
		shadowOf(menu).performItemClick(3);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ShakeAnnoumcementActivity.class.getName(), next.getComponent().getClassName());
		ShakeAnnoumcementActivity intro = Robolectric.buildActivity(ShakeAnnoumcementActivity.class, next).setup().get();
		TextView name = intro.findViewById(R.id.shake_ann_name);
		// The name is filled after the introduction loads, so an empty name means it is not ready
		// yet.
		idleUntil(() -> name.getText().length() > 0, 15000);
		return intro;
	}

	/**
	 * Sends one reading with the given force on x, none on y and earth gravity on z. For force 3
	 * the magnitude is about sqrt(9 + 96.2) ≈ 10.3, close to gravity alone; for force 30 it is
	 * about sqrt(900 + 96.2) ≈ 31.6.
	 */
	private void shake(MainActivity main, float force) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mAccelerometer).setValues(new float[] { force, 0, SensorManager.GRAVITY_EARTH }).build());
	}

	@Test
	public void sideMenuShakeEntryShowsTheActivity() throws Exception {
		ShakeAnnoumcementActivity intro = openIntroduction();
		assertEquals("Shake for a coupon", ((TextView) intro.findViewById(R.id.shake_ann_name)).getText().toString());
		assertTrue(((TextView) intro.findViewById(R.id.shake_ann_introduce)).getText().toString().startsWith("One shake per minute"));
		assertTrue(intro.findViewById(R.id.shake_ann_start).isEnabled());
		intro.findViewById(R.id.shake_ann_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shakingAgainAfterAMissWinsACoupon() throws Exception {
		ShakeAnnoumcementActivity intro = openIntroduction();
		intro.findViewById(R.id.shake_ann_start).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();

		shake(main, 3f);
		// A null from waitForNext after 3000 ms means no result page was started for the weak
		// reading.
		assertNull("holding the phone still is no shake", waitForNext(main, 3000));

		// The first real shake is a miss: the result intent carries a FalseResult text.
		shake(main, 30f);
		Intent next = waitForNext(main, 15000);
		assertEquals(valueActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("继续努力", next.getStringExtra("FalseResult"));
		valueActivity miss = Robolectric.buildActivity(valueActivity.class, next).setup().get();
		assertEquals("活动进行中", ((TextView) miss.findViewById(R.id.textView1)).getText().toString());
		miss.findViewById(R.id.imageViewClose).performClick();
		// The result page's result is passed back to the shake page by hand, since the two are
		// built separately; the second shake below relies on the shake page taking it.
		shadowOf(main).receiveResult(next, shadowOf(miss).getResultCode(), shadowOf(miss).getResultIntent());

		shake(main, 30f);
		next = waitForNext(main, 15000);
		// A missing FalseResult extra marks a win.
		assertNull("a win", next.getStringExtra("FalseResult"));
		valueActivity win = Robolectric.buildActivity(valueActivity.class, next).setup().get();
		TextView prize = win.findViewById(R.id.textView1);
		// The coupon code shows up after the result page loads it, so the test waits for its
		// prefix.
		idleUntil(() -> prize.getText().toString().startsWith("A100-"), 15000);
		assertTrue(prize.getText().toString(), prize.getText().toString().startsWith("A100-"));
		assertEquals("You won a coffee coupon!", ((TextView) win.findViewById(R.id.textView2)).getText().toString());
		// The save button's result, handed back the same way, closes the shake page.
		win.findViewById(R.id.imageViewSeave).performClick();
		shadowOf(main).receiveResult(next, shadowOf(win).getResultCode(), shadowOf(win).getResultIntent());
		assertTrue("the shake page closes after a win", main.isFinishing());
	}

	@Test
	public void userLoggedOutMeanwhileLogsInOnTheWayToTheActivity() throws Exception {
		// Sets up home and the full menu while logged in, then clears the user id before the
		// click, so the shake entry is still offered but the click sees no user.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).getNextStartedActivity();
		home.toggle();
		ListView menu = home.findViewById(android.R.id.list);
		idleUntil(() -> menu.getAdapter().getCount() == HomeMenuItem.slidingMenusShook.length, 15000);
		MyApplication.getInstance().getMyPrefs().setUserId("");
		shadowOf(menu).performItemClick(3);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
		((TextView) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((TextView) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// After logging in, the login page goes on to the introduction instead of back to home.
		next = waitForNext(login, 15000);
		assertEquals(ShakeAnnoumcementActivity.class.getName(), next.getComponent().getClassName());
	}
}
