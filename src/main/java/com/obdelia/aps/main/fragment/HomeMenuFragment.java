/*
 * Side menu list whose entries come from HomeMenuItem.slidingMenus. A click dispatches on the
 * entry's id. Entries that need an account go straight to their screen when a user id is stored;
 * otherwise they open the login screen, with a flag naming the destination.
 */
package com.obdelia.aps.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.main.activity.LostAndFoundActivity;
import com.obdelia.aps.main.adapter.HomeMenuAdapter;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.set.activity.SettingsActivity;
import com.obdelia.aps.shakes.ShakeAnnoumcementActivity;
import com.obdelia.aps.shop.activity.MemberCouponsActivity;
import com.obdelia.aps.trouble.activity.TroubleListActivity;
import com.obdelia.aps.user.activity.MyPhotographActivity;
import com.obdelia.aps.user.activity.MyShortcutsActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.user.activity.UserMsgCenterActivity;
import com.obdelia.aps.user.activity.UserProfileActivity;
import com.obdelia.aps.utils.ConstUrl;

/** 侧滑菜单：要登录的条目在未登录时先经过登录页 */
public class HomeMenuFragment extends ListFragment {
	public HomeMenuAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built once and kept across later onActivityCreated calls, so the entries
		// are not added twice.
		if (mAdapter == null) {
			mAdapter = new HomeMenuAdapter(getActivity());
			// slidingMenus has no SHAKE entry, so the SHAKE case below only applies when the
			// adapter holds slidingMenusShook entries.
			for (HomeMenuItem item : HomeMenuItem.slidingMenus) {
				mAdapter.add(item);
			}
		}
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Logged in simply means a non-empty stored user id.
		boolean loggedIn = !TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs().getUserId());
		switch (mAdapter.getItem(position).id) {
		case HomeMenuItem.PROFILE:
			open(loggedIn, UserProfileActivity.class, UserLoginActivity.GOTO_MY_PROFILE_EXTRA);
			break;
		case HomeMenuItem.MSG_CENTER:
			open(loggedIn, UserMsgCenterActivity.class, UserLoginActivity.GOTO_MSG_CENTER_EXTRA);
			break;
		case HomeMenuItem.SHORTCUTS:
			open(loggedIn, MyShortcutsActivity.class, UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA);
			break;
		case HomeMenuItem.SHAKE:
			open(loggedIn, ShakeAnnoumcementActivity.class, UserLoginActivity.GOTO_MY_VIBRATION_EXTRA);
			break;
		case HomeMenuItem.PHOTOGRAPH:
			open(loggedIn, MyPhotographActivity.class, UserLoginActivity.GOTO_MY_PHOTOGRAPH_EXTRA);
			break;
		case HomeMenuItem.TROUBLE:
			// Trouble list and coupons are opened whether or not a user is logged in.
			open(true, TroubleListActivity.class, null);
			break;
		case HomeMenuItem.LOST_AND_FOUND:
			// Lost and found is a page loaded from a fixed URL passed in the intent extra.
			startActivity(new Intent(getActivity(), LostAndFoundActivity.class).putExtra(LostAndFoundActivity.URL_EXTRA, ConstUrl.LOST_AND_FOUND));
			break;
		case HomeMenuItem.COUPONS:
			open(true, MemberCouponsActivity.class, null);
			break;
		// Settings (id 9) and any unknown id both end up here.
		default:
			open(true, SettingsActivity.class, null);
			break;
		}
	}

	private void open(boolean direct, Class<?> target, String loginExtra) {
		if (direct) {
			startActivity(new Intent(getActivity(), target));
		} else {
			// The login screen gets two extras: the destination flag, set to true, and a flag
			// asking for a back button.
			startActivity(new Intent(getActivity(), UserLoginActivity.class).putExtra(loginExtra, true)
					.putExtra(UserLoginActivity.HAS_BACK_BTN_EXTRA, true));
		}
	}
}
