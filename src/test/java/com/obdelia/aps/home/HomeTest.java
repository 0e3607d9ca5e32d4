/*
 * Exercises the main home screen, the per-airport home, the side menu, the bottom tabs, the
 * shortcut grid and the in-app web pages under Robolectric. Tests share the app's preferences
 * through prefs: it both sets up state (new-message flag, shortcuts) and checks what the app
 * stored (device token, airport, session). Screens are walked with the private next helper, which
 * waits for a started intent of the wanted class and builds that activity. logIn signs in through
 * the real login screen and waits for a session id, so tests that need a user call it before
 * building the screens that read the login state.
 */
package com.obdelia.aps.home;

import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.comm.pull.lib.PullToRefreshWebView;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;
import com.obdelia.aps.main.activity.MoreActivity;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.shakes.ShakeAnnoumcementActivity;
import com.obdelia.aps.trouble.activity.TroubleListActivity;
import com.obdelia.aps.user.activity.MyShortcutsActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.user.activity.UserMsgCenterActivity;
import com.obdelia.aps.user.activity.UserProfileActivity;
import com.obdelia.aps.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Home, airport home, side menu, bottom tabs and web pages against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {
	/**
	 * Preferences of the application instance. The app and the tests read and write the same
	 * store.
	 */
	private MyPreferences prefs;

	@Before
	public void setUp() {
		// Fetched again before each test from the current application instance.
		prefs = MyApplication.getInstance().getMyPrefs();
	}

	/**
	 * The token starts empty. The first home screen registers the device and stores a token, and a
	 * later home screen must keep it.
	 */
	@Test
	public void homeRegistersTheDeviceTokenOnce() throws Exception {
		assertEquals("", prefs.getDeviceToken());
		home();
		idleUntil(() -> prefs.getDeviceToken().length() > 0, 15000);
		String token = prefs.getDeviceToken();
		assertTrue(token.length() > 0);
		home();
		// Leaves the second home screen a second to register again if it were going to. A changed
		// token would then fail the check.
		idle(1000);
		assertEquals("a stored token is kept", token, prefs.getDeviceToken());
	}

	@Test
	public void anOlderAppIsOfferedTheUpdateAndDownloadsIt() throws Exception {
		Context app = MyApplication.getInstance();
		// The installed version name is lowered below the version the server offers, whose file
		// name ends in V1.0.0 below, so the update check finds a newer version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "V0.9.0";
		home();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug fixes and performance improvements.", shadowOf(dialog).getMessage().toString());
		// A visible negative button means the update is optional and can be put off.
		assertTrue("an optional update can be put off", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		// Accepting hands a download request to the system DownloadManager.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		// The request is looked up by the download id that the app saved in the preferences.
		DownloadManager.Request request = dm.getRequest(prefs.getDownloadId());
		assertTrue(shadowOf(request).getUri().toString().endsWith("/aps-V1.0.0.apk"));
		// The download goes to the file that the application object names as its download file.
		assertEquals(Uri.fromFile(MyApplication.getInstance().getDownloadFile()), shadowOf(request).getDestination());
	}

	@Test
	public void theCurrentVersionIsNotOfferedAnUpdate() throws Exception {
		// With the current version installed, no update dialog may appear and home stays open.
		HomeActivity home = home();
		// The token registration shows that the startup requests have run, and the extra second
		// lets a late update check finish.
		idleUntil(() -> prefs.getDeviceToken().length() > 0, 15000);
		idle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(home.isFinishing());
	}

	@Test
	public void backOnHomeAsksBeforeQuitting() throws Exception {
		HomeActivity home = home();
		// toggle opens the sliding side menu, and back must close it before anything else.
		home.toggle();
		idle(500);
		home.onBackPressed();
		assertNull("back first closes the open menu", ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// With the menu closed, back asks for confirmation before quitting.
		home.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.main_home_exit_query), shadowOf(dialog).getMessage().toString());
		// Declining keeps the home screen. Accepting a second prompt then finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(200);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		assertTrue(home.isFinishing());
	}

	@Test
	public void trackerGoesHomeOnTapAndStaysWhereItIsDropped() throws Exception {
		// The splash screen starts home on its own. waitForNext waits up to 20 seconds for that
		// start.
		Activity splash = Robolectric.buildActivity(com.obdelia.aps.main.activity.SplashActivity.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, waitForNext(splash, 20000)).setup().get();
		// Drops the first start that home queues, so the next lookups see only the focus and
		// tracker starts.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.main_home_btn_add_flight).performClick();
		FlightMyFocusActivity focus = next(home, FlightMyFocusActivity.class);
		View tracker = focus.findViewById(R.id.tracker);
		assertEquals(View.VISIBLE, tracker.getVisibility());
		// A touch with no movement is a tap, and it starts the home screen from the focus screen.
		touch(tracker, 0, 0);
		assertEquals(HomeActivity.class.getName(), shadowOf(focus).getNextStartedActivity().getComponent().getClassName());

		// Position before the drag. The drag must move the tracker by exactly its delta.
		int left = tracker.getLeft(), top = tracker.getTop();
		try {
			touch(tracker, -60, 40);
			assertNull("a drag is no tap", shadowOf(focus).getNextStartedActivity());
			assertEquals(left - 60, tracker.getLeft());
			// A second focus screen reads the dropped position into the tracker's margins, which
			// shows the position outlives one screen.
			FlightMyFocusActivity again = Robolectric.buildActivity(FlightMyFocusActivity.class).setup().get();
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) again.findViewById(R.id.tracker).getLayoutParams();
			assertEquals("the next screen shows it where it was dropped", left - 60, p.leftMargin);
			assertEquals(top + 40, p.topMargin);
		} finally {
			// Utils.TRACKER_X and TRACKER_Y are static and outlive the test. Resetting them to 200
			// and 400 lets later tests start with the tracker at those coordinates.
			Utils.TRACKER_X = 200;
			Utils.TRACKER_Y = 400;
		}
	}

	@Test
	public void sideMenuOfALoggedInUserOpensScreensAndTheShakeEntry() throws Exception {
		// A logged-out user sees the plain menu whose size is slidingMenus.length.
		ListView menu = menu(home());
		assertEquals(HomeMenuItem.slidingMenus.length, menu.getAdapter().getCount());
		logIn();
		HomeActivity home = home();
		ListView shook = menu(home);
		// After login the menu refills once the open shake campaign is fetched, so the test waits
		// for the longer slidingMenusShook count.
		idleUntil(() -> shook.getAdapter().getCount() == HomeMenuItem.slidingMenusShook.length, 15000);
		assertEquals("the open shake campaign adds its entry", HomeMenuItem.slidingMenusShook.length, shook.getAdapter().getCount());
		// tap looks entries up by id, because the shake entry shifts the positions.
		tap(shook, HomeMenuItem.SHAKE);
		next(home, ShakeAnnoumcementActivity.class);
		tap(shook, HomeMenuItem.PROFILE);
		// The profile screen is checked by class name only, without building it.
		assertEquals(UserProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tap(shook, HomeMenuItem.TROUBLE);
		next(home, TroubleListActivity.class);
	}

	@Test
	public void bottomTabsStartOverHomeOrGoBackToAnOpenScreen() throws Exception {
		HomePvgAndShaActivity ah = airportHome("PVG");
		// Tab 1 on an airport home starts two screens, the flight query on top and home below it.
		ah.findViewById(R.id.bottom_tab_btn1).performClick();
		Intent target = shadowOf(ah).getNextStartedActivity(); // the latest first
		assertEquals("home is started under the tab", HomeActivity.class.getName(), shadowOf(ah).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FlightQueryActivity.class.getName(), target.getComponent().getClassName());
		FlightQueryActivity query = Robolectric.buildActivity(FlightQueryActivity.class, target).setup().get();
		query.findViewById(R.id.bottom_tab_btn5).performClick();
		MoreActivity more = next(query, MoreActivity.class);
		// Discards the home intent that tab 5 also queues.
		shadowOf(query).getNextStartedActivity(); // home under it
		// Tab 1 on the More screen only finishes More and starts nothing. The flight query that is
		// already open below comes back.
		more.findViewById(R.id.bottom_tab_btn1).performClick();
		assertTrue("the open flight query comes back", more.isFinishing());
		assertNull(shadowOf(more).getNextStartedActivity());
		assertFalse(query.isFinishing());
	}

	@Test
	public void tickerNewsOpensTheNewsPagerAtThatItem() throws Exception {
		HomeActivity home = home();
		LinearLayout ticker = home.findViewById(R.id.main_home_news_layout);
		// The ticker fills from the news list asynchronously and ends up with three items.
		idleUntil(() -> ticker.getChildCount() == 3, 15000);
		assertEquals(3, ticker.getChildCount());
		// Tapping the third item opens the news pager on that item, which shownNews reads back.
		ticker.getChildAt(2).performClick();
		NewsActiviesActivity news = next(home, NewsActiviesActivity.class);
		assertEquals("Spring festival travel: arrive two hours early", shownNews(news));
	}

	// a second start shows the cached news first; the fresh list replaces them
	@Test
	public void tickerListsEachNewsOnceAfterTheFreshList() throws Exception {
		// The first start fetches the news, and later starts can show them from cache before the
		// fresh list arrives.
		LinearLayout first = home().findViewById(R.id.main_home_news_layout);
		idleUntil(() -> first.getChildCount() == 3, 15000);
		LinearLayout again = home().findViewById(R.id.main_home_news_layout);
		// The wait is expected to time out: more than three items would mean the cached news were
		// not replaced. The test passes only if idleUntil returns quietly when its condition never
		// holds.
		idleUntil(() -> again.getChildCount() > 3, 3000);
		assertEquals(3, again.getChildCount());
	}

	@Test
	public void followedFlightsShowAsCardsThatOpenTheDetail() throws Exception {
		logIn();
		HomeActivity home = home();
		ViewPager cards = home.findViewById(R.id.main_home_user_attention_pager);
		// Both an adapter count of at least two and two laid-out children are needed, because
		// cardNumbers reads only the laid-out pages.
		idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() >= 2 && cards.getChildCount() == 2, 15000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_home_user_attention).getVisibility());
		assertTrue(cards.getAdapter().getCount() >= 2);
		cards.setCurrentItem(0, false);
		idle(200);
		java.util.List<String> shown = cardNumbers(cards);
		// One card must show MU5101, and no card may be blank, which rules out pages that are laid
		// out but not yet bound.
		assertTrue("cards: " + shown, shown.stream().anyMatch(n -> n.endsWith("MU5101")) && shown.stream().noneMatch(String::isEmpty));
		// Chooses the card that is not MU5101, so the check uses the other followed flight.
		View second = cards.getChildAt(shown.get(0).endsWith("MU5101") ? 1 : 0);
		// Keeps only the trailing flight number. A label ending in MU5101 gives MU5101, because
		// the lazy prefix stops at the first place where two letters or digits and then digits run
		// to the end.
		String no = ((TextView) second.findViewById(R.id.flightNo)).getText().toString().replaceAll(".*?([A-Z0-9]{2}\\d+)$", "$1");
		// The card's clickable area opens the detail screen in followed-flight mode.
		second.findViewById(R.id.llll).performClick();
		FlightDetailActivity detail = next(home, FlightDetailActivity.class);
		// The detail screen receives the followed flag and the flight as JSON, and the number must
		// match the tapped card.
		assertTrue(detail.getIntent().getBooleanExtra("FlightDetailActivity.FLIGHT_FOCUS_FLAG", false));
		assertTrue(detail.getIntent().getStringExtra("FlightDetailActivity.FOCUS_DETAIL_EXTRA").contains("\"flightNo\":\"" + no + "\""));
	}

	@Test
	public void aFlightFollowedFromItsDetailJoinsTheCards() throws Exception {
		logIn();
		HomeActivity home = home();
		ViewPager cards = home.findViewById(R.id.main_home_user_attention_pager);
		// The exact count of two matters here, because the new follow must raise it to three.
		idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2 && cards.getChildCount() == 2, 15000);
		assertEquals("the seeded user follows two flights", 2, cards.getAdapter().getCount());
		((EditText) home.findViewById(R.id.edit_flight)).setText("CA1502");
		// Searching a single flight number from home opens its detail screen directly.
		home.doSearch();
		FlightDetailActivity detail = next(home, FlightDetailActivity.class);
		// Following the flight from its detail must refresh the cards on the home screen that is
		// already open.
		detail.findViewById(R.id.focus).performClick();
		idleUntil(() -> cards.getAdapter().getCount() == 3, 15000);
		// Moving to the third page makes the pager lay out the new card, so cardNumbers can see
		// it.
		cards.setCurrentItem(2, false);
		idle(300);
		assertTrue("cards: " + cardNumbers(cards), cardNumbers(cards).stream().anyMatch(n -> n.endsWith("CA1502")));
	}

	@Test
	public void messageButtonGoesThroughLoginToTheMessageCentre() throws Exception {
		// The stored new-message flag alone drives the red dot when home is built.
		prefs.setNewMsg(true);
		HomeActivity home = home();
		assertEquals("a new message shows the red dot", View.VISIBLE, home.findViewById(R.id.main_home_new_message).getVisibility());
		// Without a login, the message button sends the user through login first.
		home.findViewById(R.id.main_home_message_btn).performClick();
		UserLoginActivity login = next(home, UserLoginActivity.class);
		((EditText) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		// A successful login continues to the message centre instead of going back.
		login.findViewById(R.id.btn_login).performClick();
		next(login, UserMsgCenterActivity.class);
		// Once logged in, the same button opens the message centre directly.
		home.findViewById(R.id.main_home_message_btn).performClick();
		next(home, UserMsgCenterActivity.class);
	}

	@Test
	public void airportButtonsOpenTheChosenAirportHome() throws Exception {
		HomeActivity home = home();
		// Each airport button stores its code as the selected airport and shows only that
		// airport's layout.
		home.findViewById(R.id.main_home_sha_btn).performClick();
		HomePvgAndShaActivity sha = next(home, HomePvgAndShaActivity.class);
		assertEquals("SHA", prefs.getAirport());
		assertEquals(sha.getString(R.string.comm_title_sha), title(sha));
		assertEquals(View.VISIBLE, sha.findViewById(R.id.sha_layout).getVisibility());
		assertEquals(View.GONE, sha.findViewById(R.id.pvg_layout).getVisibility());
		home.findViewById(R.id.main_home_pvg_btn).performClick();
		HomePvgAndShaActivity pvg = next(home, HomePvgAndShaActivity.class);
		assertEquals("PVG", prefs.getAirport());
		assertEquals(pvg.getString(R.string.comm_title_pvg), title(pvg));
		assertEquals(View.VISIBLE, pvg.findViewById(R.id.pvg_layout).getVisibility());
	}

	@Test
	public void topRightFlipsBetweenPudongAndHongqiao() throws Exception {
		HomePvgAndShaActivity ah = airportHome("PVG");
		// The top-right button flips the stored airport and the title. The layouts switch
		// asynchronously, hence the waits.
		ah.findViewById(R.id.btn_top_right).performClick();
		assertEquals("SHA", prefs.getAirport());
		assertEquals(ah.getString(R.string.comm_title_sha), title(ah));
		idleUntil(() -> ah.mShaLayout.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, ah.mShaLayout.getVisibility());
		assertEquals(View.GONE, ah.mPvgLayout.getVisibility());
		ah.findViewById(R.id.btn_top_right).performClick();
		assertEquals("PVG", prefs.getAirport());
		idleUntil(() -> ah.mPvgLayout.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, ah.mPvgLayout.getVisibility());
		assertEquals(View.GONE, ah.mShaLayout.getVisibility());
	}

	@Test
	public void eachAirportShowsItsOfficialNews() throws Exception {
		HomePvgAndShaActivity ah = airportHome("SHA");
		ViewPager pvg = ah.findViewById(R.id.pvg_pager_new), sha = ah.findViewById(R.id.sha_pager_new);
		// Both airports' official-news pagers are filled, whichever airport is selected. Two items
		// each must arrive before the titles are checked.
		idleUntil(() -> pvg.getAdapter().getCount() == 2 && sha.getAdapter().getCount() == 2, 15000);
		assertEquals("Pudong T1 security lanes extended", ((TextView) ah.findViewById(R.id.pvg_news_title_new)).getText().toString());
		assertEquals("Hongqiao T2 parking P9 reopens", ((TextView) ah.findViewById(R.id.sha_news_title_new)).getText().toString());
		LinearLayout ticker = ah.findViewById(R.id.main_home_news_layout_sha);
		// The second item of the SHA ticker opens the news pager on that item.
		ticker.getChildAt(1).performClick();
		NewsActiviesActivity news = next(ah, NewsActiviesActivity.class);
		assertEquals("Free Wi-Fi now covers all gates at Hongqiao", shownNews(news));
	}

	@Test
	public void shortcutGridShowsNineDefaultsThatOpenTheirScreens() throws Exception {
		HomePvgAndShaActivity ah = airportHome("PVG");
		// With no stored shortcuts, the nine slots show the first nine menu items in order. Each
		// slot is tagged with its menu id.
		for (int i = 0; i < 9; i++) {
			TextView slot = slot(ah, "pvg", i);
			assertEquals(ah.getString(HomeMenuItem.menus[i].textRes), slot.getText().toString());
			assertEquals(HomeMenuItem.menus[i].id, slot.getTag());
		}
		// Slot 0 opens the flight query and slot 3 opens followed flights.
		slot(ah, "pvg", 0).performClick();
		next(ah, FlightQueryActivity.class);
		slot(ah, "pvg", 3).performClick();
		next(ah, FlightMyFocusActivity.class);
	}

	@Test
	public void shortcutEditorEmptiesASlotThatThenOpensTheEditor() throws Exception {
		logIn();
		HomePvgAndShaActivity ah = airportHome("SHA");
		// The airport home is built first, so the test also covers an open screen picking up the
		// edited shortcuts.
		HomeActivity home = home();
		tap(menu(home), HomeMenuItem.SHORTCUTS);
		MyShortcutsActivity editor = next(home, MyShortcutsActivity.class);
		// The choice one past the last menu item empties the slot, and saving stores -1 for it.
		choose(editor, 8, HomeMenuItem.menus.length);
		editor.findViewById(R.id.btn_top_right).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(-1, prefs.getShortcuts()[8]);
		// Gives the open airport home time to redraw its slots from the new setting.
		idle(200);
		TextView add = slot(ah, "sha", 8);
		assertEquals("", add.getText().toString());
		// An empty slot has no text and is tagged 0. Tapping it opens the shortcut editor for a
		// logged-in user.
		assertEquals(0, add.getTag());
		add.performClick();
		next(ah, MyShortcutsActivity.class);
	}

	@Test
	public void addSlotSendsALoggedOutUserThroughLogin() throws Exception {
		// A single -1 leaves the first slot empty.
		prefs.setShortcuts(new Integer[] { -1 });
		HomePvgAndShaActivity ah = airportHome("PVG");
		slot(ah, "pvg", 0).performClick();
		// A logged-out user is sent to login, with a flag that continues to the shortcut editor
		// afterwards.
		Intent next = shadowOf(ah).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA, false));
	}

	@Test
	public void terminalGuidePage() throws Exception {
		// page opens the web shortcut with id 3 from the SHA home. The title and the loaded URL
		// must match that shortcut.
		WebViewActivity page = page("SHA", 3);
		assertEquals(page.getString(R.string.main_home_menu_item_travellers), title(page));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airservice/airport_guide.html?airport=SHA"));
	}

	@Test
	public void airportNewsPage() throws Exception {
		// The news page's title may have a prefix, so only its ending is compared.
		WebViewActivity page = page("PVG", 2);
		assertTrue(title(page).endsWith(page.getString(R.string.main_home_menu_item_news)));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airportdynamic/airportdynamic.html?airport=PVG"));
	}

	@Test
	public void airportServicesPage() throws Exception {
		// id 21 is not among the nine defaults, so page first places it in the last slot through
		// the editor.
		WebViewActivity page = page("SHA", 21);
		assertEquals(page.getString(R.string.main_home_menu_item_service), title(page));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airservice/airport_guide_service.html?airport=SHA"));
	}

	@Test
	public void vipPage() throws Exception {
		WebViewActivity page = page("PVG", 14);
		assertEquals(page.getString(R.string.main_home_menu_item_vip), title(page));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airservice/airport_guide_sec.html?parentId=132"));
	}

	@Test
	public void shopsPage() throws Exception {
		WebViewActivity page = page("PVG", 5);
		assertEquals(page.getString(R.string.shop_title), title(page));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airportbusiness/airport_business.html?airport=PVG"));
	}

	@Test
	public void transportServicesPage() throws Exception {
		WebViewActivity page = page("SHA", 20);
		assertEquals(page.getString(R.string.main_home_menu_item_traffic_service), title(page));
		assertTrue(loaded(page).endsWith("/airport_platform/html5/airtraffic/airport_traffic_service.html?airport=SHA"));
	}

	@Test
	public void inPageLinksDialNameAndOpenNewPages() throws Exception {
		// shouldOverrideUrlLoading is called directly on the page's client, so the app's link
		// handling runs without loading anything.
		WebViewActivity page = page("PVG", 3);
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A tel: link asks for confirmation in a dialog that shows the number.
		client.shouldOverrideUrlLoading(web, "tel:96990");
		AlertDialog dial = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("96990", shadowOf(dial).getMessage().toString());
		// Confirming starts the system dialer with the same tel: URI.
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:96990", call.getDataString());

		String base = ApsUrl.html("/airservice/airport_guide_service.html?airport=PVG");
		// A #name= fragment opens a new page titled by the fragment. The URL that is passed on
		// drops the fragment.
		client.shouldOverrideUrlLoading(web, base + "#name=Wheelchair service");
		Intent named = shadowOf(page).getNextStartedActivity();
		assertEquals("Wheelchair service", named.getStringExtra(WebViewActivity.TITLE_EXTRA));
		assertEquals(base, named.getStringExtra(WebViewActivity.URL_EXTRA));

		// Some pages are opened under a fixed title that the app supplies.
		client.shouldOverrideUrlLoading(web, ApsUrl.html("/airservice/procedure.html"));
		WebViewActivity other = next(page, WebViewActivity.class);
		assertEquals("出发流程", title(other));

		String hotel = ApsUrl.html("/airservice/hotel.html");
		// Returning true means the app handled the link itself, so the current page stays put.
		assertTrue("the link opens in a new page only", client.shouldOverrideUrlLoading(web, hotel));
		// Comparing with the earlier dial dialog shows that no newer dialog appeared for this
		// link.
		assertEquals("no dial dialog", dial, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(hotel, next(page, WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.URL_EXTRA));
	}

	// ---------------------------------------------------------------- helpers

	private static final class ApsUrl {
		static String html(String path) {
			// Full page URL: the app's base URL, then the fixed html5 prefix, then the given path.
			return com.obdelia.aps.utils.ConstUrl.BASE + "/airport_platform/html5" + path;
		}
	}

	private static HomeActivity home() {
		// setup runs HomeActivity through create, start and resume.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops the first intent that home starts, so later lookups begin clean.
		shadowOf(home).getNextStartedActivity(); // the legal notice
		return home;
	}

	/** The airport home as the home screen's PVG or SHA button opens it. */
	private static HomePvgAndShaActivity airportHome(String airport) throws Exception {
		HomeActivity home = home();
		// Any value other than "PVG" selects the SHA button.
		home.findViewById("PVG".equals(airport) ? R.id.main_home_pvg_btn : R.id.main_home_sha_btn).performClick();
		return next(home, HomePvgAndShaActivity.class);
	}

	/** Opens the web page of the shortcut with that id, placing it in the last slot first when the defaults lack it. */
	private WebViewActivity page(String airport, int id) throws Exception {
		int index = 0;
		// Finds the shortcut's position in the full menu list. An id that is not in the list runs
		// past the end and throws ArrayIndexOutOfBoundsException.
		while (HomeMenuItem.menus[index].id != id) {
			index++;
		}
		// Only the first nine menu items are default slots, so a later item is put into slot 8
		// before the airport home reads the shortcuts.
		if (index >= 9) {
			MyShortcutsActivity editor = Robolectric.buildActivity(MyShortcutsActivity.class).setup().get();
			choose(editor, 8, index);
			editor.findViewById(R.id.btn_top_right).performClick();
		}
		HomePvgAndShaActivity ah = airportHome(airport);
		String side = airport.toLowerCase();
		for (int i = 0; i < 9; i++) {
			// Slots are matched by their id tag. Integer.equals also copes with a slot whose tag
			// is null.
			if (Integer.valueOf(id).equals(slot(ah, side, i).getTag())) {
				slot(ah, side, i).performClick();
				return next(ah, WebViewActivity.class);
			}
		}
		throw new AssertionError("no shortcut " + id);
	}

	private static void choose(MyShortcutsActivity editor, int slot, int which) {
		GridView grid = editor.findViewById(R.id.gridview);
		// The grid has no laid-out children until populateItems runs, and performItemClick needs
		// them.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(slot);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// which indexes the editor's choice dialog: menu positions, plus one past the end to empty
		// the slot.
		shadowOf(dialog).clickOnItem(which);
	}

	private static TextView slot(HomePvgAndShaActivity ah, String side, int i) {
		// Slot views are named pvg_shortcut1 to pvg_shortcut9 and sha_shortcut1 to sha_shortcut9.
		// Slot index i maps to suffix i + 1.
		return ah.findViewById(ah.getResources().getIdentifier(side + "_shortcut" + (i + 1), "id", ah.getPackageName()));
	}

	private static java.util.List<String> cardNumbers(ViewPager cards) {
		java.util.List<String> numbers = new java.util.ArrayList<>();
		// Reads only the pages the pager has laid out, not every adapter item.
		for (int i = 0; i < cards.getChildCount(); i++) {
			numbers.add(((TextView) cards.getChildAt(i).findViewById(R.id.flightNo)).getText().toString());
		}
		return numbers;
	}

	private static String loaded(WebViewActivity page) {
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
		// The shadow records the last URL passed to the web view, so nothing has to load.
		return shadowOf(web).getLastLoadedUrl();
	}

	private static ListView menu(HomeActivity home) {
		// The menu list exists only after the sliding menu has been opened.
		home.toggle();
		return home.findViewById(android.R.id.list);
	}

	private static void tap(ListView menu, int id) {
		// Searches by menu id, because the entries differ between logged-out, logged-in and shake
		// menus.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((HomeMenuItem) menu.getAdapter().getItem(i)).id == id) {
				shadowOf(menu).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + id);
	}

	/** Logs the seeded user in through the login screen. */
	private void logIn() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the session id that a successful login stores, then checks which user was
		// stored.
		idleUntil(() -> prefs.getSessionId().length() > 0, 15000);
		assertEquals("13800000000", prefs.getUserId());
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// A one-slot array lets the lambda keep the last intent it popped. Each poll removes one
		// intent, so starts of other classes are discarded while waiting.
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& type.getName().equals(next[0].getComponent().getClassName()), 15000);
		// After a timeout, next[0] holds the last intent popped or null, and these assertions
		// report what was started instead.
		assertNotNull(type.getSimpleName() + " not started from " + from.getClass().getSimpleName(), next[0]);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** A touch on the view: down, then one move by dx/dy, then up. */
	private static void touch(View view, int dx, int dy) {
		// Every event shares the down time t. The move comes 50 ms later and the up 100 ms later.
		long t = SystemClock.uptimeMillis();
		float x = view.getLeft() + 10, y = view.getTop() + 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With no offset the move is left out, so the gesture is a plain tap.
		if (dx != 0 || dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
	}

	/** The title of the news item the detail pager shows. */
	private static String shownNews(NewsActiviesActivity news) throws Exception {
		// The pager is found anywhere in the window's view tree instead of by id.
		ViewPager pager = find(news.getWindow().getDecorView(), ViewPager.class);
		// The news list comes from the DTO extra, so the pager's current index maps to a title.
		ActivitiesDto dto = new Gson().fromJson(news.getIntent().getStringExtra("NewsActiviesActivity.DTO_EXTRA"), ActivitiesDto.class);
		assertEquals(dto.activityList.length, pager.getAdapter().getCount());
		return dto.activityList[pager.getCurrentItem()].title;
	}

	private static <V> V find(View v, Class<V> type) {
		// Depth-first search that returns the first view of the type, or null when there is none.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void idle(long millis) throws Exception {
		// Waits on the wall clock while idleUntil runs the main looper, so posted work runs during
		// the wait.
		long end = System.currentTimeMillis() + millis;
		// The extra second on the timeout lets the clock reach the end before the wait gives up.
		idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
	}
}
