/*
 * One page of trouble report summaries; paging counters are kept as strings next to the array of
 * rows.
 */
package com.obdelia.aps.trouble.entity;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 故障报道实体对象
 */
public class TroubleListDto extends BaseDto {
	public static final String PATH="/airport_platform/rest/photoAtHand?operate=queryPhotoAtHandList&userId={userId}&startIndex={startIndex}&type={type}&airport={airport}";
	public String note;
	public String pageSize;
	public String pageCount;
	public String startIndex;
	public String totalCount;
	public List[] list;
	/**
	 * Each entry is bound to one row by TroubleListAdapter.
	 */
	public static class List{
		public String id;
		public String createUser;
		public String createTime;//创建时间(json数据格式的)
		public String createTimeStr;
		public String createPhone;
		public String title;
		public String address;
		public String pictures;   //首图
		public String status;
	}
	
}
