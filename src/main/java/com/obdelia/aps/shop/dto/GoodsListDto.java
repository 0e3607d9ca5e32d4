/*
 * Response shape for the goods-list query of one shop. PATH is a query template with {name}
 * placeholders for device, user, session and shop ID, and every goods field is kept as a string.
 */
package com.obdelia.aps.shop.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class GoodsListDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/business?"
			+ "operate=queryGoodsList&" + "deviceToken={deviceToken}&"
			+ "userId={userId}&" + "sessionId={sessionId}&" + "shopID={shopID}";

	public Good[] goodsInfoList;

	public static class Good {

		public String type;

		public String qrCode;

		public String goodsName;

		public String price;

		public String picture;

		public String goodsDetail;

		public String creditCard;
	}

}
