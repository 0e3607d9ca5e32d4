package com.obdelia.aps.utils;

import com.obdelia.aps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

	private static final int[] WEEK_NAMES = { R.string.comm_week_sun, R.string.comm_week_mon, R.string.comm_week_tue,
			R.string.comm_week_wed, R.string.comm_week_thu, R.string.comm_week_fri, R.string.comm_week_sat };
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}:\\d{2})(:\\d{2})?$");

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	public static String formatDateTime2(Date date) {
		return new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(date);
	}

	public static int getWeekNameRes(Calendar calendar) {
		return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}

	/** 服务器时间串中的时:分，认不出时原样返回 */
	public static String getTime(String time) {
		if (time == null) {
			return "";
		}
		Matcher m = TIME.matcher(time.trim());
		return m.find() ? m.group(1) : time;
	}
}
