/*
 * Response type for looking up the security question of a phone number, which Gson puts in
 * safeQuestion.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class QueryQuestionDto extends BaseDto {
	public static final String PATH = ConstUrl.APS 
			+ "/rest/logintoregist?operate=queryQuestion&deviceToken={deviceToken}&phoneNo={phoneNo}";

	public String safeQuestion;
}
