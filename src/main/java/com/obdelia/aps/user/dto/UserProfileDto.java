/*
 * Response type for fetching a profile by phone number; Gson fills six string fields whose names
 * match parameters that UserRegisterDto sends.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserProfileDto extends BaseDto {
	public static final String PATH = ConstUrl.APS
			+ "/rest/logintoregist?operate=getUserInfo&deviceToken={deviceToken}&phoneNo={phoneNo}";

	public String phoneNo;
	public String password;
	public String userName;
	public String idCard;
	public String safeQuestion;
	public String safeAnswer;

}
