/*
 * Robolectric tests that walk a user's paths into the indoor map and route planner: home and
 * airport screens, bottom tabs, shortcuts, web page links and a flight's detail screen. Each step
 * builds the next activity from the intent the previous one started, taken with next, so the order
 * of clicks and builds follows the app's own navigation. Where work finishes later, tests poll
 * with idleUntil for up to 15000 ms, waiting for the emptied Constants.URL_ROOT_RELEASE, a toast,
 * an adapter or a title. The helpers at the end drive the facility pickers, list clicks, web view
 * links and shortcut lookup.
 */
package com.obdelia.aps.map;

import static com.obdelia.aps.Ui.findText;
import static com.obdelia.aps.Ui.text;
import static com.obdelia.aps.Ui.next;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbemex.frm.utils.Constants;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;
import com.obdelia.aps.map.activity.AllFacilitiesActivity;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.map.activity.SelectMapActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apsserver.ApsServer;

/** The indoor map and the route planner. The map server's licence is always refused here. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends ServerTest {

	/**
	 * Runs before every test, so each one starts with READ_PHONE_STATE already granted on the
	 * Robolectric application shadow instead of going through a permission prompt.
	 */
	@Before
	public void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Bottom tab 4 of the Hongqiao home opens the map at Hongqiao; the terminal drop-down and the floor buttons switch the map. */
	@Test
	public void bottomTabOpensTheMapAndSwitchesTerminalAndFloor() throws Exception {
		// The map is reached as a user does: home, the Hongqiao button, then that airport's fourth
		// bottom tab.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.main_home_sha_btn).performClick();
		Activity hongqiao = Robolectric.buildActivity(HomePvgAndShaActivity.class, next(home, HomePvgAndShaActivity.class)).setup().get();
		hongqiao.findViewById(R.id.bottom_tab_btn4).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, next(hongqiao, MapActivity.class)).setup().get();
		// Polls until the static root URL has been emptied, which the next assertion ties to the
		// refused licence; the checks below then run against a map without a server.
		idleUntil(Constants.URL_ROOT_RELEASE::isEmpty, 15000);
		assertEquals("the licence is refused, so the map server is dropped", "", Constants.URL_ROOT_RELEASE);

		// the terminal title MapActivity adds to the title bar's right frame
		TextView terminal = (TextView) ((ViewGroup) ((ViewGroup) map.findViewById(R.id.frm_top_right)).getChildAt(1)).getChildAt(0);
		// Opened from the Hongqiao tab, the map starts on T1, so the title shows the T1 label and
		// only the Hongqiao T1 floor bar is visible.
		assertEquals(map.getString(R.string.comm_sha_t1), terminal.getText().toString());
		View t1 = map.findViewById(R.id.map_sha_t1);
		assertEquals(View.VISIBLE, t1.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.map_pvg_t1).getVisibility());
		assertTrue("T1 opens on F1", t1.findViewById(R.id.map_f1).isSelected());

		// Tapping the title opens a terminal drop-down; the newest popup of the application shadow
		// is that list, and its entry with the T2 label is clicked.
		terminal.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		findText(popup.getContentView(), map.getString(R.string.comm_sha_t2)).performClick();
		assertEquals(map.getString(R.string.comm_sha_t2), terminal.getText().toString());
		View t2 = map.findViewById(R.id.map_sha_t2);
		assertEquals(View.VISIBLE, t2.getVisibility());
		assertEquals(View.GONE, t1.getVisibility());
		// Each terminal has its own starting floor: T1 begins on F1, T2 on F3.
		assertTrue("T2 opens on F3", t2.findViewById(R.id.map_f3).isSelected());

		// A floor click moves the selection inside the bar, so F2 becomes selected and F3 is
		// cleared.
		t2.findViewById(R.id.map_f2).performClick();
		assertTrue(t2.findViewById(R.id.map_f2).isSelected());
		assertFalse(t2.findViewById(R.id.map_f3).isSelected());
	}

	/** A keyword search; with the licence refused the request fails and the network error is shown. */
	@Test
	public void keywordSearchShowsTheRefusedServer() throws Exception {
		// openMap starts at Pudong and has already waited for the licence refusal.
		MapActivity map = openMap();
		map.findViewById(R.id.map_search).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_search_layout).getVisibility());
		((EditText) map.findViewById(R.id.map_title_middle)).setText("Information");
		// The search text sits in the title's middle field and the title's left button submits it;
		// the search layout closes before any answer comes.
		map.findViewById(R.id.map_title_left).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.map_search_layout).getVisibility());
		expectToast(map.getString(R.string.comm_msg_network_err));
		// No result arrives, so the button that clears a result stays invisible.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_search_result_del).getVisibility());
	}

	/** A tap on the map shows the category panel; a category search meets the same refusal. */
	@Test
	public void categorySearchShowsTheRefusedServer() throws Exception {
		MapActivity map = openMap();
		View panel = map.findViewById(R.id.map_category_search);
		// The category panel is hidden until the map area itself is tapped.
		assertEquals(View.GONE, panel.getVisibility());
		map.findViewById(R.id.map_panel).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The wash category button keeps the resource id spelled as it is; its request ends in the
		// same network error toast.
		map.findViewById(R.id.map_categray_wash).performClick();
		expectToast(map.getString(R.string.comm_msg_network_err));
	}

	/** The route search asks for the missing end points before it sends anything. */
	@Test
	public void routeSearchWithoutPointsAsksForTheStart() throws Exception {
		MapActivity map = openMap();
		map.findViewById(R.id.map_route_btn_open).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_route_panel).getVisibility());
		map.findViewById(R.id.map_route_search).performClick();
		// With no start or end chosen, the alert toast is there right after the click, so no
		// waiting is needed.
		assertEquals(map.getString(R.string.map_route_start_alert), ShadowToast.getTextOfLatestToast());
	}

	/** The airport's map shortcut, a start and an end picked from the facility lists, then the map in route mode. */
	@Test
	public void routePlannerPicksStartAndEndAndOpensTheRoute() throws Exception {
		// planner returns the controller, not just the activity, so each picked place can be
		// delivered to the same planner with newIntent.
		ActivityController<SelectMapActivityNew> planner = planner();
		SelectMapActivityNew select = planner.get();
		// Category 0, sub-category 0, place 0 becomes the start; category 1, sub-category 0, place
		// 0 becomes the end.
		planner.newIntent(pick(select, R.id.airport_select_1, 0, 0, 0));
		assertEquals("Check-in area H", text(select, R.id.text_airport_1));
		planner.newIntent(pick(select, R.id.airport_select_2, 1, 0, 0));
		assertEquals("Noodle house", text(select, R.id.text_airport_2));
		// The planner keeps each place's position and floor in its fields: the start's x is 120.5
		// and the end's floor is F3.
		assertEquals(120.5f, select.startX, 0.01f);
		assertEquals("F3", select.endF);

		select.findViewById(R.id.search_btn1).performClick();
		Intent route = next(select, MapActivity.class);
		// The route intent carries "selectmap" as true, which puts the map into route mode.
		assertTrue(route.getBooleanExtra("selectmap", false));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, route).setup().get();
		// The map shows the places the other way round: the planner's end is the route's start and
		// the planner's start is its end.
		assertEquals("the map swaps start and end", "Noodle house", text(map, R.id.map_route_start));
		assertEquals("Check-in area H", text(map, R.id.map_route_end));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_route_panel).getVisibility());
		expectToast(map.getString(R.string.comm_msg_network_err));
	}

	/** The swap button exchanges the picked places with their positions. */
	@Test
	public void routePlannerSwapKeepsNamesWithPositions() throws Exception {
		ActivityController<SelectMapActivityNew> planner = planner();
		SelectMapActivityNew select = planner.get();
		select.findViewById(R.id.search_btn1).performClick();
		// Searching before both places are chosen only shows this toast and starts nothing.
		assertEquals("no search without both places", "请选全路径搜索地址", ShadowToast.getTextOfLatestToast());
		// The start is category 2, place 0 and the end is category 0, place 1; the swap checks
		// below show which values move with which name.
		planner.newIntent(pick(select, R.id.airport_select_1, 2, 0, 0));
		planner.newIntent(pick(select, R.id.airport_select_2, 0, 0, 1));
		select.findViewById(R.id.switch_btn1).performClick();
		// After the swap the former end is the start and keeps its x of 160.0, and the former
		// start is the end and keeps its floor F2, so names never part from their positions.
		assertEquals("Check-in area J", text(select, R.id.text_airport_1));
		assertEquals(160.0f, select.startX, 0.01f);
		assertEquals("Information desk", text(select, R.id.text_airport_2));
		assertEquals("F2", select.endF);
	}

	/** A shop page's location link opens the map on the shop's terminal and floor. */
	@Test
	public void shopPageLinkShowsThePlaceOnTheMap() throws Exception {
		// The web screen is given its title and a blank page through string extra keys; only its
		// web view client is used.
		Activity shops = Robolectric.buildActivity(WebViewActivity.class, new Intent()
				.putExtra("WebViewActivity.TITLE_EXTRA", "Shops").putExtra("WebViewActivity.URL_EXTRA", "about:blank")).setup().get();
		// A link to the shop page is handed to the client as though the page had navigated, and it
		// opens a second web screen.
		tapLink(shops, "http://" + ApsServer.HOST + "/shop.html#name=商铺详情");
		Activity shop = Robolectric.buildActivity(WebViewActivity.class, next(shops, WebViewActivity.class)).setup().get();
		// The command link carries airport PVG, terminal T1, floor 3F and x, y as JSON after the
		// "cmd?" query mark; the client turns it into a map intent.
		tapLink(shop, "http://" + ApsServer.HOST + "/cmd?{\"airport\":\"PVG\",\"terminal\":\"T1\",\"mapName\":\"Noodle house\",\"floor\":\"3F\",\"x\":\"140.2\",\"y\":\"120.7\"}");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, next(shop, MapActivity.class)).setup().get();
		assertEquals("浦东T1", text(map, R.id.text_title));
		// The floor "3F" selects the F3 button on the Pudong T1 bar.
		assertTrue("the shop's floor is selected", map.findViewById(R.id.map_pvg_t1).findViewById(R.id.map_f3).isSelected());
		// In this mode the all-facilities button is invisible.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_all_facilities).getVisibility());
	}

	/** A flight's check-in map icon opens the map on the terminal and floor the server names. */
	@Test
	public void flightCheckinMapShowsTheCounterTerminal() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.edit_flight)).setText("MU5101");
		// doSearch is called directly after the flight number is typed, instead of clicking a
		// search button.
		home.doSearch();
		FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, next(home, FlightDetailActivity.class)).setup().get();
		View icon = detail.findViewById(R.id.checkinStationMap);
		// The check-in icon has no click listener until later work sets one, so the test polls for
		// it before clicking.
		idleUntil(() -> icon.hasOnClickListeners(), 15000);
		icon.performClick();
		Intent intent = next(detail, MapActivity.class);
		// The flight screen sends search type 1 to the map.
		assertEquals(1, intent.getIntExtra(MapActivity.SEARCH_TYPE_EXTRA, 0));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// Opened from a flight, the map has no bottom tab bar.
		assertEquals(View.GONE, map.findViewById(R.id.bottom_tab).getVisibility());
		String sha2 = map.getString(R.string.comm_sha_t2);
		// The title changes to the SHA T2 label only after the counters' location is known, so it
		// is awaited before the floor bar is checked.
		idleUntil(() -> sha2.equals(text(map, R.id.text_title)), 15000);
		assertEquals(sha2, text(map, R.id.text_title));
		View bar = map.findViewById(R.id.map_sha_t2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue("the counters' floor", bar.findViewById(R.id.map_f3).isSelected());
	}

	// ---------------------------------------------------------------- helpers

	private static MapActivity openMap() throws Exception {
		// Opens the map directly at Pudong and waits until the licence refusal has emptied the
		// root URL, so search tests start from the refused-server state.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra(MapActivity.AIRPORT_EXTRA, "PVG")).setup().get();
		idleUntil(Constants.URL_ROOT_RELEASE::isEmpty, 15000);
		return map;
	}

	/** Home → Pudong → the map shortcut: the route planner. */
	private static ActivityController<SelectMapActivityNew> planner() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Planner path: home, the Pudong button, then the airport shortcut whose tag is 7.
		home.findViewById(R.id.main_home_pvg_btn).performClick();
		HomePvgAndShaActivity airport = Robolectric.buildActivity(HomePvgAndShaActivity.class, next(home, HomePvgAndShaActivity.class)).setup().get();
		shortcut(airport, 7).performClick();
		// setup() is kept as a controller so callers can later deliver intents to the same
		// planner.
		return Robolectric.buildActivity(SelectMapActivityNew.class, next(airport, SelectMapActivityNew.class)).setup();
	}

	/** Start or end button → category → sub-category → place on the first floor page; returns the place's intent. */
	private static Intent pick(SelectMapActivityNew select, int button, int category, int sub, int place) throws Exception {
		// The start or end button opens the facility list; two list levels, category then
		// sub-category, each start a further facility screen.
		select.findViewById(button).performClick();
		AllFacilitiesActivity all = open(next(select, AllFacilitiesActivity.class));
		click(all, R.id.list, category);
		AllFacilitiesActivity subs = open(next(all, AllFacilitiesActivity.class));
		click(subs, R.id.list, sub);
		// The third screen holds a ViewPager whose pages are built later, so the wait covers both
		// the adapter and the first page's place list.
		AllFacilitiesActivity places = Robolectric.buildActivity(AllFacilitiesActivity.class, next(subs, AllFacilitiesActivity.class)).setup().get();
		ViewPager pager = places.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter() != null && places.findViewById(R.id.map_list) != null, 15000);
		click(places, R.id.map_list, place);
		// The chosen place sends an intent back to the planner; the caller delivers it with
		// newIntent.
		return next(places, SelectMapActivityNew.class);
	}

	private static AllFacilitiesActivity open(Intent intent) throws Exception {
		AllFacilitiesActivity a = Robolectric.buildActivity(AllFacilitiesActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.list);
		// Rows come in later, so the wait needs an adapter with at least one row before any click.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000);
		return a;
	}

	private static void click(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// A list in Robolectric has no size until measured and laid out; a 480 by 2000 area lets
		// its rows exist before the shadow's item click at the position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		shadowOf(list).performItemClick(position);
	}

	private static void tapLink(Activity a, String url) {
		WebView web = findWebView(a.getWindow().getDecorView());
		// Calls the page's web view client directly with the URL, so the app's own link handling
		// decides which screen to start.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Depth-first search through the view tree; returns the first WebView in child order, or null
	 * when the tree has none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/**
	 * Each of the nine Pudong shortcut slots holds a tag; the slot whose tag equals the menu id as
	 * an Integer is returned.
	 */
	private static View shortcut(Activity a, int menuId) {
		int[] ids = { R.id.pvg_shortcut1, R.id.pvg_shortcut2, R.id.pvg_shortcut3, R.id.pvg_shortcut4, R.id.pvg_shortcut5,
				R.id.pvg_shortcut6, R.id.pvg_shortcut7, R.id.pvg_shortcut8, R.id.pvg_shortcut9 };
		for (int id : ids) {
			View v = a.findViewById(id);
			// Slots missing from the layout are skipped, since findViewById gives null for them.
			if (v != null && Integer.valueOf(menuId).equals(v.getTag())) return v;
		}
		// No matching slot fails the test, naming the menu id.
		throw new AssertionError("no shortcut " + menuId);
	}

	private static void expectToast(String text) throws Exception {
		// Polls for up to 15000 ms until the latest toast has the text; the assertion after it
		// makes a timeout fail with expected and actual text.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

}
