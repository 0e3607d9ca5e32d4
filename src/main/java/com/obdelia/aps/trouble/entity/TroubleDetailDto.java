/*
 * Holds one trouble report's summary fields, all as strings, the same set as TroubleListDto.List.
 */
package com.obdelia.aps.trouble.entity;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 故障报道实体对象
 */
public class TroubleDetailDto extends BaseDto {
	public String id;
	public String createUser;
	public String createTime;//创建时间(json数据格式的)
	public String createTimeStr;
	public String createPhone;
	public String title;
	public String address;
	public String pictures;
	public String status;
}
