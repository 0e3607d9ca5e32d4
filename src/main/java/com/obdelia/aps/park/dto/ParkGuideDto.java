/*
 * Holds the parkGuide response as a list of car parks, each with airport, terminal, name,
 * coordinates, status, description and an open flag.
 */
package com.obdelia.aps.park.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ParkGuideDto extends BaseDto {
	public static final String PATH = "/airport_platform/rest/parkHelp?operate=parkGuide" +
			"&deviceToken={deviceToken}" +
			"&userId={userId}" +
			"&sessionId={sessionId}" +
			"&airport={airport}" +
			"&terminal={terminal}";

	public GuideList[] guideList;

	public static class GuideList {
		/**
		 * Every field starts as an empty string, so an instance whose fields are never set reads
		 * as empty text rather than null.
		 */
		public String airportName = "";
		public String airport = "";
		public String terminal = "";
		public String parkName = "";
		/**
		 * Latitude and longitude stay Strings and must be parsed before any numeric use.
		 */
		public String parkLatitude = "";
		public String parkLongitude = "";
		public String statu = "";
		public String parkDescript = "";
		public String parkIsOpen = "";
	}
}
