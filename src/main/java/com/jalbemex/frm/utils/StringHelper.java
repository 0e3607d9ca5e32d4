/*
 * Gives today's date in the default time zone as eight digits, yyyyMMdd.
 */
package com.jalbemex.frm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class StringHelper {
	static String getCurrentDay() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
