/*
 * Runs the app's start and home screen under Robolectric with native graphics, against the
 * ApsServer that ServerTest starts once for the class. Each test builds an activity with setup(),
 * lets its network work finish by idling the main looper through Ui's waits, and reads the screen
 * it started next from the shadow's queue of started activities. The splash test also prints the
 * visible texts of the home screen and writes a 1080x1920 PNG of it under target.
 */
package com.obdelia.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apsserver.ApsServer;

import java.io.File;
import java.io.FileOutputStream;

/** The program's start against the server stand-in: the launcher hands over to the home screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {

	@Test
	public void homeShowsTheServersNews() throws Exception {
		// setup() takes the activity through create, start and resume, so its requests are already
		// under way; their results are posted to the main looper, which idleUntil drains every 100
		// ms for up to 15 s.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.main_home_news_pager);
		// The wait only bounds the time; the assert after it fails if the count never rose above
		// one.
		idleUntil(() -> pager.getAdapter().getCount() > 1, 15000);
		assertTrue(pager.getAdapter().getCount() > 1);
		TextView title = home.findViewById(R.id.news_title);
		assertTrue(title.getText().length() > 0);
	}

	@Test
	public void homeSearchOpensDetailForOneHitAndListForSeveral() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// getNextStartedActivity pops the queue, so reading the legal notice here leaves only the
		// search's result for the waits below.
		assertEquals("the first start shows the legal notice", "com.obdelia.aps.main.activity.LegalNoticeActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		android.widget.EditText edit = home.findViewById(R.id.edit_flight);
		// A full flight number with one hit opens the detail screen directly, while the shorter
		// prefix searched below has several hits and opens the list instead.
		edit.setText("MU5101");
		home.doSearch();
		Intent next = waitForNext(home, 15000);
		assertEquals(FlightDetailActivity.class.getName(), next.getComponent().getClassName());
		edit.setText("MU51");
		home.doSearch();
		next = waitForNext(home, 15000);
		assertEquals(FlightListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void sideMenuSendsALoggedOutUserThroughLogin() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops the legal notice started on first launch, so the next started activity read below
		// is the menu's.
		shadowOf(home).getNextStartedActivity();
		home.toggle();
		android.widget.ListView menu = home.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(com.obdelia.aps.user.activity.UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(com.obdelia.aps.user.activity.UserLoginActivity.GOTO_MY_PROFILE_EXTRA, false));
	}

	@Test
	public void pushMessageReachesALoggedInUser() throws Exception {
		// The credentials go into the preferences before the service starts, so it runs for a
		// logged-in user.
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setUserId("13800000000");
		prefs.setPassword(com.obdelia.aps.utils.MD5Utils.md5("123456"));
		// startCommand(0, 1) delivers one start with flags 0 and start id 1.
		Robolectric.buildService(com.obdelia.aps.main.service.PushSerivce.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 15000;
		// Repeats the push every 200 ms while it returns 0, stopping at a nonzero result or after
		// 15 s; the service runs its work on real threads and may not take the first attempt.
		while (ApsServer.push("1", "Gate change", null) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Idling lets the service's results posted to the main looper run until the preferences
		// report a new message.
		idleUntil(prefs::hasNewMsg, 15000);
		assertTrue(prefs.hasNewMsg());
	}

	@Test
	public void splashHandsOverToHome() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// waitForNext returns null on timeout, which the next assert reports with its message.
		Intent next = waitForNext(splash, 20000);
		assertNotNull("the splash screen starts no other screen", next);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		// The home screen is built from the intent the splash sent, so it gets the same extras.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(home.findViewById(R.id.main_home_pvg_btn));
		assertNotNull(home.findViewById(R.id.main_home_news_pager));

		StringBuilder screen = new StringBuilder("Screen: " + home.getClass().getSimpleName() + "\n");
		describe(home.getWindow().getDecorView(), screen);
		System.out.print(screen);
		View root = home.getWindow().getDecorView();
		// The decor view has no size until measured and laid out; EXACTLY specs fix it at
		// 1080x1920 so the drawing fills the whole bitmap, and native graphics mode makes draw
		// produce real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// A relative path, resolved against the working directory; the stream fails to open if
		// target does not exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Appends the text of each visible TextView depth-first, one per line, tagging Buttons; a view
	 * that isn't VISIBLE is skipped with all its children, and since Button extends TextView the
	 * tag check works inside the same branch.
	 */
	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view instanceof Button ? "  [button] " : "  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
