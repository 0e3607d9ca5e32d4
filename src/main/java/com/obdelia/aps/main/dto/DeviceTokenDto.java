/*
 * DTO carrying the device token; PATH is the service path template for registering it.
 */
package com.obdelia.aps.main.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class DeviceTokenDto extends BaseDto {

	/**
	 * {phoneType} is a placeholder the request code fills in.
	 */
	public static final String PATH = "/airport_platform/rest/personalCenter?operate=registDeviceToken&phoneType={phoneType}";
	public String deviceToken;
}
