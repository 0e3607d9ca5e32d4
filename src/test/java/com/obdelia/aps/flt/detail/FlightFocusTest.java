/*
 * Tests followed flights against the local ApsServer, whose seeded user follows two flights: the
 * home cards, the followed-flights list, the detail screen in focus mode and the screens its stage
 * rows open. Helpers open the list from the home screen, open a row's detail in focus mode, count
 * list rows and home cards, find a stage row by its title, and call the server's follow endpoint
 * directly over HTTP with the current session id. Tests that change the follows change them back,
 * within the test or in a finally block, so the count of two that the other tests expect holds.
 */
package com.obdelia.aps.flt.detail;

import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.flt.detail.FlightDetailTest.login;
import static com.obdelia.aps.Ui.next;
import static com.obdelia.aps.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.activity.FlightParkAdviceActivity;
import com.obdelia.aps.flt.activity.FlightSuggestActivity;
import com.obdelia.aps.flt.activity.FlightSuggestListActivity;
import com.obdelia.aps.flt.dto.FlightSuggestDto;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.mnt.activity.MntDetailActivity;
import com.obdelia.aps.park.activity.ParkingGuideActivity;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.ApiAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apsserver.ApsServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Followed flights: the home cards, the list (bottom tab 2), the detail in focus mode and what hangs off it. */
@RunWith(RobolectricTestRunner.class)
public class FlightFocusTest extends ServerTest {

	@Before
	public void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The followed flights screen, opened with the home screen's "add flight" button. */
	private FlightMyFocusActivity myFlights(HomeActivity home) throws InterruptedException {
		home.findViewById(R.id.main_home_btn_add_flight).performClick();
		return Robolectric.buildActivity(FlightMyFocusActivity.class, next(home, FlightMyFocusActivity.class)).setup().get();
	}

	private static int rows(ListView list) {
		// The adapter's count includes two extra views around the flights, the last being the
		// load-more footer, so 2 is subtracted; with no adapter yet the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static int cards(HomeActivity home) {
		ViewPager pager = home.findViewById(R.id.main_home_user_attention_pager);
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	/** The detail screen in focus mode of the followed flight at the given row. */
	private FlightDetailActivity focusDetail(FlightMyFocusActivity list, int row) throws InterruptedException {
		ListView rows = list.findViewById(R.id.list);
		// row is a list position that counts the leading extra view, so position 1 is the first
		// flight and 2 the second; waiting for at least row flights makes the position exist
		// before the click.
		idleUntil(() -> rows(rows) >= row, 15000);
		shadowOf(rows).performItemClick(row);
		Intent intent = next(list, FlightDetailActivity.class);
		assertTrue(intent.getBooleanExtra(FlightDetailActivity.FLIGHT_FOCUS_FLAG, false));
		return Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
	}

	/** The stage row whose title contains the text. */
	private static View row(View root, String title) {
		// Matches the subtitle TextView whose text contains the title, then climbs its parents up
		// to the first view that has a click listener or holds a map icon, which is the row the
		// tests tap or search in.
		if (root instanceof TextView && root.getId() == R.id.flt_myfocus_sub_title && ((TextView) root).getText().toString().contains(title)) {
			View v = root;
			while (!v.hasOnClickListeners() && v.findViewById(R.id.focus_map) == null) v = (View) v.getParent();
			return v;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = row(((ViewGroup) root).getChildAt(i), title);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Follows (or unfollows) a flight for the logged-in user, as the detail screen's button asks the server. */
	private static void follow(long flightId, boolean follow) throws Exception {
		// Uses the session id that login stored; doOrCancelFocus true follows and false unfollows.
		// Only the HTTP status is checked, the body is never read.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + ApsServer.HOST + "/airport_platform/rest/myFocus?operate=myFocus&sessionId="
				+ MyApplication.getInstance().getMyPrefs().getSessionId() + "&flightId=" + flightId + "&doOrCancelFocus=" + follow).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void homeShowsTheFollowedFlightsAsCards() throws Exception {
		// Null intent: the login screen is built directly, with no screen waiting on its result.
		login(null);
		HomeActivity home = home();
		// The two seeded follows give two cards once the home screen has loaded them.
		idleUntil(() -> cards(home) == 2, 15000);
		assertEquals(2, cards(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_home_user_attention).getVisibility());
		ViewPager pager = home.findViewById(R.id.main_home_user_attention_pager);
		// The card shows the airline name and the flight number joined with no space.
		assertEquals("China Eastern AirlinesMU5101", ((TextView) pager.getChildAt(0).findViewById(R.id.flightNo)).getText().toString());

		// Tapping the card's llll view opens the detail in focus mode, where the follow button
		// offers to cancel.
		pager.getChildAt(0).findViewById(R.id.llll).performClick();
		Intent intent = next(home, FlightDetailActivity.class);
		assertTrue(intent.getBooleanExtra(FlightDetailActivity.FLIGHT_FOCUS_FLAG, false));
		FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
		assertTrue(text(detail, R.id.flightNo).endsWith("MU5101"));
		assertEquals(detail.getString(R.string.flt_cancel_focus), text(detail, R.id.focus));
	}

	@Test
	public void homeHidesTheCardsForALoggedOutUser() throws Exception {
		HomeActivity home = home();
		// Logged out, the cards block is gone right after setup, with no request to wait for.
		assertEquals(View.GONE, home.findViewById(R.id.main_home_user_attention).getVisibility());
	}

	@Test
	public void unfollowingInFocusModeUpdatesTheListAndTheHomeCards() throws Exception {
		login(null);
		HomeActivity home = home();
		FlightMyFocusActivity list = myFlights(home);
		ListView rows = list.findViewById(R.id.list);
		// The list and the home screen load on their own; the test waits for both, since the home
		// screen stays alive and must follow the change below too.
		idleUntil(() -> rows(rows) == 2 && cards(home) == 2, 15000);
		// Position 2 is the second followed flight, MU5137.
		FlightDetailActivity detail = focusDetail(list, 2);
		assertTrue(text(detail, R.id.flightNo).endsWith("MU5137"));

		// Unfollowing from focus mode updates the list and the home cards without either screen
		// being rebuilt.
		detail.findViewById(R.id.focus).performClick();
		idleUntil(() -> rows(rows) == 1 && cards(home) == 1, 15000);
		assertEquals(1, rows(rows));
		assertEquals(1, cards(home));
		assertEquals(detail.getString(R.string.flt_do_focus), text(detail, R.id.focus));

		// Following again restores two follows, leaving the server as the other tests expect it.
		detail.findViewById(R.id.focus).performClick();
		idleUntil(() -> rows(rows) == 2 && cards(home) == 2, 15000);
		assertEquals(2, rows(rows));
		assertEquals(2, cards(home));
	}

	@Test
	public void myFlightsAskALoggedOutUserToLogIn() throws Exception {
		FlightMyFocusActivity list = myFlights(home());
		assertEquals(View.VISIBLE, list.findViewById(R.id.unregister_hint).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.my_focus_empty).getVisibility());
		list.findViewById(R.id.register).performClick();
		login(next(list, UserLoginActivity.class));
		ListView rows = list.findViewById(R.id.list);
		idleUntil(() -> rows(rows) == 2, 15000);
		assertEquals(2, rows(rows));
		assertEquals(View.GONE, list.findViewById(R.id.unregister_hint).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.my_focus_empty).getVisibility());
	}

	@Test
	public void myFlightsLoadTheNextPageUntilTheLast() throws Exception {
		login(null);
		// Four more follows make six flights: the first page shows five and one tap on the footer
		// loads the sixth.
		long[] more = { 410, 510, 610, 710 };
		for (long id : more) follow(id, true);
		try {
			FlightMyFocusActivity list = myFlights(home());
			ListView rows = list.findViewById(R.id.list);
			idleUntil(() -> rows(rows) == 5, 15000);
			assertEquals(5, rows(rows));
			// For the footer position the adapter returns the footer view itself, so clicking its
			// first child asks for the next page.
			ViewGroup footer = (ViewGroup) ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getView(rows.getAdapter().getCount() - 1, null, rows);
			footer.getChildAt(0).performClick();
			idleUntil(() -> rows(rows) == 6, 15000);
			assertEquals(6, rows(rows));
			footer.getChildAt(0).performClick();
			// A condition that never holds makes this plain idling for 1 s, time for a further
			// page request to land if one were sent.
			idleUntil(() -> false, 1000);
			assertEquals("the last page asks for no more", 6, rows(rows));

			// The top-right button opens the add-flight panel, relabels itself OK and shows a
			// pager of two pages.
			list.findViewById(R.id.btn_top_right).performClick();
			assertEquals(View.VISIBLE, list.findViewById(R.id.add_focus_panel).getVisibility());
			assertEquals(list.getString(R.string.comm_ok), text(list, R.id.btn_top_right));
			assertEquals(2, ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter().getCount());
		} finally {
			// Unfollows the four extra flights even when an assert above failed.
			for (long id : more) follow(id, false);
		}
	}

	@Test
	public void parkingAdviceLeadsToTheGuideAndTheParkingAssistant() throws Exception {
		login(null);
		FlightDetailActivity detail = focusDetail(myFlights(home()), 1);
		// Position 1 is MU5101; its departure stage row with this title opens the parking advice.
		row(detail.findViewById(R.id.focusOriDetail), "停车建议").performClick();
		Intent intent = next(detail, FlightParkAdviceActivity.class);
		FlightParkAdviceActivity advice = Robolectric.buildActivity(FlightParkAdviceActivity.class, intent).setup().get();
		LinearLayout guides = advice.findViewById(R.id.flt_park_guide_list_layout);
		// The guide rows arrive with the advice request, so the wait is for both.
		idleUntil(() -> guides.getChildCount() == 2, 15000);
		assertEquals(2, guides.getChildCount());
		assertEquals("MU5101 上海虹桥 - Beijing", text(advice, R.id.flt_park_flightNo));
		assertEquals("P9", text(advice, R.id.flt_park_parking_spot));

		// The second guide opens the parking guide for lot P10 at SHA T2, with its coordinates.
		guides.getChildAt(1).performClick();
		Intent guide = next(advice, ParkingGuideActivity.class);
		ParkingGuideActivity parking = Robolectric.buildActivity(ParkingGuideActivity.class, guide).setup().get();
		assertEquals("Shanghai Hongqiao International AirportT2P10", text(parking, R.id.park_parking_guide_name));
		assertTrue(text(parking, R.id.park_parking_guide_point).contains("31.1935"));

		advice.findViewById(R.id.flt_park_helper).performClick();
		// The parking assistant is opened for the departure airport's code.
		assertEquals("SHA", next(advice, SaveSpacesActivity.class).getStringExtra(SaveSpacesActivity.AIRPORT_EXTRA));
	}

	@Test
	public void focusRowsOpenTheStagePageTheCameraAndTheMap() throws Exception {
		login(null);
		FlightDetailActivity detail = focusDetail(myFlights(home()), 1);
		View ori = detail.findViewById(R.id.focusOriDetail);
		assertEquals(View.VISIBLE, ori.getVisibility());

		// In focus mode the weather row opens the same page for both airports as in normal mode.
		row(ori, "Weather in Beijing").performClick();
		String url = next(detail, WebViewActivity.class).getStringExtra("WebViewActivity.URL_EXTRA");
		assertTrue(url, url.contains("airportenvironsituation.html?oriAirportCode=SHA&desAirportCode=PEK"));

		// The check-in row's camera icon passes type ZJK and the counters as the value, the same
		// counters the normal detail shows.
		row(ori, "值机").findViewById(R.id.focus_screen_shot).performClick();
		Intent camera = next(detail, MntDetailActivity.class);
		assertEquals("ZJK", camera.getStringExtra(MntDetailActivity.TYPE_EXTRA));
		assertEquals("B01-B12", camera.getStringExtra(MntDetailActivity.VALUE_EXTRA));

		// The boarding row's map icon passes the flight id 110 as a string and no type, unlike the
		// normal mode map icons, which pass a type.
		row(ori, "登机").findViewById(R.id.focus_map).performClick();
		Intent map = next(detail, MapActivity.class);
		assertEquals(String.valueOf(110), map.getStringExtra("MapActivity.FLIGHTID_EXTRA"));
		assertFalse(map.hasExtra("MapActivity.TYPE_EXTRA"));
	}

	/** Nothing in the app starts FlightSuggestActivity: the test asks for the followed flight's suggestions with the app's task and hands them over. */
	@Test
	public void suggestedFlightsOfAFollowedFlightOpenTheirDetail() throws Exception {
		login(null);
		FlightDetailActivity detail = focusDetail(myFlights(home()), 1);
		// A one-element array lets the anonymous listener hand back the result, as captured locals
		// must be effectively final.
		FlightSuggestDto[] suggest = new FlightSuggestDto[1];
		new ApiAsyncTask<FlightSuggestDto>(detail, new ApiAsyncTask.OnTaskEventListener<FlightSuggestDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				// 110 is the id of the followed MU5101, the same id the map extra carried above.
				urlVariables.put("flightId", "110");
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(FlightSuggestDto result) {
				suggest[0] = result;
			}
		}, null).execute(FlightSuggestDto.class);
		// The task's end is posted to the main looper, so idling is what lets onTaskEnd run.
		idleUntil(() -> suggest[0] != null, 15000);
		assertNotNull(suggest[0]);

		Activity screen = Robolectric.buildActivity(FlightSuggestActivity.class,
				new Intent().putExtra(FlightSuggestActivity.SUGGEST_DTO, new Gson().toJson(suggest[0]))).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.flt_suggest_aircorp).getVisibility());
		screen.findViewById(R.id.flt_suggest_aircorp).performClick();
		// The airline row starts a dial intent for the airline's service number.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95530", dial.getDataString());

		screen.findViewById(R.id.flt_suggest_flight).performClick();
		Activity list = Robolectric.buildActivity(FlightSuggestListActivity.class, next(screen, FlightSuggestListActivity.class)).setup().get();
		ListView rows = list.findViewById(R.id.list);
		assertEquals("Shanghai to Beijing today and tomorrow, both airports", 7, rows.getAdapter().getCount());
		// This list has no extra view in front, so position 0 is the first suggested flight.
		shadowOf(rows).performItemClick(0);
		Intent intent = next(list, FlightDetailActivity.class);
		FlightDetailActivity other = Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
		assertTrue(text(other, R.id.flightNo).endsWith("MU5183"));
	}
}
