/*
 * Robolectric tests of the parking assistant, reached from an airport's home screen or its More
 * screen as a user would. Native graphics mode is used so that bitmaps can be drawn and compressed
 * for the photo and share tests. Saved spots are checked in two ways: by opening
 * SaveSpacesActivity again with the same intent and by reading ParkEntity rows from the
 * application's database helper. open waits for the tips text and for the navigation button's tag,
 * so every check starts after that loading has finished. Terminals are switched through the
 * drop-down under the terminal title.
 */
package com.obdelia.aps.park;

import static com.obdelia.aps.Ui.confirm;
import static com.obdelia.aps.Ui.findText;
import static com.obdelia.aps.Ui.text;
import static com.obdelia.aps.Ui.next;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ShareImageActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;
import com.obdelia.aps.main.activity.MoreActivity;
import com.obdelia.aps.park.activity.ExpandableList;
import com.obdelia.aps.park.activity.ParkGuideListActivity;
import com.obdelia.aps.park.activity.ParkingGuideActivity;
import com.obdelia.aps.park.activity.ParkingSituationActivity;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.park.entity.ParkEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The parking assistant, reached from an airport's home as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingTest extends ServerTest {

	/** Home → airport button → the airport's home screen. */
	private static HomePvgAndShaActivity airportHome(String airport) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// "SHA" picks the Hongqiao button; any other value picks Pudong.
		home.findViewById("SHA".equals(airport) ? R.id.main_home_sha_btn : R.id.main_home_pvg_btn).performClick();
		return Robolectric.buildActivity(HomePvgAndShaActivity.class, next(home, HomePvgAndShaActivity.class)).setup().get();
	}

	/** The parking shortcut of the airport's home. */
	private static Intent parkingIntent() throws Exception {
		HomePvgAndShaActivity airport = airportHome("PVG");
		// The sixth Pudong shortcut opens parking at Pudong T1, which the checks on stored rows
		// assume.
		airport.findViewById(R.id.pvg_shortcut6).performClick();
		return next(airport, SaveSpacesActivity.class);
	}

	private static SaveSpacesActivity open(Intent intent) throws Exception {
		SaveSpacesActivity park = Robolectric.buildActivity(SaveSpacesActivity.class, intent).setup().get();
		TextView tips = park.findViewById(R.id.park_ads_text);
		// Both the tips text and the navigation button's tag arrive later; waiting for both makes
		// sure loading is over before a test acts.
		idleUntil(() -> tips.getText().length() > 0 && park.findViewById(R.id.daohang).getTag() != null, 15000);
		return park;
	}

	private static boolean shown(Activity a, int id) {
		// True only for VISIBLE; INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void pickTerminal(Activity a, int label) {
		// The drop-down is found by the T1 label, so this works only while T1 is the current
		// terminal; the label id then picks the entry in the popup.
		findText(a.getWindow().getDecorView(), a.getString(R.string.comm_pvg_t1)).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		findText(popup.getContentView(), a.getString(label)).performClick();
	}

	/** The picker gallery after tapping "remember". */
	private static FancyCoverFlow picker(SaveSpacesActivity park) {
		park.findViewById(R.id.park_remember).performClick();
		// The gallery lives in the popup that the remember button opens, so it is taken from the
		// newest popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery_park_flow);
	}

	private static void tap(FancyCoverFlow gallery, int position) {
		// A fresh item view is asked from the adapter, so the click works even if the gallery has
		// laid out no children; the id passed is 0.
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 0);
	}

	private static ParkEntity stored(String airport, String terminal) throws Exception {
		// Scans every row and returns the first one for the airport and terminal, or null when
		// none matches.
		for (ParkEntity e : MyApplication.getInstance().getMyDbHelper().getDao(ParkEntity.class).queryForAll()) {
			if (airport.equals(e.airport) && terminal.equals(e.terminal)) {
				return e;
			}
		}
		return null;
	}

	/** More → parking shows the tips of the current airport's T1; another terminal brings its own tips and floors. */
	@Test
	public void moreOpensTipsAndFloorsPerTerminal() throws Exception {
		HomePvgAndShaActivity airport = airportHome("PVG");
		// The fifth bottom tab opens More, and its first shortcut opens parking.
		airport.findViewById(R.id.bottom_tab_btn5).performClick();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next(airport, MoreActivity.class)).setup().get();
		more.findViewById(R.id.shortcut1).performClick();
		SaveSpacesActivity park = open(next(more, SaveSpacesActivity.class));
		assertEquals("P1 is closest to T1 departures. Note your floor and area.", text(park, R.id.park_ads_text));
		assertTrue(shown(park, R.id.park_ads));

		pickTerminal(park, R.string.comm_pvg_t2);
		// Tips for the new terminal load later, so the text is polled until it starts with "P2".
		idleUntil(() -> text(park, R.id.park_ads_text).startsWith("P2"), 15000);
		assertEquals("P2 is closest to T2 departures.", text(park, R.id.park_ads_text));
		FancyCoverFlow floors = picker(park);
		// The same gallery first lists floors (two at T2); tapping the floor at position 1, B2,
		// refills it with that floor's three areas.
		assertEquals(2, floors.getAdapter().getCount());
		tap(floors, 1);
		assertEquals("B2", text(park, R.id.park_floor));
		assertEquals("the T2 floor B2 has three areas", 3, floors.getAdapter().getCount());
	}

	/** Remember floor and area with the picker, see them again on coming back, then delete them. */
	@Test
	public void rememberSpotSurvivesLeavingAndCanBeDeleted() throws Exception {
		Intent intent = parkingIntent();
		SaveSpacesActivity park = open(intent);
		assertTrue(shown(park, R.id.park_remember));
		FancyCoverFlow gallery = picker(park);
		// The first tap picks the floor at position 1 (B2), the second the area at position 3 (D).
		tap(gallery, 1);
		tap(gallery, 3);
		assertEquals("B2", text(park, R.id.park_floor));
		assertEquals("D", text(park, R.id.park_area));

		// A second screen opened with the same intent reads the spot back from storage and shows
		// the detail view with the time.
		SaveSpacesActivity again = open(intent);
		assertTrue(shown(again, R.id.park_location_detail));
		assertEquals("B2", text(again, R.id.park_floor));
		assertEquals("D", text(again, R.id.park_area));
		assertTrue(text(again, R.id.park_remember_time).length() > 0);

		// Deleting asks first; after "yes" the remember button is back and the T1 row stays but
		// has no floor.
		again.findViewById(R.id.park_delete_btn).performClick();
		assertTrue(shown(again, R.id.park_delete));
		again.findViewById(R.id.park_delete_yes).performClick();
		assertTrue(shown(again, R.id.park_remember));
		assertNull(stored("PVG", "T1").floorStr);
		// A fresh screen also finds no spot.
		assertTrue(shown(open(intent), R.id.park_remember));
	}

	/** A note saved later keeps the time the spot was remembered. */
	@Test
	public void noteKeepsTheRememberedTime() throws Exception {
		Intent intent = parkingIntent();
		FancyCoverFlow gallery = picker(open(intent));
		tap(gallery, 1);
		tap(gallery, 3);
		SaveSpacesActivity again = open(intent);
		String remembered = text(again, R.id.park_remember_time);
		// Waits over a second so the clock has moved on before the note is saved; the final
		// assertion then tells a kept time from a rewritten one.
		Thread.sleep(1100);
		((TextView) again.findViewById(R.id.park_parking_info)).setText("Pillar 42");
		again.findViewById(R.id.park_parking_info_save).performClick();
		assertEquals(remembered, text(open(intent), R.id.park_remember_time));
	}

	/** Remembering via the list: ExpandableList answers floor and area, and both are kept (the area was lost before). */
	@Test
	public void rememberFromListKeepsFloorAndArea() throws Exception {
		Intent intent = parkingIntent();
		SaveSpacesActivity park = open(intent);
		findText(park.getWindow().getDecorView(), park.getString(R.string.park_remember_list)).performClick();
		// The list button starts ExpandableList for a result instead of a plain start.
		ShadowActivity.IntentForResult asked = shadowOf(park).getNextStartedActivityForResult();
		assertEquals(ExpandableList.class.getName(), asked.intent.getComponent().getClassName());

		ExpandableList list = Robolectric.buildActivity(ExpandableList.class, asked.intent).setup().get();
		ExpandableListView lv = list.findViewById(R.id.park_expandable_list);
		idleUntil(() -> lv.getExpandableListAdapter() != null, 15000);
		// The list has two groups; group 0 is expanded so its third child (index 2) gets a flat
		// position that can be clicked.
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
		lv.expandGroup(0);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// Choosing a child sets the result and finishes the list.
		assertTrue(list.isFinishing());

		// The list's result code and intent are handed back to the parking screen as a result
		// would be delivered.
		shadowOf(park).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The answer holds both the floor, B1, and the area, C, and both survive reopening.
		assertEquals("B1", text(park, R.id.park_floor));
		assertEquals("C", text(park, R.id.park_area));
		SaveSpacesActivity again = open(intent);
		assertEquals("B1", text(again, R.id.park_floor));
		assertEquals("C", text(again, R.id.park_area));
	}

	/** A note is saved, shown again, and cleared after confirming. */
	@Test
	public void noteIsSavedAndCleared() throws Exception {
		Intent intent = parkingIntent();
		SaveSpacesActivity park = open(intent);
		TextView note = park.findViewById(R.id.park_parking_info);
		note.setText("Pillar 42, next to the lift");
		park.findViewById(R.id.park_parking_info_save).performClick();
		// The success toast appears right after the save click.
		assertEquals(park.getString(R.string.park_save_suc), ShadowToast.getTextOfLatestToast());

		SaveSpacesActivity again = open(intent);
		assertEquals("Pillar 42, next to the lift", text(again, R.id.park_parking_info));
		// With a note stored, the save button reads as the clean button, and clicking it asks for
		// confirmation.
		assertEquals(again.getString(R.string.park_clean), text(again, R.id.park_parking_info_save));
		again.findViewById(R.id.park_parking_info_save).performClick();
		confirm(again.getString(R.string.park_clean_tip));
		assertEquals("", text(again, R.id.park_parking_info));
		// Clearing stores an empty string, not null.
		assertEquals("", stored("PVG", "T1").parkingInfo);
	}

	/** The camera's photo becomes the spot's thumbnail, is kept, and can be deleted; a cancelled capture stores nothing. */
	@Test
	public void photoOfTheSpotIsKeptAndDeleted() throws Exception {
		// External storage is marked mounted for the camera output and the photo file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = parkingIntent();
		SaveSpacesActivity park = open(intent);
		// The click handler is on the photo view's parent, so clicks go there.
		View photoArea = (View) park.findViewById(R.id.park_photo).getParent();

		photoArea.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(park).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled capture returns no data; the hint image stays and nothing is stored.
		shadowOf(park).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertTrue("a cancelled capture keeps the hint", shown(park, R.id.imageView1));

		photoArea.performClick();
		camera = shadowOf(park).getNextStartedActivityForResult();
		// The camera writes to EXTRA_OUTPUT; the app reads EXIF from the storage root, which Robolectric moves per test.
		for (File out : new File[] { new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				new File(Environment.getExternalStorageDirectory(), "aps_temp.jpg") }) {
			// Both files get an 800 by 600 JPEG at quality 90, so the app finds a readable image
			// wherever it looks.
			out.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(out)) {
				Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		}
		// The result carries no data, as the camera writes only to the file.
		shadowOf(park).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(!shown(park, R.id.imageView1));
		// The stored photo path points at a file that exists.
		String photo = stored("PVG", "T1").photoUrl;
		assertTrue(new File(photo).exists());

		SaveSpacesActivity again = open(intent);
		assertNotNull(((ImageView) again.findViewById(R.id.park_photo)).getDrawable());
		((View) again.findViewById(R.id.park_photo).getParent()).performClick();
		// With a photo present, tapping the area asks to delete it; confirming shows the hint
		// again and stores an empty path.
		confirm(again.getString(R.string.park_tip_msg));
		assertTrue(shown(again, R.id.imageView1));
		assertEquals("", stored("PVG", "T1").photoUrl);
	}

	/** Sharing draws the parking card into an image and hands it to the share screen. */
	@Test
	public void shareMakesAnImage() throws Exception {
		SaveSpacesActivity park = open(parkingIntent());
		park.findViewById(R.id.share).performClick();
		Intent share = next(park, ShareImageActivity.class);
		// The share screen gets the image's path as a string extra; a non-empty file shows the
		// card was drawn.
		File image = new File(share.getStringExtra("ShareImageActivity.IMAGE_PATH_EXTRA"));
		assertTrue(image.length() > 0);
		// After drawing, the share button is visible and enabled again.
		assertTrue(shown(park, R.id.share) && park.findViewById(R.id.share).isEnabled());
	}

	/** The guide button lists the terminal's car parks; one opens its guide. */
	@Test
	public void guideListOpensAParkingGuide() throws Exception {
		SaveSpacesActivity park = open(parkingIntent());
		park.findViewById(R.id.daohang).performClick();
		ParkGuideListActivity list = Robolectric.buildActivity(ParkGuideListActivity.class, next(park, ParkGuideListActivity.class)).setup().get();
		LinearLayout rows = list.findViewById(R.id.park_guide_list_layout);
		// Pudong T1 lists two car parks; the second row is P3 and the first opens its guide.
		assertEquals(2, rows.getChildCount());
		assertEquals("P3", ((TextView) rows.getChildAt(1).findViewById(R.id.park_guide_list_item_name)).getText().toString());
		rows.getChildAt(0).performClick();
		ParkingGuideActivity guide = Robolectric.buildActivity(ParkingGuideActivity.class, next(list, ParkingGuideActivity.class)).setup().get();
		assertTrue(text(guide, R.id.park_parking_guide_name).endsWith("T1P1"));
		// The guide's name ends with "T1P1" and its point text contains the coordinate 31.1512.
		assertTrue(text(guide, R.id.park_parking_guide_point).contains("31.1512"));
	}

	/** The traffic-control link opens the server's page. */
	@Test
	public void trafficInfoOpensTheServersPage() throws Exception {
		SaveSpacesActivity park = open(parkingIntent());
		park.findViewById(R.id.jiao_shi).performClick();
		Intent web = next(park, WebViewActivity.class);
		// The link's URL ends with the traffic page and airport=SHA, even though parking was
		// opened at Pudong.
		assertTrue(web.getStringExtra(WebViewActivity.URL_EXTRA).endsWith("/airport_traffic_service.html?airport=SHA"));
	}

	/** The parking situation lists free spaces per car park and the charges. */
	@Test
	public void parkingSituationShowsSpacesAndCharges() throws Exception {
		SaveSpacesActivity park = open(parkingIntent());
		park.findViewById(R.id.park_guide).performClick();
		Intent intent = next(park, ParkingSituationActivity.class);
		// The situation screen gets the current terminal, T1, as an extra.
		assertEquals("T1", intent.getStringExtra(ParkingSituationActivity.TERMINAL_EXTRA));
		ActivityController<ParkingSituationActivity> c = Robolectric.buildActivity(ParkingSituationActivity.class, intent).setup();
		LinearLayout spaces = c.get().findViewById(R.id.park_situation_capacity);
		// Capacity rows arrive later; once there, there are two car parks and four charge rows.
		idleUntil(() -> spaces.getChildCount() > 0, 15000);
		assertEquals(2, spaces.getChildCount());
		assertEquals(4, ((LinearLayout) c.get().findViewById(R.id.park_situation_charges)).getChildCount());
	}

	/** Each terminal keeps its own spot: a spot at T1 is not shown at T2, and is back on returning to T1. */
	@Test
	public void spotsAreKeptPerTerminal() throws Exception {
		SaveSpacesActivity park = open(parkingIntent());
		FancyCoverFlow gallery = picker(park);
		// Two taps at position 0 pick the first floor, B1, and then its first area, A.
		tap(gallery, 0);
		tap(gallery, 0);
		pickTerminal(park, R.string.comm_pvg_t2);
		assertTrue(shown(park, R.id.park_remember));
		// The T2 row has no floor, so the T1 spot did not carry over.
		assertNull(stored("PVG", "T2").floorStr);
		// pickTerminal looks for the T1 label, so going back from T2 opens the drop-down by the T2
		// label by hand.
		findText(park.getWindow().getDecorView(), park.getString(R.string.comm_pvg_t2)).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		findText(popup.getContentView(), park.getString(R.string.comm_pvg_t1)).performClick();
		assertEquals("B1", text(park, R.id.park_floor));
		assertEquals("A", text(park, R.id.park_area));
		// Waits for the T1 tips so the terminal's loading has finished before the test ends.
		idleUntil(() -> text(park, R.id.park_ads_text).startsWith("P1"), 15000);
	}
}
