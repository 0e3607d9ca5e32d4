/*
 * Covers photo reports through the side menu: filing one with a camera picture, listing a user's
 * reports per airport, opening a report and replying, and refusals for a missing title or no
 * login. logIn stores a user in the app preferences; fromMenu builds home, opens the menu and
 * clicks the entry with a given id, and openList builds the report list from that. The list view
 * has header and footer views, so items(), row() and indexOf() count and read report rows with
 * those offsets. Reports filed here come first in the list, so lookups go by title rather than
 * fixed position.
 */
package com.obdelia.aps.trouble;

import static com.obdelia.aps.Ui.findText;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.trouble.activity.TroubleDetailed;
import com.obdelia.aps.trouble.activity.TroubleListActivity;
import com.obdelia.aps.trouble.entity.TroubleDto;
import com.obdelia.aps.trouble.entity.TroubleListDto;
import com.obdelia.aps.user.activity.MyPhotographActivity;
import com.obdelia.aps.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Photo reports: filing a report with a photo, the report list by airport, a report's detail and a reply. */
@RunWith(RobolectricTestRunner.class)
public class TroubleTest extends ServerTest {

	private static void logIn() {
		// A stored user id and the MD5 of the password make the app treat the user as logged in;
		// tests that skip this run logged out.
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setUserId("13800000000");
		prefs.setPassword(MD5Utils.md5("123456"));
	}

	/** Opens the side menu's entry with that id, once the menu has settled, and returns the screen it starts. */
	private static Intent fromMenu(int id) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops the intent home started on setup so the one returned at the end is the menu
		// click's.
		shadowOf(home).getNextStartedActivity();
		home.toggle();
		ListView menu = home.findViewById(android.R.id.list);
		// Logged out, the wait condition holds at once and the menu is read as shown then; logged
		// in, it waits up to 15000 ms for the longer menu.
		boolean loggedIn = !MyApplication.getInstance().getMyPrefs().getUserId().isEmpty();
		idleUntil(() -> !loggedIn || menu.getAdapter().getCount() == HomeMenuItem.slidingMenusShook.length, 15000);
		// Entries are matched by id, not position, since the menu's length depends on login state.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((HomeMenuItem) menu.getAdapter().getItem(i)).id == id) {
				shadowOf(menu).performItemClick(i);
			}
		}
		// If no entry had that id, nothing was clicked and this returns whatever was started next,
		// or null.
		return shadowOf(home).getNextStartedActivity();
	}

	private static TroubleListActivity openList() throws Exception {
		Intent next = fromMenu(HomeMenuItem.TROUBLE);
		assertEquals(TroubleListActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TroubleListActivity.class, next).setup().get();
	}

	/** The list's report rows, waiting for the answer (reports other tests of this class filed come on top). */
	private static ListView rows(TroubleListActivity list, boolean any) throws Exception {
		ListView view = list.findViewById(R.id.list);
		// any picks the wait: true waits for at least one report row, false for none; the
		// assertion fails the test if the wait ran out.
		idleUntil(() -> any == items(view) > 0, 15000);
		assertEquals(any, items(view) > 0);
		return view;
	}

	private static int indexOf(ListView view, String title) {
		for (int i = 0; i < items(view); i++) {
			if (title.equals(row(view, i).title)) {
				return i;
			}
		}
		// -1 when no row has that title.
		return -1;
	}

	private static int items(ListView view) {
		// The adapter also counts header and footer views; with one header, one footer and a count
		// of 5, three report rows remain.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	private static TroubleListDto.List row(ListView view, int i) {
		// The header count turns report index i into an adapter position.
		return (TroubleListDto.List) view.getAdapter().getItem(view.getHeaderViewsCount() + i);
	}

	@Test
	public void myReportsListShowsMyReportsAtTheChosenAirport() throws Exception {
		logIn();
		TroubleListActivity list = openList();
		ListView view = rows(list, true);
		assertTrue(indexOf(view, "Broken luggage trolley at exit 6") >= 0);
		for (int i = 0; i < items(view); i++) {
			// Each row must belong to the logged-in phone number.
			assertEquals("13800000000", row(view, i).createPhone);
		}
		// The airport label opens a popup of airports; choosing Hongqiao reloads the list.
		findText(list.getWindow().getDecorView(), "浦东机场").performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		findText(popup, "Hongqiao Airport").performClick();
		TextView note = list.findViewById(R.id.courses_title);
		// The note is filled once the reload answers; this airport gives the no-reports text and
		// no rows.
		idleUntil(() -> note.getText().length() > 0, 15000);
		assertEquals("No reports yet", note.getText().toString());
		assertEquals(0, items(view));
		assertTrue(findText(list.getWindow().getDecorView(), "虹桥机场") != null);
	}

	@Test
	public void reportDetailTakesAReply() throws Exception {
		logIn();
		TroubleListActivity list = openList();
		ListView view = rows(list, true);
		// The click position adds the header count to the report's index.
		shadowOf(view).performItemClick(view.getHeaderViewsCount() + indexOf(view, "Broken luggage trolley at exit 6"));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TroubleDetailed.class.getName(), next.getComponent().getClassName());
		TroubleDetailed detail = Robolectric.buildActivity(TroubleDetailed.class, next).setup().get();
		ListView report = detail.findViewById(R.id.trouble_detail_list);
		// Once loaded, the detail list holds one item: the report with its replies.
		idleUntil(() -> report.getAdapter().getCount() == 1, 15000);
		TroubleDto dto = (TroubleDto) report.getAdapter().getItem(0);
		assertEquals("Broken luggage trolley at exit 6", dto.title);
		// The reply count is taken before sending so the check holds however many replies the
		// report already has; the new reply then sits at index replies, the end of the array.
		int replies = dto.detailList.length;
		assertEquals(View.VISIBLE, detail.findViewById(R.id.trouble_reply_panel).getVisibility());
		((TextView) detail.findViewById(R.id.trouble_reply_text)).setText("Thanks, all good now");
		detail.findViewById(R.id.trouble_reply_send).performClick();
		idleUntil(() -> ((TroubleDto) report.getAdapter().getItem(0)).detailList.length == replies + 1, 15000);
		TroubleDto.DetailList reply = ((TroubleDto) report.getAdapter().getItem(0)).detailList[replies];
		assertEquals("Thanks, all good now", reply.content);
		assertEquals("user", reply.source);
	}

	@Test
	public void photoReportIsFiledAndListed() throws Exception {
		logIn();
		// External storage is marked mounted before the photo page is built, since the picture
		// goes to a file path taken from the camera request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = fromMenu(HomeMenuItem.PHOTOGRAPH);
		assertEquals(MyPhotographActivity.class.getName(), next.getComponent().getClassName());
		MyPhotographActivity photo = Robolectric.buildActivity(MyPhotographActivity.class, next).setup().get();
		((TextView) photo.findViewById(R.id.photo_title)).setText("Broken escalator at gate 12");
		photo.findViewById(R.id.photo_add).performClick();
		takePicture(photo);
		// The taken picture adds one view to the photo container.
		assertEquals(1, ((LinearLayout) photo.findViewById(R.id.photo_container)).getChildCount());
		photo.findViewById(R.id.photo_submit).performClick();
		// The wait gives the submit up to 15000 ms to finish the page.
		idleUntil(photo::isFinishing, 15000);
		assertEquals("Report submitted", ShadowToast.getTextOfLatestToast());

		ListView view = rows(openList(), true);
		// A newly opened list shows the report just filed as its first row.
		assertEquals("Broken escalator at gate 12", row(view, 0).title);
	}

	/** Acts as the camera app: writes a picture where the request asks and answers OK. */
	private static void takePicture(Activity activity) throws Exception {
		// The photo page's camera request is the next started activity; no camera app runs here,
		// so this writes the file and answers itself.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output path comes from the EXTRA_OUTPUT URI; its directory may not exist yet, hence
		// mkdirs.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		// A 320 by 240 single-colour bitmap is saved as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3498db);
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		// RESULT_OK with no data, since the picture is already at the path the request named.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void reportWithoutTitleIsNotSent() throws Exception {
		logIn();
		MyPhotographActivity photo = Robolectric.buildActivity(MyPhotographActivity.class,
				fromMenu(HomeMenuItem.PHOTOGRAPH)).setup().get();
		// Without a title the refusal comes at once, with no wait, and the page stays open.
		photo.findViewById(R.id.photo_submit).performClick();
		assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.isFinishing());
	}

	@Test
	public void loggedOutUserSeesTheServersAnswerForMyReports() throws Exception {
		// logIn is not called, so fromMenu does not wait for the longer menu.
		TroubleListActivity list = openList();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		// The refusal arrives as a toast and the list stays empty.
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		assertEquals(0, items(list.findViewById(R.id.list)));
	}
}
