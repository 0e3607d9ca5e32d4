/*
 * Response of the query that takes a flight and a transfer flight, each given by number and date
 * in PATH. Results come back in transFlightList, with no paging counters.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 中转接机详情
 * 
 */
public class FlightsTransferDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=queryByTransFlightNo&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightNo={flightNo}&flightDate={flightDate}&transFlightNo={transFlightNo}&transFlightDate={transFlightDate}";

	public Flight[] transFlightList;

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
		/**
		 * boardGet is the only field this Flight adds beyond FlightsByCityDto.Flight.
		 */
		public String boardGet = "";
	}
}
