/*
 * Response type for registration; the path carries every profile field plus phoneType, which
 * ApiAsyncTask presets to android, and a sessionId comes back.
 */
package com.obdelia.aps.user.dto;

import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.utils.ConstUrl;

public class UserRegisterDto extends BaseDto {
	public static final String PATH = ConstUrl.APS
			+ "/rest/logintoregist?operate=regist&deviceToken={deviceToken}&phoneNo={phoneNo}&password={password}"
			+ "&userName={userName}&idCard={idCard}&safeQuestion={safeQuestion}&safeAnswer={safeAnswer}"
			+ "&phoneType={phoneType}";

	public String sessionId;
}
