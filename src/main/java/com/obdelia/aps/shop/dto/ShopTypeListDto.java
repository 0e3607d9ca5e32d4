/*
 * Response shape for the shop-type catalogue. It is a two-level tree of types, each with optional
 * subtypes, and each level has a display name and a key.
 */
package com.obdelia.aps.shop.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ShopTypeListDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/business?"
			+ "operate=queryShopTypeList&" + "deviceToken={deviceToken}&"
			+ "userId={userId}&" + "sessionId={sessionId}";

	public ShopType[] shopTypeList;

	public static class ShopType {

		/**
		 * Returns true only when the array is non-null and has at least one entry. A missing list
		 * and an empty list are both treated as having no subtypes.
		 */
		public boolean hasSubType() {
			return shopSubTypeList != null && shopSubTypeList.length > 0;
		}

		public String shopTypeName;

		public String shopTypeKey;

		public ShopSubType[] shopSubTypeList;
	}

	public static class ShopSubType {

		public String shopSubTypeName;

		public String shopSubTypeKey;
	}

}
