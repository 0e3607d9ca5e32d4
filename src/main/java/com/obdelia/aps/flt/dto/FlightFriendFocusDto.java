/*
 * Declares only PATH, with slots for flightNo, flightDate, friendName and friendCallNo, and adds
 * no fields.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 关注好友航班
 * 
 */
public class FlightFriendFocusDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/flight?operate=myFriendFocus&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightNo={flightNo}&flightDate={flightDate}&friendName={friendName}&friendCallNo={friendCallNo}";

}
