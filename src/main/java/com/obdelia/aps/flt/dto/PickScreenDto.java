/*
 * Paged list of flights for the airport and terminal slots in PATH, with deviceToken but no userId
 * or sessionId.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class PickScreenDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=pickScreen&deviceToken={deviceToken}&airport={airport}&terminal={terminal}&startIndex={startIndex}";

	public int totalCount;
	public int startIndex;
	public int pageSize;
	public int pageCount;

	public Flight[] flightList;

	/**
	 * It carries only landing times, planLandTime and actualLandTime, and no takeoff times or
	 * terminals.
	 */
	public static class Flight {

		public long flightId;
		public String flightNo;
		public String flightDate;
		public String company = "";
		public String planLandTime = "";
		public String actualLandTime = "";
		public String flightStatus = "";
		public String oriCity = "";
		public String desCity = "";
	}
}
