/*
 * DTO carrying the splash picture's address; PATH is the query template for it.
 */
package com.obdelia.aps.main.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class SplashImageDto extends BaseDto {

	/**
	 * {deviceToken} and {size} are placeholders filled in before the request.
	 */
	public static final String PATH = "/airport_platform/rest/personalCenter?operate=querySplashImage&deviceToken={deviceToken}&size={size}";
	public String picture;
}
