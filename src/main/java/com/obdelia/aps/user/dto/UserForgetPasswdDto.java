/*
 * Declares only the request path for the resetPassword operation, with no response fields of its
 * own.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserForgetPasswdDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=resetPassword&deviceToken={deviceToken}&phoneNo={phoneNo}";

}
