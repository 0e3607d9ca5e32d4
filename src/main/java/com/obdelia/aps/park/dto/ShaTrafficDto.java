/*
 * Holds the response for queryShaTrafficUrl, which takes no URL variables and returns a single
 * traffic page URL.
 */
package com.obdelia.aps.park.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ShaTrafficDto extends BaseDto {
	public static final String PATH = "/airport_platform/rest/shaTraffic?operate=queryShaTrafficUrl";

	public String trafficUrl;

}
