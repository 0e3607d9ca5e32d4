/*
 * Carries the shake setting's isOpen string; PATH queries it through a {userId} placeholder.
 */
package com.obdelia.aps.shakes.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ShakeDto extends BaseDto {
	/**
	 * 摇一摇 is or not
	 */
	public static final String PATH="/airport_platform/rest/shaShake?operate=queryShaShakeSet&userId={userId}";
public String 	isOpen;
}
