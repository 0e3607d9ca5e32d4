/*
 * Response type for the message-center query; userId and sessionId come from the defaults
 * ApiAsyncTask adds, while pageSize and both timestamps must be added by the listener.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserMsgCenterDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/personalCenter?operate=messageCenter&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}" 
			+ "&pageSize={pageSize}&beforeTimeStamp={beforeTimeStamp}&afterTimeStamp={afterTimeStamp}";

	public Message[] messageCenterList;

	/**
	 * One entry of messageCenterList; Gson fills each field by matching JSON member name, and
	 * every value, times included, is kept as a string.
	 */
	public static class Message {
		public String flightNo;
		public String flightDate;
		public String oriAirport;
		public String oriTerminal;
		public String desAirport;
		public String desTerminal;
		public String flightMessage;
		public String updateTime;
		public String company;
	}

}
