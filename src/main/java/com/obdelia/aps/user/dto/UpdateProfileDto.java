/*
 * Response type for updating profile details; userName, idCard and the security question and
 * answer go in the query string, and a sessionId comes back.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UpdateProfileDto extends BaseDto {
	public static final String PATH = ConstUrl.APS
			+ "/rest/logintoregist?operate=updateUserInfo&deviceToken={deviceToken}&phoneNo={phoneNo}&userName={userName}"
			+ "&idCard={idCard}&safeQuestion={safeQuestion}&safeAnswer={safeAnswer}";

	public String sessionId;
}
