/*
 * Paged list of routes for a flightDate and airport. Like PickScreenDto, its PATH carries
 * deviceToken but no userId or sessionId.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 热门路线
 * 
 */
public class HotLinesDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=hotLines&deviceToken={deviceToken}&flightDate={flightDate}&startIndex={startIndex}&airport={airport}";

	public int totalCount;
	public int startIndex;
	public int pageSize;
	public int pageCount;

	public HotLine[] hotLinesList;

	/**
	 * None of the six strings has an initializer, so each is null until set.
	 */
	public static class HotLine {
		public String oriAirport;
		public String desAirport;
		public String takeoffCity;
		public String landCity;
		public String oriAirportName;
		public String desAirportName;
	}
}
