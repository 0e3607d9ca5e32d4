/*
 * Response body for a category-map request that also fills device, user, session and
 * categoryAirMapId placeholders in PATH. Each returned entry carries parentId and twoClass on top
 * of the fields that AllFacilitiesDto entries have.
 */
package com.obdelia.aps.map.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class FacilitiesDetailDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/airCategoryMapResource?operate=getAllCategoryMap&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&categoryAirMapId={categoryAirMapId}";

	public FacilitiesDetail[] list;

	public static class FacilitiesDetail {

		public int start;

		public int pageSize;

		public String icon;

		public String name;

		public String categoryAirMapId;

		public String parentId;

		public String twoClass;
	}
}
