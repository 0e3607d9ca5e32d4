/*
 * Only holds the path template for saving a reply to a report; it declares no fields.
 */
package com.obdelia.aps.trouble.entity;

import com.obdelia.aps.comm.dto.BaseDto;

/**
 * 故障报道实体对象（地面回复内容保存）
 */
public class TroubleDetaulDto extends BaseDto {
	public static final String PATH="/airport_platform/rest/post/photoAtHand?operate=postPhotoAtHandDetailData&photoAtHandId={photoAtHandId}&content={content}&userId={userId}";


}
