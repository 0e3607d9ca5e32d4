/*
 * Response of the airport detail source request. Each element of list becomes one row through
 * AirportDbHelper.insert.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class FlightCityDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/airportDetailSource?operate=RestAirportDetailService&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}";

	public AirportInfo[] list;

	/**
	 * Its fields match AirportDbHelper's columns one to one and in the same order.
	 */
	public static class AirportInfo {
		public long id;
		public long airportId;
		public String airportName;
		public String airportCode;
		public String cityCode;
		public String cityName;
		public String aord;
		public String namePinyin;
		public String namePY;
		public String cityNamePinyin;
		public String cityNamePY;
	}
}
