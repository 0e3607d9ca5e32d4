/*
 * Declares only PATH, with slots for flightId and doOrCancelFocus, and adds no fields of its own.
 */
package com.obdelia.aps.flt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 关注接口
 * 
 */
public class FlightFocusDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/myFocus?operate=myFocus&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightId={flightId}&doOrCancelFocus={doOrCancelFocus}";

}
