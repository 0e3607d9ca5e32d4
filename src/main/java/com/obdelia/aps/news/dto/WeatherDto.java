/*
 * Response shape for the weather query between two airports. Fields come in matching ori and des
 * groups, one for each code sent as oriAirport and desAirport, plus nowDate. No field has a
 * default, so any field the response omits stays null.
 */
package com.obdelia.aps.news.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class WeatherDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/weather?&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&oriAirport={oriAirport}&desAirport={desAirport}";
	public String oriCityName;
	public String oriAirport;
	public String oriAirportName;
	public String oriCurrentTemp;
	public String oriLowTemp;
	public String oriHighTemp;
	public String oriIcon;
	public String oriWeather;
	public String oriWeatherCode;
	public String oriWind;
	public String desCityName;
	public String desAirport;
	public String desAirportName;
	public String desCurrentTemp;
	public String desLowTemp;
	public String desHighTemp;
	public String desIcon;
	public String desWeather;
	public String desWeatherCode;
	public String desWind;
	public String nowDate;
}
