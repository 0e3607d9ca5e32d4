/*
 * Response shape for the paged shop search. PATH takes airport, terminal, name, floor, type and
 * subtype filters plus startIndex for paging. Each Shop carries its own coupon array, and
 * ShopIndexAdapter renders shopInfoList.
 */
package com.obdelia.aps.shop.dto;

import com.obdelia.aps.comm.dto.BaseDto;

import java.util.ArrayList;

public class ShopIndexDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/business?"
			+ "operate=queryShopList&" + "deviceToken={deviceToken}&"
			+ "userId={userId}&" + "sessionId={sessionId}&"
			+ "airport={airport}&" + "shopName={shopName}&"
			+ "terminal={terminal}&" + "startIndex={startIndex}&"
			+ "directionFloor={directionFloor}&" + "type={type}&"
			+ "subtype={subtype}";

	public int totalCount;

	public int startIndex;

	public int pageSize;

	public int pageCount;

	public ArrayList<Shop> shopInfoList;

	/**
	 * A coupon as displayed: a name, a discount description and a picture URL. MemberCouponsDto
	 * shares this type.
	 */
	public static class Coupon {

		public String ticketName;

		public String discountDes;

		public String pictureUrl;
	}

	/**
	 * Every field arrives as a string, including flags such as hasNewDiscount. Callers must parse
	 * or compare text themselves.
	 */
	public static class Shop {

		public String shopName;

		public String shopID;

		public String businessType;

		public String location;

		public String picture;

		public String availableCurrency;

		public String airport;

		public String terminal;

		public String hasNewDiscount;

		public String mainTrade;

		public String saleTime;

		public String tel;

		public String address;

		public String creditCard;

		public Coupon[] discountList;
	}

}
