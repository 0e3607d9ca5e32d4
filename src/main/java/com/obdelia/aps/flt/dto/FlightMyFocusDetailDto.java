/*
 * Response for one focused flight. flightDto holds the flight, and oriList and desList hold titled
 * groups of key/value rows. Every nested class here is separate from any same-named class in other
 * DTOs. For example, this AirportInfo and FlightDetailDto.AirportInfo must be edited one by one
 * even though their fields are identical.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 查询关注航班详情
 * 
 */
public class FlightMyFocusDetailDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/myFocusSecond?operate=queryMyFocusFlightDetail&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightId={flightId}";

	/**
	 * This is the nested Flight below, not FlightDetailDto, and it lacks fields such as checkInMsg
	 * and the camera flags.
	 */
	public Flight flightDto;
	public FocusFlightDetail[] oriList;
	public FocusFlightDetail[] desList;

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
		public String forecastTakeoffTime = "";
		public String planLandTime = "";
		public String forecastLandTime = "";
		public String actualLandTime = "";
		public String actualTakeoffTime = "";
		public String checkInOrLuggage = "";
		public String flightStatus = "";
		public String flightType = "";
		public String mfdi = "";
		public String airType = "";
		public String pairFlightNo = "";
		public String lastFlightNo = "";
		public String lastFlightInfo = "";
		public String checkIn = "";
		public String luggageTray = "";
		public String boardGet = "";
		/**
		 * Defaults to true, while FlightDetailDto.hasFocus defaults to false, so a Flight built
		 * without setting it reads as focused.
		 */
		public boolean hasFocus = true;

		public FlightCompanyInfo flightCompanyDto;
		public AirportInfo oriAirportInfo;
		public AirportInfo desAirportInfo;

		public String ontimePercent;

		public String oriCityCondition;
		public String desCityCondition;

		public int totalFlyTime;
		public int hasFlyTime;

		public String oriCityTemp = "";
		public String desCityTemp = "";
		public String oriCityWind = "";
		public String desCityWind = "";

		public String oriWeatherUrl = "";
		public String desWeatherUrl = "";
		public String weatherUpdateTime = "";
	}

	/**
	 * One titled group. selected starts false, and detailList has no initializer, so it is null
	 * until it is set.
	 */
	public static class FocusFlightDetail {
		public String title = "";
		public boolean selected = false;
		public DetailItem[] detailList;

		/**
		 * One row holds a key, two values and a url, and both camera flags start false.
		 */
		public static class DetailItem {
			public String key = "";
			public String value1 = "";
			public String value2 = "";
			public String url = "";
			public boolean hasCamera = false;
			public boolean showCamera = false;
		}
	}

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

	public static class FlightCompanyInfo {
		public long companyId;
		public String name = "";
		public String code = "";
		public String checkInUrl = "";
		public String governmentUrl = "";
		public String companyTle = "";
	}

}
