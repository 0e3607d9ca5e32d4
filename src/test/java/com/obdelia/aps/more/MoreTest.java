/*
 * Robolectric tests that walk the app from launch to its screens and check which activity each tap
 * starts and what it then shows. Tests reach a screen through a chain of helpers at the bottom:
 * home() builds the home screen, settings() picks side-menu entry 9, more() taps bottom tab 5, and
 * srv(), flow() and news() tap More shortcuts. Each hop goes through open(), which takes the
 * intents the previous activity queued and builds the wanted activity from one of them. Screens
 * that load from the test server are polled with idleUntil, and finishRequests drains the
 * AsyncTask pool after each test. Some tests edit the server's static data through serverData()
 * and restore it in a finally block, because later tests read the same object.
 */
package com.obdelia.aps.more;

import static com.obdelia.aps.Ui.findText;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.main.activity.FeaturesActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.LostAndFoundActivity;
import com.obdelia.aps.main.activity.MoreActivity;
import com.obdelia.aps.main.activity.SplashActivity;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.mnt.activity.MntDetailActivity;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.activity.NewsActivity;
import com.obdelia.aps.news.activity.TaxActivity;
import com.obdelia.aps.park.activity.ParkingSituationActivity;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.set.activity.AboutActivity;
import com.obdelia.aps.set.activity.RecommendActivity;
import com.obdelia.aps.set.activity.SettingsActivity;
import com.obdelia.aps.srv.activity.AirlinePhoneListActivity;
import com.obdelia.aps.srv.activity.AirportServiceActivity;
import com.obdelia.aps.srv.activity.AirportTrafficActivity;
import com.obdelia.aps.srv.activity.FlowShowActivity;
import com.obdelia.aps.srv.activity.PhoneListActivity;
import com.obdelia.aps.srv.activity.SecurityActivity;
import com.obdelia.aps.srv.activity.SrvMainActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apsserver.ApsServer;

import java.io.File;

/** Jobs G (More, settings), H (services) and I (news, taxi, parking, transport), driven from the start. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends ServerTest {

	/**
	 * Upper bound given to each idleUntil and waitForNext call in this class; a condition still
	 * false when it runs out leaves the following assertion to fail.
	 */
	private static final long WAIT = 15000;

	/** Lets the requests of a test end in that test, so that none lands in the next one. */
	@After
	public void finishRequests() throws InterruptedException {
		// The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor, so that its
		// active count and queue can be read; zero active and an empty queue means no request of
		// this test is running or waiting.
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), WAIT);
		// Tasks that have ended may still have posted results to the main thread, so the main
		// looper is run to empty as well; their UI changes then happen here rather than in the
		// next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------ G: More and settings

	@Test
	public void moreMenuOpensEachScreen() {
		// more() goes home, then settings, then the More tab.
		MoreActivity more = more();
		// Each row pairs a shortcut view id with the activity class its click must start;
		// shortcut5 and shortcut6 open outside apps and are tested on their own.
		Object[][] rows = { { R.id.shortcut1, SaveSpacesActivity.class }, { R.id.shortcut2, SrvMainActivity.class },
				{ R.id.shortcut3, NewsActivity.class }, { R.id.shortcut4, SettingsActivity.class },
				{ R.id.shortcut7, AirportTrafficActivity.class } };
		for (Object[] row : rows) {
			more.findViewById((Integer) row[0]).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
			// only the intent of its own click; a click that starts nothing gives null and the
			// test fails at getComponent.
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void moreOpensTheWechatAccount() {
		MoreActivity more = more();
		more.findViewById(R.id.shortcut5).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		// The account id travels as the intent action, and the component names the outside app's
		// package.
		assertEquals("gh_000000000000", next.getAction());
		assertEquals("com.tencent.mm", next.getComponent().getPackageName());
	}

	@Test
	public void moreOpensTheWeiboAccount() {
		MoreActivity more = more();
		more.findViewById(R.id.shortcut6).performClick();
		// This shortcut builds its intent from a URI scheme, so only the data string is checked.
		assertEquals("sinaweibo://userinfo/?nick=demo_account", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreSaysWhenWechatIsNotInstalled() {
		MoreActivity more = more();
		// With checkActivities on, the shadow application throws for intents that no installed
		// activity resolves, which sends the click down the app's not-installed path and its
		// toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		more.findViewById(R.id.shortcut5).performClick();
		assertEquals(more.getString(R.string.main_no_weixin_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSwitchesAreStoredAndTheOnSwitchRestartsThePushService() {
		SettingsActivity set = settings();
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// Both values are read first so that the test holds whatever state earlier tests or
		// defaults left in the shared preferences.
		boolean sound = prefs.hasPushSound(), push = prefs.isPushEnable();
		set.findViewById(R.id.set_push_sound).performClick();
		assertEquals(!sound, prefs.hasPushSound());
		assertEquals(!sound, ((CheckBox) set.findViewById(R.id.set_push_sound_checkbox)).isChecked());
		// The checkbox is clicked itself here, not its row, and the test only asks that the box
		// and the stored preference agree afterwards.
		set.findViewById(R.id.set_push_vibrate_checkbox).performClick();
		assertEquals(((CheckBox) set.findViewById(R.id.set_push_vibrate_checkbox)).isChecked(), prefs.hasPushVibrate());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // the start's own
		set.findViewById(R.id.set_push_msg).performClick();
		assertEquals(!push, prefs.isPushEnable());
		// The next queued service must be the push service, started by the push switch click.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushSerivce.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void clearCacheDeletesTheMapFilesAfterConfirming() throws Exception {
		// A map folder is made under external storage so that clearing the cache has something to
		// delete.
		File maps = new File(Environment.getExternalStorageDirectory(), "rtmap/pvg");
		// mkdirs returns false when the folder already exists, so a folder left by an earlier run
		// fails this setup rather than hiding a failed clear.
		assertTrue(maps.mkdirs() && new File(maps, "t1.imap").createNewFile());
		SettingsActivity set = settings();
		set.findViewById(R.id.set_clear_cache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.set_clear_cache_query), shadowOf(ask).getMessage().toString());
		// Deletion happens only after the positive button of the confirm dialog.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion runs off the main thread, and the done toast marks its end.
		idleUntil(() -> set.getString(R.string.set_clear_cache_done).equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertEquals(set.getString(R.string.set_clear_cache_done), ShadowToast.getTextOfLatestToast());
		// The parent folder must be gone, so the clear removes the whole folder, not just its pvg
		// subfolder.
		assertFalse(maps.getParentFile().exists());
	}

	@Test
	public void updateCheckSaysTheAppIsCurrent() throws Exception {
		SettingsActivity set = settings();
		assertEquals(set.getString(R.string.set_check_update_no_update), updateAnswer(set));
	}

	@Test
	public void updateCheckOffersANewerVersion() throws Exception {
		// serverData() returns the live object the fake server answers from; a version above the
		// V1.0.0 the About screen shows makes the server offer an update.
		JsonObject version = serverData().getAsJsonObject("version");
		version.addProperty("versonNo", "V1.2.0");
		try {
			SettingsActivity set = settings();
			// For a newer version the dialog message is the release text from the server data
			// rather than the no-update string.
			assertEquals("Bug fixes and performance improvements.", updateAnswer(set));
			// A negative button means the dialog offers a choice, such as declining the update.
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		} finally {
			// Put back in finally even when an assertion fails, since the server data is static
			// and every later test reads it.
			version.addProperty("versonNo", "V1.0.0");
		}
	}

	/** An answer without a version number is no newer version, and no crash. */
	@Test
	public void updateCheckWithoutAVersionNumberSaysTheAppIsCurrent() throws Exception {
		JsonObject version = serverData().getAsJsonObject("version");
		// With the key removed the app must treat the answer as no newer version, and the test
		// checks it does not crash.
		version.remove("versonNo");
		try {
			SettingsActivity set = settings();
			assertEquals(set.getString(R.string.set_check_update_no_update), updateAnswer(set));
		} finally {
			version.addProperty("versonNo", "V1.0.0");
		}
	}

	@Test
	public void feedbackPageCarriesTheUser() throws Exception {
		// The user id goes into the shared preferences before the settings screen is built, and
		// the feedback page address must carry it as the userId parameter.
		MyApplication.getInstance().getMyPrefs().setUserId("13800000000");
		SettingsActivity set = settings();
		set.findViewById(R.id.set_feedback).performClick();
		String url = loadedUrl(open(set, WebViewActivity.class));
		// The first assert argument is the URL itself, so a failure shows the address that was
		// loaded.
		assertTrue(url, url.startsWith("http://" + ApsServer.HOST) && url.contains("advice.html") && url.contains("userId=13800000000"));
	}

	@Test
	public void recommendSendsTheDownloadLinkBySms() {
		SettingsActivity set = settings();
		// The first click happens while the package manager resolves no send activity, so the app
		// can only show its no-SMS toast.
		set.findViewById(R.id.set_recommend).performClick();
		RecommendActivity rec = open(set, RecommendActivity.class);
		rec.findViewById(R.id.set_recommend_sms).performClick();
		assertEquals(rec.getString(R.string.main_no_mms_hint), ShadowToast.getTextOfLatestToast());
		// A fake messaging activity is registered for plain-text ACTION_SEND, so the second click
		// finds an app to hand the text to.
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.android.mms";
		sms.activityInfo.name = "com.android.mms.ui.ComposeMessageActivity";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, sms);
		rec.findViewById(R.id.set_recommend_sms).performClick();
		Intent next = shadowOf(rec).getNextStartedActivity();
		assertEquals("com.android.mms", next.getComponent().getPackageName());
		// The shared text must name the app and contain the share page path.
		String text = next.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(rec.getString(R.string.app_name)) && text.contains("/airport_platform/jsp/shareJsp.jsp"));
	}

	/** The feature tour shows its pages and ends on a swipe past the last one; from the settings back closes it too. */
	@Test
	public void featureTourShowsItsPagesAndEnds() {
		SettingsActivity set = settings();
		set.findViewById(R.id.set_feature_intro).performClick();
		// The intent is kept so that the same tour can be built a second time below.
		Intent intent = shadowOf(set).getNextStartedActivity();
		FeaturesActivity features = open(intent, FeaturesActivity.class);
		android.support.v4.view.ViewPager pager = features.findViewById(R.id.pager);
		// Three content pages plus a closing one give four; moving onto the closing page ends the
		// activity.
		assertEquals("three pages and the closing one", 4, pager.getAdapter().getCount());
		assertNotNull(((android.widget.ImageView) pager.getChildAt(0).findViewById(R.id.image1)).getDrawable());
		// Page 2 is the last content page, so the tour stays open there.
		pager.setCurrentItem(2);
		assertFalse(features.isFinishing());
		pager.setCurrentItem(3);
		assertTrue(features.isFinishing());

		// open(Intent, Class) only builds, so reusing the intent gives a fresh tour to test the
		// back key on.
		FeaturesActivity again = open(intent, FeaturesActivity.class);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void legalNoticePage() {
		SettingsActivity set = settings();
		set.findViewById(R.id.set_legal_notice).performClick();
		WebViewActivity web = open(set, WebViewActivity.class);
		assertEquals(set.getString(R.string.set_legal_notice), title(web));
		// Only the path end is compared, since the host comes from server settings.
		assertTrue(loadedUrl(web).endsWith("/system_aps/html/1381305469891.html"));
	}

	@Test
	public void aboutShowsTheVersionAndDialsTheNumber() {
		SettingsActivity set = settings();
		set.findViewById(R.id.set_about).performClick();
		AboutActivity about = open(set, AboutActivity.class);
		// The shown version is V1.0.0, the same value the update tests put back into the server
		// data.
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		TextView phone = about.findViewById(R.id.phone);
		phone.performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries tel: plus the number on screen, so the number shown is the
		// number dialed; ACTION_DIAL opens the dialer without placing a call.
		assertEquals("tel:" + phone.getText(), dial.getDataString());
	}

	// ------------------------------------------------------------ H: services

	@Test
	public void airportServicesListOpensAPage() throws Exception {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_hq).performClick();
		AirportServiceActivity services = open(srv, AirportServiceActivity.class);
		ListView list = services.findViewById(R.id.srv_list);
		// The list is filled by a server request, so the test waits for the first row before
		// counting.
		idleUntil(() -> list.getAdapter().getCount() > 0, WAIT);
		assertEquals(3, list.getAdapter().getCount());
		// The second row is clicked; its title and page address must arrive as WebViewActivity
		// extras.
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(services).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("VIP lounge", page.getStringExtra(WebViewActivity.TITLE_EXTRA));
		assertTrue(page.getStringExtra(WebViewActivity.URL_EXTRA).contains("airport_guide_sec.html"));
	}

	@Test
	public void commonPhonesDialAfterConfirming() throws Exception {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_pd).performClick();
		AirportServiceActivity services = open(srv, AirportServiceActivity.class);
		ListView list = services.findViewById(R.id.srv_list);
		idleUntil(() -> list.getAdapter().getCount() > 0, WAIT);
		// The first row is the phone list of the PVG airport, passed on as an extra.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(services).getNextStartedActivity();
		assertEquals("PVG", next.getStringExtra(PhoneListActivity.AIRPORT_EXTRA));
		PhoneListActivity phones = open(next, PhoneListActivity.class);
		ListView rows = phones.findViewById(R.id.srv_phone_detail_list);
		// This screen sets its adapter only once the data has come, so the wait is on the adapter
		// rather than its count.
		idleUntil(() -> rows.getAdapter() != null, WAIT);
		assertEquals(5, rows.getAdapter().getCount());
		// The list is made to build its row views before the fourth row is clicked.
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(3);
		// The fourth row asks for confirmation first; the dialog message is the number that will
		// be dialed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("021-68345120", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dial is started from a task posted on the main looper after the confirm click, so
		// the looper is run before reading the queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-68345120", dial.getDataString());
	}

	@Test
	public void airlinePhonesSwitchBetweenDomesticAndInternational() throws Exception {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_index_flight_phone).performClick();
		AirlinePhoneListActivity airlines = open(srv, AirlinePhoneListActivity.class);
		ListView rows = airlines.findViewById(R.id.srv_phone_detail_list);
		// Domestic airlines come first with six rows.
		idleUntil(() -> rows.getAdapter() != null, WAIT);
		assertEquals(6, rows.getAdapter().getCount());
		airlines.findViewById(R.id.tab_phone_international).performClick();
		// The wait is for the count to leave 6, because the international list replaces the
		// domestic one in the same adapter.
		idleUntil(() -> rows.getAdapter().getCount() != 6, WAIT);
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(airlines.findViewById(R.id.tab_phone_international).isSelected());
	}

	@Test
	public void lostAndFoundPageUsesTheServersUrl() throws Exception {
		// The lost-and-found address is fetched by the splash screen, so this route starts there.
		SrvMainActivity srv = srvFromSplash();
		srv.findViewById(R.id.srv_lost).performClick();
		Intent next = shadowOf(srv).getNextStartedActivity();
		// The service screen asks for a full-screen page through this extra.
		assertTrue(next.getBooleanExtra(WebViewActivity.FULLSCREEN, false));
		String url = loadedUrl(open(next, WebViewActivity.class));
		assertTrue(url, url.startsWith("http://" + ApsServer.HOST) && url.endsWith("/html5/lost/lost.html"));
	}

	@Test
	public void lostAndFoundFromTheSideMenuSwitchesAirport() {
		HomeActivity home = home();
		// The side-menu row is found by HomeMenuItem id, not by position.
		sideMenu(home, HomeMenuItem.LOST_AND_FOUND);
		LostAndFoundActivity lost = open(home, LostAndFoundActivity.class);
		// The airports array gives the order of the drop-down; the page opens on the first
		// airport, whose URL ends in PVG.
		String[] airports = lost.getResources().getStringArray(R.array.lost_and_found);
		String first = loadedUrl(lost);
		assertTrue(first, first.endsWith("PVG"));
		ViewGroup right = lost.findViewById(R.id.frm_top_right);
		// The airport title is the first child of the last child of the top-right frame; clicking
		// it opens the popup.
		TextView title = (TextView) ((ViewGroup) right.getChildAt(right.getChildCount() - 1)).getChildAt(0);
		title.performClick();
		popupRow(airports[1]).performClick();
		assertEquals(airports[1], title.getText().toString());
		// After choosing the second airport the title shows it and the page reloads with SHA at
		// the end.
		assertTrue(loadedUrl(lost).endsWith("SHA"));

		// a link in the page opens its own address, with no airport code added
		WebView web = ((com.obdelia.aps.comm.pull.lib.PullToRefreshWebView) lost.findViewById(R.id.webview)).getRefreshableView();
		// The item address is made from the loaded one, for example ...lost.html?airport=PVG
		// becomes ...item.html?id=7.
		String item = first.replace("lost.html?airport=PVG", "item.html?id=7");
		// The link is handed to the page's WebViewClient as a click would, with a fragment
		// appended.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, item + "#name=Umbrella");
		// The link opens a new lost-and-found screen whose loaded URL equals the item address, so
		// the fragment is dropped and no airport code is appended.
		assertEquals(item, loadedUrl(open(lost, LostAndFoundActivity.class)));
	}

	@Test
	public void securityNotesOpenAPage() throws Exception {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_index_security).performClick();
		SecurityActivity security = open(srv, SecurityActivity.class);
		ListView list = security.findViewById(R.id.srv_list);
		idleUntil(() -> list.getAdapter().getCount() > 0, WAIT);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// findText needs row views, which populateItems built.
		assertNotNull(findText(list, "Lithium batteries"));
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(security).getNextStartedActivity();
		// The second security row opens the customs notes page.
		assertTrue(page.getStringExtra(WebViewActivity.URL_EXTRA).endsWith("customsNote.html"));
	}

	@Test
	public void customsNotesPage() {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_index_security_customs).performClick();
		WebViewActivity web = open(srv, WebViewActivity.class);
		assertEquals(srv.getString(R.string.srv_index_item_security_customs), title(web));
		assertTrue(loadedUrl(web).endsWith("/customsNote.html"));
	}

	@Test
	public void borderNotesPage() {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_index_security_border).performClick();
		WebViewActivity web = open(srv, WebViewActivity.class);
		assertEquals(srv.getString(R.string.srv_index_item_security_border), title(web));
		assertTrue(loadedUrl(web).endsWith("/borderNote.html"));
	}

	@Test
	public void passengerFlowShowsTheRouteOfAFlight() throws Exception {
		FlowShowActivity flow = flow();
		((TextView) flow.findViewById(R.id.srv_outset_flight_no)).setText("MU5101");
		// A known flight number makes the search find a route.
		flow.findViewById(R.id.srv_flow_search).performClick();
		View del = flow.findViewById(R.id.srv_flow_del);
		// A found route shows the delete button and hides search; waiting on the button marks the
		// end of the request.
		idleUntil(() -> del.getVisibility() == View.VISIBLE, WAIT);
		assertEquals(View.VISIBLE, del.getVisibility());
		assertEquals(View.GONE, flow.findViewById(R.id.srv_flow_search).getVisibility());
		// Delete clears the flight number and brings search back.
		del.performClick();
		assertEquals("", ((TextView) flow.findViewById(R.id.srv_outset_flight_no)).getText().toString());
		assertEquals(View.VISIBLE, flow.findViewById(R.id.srv_flow_search).getVisibility());
	}

	@Test
	public void passengerFlowOfAnUnknownFlightFindsNothing() throws Exception {
		FlowShowActivity flow = flow();
		((TextView) flow.findViewById(R.id.srv_outset_flight_no)).setText("ZZ999");
		flow.findViewById(R.id.srv_flow_search).performClick();
		String none = flow.getString(R.string.comm_no_search_result);
		idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertEquals(none, ShadowToast.getTextOfLatestToast());
		// With nothing found the delete button stays invisible, not gone, and the no-result toast
		// is the only answer.
		assertEquals(View.INVISIBLE, flow.findViewById(R.id.srv_flow_del).getVisibility());
	}

	@Test
	public void transitFlowAsksForTheConnectingFlight() {
		FlowShowActivity flow = flow();
		// The transit button reveals the connecting-flight area.
		flow.findViewById(R.id.srv_transit).performClick();
		assertEquals(View.VISIBLE, flow.findViewById(R.id.srv_transit_div).getVisibility());
		((TextView) flow.findViewById(R.id.srv_transit_flight_no)).setText("MU5101");
		// Searching with the departure field empty and only the transit number filled must give
		// the transit hint toast, not a request.
		flow.findViewById(R.id.srv_flow_search).performClick();
		assertEquals(flow.getString(R.string.srv_flow_transit_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceGuidePageUsesTheServersUrl() throws Exception {
		SrvMainActivity srv = srvFromSplash();
		// The service guide address is one of those the splash screen stores in preferences, so
		// this route also starts from splash.
		srv.findViewById(R.id.srv_index_gsxfwqzn).performClick();
		WebViewActivity web = open(srv, WebViewActivity.class);
		assertEquals(srv.getString(R.string.srv_index_item_gsxfwqzn), title(web));
		assertTrue(loadedUrl(web).endsWith("/html5/airservice/airport_guide_service.html"));
	}

	// ------------------------------------------------------------ I: news, taxi, parking, transport

	@Test
	public void terminalNewsFollowsTheChosenTerminal() throws Exception {
		NewsActivity news = news();
		TextView level = news.findViewById(R.id.news_level);
		// The screen opens on PVG T1, which shows level Normal, weather starting 18℃ and a
		// disabled screenshot button.
		assertEquals("Normal", level.getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.news_weather)).getText().toString().startsWith("18℃ "));
		assertFalse(news.findViewById(R.id.news_screenshot).isEnabled());
		switchTerminal(news, news.getString(R.string.comm_sha_t2));
		// The terminal change loads new data; the level turning High marks its arrival.
		idleUntil(() -> "High".equals(level.getText().toString()), WAIT);
		assertEquals("High", level.getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.news_airport_terminal)).getText().toString().endsWith("T2"));
		// Of the two terminals shown in this test, only SHA T2 enables the screenshot button.
		assertTrue(news.findViewById(R.id.news_screenshot).isEnabled());
	}

	@Test
	public void taxiPageOfTheTerminal() throws Exception {
		// The taxi page address comes from the server through the splash screen.
		NewsActivity news = newsFromSplash();
		switchTerminal(news, news.getString(R.string.comm_pvg_t2));
		// Waiting for T2 in the header ensures the switch has finished before the taxi button
		// reads the terminal.
		idleUntil(() -> ((TextView) news.findViewById(R.id.news_airport_terminal)).getText().toString().endsWith("T2"), WAIT);
		news.findViewById(R.id.news_tax).performClick();
		TaxActivity taxi = open(news, TaxActivity.class);
		// Opened from the news screen, the taxi page hides its own airport picker.
		assertEquals(View.GONE, taxi.findViewById(R.id.srv_tax_airport_select).getVisibility());
		String url = shadowOf((WebView) taxi.findViewById(R.id.webview)).getLastLoadedUrl();
		// Airport and terminal travel as query parameters, here PVG and T2.
		assertTrue(url, url.startsWith("http://" + ApsServer.HOST) && url.endsWith("/html5/taxi/taxi.html?airport=PVG&terminal=T2"));
	}

	@Test
	public void taxiStandCameraOfT2() throws Exception {
		// The test logs in first so a session id is stored before the camera screen loads.
		login();
		NewsActivity news = news();
		switchTerminal(news, news.getString(R.string.comm_pvg_t2));
		news.findViewById(R.id.news_screenshot).performClick();
		Intent next = shadowOf(news).getNextStartedActivity();
		// The screenshot button asks the camera screen for the TAXI type.
		assertEquals("TAXI", next.getStringExtra(MntDetailActivity.TYPE_EXTRA));
		MntDetailActivity camera = open(next, MntDetailActivity.class);
		android.widget.GridView grid = camera.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter() != null, WAIT);
		// Two camera cells come back for the T2 taxi stand.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((TextView) camera.findViewById(R.id.title)).getText().toString().startsWith("Taxi stand 11111"));
	}

	@Test
	public void parkingSituationOfTheTerminal() throws Exception {
		NewsActivity news = news();
		news.findViewById(R.id.news_parking).performClick();
		ParkingSituationActivity park = open(news, ParkingSituationActivity.class);
		LinearLayout charges = park.findViewById(R.id.park_situation_charges);
		idleUntil(() -> charges.getChildCount() > 0, WAIT);
		// The screen shows four charge rows and two capacity rows for one terminal, one of them
		// P3.
		assertEquals(4, charges.getChildCount());
		LinearLayout capacity = park.findViewById(R.id.park_situation_capacity);
		assertEquals(2, capacity.getChildCount());
		assertNotNull(findText(capacity, "P3"));
	}

	@Test
	public void announcementsPageThroughTheNotices() throws Exception {
		NewsActivity news = news();
		news.findViewById(R.id.news_activity).performClick();
		Intent next = shadowOf(news).getNextStartedActivity();
		// The activity button asks for COMMON notices.
		assertEquals("COMMON", next.getStringExtra(NewsActiviesActivity.TYPE_EXTRA));
		NewsActiviesActivity notices = open(next, NewsActiviesActivity.class);
		android.support.v4.view.ViewPager pager = notices.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter() != null, WAIT);
		assertEquals(2, pager.getAdapter().getCount());
		// The right arrow moves the pager from page 0 to page 1.
		notices.findViewById(R.id.news_arrow_right).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void waysToTheAirportPerAirport() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.shortcut7).performClick();
		AirportTrafficActivity traffic = open(more, AirportTrafficActivity.class);
		ListView list = traffic.findViewById(R.id.srv_traffic_list);
		idleUntil(() -> list.getAdapter().getCount() > 0, WAIT);
		// The default airport lists five ways there.
		assertEquals(5, list.getAdapter().getCount());
		traffic.findViewById(R.id.srv_traffic_hq).performClick();
		// The other airport tab reloads the list into four rows.
		idleUntil(() -> list.getAdapter().getCount() == 4, WAIT);
		assertEquals(4, list.getAdapter().getCount());
		// The third row opens a web page whose title is that row's name.
		shadowOf(list).performItemClick(2);
		Intent page = shadowOf(traffic).getNextStartedActivity();
		assertEquals("Metro lines 2 and 10", page.getStringExtra(WebViewActivity.TITLE_EXTRA));
		shadowOf(list).performItemClick(0);
		Intent taxi = shadowOf(traffic).getNextStartedActivity();
		assertEquals(TaxActivity.class.getName(), taxi.getComponent().getClassName());
		// The first row starts the taxi screen with the airport chosen by the tab, SHA here.
		assertEquals("SHA", taxi.getStringExtra(TaxActivity.AIRPORT_EXTRA));
	}

	@Test
	public void parkingFromTheWaysToTheAirport() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.shortcut7).performClick();
		AirportTrafficActivity traffic = open(more, AirportTrafficActivity.class);
		ListView list = traffic.findViewById(R.id.srv_traffic_list);
		idleUntil(() -> list.getAdapter().getCount() > 0, WAIT);
		// The second row opens the parking screen instead of a web page.
		shadowOf(list).performItemClick(1);
		ParkingSituationActivity park = open(traffic, ParkingSituationActivity.class);
		LinearLayout capacity = park.findViewById(R.id.park_situation_capacity);
		idleUntil(() -> capacity.getChildCount() > 0, WAIT);
		// From this screen the parking page covers both terminals, so it lists three capacity rows
		// where the news route lists two.
		assertEquals("the car parks of both terminals", 3, capacity.getChildCount());
		assertNotNull(findText(capacity, "P2"));
	}

	// ------------------------------------------------------------ the ways there

	private static HomeActivity home() {
		// setup takes the activity through create, start and resume.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).getNextStartedActivity(); // the legal notice of the first start
		return home;
	}

	/** The launcher first: it fetches the web-page addresses while it hands over to the home screen. */
	private static HomeActivity homeFromSplash() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// waitForNext returns the intent the splash screen starts once it is done.
		Intent next = waitForNext(splash, WAIT);
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// The stored guide URL is the sign that the address fetch has finished, so later screens
		// find their addresses in preferences.
		idleUntil(() -> prefs.getGsxfwqznUrl().length() > 0, WAIT);
		// The home screen is built from the splash screen's own intent.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// This drops the first intent the home screen queues.
		shadowOf(home).getNextStartedActivity();
		return home;
	}

	private static SettingsActivity settings() {
		return settings(home());
	}

	/** Side menu, settings entry. */
	private static SettingsActivity settings(HomeActivity home) {
		// 9 is passed as the HomeMenuItem id of the settings row.
		sideMenu(home, 9);
		return open(home, SettingsActivity.class);
	}

	private static void sideMenu(HomeActivity home, int id) {
		// The side menu is toggled before its list is searched.
		home.toggle();
		ListView menu = home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each row whose id matches is clicked, and the loop does not stop at the first; with
			// no match nothing is clicked and the following open() fails with nothing started.
			if (((HomeMenuItem) menu.getAdapter().getItem(i)).id == id) {
				shadowOf(menu).performItemClick(i);
			}
		}
	}

	/** Bottom tab 5 of a tab screen. */
	private static MoreActivity more(SettingsActivity set) {
		// The settings screen has the bottom tab bar, so tab 5 opens More from there.
		set.findViewById(R.id.bottom_tab_btn5).performClick();
		return open(set, MoreActivity.class);
	}

	private static MoreActivity more() {
		return more(settings());
	}

	private static SrvMainActivity srv() {
		MoreActivity more = more();
		// shortcut2 is the services entry, the same pairing the moreMenuOpensEachScreen table
		// checks.
		more.findViewById(R.id.shortcut2).performClick();
		return open(more, SrvMainActivity.class);
	}

	private static SrvMainActivity srvFromSplash() throws InterruptedException {
		MoreActivity more = more(settings(homeFromSplash()));
		more.findViewById(R.id.shortcut2).performClick();
		return open(more, SrvMainActivity.class);
	}

	private static FlowShowActivity flow() {
		SrvMainActivity srv = srv();
		srv.findViewById(R.id.srv_index_flow).performClick();
		return open(srv, FlowShowActivity.class);
	}

	private static NewsActivity news(MoreActivity more) throws InterruptedException {
		more.findViewById(R.id.shortcut3).performClick();
		NewsActivity news = open(more, NewsActivity.class);
		TextView level = news.findViewById(R.id.news_level);
		// The level text is empty until the first news answer arrives, so returning after it keeps
		// tests from reading an unloaded screen.
		idleUntil(() -> level.getText().length() > 0, WAIT);
		return news;
	}

	private static NewsActivity news() throws InterruptedException {
		return news(more());
	}

	private static NewsActivity newsFromSplash() throws InterruptedException {
		return news(more(settings(homeFromSplash())));
	}

	private static void login() throws InterruptedException {
		// The login screen is built alone, outside the home chain.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((TextView) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// The session id is checked for null first, since it may be unset until the login answer
		// arrives.
		idleUntil(() -> prefs.getSessionId() != null && prefs.getSessionId().length() > 0, WAIT);
		assertTrue(prefs.getSessionId().length() > 0);
	}

	/** The title drop-down of the news screen. */
	private static void switchTerminal(NewsActivity news, String terminal) {
		// The header is found by its PVG T1 text, so this only works on a news screen still
		// showing PVG T1, as each freshly built one here does.
		findText(news.getWindow().getDecorView(), news.getString(R.string.comm_pvg_t1)).performClick();
		popupRow(terminal).performClick();
	}

	private static TextView popupRow(String text) {
		// The drop-down is a PopupWindow, read as the application's latest one; it must be showing
		// and hold a row with the wanted text.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView row = findText(popup.getContentView(), text);
		assertNotNull(text, row);
		return row;
	}

	/** The screen the activity started last, built from its intent. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Started intents are popped until one names the wanted class; others, such as the legal
		// notice, are skipped, and an empty queue fails with the class name.
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
			assertNotNull("nothing started " + type.getSimpleName(), next);
		} while (!type.getName().equals(next.getComponent().getClassName()));
		return open(next, type);
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// The intent must name the class, then the activity is built from it through setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String updateAnswer(SettingsActivity set) throws InterruptedException {
		// The dialog present before the click is kept, so the wait is for a newer one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		set.findViewById(R.id.set_check_update).performClick();
		// ProgressDialog extends AlertDialog, so the wait also skips the progress dialog shown
		// during the request and ends only on the answer dialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), WAIT);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		assertEquals(set.getString(R.string.set_check_update_title), shadowOf(answer).getTitle().toString());
		return shadowOf(answer).getMessage().toString();
	}

	private static JsonObject serverData() throws Exception {
		// The server's data is a private static field, read by reflection with a null target; the
		// object returned is the live one, so edits change server answers until undone.
		java.lang.reflect.Field data = ApsServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return (JsonObject) data.get(null);
	}

	private static String loadedUrl(Activity web) {
		// The webview id is either a plain WebView or a pull-to-refresh wrapper, whose inner
		// WebView is the one that loads.
		View v = web.findViewById(R.id.webview);
		WebView view = v instanceof WebView ? (WebView) v
				: ((com.obdelia.aps.comm.pull.lib.PullToRefreshWebView) v).getRefreshableView();
		return shadowOf(view).getLastLoadedUrl();
	}

	private static String title(Activity a) {
		// Screens with the shared title bar show their title in text_title.
		return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
	}

}
