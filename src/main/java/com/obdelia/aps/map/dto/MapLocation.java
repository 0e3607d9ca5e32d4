/*
 * Plain holder for a map position, with every field, coordinates included, kept as a string.
 */
package com.obdelia.aps.map.dto;

public class MapLocation {
	
	public String airport;
	
	public String terminal;
	
	public String mapName;
	
	public String floor;
	
	public String x;
	
	public String y;
	
}
