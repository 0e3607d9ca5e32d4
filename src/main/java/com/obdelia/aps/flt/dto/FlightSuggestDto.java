/*
 * Response of the suggested-flights query for the flightId in PATH. It holds two value/label pairs
 * and the list suggestFlightsList.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 航班建议
 * 
 */
public class FlightSuggestDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/myFocus?operate=queryMyFocusSuggestFlight&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightId={flightId}";

	public String value;
	public String label;
	public String value2;
	public String label2;

	public Flight[] suggestFlightsList;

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
		 * companyTel is the only field this Flight has beyond FlightsByCityDto.Flight, whose other
		 * eighteen fields it repeats in the same order.
		 */
		public String companyTel ="";
		
	}
}
