/*
 * Response body for the flight-related airport map query. Each POI holds its coordinates and floor
 * as strings, together with a building id.
 */
package com.obdelia.aps.map.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class MapDto extends BaseDto{
	public static final String PATH = "/airport_platform/rest/myFocus?operate=queryAirportMap&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airportSpot={airportSpot}&flightId={flightId}";
	
	public POI[] myFocusFlightMapList;
	
	public static class POI{
		
		public String  ycoord;
		
		public String  floor;
		
		public String   nameChinese;
		
		public String xcoord;
		
		public String 	idBuild;
	}
}
