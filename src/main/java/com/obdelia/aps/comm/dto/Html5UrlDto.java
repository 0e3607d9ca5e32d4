/*
 * Data object of URL strings plus the inherited error field; PATH is a fixed relative REST path
 * string kept with it.
 */
package com.obdelia.aps.comm.dto;

public class Html5UrlDto extends BaseDto {
	public static final String PATH = "/airport_platform/rest/html";
	public String legalUrl;
	public String customsUrl;
	public String lostAndFoundUrl;
	public String pvgWifiUrl;
	public String shaWifiUrl;
	public String adviceUrl;
	public String borderUrl;
	public String taxiUrl;
	public String gsxfwqznUrl;
	public Html5UrlDto() {
		super();
	}

}
