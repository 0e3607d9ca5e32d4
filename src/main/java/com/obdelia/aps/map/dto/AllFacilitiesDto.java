/*
 * Response body for the airport category-map request: PATH is a relative URL template with an
 * {airport} placeholder, and list holds the returned categories.
 */
package com.obdelia.aps.map.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class AllFacilitiesDto extends BaseDto {
	public static final String PATH = "/airport_platform/rest/airCategoryMapResource?operate=getAllCategoryMap&airport={airport}";
	
	public AllFacilities[] list;

	public static class AllFacilities {
		
		public int start;
		
		public int pageSize;
		
		public String icon;
		
		public String name;
		
		public String categoryAirMapId;
	}
}
