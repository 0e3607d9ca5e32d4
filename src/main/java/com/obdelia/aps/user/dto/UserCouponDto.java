/*
 * Response type for the paged coupon query; its PATH sends no deviceToken, and startIndex must
 * come from the listener's prepareUrlVariables because ApiAsyncTask does not add it.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserCouponDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=queryMyDiscount&phoneNo={phoneNo}&startIndex={startIndex}";

	public int startIndex;
	public int pageCount;
	public int pageSize;
	public int totalCount;
	public DiscountList[] list;
	
	public String safeQuestion;
	public String safeAnswer;

	public static class DiscountList {
		public String activityName;
		public String random;
		public String picUrl;
	}
}
