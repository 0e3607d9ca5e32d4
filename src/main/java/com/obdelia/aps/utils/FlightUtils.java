package com.obdelia.aps.utils;

import com.obdelia.aps.R;

/**
 * Airline icons by flight number prefix, and icons, colours and texts per flight status code.
 */
public class FlightUtils {
	private static final String[] CORPS = { "MU", "FM", "CA", "CZ", "HO", "9C" };
	private static final int[] CORP_ICONS = { R.drawable.flt_aircorp_mu, R.drawable.flt_aircorp_fm, R.drawable.flt_aircorp_ca,
			R.drawable.flt_aircorp_cz, R.drawable.flt_aircorp_ho, R.drawable.flt_aircorp_9c };
	private static final String[] STATUS = { "PLA", "DLY", "CNL", "ARR" };
	private static final int[] STATUS_ICONS = { R.drawable.flt_status_pla, R.drawable.flt_status_dly, R.drawable.flt_status_cnl,
			R.drawable.flt_status_arr, R.drawable.flt_status_other };
	private static final int[] STATUS_ICONS_NEW = { R.drawable.flt_status_new_pla, R.drawable.flt_status_new_dly,
			R.drawable.flt_status_new_cnl, R.drawable.flt_status_new_arr, R.drawable.flt_status_new_other };
	private static final int[] STATUS_COLORS = { R.color.flt_status_pla, R.color.flt_status_dly, R.color.flt_status_cnl,
			R.color.flt_status_arr, R.color.flt_status_other };
	private static final int[] STATUS_STRINGS = { R.string.flt_status_pla, R.string.flt_status_dly, R.string.flt_status_cnl,
			R.string.flt_status_arr, R.string.flt_status_other };

	public static int getAirCorpIcon(String flightNo) {
		for (int i = 0; flightNo != null && i < CORPS.length; i++) {
			if (flightNo.toUpperCase().startsWith(CORPS[i])) {
				return CORP_ICONS[i];
			}
		}
		return R.drawable.flt_aircorp_default;
	}

	public static int getStatusIcon(String status) {
		return STATUS_ICONS[statusIndex(status)];
	}

	public static int getStatusIconNew(String status) {
		return STATUS_ICONS_NEW[statusIndex(status)];
	}

	public static int getStatusColor(String status) {
		return STATUS_COLORS[statusIndex(status)];
	}

	public static int getStatusString(String status) {
		return STATUS_STRINGS[statusIndex(status)];
	}

	private static int statusIndex(String status) {
		for (int i = 0; i < STATUS.length; i++) {
			if (STATUS[i].equalsIgnoreCase(status)) {
				return i;
			}
		}
		return STATUS.length;
	}
}
