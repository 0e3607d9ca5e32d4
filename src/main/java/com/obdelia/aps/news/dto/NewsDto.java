/*
 * Response shape for the dynamic query of one airport and terminal; every field is a string
 * defaulting to empty, and NewsFragment renders it and caches it as JSON.
 */
package com.obdelia.aps.news.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class NewsDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flightDynamic?operate=queryDynamic&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";
	public String temperature = "";
	public String wind = "";
	public String condition = "";
	public String weatherUrl = "";
	public String delayFlightCount = "";
	public String security = "";
	public String time = "";
	public String taxiInfo = "";

}
