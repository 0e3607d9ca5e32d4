/*
 * Response type for changing a password; the listener must supply phoneNo, the current password
 * and newPassword, and a sessionId comes back.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UpdatePasswordDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=updatePassword&deviceToken={deviceToken}&phoneNo={phoneNo}"
			+ "&password={password}&newPassword={newPassword}";
	
	public String sessionId;
}
