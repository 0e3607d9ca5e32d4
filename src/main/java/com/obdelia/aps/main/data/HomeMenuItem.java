/*
 * Menu entry (id, label, icon) plus three static tables. menus holds the home shortcuts, with ids
 * 1 to 21. slidingMenus holds the side menu, using the constants 31 to 37 and settings as 9.
 * slidingMenusShook reuses those same instances and inserts SHAKE after the shortcuts entry, which
 * is why it must be declared after slidingMenus.
 */
package com.obdelia.aps.main.data;

import com.obdelia.aps.R;

public class HomeMenuItem {
	/**
	 * These ids sit above the home shortcut ids, so a switch over sliding entries doesn't clash
	 * with them except for settings, which is 9 in both tables.
	 */
	public static final int PROFILE = 31;
	public static final int SHORTCUTS = 32;
	public static final int MSG_CENTER = 33;
	public static final int PHOTOGRAPH = 34;
	public static final int TROUBLE = 35;
	public static final int LOST_AND_FOUND = 36;
	public static final int COUPONS = 37;
	public static final int SHAKE = 38;

	/**
	 * Menu handlers dispatch on this id; textRes and iconBigRes are Android resource ids.
	 */
	public int id;
	public int textRes;
	public int iconBigRes;

	/** 机场首页的快捷方式，id 对应 HomePvgAndShaActivity 的 onSha/PvgShortcutClick */
	public static HomeMenuItem[] menus = {
			new HomeMenuItem(1, R.string.main_home_menu_item_flight, R.drawable.main_menu_flight),
			new HomeMenuItem(2, R.string.main_home_menu_item_news, R.drawable.main_menu_news),
			new HomeMenuItem(3, R.string.main_home_menu_item_travellers, R.drawable.main_menu_guide),
			new HomeMenuItem(4, R.string.main_home_menu_item_follow, R.drawable.main_menu_follow),
			new HomeMenuItem(5, R.string.main_home_menu_item_shop, R.drawable.main_menu_shop),
			new HomeMenuItem(6, R.string.main_home_menu_item_park1, R.drawable.main_menu_park),
			new HomeMenuItem(7, R.string.main_home_menu_item_map, R.drawable.main_menu_map),
			new HomeMenuItem(9, R.string.main_home_menu_item_settings, R.drawable.main_menu_settings),
			new HomeMenuItem(10, R.string.main_home_menu_item_traffic, R.drawable.main_menu_traffic),
			new HomeMenuItem(14, R.string.main_home_menu_item_vip, R.drawable.main_menu_vip),
			new HomeMenuItem(20, R.string.main_home_menu_item_traffic_service, R.drawable.main_menu_traffic),
			new HomeMenuItem(21, R.string.main_home_menu_item_service, R.drawable.main_menu_service) };

	/** 侧滑菜单 */
	public static HomeMenuItem[] slidingMenus = {
			new HomeMenuItem(PROFILE, R.string.main_home_menu_item_profile, R.drawable.main_menu_profile),
			new HomeMenuItem(MSG_CENTER, R.string.main_home_menu_item_msg_center, R.drawable.main_menu_news),
			new HomeMenuItem(SHORTCUTS, R.string.main_home_menu_item_shortcuts, R.drawable.main_menu_guide),
			new HomeMenuItem(PHOTOGRAPH, R.string.main_home_menu_item_photograph, R.drawable.main_menu_service),
			new HomeMenuItem(TROUBLE, R.string.main_home_menu_item_trouble, R.drawable.main_menu_follow),
			new HomeMenuItem(LOST_AND_FOUND, R.string.main_home_menu_item_lost_and_found, R.drawable.main_menu_shop),
			new HomeMenuItem(COUPONS, R.string.main_home_menu_item_coupons, R.drawable.main_menu_vip),
			new HomeMenuItem(9, R.string.main_home_menu_item_settings, R.drawable.main_menu_settings) };

	/** 摇一摇活动开放时的侧滑菜单 */
	public static HomeMenuItem[] slidingMenusShook = {
			slidingMenus[0], slidingMenus[1], slidingMenus[2],
			new HomeMenuItem(SHAKE, R.string.shook_menu_item, R.drawable.main_menu_shake),
			slidingMenus[3], slidingMenus[4], slidingMenus[5], slidingMenus[6], slidingMenus[7] };

	public HomeMenuItem(int id, int textRes, int iconBigRes) {
		this.id = id;
		this.textRes = textRes;
		this.iconBigRes = iconBigRes;
	}
}
