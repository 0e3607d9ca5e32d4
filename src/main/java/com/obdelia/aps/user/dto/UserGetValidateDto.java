/*
 * Declares only the request path for the getValidate operation, keyed by deviceToken and phoneNo.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserGetValidateDto extends BaseDto {
	public static final String PATH = ConstUrl.APS
			+ "/rest/logintoregist?operate=getValidate&deviceToken={deviceToken}&phoneNo={phoneNo}";

}
