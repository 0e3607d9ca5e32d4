/*
 * Holds the parkCharge response: per-park capacity figures, a location description, a list of
 * charge rows shown by ParkChargesAdapter, and a free-text charge standard and notice.
 */
package com.obdelia.aps.park.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ParkChargesDto extends BaseDto {
	/**
	 * The query selects operate=parkCharge; the braced names are URL template variables for
	 * device, user, session, airport and terminal.
	 */
	public static final String PATH = "/airport_platform/rest/parkHelp?operate=parkCharge&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";

	public Capacity[] capacityList;

	public static class Capacity {
		public String locationDesc;
		public String parkName;
		/**
		 * Capacity counts and charges are held as Strings, so they are displayed as sent rather
		 * than parsed as numbers.
		 */
		public String bigCarCapacity;
		public String midCarCapacity;
		public String smallCarCapacity;
		public String bigCar;
		public String midCar;
		public String smallCar;
	}

	public String locationDesc;
	public Charge[] chargeList;

	public static class Charge {
		public String timeRange;
		public String smallCharge;
		public String bigCharge;
	}

	public String chargeStandardAndNotice;
}
