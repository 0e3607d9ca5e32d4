/*
 * Response of the query by flightNo, flightDate and airport. It holds a paged flightList of
 * summary rows and a full set of single-flight fields at top level. Nothing in the class links the
 * two parts, and each starts at its defaults, so a reader has to see which one carries data.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 航班号查询航班
 * 
 */
public class FlightsByFlightNoDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=queryByFlightNo&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightNo={flightNo}&flightDate={flightDate}&startIndex={startIndex}&airport={airport}";

	public int totalCount;
	public int startIndex;
	public int pageSize;
	public int pageCount;
	/**
	 * flightList has no initializer and stays null until set, while the four counters default to
	 * 0.
	 */
	public Flight[] flightList;

	/**
	 * These top-level fields repeat FlightDetailDto, which reads a single hit.
	 */
	public long flightId;;
	public String flightNo;
	public String company = "";
	public String flightDate;
	public String oriAirport = "";
	public String desAirport = "";
	public String oriCity = "";
	public String desCity = "";
	public String oriCityTemp = "";
	public String desCityTemp = "";
	public String oriCityWind = "";
	public String desCityWind = "";
	public String oriTerminal = "";
	public String desTerminal = "";
	public String oriWeatherUrl = "";
	public String desWeatherUrl = "";
	public String weatherUpdateTime = "";
	public String airType = "";
	public String planTakeoffTime = "";
	public String planLandTime = "";
	public String forecastTakeoffTime = "";
	public String forecastLandTime = "";
	public String actualTakeoffTime = "";
	public String actualLandTime = "";
	public String boardGet = "";
	public String checkIn = "";
	public String checkInMsg = "";
	public String luggageTray = "";
	public String boardGetBeginTime = "";
	public String checkInBeginTime = "";
	public String flightStatus = "";
	public String flightType = "";

	public String pairFlightNo;
	public String lastFlightNo = "";
	public String lastFlightStatus = "";
	public String lastFlightDate = "";
	public String lastFlightDesTime = "";
	public String lastFlightInfo = "";

	/**
	 * This borrows FlightDetailDto.FlightCompanyInfo, while the two airport fields use this
	 * class's own AirportInfo. So a change to FlightDetailDto's company type reaches this
	 * response, but a change to its AirportInfo does not.
	 */
	public FlightDetailDto.FlightCompanyInfo flightCompanyDto;
	public String ontimePercent;
	public AirportInfo oriAirportInfo;
	public AirportInfo desAirportInfo;

	public String oriCityCondition;
	public String desCityCondition;
	public String oriCityTime = "";
	public String desCityTime = "";

	public int totalFlyTime;
	public int hasFlyTime;
	public String mfdi;

	public boolean ciHasCamera;
	public boolean ciShowCamera;
	public boolean bgHasCamera;
	public boolean bgShowCamera;

	/**
	 * Defaults to false here, unlike the true default of the Flight classes in the two focus DTOs.
	 */
	public boolean hasFocus;

	/**
	 * Has the same fields as FlightsByCityDto.Flight but is kept as its own type.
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

	/**
	 * Field for field the same as FlightDetailDto.AirportInfo, but a distinct type that has to be
	 * edited separately.
	 */
	public static class AirportInfo {
		public String airportCode = "";
		public String airportName = "";
		public String officeWeb = "";
		public String servicePhone = "";
		public String weibo = "";
		public String weiboPicUrl = "";
		public String weixin = "";
		public String weixinPicUrl = "";
	}
}
