/*
 * Detail of one trouble report with its path template. TroubleAdapter reads the top-level fields,
 * the pictures in pictureList and the replies in detailList.
 */
package com.obdelia.aps.trouble.entity;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 故障报道实体对象
 */
public class TroubleDto extends BaseDto {
	public static final String PATH="/airport_platform/rest/photoAtHand?operate=queryPhotoAtHandDetail&photoAtHandId={photoAtHandId}&type={type}";
	public String id;
	public String title;//标题
	public String address;
	public String pictures;
	public String createTime;//创建时间(json数据格式的)
	public String createTimeStr;//创建时间
	public String status;  //解决状态
	public String canReply;//可否再次回复
	/**
	 * TroubleAdapter shows at most the first four entries.
	 */
	public PictureList[] pictureList;
	public DetailList[] detailList;
	public static class PictureList{
		public String pictureUrl;//图片地址
	}
	/**
	 * TroubleAdapter uses content as the reply text and source to pick its label.
	 */
	public static class DetailList{
		public String id;//详情主键
		public String parentId;//故障信息主键
		public String source;//用户类型
		public String content;//内容
		public String createUser;
		public String createTime;
	}
}
