/*
 * Response of the request that fetches the airport detail update time, which arrives as the string
 * update_time.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class FlightCityUpdateDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/airportDetailSource?operate=getAirportDetailUpdateTime&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}";

	public String update_time;
}
