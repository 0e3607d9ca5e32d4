/*
 * Paged list of the user's coupons. It reuses ShopIndexDto.Coupon, so ShopCouponAdapter can render
 * these entries, and startIndex in PATH selects the page.
 */
package com.obdelia.aps.shop.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class MemberCouponsDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/logintoregist?"
			+ "operate=userDiscounts&" + "deviceToken={deviceToken}&"
			+ "userId={userId}&" + "sessionId={sessionId}&"
			+ "startIndex={startIndex}";

	public int totalCount;

	public int startIndex;

	public int pageSize;

	public int pageCount;

	public ShopIndexDto.Coupon[] discountList;

}
