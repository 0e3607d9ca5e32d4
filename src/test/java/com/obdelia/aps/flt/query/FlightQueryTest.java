/*
 * Drives the flight query screens under Robolectric against the running test server, starting from
 * the home screen. Each test reaches the query activity through openQuery, gets a pager page's
 * view with page, and fills in and submits it with search. Screens that the app starts are
 * captured as intents by next and then built into live activities by open, so a chain of screens
 * is walked one intent at a time. List sizes are read through rows, which counts only data rows.
 * Calendar cells and drop-down entries are found by their adapter data or their visible text, not
 * by a fixed position.
 */
package com.obdelia.aps.flt.query;

import static com.obdelia.aps.Ui.next;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.flt.activity.AirportSelectActivity;
import com.obdelia.aps.flt.activity.FlightCalenderActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.activity.FlightPickScreenActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.flt.activity.FlightTransferActivity;
import com.obdelia.aps.flt.activity.FlightTransferListActivity;
import com.obdelia.aps.flt.adapter.FlightAddFocusQueryFragmentAdapter;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;
import com.obdelia.aps.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import apsserver.ApsServer;

/** Flight queries: the four query pages, the calendar, the airport picker, the list, transfer and the title drop-down. */
@RunWith(RobolectricTestRunner.class)
public class FlightQueryTest extends ServerTest {

	/**
	 * A flight-number prefix that matches several flights leads to the list screen. A full number
	 * that matches one flight skips the list and goes straight to the detail screen.
	 */
	@Test
	public void flightNumberListsSeveralHitsAndOpensOneHitsDetail() throws Exception {
		// Page 0 of the query pager is the flight-number search.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		View page = page(query, 0);
		search(page, "MU51");
		// open waits for the list intent that the search started and builds the list activity from
		// it.
		FlightListActivity list = open(query, FlightListActivity.class);
		// The server answers MU51 with four flights, and rows counts them without the list's
		// header and footer views.
		assertEquals(4, rows(list));
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
		// Tapping a row must start the detail screen. The assertion only checks that the intent
		// was found.
		assertNotNull(next(list, FlightDetailActivity.class));

		// The same page view is reused for the second search. The activity started this time must
		// be the detail screen, not a list.
		search(page, "MU5101");
		Intent detail = next(query, FlightDetailActivity.class);
		// The flight travels as JSON in the extra. A substring check on the flightNo pair keeps
		// the test independent of the other fields and their order.
		assertTrue(detail.getStringExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA").contains("\"flightNo\":\"MU5101\""));
	}

	// history, newest first, kept across restarts, swipe-delete
	@Test
	public void searchHistoryKeepsNewestFirstAndDeletes() throws Exception {
		// History is recorded by successful searches. CA1502 is searched last, so it must come out
		// first.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		search(page(query, 0), "MU5101");
		search(page(query, 0), "CA1502");
		// A second, fresh query activity reads the history. This shows that the entries were
		// stored rather than only kept in the first activity's memory.
		View page = page(Robolectric.buildActivity(FlightQueryActivity.class).setup().get(), 0);
		// The history list stays closed until its open button is tapped.
		page.findViewById(R.id.history_btn_open).performClick();
		ListView history = page.findViewById(R.id.history_list);
		// The rows load asynchronously, so the test waits until both are laid out as children.
		idleUntil(() -> history.getChildCount() == 2, 5000);
		View row = history.getChildAt(0);
		assertEquals("CA1502", ((TextView) row.findViewById(R.id.history_text)).getText().toString());
		// A long press on the front view opens the swipe row and uncovers the back view that holds
		// the delete button.
		row.findViewById(R.id.swipelist_frontview).performLongClick();
		assertEquals("the swipe shows the delete button", View.VISIBLE, row.findViewById(R.id.swipelist_backview).getVisibility());
		// Delete removes the newest entry, CA1502, from the store and from the adapter.
		row.findViewById(R.id.history_delete).performClick();
		// Both the laid-out children and the adapter count must drop to one. Otherwise the
		// deletion only hid the row.
		idleUntil(() -> history.getChildCount() == 1, 5000);
		assertEquals(1, history.getAdapter().getCount());
		// Tapping the remaining entry copies its number back into the search field. It must be the
		// older MU5101, because CA1502 is gone.
		history.getChildAt(0).findViewById(R.id.swipelist_frontview).performClick();
		assertEquals("MU5101", ((EditText) page.findViewById(R.id.edit_flight_num)).getText().toString());
	}

	// an empty flight number
	@Test
	public void emptyFlightNumberShowsTheServersError() throws Exception {
		// The search is submitted with an empty field, and the toast text must be the message the
		// server sends back.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		// getNextStartedActivity removes one queued intent per call. The loop drains every start
		// queued so far, so the null check at the end sees only what the empty search started.
		while (shadowOf(query).getNextStartedActivity() != null) { }
		// search also resets the latest toast, so the wait below cannot pick up an older message.
		search(page(query, 0), "");
		// The message depends on a server round trip, which is why the wait is as long as 15
		// seconds.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		assertEquals("Please enter a flight number", ShadowToast.getTextOfLatestToast());
		// No list or detail screen may be started for an empty number.
		assertEquals(null, shadowOf(query).getNextStartedActivity());
	}

	// a day of this week picked in the calendar is the day searched
	@Test
	public void calendarDayIsSearched() throws Exception {
		// A day picked in the calendar must come back to the query page and then be sent with the
		// search. Today and any day outside the current week are refused.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		View page = page(query, 0);
		// The week field opens the calendar screen for a result.
		page.findViewById(R.id.week).performClick();
		// The calendar is built from the very intent the query sent. That same intent is later
		// handed to receiveResult to route the reply back.
		Intent calIntent = next(query, FlightCalenderActivity.class);
		FlightCalenderActivity cal = Robolectric.buildActivity(FlightCalenderActivity.class, calIntent).setup().get();
		Calendar today = Calendar.getInstance();
		// Today is refused with a toast, and the calendar stays open.
		tapDay(cal, today);
		assertFalse("today is refused", cal.isFinishing());
		assertEquals("不可选择今天", ShadowToast.getTextOfLatestToast());
		Calendar otherWeek = Calendar.getInstance();
		// The day lies exactly seven days away and in the same month. For example, on the 20th it
		// moves back to the 13th, and on the 5th it moves forward to the 12th. Either way it falls
		// in another week.
		otherWeek.add(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH) > 7 ? -7 : 7);
		tapDay(cal, otherWeek);
		assertFalse("a day of another week is refused", cal.isFinishing());
		Calendar day = Calendar.getInstance();
		// The test counts Sunday as the last day of the week. Tomorrow is used on every other day,
		// and yesterday on a Sunday, so the day picked is always in the same week and never today.
		day.add(Calendar.DATE, today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? -1 : 1);
		tapDay(cal, day);
		assertTrue(cal.isFinishing());
		// An accepted pick finishes the calendar with result code 20. The same code is given to
		// the query activity when the result is delivered below.
		assertEquals(20, shadowOf(cal).getResultCode());
		// formatDate gives the exact string that the calendar returns under the weekdate key.
		String date = DateUtils.formatDate(day.getTime());
		assertEquals(date, shadowOf(cal).getResultIntent().getStringExtra("weekdate"));

		// Robolectric does not connect the two activities by itself. receiveResult delivers the
		// calendar's result to the query activity as the framework would.
		shadowOf(query).receiveResult(calIntent, 20, shadowOf(cal).getResultIntent());
		assertEquals(date, ((TextView) page.findViewById(R.id.week_date)).getText().toString());
		search(page, "MU51");
		Intent listIntent = next(query, FlightListActivity.class);
		// The picked date, not today, goes to the list screen in the date extra.
		assertEquals(date, listIntent.getStringExtra(FlightListActivity.FLIGHT_DATE_EXTRA));
		FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, listIntent).setup().get();
		assertEquals(4, rows(list));

		// the calendar opens again on the picked day; leaving it without a day falls back to today
		page.findViewById(R.id.week).performClick();
		calIntent = next(query, FlightCalenderActivity.class);
		cal = Robolectric.buildActivity(FlightCalenderActivity.class, calIntent).setup().get();
		// A reopened calendar marks the previously picked day's cell with the selected label
		// instead of its number.
		assertEquals("选中", ((TextView) dayCell(cal, day).findViewById(R.id.tv_calendar)).getText().toString());
		// A cancelled result with no data stands for leaving the calendar without a pick. The
		// following search then uses today's date again, so the earlier pick is dropped.
		shadowOf(query).receiveResult(calIntent, Activity.RESULT_CANCELED, null);
		search(page, "MU51");
		assertEquals(DateUtils.formatDate(today.getTime()), next(query, FlightListActivity.class).getStringExtra(FlightListActivity.FLIGHT_DATE_EXTRA));
	}

	// the destination comes from the airport picker
	@Test
	public void routeSearchWithPickedDestination() throws Exception {
		// Page 1 of the query pager is the route search. The PVG airport home fills in the origin.
		FlightQueryActivity query = openQuery(R.id.main_home_pvg_btn);
		View page = page(query, 1);
		// The second airport field opens the airport picker for the destination.
		page.findViewById(R.id.airport_select_2).performClick();
		AirportSelectActivity picker = open(query, AirportSelectActivity.class);
		ListView airports = picker.findViewById(R.id.list);
		// The airport list loads asynchronously. Waiting for more than one entry gets past any
		// placeholder before the domestic count is checked.
		idleUntil(() -> airports.getCount() > 1, 15000);
		assertEquals("domestic airports", 7, airports.getCount());
		((EditText) picker.findViewById(R.id.edit_search_airport)).setText("PEK");
		// Typing an airport code filters the list down to that single airport.
		idleUntil(() -> airports.getCount() == 1, 15000);
		shadowOf(airports).performItemClick(0);
		// Picking an airport finishes the picker. The destination name then reaches the page
		// asynchronously, hence the wait on its text.
		assertTrue(picker.isFinishing());
		TextView destination = page.findViewById(R.id.text_airport_2);
		idleUntil(() -> destination.getText().length() > 0, 5000);
		assertEquals("Beijing Capital International Airport", ((TextView) page.findViewById(R.id.text_airport_2)).getText().toString());

		// The route search with the picked destination opens a list with two flights.
		page.findViewById(R.id.search_btn).performClick();
		FlightListActivity list = open(query, FlightListActivity.class);
		assertEquals(2, rows(list));
		// The list title joins origin and destination with a hyphen, so the ending identifies the
		// destination.
		assertTrue(((TextView) list.findViewById(R.id.text_title)).getText().toString().endsWith("-Beijing Capital International Airport"));

		// The switch button swaps origin and destination. The next search runs from Beijing, and
		// the title now starts with that airport.
		page.findViewById(R.id.switch_btn).performClick();
		page.findViewById(R.id.search_btn).performClick();
		list = open(query, FlightListActivity.class);
		assertTrue(((TextView) list.findViewById(R.id.text_title)).getText().toString().startsWith("Beijing Capital International Airport-"));
		// Only one flight runs on the reversed route.
		assertEquals("PEK to PVG: MU5184", 1, rows(list));
	}

	// the international tab
	@Test
	public void airportPickerInternationalTab() throws Exception {
		// The picker's second tab switches the list from domestic to international airports.
		FlightQueryActivity query = openQuery(R.id.main_home_pvg_btn);
		page(query, 1).findViewById(R.id.airport_select_2).performClick();
		AirportSelectActivity picker = open(query, AirportSelectActivity.class);
		ListView airports = picker.findViewById(R.id.list);
		// The domestic list has to finish loading first. Otherwise the tab switch could race with
		// the first load.
		idleUntil(() -> airports.getCount() > 1, 15000);
		picker.findViewById(R.id.tab_btn2).performClick();
		idleUntil(() -> airports.getCount() == 4, 15000);
		assertEquals(4, airports.getCount());
	}

	// a route without destination: paging to the last page and the next day
	@Test
	public void routeWithoutDestinationPagesAndStepsDays() throws Exception {
		// A route search from SHA without a destination lists every departure, five rows per page.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		page(query, 1).findViewById(R.id.search_btn).performClick();
		FlightListActivity list = open(query, FlightListActivity.class);
		// The server has six departures, so the first page holds five and one more page remains.
		assertEquals("first page of SHA's six departures", 5, rows(list));
		ListView listView = list.findViewById(R.id.list);
		// a load-more that fails is asked again for the same page
		ApsServer.stop();
		loadMore(listView);
		idleUntil(() -> list.getString(R.string.comm_msg_network_err).equals(ShadowToast.getTextOfLatestToast()), 15000);
		// Once the server is back, the next load-more must fetch the same second page. Six rows in
		// total show that the failed page was not counted as loaded.
		ApsServer.start();
		loadMore(listView);
		idleUntil(() -> rows(list) == 6, 15000);
		assertEquals(6, rows(list));
		// After the final page the footer's text switches to the last-page label.
		assertEquals("已经是最后一页", footerText(listView));

		TextView date = list.findViewById(R.id.flightDate);
		// The next-day button reloads the list for tomorrow and starts again at the first page.
		list.findViewById(R.id.btnNextDay).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The header shows the date without its year and with dots. For a date formatted as
		// YYYY-MM-DD, substring(5) leaves MM-DD, and the replace turns it into MM.DD.
		String shown = DateUtils.formatDate(tomorrow.getTime()).substring(5).replace('-', '.');
		// The date label and the rows update at different moments after the async reload, so the
		// test waits for both.
		idleUntil(() -> date.getText().toString().startsWith(shown) && rows(list) == 5, 15000);
		assertTrue(date.getText().toString().startsWith(shown));
		assertEquals(5, rows(list));
	}

	/**
	 * Page 2 lists the hot routes of the selected airport. Each route opens a flight list marked
	 * as coming from a hot line.
	 */
	@Test
	public void hotRoutesListAndOpenTheirFlights() throws Exception {
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		View page = page(query, 2);
		ListView lines = page.findViewById(R.id.list);
		// The header and footer alone already give the adapter a count of two. Waiting for more
		// than three ensures that route data has arrived.
		idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 3, 15000);
		assertEquals("SHA's five routes plus header and footer", 7, lines.getAdapter().getCount());
		// Position 1 is the first route after the header view.
		shadowOf(lines).performItemClick(1);
		Intent intent = next(query, FlightListActivity.class);
		// The flag is passed as the string "true", not as a boolean extra.
		assertEquals("true", intent.getStringExtra(FlightListActivity.HOT_LINE));
		FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, intent).setup().get();
		assertTrue(rows(list) > 1);
	}

	/**
	 * Page 3 is the pickup board. Its buttons choose arrivals or departures and the terminal, and
	 * each choice reloads the board.
	 */
	@Test
	public void pickupBoardSwitchesTerminalAndDirection() throws Exception {
		FlightQueryActivity query = openQuery(R.id.main_home_pvg_btn);
		View page = page(query, 3);
		ListView board = page.findViewById(R.id.list);
		// Wait for the initial board to load before switching, so its reply cannot overwrite the
		// new selection.
		idleUntil(() -> board.getAdapter() != null && board.getAdapter().getCount() > 2, 15000);
		page.findViewById(R.id.airportarrive).performClick();
		page.findViewById(R.id.airportB).performClick();
		// flightNos sorts the numbers, so the server's order of the arrivals does not matter.
		idleUntil(() -> "CX365 CZ3523 KE894".equals(flightNos(board)), 15000);
		assertEquals("today's arrivals at PVG T2", "CX365 CZ3523 KE894", flightNos(board));
		shadowOf(board).performItemClick(1);
		assertNotNull(next(query, FlightDetailActivity.class));
	}

	// the board's page comes back after the phone is turned
	@Test
	public void pickupBoardSurvivesTurningThePhone() throws Exception {
		// setup runs the activity through create, start and resume, and recreate later rebuilds it
		// the way a rotation would.
		ActivityController<FlightQueryActivity> query = Robolectric.buildActivity(FlightQueryActivity.class).setup();
		// The board page is built before the rebuild, so recreate has a page state to restore.
		page(query.get(), 3);
		query.recreate();
		// The page must be fetched from the rebuilt activity, because the old activity's views are
		// gone.
		ListView board = page(query.get(), 3).findViewById(R.id.list);
		idleUntil(() -> board.getAdapter() != null && board.getAdapter().getCount() > 2, 15000);
		assertTrue(board.getAdapter().getCount() > 2);
	}

	/**
	 * The add-focus panel on the followed-flights screen embeds the same flight-number search as
	 * the query page.
	 */
	@Test
	public void addFocusPanelFindsAFlight() throws Exception {
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		// The query screen's top-right button opens the followed-flights screen.
		query.findViewById(R.id.btn_top_right).performClick();
		FlightMyFocusActivity focus = open(query, FlightMyFocusActivity.class);
		// The followed-flights screen's own top-right button shows the add-focus panel.
		focus.findViewById(R.id.btn_top_right).performClick();
		assertEquals(View.VISIBLE, focus.findViewById(R.id.add_focus_panel).getVisibility());
		ViewPager pager = focus.findViewById(R.id.viewpager);
		FlightAddFocusQueryFragmentAdapter pages = (FlightAddFocusQueryFragmentAdapter) pager.getAdapter();
		// The panel's pager builds fragment 0 lazily, so the test waits for the fragment and its
		// view.
		idleUntil(() -> pages.getFragment(0) != null && pages.getFragment(0).getView() != null, 5000);
		Fragment flight = pages.getFragment(0);
		// search works here because the fragment uses the same field and button ids as the query
		// page. The list is started from the focus screen.
		search(flight.getView(), "MU51");
		assertEquals(4, rows(open(focus, FlightListActivity.class)));
	}

	// the title drop-down leads to the transfer query, which lists both legs
	@Test
	public void transferQueryFromTheTitleDropDown() throws Exception {
		// The title's drop-down switches to the transfer query, and the query screen closes
		// itself.
		FlightQueryActivity query = openQuery(R.id.main_home_sha_btn);
		FlightTransferActivity transfer = choose(query, "Transfer query", FlightTransferActivity.class);
		assertTrue(query.isFinishing());
		View page = page(transfer, 0);
		((EditText) page.findViewById(R.id.edit_flight_num1)).setText("MU5101");
		((EditText) page.findViewById(R.id.edit_flight_num2)).setText("MU5102");
		// Two connecting flights are searched as one transfer, and the result list has one row per
		// leg.
		page.findViewById(R.id.search_btn).performClick();
		FlightTransferListActivity list = open(transfer, FlightTransferListActivity.class);
		assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

		((EditText) page.findViewById(R.id.edit_flight_num2)).setText("CA1590");
		// CA1590 does not depart where MU5101 lands, so the search is refused with a toast instead
		// of a list.
		page.findViewById(R.id.search_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		assertEquals("The second flight does not leave from where the first one lands", ShadowToast.getTextOfLatestToast());
	}

	// pickup screen and back to the query screen
	@Test
	public void titleDropDownSwitchesToPickupAndBack() throws Exception {
		// Switching from pickup back to flight query must also finish the pickup screen and open
		// the query on its first page.
		FlightQueryActivity query = openQuery(R.id.main_home_pvg_btn);
		FlightPickScreenActivity pick = choose(query, "Arrival pickup", FlightPickScreenActivity.class);
		// The entry text comes from the app's string resources instead of a literal, so the lookup
		// matches whatever the menu shows.
		FlightQueryActivity back = choose(pick, query.getString(R.string.main_home_menu_item_flight), FlightQueryActivity.class);
		assertTrue(pick.isFinishing());
		assertNotNull(page(back, 0));
	}

	// ------------------------------------------------------------ helpers

	/** Home → PVG/SHA home → bottom tab 1. */
	private FlightQueryActivity openQuery(int airportButton) throws Exception {
		// Each step goes through open, which waits for the intent that the previous screen
		// started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(airportButton).performClick();
		HomePvgAndShaActivity airport = open(home, HomePvgAndShaActivity.class);
		airport.findViewById(R.id.bottom_tab_btn1).performClick();
		return open(airport, FlightQueryActivity.class);
	}

	/**
	 * next gives back the intent that `from` started for the target class. setup then runs the new
	 * activity through create, start and resume.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> target) throws InterruptedException {
		return Robolectric.buildActivity(target, next(from, target)).setup().get();
	}

	/** The view of a query page; tapping its tab makes the pager build it. */
	private static View page(BaseBottomTabActivity activity, int index) throws InterruptedException {
		// Indexes 0 to 3 map to the four tab buttons. Any other index throws
		// ArrayIndexOutOfBoundsException.
		int[] tabs = { R.id.tab_btn1, R.id.tab_btn2, R.id.tab_btn3, R.id.tab_btn4 };
		activity.findViewById(tabs[index]).performClick();
		ViewPager pager = activity.findViewById(R.id.pager);
		// ViewPager creates fragments lazily after the tab click, so the test waits up to 5
		// seconds for both the fragment and its view.
		idleUntil(() -> fragment(pager, index) != null && fragment(pager, index).getView() != null, 5000);
		return fragment(pager, index).getView();
	}

	private static Fragment fragment(ViewPager pager, int index) {
		try {
			// The query and transfer screens use different adapter classes, and each is expected
			// to have getFragment(int). Reflection reaches that method without naming the classes.
			return (Fragment) pager.getAdapter().getClass().getMethod("getFragment", int.class).invoke(pager.getAdapter(), index);
		} catch (Exception e) {
			// A missing method or a failing call becomes an AssertionError, so the test fails with
			// the cause attached.
			throw new AssertionError(e);
		}
	}

	private static void search(View page, String flightNo) {
		// Clearing the latest toast first means that any toast read afterwards comes from this
		// search.
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.edit_flight_num)).setText(flightNo);
		page.findViewById(R.id.search_btn).performClick();
	}

	private static int rows(FlightListActivity list) {
		ListView view = list.findViewById(R.id.list);
		// Header and footer views make the ListView wrap its adapter in HeaderViewListAdapter. The
		// wrapped adapter's count is the number of data rows only.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String flightNos(ListView board) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) board.getAdapter();
		java.util.List<String> nos = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			// Board rows are PickScreenDto.Flight items. Only their flight numbers are compared.
			nos.add(((com.obdelia.aps.flt.dto.PickScreenDto.Flight) adapter.getWrappedAdapter().getItem(i)).flightNo);
		}
		// Sorting makes the joined string independent of the row order.
		java.util.Collections.sort(nos);
		return String.join(" ", nos);
	}

	private static View footerBox(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer sits at the last adapter position. HeaderViewListAdapter returns the
		// registered footer view itself, so a click on its first child reaches the live footer.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void loadMore(ListView list) {
		// The footer's inner box carries the load-more click handler.
		footerBox(list).performClick();
	}

	private static String footerText(ListView list) {
		// The box's second child is the label that changes between loading and last-page text.
		return ((TextView) ((ViewGroup) footerBox(list)).getChildAt(1)).getText().toString();
	}

	/** Taps a day cell of the calendar screen. */
	private static void tapDay(FlightCalenderActivity cal, Calendar day) {
		// dayCell stores the grid and the cell's position as tags, so the tap does not need to
		// search again.
		View cell = dayCell(cal, day);
		GridView grid = (GridView) cell.getTag(R.id.gv_calendar);
		int p = (Integer) cell.getTag(R.id.tv_calendar_day);
		// The position is passed as both position and id, which fires the grid's item-click
		// listener as a real tap would.
		grid.performItemClick(cell, p, p);
	}

	/** The cell of a day (its grid and position kept in tags). */
	private static View dayCell(FlightCalenderActivity cal, Calendar day) {
		// The key must match the calendar adapter's item strings. For month 3 and day 5 it becomes
		// "<year>-03,5", with the month zero-padded and the day not padded.
		String key = String.format("%d-%02d,%d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		LinearLayout months = cal.findViewById(R.id.ll);
		for (int m = 0; m < months.getChildCount(); m++) {
			GridView grid = months.getChildAt(m).findViewById(R.id.gv_calendar);
			// Every month grid in the calendar's vertical layout is searched, so the day may fall
			// in any month shown.
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				if (key.equals(grid.getAdapter().getItem(p))) {
					// getView with a null convert view renders the cell the adapter would show,
					// detached from the grid.
					View cell = grid.getAdapter().getView(p, null, grid);
					cell.setTag(R.id.gv_calendar, grid);
					cell.setTag(R.id.tv_calendar_day, p);
					return cell;
				}
			}
		}
		// A day outside the months shown has no cell, and the test fails here.
		throw new AssertionError("no cell for " + key);
	}

	/** Taps the title, then the drop-down entry, and opens the screen it starts. */
	private static <T extends Activity> T choose(Activity from, String entry, Class<T> target) throws InterruptedException {
		// Tapping the title opens the drop-down popup. The shadow application keeps the latest
		// popup, so it can be read back.
		from.findViewById(R.id.text_title).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup rows = (ViewGroup) popup.getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Entries are matched by their text, so the order of the drop-down does not matter.
			// Each row is expected to be a TextView.
			if (entry.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
				return open(from, target);
			}
		}
		// Fails when no drop-down row carries the given text.
		throw new AssertionError("no entry " + entry);
	}
}
