/*
 * Response shape for the taxi service query of one airport and terminal: company phone numbers,
 * reference fares and a fee scale, with the scalar strings defaulting to empty.
 */
package com.obdelia.aps.news.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class TaxDto extends BaseDto {

	public static final String PATH = "/airport_platform/rest/airService?operate=queryTaxiService&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";
	public String address = "";
	public String notice = "";
	/**
	 * The three arrays have no default and stay null when the response leaves them out.
	 */
	public Tel[] taxiTelList;
	public TaxiCost[] taxiCostsList;
	public Charges[] taxiFeescaleList;

	public static class Tel {
		public String taxiCompany = "";
		public String tel = "";
	}

	public static class TaxiCost {
		public String refDistance = "";
		public String refAmount = "";
		public String refAmountNight = "";
		public String startEnd = "";
	}

	public static class Charges {
		public String distance = "";
		public String day = "";
		public String night = "";
	}

}
