/*
 * Tests the flight detail screen reached through the home screen's search, and the screens its
 * buttons open, against the local ApsServer. detail builds a home screen, searches a flight number
 * and builds the detail activity from the intent that next picks out; login drives the login
 * screen with the seeded credentials and waits for a session id in the preferences. Each test
 * chains screens by building the next activity from the intent the previous one started, idling
 * the main looper while the app's requests complete. waitForDialogs marks the end of work that
 * shows a dialog, such as the refresh and a refused follow.
 */
package com.obdelia.aps.flt.detail;

import static com.obdelia.aps.Ui.next;
import static com.obdelia.aps.Ui.text;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ShareImageActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.flt.activity.AirportInfoActivity;
import com.obdelia.aps.flt.activity.FlightCompanyInfoActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.mnt.activity.ImagePagerActivity;
import com.obdelia.aps.mnt.activity.MntDetailActivity;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight detail screen in normal mode, reached by the home search, and what hangs off it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightDetailTest extends ServerTest {

	@Before
	public void grant() {
		// Granted on the shadow application before any activity is built, so every screen of the
		// test sees the permission as held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Logs the seeded user in through the login screen. */
	static void login(Intent intent) throws InterruptedException {
		// The intent is the one the app started the login screen with, carrying its extras, or
		// null when a test logs in directly.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Success shows only as a nonempty session id in the preferences; a failed login leaves it
		// empty until the 15 s pass and the assert below fails.
		idleUntil(() -> !TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs().getSessionId()), 15000);
		assertFalse(TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs().getSessionId()));
	}

	/** The detail screen of today's flight, found with the home screen's search box. */
	static FlightDetailActivity detail(String flightNo) throws InterruptedException {
		// A fresh home screen each call; next skips earlier starts such as the legal notice until
		// the detail screen's intent turns up.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.edit_flight)).setText(flightNo);
		home.doSearch();
		Intent intent = next(home, FlightDetailActivity.class);
		return Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
	}

	/**
	 * Idles until no dialog is up: at once if none was ever shown, otherwise once the latest shown
	 * dialog is dismissed.
	 */
	static void waitForDialogs() throws InterruptedException {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}, 15000);
	}

	@Test
	public void detailShowsTheFlightRefreshesAndOpensTheNews() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		// The expected texts are the server's data for MU5101, departing SHA T2 for PEK; the
		// terminal is appended to the city name with no space.
		assertTrue(text(detail, R.id.flightNo).contains("MU5101"));
		assertEquals("上海虹桥" + "T2", text(detail, R.id.oriCity));
		assertEquals("Beijing" + "T2", text(detail, R.id.desCity));
		assertEquals("Check-in counters", text(detail, R.id.checkinLabel));
		assertEquals("B01-B12", text(detail, R.id.checkinStation));
		assertEquals("51", text(detail, R.id.boardGet));
		assertEquals("90%", text(detail, R.id.textView1));

		LinearLayout news = detail.findViewById(R.id.flt_detail_news_layout);
		// The news rows arrive after the flight itself, so the wait is for rows beyond the first
		// child, and the exact count of 4 is checked afterwards.
		idleUntil(() -> news.getChildCount() > 1, 15000);
		assertEquals(4, news.getChildCount());

		// The refresh shows a dialog while it reloads, so its dismissal marks the end of the
		// reload.
		detail.findViewById(R.id.refresh).performClick();
		waitForDialogs();
		assertTrue(text(detail, R.id.flightNo).contains("MU5101"));
		assertEquals("the refresh doesn't add news rows", 4, news.getChildCount());

		// Child 1 is tapped and the news screen receives 1 as its position extra, so the index
		// passes through unchanged.
		news.getChildAt(1).performClick();
		Intent intent = next(detail, NewsActiviesActivity.class);
		assertEquals(1, intent.getIntExtra("NewsActiviesActivity.DTO_POS_EXTRA", -1));
	}

	@Test
	public void followingAsksALoggedOutUserToLogInFirst() throws Exception {
		FlightDetailActivity detail = detail("FM9101");
		View hint = detail.findViewById(R.id.unregister_hint);
		// Hiding the hint first lets the follow tap below prove that it brings the hint back.
		hint.findViewById(R.id.delete).performClick();
		assertEquals(View.GONE, hint.getVisibility());
		// Logged out, the follow button sends no request; it shows the hint again and toasts the
		// login prompt.
		detail.findViewById(R.id.focus).performClick();
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(detail.getString(R.string.flt_unregister_hint), ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.register).performClick();
		Intent intent = next(detail, UserLoginActivity.class);
		assertTrue(intent.getBooleanExtra("UserLoginActivity.NO_BOTTOM_TAB_EXTRA", false));
		// The login screen is built from the intent the detail screen started, so it carries the
		// no-bottom-tab extra checked just above.
		login(intent);
		// The detail screen is still alive and hides the hint by itself once the login succeeds.
		idleUntil(() -> hint.getVisibility() == View.GONE, 5000);
		assertEquals(View.GONE, hint.getVisibility());

		// Each tap flips the follow state on the server; the button text changes to the opposite
		// action only after the reply, and a toast confirms which way it went.
		detail.findViewById(R.id.focus).performClick();
		idleUntil(() -> text(detail, R.id.focus).equals(detail.getString(R.string.flt_cancel_focus)), 15000);
		assertEquals(detail.getString(R.string.flt_do_focus_done), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.focus).performClick();
		idleUntil(() -> text(detail, R.id.focus).equals(detail.getString(R.string.flt_do_focus)), 15000);
		assertEquals(detail.getString(R.string.flt_cancel_focus_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedFollowSaysSoAndKeepsTheButton() throws Exception {
		// A user id with a session id the server doesn't accept makes the app treat the user as
		// logged in, so the follow request is sent and refused.
		MyApplication.getInstance().getMyPrefs().setUserId("13800000000");
		MyApplication.getInstance().getMyPrefs().setSessionId("expired");
		FlightDetailActivity detail = detail("FM9101");
		detail.findViewById(R.id.focus).performClick();
		waitForDialogs();
		assertEquals(detail.getString(R.string.flt_do_focus_failed), ShadowToast.getTextOfLatestToast());
		// After the refusal the button still offers to follow, as the state never changed.
		assertEquals(detail.getString(R.string.flt_do_focus), text(detail, R.id.focus));
	}

	@Test
	public void cameraSnapshotsNeedLoginThenOpenInAPager() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		detail.findViewById(R.id.checkinStationScreenshot).performClick();
		// Logged out, the camera button only toasts and shows the login hint instead of opening
		// the camera screen.
		assertEquals(detail.getString(R.string.flt_unregister_hint_camera), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.unregister_hint).getVisibility());
		assertTrue(shadowOf(detail).getNextStartedActivity() == null
				|| !MntDetailActivity.class.getName().equals(shadowOf(detail).getNextStartedActivity().getComponent().getClassName()));

		detail.findViewById(R.id.register).performClick();
		// Logging in through the hint's register button unlocks the cameras on the same,
		// still-open detail screen.
		login(next(detail, UserLoginActivity.class));
		detail.findViewById(R.id.boardGetScreenshot).performClick();
		Intent intent = next(detail, MntDetailActivity.class);
		assertEquals("DJK", intent.getStringExtra(MntDetailActivity.TYPE_EXTRA));
		MntDetailActivity mnt = Robolectric.buildActivity(MntDetailActivity.class, intent).setup().get();
		GridView grid = mnt.findViewById(R.id.gridview);
		// The grid gets its adapter only once the camera images have loaded.
		idleUntil(() -> grid.getAdapter() != null, 15000);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Gate 51, SHA T2", text(mnt, R.id.title));

		// Tapping the second of the two images opens the pager on index 1 over the same two
		// images, under the same title.
		shadowOf(grid).performItemClick(1);
		Intent pagerIntent = next(mnt, ImagePagerActivity.class);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pagerIntent).setup().get();
		ViewPager images = pager.findViewById(R.id.pager);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
		assertEquals("Gate 51, SHA T2", text(pager, R.id.text_title));
	}

	@Test
	public void anArrivalInShanghaiShowsTheBaggageBeltInsteadOfCheckIn() throws Exception {
		// MU5102 arrives in Shanghai, so the check-in and gate block is gone and the baggage belt
		// row shows instead.
		FlightDetailActivity detail = detail("MU5102");
		assertEquals(View.GONE, detail.findViewById(R.id.checkInBoardGet).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.luggageTrayContainer).getVisibility());
		assertEquals("7", text(detail, R.id.luggageTray));
	}

	@Test
	public void mapIconsHandTheFlightToTheIndoorMap() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		// The check-in map passes type 1 and the gate map type 3; next already consumed the first
		// intent, so the second call sees only the gate's.
		detail.findViewById(R.id.checkinStationMap).performClick();
		Intent intent = next(detail, MapActivity.class);
		assertEquals(1, intent.getIntExtra("MapActivity.TYPE_EXTRA", 0));
		detail.findViewById(R.id.boardGetMap).performClick();
		Intent gate = next(detail, MapActivity.class);
		assertEquals(3, gate.getIntExtra("MapActivity.TYPE_EXTRA", 0));

		// The map screen built from the check-in intent sets its title after loading, hence the
		// wait.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		idleUntil(() -> map.getString(R.string.comm_sha_t2).equals(text(map, R.id.text_title)), 15000);
		assertEquals(map.getString(R.string.comm_sha_t2), text(map, R.id.text_title));
	}

	@Test
	public void airportInfoSavesItsCodeImage() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		detail.findViewById(R.id.oriCity).performClick();
		Intent intent = next(detail, AirportInfoActivity.class);
		AirportInfoActivity info = Robolectric.buildActivity(AirportInfoActivity.class, intent).setup().get();
		assertEquals("Shanghai Hongqiao International Airport", text(info, R.id.airportName));
		assertEquals("96990", text(info, R.id.servicePhone));
		assertEquals("Hongqiao Airport", text(info, R.id.weibo));
		assertEquals("sha_airport", text(info, R.id.weixin));
		// The app's external files directory; counting entries before and after shows that the
		// save adds exactly one file, and a null list counts as zero entries.
		java.io.File dir = info.getExternalFilesDir(null);
		int before = dir.list() == null ? 0 : dir.list().length;
		info.findViewById(R.id.weixinSaveToLocal).performClick();
		idleUntil(() -> dir.list() != null && dir.list().length > before, 15000);
		assertEquals(before + 1, dir.list().length);
	}

	@Test
	public void airlineInfoShowsForASingleSearchHit() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		// Tapping the flight number of a single search hit opens the airline's info screen.
		detail.findViewById(R.id.flightNo).performClick();
		Intent intent = next(detail, FlightCompanyInfoActivity.class);
		FlightCompanyInfoActivity info = Robolectric.buildActivity(FlightCompanyInfoActivity.class, intent).setup().get();
		assertEquals("China Eastern Airlines", text(info, R.id.airportName));
		assertEquals("95530", text(info, R.id.servicePhone));
	}

	@Test
	public void weatherOpensThePageForBothAirports() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		detail.findViewById(R.id.weather).performClick();
		Intent intent = next(detail, WebViewActivity.class);
		String url = intent.getStringExtra("WebViewActivity.URL_EXTRA");
		// The weather URL carries both airport codes of MU5101, departure first; the second check
		// rejects one specific host string in it.
		assertTrue(url, url.endsWith("airportenvironsituation.html?oriAirportCode=SHA&desAirportCode=PEK"));
		assertFalse(url, url.contains("203.0.113.10"));
	}

	@Test
	public void shareMakesAnImageOfTheDetail() throws Exception {
		FlightDetailActivity detail = detail("MU5101");
		// The top-right button renders the detail into an image and opens the share screen with
		// it.
		detail.findViewById(R.id.btn_top_right).performClick();
		Intent intent = next(detail, ShareImageActivity.class);
		ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
		BitmapDrawable image = (BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable();
		// A height above 100 px shows that the detail was really drawn, which needs the native
		// graphics mode set on the class.
		assertTrue(image.getBitmap().getHeight() > 100);
		share.findViewById(R.id.share).performClick();
		// The share button starts a chooser that wraps the actual SEND intent in EXTRA_INTENT, so
		// the send is read from there.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
	}
}
