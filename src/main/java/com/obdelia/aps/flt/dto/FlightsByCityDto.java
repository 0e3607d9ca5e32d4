/*
 * Paged response of the query by oriAirport, desAirport and flightDate. The startIndex slot in
 * PATH picks the page, and the page's flights arrive in flightList.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 条件查询航班
 * 
 */
public class FlightsByCityDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=queryByCity&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&oriAirport={oriAirport}&desAirport={desAirport}&flightDate={flightDate}&startIndex={startIndex}";

	public int totalCount;
	public int startIndex;
	public int pageSize;
	public int pageCount;

	public Flight[] flightList;

	/**
	 * Its fields are the same as FlightsByFlightNoDto.Flight, but it is a separate class, so a new
	 * field must be added to each.
	 */
	public static class Flight {

		public long flightId;
		public String flightNo;
		public String flightDate;
		public String planTakeoffTime = "";
		public String actualTakeoffTime = "";
		public String oriTerminal = "";
		public String planLandTime = "";
		public String actualLandTime = "";
		public String flightStatus = "";
		public String oriCity = "";
		public String desCity = "";
		public String oriCityTime = "";
		public String desCityTime = "";
		public String desTerminal = "";
		public String company = "";
		public String checkIn = "";
		public String luggageTray = "";
		public String checkInOrLuggage = "";
	}
}
