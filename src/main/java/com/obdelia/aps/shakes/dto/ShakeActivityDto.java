/*
 * Holds one shake activity entry as public String fields; PATH is the REST query template, whose
 * {userId} and {size} placeholders are filled before requesting.
 */
package com.obdelia.aps.shakes.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ShakeActivityDto extends BaseDto {
	
	/**
	 * 摇一摇 活动列表
	 */
	public static final String PATH="/airport_platform/rest/shaShake?operate=queryShaShakeActivity&userId={userId}&size={size}";
	public String introduce;
	public String startTime;
	public String endTime;
	public String remark;
	public String activityId;
	public String upTitle;
	public String name;
	public String picUrl;
	public String isOpen;


}
