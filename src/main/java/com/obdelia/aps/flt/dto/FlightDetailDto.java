/*
 * Response body for one flight selected by the flightId slot in PATH. It holds planned, forecast
 * and actual times, terminals, gates, weather for both ends, and nested airline and airport
 * records. Most string fields start as "" rather than null. flightNo, flightDate, pairFlightNo,
 * ontimePercent, mfdi and the two condition fields have no initializer, so they stay null unless
 * set.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 按航班ID查询航班详情
 * 
 */
public class FlightDetailDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=queryByFlightId&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightId={flightId}";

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
	 * These are the nested types declared below. FlightDetailDto.AirportInfo is a different type
	 * from FlightCityDto.AirportInfo, even though they share a name.
	 */
	public FlightCompanyInfo flightCompanyDto;
	public AirportInfo oriAirportInfo;
	public AirportInfo desAirportInfo;

	public String ontimePercent;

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

	public boolean hasFocus;

	/**
	 * Airline record: companyId defaults to 0 and every string defaults to "".
	 */
	public static class FlightCompanyInfo {
		public long companyId;
		public String name = "";
		public String code = "";
		public String checkInUrl = "";
		public String governmentUrl = "";
		public String companyTle = "";
	}

	/**
	 * Unlike FlightCityDto.AirportInfo, it has no ids, city or pinyin fields, only code, name and
	 * contact and web fields.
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
