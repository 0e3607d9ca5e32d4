/*
 * Carries a shake result as random and returnMsg strings; PATH queries it through an {activityId}
 * placeholder.
 */
package com.obdelia.aps.shakes.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ShakeValueDto extends BaseDto {
	/**
	 * 摇一摇 理解活动玩法  摇珍惜
	 */
	public static final String PATH="/airport_platform/rest/shaShake?operate=queryShaShake&activityId={activityId}";
			
public String	random;
public String 	returnMsg;
}
