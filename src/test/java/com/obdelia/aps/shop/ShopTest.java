/*
 * Checks the shop list and shop detail pages, reached through home, the PVG airport page and its
 * third bottom tab. openShops waits until three shop types and the first five shops are in and the
 * list's request has ended; busy() reads that request state through reflection, and clickAndWait
 * uses it after each click so assertions see the reloaded list. The list adapter wraps header and
 * footer views, so shops() and shop() unwrap it to count and read shop rows only, while footer()
 * reaches the footer through the outer adapter. Filters stay set until changed: type, sub-type,
 * departures or arrivals, search text and terminal.
 */
package com.obdelia.aps.shop;

import static com.obdelia.aps.Ui.confirm;
import static com.obdelia.aps.Ui.findText;
import static com.obdelia.aps.Ui.next;
import com.obdelia.aps.ServerTest;
import static com.obdelia.aps.Ui.idleUntil;
import static com.obdelia.aps.Ui.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;
import com.obdelia.aps.shop.activity.ShopDetailActivity;
import com.obdelia.aps.shop.activity.ShopIndexActivity;
import com.obdelia.aps.shop.dto.ShopIndexDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shops, reached through the bottom tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends ServerTest {

	/** Home → PVG → bottom tab 3. */
	private static Intent shopsIntent() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.main_home_pvg_btn).performClick();
		// next() supplies the intent each click started, here home's PVG button and then the
		// airport page's third tab.
		HomePvgAndShaActivity airport = Robolectric.buildActivity(HomePvgAndShaActivity.class, next(home, HomePvgAndShaActivity.class)).setup().get();
		airport.findViewById(R.id.bottom_tab_btn3).performClick();
		return next(airport, ShopIndexActivity.class);
	}

	/** Opens the shop list and waits for the types and the first page of Dining at PVG T1 departures. */
	private static ActivityController<ShopIndexActivity> openShops() throws Exception {
		// The controller is returned rather than the activity so callers can drive the list's
		// lifecycle.
		ActivityController<ShopIndexActivity> c = Robolectric.buildActivity(ShopIndexActivity.class, shopsIntent()).setup();
		ViewGroup types = c.get().findViewById(R.id.shop_type_container);
		// Waiting for busy() to be false as well means the clicks and assertions that follow start
		// from a finished load.
		idleUntil(() -> types.getChildCount() == 3 && shops(c.get()) == 5 && !busy(c.get()), 15000);
		return c;
	}

	/** The list's request is still running (ApiBottomTabActivity.isExecuting). */
	private static boolean busy(ShopIndexActivity a) {
		try {
			// getDeclaredMethod does not search superclasses, so isExecuting is looked up on
			// ApiBottomTabActivity, which declares it; setAccessible lets a non-public method be
			// invoked on the list activity.
			java.lang.reflect.Method m = com.obdelia.aps.comm.activity.ApiBottomTabActivity.class.getDeclaredMethod("isExecuting");
			m.setAccessible(true);
			return (Boolean) m.invoke(a);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are checked exceptions the wait lambdas cannot throw, so they
			// become an AssertionError that fails the test.
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.shop_list);
	}

	private static int shops(Activity a) {
		// The wrapped adapter counts shop rows only; for example five shops with a header and
		// footer still give 5.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	private static ShopIndexDto.Shop shop(Activity a, int i) {
		// i is an index among shops, not a position in the list view.
		return (ShopIndexDto.Shop) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Clicks, then waits for the reload it starts. */
	private static void clickAndWait(ShopIndexActivity a, View v) throws Exception {
		v.performClick();
		// Waits only for the request to end, not for a count, so it also works when a filter
		// leaves no shops.
		idleUntil(() -> !busy(a), 15000);
	}

	private static View footer(Activity a) {
		ListView lv = list(a);
		// The footer is the last position of the outer adapter; its first child is the part that
		// takes clicks and holds the hint text as its own second child.
		return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	/** A terminal's shops narrowed by type, sub-type, direction and name, and another terminal. */
	@Test
	public void browseAndNarrowShops() throws Exception {
		ShopIndexActivity a = openShops().get();
		ViewGroup types = a.findViewById(R.id.shop_type_container);
		assertEquals("Dining", ((TextView) types.getChildAt(0)).getText().toString());

		// The second type lists one shop and shows the sub-type panel.
		clickAndWait(a, types.getChildAt(1));
		assertEquals(1, shops(a));
		assertEquals("Pudong Duty Free", shop(a, 0).shopName);
		assertTrue(a.findViewById(R.id.shop_sub_type_panel).getVisibility() == View.VISIBLE);

		clickAndWait(a, types.getChildAt(0));
		clickAndWait(a, findText(a.findViewById(R.id.shop_sub_type_container), "Cafe"));
		assertEquals(2, shops(a));

		// Arrivals keep the Cafe sub-type, which has no arrival shops here; picking All brings
		// shops back.
		clickAndWait(a, a.findViewById(R.id.shop_startoff_arrival));
		assertTrue(a.findViewById(R.id.shop_arrival).isSelected());
		assertEquals(0, shops(a));
		clickAndWait(a, findText(a.findViewById(R.id.shop_sub_type_container), a.getString(R.string.shop_sub_type_all)));
		assertEquals("Harbour Grill", shop(a, 0).shopName);

		// Back to departures, so the search runs over Dining, All and departures.
		clickAndWait(a, a.findViewById(R.id.shop_startoff_arrival));
		EditText search = a.findViewById(R.id.shop_search);
		search.setText("coffee");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait also asks for the single match, not just an idle request.
		idleUntil(() -> !busy(a) && shops(a) == 1, 15000);
		assertEquals("Sky Coffee", shop(a, 0).shopName);

		// The search text is cleared first so the terminal change is not narrowed by name.
		search.setText("");
		findText(a.getWindow().getDecorView(), a.getString(R.string.comm_pvg_t1)).performClick();
		// The terminal label opens a popup, and the other terminals are picked from the latest
		// popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickAndWait(a, findText(popup.getContentView(), a.getString(R.string.comm_sha_t1)));
		assertEquals(1, shops(a));
		assertEquals("East Kitchen", shop(a, 0).shopName);
	}

	/** Paging: the footer loads the next page, and after the last one it says so and stops. */
	@Test
	public void pagingStopsAtTheLastPage() throws Exception {
		ShopIndexActivity a = openShops().get();
		TextView hint = (TextView) ((ViewGroup) footer(a)).getChildAt(1);
		assertTrue(footer(a).getVisibility() == View.VISIBLE);
		footer(a).performClick();
		// The second page adds two shops to the first five, seven in all, and it is the last page.
		idleUntil(() -> shops(a) == 7, 15000);
		assertEquals(7, shops(a));
		assertEquals("已经是最后一页", hint.getText().toString());
		// With the last-page text shown, the footer hides, so no further page can be asked for.
		assertTrue(footer(a).getVisibility() == View.GONE);

		// a search by the button after paging starts again from the first page
		((EditText) a.findViewById(R.id.shop_search)).setText("noodle");
		// The search button starts again from page one: the list holds the two matches, not the
		// seven already shown plus two.
		clickAndWait(a, findText(a.getWindow().getDecorView(), a.getString(R.string.shop_search)));
		assertEquals(2, shops(a));
		assertEquals("Jade Garden Noodles", shop(a, 0).shopName);
		assertEquals("Noodle Bar 12", shop(a, 1).shopName);
	}

	/** A type without sub-types drops the sub-type picked under the previous type. */
	@Test
	public void typeWithoutSubTypesListsAllItsShops() throws Exception {
		ShopIndexActivity a = openShops().get();
		findText(a.getWindow().getDecorView(), a.getString(R.string.comm_pvg_t1)).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickAndWait(a, findText(popup.getContentView(), a.getString(R.string.comm_sha_t2)));
		// SHA T2 arrivals, second type, Books sub-type: no shop.
		clickAndWait(a, a.findViewById(R.id.shop_startoff_arrival));
		ViewGroup types = a.findViewById(R.id.shop_type_container);
		clickAndWait(a, types.getChildAt(1));
		clickAndWait(a, findText(a.findViewById(R.id.shop_sub_type_container), "Books"));
		assertEquals(0, shops(a));
		// The third type has no sub-types, so Books is dropped and that type's one shop shows.
		clickAndWait(a, types.getChildAt(2));
		assertEquals(1, shops(a));
		assertEquals("Travel Essentials", shop(a, 0).shopName);
	}

	/** No shop for the filter says "no result" in the footer. */
	@Test
	public void noShopsSaysNoResult() throws Exception {
		ShopIndexActivity a = openShops().get();
		clickAndWait(a, ((ViewGroup) a.findViewById(R.id.shop_type_container)).getChildAt(2));
		assertEquals(0, shops(a));
		// With no rows the footer stays and its hint shows the no-result string.
		assertEquals(a.getString(R.string.comm_no_search_result), ((TextView) ((ViewGroup) footer(a)).getChildAt(1)).getText().toString());
	}

	/** A shop opens (the list saves its state on the way), shows its details and coupons, and calls the shop; back returns to the list. */
	@Test
	public void openAShopAndCallIt() throws Exception {
		ActivityController<ShopIndexActivity> c = openShops();
		// Position 1 counts header views as well; a null view is enough for performItemClick.
		list(c.get()).performItemClick(null, 1, 0);
		Intent intent = next(c.get(), ShopDetailActivity.class);
		// Pauses, stops and saves the list as when the detail page covers it.
		c.pause().stop().saveInstanceState(new Bundle());

		ActivityController<ShopDetailActivity> dc = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		ShopDetailActivity d = dc.get();
		assertEquals("Jade Garden Noodles", ((TextView) d.findViewById(R.id.text_title)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.shop_main)).getText().toString().endsWith("Noodles and dim sum"));
		assertEquals(d.getString(R.string.shop_card), ((TextView) d.findViewById(R.id.shop_card_text)).getText().toString());
		assertEquals(1, ((ListView) d.findViewById(R.id.shop_list)).getAdapter().getCount());
		assertTrue(d.findViewById(R.id.shop_coupon_new).getVisibility() == View.VISIBLE);

		d.findViewById(R.id.shop_tel_div).performClick();
		// Tapping the phone row asks first; confirm accepts the dialog showing that number, and
		// only then is the dial intent started.
		confirm("021-68341001");
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-68341001", dial.getDataString());

		d.onBackPressed();
		assertTrue(d.isFinishing());
		// Restarting the list after the detail closes must still show the five shops of the first
		// page.
		c.start().resume();
		assertEquals(5, shops(c.get()));
	}

	/** The shop types are kept: the next visit shows them before the server answers. */
	@Test
	public void shopTypesAreKeptForTheNextVisit() throws Exception {
		// The first visit is destroyed so the second is a fresh activity.
		openShops().pause().stop().destroy();
		ShopIndexActivity again = Robolectric.buildActivity(ShopIndexActivity.class, shopsIntent()).setup().get();
		// No wait follows setup, so the types and shops must come from what the earlier visit
		// kept.
		assertEquals(3, ((ViewGroup) again.findViewById(R.id.shop_type_container)).getChildCount());
		assertEquals(5, shops(again));
	}
}
