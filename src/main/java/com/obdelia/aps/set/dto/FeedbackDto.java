package com.obdelia.aps.set.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class FeedbackDto extends BaseDto{

	/*姓名	realName
邮箱	email
反馈内容	messages
满意度	satisScore
	*/
	public static final String PATH = "/airport_platform/rest/personalCenter?operate=statisMessages&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&realName={realName}&email={email}&messages={messages}&satisScore={satisScore}";

}
