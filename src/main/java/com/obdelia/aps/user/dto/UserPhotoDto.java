/*
 * Declares only the request path for posting photos; the operate parameter comes last, and userId
 * is filled from the ApiAsyncTask defaults.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserPhotoDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/post/photoAtHand?userId={userId}&title={title}&createUser={createUser}&airport={airport}&terminal={terminal}" 
			+ "&airport={airport}&pictures={pictures}&operate=postPhotoAtHandData";
}
