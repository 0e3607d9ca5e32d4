/*
 * Response type for login; ApiAsyncTask presets phoneType to android, and Gson fills sessionId
 * from the reply.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserLoginDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=login&deviceToken={deviceToken}&phoneNo={phoneNo}&password={password}&phoneType={phoneType}";

	public String sessionId;
}
