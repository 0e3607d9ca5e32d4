/*
 * Response shape for the airport activity query, whose PATH placeholders are filled for each
 * request; each Activity holds text fields that default to empty strings.
 */
package com.obdelia.aps.news.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ActivitiesDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flightDynamic?operate=queryAirportActivity&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&infoType={infoType}&airport={airport}";
	public String airport;
	/**
	 * Has no default, so it stays null when the response leaves it out; the pager adapter indexes
	 * it directly.
	 */
	public Activity[] activityList;

	public static class Activity {
		public String icon = "";
		public String desc = "";
		public String title = "";
		public String time = "";
	}

}
