/*
 * Drives the account screens, the message centre and the push service end to end under Robolectric
 * by typing into real views, clicking them and waiting for what the backend reached through
 * ApsServer sends back. Each screen is built through build, which records its controller in
 * opened. Each move to another screen goes through next, which waits for the started intent and
 * builds the target activity from it. Preferences come from the application and carry login state
 * between steps, so signUp takes a fresh phone number from a static counter. Push services built
 * by startPush are kept in services, and tearDown restarts each one with the reconnect extra after
 * clearing the login.
 */
package com.obdelia.aps.user;

import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.EmergencyActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.main.entity.PushMessageEntity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.shop.activity.MemberCouponsActivity;
import com.obdelia.aps.user.activity.MyShortcutsActivity;
import com.obdelia.aps.user.activity.UpdatePasswordActivity;
import com.obdelia.aps.user.activity.UpdateProfileActivity;
import com.obdelia.aps.user.activity.UserCouponActivity;
import com.obdelia.aps.user.activity.UserForgetPasswdActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.user.activity.UserMsgCenterActivity;
import com.obdelia.aps.user.activity.UserProfileActivity;
import com.obdelia.aps.user.activity.UserRegisterActivity;
import com.obdelia.aps.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apsserver.ApsServer;

import java.util.ArrayList;
import java.util.List;

/** Account, message centre and push against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
	/**
	 * An account the tests expect to exist already: logging in with it succeeds, and registering
	 * its number is refused as already registered.
	 */
	private static final String SEED = "13800000000", SEED_PW = "123456";
	/**
	 * Static so numbers stay unique across every test in the run; the first registration uses
	 * 13900000100, the next 13900000101, and so on.
	 */
	private static long sNextPhone = 13900000100L;
	/**
	 * Where the tests read login state: user id, MD5 of the password, session id and the
	 * new-message flag.
	 */
	private MyPreferences prefs;

	/**
	 * Every activity controller made by build, in creation order, so tearDown can destroy them
	 * newest first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Push services started by this test; tearDown sends each a reconnect command.
	 */
	private final List<ServiceController<PushSerivce>> services = new ArrayList<>();

	@Before
	public void setUp() {
		prefs = MyApplication.getInstance().getMyPrefs();
	}

	/** Drops this test's push connections and destroys its screens, so they don't hear the next test. */
	@After
	public void tearDown() {
		// Login state is cleared before the reconnect below, so the services do not come back as
		// this test's user.
		logOut();
		for (ServiceController<PushSerivce> c : services) {
			// The second argument is the start id; 2 follows the 1 that startPush uses.
			c.withIntent(new Intent().putExtra(PushSerivce.EXTRA_RECONNECT, true)).startCommand(0, 2);
		}
		// Goes newest first so a screen goes down before the one that opened it. A lifecycle step
		// that throws is ignored so the remaining controllers still close.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
	}

	/**
	 * The controller is recorded before setup, so tearDown reaches it even if setup throws. setup
	 * takes the activity through create, start and resume and makes it visible. A null intent
	 * leaves Robolectric to supply a default one.
	 */
	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		opened.add(c);
		return c.setup().get();
	}

	private <T extends Activity> T build(Class<T> type) {
		return build(type, null);
	}

	/**
	 * Opening Shortcuts while logged out goes through the login screen first. After a good login
	 * the app carries on to Shortcuts, finishes the login screen and stores the user id, the MD5
	 * of the password and a non-empty session id.
	 */
	@Test
	public void loginFromTheSideMenuGoesOnToMyShortcuts() throws Exception {
		HomeActivity home = home();
		menu(home, HomeMenuItem.SHORTCUTS);
		UserLoginActivity login = next(home, UserLoginActivity.class);
		type(login, R.id.edit_phone_no, SEED);
		type(login, R.id.edit_passwd, SEED_PW);
		login.findViewById(R.id.btn_login).performClick();
		// MyShortcutsActivity is started only after the server accepts the login, so next waits
		// for it.
		next(login, MyShortcutsActivity.class);
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals(SEED, prefs.getUserId());
		// The password is stored hashed, so the expected value is MD5Utils.md5 of the typed text.
		assertEquals(MD5Utils.md5(SEED_PW), prefs.getPassword());
		assertFalse(prefs.getSessionId().isEmpty());
	}

	// the code's own checks and the server's refusal
	@Test
	public void loginRefusesEmptyPhoneShortPhoneAndWrongPassword() throws Exception {
		UserLoginActivity login = build(UserLoginActivity.class);
		// With an empty form the login is refused on the device, before any request, so the toast
		// is there at once.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
		// Forgot password also needs a number, so nothing is started.
		login.findViewById(R.id.btn_forget_passwd).performClick();
		assertNull("forgot needs the phone number", shadowOf(login).getNextStartedActivity());
		// Seven digits fail the local 11-digit check.
		type(login, R.id.edit_phone_no, "1380000");
		type(login, R.id.edit_passwd, SEED_PW);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Please enter an 11-digit phone number", ShadowToast.getTextOfLatestToast());
		// A valid number with the wrong password passes the local checks, so the refusal comes
		// back from the server asynchronously and has to be waited for.
		type(login, R.id.edit_phone_no, SEED);
		type(login, R.id.edit_passwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		// A refused login stores no user id and leaves the screen open.
		assertEquals("", prefs.getUserId());
		assertFalse(login.isFinishing());
	}

	/**
	 * Each hotline view opens the dialer with a fixed number (ACTION_DIAL), and neither places the
	 * call itself.
	 */
	@Test
	public void loginScreenDialsTheHotlines() {
		UserLoginActivity login = build(UserLoginActivity.class);
		login.findViewById(R.id.feedback_shairport).performClick();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:00000000001", dial.getDataString());
		login.findViewById(R.id.feedback_cares).performClick();
		assertEquals("tel:00000000002", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void newUserRegistersFromTheLoginScreen() throws Exception {
		// The register screen is opened from the login screen, so the test can check that both
		// screens finish.
		UserLoginActivity login = build(UserLoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		UserRegisterActivity reg = next(login, UserRegisterActivity.class);
		// fill takes a fresh number, which the server has not seen before.
		String phone = fill(reg, "pw1", "110101199001011234");
		reg.findViewById(R.id.btn_register).performClick();
		// The stored user id changes only once the server has accepted the registration, so it is
		// the signal to wait on.
		idleUntil(() -> phone.equals(prefs.getUserId()), 15000);
		assertEquals(phone, prefs.getUserId());
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertTrue("the login screen closes on ACTION_LOGIN_OK", login.isFinishing());
	}

	// a form the code refuses, a number the server already knows, an empty ID card after the question
	@Test
	public void registerChecksPasswordsNumberAndEmptyIdCard() throws Exception {
		// An empty ID card makes every register click ask first; NEGATIVE goes on without filling
		// it in.
		UserRegisterActivity reg = build(UserRegisterActivity.class);
		String phone = fill(reg, "pw1", "");
		// The second password differs, so the form is refused locally with a toast.
		type(reg, R.id.edit_passwd_again, "pw2");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_passwd_again, "pw1");
		// SEED is already registered, so the form passes the local checks and only the server
		// refuses it.
		type(reg, R.id.edit_phone_no, SEED);
		reg.findViewById(R.id.btn_register).performClick();
		// The latest dialog is the ID card question raised by this click.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("The ID card number is empty. Fill it in now?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// Back to the fresh number from fill; the same question is answered no again, and this
		// time the registration goes through.
		type(reg, R.id.edit_phone_no, phone);
		reg.findViewById(R.id.btn_register).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(reg::isFinishing, 15000);
		assertEquals(phone, prefs.getUserId());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSecurityAnswer() throws Exception {
		// signUp registers with question Pet and answer cat. logOut then clears only the stored
		// login and leaves the account in place.
		String phone = signUp("old1");
		logOut();
		UserLoginActivity login = build(UserLoginActivity.class);
		type(login, R.id.edit_phone_no, phone);
		// The typed number goes along to the reset screen, which loads that user's question from
		// the server.
		login.findViewById(R.id.btn_forget_passwd).performClick();
		UserForgetPasswdActivity forget = next(login, UserForgetPasswdActivity.class);
		TextView question = forget.findViewById(R.id.text_security_question);
		idleUntil(() -> "Pet".equals(question.getText().toString()), 15000);
		assertEquals("Pet", question.getText().toString());
		// dog is not the answer fill set, so the server refuses.
		type(forget, R.id.edit_security_answer, "dog");
		type(forget, R.id.edit_passwd, "new1");
		type(forget, R.id.edit_passwd_again, "new1");
		forget.findViewById(R.id.btn_reset_passwd).performClick();
		idleUntil(() -> "Wrong answer to the security question".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("Wrong answer to the security question", ShadowToast.getTextOfLatestToast());
		// cat matches fill's answer; the new password is still in both fields from before.
		type(forget, R.id.edit_security_answer, "cat");
		forget.findViewById(R.id.btn_reset_passwd).performClick();
		idleUntil(forget::isFinishing, 15000);
		assertEquals("Password reset", ShadowToast.getTextOfLatestToast());
		// A successful reset also logs the user in and closes the login screen behind it.
		assertEquals(phone, prefs.getUserId());
		assertEquals(MD5Utils.md5("new1"), prefs.getPassword());
		assertTrue(login.isFinishing());
	}

	/**
	 * The PROFILE entry works like SHORTCUTS: login first, then the profile screen, whose fields
	 * are filled from the server for SEED.
	 */
	@Test
	public void sideMenuShowsMyProfileAfterLogin() throws Exception {
		HomeActivity home = home();
		menu(home, HomeMenuItem.PROFILE);
		UserLoginActivity login = next(home, UserLoginActivity.class);
		type(login, R.id.edit_phone_no, SEED);
		type(login, R.id.edit_passwd, SEED_PW);
		login.findViewById(R.id.btn_login).performClick();
		UserProfileActivity profile = next(login, UserProfileActivity.class);
		TextView name = profile.findViewById(R.id.text_user_name);
		idleUntil(() -> "Demo User".equals(name.getText().toString()), 15000);
		assertEquals("Demo User", name.getText().toString());
		assertEquals(SEED, text(profile, R.id.text_phone_no));
		assertEquals("Your home town?", text(profile, R.id.text_question));
		// The security answer itself is never displayed; asterisks stand in its place.
		assertEquals("******", text(profile, R.id.text_answer));
	}

	// home stays up when a user with followed flights logs in after one without
	@Test
	public void homeShowsTheNextUsersFlightsAfterASwitch() throws Exception {
		// Home stays open the whole time; signUp logs in a fresh user with no followed flights,
		// and then logOut clears that login.
		HomeActivity home = home();
		signUp("pw1");
		logOut();
		menu(home, HomeMenuItem.PROFILE);
		UserLoginActivity login = next(home, UserLoginActivity.class);
		type(login, R.id.edit_phone_no, SEED);
		type(login, R.id.edit_passwd, SEED_PW);
		login.findViewById(R.id.btn_login).performClick();
		next(login, UserProfileActivity.class);
		android.support.v4.view.ViewPager cards = home.findViewById(R.id.main_home_user_attention_pager);
		// Home refreshes asynchronously after the login switch, so the test waits for the adapter
		// and both of SEED's cards.
		idleUntil(() -> cards.getAdapter() != null && cards.getChildCount() == 2, 15000);
		assertEquals(2, cards.getChildCount());
		assertTrue(text(cards.getChildAt(0), R.id.flightNo).endsWith("MU5101"));
	}

	/**
	 * One UpdateProfileActivity serves both edits. For the name, edit_name holds the name and
	 * edit_id_card the ID card. For the security question, edit_name holds the question and
	 * edit_id_card the answer.
	 */
	@Test
	public void profileEditsNameAndSecurityQuestion() throws Exception {
		signUp("pw1");
		UserProfileActivity profile = profile();
		profile.findViewById(R.id.user_name).performClick();
		UpdateProfileActivity edit = next(profile, UpdateProfileActivity.class);
		assertEquals("Ann", text(edit, R.id.edit_name));
		type(edit, R.id.edit_name, "Bob");
		// 1234 is too short for an ID card, so the screen refuses it locally and stays open.
		type(edit, R.id.edit_id_card, "1234");
		edit.findViewById(R.id.btn_update).performClick();
		assertEquals("Please enter a valid ID card number", ShadowToast.getTextOfLatestToast());
		// 18 characters ending in X pass the local check.
		type(edit, R.id.edit_id_card, "11010119900101123X");
		edit.findViewById(R.id.btn_update).performClick();
		idleUntil(edit::isFinishing, 15000);
		assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
		// The profile shows the new name only after it reloads once the edit screen closes.
		idleUntil(() -> "Bob".equals(text(profile, R.id.text_user_name)), 15000);
		assertEquals("11010119900101123X", text(profile, R.id.text_id_card));

		profile.findViewById(R.id.user_security_question).performClick();
		edit = next(profile, UpdateProfileActivity.class);
		assertEquals("Pet", text(edit, R.id.edit_name));
		type(edit, R.id.edit_name, "Town");
		// In this mode edit_id_card holds the new security answer.
		type(edit, R.id.edit_id_card, "Hangzhou");
		edit.findViewById(R.id.btn_update).performClick();
		idleUntil(() -> "Town".equals(text(profile, R.id.text_question)), 15000);
		assertEquals("Town", text(profile, R.id.text_question));
		// The question edit leaves the name from the first edit as it was.
		assertEquals("Bob", text(profile, R.id.text_user_name));
	}

	/**
	 * A wrong old password is refused by the server and the screen stays open. The right one
	 * replaces the stored MD5, and afterwards only the new password logs in.
	 */
	@Test
	public void passwordChangeThenLoginWithTheNewOne() throws Exception {
		String phone = signUp("pw1");
		UserProfileActivity profile = profile();
		profile.findViewById(R.id.user_passwd).performClick();
		UpdatePasswordActivity change = next(profile, UpdatePasswordActivity.class);
		type(change, R.id.edit_old_passwd, "nope");
		type(change, R.id.edit_passwd, "pw2");
		type(change, R.id.edit_passwd_again, "pw2");
		change.findViewById(R.id.btn_update).performClick();
		idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertFalse(change.isFinishing());
		type(change, R.id.edit_old_passwd, "pw1");
		change.findViewById(R.id.btn_update).performClick();
		idleUntil(change::isFinishing, 15000);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Utils.md5("pw2"), prefs.getPassword());

		logOut();
		// logIn returns the toast text, so each result reads directly as refused or accepted.
		assertEquals("Wrong password", logIn(phone, "pw1"));
		assertEquals("Logged in", logIn(phone, "pw2"));
	}

	@Test
	public void profileListsMyCoupons() throws Exception {
		// The toast from logIn is not checked; profile() waits until the screen shows the
		// logged-in number.
		logIn(SEED, SEED_PW);
		UserProfileActivity profile = profile();
		profile.findViewById(R.id.user_coupon).performClick();
		UserCouponActivity coupons = next(profile, UserCouponActivity.class);
		ListView list = coupons.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter() != null, 15000);
		// rows counts the wrapped adapter, so the list's header and footer views are not counted.
		assertEquals(1, rows(list));
		// The first row is built straight from the wrapped adapter, so no layout pass is needed.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("W1001", ((TextView) row.findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void logoutFromProfileForgetsTheAccount() throws Exception {
		logIn(SEED, SEED_PW);
		UserProfileActivity profile = profile();
		// Cleared so that the next started service can only come from the logout.
		shadowOf(MyApplication.getInstance()).clearStartedServices();
		profile.findViewById(R.id.logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// POSITIVE confirms the logout; idling the main looper runs the work the confirmation
		// posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		assertEquals("", prefs.getUserId());
		assertEquals("", prefs.getPassword());
		assertEquals("", prefs.getSessionId());
		// Logout restarts the push service with the reconnect extra set.
		Intent push = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertTrue("the push service restarts", push.getBooleanExtra(PushSerivce.EXTRA_RECONNECT, false));
	}

	@Test
	public void profileOpensTheAnnouncements() throws Exception {
		logIn(SEED, SEED_PW);
		UserProfileActivity profile = profile();
		profile.findViewById(R.id.user_activities).performClick();
		NewsActiviesActivity news = next(profile, NewsActiviesActivity.class);
		android.support.v4.view.ViewPager pager = news.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter() != null, 15000);
		assertEquals("the two COMMON announcements", 2, pager.getAdapter().getCount());
	}

	// a broadcast (type 2) message opens from its notification and is deleted in the message centre
	@Test
	public void pushedMessageOpensFromNotificationAndIsDeleted() throws Exception {
		String phone = signUp("pw1");
		// The service is started after signUp, so it connects as the new user; push keeps retrying
		// until the message is delivered.
		startPush();
		push(phone, "2", "Gate 12 now boarding");
		idleUntil(prefs::hasNewMsg, 15000);
		NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(1);
		assertNotNull(note);
		assertEquals("Gate 12 now boarding", shadowOf(note).getContentText().toString());

		// Home is built from the intent saved in the notification's PendingIntent, as a tap would
		// start it; home then opens the message centre.
		HomeActivity home = build(HomeActivity.class, shadowOf(note.contentIntent).getSavedIntent());
		UserMsgCenterActivity center = next(home, UserMsgCenterActivity.class);
		ListView list = center.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter().getCount() > 0, 15000);
		assertEquals(1, list.getAdapter().getCount());
		// Opening the centre clears the new-message flag and cancels notification 1.
		assertFalse(prefs.hasNewMsg());
		assertNull(shadowOf(nm).getNotification(1));
		// A ListView creates no row views until it is measured and laid out; 1080 by 1800 is big
		// enough to hold the single row.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1800);
		View row = list.getChildAt(0);
		assertEquals("Announcement", ((TextView) row.findViewById(R.id.type)).getText().toString());
		// The long click comes first, then the delete click; the count drops to zero at once, with
		// no wait.
		row.findViewById(R.id.swipelist_frontview).performLongClick();
		row.findViewById(R.id.delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_msg_list_empty).getVisibility());

		// A fresh centre loads from storage, so an empty list here shows that the deletion was
		// kept.
		UserMsgCenterActivity again = build(UserMsgCenterActivity.class);
		idleUntil(() -> again.findViewById(R.id.user_msg_list_empty).getVisibility() == View.VISIBLE, 15000);
		assertEquals("deleted from the database", 0, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
	}

	// stored messages come back newest first; an open message centre reloads on a new one
	@Test
	public void messageCenterListsNewestFirst() throws Exception {
		String phone = signUp("pw1");
		startPush();
		// The centre is open before any message arrives, so each count change comes from it
		// reloading while open.
		UserMsgCenterActivity center = build(UserMsgCenterActivity.class);
		ListView list = center.findViewById(R.id.list);
		push(phone, "1", "MU5101 delayed");
		idleUntil(() -> list.getAdapter().getCount() == 1, 15000);
		// Sent only after the first message is listed, so this one is newer.
		push(phone, "2", "Shops open late");
		idleUntil(() -> list.getAdapter().getCount() == 2, 15000);
		assertEquals(2, list.getAdapter().getCount());
		// Item 0 is the later message.
		assertEquals("Shops open late", ((PushMessageEntity) list.getAdapter().getItem(0)).getMessageBody());
		assertEquals("MU5101 delayed", ((PushMessageEntity) list.getAdapter().getItem(1)).getMessageBody());
	}

	// logging in restarts the service, which connects as the new user
	@Test
	public void loginRestartsPushForTheNewUser() throws Exception {
		String phone = signUp("pw1");
		logOut();
		// Cleared so that getNextStartedService returns the restart caused by this login.
		shadowOf(MyApplication.getInstance()).clearStartedServices();
		logIn(phone, "pw1");
		Intent restart = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertTrue(restart.getBooleanExtra(PushSerivce.EXTRA_RECONNECT, false));
		// The restart intent is passed to a new service controller, as the system would deliver
		// it.
		startPush(restart);
		push(phone, "1", "Welcome back");
		idleUntil(prefs::hasNewMsg, 15000);
		assertTrue(prefs.hasNewMsg());
	}

	// with push switched off in the settings the service stays offline
	@Test
	public void pushSwitchedOffKeepsTheServiceOffline() throws Exception {
		String phone = signUp("pw1");
		// Switched off after signUp and before the service starts.
		prefs.setPushEnable(false);
		startPush();
		// The condition is never true, so the service gets the whole 1500 ms in which it could
		// have connected.
		idleUntil(() -> false, 1500);
		// One direct attempt, with no retry as in push: 0 means nothing was delivered to this
		// user.
		assertEquals(0, ApsServer.push("1", "nobody listens", phone));
	}

	@Test
	public void emergencyPushOpensAMessageBackCannotClose() throws Exception {
		// Type 3 is an emergency message: the service starts EmergencyActivity itself, from the
		// application's context.
		String phone = signUp("pw1");
		startPush();
		push(phone, "3", "Evacuate terminal 2");
		// An array lets the lambda keep the intent it found. Any other activities started before
		// it are popped and skipped.
		Intent[] em = new Intent[1];
		idleUntil(() -> (em[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null
				&& em[0].getComponent() != null && EmergencyActivity.class.getName().equals(em[0].getComponent().getClassName()), 15000);
		assertEquals(EmergencyActivity.class.getName(), em[0].getComponent().getClassName());
		EmergencyActivity screen = build(EmergencyActivity.class, em[0]);
		assertEquals("Evacuate terminal 2", text(screen, R.id.msg));
		// Back is ignored: only the close button finishes this screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
		// The emergency message still sets the new-message flag.
		assertTrue("kept in the message centre", prefs.hasNewMsg());
	}

	/**
	 * All five coupons fit on one page, so the footer's load-more view is hidden.
	 */
	@Test
	public void sideMenuOpensMemberCouponsOnOnePage() throws Exception {
		logIn(SEED, SEED_PW);
		HomeActivity home = home();
		menu(home, HomeMenuItem.COUPONS);
		MemberCouponsActivity coupons = next(home, MemberCouponsActivity.class);
		ListView list = coupons.findViewById(R.id.shop_member_coupon_list);
		idleUntil(() -> rows(list) > 0, 15000);
		assertEquals("all five shop coupons fit the first page", 5, rows(list));
		// With one header view at position 0 and the coupons at 1 to 5, position 1 + 5 is the
		// footer.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(1 + 5, null, list);
		assertEquals("the last page offers no more", View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private HomeActivity home() {
		HomeActivity home = build(HomeActivity.class);
		// Home starts a legal-notice screen on launch; popping it here keeps it out of later
		// checks of started activities.
		shadowOf(home).getNextStartedActivity(); // the legal notice
		return home;
	}

	private static void menu(HomeActivity home, int id) {
		// toggle opens the side menu, whose ListView uses the platform list id.
		home.toggle();
		ListView menu = home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Entries are matched by HomeMenuItem.id, not by position in the list.
			if (((HomeMenuItem) menu.getAdapter().getItem(i)).id == id) {
				shadowOf(menu).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + id);
	}

	/**
	 * Pops intents started by from until one targets type; intents for other screens are used up
	 * and lost. On timeout next[0] holds the last intent seen, or null, and the asserts report
	 * which.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& type.getName().equals(next[0].getComponent().getClassName()), 15000);
		assertNotNull(type.getSimpleName() + " not started from " + from.getClass().getSimpleName(), next[0]);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return build(type, next[0]);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// These lists have header or footer views, so their adapter is a HeaderViewListAdapter,
		// and the wrapped adapter counts only data rows. Before any adapter is set the result is
		// 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Fills the register form for a new number (name Ann, question Pet, answer cat) and returns the number. */
	private static String fill(UserRegisterActivity reg, String password, String idCard) {
		// Post-increment returns the current number and then moves the counter on for the next
		// caller.
		String phone = String.valueOf(sNextPhone++);
		type(reg, R.id.edit_phone_no, phone);
		type(reg, R.id.edit_name, "Ann");
		type(reg, R.id.edit_passwd, password);
		type(reg, R.id.edit_passwd_again, password);
		type(reg, R.id.edit_id_card, idCard);
		// The forgotten-password and profile tests rely on question Pet and answer cat.
		type(reg, R.id.edit_security_question, "Pet");
		type(reg, R.id.edit_security_answer, "cat");
		return phone;
	}

	/** Registers a new user through the register screen; the user is then logged in. */
	private String signUp(String password) throws Exception {
		UserRegisterActivity reg = build(UserRegisterActivity.class);
		// The ID card is filled, so no question dialog appears and the click goes straight to the
		// server.
		String phone = fill(reg, password, "110101199001011234");
		reg.findViewById(R.id.btn_register).performClick();
		// The user id changes only when registration succeeds, which also logs the new user in.
		idleUntil(() -> phone.equals(prefs.getUserId()), 15000);
		assertEquals(phone, prefs.getUserId());
		return phone;
	}

	/** Logs in through the login screen and returns the message it shows. */
	private String logIn(String phone, String password) throws Exception {
		UserLoginActivity login = build(UserLoginActivity.class);
		type(login, R.id.edit_phone_no, phone);
		type(login, R.id.edit_passwd, password);
		// Reset so that an earlier toast can't pass for this login's reply; the wait ends at the
		// first new toast.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	private void logOut() {
		// Clears only the login stored on the device; the account on the server and any push
		// service already running are left as they are.
		prefs.setUserId("");
		prefs.setPassword("");
		prefs.setSessionId("");
	}

	private UserProfileActivity profile() throws Exception {
		UserProfileActivity profile = build(UserProfileActivity.class);
		// The shown number matching the logged-in one means the profile has loaded.
		idleUntil(() -> prefs.getUserId().equals(text(profile, R.id.text_phone_no)), 15000);
		assertEquals(prefs.getUserId(), text(profile, R.id.text_phone_no));
		return profile;
	}

	private void startPush() {
		startPush(null);
	}

	private void startPush(Intent intent) {
		// Added to services before it starts, so tearDown reaches it; it starts with id 1.
		ServiceController<PushSerivce> c = Robolectric.buildService(PushSerivce.class, intent);
		services.add(c);
		c.create().startCommand(0, 1);
	}

	/** Sends a push message to the user once the service has connected. */
	private static void push(String user, String type, String body) throws Exception {
		// Retries every 100 ms for up to 15 s while ApsServer.push returns 0, since the service
		// may not have connected yet. After the deadline it returns without failing, and the
		// caller's own wait fails instead.
		long end = System.currentTimeMillis() + 15000;
		while (ApsServer.push(type, body, user) == 0 && System.currentTimeMillis() < end) {
			idleUntil(() -> false, 100);
		}
	}

}
