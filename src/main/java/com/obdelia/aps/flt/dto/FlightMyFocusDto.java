/*
 * Paged response of the focused-flight query. PATH takes startIndex, and the reply carries
 * totalCount, startIndex, pageSize and pageCount next to focusList.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 查询航班信息
 * 
 */
public class FlightMyFocusDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/myFocus?operate=queryMyFocusFlight&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&startIndex={startIndex}";

	public int totalCount;
	public int startIndex;
	public int pageSize;
	public int pageCount;

	public Flight[] focusList;

	/**
	 * A lighter summary than FlightMyFocusDetailDto.Flight, with no forecast or actual times and
	 * no nested records. hasFocus defaults to true, as it does there.
	 */
	public static class Flight {

		public long flightId;
		public String flightNo;
		public String flightDate;
		public String company = "";
		public String oriAirport = "";
		public String oriTerminal = "";
		public String desAirport = "";
		public String desTerminal = "";
		public String oriCity = "";
		public String desCity = "";
		public String planTakeoffTime = "";
		public String planLandTime = "";
		public String checkInOrLuggage = "";
		public String flightStatus = "";

		// 关联航班
		public String lastFlightNo = "";
		public String lastFlightInfo = "";

		public String checkIn = "";
		public String luggageTray = "";
		public String boardGet = "";

		public boolean hasFocus = true;

	}
}
