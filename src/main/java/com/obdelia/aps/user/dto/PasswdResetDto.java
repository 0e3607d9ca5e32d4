/*
 * Response type for the pwdReset operation; the security answer and new password travel in the
 * query string, and Gson fills sessionId from the reply.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class PasswdResetDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=pwdReset&deviceToken={deviceToken}&phoneNo={phoneNo}&safeAnswer={safeAnswer}&newPassword={newPassword}";
	
	public String sessionId;
}
